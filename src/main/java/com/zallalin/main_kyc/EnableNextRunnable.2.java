package com.zallalin.main_kyc;

public class EnableNextRunnable implements Runnable{
    private final LivenessClickListener listener;

    public EnableNextRunnable(LivenessClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Ends the 4-second lock on Next, whatever the upload outcome.
        listener.hostActivity.liveness_next.setEnabled(true);
    }
}
