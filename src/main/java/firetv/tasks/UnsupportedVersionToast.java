/*
 * Runnable that shows a long toast telling the user their device's Android version is not
 * supported; ConnectTask posts it to the UI thread.
 */
package firetv.tasks;

import android.widget.Toast;

import com.jarpidev.firevolumecontrol.MainActivity;

public final class UnsupportedVersionToast implements Runnable {

    public final MainActivity.ConnectListener owner;
    public UnsupportedVersionToast(MainActivity.ConnectListener owner){
        this.owner = owner;
    }

    @Override
    public final void run() {
        Toast.makeText(owner.activity.getApplicationContext(),
                "Sorry, your firestick version is not supported at the moment", Toast.LENGTH_LONG).show();
    }
}
