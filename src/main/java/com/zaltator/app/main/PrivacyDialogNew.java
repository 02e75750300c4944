/*
 * Wraps an AlertDialog whose two buttons report agree or disagree to one listener. Because it is
 * not cancelable, Back and outside taps do nothing. The dialog therefore ends only through a
 * button, which also dismisses it, so the listener hears exactly one result per showing.
 */
package com.zaltator.app.main;

import android.app.AlertDialog;
import android.content.Context;

import com.cylatec.ctfit.R;

/**
 * Privacy consent: agree or disagree, not cancelable. The listener hears which one was chosen.
 */
public class PrivacyDialogNew {
    public interface OnPrivacyListener {
        void onResult(boolean agreed);
    }

    private final AlertDialog mDialog;

    public PrivacyDialogNew(Context context, OnPrivacyListener listener) {
        mDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.privacy_title)
                .setMessage(R.string.privacy_message)
                .setCancelable(false)
                .setPositiveButton(R.string.privacy_agree, (dialog, which) -> listener.onResult(true))
                .setNegativeButton(R.string.privacy_disagree, (dialog, which) -> listener.onResult(false))
                .create();
    }

    public void show() {
        mDialog.show();
    }
}
