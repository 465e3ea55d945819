/*
 * Runnable that PhoneSubmitListener posts to the UI thread when the request errors: it hides the
 * spinner, ends the step as a failure, and prints the error to standard output.
 */
package com.zallalin.main_kyc;

import android.view.View;

public class ShowFailureTask implements Runnable {
    public final PhoneSubmitListener listener;
    public final Throwable error;

    public ShowFailureTask(PhoneSubmitListener listener, Throwable error) {
        this.listener = listener;
        this.error = error;
    }

    @Override
    public void run() {
        listener.phoneActivity.spinner.setVisibility(View.GONE);
        listener.phoneActivity.navigateOnFailure();
        System.out.println("Request failed: " + error);
    }
}
