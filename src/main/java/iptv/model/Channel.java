/*
 * A channel as listed: id, number, name, flag ints, archive depth, icon and logo, and the current
 * programme's text with its start and end. Values are set through setters and kept as given.
 */
package iptv.model;

import java.io.Serializable;

/**
 * A TV channel of the list, with the programme on air now.
 */
public class Channel implements Serializable {

    private int id;
    private int number;
    private String name;
    private int videoFlag;
    /**
     * Kept as the raw int. ChannelInfo.hasArchive treats only 1 as having an archive, so any other
     * value there means none.
     */
    private int archive;
    private int archiveHours;
    private String icon;
    private String logoUrl;
    private String info;
    /**
     * The start and end of the programme in info are longs with no unit fixed by this class.
     */
    private long epgStart;
    private long epgEnd;
    private int hide;
    /**
     * Named isProtected; the accessors are isProtected and setProtected.
     */
    private boolean isProtected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVideoFlag() {
        return videoFlag;
    }

    public void setVideoFlag(int videoFlag) {
        this.videoFlag = videoFlag;
    }

    public int getArchive() {
        return archive;
    }

    public void setArchive(int archive) {
        this.archive = archive;
    }

    public int getArchiveHours() {
        return archiveHours;
    }

    public void setArchiveHours(int archiveHours) {
        this.archiveHours = archiveHours;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public long getEpgStart() {
        return epgStart;
    }

    public void setEpgStart(long epgStart) {
        this.epgStart = epgStart;
    }

    public long getEpgEnd() {
        return epgEnd;
    }

    public void setEpgEnd(long epgEnd) {
        this.epgEnd = epgEnd;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }

    public boolean isProtected() {
        return isProtected;
    }

    public void setProtected(boolean isProtected) {
        this.isProtected = isProtected;
    }
}
