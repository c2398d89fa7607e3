/*
 * Runnable that adds a line of text below what a status view already shows.
 */
package firetv.tasks;

import android.widget.TextView;

public final class AppendTextTask implements Runnable {
    public final TextView statusView;
    public final String text;

    public AppendTextTask(TextView statusView, String text){
        this.statusView = statusView;
        this.text = text;
    }

    @Override
    public final void run() {
        // The newline always precedes the text, so an empty view gets a leading blank line.
        statusView.setText(statusView.getText() + "\n" + text);
    }
}
