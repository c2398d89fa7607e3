/*
 * Robolectric tests that drive the activity's buttons against a FireTvStandIn serving the device
 * side of ADB on the loopback address, then check the status text, toasts, saved addresses and the
 * shell commands the device carried out. connect starts the device at most once per test and waits
 * for the first volume reading, and tap clicks a view and polls the status.
 */
package com.jarpidev.firevolumecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.applovin.sdk.AppLovinPrivacySettings;

import firetv.standin.FireTvStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The same preferences file the activity reads, so tests can seed IP_LIST before start and
     * inspect it afterwards.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
    private FireTvStandIn device;
    private MainActivity activity;

    @After
    public void stopDevice() throws Exception {
        if (device != null) {
            // Closing the socket ends the device's accept loop and frees port 5555 for the next
            // test.
            device.server.close();
        }
    }

    private AutoCompleteTextView start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity.findViewById(R.id.ipAddress);
    }

    private void connect(String version) throws Exception {
        if (device == null) {
            device = new FireTvStandIn(version);
            new Thread(device).start();
        }
        start().setText("127.0.0.1");
        // 7 is the level the device reports for a stream it has not been told to set.
        tap(R.id.connect, "Current volume level: 7");
    }

    /** Taps the view and waits until the status shows the text. */
    private void tap(int id, String expected) throws Exception {
        activity.findViewById(id).performClick();
        TextView status = activity.findViewById(R.id.status);
        // Up to 200 polls of 50 ms, about ten seconds; idling the main looper runs the status
        // appends that the background tasks post.
        for (int i = 0; i < 200 && !status.getText().toString().contains(expected); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(status.getText().toString(), status.getText().toString().contains(expected));
    }

    @Test
    public void startOffersSavedAddressesInTheDropdownOnTouch() {
        // commit writes at once, before onCreate reads the list.
        prefs.edit().putString("IP_LIST", "[\"tv.local\"]").commit();
        AutoCompleteTextView field = start();
        assertEquals("tv.local", field.getAdapter().getItem(0));
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(field.isPopupShowing());
    }

    @Test
    public void adBannerShowsWithConsentFlagsOnceTheSdkIsReady() {
        start();
        // The SDK callback is posted to the main looper, so it runs only once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(Boolean.FALSE, AppLovinPrivacySettings.hasUserConsent(activity));
        assertEquals(Boolean.TRUE, AppLovinPrivacySettings.isAgeRestrictedUser(activity));
    }

    @Test
    public void connectReadsVersionAndVolume() throws Exception {
        connect("7.1.2");
        String status = ((TextView) activity.findViewById(R.id.status)).getText().toString();
        assertTrue(status, status.contains("\nSuccessfully connected\n") && status.contains("Current Android version: 7.1\n"));
        assertEquals(null, ShadowToast.getLatestToast());
        // Changing stream 1 on the device and connecting again shows the level is read anew on
        // each connection.
        device.levels.put(1, 12);
        tap(R.id.connect, "Current volume level: 12");
    }

    @Test
    public void connectedAddressIsOfferedAtNextStartAndSavedOnce() throws Exception {
        connect("7.1.2");
        AutoCompleteTextView field = start();
        assertEquals("127.0.0.1", field.getAdapter().getItem(0));
        field.setText("127.0.0.1");
        tap(R.id.connect, "Current volume level: 7");
        // Two connections to the same address leave it in the list once.
        assertEquals("[\"127.0.0.1\"]", prefs.getString("IP_LIST", null));
    }

    @Test
    public void volumeUpSetsStreamFiveWithTheCodeOfAndroid7() throws Exception {
        connect("7.1.2");
        tap(R.id.volumeUp, "Volume increased: 8");
        // 7 plus one is 8, set on stream 5 with code 3, which audioServiceCodes maps to "7.1".
        assertTrue(device.done.toString(), device.done.contains("set stream 5 to level 8 with call code 3"));
    }

    @Test
    public void volumeDownOnAndroid9WarnsThenUsesItsCode() throws Exception {
        connect("9");
        // 9 differs from supportedVersion, so a toast warns, yet the next steps still run with
        // code 7.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not supported"));
        tap(R.id.volumeDown, "Volume decreased: 6");
        assertTrue(device.done.toString(), device.done.contains("set stream 5 to level 6 with call code 7"));
    }

    @Test
    public void errorsShowInTheStatus() throws Exception {
        // A .invalid name never resolves, so volume up fails with no connection and connect fails
        // on the lookup.
        start().setText("no.such.host.invalid");
        tap(R.id.volumeUp, "Error sending command");
        tap(R.id.connect, "Host not found");
    }
}
