package app.settings.model

/** Split-tunnel mode; the order matters (ConnectedCard picks labels by ordinal). */
enum class SplitTunnelMode { ALL_THROUGH_VPN, ONLY_SELECTED, ALL_EXCEPT_SELECTED }
