package com.renritro.ibosston;

/**
 * Opened from the live screens; see PlainScreenActivity.
 */
public class SettingActivity extends PlainScreenActivity {
}
