/*
 * Handles taps on the liveness Next button: with no recorded clip it starts recording, otherwise
 * it uploads the clip with the proof request id and turns bad outcomes into the host activity's
 * failure path, leaving success to the broadcasts.
 */
package com.zallalin.main_kyc;

import android.os.Handler;
import android.view.View;

import com.microsoft.signalr.HubConnectionState;

import java.util.Objects;

public class LivenessClickListener implements View.OnClickListener {
    final KYCLiveNessActivity hostActivity;
    public LivenessClickListener(KYCLiveNessActivity activity) {
        this.hostActivity = activity;
    }
    @Override
    public void onClick(View view) {

        // An empty path means nothing has been recorded yet, so the tap starts recording instead
        // of uploading.
        if (hostActivity.videoPath.equals("")) {
            hostActivity.recordVideo();
        } else {
            hostActivity.liveness_next.setEnabled(false);
            // The button is disabled and EnableNextRunnable is posted 4000 ms later on a Handler
            // bound to this thread's looper, independent of when the request completes.
            Handler handler = new Handler();
            handler.postDelayed(new EnableNextRunnable(this), 4000);
            hostActivity.apiClient.postLiveness(hostActivity.url + "/api/kyc/liveness", hostActivity.proofRequestId, hostActivity.videoPath)
                    .subscribe(
                            (response) -> {
                                // A 200 response with a connected hub leaves the spinner on and
                                // waits for the success or failure broadcast; a disconnected hub
                                // or any other status goes to failure at once.
                                if (KYCConnectionTools.hubConnection.getConnectionState() == HubConnectionState.DISCONNECTED) {
                                    hostActivity.avLoading.setVisibility(View.GONE);
                                    hostActivity.navigateToFailure();
                                    response.message();
                                } else if (response.code() == 200) {
                                    Objects.toString(response);
                                } else {
                                    hostActivity.avLoading.setVisibility(View.GONE);
                                    hostActivity.navigateToFailure();
                                    response.message();
                                }
                            },
                            (error) -> {
                                // Transport errors are posted to the UI thread because the failure
                                // handler changes views and starts an activity.
                                hostActivity.runOnUiThread(new RequestFailureRunnable(this, error));
                            }
                    );

            // The spinner is shown once the request has been started.
            hostActivity.avLoading.setVisibility(View.VISIBLE);
        }
    }
}
