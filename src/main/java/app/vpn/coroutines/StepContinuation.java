/*
 * Frame for OkioStorageConnection.readScope that keeps the connection, an OkioReadScope and one
 * boolean across a suspension. On resume it saves the delivered value and calls readScope again,
 * passing null as the first argument.
 */
package app.vpn.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import androidx.datastore.core.okio.OkioReadScope;
import androidx.datastore.core.okio.OkioStorageConnection;

public final class StepContinuation extends ContinuationImpl {
    public OkioStorageConnection L$0;
    public OkioReadScope L$1;
    public boolean Z$0;
    public Object result;
    public int label;
    public final /* synthetic */ OkioStorageConnection this$0;

    public StepContinuation(OkioStorageConnection stepper, Continuation continuation) {
        super(continuation);
        this.this$0 = stepper;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // The top bit of label tells readScope that this is a resume.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.readScope(null, this);
    }
}
