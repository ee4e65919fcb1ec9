package app.update

/** One request to the update server: a [DirectResponse] or a [RedirectResponse] to follow. */
sealed interface FetchResponse
