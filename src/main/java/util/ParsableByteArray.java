package util;

/**
 * A byte array read from front to back, big-endian.
 */
public final class ParsableByteArray {

    public byte[] data;
    private int position;
    private int limit;

    public ParsableByteArray(int limit) {
        this.data = new byte[limit];
        // The whole new array is readable at once, from position 0.
        this.limit = limit;
    }

    public ParsableByteArray(byte[] data) {
        this.data = data;
        // The given array is kept, not copied, and limit is its full length.
        this.limit = data.length;
    }

    /** Makes the array readable from 0 to limit, growing it when it is smaller. */
    public void reset(int limit) {
        if (data.length < limit) {
            // Growing drops the old contents; an array that is big enough keeps its bytes.
            data = new byte[limit];
        }
        this.limit = limit;
        position = 0;
    }

    public int bytesLeft() {
        return limit - position;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        // The position may equal limit, which means no bytes are left.
        if (position < 0 || position > limit) {
            throw new IllegalArgumentException("position " + position + " outside 0.." + limit);
        }
        this.position = position;
    }

    public void skipBytes(int count) {
        setPosition(position + count);
    }

    public void readBytes(byte[] target, int offset, int length) {
        if (length > bytesLeft()) {
            throw new IndexOutOfBoundsException(length + " bytes asked, " + bytesLeft() + " left");
        }
        System.arraycopy(data, position, target, offset, length);
        position += length;
    }

    public int readUnsignedByte() {
        // The mask gives 0..255, since Java bytes are signed.
        return data[position++] & 0xFF;
    }

    public int readUnsignedShort() {
        // Big-endian: the bytes 0x12 and 0x34 give 0x1234.
        return (readUnsignedByte() << 8) | readUnsignedByte();
    }

    public int readUnsignedInt24() {
        return (readUnsignedShort() << 8) | readUnsignedByte();
    }

    public long readUnsignedInt() {
        // Built in a long so values of 2^31 and above stay positive.
        return ((long) readUnsignedShort() << 16) | readUnsignedShort();
    }

    /** Reads an unsigned int that must fit a signed one. */
    public int readUnsignedIntToInt() {
        long value = readUnsignedInt();
        if (value > Integer.MAX_VALUE) {
            throw new IllegalStateException("Top bit not zero: " + value);
        }
        return (int) value;
    }

    /** Reads four bytes of seven bits each, the size form of ID3 tags. */
    public int readSynchSafeInt() {
        // The bytes 00 00 02 01 give 2*128 + 1 = 257.
        return (readUnsignedByte() << 21) | (readUnsignedByte() << 14) | (readUnsignedByte() << 7) | readUnsignedByte();
    }
}
