/*
 * Shows text read from NFC tags: first the "tagid" extra of the starting intent, then the first
 * record of the first NDEF message of each tag intent. Foreground dispatch is switched on in
 * onResume and off in onPause, so tags met while this screen is in front come back to this same
 * instance through onNewIntent.
 */
package com.myapp.whitebr;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.nio.charset.StandardCharsets;

public class Nfc_reader extends AppCompatActivity {
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    private TextView nfc_contents;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc);

        nfc_contents = findViewById(R.id.nfc_contents);
        nfc_contents.setText(getIntent().getStringExtra("tagid"));
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // SINGLE_TOP makes the dispatched intent reach onNewIntent here instead of stacking a
        // second reader.
        Intent intent = new Intent(this, Nfc_reader.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Mutable so the system can add the tag's extras when it fires the intent.
        pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getDefaultAdapter gives null on a device without NFC, so both dispatch calls are skipped
        // there.
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        // Intents without NDEF messages, such as a bare ACTION_TAG_DISCOVERED, leave the shown
        // text as it was.
        if (messages != null && messages.length > 0) {
            // a Text record: a status byte (its low six bits: the language code's length), the code, the text
            byte[] payload = ((NdefMessage) messages[0]).getRecords()[0].getPayload();
            // Example: createTextRecord("en", "Door 7") gives status byte 0x02, so start is 3 and
            // the text is read from byte 3 to the end.
            int start = 1 + (payload[0] & 0x3f);
            nfc_contents.setText(new String(payload, start, payload.length - start, StandardCharsets.UTF_8));
        }
    }
}
