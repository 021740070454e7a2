package iptv.model;

/**
 * Same shape as StringSettings, but it holds IpEntry items instead of URL strings.
 */
public class Settings2 {

    private String title;
    private String description;
    private IpEntry[] items;

    public IpEntry[] getList() {
        return items;
    }

    public String getValue() {
        return description;
    }

    public void setList(IpEntry[] items) {
        this.items = items;
    }

    public void setValue(String description) {
        this.description = description;
    }

    public void setName(String title) {
        this.title = title;
    }
}
