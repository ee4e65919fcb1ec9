/*
 * Immutable ProgressHolder that carries a float download progress and is compared by value.
 */
package app.ui.screens;

public final class DownloadingState implements ProgressHolder {
    public final float progress;

    public DownloadingState(float f) {
        this.progress = f;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DownloadingState)) {
            return false;
        }
        DownloadingState downloadingState = (DownloadingState) obj;
        // Float.compare treats NaN as equal to NaN and keeps 0.0f and -0.0f distinct. This matches
        // Float.hashCode below, so equal objects hash alike.
        if (Float.compare(this.progress, downloadingState.progress) != 0) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(this.progress);
    }

    @Override
    public final String toString() {
        // Produces, for example, Downloading(progress=0.25).
        return "Downloading(progress=" + this.progress + ")";
    }
}
