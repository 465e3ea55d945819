/*
 * Reports a failed submit request on the email screen: it hides the loading spinner, sends the
 * user back to the host with a failure status, and prints the error.
 */
package com.zallalin.main_kyc;

import android.view.View;

public class ShowErrorRunnable implements Runnable {
    public final SubmitClickListener submitListener;
    public final Throwable throwable;

    public ShowErrorRunnable(SubmitClickListener submitListener, Throwable throwable) {
        this.submitListener = submitListener;
        this.throwable = throwable;
    }

    @Override
    public void run() {
        submitListener.emailActivity.spinView.setVisibility(View.GONE);
        submitListener.emailActivity.navigateToFailure();
        System.out.println("Request failed: " + throwable);
    }
}
