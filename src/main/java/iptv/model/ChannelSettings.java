package iptv.model;

/**
 * Per-section settings from the login profile. Field names differ from their types: playlist is a
 * BitrateResponse, epg a BufferResponse, vod a ServerResponse, series a DispositionResponse and
 * archive a ServerSettingsResult.
 */
public class ChannelSettings {

    private BitrateResponse playlist;
    private BufferResponse epg;
    private ServerResponse vod;
    private DispositionResponse series;
    private ServerSettingsResult archive;

    public BitrateResponse getBitrate() {
        return playlist;
    }

    public BufferResponse getBuffer() {
        return epg;
    }

    public ServerResponse getServer() {
        return vod;
    }

    public DispositionResponse getDisposition() {
        return series;
    }

    public ServerSettingsResult getTimezone() {
        return archive;
    }

    public void setBitrate(BitrateResponse playlist) {
        this.playlist = playlist;
    }

    public void setBuffer(BufferResponse epg) {
        this.epg = epg;
    }

    public void setServer(ServerResponse vod) {
        this.vod = vod;
    }

    public void setDisposition(DispositionResponse series) {
        this.series = series;
    }

    public void setTimezone(ServerSettingsResult archive) {
        this.archive = archive;
    }
}
