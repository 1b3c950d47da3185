package com.belralix.ads;

import android.app.Activity;

/** The host app's launcher activity, which calls the library as an app would. */
public class HostActivity extends Activity {
}
