package app.slider.anim

import androidx.compose.animation.core.SeekableTransitionState
import androidx.compose.animation.core.Transition
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.ComposeNavigator

/*
 * The navigation host's predictive-back types under the names this copy uses.
 */

typealias SliderAnimationState = SeekableTransitionState<NavBackStackEntry>

typealias StepTransition = Transition<NavBackStackEntry>

typealias StepNavigator = ComposeNavigator
