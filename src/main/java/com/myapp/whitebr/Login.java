/*
 * Collects a phone number, makes a random four-digit code and sends both to the OTP endpoint on a
 * worker thread while a progress bar shows. When a response line is read, onResponse opens SendOTP
 * with the code and number, and the result SendOTP returns is handed up unchanged to this
 * activity's caller. Any failure of the request only hides the progress bar, so SendOTP is never
 * opened.
 */
package com.myapp.whitebr;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Random;

public class Login extends AppCompatActivity implements ResponseCallback {
    /**
     * Passed to onResponse so it can tell this request's answer from others.
     */
    private final int SendOtp = 1;
    /**
     * Request code for SendOTP; onActivityResult acts only on results carrying it.
     */
    private final int REQUEST_OTP = 7;
    EditText phone_entered;
    /**
     * Kept from send_otp until onResponse, which hands both to SendOTP.
     */
    String otp;
    String phone_num;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        phone_entered = findViewById(R.id.thephone);
    }


    public void send_otp(View v) {
        phone_num = phone_entered.getText().toString();
        // %04d zero-pads, so nextInt giving 42 becomes "0042"; every code is four digits, 0000 to
        // 9999.
        otp = String.format("%04d", new Random().nextInt(10000));
        request_otp(phone_num, otp, this);
    }


    public void request_otp(final String phone, final String code, final ResponseCallback callback) {
        showLoading(true);
        new Thread() {
            public void run() {
                try {
                    // The number is URL-encoded because it is free text; the code is digits only.
                    URL url = new URL("https://api.example/APP/api/otp?phone=" + Uri.encode(phone) + "&otp=" + code + "&key=YOUR_API_KEY");
                    try (BufferedReader rd = new BufferedReader(new InputStreamReader(url.openStream()))) {
                        // Only the first line is read, and onResponse ignores it: any readable
                        // reply counts as success.
                        callback.onResponse(rd.readLine(), SendOtp);
                    }
                } catch (Exception e) {
                    // No callback here, so the user stays on this screen and may send again.
                    showLoading(false);
                }
            }
        }.start();
    }


    @Override
    public void onResponse(String response, int codeCall) {
        showLoading(false);
        if (codeCall == SendOtp) {
            Intent i = new Intent(this, SendOTP.class);
            i.putExtra("key", otp);
            i.putExtra("phone", phone_num);
            startActivityForResult(i, REQUEST_OTP);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancel, leaves Login open.
        if (requestCode == REQUEST_OTP && resultCode == MainActivity.REQUEST_LOGIN) {
            setResult(MainActivity.REQUEST_LOGIN, data);
            finish();
        }
    }

    private void showLoading(final Boolean visible) {
        // Posting to the main looper lets the worker thread call this too.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.progressBar).setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }
}
