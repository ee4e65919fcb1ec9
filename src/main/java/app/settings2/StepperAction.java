package app.settings2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Stepper button action: kind 0 increments the value while it is below {@link #max},
 * any other kind decrements it while it is above {@link #max}, and passes the new value
 * to the callback.
 */
public final class StepperAction implements Function0 {
    public final int kind;
    public final int value;
    public final int max;
    public final Function1 onChange;

    public StepperAction(int value, int max, Function1 onChange, int kind) {
        this.kind = kind;
        this.value = value;
        this.max = max;
        this.onChange = onChange;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0: {
                // Kind 0 only reports a change when the value is below max, so at max clicks do
                // nothing; for example 4 with max 5 reports 5, then 5 stops.
                int y = this.value;
                if (y < max) {
                    int newValue = y + 1;
                    // The callback takes an Object, so the new value is boxed.
                    Integer boxed = Integer.valueOf(newValue);
                    this.onChange.invoke(boxed);
                }
                return Unit.INSTANCE;
            }
            default: {
                int y = this.value;
                // Here the same max field serves as the limit compared against.
                if (y > max) {
                    int newValue = y - 1;
                    Integer boxed = Integer.valueOf(newValue);
                    this.onChange.invoke(boxed);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
