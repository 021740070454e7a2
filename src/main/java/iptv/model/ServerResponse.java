package iptv.model;

import iptv.api.ApiResponse;

/**
 * Response carrying a Settings2 block of IpEntry items; ChannelSettings holds it as vod.
 */
public class ServerResponse extends ApiResponse {

    private Settings2 info;

    public Settings2 getData() {
        return info;
    }

    public void setData(Settings2 info) {
        this.info = info;
    }
}
