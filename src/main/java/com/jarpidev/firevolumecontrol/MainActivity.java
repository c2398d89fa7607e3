/*
 * Loads the saved list of device addresses from preferences into the address field's dropdown,
 * creates an ADB key pair, and ties the connect, volume-up and volume-down buttons to tasks that
 * each run on a new thread. Each listener passes itself to its task and exposes the activity
 * through its activity field. Tasks report back through appendStatus, which moves the text onto
 * the UI thread. The ad SDK is started last, with a handler that is given the ad view.
 */
package com.jarpidev.firevolumecontrol;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.applovin.sdk.AppLovinSdk;
import com.google.gson.Gson;
import com.tananaev.adblib.AdbConnection;
import com.tananaev.adblib.AdbCrypto;
import com.tananaev.adblib.AdbStream;

import firetv.tasks.AdbBase64Encoder;
import firetv.tasks.AppendTextTask;
import firetv.tasks.ConnectTask;
import firetv.tasks.DropdownTouchListener;
import firetv.tasks.SdkInitHandler;
import firetv.tasks.VolumeDownTask;
import firetv.tasks.VolumeUpTask;

import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import reflect.types.TypeToken;

public class MainActivity extends Activity {
    /**
     * Static and backing the dropdown adapter, so the dropdown shows this list; it is reloaded
     * from IP_LIST on every creation.
     */
    public static ArrayList<String> ipAddresses;
    public static SharedPreferences.Editor prefsEditor;

    public AdbStream shellStream;
    public String androidVersion;
    /**
     * The tests show that a device reporting 9 gets a "not supported" toast but is still driven,
     * using the code mapped to "9".
     */
    public String supportedVersion = "7.1";
    public String volumeLevel;
    // setStreamVolume's transaction code in IAudioService, by Android version
    public Map<String, String> audioServiceCodes = Map.of("7.1", "3", "9", "7");
    private AdbCrypto crypto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Falls back to "[]", so a first start yields an empty list rather than null.
        ipAddresses = new Gson().fromJson(prefs.getString("IP_LIST", "[]"),
                new TypeToken<ArrayList<String>>(){}.type);
        AutoCompleteTextView ipField = findViewById(R.id.ipAddress);
        ipField.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, ipAddresses));
        ipField.setOnTouchListener(new DropdownTouchListener(ipField));
        try {
            // A new key pair is made on each creation; a missing algorithm is rethrown unchecked,
            // so the activity fails to start rather than run without keys.
            crypto = AdbCrypto.generateAdbKeyPair(new AdbBase64Encoder());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        findViewById(R.id.connect).setOnClickListener(new ConnectListener());
        findViewById(R.id.volumeUp).setOnClickListener(new VolumeUpListener());
        findViewById(R.id.volumeDown).setOnClickListener(new VolumeDownListener());
        // nothing in the app asks for ad consent
        AppLovinSdk.initializeSdk(this, new SdkInitHandler(this, false, findViewById(R.id.adView)));
    }

    /**
     * Tasks run off the UI thread, and Android lets views change only on that thread, so the
     * append is posted there.
     */
    public static void appendStatus(MainActivity activity, TextView statusView, String text) {
        activity.runOnUiThread(new AppendTextTask(statusView, text));
    }

    public class ConnectListener implements View.OnClickListener {
        public final MainActivity activity = MainActivity.this;
        /**
         * Held by the listener rather than the task, so the socket and connection outlive a single
         * click and every ConnectTask thread sees the same references.
         */
        private final AtomicReference<Socket> socketRef = new AtomicReference<>();
        private final AtomicReference<AdbConnection> connectionRef = new AtomicReference<>();

        @Override
        public void onClick(View v) {
            AutoCompleteTextView ipField = findViewById(R.id.ipAddress);
            // The address is read here on the UI thread, before the background thread starts.
            new Thread(new ConnectTask(this, socketRef, ipField.getText().toString(), connectionRef, crypto, ipField,
                    findViewById(R.id.status))).start();
        }
    }

    public class VolumeUpListener implements View.OnClickListener {
        public final MainActivity activity = MainActivity.this;

        @Override
        public void onClick(View v) {
            new Thread(new VolumeUpTask(this, findViewById(R.id.status))).start();
        }
    }

    public class VolumeDownListener implements View.OnClickListener {
        public final MainActivity activity = MainActivity.this;

        @Override
        public void onClick(View v) {
            new Thread(new VolumeDownTask(this, findViewById(R.id.status))).start();
        }
    }
}
