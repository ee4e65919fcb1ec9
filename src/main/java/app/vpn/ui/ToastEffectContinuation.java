/*
 * Coroutine body for an effect that reports the update status held in resultState with a toast. A
 * Postponed status shows a short message and an ErrorState shows its own message for longer, and
 * both then call postponeCurrentUpdate. NoUpdate only shows a short message, and any other value,
 * null included, does nothing. invoke creates a fresh instance and runs the body straight through,
 * since it never suspends.
 */
package app.vpn.ui;

import android.content.Context;
import android.widget.Toast;

import java.util.List;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;
import androidx.compose.runtime.MutableState;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import app.ui.screens.ErrorState;
import app.ui.screens.NoUpdate;
import app.ui.screens.Postponed;
import app.ui.screens.ProgressHolder;
import app.ui.screens.UpdateViewModel;

public final class ToastEffectContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final MutableState resultState;
    public final UpdateViewModel navigator;

    public ToastEffectContinuation(UpdateViewModel navigator,
                            MutableState resultState, Continuation completion,
                            Context context) {
        super(2, completion);
        this.context = context;
        this.navigator = navigator;
        this.resultState = resultState;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        Context ctx = this.context;
        MutableState rs = (MutableState) this.resultState;
        UpdateViewModel nav = this.navigator;
        return new ToastEffectContinuation(nav, rs, completion, ctx);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        ToastEffectContinuation self = (ToastEffectContinuation) create((CoroutineScope) scope,
            (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        self.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons.COROUTINE_SUSPENDED.getClass();
        // Rethrows if the coroutine was resumed with a failure result.
        ResultKt.throwOnFailure(result);
        List navItems = RootScreen.navItems;
        // The value must be a ProgressHolder or null; null matches none of the instanceof checks
        // below.
        ProgressHolder state = (ProgressHolder) this.resultState.getValue();
        Context ctx = this.context;
        UpdateViewModel nav = this.navigator;
        if (state instanceof Postponed) {
            Toast.makeText(ctx, ctx.getString(2131624277), Toast.LENGTH_SHORT).show();
            nav.postponeCurrentUpdate();
        } else if (state instanceof ErrorState) {
            // messageRes must be a valid string resource id, or getString throws
            // Resources.NotFoundException.
            Toast.makeText(ctx, ctx.getString(((ErrorState) state).messageRes), Toast.LENGTH_LONG).show();
            nav.postponeCurrentUpdate();
        } else if (state instanceof NoUpdate) {
            // NoUpdate shows a message but does not call postponeCurrentUpdate.
            Toast.makeText(ctx, ctx.getString(2131624268), Toast.LENGTH_SHORT).show();
        }
        return Unit.INSTANCE;
    }
}
