package app.vpn.ui

/** The navigation callbacks of the settings and About routes, by the name those routes use. */
typealias ConnectAction = NavigateAction
