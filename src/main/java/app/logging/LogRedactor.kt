package app.logging

/** Placeholder until the lead's redactor is merged: returns the text unchanged. */
fun String.redactSensitive(): String = this
