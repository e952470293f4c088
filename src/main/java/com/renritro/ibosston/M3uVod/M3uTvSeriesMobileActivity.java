package com.renritro.ibosston.M3uVod;

import com.renritro.ibosston.PlainScreenActivity;

/**
 * Opened from the live screens; see PlainScreenActivity.
 */
public class M3uTvSeriesMobileActivity extends PlainScreenActivity {
}
