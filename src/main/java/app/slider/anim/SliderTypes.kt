package app.slider.anim

import androidx.compose.animation.core.SeekableTransitionState
import androidx.compose.animation.core.Transition
import androidx.navigation.compose.ComposeNavigator
import app.slider.SliderStep

/** The seekable transition state that follows the steps. */
typealias SliderAnimationState = SeekableTransitionState<SliderStep>

/** The transition driven by [SliderAnimationState]. */
typealias StepTransition = Transition<SliderStep>

/** The navigator that owns the steps. */
typealias StepNavigator = ComposeNavigator
