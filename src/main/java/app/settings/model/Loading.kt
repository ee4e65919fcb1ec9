package app.settings.model

/** The connect action while a tunnel is starting or stopping: a tap stops it. */
public data object Loading : ErrorHolder
