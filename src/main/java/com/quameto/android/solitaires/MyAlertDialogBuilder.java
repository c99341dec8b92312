package com.quameto.android.solitaires;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's alert dialogs, with an optional title (null: none).
 */
public class MyAlertDialogBuilder extends AlertDialog.Builder {

    public MyAlertDialogBuilder(Context context, CharSequence title) {
        super(context);
        setTitle(title);
    }
}
