/*
 * Robolectric tests that drive the activities through their layouts: Home's menu, the WebView link
 * routing, file upload, back navigation, the splash, lost connectivity, the OTP sign-in through
 * Login and SendOTP, QR scanning and NFC reading. Helpers start activities, reach the
 * WebViewClient that MainActivity installs, and wait for worker threads by idling the main looper.
 * Results are handed from one activity to the next by hand with receiveResult, because Robolectric
 * does not deliver them.
 */
package com.myapp.whitebr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs the whole start sequence up to a resumed, visible activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static MainActivity main() {
        // The URL under "key" is the page MainActivity loads first.
        return start(MainActivity.class, new Intent().putExtra("key", "https://portal.example/"));
    }

    private static WebView web(Activity activity) {
        return activity.findViewById(R.id.view2);
    }

    /**
     * True when MainActivity's WebViewClient handles the URL itself, false when the WebView loads
     * it.
     */
    private static boolean route(MainActivity activity, String url) {
        return shadowOf(web(activity)).getWebViewClient().shouldOverrideUrlLoading(web(activity), url);
    }

    /**
     * For URLs that MainActivity answers by starting an activity for a result; the returned intent
     * is needed to feed that result back.
     */
    private static Intent routeForResult(MainActivity activity, String url) {
        assertTrue(route(activity, url));
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times at 20 ms, about ten seconds, idling the main looper each time so
        // work posted from worker threads runs.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the condition still does not hold after the last poll.
        assertTrue(done.getAsBoolean());
    }

    private static void scan(Scanner scanner, String text) throws Exception {
        shadowOf(scanner.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.scannerView)).getHolder());
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        // One 640x480 NV21 frame: a luminance plane plus half as many chroma bytes, 460800 in all.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        shadowOf(camera).invokePreviewCallback(frame);
        // The first frame is all zeros, so there is no code and the scanner must stay open.
        assertFalse(scanner.isFinishing());
        // Encoded at the same 640x480 as the frame so each module falls on whole pixels.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 640, 480);
        for (int i = 0; i < 640 * 480; i++) {
            // Fills only the luminance plane, dark modules as 0 and light ones as 255, at index x
            // + 640*y.
            frame[i] = (byte) (code.get(i % 640, i / 640) ? 0 : 255);
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void homeOpensThePortalPagesAndTheScannerOpensTheScannedPage() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Home's content root holds the menu; its first three children open the portal, the login
        // page and the scanner.
        ViewGroup menu = (ViewGroup) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        menu.getChildAt(0).performClick();
        assertEquals("https://portal.example/", shadowOf(web(start(MainActivity.class, shadowOf(home).getNextStartedActivity()))).getLastLoadedUrl());
        menu.getChildAt(1).performClick();
        assertEquals("https://portal.example/login", shadowOf(web(start(MainActivity.class, shadowOf(home).getNextStartedActivity()))).getLastLoadedUrl());
        menu.getChildAt(2).performClick();
        Scanner scanner = start(Scanner.class, shadowOf(home).getNextStartedActivity());
        // This scanner was not started for a result, so it opens MainActivity with the scanned
        // text.
        scan(scanner, "https://portal.example/promo");
        Intent opened = shadowOf(scanner).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://portal.example/promo", opened.getStringExtra("key"));
    }

    @Test
    public void linksLeaveForAViewerOrStay() {
        MainActivity activity = main();
        // A tel: link is handed to a viewer with ACTION_VIEW, while a page URL returns false and
        // stays in the WebView.
        assertTrue(route(activity, "tel:5550100"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("tel:5550100", view.getDataString());
        assertFalse(route(activity, "https://portal.example/page"));
    }

    @Test
    public void uploadHandsThePickedFileOrNull() {
        MainActivity activity = main();
        WebChromeClient chrome = shadowOf(web(activity)).getWebChromeClient();
        // Only createIntent matters here: it supplies the chooser intent that MainActivity starts.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
            public int getMode() { return MODE_OPEN; }
            public boolean isCaptureEnabled() { return false; }
            public String[] getAcceptTypes() { return null; }
            public String getFilenameHint() { return null; }
            public CharSequence getTitle() { return null; }
        };
        AtomicReference<Uri[]> picked = new AtomicReference<>();
        Uri file = Uri.parse("content://media/1");
        assertTrue(chrome.onShowFileChooser(web(activity), picked::set, params));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result is turned into Uris by ShadowFileChooserParams, which gives the picked Uri
        // for RESULT_OK.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[] {file}, picked.get());
        chrome.onShowFileChooser(web(activity), picked::set, params);
        // A cancel must reset the callback to null, so a pick followed by a cancel yields null.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(picked.get());
    }

    @Test
    public void backGoesBackInTheWebViewThenLeaves() {
        MainActivity activity = main();
        // Two history entries: the first back goes back in the WebView, the second, with nothing
        // left to go back to, finishes the activity.
        shadowOf(web(activity)).pushEntryToHistory("https://portal.example/");
        shadowOf(web(activity)).pushEntryToHistory("https://portal.example/next");
        activity.onBackPressed();
        assertEquals(1, shadowOf(web(activity)).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void splashFadesOutAfterASecond() {
        View splash = main().findViewById(R.id.splashScreen);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // Idling 2.6 seconds runs the delayed hide of the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void lostConnectionOpensNonet() {
        MainActivity activity = main();
        // A null active network means no connection; the broadcast reaches MainActivity's receiver
        // once the looper idles.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent nonet = shadowOf(activity).getNextStartedActivity();
        assertEquals(Nonet.class.getName(), nonet.getComponent().getClassName());
        start(Nonet.class, nonet);
    }

    @Test
    public void signInRefusesAWrongCodeThenLoadsTheLoginPage() throws Exception {
        // Starts the local HTTPS server that answers the OTP request.
        ApiServer.main(null);
        MainActivity main = main();
        Intent toLogin = routeForResult(main, "login_now_app");
        Login login = start(Login.class, toLogin);
        ((EditText) login.findViewById(R.id.thephone)).setText("5550100");
        // The View argument is unused, so null is passed.
        login.send_otp(null);
        // The request runs on a worker thread, so the test waits for SendOTP to be started.
        await(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent toOtp = shadowOf(login).getNextStartedActivityForResult().intent;
        SendOTP otp = start(SendOTP.class, toOtp);
        EditText code = otp.findViewById(R.id.otp_id);
        code.setText("wrong");
        // A wrong code must leave SendOTP open.
        otp.verify_otp(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(otp.isFinishing());
        // The right code is the one Login put under "key" for SendOTP.
        code.setText(toOtp.getStringExtra("key"));
        otp.verify_otp(null);
        await(otp::isFinishing);
        // Each result is passed up by hand: SendOTP to Login, then Login to MainActivity, which
        // loads the login URL with the number.
        shadowOf(login).receiveResult(toOtp, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
        assertTrue(login.isFinishing());
        shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertTrue(shadowOf(web(main)).getLastLoadedUrl().startsWith("https://api.example/APP/api/login?id=xxxx5550100"));
    }

    @Test
    public void scanAnswersMainActivity() throws Exception {
        MainActivity main = main();
        Intent toScanner = routeForResult(main, "scan_now");
        ActivityController<Scanner> controller = Robolectric.buildActivity(Scanner.class, toScanner);
        // The calling activity must be set before setup so that Scanner returns a result instead
        // of opening MainActivity.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(main, MainActivity.class));
        Scanner scanner = controller.setup().get();
        // Permission is asked for at creation because none is granted yet; scan grants it
        // afterwards.
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        scan(scanner, "tel:5550100");
        shadowOf(main).receiveResult(toScanner, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // MainActivity loads the text the scanner returned.
        assertEquals("tel:5550100", shadowOf(web(main)).getLastLoadedUrl());
    }

    @Test
    public void nfcReaderShowsTheTagText() {
        // NFC hardware must be declared before getDefaultAdapter, or the adapter is null and
        // dispatch is never enabled.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        MainActivity main = main();
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        assertTrue(route(main, "add_nfc"));
        ActivityController<Nfc_reader> controller = Robolectric.buildActivity(Nfc_reader.class, shadowOf(main).getNextStartedActivity()).setup();
        TextView shown = controller.get().findViewById(R.id.nfc_contents);
        // "123" is the tagid extra set on the intent that add_nfc starts.
        assertEquals("123", shown.getText().toString());
        assertSame(controller.get(), shadowOf(NfcAdapter.getDefaultAdapter(main)).getEnabledActivity());
        // An intent without NDEF messages must not change the text.
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED));
        assertEquals("123", shown.getText().toString());
        NdefMessage tag = new NdefMessage(NdefRecord.createTextRecord("en", "Door 7"));
        // A real Text record checks the payload parsing: status byte, language code, then the
        // text.
        controller.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {tag}));
        assertEquals("Door 7", shown.getText().toString());
    }
}
