/*
 * Runs on the UI thread after a failed liveness upload: it hides the host's spinner, sends the
 * host to its failure path and prints the error.
 */
package com.zallalin.main_kyc;

import android.view.View;

public class RequestFailureRunnable implements Runnable{
    private final LivenessClickListener listener;
    private final Throwable error;

    public RequestFailureRunnable(LivenessClickListener listener, Throwable error) {
        this.listener = listener;
        this.error = error;
    }

    @Override
    public void run() {
        listener.hostActivity.avLoading.setVisibility(View.GONE);
        listener.hostActivity.navigateToFailure();
        System.out.println("Request failed: " + error);
    }
}
