package com.renritro.ibosston;

import android.os.Bundle;
import android.widget.TextView;

import d.b.k.n;

/**
 * A screen that the live screens open and that shows only its title (its manifest label). Back
 * returns to the live screen, which plays its channel again.
 */
public class PlainScreenActivity extends n {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_screen);
        TextView title = findViewById(R.id.screen_title);
        title.setText(getTitle());
    }
}
