package iptv.model;

import java.io.Serializable;

/**
 * One programme of the guide: its title (info), its start time as text, and its start and end in epoch seconds.
 */
public class Program implements Serializable {

    private String info;
    /**
     * Kept as sent; it is not derived from start here.
     */
    private String startText;
    /**
     * Epoch seconds: multiply by 1000 for APIs that take milliseconds, so 1,000 s becomes
     * 1,000,000 ms.
     */
    private long start;
    private long end;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getStartText() {
        return startText;
    }

    public void setStartText(String startText) {
        this.startText = startText;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }
}
