/*
 * Hosts the app's web content in a WebView and hands certain page navigations to native screens.
 * onCreate starts Firebase messaging, shows a splash that fades after a timer, and sets up the
 * WebView, whose client sends special URLs to the dialer, external apps, the scanner, the login
 * screen or the NFC screen. Results from the scanner, login and file chooser come back through
 * onActivityResult, which either loads a returned URL or answers the page's pending upload
 * callback. A connectivity receiver, registered only between onResume and onPause, opens the Nonet
 * screen when no network is connected.
 */
package com.myapp.whitebr;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

public class MainActivity extends AppCompatActivity {

/**
 * Pending upload callback from onShowFileChooser, kept until onActivityResult answers it, so at
 * most one is outstanding.
 */
public ValueCallback<Uri[]> uploadMessage;
public static final int REQUEST_SELECT_FILE = 100;
private final static int FILECHOOSER_RESULTCODE = 1;
    public static final int QR_SCANNER = 5;
    public static final int REQUEST_LOGIN = 6;
    private WebView MywebView;
    private ValueCallback<Uri> mUploadMessage;
    private View splashScreen;
    private IntentFilter mIntentFilter;
    private BroadcastReceiver mReceiver;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FirebaseApp.initializeApp(this);
        // Lets Firebase Messaging create its registration token automatically, which SendOTP later
        // reads with getToken.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        splashScreen = findViewById(R.id.splashScreen);
        MywebView = findViewById(R.id.view2);
        setupWebView();

        // Hide splash screen after one second
        new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Do nothing
            }

            // Fires once after 1000 ms; the fade then takes another 1500 ms, so the splash is
            // fully hidden about 2.5 s after onCreate.
            @Override
            public void onFinish() {
                fadeOutSplashScreen();
            }
        }.start();

        mIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Built here but registered in onResume; every connectivity broadcast checks the active
        // network again and, if none is connected, opens Nonet.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isInternetAvailable()) {
                    Intent in = new Intent(MainActivity.this, Nonet.class);
                    startActivity(in);
                }
            }
        };
    }

    private void setupWebView() {
        WebSettings webSettings = MywebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setSupportZoom(false);
        // The launching screen chooses the address; for example, Home.gologin passes the login
        // page. Launches without the extra fall back to the default games address.
        String key = getIntent().getStringExtra("key");
        MywebView.loadUrl(key != null ? key : "https://games.example/app");

        MywebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This check runs first, so a URL that matches both this rule and a later one,
                // such as one containing "web_open" and "add_nfc", leaves the app through
                // ACTION_VIEW; "tel:" links go to the dialer the same way.
                if (url.startsWith("tel:") || url.contains("https://api.whatsapp.com/") || url.contains("https://www.facebook.com/") || url.contains("web_open")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                else if (url.equals("scan_now") || url.contains("scan_qr_app")) {
                    Intent intent = new Intent(MainActivity.this, Scanner.class);
                    startActivityForResult(intent, QR_SCANNER);
                    return true;
                }
                else if(url.contains("login_now_app")){
                    Intent intent = new Intent(MainActivity.this, Login.class);
                    startActivityForResult(intent, REQUEST_LOGIN);
                    return true;
                }
                else if (url.contains("add_nfc")) {
                    Intent intent = new Intent(MainActivity.this, Nfc_reader.class);
                    intent.putExtra("tagid", "123");
                    startActivity(intent);
                    return true;
                }
                // Returning false lets the WebView load every other URL itself.
                return false;
            }


        });

        // Set up WebChromeClient to handle file uploads
        MywebView.setWebChromeClient(new WebChromeClient() {
            protected void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                // Any chooser request still open is answered with null first, so the page's
                // earlier request is not left waiting when the new callback replaces it.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                uploadMessage = filePathCallback;

                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    uploadMessage = null;
                    return false;
                }
                return true;
            }
        });




    }



    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, so connectivity checks run only while this screen is in the
        // foreground.
        registerReceiver(mReceiver, mIntentFilter);
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }


    @Override
    public void onBackPressed() {
        // code to handle back button press
        if (MywebView.canGoBack()) {
            // Back steps through the page history first; the activity closes only at the start of
            // that history.
            MywebView.goBack();
        } else {
            super.onBackPressed();
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String resultData = null;

        if (requestCode == REQUEST_SELECT_FILE) {
            // parseResult yields null when the chooser was cancelled, which releases the callback
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                uploadMessage = null;
            }
        }
        else if (requestCode == QR_SCANNER || requestCode == REQUEST_LOGIN) {
            if (data != null) {
                resultData = data.getStringExtra("key");
            }
            if (resultData != null && (requestCode == REQUEST_LOGIN || resultData.contains("tel") || resultData.contains("whatsapp"))) {
                MywebView.loadUrl(resultData);
            }
        }
    }


    private void fadeOutSplashScreen() {

        splashScreen.animate()
                .alpha(0f)
                .setDuration(1500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Alpha 0 alone leaves the splash in the layout above the WebView; GONE
                        // removes it from both layout and drawing.
                        splashScreen.setVisibility(View.GONE);
                    }
                });
    }


    private boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline, the same as a network that exists but is not connected.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }





}
