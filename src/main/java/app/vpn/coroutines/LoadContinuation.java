/*
 * Saved state for OkioStorageConnection.writeScope across a suspension: the connection, a Path and
 * two untyped slots, plus result and label. invokeSuspend stores the resumed value and calls
 * writeScope again with this frame.
 */
package app.vpn.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import androidx.datastore.core.okio.OkioStorageConnection;
import okio.Path;

public final class LoadContinuation extends ContinuationImpl {
    public OkioStorageConnection L$0;
    public Object L$1;
    public Path L$2;
    public Object L$3;
    public Object result;
    public int label;
    public final /* synthetic */ OkioStorageConnection this$0;

    public LoadContinuation(OkioStorageConnection stepper, Continuation continuation) {
        super(continuation);
        this.this$0 = stepper;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // The top bit of label marks the call to writeScope as a resume.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.writeScope(null, this);
    }
}
