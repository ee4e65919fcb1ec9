package app.tunnel;

/**
 * Packed positions of the two selection handles; {@code true} asks for the end handle.
 */
public interface HandlePositions {
    /**
     * Returns the handle position as a packed offset. Passing false gives the start handle.
     */
    long positionOf(boolean isEndHandle);
}
