/*
 * Keeps exactly one of three listeners and, when run, turns that listener's screen's Next button
 * back on. Each constructor stores its argument in one field and nulls the other two, so the
 * branch taken in run matches the constructor used.
 */
package com.zallalin.main_kyc;

/**
 * Re-enables Next after the 4-second delay set by FrontUploadListener, LivenessClickListener or
 * the phone code screen's NextClickListener, whichever it was given.
 */
public class EnableNextRunnable implements Runnable {
    public final FrontUploadListener listener;
    private final LivenessClickListener livenessListener;
    public final NextClickListener nextListener;

    public EnableNextRunnable(FrontUploadListener listener) {
        this.listener = listener;
        this.livenessListener = null;
        this.nextListener = null;
    }

    public EnableNextRunnable(LivenessClickListener listener) {
        this.listener = null;
        this.livenessListener = listener;
        this.nextListener = null;
    }

    public EnableNextRunnable(NextClickListener listener) {
        this.listener = null;
        this.livenessListener = null;
        this.nextListener = listener;
    }

    @Override
    public void run() {
        // The final else has no null test of its own; it relies on nextListener being the one
        // field set when the other two are null.
        if (listener != null) {
            this.listener.activity.nextBut.setEnabled(true);
        } else if (livenessListener != null) {
            livenessListener.hostActivity.liveness_next.setEnabled(true);
        } else {
            nextListener.activity.nextButton.setEnabled(true);
        }
    }
}
