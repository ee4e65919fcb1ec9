package app.settings.model

/** A state of the home screen's connect action (Idle, Loading, Ready, Failure, ErrorMessage). */
interface ErrorHolder
