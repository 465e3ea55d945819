package com.zallalin.main_kyc;

/**
 * Re-enables the submit button after the 4-second lockout.
 */
public class EnableButtonRunnable implements Runnable {
    public final SubmitClickListener submitListener;

    public EnableButtonRunnable(SubmitClickListener submitListener) {
        this.submitListener = submitListener;
    }

    @Override
    public void run() {
        submitListener.activity.nextButton.setEnabled(true);
    }
}
