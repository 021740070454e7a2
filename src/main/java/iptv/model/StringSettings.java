package iptv.model;

/**
 * Titled block with a description and a URL list. urls is null until it is set, and description
 * has no getter.
 */
public class StringSettings{

    private String title;
    private String description;
    private String[] urls;

    public String[] getUrls() {
        return urls;
    }

    public String getTitle() {
        return title;
    }

    public void setUrls(String[] urls) {
        this.urls = urls;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
