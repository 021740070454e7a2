package iptv.model;

import iptv.api.ApiResponse;

/**
 * Response carrying an IpSettings block of IpEntry items; ChannelSettings holds it as server.
 */
public class StreamServerResponse extends ApiResponse {

    private IpSettings info;

    /**
     * The accessors are named data while the field is named info.
     */
    public IpSettings getData() {
        return info;
    }

    public void setData(IpSettings info) {
        this.info = info;
    }
}
