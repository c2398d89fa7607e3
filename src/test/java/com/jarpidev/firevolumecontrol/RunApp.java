/*
 * Starts the activity, prints each direct child of the layout's root with its resource name, text
 * and visibility, then replays the words of the input property: name=value sets that view's text
 * and a bare name clicks it. After each word it waits for the status to settle, and at the end it
 * prints the status and the latest toast.
 */
package com.jarpidev.firevolumecontrol;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The app's start: mvn -q test -Dtest=RunApp -Dinput="ipAddress=127.0.0.1 connect volumeUp". */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < screen.getChildCount(); i++) {
            View view = screen.getChildAt(i);
            System.out.println(activity.getResources().getResourceEntryName(view.getId())
                    + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "") + (view.isShown() ? " visible" : " hidden"));
        }
        TextView status = activity.findViewById(R.id.status);
        // Leading whitespace gives an empty first word, which is skipped; without input the run
        // only prints the screen.
        for (String word : System.getProperty("input", "").split("\\s+")) {
            if (word.isEmpty()) {
                continue;
            }
            String[] parts = word.split("=", 2);
            View view = activity.findViewById(activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName()));
            if (parts.length == 2) {
                ((TextView) view).setText(parts[1]);
            } else {
                view.performClick();
            }
            // wait until the status text has not changed for a second, at most ten seconds
            String before = "";
            for (int quiet = 0, i = 0; quiet < 5 && i < 50; i++) {
                Thread.sleep(200);
                shadowOf(Looper.getMainLooper()).idle();
                // The first poll compares against "", so any status text restarts the count; five
                // unchanged polls in a row end the wait.
                quiet = before.equals(status.getText().toString()) ? quiet + 1 : 0;
                before = status.getText().toString();
            }
        }
        System.out.println("status:" + status.getText());
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
