package com.zallalin.main_kyc;

/**
 * Re-enables Next after the 4-second delay set by FrontUploadListener.
 */
public class EnableNextRunnable implements Runnable {
    public final FrontUploadListener listener;

    public EnableNextRunnable(FrontUploadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.activity.nextBut.setEnabled(true);
    }
}
