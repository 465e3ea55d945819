/*
 * Closes the terms tip dialog when its yes button is tapped, and ignores clicks on any other id.
 * It dismisses the dialog given at construction, not the one passed to the callback.
 */
package com.zallalin.main_kyc;

import android.view.View;

import com.zallalin.kycpay.R;

public class TipConfirmListener implements CenterDialog.CenterDialogClickListener {
    public final TermsClickListener termsClickListener;
    public final CenterDialog dialog;

    public TipConfirmListener(TermsClickListener termsClickListener, CenterDialog dialog) {
        this.termsClickListener = termsClickListener;
        this.dialog = dialog;
    }

    @Override
    public void onCenterItemClick(CenterDialog customDialog, View v) {
        if (v.getId() == R.id.btn_yes) {
            dialog.dismiss();
        }
    }
}
