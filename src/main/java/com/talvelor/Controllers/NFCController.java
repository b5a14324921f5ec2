package com.talvelor.Controllers;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.provider.Settings;

public class NFCController {

    private final Context context;

    public NFCController(Context context) {
        this.context = context;
    }

    // A device without NFC has no adapter and counts as off.
    public boolean getState() {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        // An adapter that exists but is switched off also reads as off.
        return nfcAdapter != null && nfcAdapter.isEnabled();
    }

    public Intent getIntent() {
        // NEW_TASK: the service starts it directly when the system tile is not found.
        return new Intent(Settings.ACTION_NFC_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
