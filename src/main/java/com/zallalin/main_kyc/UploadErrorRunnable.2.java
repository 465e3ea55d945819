package com.zallalin.main_kyc;

import android.view.View;

/**
 * Transport or request errors end the flow as a failure, with no toast.
 */
public class UploadErrorRunnable implements Runnable {
    public final FrontUploadListener listener;

    public UploadErrorRunnable(FrontUploadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.activity.spinView.setVisibility(View.GONE);
        this.listener.activity.returnFailure();
    }
}
