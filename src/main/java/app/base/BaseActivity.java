package app.base;

import activity.HostActivity;

/**
 * Activity base that adds nothing to HostActivity.
 */
public abstract class BaseActivity extends HostActivity { }
