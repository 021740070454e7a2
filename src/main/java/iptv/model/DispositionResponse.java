package iptv.model;

import iptv.api.ApiResponse;

/**
 * Response carrying one StringSettings block; ChannelSettings holds it as series.
 */
public class DispositionResponse extends ApiResponse {

    private StringSettings info;

    public StringSettings getInfo() {
        return info;
    }

    public void setInfo(StringSettings info) {
        this.info = info;
    }
}
