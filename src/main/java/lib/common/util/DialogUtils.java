/*
 * Builds platform alert dialogs. createBuilder sets the title and message and returns the builder.
 * showDialog and showMessage finish that builder by adding buttons and calling show, so callers
 * that need other buttons can start from createBuilder themselves.
 */
package lib.common.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class DialogUtils {

    public static AlertDialog.Builder createBuilder(Context context, String title, String message) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message);
    }

    public static void showDialog(Context context, String title, String message, String positive, String negative,
                                  DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        createBuilder(context, title, message)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener)
                .show();
    }

    public static void showMessage(Context context, String message) {
        // A null title leaves the dialog without one, and the OK button has no listener, so a tap
        // only dismisses the dialog.
        createBuilder(context, null, message).setPositiveButton(android.R.string.ok, null).show();
    }
}
