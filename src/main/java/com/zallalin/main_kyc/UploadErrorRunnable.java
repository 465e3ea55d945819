package com.zallalin.main_kyc;

import android.view.View;

/**
 * Upload request failed: hide the spinner and return failure to the caller.
 */
public class UploadErrorRunnable implements Runnable {

    private final UploadClickListener listener;

    public UploadErrorRunnable(UploadClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.spinner.setVisibility(View.GONE);
        listener.activity.returnWithFailure();
    }
}
