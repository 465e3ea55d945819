/*
 * Runs on the main thread when the address upload request errors: hides the spinner and returns to
 * the caller with backStatus KYCfailure.
 */
package com.zallalin.main_kyc;

import android.view.View;

public class UploadFailureRunnable implements Runnable {
    public final SubmitClickListener submitListener;

    public UploadFailureRunnable(SubmitClickListener submitListener) {
        this.submitListener = submitListener;
    }

    @Override
    public void run() {
        submitListener.activity.spinView.setVisibility(View.GONE);
        submitListener.activity.navigateOnFailure();

    }
}
