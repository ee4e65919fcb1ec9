/*
 * Flow whose collect branches on kind. For 0, 1 and 2 the source must be a single Flow, and each
 * upstream value reaches the downstream collector only through a MappingFlowCollector set up with
 * that same kind. For any other kind the source must be a Flow array, which is merged through the
 * coroutine library's internal combine, so nothing reaches the collector until every flow has
 * emitted at least once.
 */
package app.vpn.ui;

import coroutines.Continuation;
import intrinsics.CoroutineSingletons;
import lambdas.ArraySupplier;
import lang.Unit;
import transform.CombineTransform;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.internal.CombineKt;

/**
 * Flow that collects {@code source} through a {@link MappingFlowCollector}, or combines
 * an array of flows when {@code kind} is not 0, 1 or 2.
 */
public final class ChainedFlow implements Flow {
    public final Object source;
    /**
     * Also fixes the required type of source; a mismatched pair fails with a ClassCastException in
     * collect.
     */
    public final int kind;

    public ChainedFlow(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        switch (kind) {
            case 0: {
                MappingFlowCollector mapping =
                    new MappingFlowCollector(collector, 0);
                Object result = ((Flow) source).collect(mapping, continuation);
                // COROUTINE_SUSPENDED is passed back unchanged so the caller suspends and resumes
                // later through the continuation; any other return means collection ended, so Unit
                // is returned.
                return result == CoroutineSingletons.COROUTINE_SUSPENDED
                    ? result : Unit.INSTANCE;
            }
            case 1: {
                MappingFlowCollector mapping =
                    new MappingFlowCollector(collector, 1);
                Object result = ((Flow) source).collect(mapping, continuation);
                return result == CoroutineSingletons.COROUTINE_SUSPENDED
                    ? result : Unit.INSTANCE;
            }
            case 2: {
                MappingFlowCollector mapping =
                    new MappingFlowCollector(collector, 2);
                Object result = ((Flow) source).collect(mapping, continuation);
                return result == CoroutineSingletons.COROUTINE_SUSPENDED
                    ? result : Unit.INSTANCE;
            }
            default: {
                Flow[] flows = (Flow[]) source;
                Object result = CombineKt.combineInternal(collector, flows,
                    new ArraySupplier(27, flows),
                    new CombineTransform(3, null),
                    continuation
                );
                return result == CoroutineSingletons.COROUTINE_SUSPENDED
                    ? result : Unit.INSTANCE;
            }
        }
    }
}
