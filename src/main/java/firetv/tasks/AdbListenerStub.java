package firetv.tasks;

import com.cgutman.adblib.AdbBase64;

/**
 * Declares no methods of its own; it relies on what the AdbBase64 interface supplies.
 */
public class AdbListenerStub implements AdbBase64 {
}
