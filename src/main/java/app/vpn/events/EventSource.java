package app.vpn.events;

import kotlinx.coroutines.flow.o_2;

/**
 * Supplies the flow whose events collectors consume.
 */
public interface EventSource {
    o_2 eventSource();
}
