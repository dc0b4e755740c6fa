// Stand-in for the Kiip SDK (me.kiip.sdk.KiipFragmentCompat): not the real library; "shows" a Poptart and
// remembers it, and the test dismisses it with dismissPoptart(), which calls the dismiss listener.
package me.kiip.sdk;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

public class KiipFragmentCompat extends Fragment {
    private static KiipFragmentCompat showing;
    private DialogInterface.OnDismissListener onDismissListener;

    public KiipFragmentCompat() {
    }

    /** Test control: the fragment that showed a Poptart last. */
    public static KiipFragmentCompat getShowing() {
        return showing;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    /**
     * Records only this fragment; Kiip itself displays the Poptart.
     */
    public void showPoptart(Poptart poptart) {
        showing = this;
    }

    /** Test control: the user closes the Poptart. */
    public void dismissPoptart() {
        showing = null;
        if (onDismissListener != null) {
            onDismissListener.onDismiss(null);
        }
    }
}
