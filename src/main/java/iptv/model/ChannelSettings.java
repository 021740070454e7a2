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

    public BitrateResponse getPlaylist() {
        return playlist;
    }

    public BufferResponse getEpg() {
        return epg;
    }

    public ServerResponse getVod() {
        return vod;
    }

    public DispositionResponse getSeries() {
        return series;
    }

    public ServerSettingsResult getArchive() {
        return archive;
    }

    public void setPlaylist(BitrateResponse playlist) {
        this.playlist = playlist;
    }

    public void setEpg(BufferResponse epg) {
        this.epg = epg;
    }

    public void setVod(ServerResponse vod) {
        this.vod = vod;
    }

    public void setSeries(DispositionResponse series) {
        this.series = series;
    }

    public void setArchive(ServerSettingsResult archive) {
        this.archive = archive;
    }
}
