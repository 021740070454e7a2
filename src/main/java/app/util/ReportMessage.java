package app.util;

/**
 * The text of a report that ReportSender sends.
 */
public class ReportMessage {

    private final String text;

    /**
     * text may be null, in which case ReportSender sends it empty.
     */
    public ReportMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
