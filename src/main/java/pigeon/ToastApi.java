/*
 * Declares the toast, loading-dialog and message calls that Flutter makes on the host. setUp binds
 * all four under the ToastApi name through PigeonChannels with bindVoid, so none of them returns a
 * value.
 */
package pigeon;

import io.flutter.plugin.common.BinaryMessenger;

/** Toasts, the loading dialog and messages. */
public final class ToastApi {
    public interface Host {
        void showToast(String msg, Double duration);

        void showLoading();

        void hideLoading();

        void showMessage(String message);

        static void setUp(BinaryMessenger messenger, Host api) {
            PigeonChannels c = new PigeonChannels(messenger, "ToastApi");
            // The duration is cast straight to Double, so an integer sent from the other side
            // makes the cast throw.
            c.bindVoid("showToast", a -> api.showToast((String) a.get(0), (Double) a.get(1)));
            c.bindVoid("showLoading", a -> api.showLoading());
            c.bindVoid("hideLoading", a -> api.hideLoading());
            c.bindVoid("showMessage", a -> api.showMessage((String) a.get(0)));
        }
    }
}
