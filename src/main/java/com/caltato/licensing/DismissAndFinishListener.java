/*
 * Handles the OK button on the error dialogs: it closes the dialog and then finishes the checker
 * activity, which ends that screen.
 */
package com.caltato.licensing;

import android.content.DialogInterface;

final class DismissAndFinishListener implements DialogInterface.OnClickListener {
    final ApplicationChecker activity;

    DismissAndFinishListener(ApplicationChecker activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }

   
}
