/*
 * Abstract ComponentActivity subclass that adds no members of its own.
 */
package app.base;

import androidx.activity.ComponentActivity;

public abstract class BaseActivity extends ComponentActivity { }
