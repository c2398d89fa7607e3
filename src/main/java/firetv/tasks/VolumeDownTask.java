/*
 * Lowers the stored volume level by one and sends the new level to the device as a service call on
 * the activity's shell stream, reporting the result in the status view. It relies on ConnectTask
 * having set shellStream, androidVersion and volumeLevel.
 */
package firetv.tasks;

import android.widget.TextView;

import com.jarpidev.firevolumecontrol.MainActivity;

public final class VolumeDownTask implements Runnable {
    public final TextView statusView ;
    public final MainActivity.VolumeDownListener owner;

    public VolumeDownTask(MainActivity.VolumeDownListener owner,
                   TextView statusView) {
        this.owner = owner;
        this.statusView = statusView;
    }

    @Override
    public final void run() {
        try {
            MainActivity activity = owner.activity;
            // Decremented down to zero at the lowest.
            activity.volumeLevel = String.valueOf(Math.max(0, Integer.parseInt(activity.volumeLevel) - 1));
            // The service code is looked up by the detected Android version; with level 11 the
            // command ends in " i32 5 i32 11 i32 1".
            String command = " service call audio " + activity.audioServiceCodes.get(activity.androidVersion)
                    + " i32 5 i32 " + owner.activity.volumeLevel + " i32 1\n";
            owner.activity.shellStream.write(command.getBytes("UTF-8"), true);
            MainActivity.appendStatus(owner.activity, statusView, "Volume decreased: " + owner.activity.volumeLevel.toString());
        } catch (Exception e) {
            e.printStackTrace();
            MainActivity.appendStatus(owner.activity, statusView, "Error sending command " + e.toString());
        }
    }
}
