/*
 * Raises the stored volume level by one and sends it to the device the same way as the down task,
 * with a status line for success or failure.
 */
package firetv.tasks;

import android.widget.TextView;

import com.jarpidev.firevolumecontrol.MainActivity;

public final class VolumeUpTask implements Runnable {
    public final TextView statusView;
    public final MainActivity.VolumeUpListener owner;

    public VolumeUpTask(MainActivity.VolumeUpListener owner,
                 TextView statusView) {
        this.owner = owner;
        this.statusView = statusView;
    }

    @Override
    public final void run() {
        try {
            MainActivity activity = owner.activity;
            // Unlike the down task there is no cap: "12" becomes "13", and the field changes even
            // if the write below fails.
            activity.volumeLevel = String.valueOf(Integer.parseInt(activity.volumeLevel) + 1);
            // The code comes from audioServiceCodes keyed by androidVersion, which ConnectTask
            // sets after connecting.
            String command = " service call audio " + activity.audioServiceCodes.get(activity.androidVersion)
                    + " i32 5 i32 " + owner.activity.volumeLevel + " i32 1\n";
            owner.activity.shellStream.write(command.getBytes("UTF-8"), true);
            MainActivity.appendStatus(owner.activity, statusView, "Volume increased: " + owner.activity.volumeLevel.toString());
        } catch (Exception e) {
            e.printStackTrace();
            MainActivity.appendStatus(owner.activity, statusView, "Error sending command " + e.toString());
        }
    }
}
