/*
 * Single-method source of a Flow of Event objects for collectors to consume.
 */
package app.vpn.events;

import kotlinx.coroutines.flow.Flow;

public interface EventSource {
    Flow<Event> eventSource();
}
