package iptv.model;

/**
 * One setting: title is its name, description its value and urls its list of choices. urls is
 * null until it is set, and title has no getter.
 */
public class StringSettings{

    private String title;
    private String description;
    private String[] urls;

    public String[] getList() {
        return urls;
    }

    public String getValue() {
        return description;
    }

    public void setList(String[] urls) {
        this.urls = urls;
    }

    public void setValue(String description) {
        this.description = description;
    }

    public void setName(String title) {
        this.title = title;
    }
}
