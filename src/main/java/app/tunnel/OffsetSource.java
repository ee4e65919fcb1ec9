package app.tunnel;

/**
 * Supplies a packed offset that may change between reads.
 */
public interface OffsetSource {
    /**
     * Read again each time it is needed, because the offset may change between reads.
     */
    long current();
}
