// Stand-in for the com.hjq.toast toast library (Toaster), which Maven Central does not serve:
// init(Application) and the show forms the app calls, shown as plain android.widget.Toast.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

public final class Toaster {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static Application sApplication;
    private static Toast sCurrent;

    private Toaster() {
    }

    public static void init(Application application) {
        sApplication = application;
    }

    /** Shows the text as a short toast, replacing the one still showing; empty text shows nothing. */
    public static void show(CharSequence text) {
        if (sApplication == null) {
            throw new IllegalStateException("Toaster.init(application) has not been called");
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(text);
        } else {
            MAIN.post(() -> showNow(text));
        }
    }

    public static void show(int id) {
        if (sApplication == null) {
            throw new IllegalStateException("Toaster.init(application) has not been called");
        }
        show(sApplication.getText(id));
    }

    private static void showNow(CharSequence text) {
        if (sCurrent != null) {
            sCurrent.cancel();
        }
        sCurrent = Toast.makeText(sApplication, text, Toast.LENGTH_SHORT);
        sCurrent.show();
    }
}
