package app.settings.model

/** How a connection attempt ended, as the service's reconnect loop reads it. */
enum class ConnectionStatus { CONNECTED, DISCONNECTING, DISCONNECTED, ERROR, USER_REQUESTED }
