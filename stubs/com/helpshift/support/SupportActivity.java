package com.helpshift.support;

import android.app.Activity;

/**
 * Part of the stand-in for the Helpshift support service (not rebuilt here): the support screen.
 */
public class SupportActivity extends Activity {
}
