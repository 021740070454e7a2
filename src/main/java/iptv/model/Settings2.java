package iptv.model;

/**
 * Same shape as StringSettings, but it holds IpEntry items instead of URL strings.
 */
public class Settings2 {

    private String title;
    private String description;
    private IpEntry[] items;

    public IpEntry[] getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    public void setItems(IpEntry[] items) {
        this.items = items;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
