/*
 * Uploads the back-side image when the next button is tapped, unless a picker is open. It disables
 * the button and posts ResetButtonRunnable to enable it again after 4000 ms. It then builds a JSON
 * body from the activity's fields and Build.MODEL, posts it to kycUrl plus "/api/kyc/back-id"
 * through the activity's ApiClient, and shows the spinner. The response goes to
 * UploadResponseRunnable and an error to UploadErrorRunnable, each run on the UI thread.
 */
package com.zallalin.main_kyc;

import android.os.Build;
import android.os.Handler;
import android.view.View;

public class UploadClickListener implements View.OnClickListener {

    public final KYCBackActivity activity;

    public UploadClickListener(KYCBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!activity.pickerReady) {
            return;
        }
        activity.nextButton.setEnabled(false);
        int delayMillis = 4000;
        new Handler().postDelayed(new ResetButtonRunnable(this), delayMillis);
        String deviceName = Build.MODEL;
        String jsonData = "{\"ProofRequestId\":\"" + activity.proofRequestId + "\",\"Data\":\"" + activity.imageBase64 + "\",\"MimeType\":\"image/jpg\",\"DeviceName\":\"" + deviceName + "\",\"DevicePlatform\":\"Android\",\"DeviceType\":\"Mobile\"}";
        String urlStr = activity.kycUrl + "/api/kyc/back-id";

        activity.apiClient.post(urlStr, jsonData).subscribe(
                response -> activity.runOnUiThread(new UploadResponseRunnable(this, response)),
                throwable -> activity.runOnUiThread(new UploadErrorRunnable(this))
        );
        activity.spinner.setVisibility(View.VISIBLE);
    }
}
