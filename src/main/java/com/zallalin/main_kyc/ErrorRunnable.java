/*
 * Handles a failed terms request on the UI thread: it hides the activity's spinner, moves to the
 * failure screen and prints the error to standard output.
 */
package com.zallalin.main_kyc;

import android.view.View;

public class ErrorRunnable implements Runnable {
    public final TermsClickListener termsClickListener;
    public final Throwable error;

    public ErrorRunnable(TermsClickListener termsClickListener, Throwable error) {
        this.termsClickListener = termsClickListener;
        this.error = error;
    }

    @Override
    public void run() {
        termsClickListener.activity.loadingView.setVisibility(View.GONE);
        termsClickListener.activity.launchFailureScreen();
        System.out.println("Request failed: " + error);
    }
}
