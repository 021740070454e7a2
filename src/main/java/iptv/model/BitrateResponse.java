package iptv.model;

import iptv.api.ApiResponse;

/**
 * Response carrying one StringSettings block; ChannelSettings holds it as bitrate.
 */
public class BitrateResponse extends ApiResponse {

    private StringSettings info;

    public StringSettings getData() {
        return info;
    }

    public void setData(StringSettings info) {
        this.info = info;
    }
}
