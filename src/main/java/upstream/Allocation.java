package upstream;

/**
 * A region of a byte array handed out by an Allocator: data from offset on.
 */
public final class Allocation {

    public final byte[] data;
    /**
     * Start index in data; the length is the allocator's fixed length.
     */
    public final int offset;

    public Allocation(byte[] data, int offset) {
        this.data = data;
        this.offset = offset;
    }
}
