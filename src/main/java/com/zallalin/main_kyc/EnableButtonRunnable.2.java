package com.zallalin.main_kyc;

/**
 * Re-enables Next once the delay posted by TermsClickListener has passed.
 */
public class EnableButtonRunnable implements Runnable {
    public final TermsClickListener termsClickListener;

    public EnableButtonRunnable(TermsClickListener termsClickListener) {
        this.termsClickListener = termsClickListener;
    }

    @Override
    public void run() {
        termsClickListener.activity.nextButton.setEnabled(true);
    }
}
