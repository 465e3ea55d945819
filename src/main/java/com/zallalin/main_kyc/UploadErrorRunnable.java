package com.zallalin.main_kyc;

import android.view.View;

/**
 * Upload request failed: hide the spinner and return failure to the caller, for the back side
 * (UploadClickListener) or the front side (FrontUploadListener), with no toast.
 */
public class UploadErrorRunnable implements Runnable {

    private final UploadClickListener listener;
    public final FrontUploadListener frontListener;

    public UploadErrorRunnable(UploadClickListener listener) {
        this.listener = listener;
        this.frontListener = null;
    }

    public UploadErrorRunnable(FrontUploadListener listener) {
        this.listener = null;
        this.frontListener = listener;
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.activity.spinner.setVisibility(View.GONE);
            listener.activity.returnWithFailure();
        } else {
            this.frontListener.activity.spinView.setVisibility(View.GONE);
            this.frontListener.activity.returnFailure();
        }
    }
}
