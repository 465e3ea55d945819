/*
 * Handles the Next tap on the front-ID screen: it disables Next for four seconds, posts the stored
 * Base64 image as JSON to the front-id endpoint along with the proof request id and device model,
 * and shows the spinner. The reply goes to UploadResultRunnable and an error to
 * UploadErrorRunnable, each run on the UI thread.
 */
package com.zallalin.main_kyc;

import android.os.Build;
import android.os.Handler;
import android.view.View;

public class FrontUploadListener implements View.OnClickListener {
    public final KYCFrontActivity activity;

    public FrontUploadListener(KYCFrontActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while a camera or gallery pick is still open, because canCapture is
        // false during that time.
        if (!this.activity.canCapture) return;
        this.activity.nextBut.setEnabled(false);
        new Handler().postDelayed(new EnableNextRunnable(this), 4000);
        String DeviceName = Build.MODEL;
        String uploadFrontJson = "{\"ProofRequestId\":\"" + this.activity.proofRequestId + "\",\"Data\":\"" + this.activity.base64Image + "\",\"MimeType\":\"image/jpg\",\"DeviceName\":\"" + DeviceName + "\",\"DevicePlatform\":\"Android\",\"DeviceType\":\"Mobile\"}";

        this.activity.apiClient.post(this.activity.kycUrl + "/api/kyc/front-id", uploadFrontJson).subscribe(
                response -> activity.runOnUiThread(new UploadResultRunnable(this, response)),
                error -> this.activity.runOnUiThread(new UploadErrorRunnable(this))
        );
        this.activity.spinView.setVisibility(View.VISIBLE);
    }
}
