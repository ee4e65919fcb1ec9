package app.state;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a {@link ParcelableSuperState} written without a super state back as
 * {@link ParcelableSuperState#EMPTY_STATE}; a parcel holding a super state is rejected, since
 * subclasses read their own state. {@code kind} is the creator kind the caller passes; there is
 * only one.
 */
public final class SuperStateCreator implements Parcelable.ClassLoaderCreator<ParcelableSuperState> {
    public final int kind;

    public SuperStateCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public ParcelableSuperState createFromParcel(Parcel in, ClassLoader loader) {
        // Any non-null super state means the parcel was not written by the empty state, and it is
        // refused.
        if (in.readParcelable(loader) != null) {
            throw new IllegalStateException("superState must be null");
        }
        // The shared instance is returned every time, so no new state is created.
        return ParcelableSuperState.EMPTY_STATE;
    }

    @Override
    public ParcelableSuperState createFromParcel(Parcel in) {
        // Passing a null loader leaves the choice of class loader to the parcel.
        return createFromParcel(in, null);
    }

    @Override
    public ParcelableSuperState[] newArray(int size) {
        return new ParcelableSuperState[size];
    }
}
