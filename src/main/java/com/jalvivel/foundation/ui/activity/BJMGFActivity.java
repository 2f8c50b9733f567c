package com.jalvivel.foundation.ui.activity;

import android.app.Activity;

/**
 * The SDK's own Activity, named by AccountEvent as a type only.
 */
public class BJMGFActivity extends Activity {
}
