package app.vpn.ui

import androidx.compose.ui.graphics.vector.ImageVector

/** A navigation destination as its bar item shows it: the icon and the label's string resource. */
class NavDestinationEntry(@JvmField val icon: ImageVector, @JvmField val labelRes: Int)
