package app.settings.model

/** The connect action when no tunnel is up or starting: a tap connects. */
public data object Idle : ErrorHolder
