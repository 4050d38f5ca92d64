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
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static MainActivity main() {
        return start(MainActivity.class, new Intent().putExtra("key", "https://portal.example/"));
    }

    private static WebView web(Activity activity) {
        return activity.findViewById(R.id.view2);
    }

    private static Intent route(MainActivity activity, String url) {
        WebViewClient client = shadowOf(web(activity)).getWebViewClient();
        assertTrue(url, client.shouldOverrideUrlLoading(web(activity), url));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void homeButtonsOpenThePortalAndTheScanner() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        ViewGroup menu = (ViewGroup) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        menu.getChildAt(0).performClick();
        MainActivity portal = start(MainActivity.class, shadowOf(home).getNextStartedActivity());
        assertEquals("https://portal.example/", shadowOf(web(portal)).getLastLoadedUrl());
        menu.getChildAt(1).performClick();
        MainActivity login = start(MainActivity.class, shadowOf(home).getNextStartedActivity());
        assertEquals("https://portal.example/login", shadowOf(web(login)).getLastLoadedUrl());
        menu.getChildAt(2).performClick();
        assertEquals(Scanner.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linksAreRouted() {
        MainActivity activity = main();
        for (String url : new String[] {"tel:123", "https://api.whatsapp.com/send", "https://www.facebook.com/x", "https://x.example/web_open"}) {
            Intent view = route(activity, url);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }
        ShadowActivity shadow = shadowOf(activity);
        route(activity, "scan_now");
        assertEquals(MainActivity.QR_SCANNER, shadow.getNextStartedActivityForResult().requestCode);
        route(activity, "https://x.example/scan_qr_app");
        assertEquals(Scanner.class.getName(), shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
        route(activity, "https://x.example/login_now_app");
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_LOGIN, login.requestCode);
        assertEquals(Login.class.getName(), login.intent.getComponent().getClassName());
        assertEquals("123", route(activity, "https://x.example/add_nfc").getStringExtra("tagid"));
        assertFalse(shadowOf(web(activity)).getWebViewClient().shouldOverrideUrlLoading(web(activity), "https://portal.example/page"));
    }

    @Test
    public void uploadHandsThePickedFileOrNull() {
        MainActivity activity = main();
        WebChromeClient chrome = shadowOf(web(activity)).getWebChromeClient();
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        AtomicReference<Uri[]> picked = new AtomicReference<>();
        Uri file = Uri.parse("content://media/1");
        assertTrue(chrome.onShowFileChooser(web(activity), picked::set, params));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[] {file}, picked.get());
        picked.set(new Uri[0]);
        chrome.onShowFileChooser(web(activity), picked::set, params);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(picked.get());
    }

    @Test
    public void backGoesBackInTheWebViewThenLeaves() {
        MainActivity activity = main();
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
        MainActivity activity = main();
        View splash = activity.findViewById(R.id.splashScreen);
        assertEquals(View.VISIBLE, splash.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void lostConnectionOpensNonet() {
        MainActivity activity = main();
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent nonet = shadowOf(activity).getNextStartedActivity();
        assertEquals(Nonet.class.getName(), nonet.getComponent().getClassName());
        ViewGroup shown = (ViewGroup) ((ViewGroup) start(Nonet.class, nonet).findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("No internet connection", ((TextView) shown.getChildAt(1)).getText().toString());
    }

    @Test
    public void signInLoadsTheLoginPage() throws Exception {
        MainActivity main = main();
        route(main, "login_now_app");
        Intent toLogin = shadowOf(main).getNextStartedActivityForResult().intent;
        Login login = start(Login.class, toLogin);
        ((EditText) login.findViewById(R.id.thephone)).setText("5550100");
        login.send_otp(null);
        await(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent toOtp = shadowOf(login).getNextStartedActivityForResult().intent;
        SendOTP otp = start(SendOTP.class, toOtp);
        ((EditText) otp.findViewById(R.id.otp_id)).setText(toOtp.getStringExtra("key"));
        otp.verify_otp(null);
        await(otp::isFinishing);
        shadowOf(login).receiveResult(toOtp, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
        assertTrue(login.isFinishing());
        shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals("https://api.example/APP/api/login?id=xxxx5550100xxxx&key=YOUR_API_KEY", shadowOf(web(main)).getLastLoadedUrl());
    }

    @Test
    public void wrongCodeKeepsSendOtpOpen() {
        SendOTP otp = start(SendOTP.class, new Intent().putExtra("key", "1234").putExtra("phone", "5550100"));
        ((EditText) otp.findViewById(R.id.otp_id)).setText("4321");
        otp.verify_otp(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(otp.isFinishing());
    }

    private static void scan(Scanner scanner, String text) throws Exception {
        shadowOf(scanner.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.scannerView)).getHolder());
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        byte[] frame = new byte[640 * 480 * 3 / 2];
        shadowOf(camera).invokePreviewCallback(frame);
        assertFalse(scanner.isFinishing());
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 640, 480);
        for (int i = 0; i < 640 * 480; i++) {
            frame[i] = (byte) (code.get(i % 640, i / 640) ? 0 : 255);
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void scanAnswersMainActivityOrOpensIt() throws Exception {
        MainActivity main = main();
        route(main, "scan_now");
        Intent toScanner = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<Scanner> controller = Robolectric.buildActivity(Scanner.class, toScanner);
        shadowOf(controller.get()).setCallingActivity(new ComponentName(main, MainActivity.class));
        Scanner scanner = controller.setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        scan(scanner, "tel:5550100");
        shadowOf(main).receiveResult(toScanner, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("tel:5550100", shadowOf(web(main)).getLastLoadedUrl());

        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.goscan(null);
        Scanner fromHome = start(Scanner.class, shadowOf(home).getNextStartedActivity());
        scan(fromHome, "https://portal.example/promo");
        Intent opened = shadowOf(fromHome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://portal.example/promo", opened.getStringExtra("key"));
    }

    @Test
    public void nfcReaderShowsTheTagText() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ActivityController<Nfc_reader> controller = Robolectric.buildActivity(Nfc_reader.class, route(main(), "add_nfc")).setup();
        TextView shown = controller.get().findViewById(R.id.nfc_contents);
        assertEquals("123", shown.getText().toString());
        assertSame(controller.get(), shadowOf(NfcAdapter.getDefaultAdapter(controller.get())).getEnabledActivity());
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED));
        assertEquals("123", shown.getText().toString());
        NdefMessage tag = new NdefMessage(NdefRecord.createTextRecord("en", "Door 7"));
        controller.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {tag}));
        assertEquals("Door 7", shown.getText().toString());
    }
}
