/*
 * Runnable that, when run, hides the spinner of the activity held by the given NextClickListener,
 * sends that activity back to its caller with a failure result, and prints the error to standard
 * output.
 */
package com.zallalin.main_kyc;

import android.view.View;

public class FailureRunnable implements Runnable {
    public final NextClickListener listener;
    public final Throwable error;

    public FailureRunnable(NextClickListener listener, Throwable error) {
        this.listener = listener;
        this.error = error;
    }

    @Override
    public void run() {
        listener.activity.spinView.setVisibility(View.GONE);
        listener.activity.returnWithFailure();
        System.out.println("Request failed: " + error);
    }
}
