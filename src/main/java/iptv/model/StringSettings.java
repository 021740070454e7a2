package iptv.model;

/**
 * One setting: its name, its value and its list of choices. list is null until it is set, and
 * name has no getter.
 */
public class StringSettings{

    private String name;
    private String value;
    private String[] list;

    public String[] getList() {
        return list;
    }

    public String getValue() {
        return value;
    }

    public void setList(String[] list) {
        this.list = list;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setName(String name) {
        this.name = name;
    }
}
