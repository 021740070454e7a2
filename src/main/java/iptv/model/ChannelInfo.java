/*
 * The subset of a channel that the guide shows: id, number, name, programme text, logo, archive
 * flag and depth, and protection.
 */
package iptv.model;

import java.io.Serializable;

/**
 * What the guide needs of a channel: id, number, name, programme, logo, archive and protection.
 */
public class ChannelInfo implements Serializable {

    private int id;
    private int number;
    private String name;
    private String program;
    private String logoUrl;
    private int archive;
    private int archiveHours;
    private boolean isProtected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    /**
     * True only when archive is exactly 1; 0, 2 or any other value give false.
     */
    public boolean hasArchive() {
        return archive == 1;
    }

    public void setArchive(int archive) {
        this.archive = archive;
    }

    public int getArchiveHours() {
        return archiveHours;
    }

    /**
     * Held as given, with no check against hasArchive; a channel without an archive can still
     * carry hours.
     */
    public void setArchiveHours(int archiveHours) {
        this.archiveHours = archiveHours;
    }

    public boolean isProtected() {
        return isProtected;
    }

    public void setProtected(boolean isProtected) {
        this.isProtected = isProtected;
    }
}
