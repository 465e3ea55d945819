/*
 * Picks a path by constructor. The SubmitClickListener form updates the address screen, and the
 * UploadClickListener form updates that listener's activity through runForBackSide. Both paths
 * check the SignalR hub state first and the HTTP status second.
 */
package com.zallalin.main_kyc;

import android.view.View;
import android.widget.Toast;

import com.microsoft.signalr.HubConnectionState;
import com.zallalin.kycpay.R;

import java.util.Objects;

import okhttp3.Response;

/**
 * Handles the HTTP response of the proof-of-address upload (SubmitClickListener) or of the
 * back-side upload (UploadClickListener) on the main thread. A 200 only means the upload was
 * accepted; the final result arrives later by broadcast.
 */
public class UploadResponseRunnable implements Runnable {
    /**
     * Exactly one of the two listener fields is non-null, set by the constructor used.
     */
    public final SubmitClickListener submitListener;
    private final UploadClickListener listener;
    public final Response response;

    public UploadResponseRunnable(SubmitClickListener submitListener, Response response) {
        this.submitListener = submitListener;
        this.listener = null;
        this.response = response;
    }

    public UploadResponseRunnable(UploadClickListener listener, Response response) {
        this.submitListener = null;
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void run() {
        if (listener != null) {
            runForBackSide();
            return;
        }
        // Because the hub is checked first, a disconnected hub ends in failure even when the
        // status is 200.
        if (KYCConnectionTools.hubConnection.getConnectionState() == HubConnectionState.DISCONNECTED) {
            submitListener.activity.spinView.setVisibility(View.GONE);
            submitListener.activity.navigateOnFailure();
            response.message();
        } else if (response.code() == 200) {
            Objects.toString(response);
        } else {
            // Any other status hides the spinner, shows the upload-failed toast and then returns
            // with the failure status.
            submitListener.activity.spinView.setVisibility(View.GONE);
            Toast.makeText(submitListener.activity, submitListener.activity.getString(R.string.kycimageupload), Toast.LENGTH_LONG).show();
            submitListener.activity.navigateOnFailure();
        }
    }

    private void runForBackSide() {
        // Same order as run(), applied to the back-side activity: hub state first, then status,
        // with a toast before the failure return.
        if (KYCConnectionTools.hubConnection.getConnectionState() == HubConnectionState.DISCONNECTED) {
            listener.activity.spinner.setVisibility(View.GONE);
            listener.activity.returnWithFailure();
            response.message();
        } else {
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
