/*
 * Adds nothing to ActionBarActivity, so subclasses inherit its support-library action bar behavior
 * unchanged.
 */
package com.google.android.apps.scout.compatibility;

import android.support.v7.app.ActionBarActivity;

public abstract class ActionBarListActivity extends ActionBarActivity  {
}
