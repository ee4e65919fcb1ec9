/*
 * Immutable ProgressHolder that holds an int message resource id, with equality and hashing based
 * only on that id.
 */
package app.ui.screens;

public final class ErrorState implements ProgressHolder {
    /**
     * Stored as given, with no check that it names a real resource.
     */
    public final int messageRes;

    public ErrorState(int i) {
        this.messageRes = i;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ErrorState)) {
            return false;
        }
        if (this.messageRes != ((ErrorState) obj).messageRes) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.messageRes);
    }

    @Override
    public final String toString() {
        // Renders, for example, Error(messageRes=42).
        return "Error(messageRes=" + this.messageRes + ")";
    }
}
