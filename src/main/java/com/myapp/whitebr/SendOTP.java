/*
 * Checks a one-time code against the one passed in by the caller, then registers this device's
 * Firebase token for the phone number and returns a login URL. verify_otp compares the codes and
 * fetches the token asynchronously. send_token sends the HTTP request on a new thread and reports
 * through onResponse, which, on success, sets the result intent and closes the screen. showLoading
 * moves progress-bar changes to the main thread because onResponse runs on the worker thread.
 */
package com.myapp.whitebr;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class SendOTP extends AppCompatActivity implements ResponseCallback {
    String channel_name;
    String channel_description;
    /**
     * Request code that tags token uploads in onResponse.
     */
    private final int SendToken = 2;
    EditText otp_entered;
    String enterOTP;
    String otp_ver;
    String phone_num;
    String resultData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendotp);

        otp_entered = findViewById(R.id.otp_id);
        if (getIntent().getExtras() != null) {
            // The expected code and the phone number arrive as the extras "key" and "phone" from
            // whichever screen starts this one.
            otp_ver = getIntent().getStringExtra("key");
            phone_num = getIntent().getStringExtra("phone");
        }

    }


    public void verify_otp(View v) {
        enterOTP = otp_entered.getText().toString();
        // A mismatch does nothing: no message appears, and the user can try again.
        if (otp_ver.equals(enterOTP)) {
            Toast.makeText(this, "Success" , Toast.LENGTH_LONG).show();
            ResponseCallback callback = this;
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            // If the token cannot be fetched, nothing is sent and the screen stays
                            // open.
                            if (!task.isSuccessful()) {
                                return;
                            }

                            String token = task.getResult();
                            send_token(phone_num,token,callback);
                        }
                    });
        }
    }



    public void send_token(final String phone,final String tokens,final ResponseCallback callback) {
        showLoading(true);
        new Thread() {
            public void run() {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                URLConnection conn = null;
                try {
                    // Only the phone number is URL-encoded; the token is appended as it is.
                    String data = "https://api.example/APP/api/token?phone=" + Uri.encode(phone) + "&key=YOUR_API_KEY&token=" + tokens;
                    URL url = new URL(data);
                    conn = url.openConnection();
                    conn.setDoOutput(true);
                    try (BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                        String sResult = "";
                        String line;
                        while ((line = rd.readLine()) != null) {
                            // Each line is followed by a space, so the lines "ok" and "done"
                            // become "ok done ".
                            sResult = sResult + line + " ";
                        }
                        callback.onResponse(sResult,SendToken);
                    }
                } catch (Exception e) {
                    // Any failure, from building the URL to reading the reply, is reported as text
                    // beginning "Error ", which onResponse uses to tell failure from success.
                    callback.onResponse("Error " + e, SendToken);
                }
            }
        }.start();
    }



        @Override
        public void onResponse (String response,int codeCall){
            showLoading(false);
            // A server reply that itself begins with "Error " is also treated as a failure; on any
            // failure the loader hides and the screen stays open.
            if (codeCall == SendToken && !response.startsWith("Error ")) {
                resultData = "https://api.example/APP/api/login?id=xxxx"+ Uri.encode(phone_num) + "xxxx&key=YOUR_API_KEY";

                Intent i = new Intent(this, Login.class);
                i.putExtra("key",resultData);
                // The login URL goes back in the "key" extra with result code
                // MainActivity.REQUEST_LOGIN.
                setResult(MainActivity.REQUEST_LOGIN,i);
                finish();
            }
        }

    private void showLoading(final Boolean visible) {
        // Posting to the main looper lets both the UI thread and the request thread call this
        // method.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.progressBar2).setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }






}
