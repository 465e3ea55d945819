package com.zallalin.main_kyc;

import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.zallalin.kycpay.R;

/**
 * Validates the picked file and chosen proof type, builds the JSON body and posts it to kycUrl +
 * /api/kyc/proof-of-address.
 */
public class SubmitClickListener implements View.OnClickListener {
    public final KYCAddressAuthActivity activity;

    public SubmitClickListener(KYCAddressAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A picker is still open, so base64Data may be incomplete.
        if (!activity.canPick) {
            return;
        }

        // Disabled before the checks below, so even an early return keeps the button off until the
        // 4000 ms timer re-enables it.
        activity.nextButton.setEnabled(false);
        new Handler().postDelayed(new RetryEnableRunnable(this), 4000);

        String model = Build.MODEL;
        String fileName = activity.fileNameLabel.getText().toString();
        String mimeType = activity.mimeType;
        String documentType = "";

        // An empty mimeType means no file has been picked.
        if (mimeType.equals("")) {
            return;
        }

        // A label still reading addressauth2 is refused. Only addressauth3, 4 and 5 map to a
        // documentType; any other text sends it empty.
        if (activity.textLabel.getText().toString().equals(activity.getString(R.string.addressauth2))) {
            return;
        }

        if (activity.textLabel.getText().toString().equals(activity.getString(R.string.addressauth3))) {
            documentType = "UtilityBill";
        }

        if (activity.textLabel.getText().toString().equals(activity.getString(R.string.addressauth4))) {
            documentType = "BankStatement";
        }

        if (activity.textLabel.getText().toString().equals(activity.getString(R.string.addressauth5))) {
            documentType = "GovernmentIssuedDocumen";
        }

        // Only DeviceName and fileName go through escapeJson. The base64 payload contains no quote
        // or backslash, and proofRequestId and mimeType are inserted unescaped.
        String jsonString = new StringBuilder()
                .append("{")
                .append("\"ProofRequestId\":\"").append(activity.proofRequestId).append("\",")
                .append("\"Data\":\"").append(activity.base64Data).append("\",")
                .append("\"MimeType\":\"").append(activity.mimeType).append("\",")
                .append("\"DeviceName\":\"").append(escapeJson(model)).append("\",")
                .append("\"DevicePlatform\":\"").append("Android").append("\",")
                .append("\"DeviceType\":\"").append("Mobile").append("\",")
                .append("\"fileName\":\"").append(escapeJson(fileName)).append("\",")
                .append("\"documentType\":\"").append(documentType).append("\"")
                .append("}")
                .toString();

        // Both callbacks hop to the main thread because the runnables touch views and start
        // activities.
        activity.httpClient.post(activity.kycUrl + "/api/kyc/proof-of-address", jsonString)
                .subscribe(response -> activity.runOnUiThread(new UploadResponseRunnable(this, response)),
                        throwable -> activity.runOnUiThread(new UploadFailureRunnable(this)));

        // Shown after the request is started. It is hidden by the upload runnables or by the
        // hiddenspinView broadcast.
        activity.spinView.setVisibility(View.VISIBLE);
    }

    // Escapes quotes, backslashes and control characters so the value stays inside its JSON string
    private static String escapeJson(String value) {
        // A null becomes the four letters null inside the quotes, since StringBuilder appends null
        // that way.
        if (value == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder();
        for (char ch : value.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                escaped.append('\\').append(ch);
            } else if (ch < 0x20) {
                escaped.append(String.format("\\u%04x", (int) ch));
            } else {
                escaped.append(ch);
            }
        }
        return escaped.toString();
    }
}
