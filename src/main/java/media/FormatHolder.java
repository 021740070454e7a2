package media;

/**
 * Receives the format that a read returns.
 */
public final class FormatHolder {

    /**
     * Null until a read fills it in; callers read it afterwards.
     */
    public Format format;
}
