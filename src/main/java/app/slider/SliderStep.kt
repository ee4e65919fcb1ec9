package app.slider

/** A step of the slider is a navigation back stack entry. */
typealias SliderStep = androidx.navigation.NavBackStackEntry
