/*
 * Landing screen whose buttons open the web view on a chosen page or open the scanner; the page
 * address travels in the "key" extra, which MainActivity reads at startup.
 */
package com.myapp.whitebr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class Home extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

    }

    /**
     * Opens MainActivity on the portal root; without this extra MainActivity falls back to its own
     * default address.
     */
    public void gohome(View v){
        Intent i = new Intent(Home.this, MainActivity.class);
        i.putExtra("key", "https://portal.example/");
        startActivity(i);
    }


    public void gologin(View v){
        Intent i = new Intent(Home.this, MainActivity.class);
        i.putExtra("key", "https://portal.example/login");
        startActivity(i);
    }

    public void goscan(View v){
        Intent i = new Intent(getApplicationContext(), Scanner.class);
        startActivity(i);
    }




}
