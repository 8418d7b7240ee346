package app.bridge;

import android.app.Activity;

// Casts a stored callback to the screen capture callback type at the call site.
public abstract class CallbackCast {
    /**
     * Throws ClassCastException for any other type, and a null passes through as null.
     */
    public static final Activity.ScreenCaptureCallback asCaptureCallback(Object value) {
        return (Activity.ScreenCaptureCallback) value;
    }
}
