/*
 * Posted by UploadClickListener to enable the activity's next button again after its delay.
 */
package com.zallalin.main_kyc;

public class ResetButtonRunnable implements Runnable {
    private final UploadClickListener listener;

    public ResetButtonRunnable(UploadClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.nextButton.setEnabled(true);
    }
}
