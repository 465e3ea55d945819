/*
 * Handles the front-ID upload reply on the UI thread. A disconnected hub connection, or any status
 * other than 200, hides the spinner and ends the flow through returnFailure, the latter after a
 * toast. A 200 does nothing more here and leaves the spinner up until a later broadcast.
 */
package com.zallalin.main_kyc;

import android.view.View;
import android.widget.Toast;

import com.microsoft.signalr.HubConnectionState;
import com.zallalin.kycpay.R;

import okhttp3.Response;

public class UploadResultRunnable implements Runnable {
    public final FrontUploadListener listener;
    public final Response response;

    public UploadResultRunnable(FrontUploadListener listener, Response response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void run() {
        // The hub state is checked before the status code, so a dropped connection ends the flow
        // even when the upload returned 200.
        if(KYCConnectionTools.hubConnection.getConnectionState() == HubConnectionState.DISCONNECTED){
            this.listener.activity.spinView.setVisibility(View.GONE);
            this.listener.activity.returnFailure();
            response.message();
        }else{
            // Only exactly 200 counts as accepted; other 2xx codes such as 201 take the failure
            // path.
            if (response.code() == 200) {
                String content = response.toString();
            } else {
                this.listener.activity.spinView.setVisibility(View.GONE);
                Toast.makeText(this.listener.activity, this.listener.activity.getString(R.string.kycimageupload), Toast.LENGTH_LONG).show();
                this.listener.activity.returnFailure();
                String content = response.toString();
            }
        }
    }
}
