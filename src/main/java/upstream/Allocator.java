package upstream;

/**
 * Hands out allocations of one fixed length and takes them back.
 */
public interface Allocator {

    Allocation allocate();

    void release(Allocation allocation);

    void releaseAll(Allocation[] allocations);

    /** Frees what is no longer needed of the allocations held for reuse. */
    void trim();

    /**
     * Each allocation from allocate has this many bytes from its offset.
     */
    int getIndividualAllocationLength();
}
