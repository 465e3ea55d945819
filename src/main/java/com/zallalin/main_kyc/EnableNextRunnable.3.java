package com.zallalin.main_kyc;

public class EnableNextRunnable implements Runnable {
    public final NextClickListener listener;

    public EnableNextRunnable(NextClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.nextButton.setEnabled(true);
    }
}
