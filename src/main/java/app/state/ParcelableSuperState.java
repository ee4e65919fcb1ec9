/*
 * Base for saved-state objects that wrap a parent Parcelable state and write it first into a
 * parcel. A shared EMPTY_STATE marker stands for "no parent state". Construction from a value maps
 * the marker to a null field, writeToParcel writes that field, and reading back maps a null
 * parcelable to the marker.
 */
package app.state;

import android.os.Parcel;
import android.os.Parcelable;


public abstract class ParcelableSuperState implements Parcelable {
    /**
     * A sentinel compared by identity in the constructor. The static block builds it before
     * CREATOR.
     */
    public static final EmptySavedState EMPTY_STATE;
    public static final Parcelable.Creator<ParcelableSuperState> CREATOR;
    public final Parcelable superState;

    @Override
    public final int describeContents() {
        // Returning 0 declares that no file descriptors are among the contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(superState, flags);
    }

    /**
     * Leaves superState null, which writeToParcel then writes as a null parcelable.
     */
    public ParcelableSuperState() {
        this.superState = null;
    }

    public ParcelableSuperState(Parcelable superState) {
        if (superState == null) {
            throw new IllegalArgumentException("superState must not be null");
        }
        // For example, passing EMPTY_STATE stores null, writeToParcel writes null, and the parcel
        // constructor reads it back as EMPTY_STATE rather than null.
        this.superState = superState != EMPTY_STATE ? superState : null;
    }

    /**
     * The parent state is read first, matching the order of writeToParcel, so subclass fields have
     * to be read after it in the order they were written.
     */
    public ParcelableSuperState(Parcel in, ClassLoader loader) {
        Parcelable parcelable = in.readParcelable(loader);
        // A missing super state is kept as the empty marker
        if (parcelable == null) {
            parcelable = EMPTY_STATE;
        }
        superState = parcelable;
    }

    static {
        EMPTY_STATE = new EmptySavedState();
        CREATOR = new SuperStateCreator(2);
    }
}
