package iptv.model;

/**
 * Same shape as StringSettings, but its list holds IpEntry items instead of strings.
 */
public class IpSettings {

    private String name;
    private String value;
    /**
     * Null until set; the array is held as passed, not copied.
     */
    private IpEntry[] list;

    public IpEntry[] getList() {
        return list;
    }

    public String getValue() {
        return value;
    }

    public void setList(IpEntry[] list) {
        this.list = list;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setName(String name) {
        this.name = name;
    }
}
