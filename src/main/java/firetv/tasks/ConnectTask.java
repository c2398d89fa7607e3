/*
 * Opens an ADB connection to a device on the network, then queries its Android version and current
 * volume through shell streams and stores them on the activity. It fills the shared socket and
 * connection references and sets the activity's shellStream, androidVersion and volumeLevel, which
 * the volume tasks later read, so it has to finish before they run. A newly used address is also
 * saved to the static address list and preferences. Progress and failures are reported as lines in
 * the status view.
 */
package firetv.tasks;

import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.tananaev.adblib.AdbConnection;
import com.tananaev.adblib.AdbCrypto;
import com.google.gson.Gson;

import com.jarpidev.firevolumecontrol.MainActivity;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ConnectTask implements Runnable {
    public final String host ;
    public final MainActivity.ConnectListener owner;
    public final AutoCompleteTextView ipField;
    public final AtomicReference<Socket> socketRef;
    public final AtomicReference<AdbConnection> connectionRef;
    public final AdbCrypto crypto;
    public final TextView statusView;

    public ConnectTask(MainActivity.ConnectListener owner,
                AtomicReference<Socket> socketRef,
                String host,
                AtomicReference<AdbConnection> connectionRef,
                AdbCrypto crypto,
                AutoCompleteTextView ipField,
                TextView statusView) {
        this.owner = owner;
        this.socketRef  = socketRef;
        this.host = host;
        this.connectionRef = connectionRef;
        this.crypto = crypto;
        this.ipField = ipField;
        this.statusView = statusView;
    }

    @Override
    public final void run() {
        MainActivity activity;
        String message;
        try {
            // Port 5555 is the usual ADB-over-network port; a host that cannot be resolved throws
            // UnknownHostException, handled below.
            socketRef.set(new Socket(host, 5555));
            connectionRef.set(AdbConnection.create(socketRef.get(), crypto));
            // The connection object is built around the socket first and only talks to the device
            // on connect(), which can throw InterruptedException.
            connectionRef.get().connect();
            // remember a newly used address for the dropdown
            if (!MainActivity.ipAddresses.contains(ipField.getText().toString())) {
                MainActivity.ipAddresses.add(ipField.getText().toString());
                // The whole list is rewritten as a JSON array under IP_LIST; apply() saves it
                // without waiting for the disk write.
                MainActivity.prefsEditor.putString("IP_LIST", new Gson().toJson(MainActivity.ipAddresses.toArray()));
                MainActivity.prefsEditor.apply();
            }
            MainActivity.appendStatus(owner.activity, statusView, "Successfully connected");
            MainActivity.appendStatus(owner.activity, statusView, "Getting FireTv Android version...");
            // The stream is kept on the activity rather than in a local because the volume tasks
            // write their commands into whichever stream it holds last.
            owner.activity.shellStream = connectionRef.get().open("shell:");
            owner.activity.shellStream.write("getprop ro.build.version.release\n");
            byte[] output = owner.activity.shellStream.read();
            // Captures a digit plus an optional dot and digit: "7.1.2" gives "7.1", "9" gives "9",
            // "11" gives "11".
            Pattern versionPattern = Pattern.compile("(\\d\\.?\\d?)");
            String response = "";
            boolean found = false;
            String version = "";
            // Keeps reading chunks until one contains a version; an empty chunk ends the loop.
            while (output.length > 0 && !found) {
                Matcher matcher = versionPattern.matcher(new String(output, "UTF-8"));
                found = matcher.find();
                // If the first chunk is already empty the loop never runs and version stays an
                // empty string rather than this fallback text.
                version = found ? matcher.group(1) : "unable to detect";
                if (!found) {
                    output = owner.activity.shellStream.read();
                }
            }
            MainActivity.appendStatus(owner.activity, statusView, "Current Android version: " + version.toString());
            owner.activity.androidVersion = version;
            // Any version other than the supported one, the fallback text included, shows a toast
            // via runOnUiThread, whichever thread runs this task; the connection still goes on.
            if (!version.equals(owner.activity.supportedVersion)) {
                owner.activity.runOnUiThread(new UnsupportedVersionToast(owner));
            }
            MainActivity.appendStatus(owner.activity, statusView, "Getting current volume level...");
            // The version stream is closed and a fresh shell stream is opened for the volume query;
            // it replaces the one stored on the activity.
            owner.activity.shellStream.close();
            owner.activity.shellStream = connectionRef.get().open("shell:");
            owner.activity.shellStream.write("service call audio 15 i32 1\n");
            byte[] volumeOutput = owner.activity.shellStream.read();
            // Takes an eight-digit hex group preceded by whitespace, e.g. " 0000000c" gives "12".
            Pattern volumePattern = Pattern.compile("\\s(\\p{XDigit}{8})");
            // read up to four chunks until the parcel reply arrives
            boolean waiting = true;
            // Stops early on an empty chunk or on the first chunk containing "parcel", compared
            // case-insensitively.
            for (int attempt = 0; volumeOutput.length > 0 && waiting && attempt < 4; attempt++) {
                response = new String(volumeOutput, "UTF-8");
                if (response.toLowerCase().contains("parcel")) {
                    waiting = false;
                } else {
                    volumeOutput = owner.activity.shellStream.read();
                }
            }
            // Searches only the last decoded chunk; if nothing was decoded, response is still the
            // empty string set above.
            Matcher matcher = volumePattern.matcher(response);
            boolean volumeFound = matcher.find();
            // Without a hex group the level falls back to "1", so the up and down tasks get a
            // number they can parse.
            owner.activity.volumeLevel = volumeFound ? String.valueOf(Integer.parseUnsignedInt(matcher.group(1), 16)) : "1";
            MainActivity.appendStatus(owner.activity, statusView, "Current volume level: " + owner.activity.volumeLevel.toString());
            // Returning here keeps the error report at the end from running on success.
            return;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            activity = owner.activity;
            message = "Host not found";
        } catch (IOException e) {
            e.printStackTrace();
            activity = owner.activity;
            message = "I/O Error " + e.toString();
        } catch (InterruptedException e) {
            e.printStackTrace();
            activity = owner.activity;
            message = "Connection interrupted";
        }
        // Each catch sets activity and message, so this one call reports whichever failure
        // happened.
        MainActivity.appendStatus(activity, statusView, message);
    }
}
