package firetv.tasks;

import android.util.Base64;

import com.tananaev.adblib.AdbBase64;

/**
 * Gives adblib the base64 it needs to send the public key: one line, no breaks.
 */
public class AdbBase64Encoder implements AdbBase64 {
    @Override
    public String encodeToString(byte[] data) {
        // Base64.DEFAULT would break the line every 76 characters.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
