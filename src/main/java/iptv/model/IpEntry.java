package iptv.model;

import java.io.Serializable;

/**
 * One stream server a setting can point at: its address and its name.
 */
public class IpEntry implements Serializable {

    /**
     * The address is kept as text and is not parsed or checked here.
     */
    private String ip;
    private String name;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
