package com.zallalin.main_kyc;

/**
 * Re-enables the submit button after the 4-second lockout, for the email screen's
 * SubmitClickListener or for TermsClickListener, whichever it was given.
 */
public class EnableButtonRunnable implements Runnable {
    public final SubmitClickListener submitListener;
    public final TermsClickListener termsClickListener;

    public EnableButtonRunnable(SubmitClickListener submitListener) {
        this.submitListener = submitListener;
        this.termsClickListener = null;
    }

    public EnableButtonRunnable(TermsClickListener termsClickListener) {
        this.submitListener = null;
        this.termsClickListener = termsClickListener;
    }

    @Override
    public void run() {
        if (submitListener != null) {
            submitListener.emailActivity.nextButton.setEnabled(true);
        } else {
            termsClickListener.activity.nextButton.setEnabled(true);
        }
    }
}
