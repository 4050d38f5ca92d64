/*
 * Shows the no-connection layout and does nothing else.
 */
package com.myapp.whitebr;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Nonet extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nonet);
    }
}
