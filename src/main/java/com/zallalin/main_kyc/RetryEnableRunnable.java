/*
 * Re-enables the address screen's Next button when run; SubmitClickListener posts it 4 seconds
 * after disabling that button.
 */
package com.zallalin.main_kyc;

public class RetryEnableRunnable implements Runnable {
    public final SubmitClickListener submitListener;

    public RetryEnableRunnable(SubmitClickListener submitListener) {
        this.submitListener = submitListener;
    }

    @Override
    public void run() {
        submitListener.activity.nextButton.setEnabled(true);
    }

}
