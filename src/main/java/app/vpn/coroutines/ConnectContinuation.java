/*
 * Holds the suspended state of OkioWriteScope.writeData: two FileHandle slots, a BufferedSink
 * slot, the last delivered result and a state label. Resuming re-enters writeData with this object
 * as its frame.
 */
package app.vpn.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import androidx.datastore.core.okio.OkioWriteScope;
import okio.BufferedSink;
import okio.FileHandle;

public final class ConnectContinuation extends ContinuationImpl {
    public FileHandle L$0;
    public FileHandle L$1;
    public BufferedSink L$2;
    public Object result;
    public int label;
    public final /* synthetic */ OkioWriteScope this$0;

    public ConnectContinuation(OkioWriteScope connector, Continuation continuation) {
        super(continuation);
        this.this$0 = connector;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // Under the Kotlin continuation convention, the top bit of label tells writeData that this
        // call is a resume, not a fresh call.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.writeData(null, this);
    }
}
