package app.state;

/**
 * The marker {@link ParcelableSuperState#EMPTY_STATE}: a state with no super state.
 */
public final class EmptySavedState extends ParcelableSuperState {
}
