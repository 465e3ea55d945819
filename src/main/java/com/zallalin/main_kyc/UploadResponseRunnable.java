package com.zallalin.main_kyc;

import android.view.View;
import android.widget.Toast;

import com.microsoft.signalr.HubConnectionState;
import com.zallalin.kycpay.R;

import java.util.Objects;

import okhttp3.Response;

/**
 * Handles the HTTP response on the main thread. A 200 only means the upload was accepted; the
 * final result arrives later by broadcast.
 */
public class UploadResponseRunnable implements Runnable {
    public final SubmitClickListener submitListener;
    public final Response response;

    public UploadResponseRunnable(SubmitClickListener submitListener, Response response) {
        this.submitListener = submitListener;
        this.response = response;
    }

    @Override
    public void run() {
        // A disconnected hub could not deliver the result broadcast, so this counts as a failure
        // whatever the status code.
        if (KYCConnectionTools.hubConnection.getConnectionState() == HubConnectionState.DISCONNECTED) {
            submitListener.activity.spinView.setVisibility(View.GONE);
            submitListener.activity.navigateOnFailure();
            response.message();
        } else if (response.code() == 200) {
            Objects.toString(response);
        } else {
            // Any status other than 200 hides the spinner, shows a toast and returns to the caller
            // as a failure.
            submitListener.activity.spinView.setVisibility(View.GONE);
            Toast.makeText(submitListener.activity, submitListener.activity.getString(R.string.kycimageupload), Toast.LENGTH_LONG).show();
            submitListener.activity.navigateOnFailure();
        }
    }
}
