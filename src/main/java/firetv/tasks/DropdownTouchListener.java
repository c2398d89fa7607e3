/*
 * Touch listener that opens an address field's suggestion dropdown on any touch.
 */
package firetv.tasks;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

public final class DropdownTouchListener implements View.OnTouchListener {
    public final AutoCompleteTextView ipField;
    public DropdownTouchListener(AutoCompleteTextView ipField){
        this.ipField = ipField;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        ipField.showDropDown();
        // Returning false leaves the event unconsumed, so the field still handles the touch
        // itself.
        return false;
    }
}
