/*
 * Coroutine body for an effect that launches the Intent held in intentState. When one is present,
 * it shows a long toast from a string resource, starts the activity for that Intent, and then
 * clears the view model's pending update. create copies the captured view model, state and context
 * into a fresh instance that also keeps the scope, and invoke builds one and runs its body
 * straight through.
 */
package app.vpn.ui;

import android.content.Context;
import android.content.Intent;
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
import app.ui.screens.UpdateViewModel;

public final class StartActivityEffect extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MutableState intentState;
    public final Context context;
    public final UpdateViewModel viewModel;
    public Object scope;

    public StartActivityEffect(UpdateViewModel viewModel,
                        MutableState intentState, Continuation completion,
                        Context context) {
        super(2, completion);
        this.intentState = intentState;
        this.context = context;
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation create(Object scope, Continuation completion) {
        MutableState intentState = (MutableState) this.intentState;
        Context ctx = this.context;
        UpdateViewModel vm = this.viewModel;
        StartActivityEffect self =
            new StartActivityEffect(vm, intentState, completion, ctx);
        self.scope = scope;
        return self;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        StartActivityEffect self =
            (StartActivityEffect) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        // The body has no suspension point, so it completes within this call and Unit is returned
        // directly.
        self.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons.COROUTINE_SUSPENDED.getClass();
        // Rethrows if the coroutine was resumed with a failure result.
        ResultKt.throwOnFailure(result);
        CoroutineScope scope = (CoroutineScope) this.scope;
        List navItems = RootScreen.navItems;
        Intent installIntent = (Intent) this.intentState.getValue();
        if (installIntent != null) {
            Context ctx = this.context;
            Toast.makeText(ctx, ctx.getString(2131624274), Toast.LENGTH_LONG).show();
            try {
                ctx.startActivity(installIntent);
            } catch (Throwable t) {
                // A failure to start, such as no activity handling the Intent, is caught here, so
                // the pending update below is cleared whether the start worked or not.
                ResultKt.createFailure(t);
            }
            this.viewModel.getPendingUpdate().setValue(null);
        }
        return Unit.INSTANCE;
    }
}
