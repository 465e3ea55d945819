package com.zallalin.main_kyc;

import android.view.View;
import android.widget.Toast;

import com.microsoft.signalr.HubConnectionState;
import com.zallalin.kycpay.R;

import java.util.Objects;

import okhttp3.Response;

/**
 * Handles the HTTP response of the back-side upload on the UI thread.
 */
public class UploadResponseRunnable implements Runnable {

    private final UploadClickListener listener;
    private final Response response;

    public UploadResponseRunnable(UploadClickListener listener, Response response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void run() {
        // With the hub disconnected, the flow fails at once whatever the HTTP status.
        if (KYCConnectionTools.hubConnection.getConnectionState() == HubConnectionState.DISCONNECTED) {
            listener.activity.spinner.setVisibility(View.GONE);
            listener.activity.returnWithFailure();
            response.message();
        } else {
            // On 200 the spinner stays visible; the hiddenspinView, success or failure broadcast
            // decides what happens next.
            if (response.code() == 200) {
                final String responseBody = Objects.toString(response);
            } else {
                listener.activity.spinner.setVisibility(View.GONE);
                Toast.makeText(listener.activity, listener.activity.getString(R.string.kycimageupload), Toast.LENGTH_LONG).show();
                listener.activity.returnWithFailure();
            }
        }
    }
}
