package com.zallalin.main_kyc;

/**
 * Re-enables Next after the submit delay, ending the double-tap guard.
 */
public class EnableButtonTask implements Runnable {
    public final PhoneSubmitListener listener;

    public EnableButtonTask(PhoneSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.phoneActivity.nextButton.setEnabled(true);
    }
}
