/*
 * Serves two screens through two constructors: each sets one target activity and leaves the other
 * null, and onClick dispatches by which one is set. On the address screen it reads the activity's
 * public fields and label text, sends the body through ApiClient, and hands the outcome to
 * UploadResponseRunnable or UploadFailureRunnable on the main thread. On both screens a 4-second
 * timer re-enables Next, whatever the request does.
 */
package com.zallalin.main_kyc;

import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.microsoft.signalr.HubConnectionState;
import com.zallalin.kycpay.R;

import java.util.Objects;

import org.json.JSONObject;

import unnamed.MessageUtils;

/**
 * Validates the picked file and chosen proof type, builds the JSON body and posts it to kycUrl +
 * /api/kyc/proof-of-address; on the email screen, posts the entered email instead.
 */
public class SubmitClickListener implements View.OnClickListener {
    /**
     * Each constructor fills exactly one of these two and sets the other to null.
     */
    public final KYCAddressAuthActivity activity;
    public final KYCEmailActivity emailActivity;

    public SubmitClickListener(KYCAddressAuthActivity activity) {
        this.activity = activity;
        this.emailActivity = null;
    }

    public SubmitClickListener(KYCEmailActivity activity) {
        this.activity = null;
        this.emailActivity = activity;
    }

    @Override
    public void onClick(View v) {
        if (emailActivity != null) {
            onEmailClick(v);
            return;
        }
        // No upload starts while a camera or gallery pick is pending.
        if (!activity.canPick) {
            return;
        }

        // Disabled before the checks below, so even a tap that returns early leaves Next off until
        // RetryEnableRunnable runs 4000 ms later.
        activity.nextButton.setEnabled(false);
        // A Handler made with no arguments binds to the current thread's looper; click handlers
        // run on the main thread, so the re-enable runs there too.
        new Handler().postDelayed(new RetryEnableRunnable(this), 4000);

        String model = Build.MODEL;
        String fileName = activity.fileNameLabel.getText().toString();
        String mimeType = activity.mimeType;
        String documentType = "";

        // An empty mimeType means no file has been accepted yet.
        if (mimeType.equals("")) {
            return;
        }

        // addressauth2 is treated as the unselected prompt, so nothing is sent until a proof type
        // is chosen.
        if (activity.textLabel.getText().toString().equals(activity.getString(R.string.addressauth2))) {
            return;
        }

        // Matching uses the exact label text in the current language. A label equal to none of the
        // three leaves documentType empty, and that empty value is still sent.
        if (activity.textLabel.getText().toString().equals(activity.getString(R.string.addressauth3))) {
            documentType = "UtilityBill";
        }

        if (activity.textLabel.getText().toString().equals(activity.getString(R.string.addressauth4))) {
            documentType = "BankStatement";
        }

        if (activity.textLabel.getText().toString().equals(activity.getString(R.string.addressauth5))) {
            documentType = "GovernmentIssuedDocumen";
        }

        // The body is concatenated by hand. DeviceName and fileName pass through escapeJson, while
        // proofRequestId, mimeType and documentType go in as they are; base64Data has no
        // characters that need escaping.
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

        // The success and error callbacks each move to the main thread through runOnUiThread
        // before any view is touched.
        activity.httpClient.post(activity.kycUrl + "/api/kyc/proof-of-address", jsonString)
                .subscribe(response -> activity.runOnUiThread(new UploadResponseRunnable(this, response)),
                        throwable -> activity.runOnUiThread(new UploadFailureRunnable(this)));

        // The spinner is shown once the request has started; the hiddenspinView broadcast or a
        // failure path hides it.
        activity.spinView.setVisibility(View.VISIBLE);
    }

    /** The email screen's Next: posts the entered email to kycUrl + "/api/kyc/email". */
    private void onEmailClick(View v) {
        // Only an empty email is rejected here. JSONObject.quote adds the surrounding quotes and
        // escapes the value, so a"b becomes "a\"b".
        if (emailActivity.emailInput.getText().toString() != null && !emailActivity.emailInput.getText().toString().equals("")) {
            emailActivity.nextButton.setEnabled(false);
            // The same 4-second re-enable as the address path, through EnableButtonRunnable.
            new Handler().postDelayed(new EnableButtonRunnable(this), 4000);
            String model = Build.MODEL;
            String requestData = "{" +
                    "\"ProofRequestId\":\"" + emailActivity.proofRequestId + "\"," +
                    "\"email\":" + JSONObject.quote(emailActivity.emailInput.getText().toString()) + "," +
                    "\"DeviceName\":\"" + model + "\"," +
                    "\"DevicePlatform\":\"Android\"," +
                    "\"DeviceType\":\"Mobile\"" +
                    "}";
            emailActivity.apiClient.post(emailActivity.kycUrl + "/api/kyc/email", requestData)
                    .subscribe(
                            response -> {
                                // 请求成功时的处理

                                if (KYCConnectionTools.hubConnection.getConnectionState() == HubConnectionState.DISCONNECTED) {
                                    emailActivity.spinView.setVisibility(View.GONE);
                                    emailActivity.navigateToFailure();
                                    response.message();
                                } else {
                                    int statusCode = response.code();

                                    // A 200 changes nothing here, and the spinner stays visible.
                                    if (statusCode == 200) {
                                        Objects.toString(response);
                                    } else {
                                        // 请求失败
                                        emailActivity.spinView.setVisibility(View.GONE);
                                        emailActivity.navigateToFailure();
                                        response.message();
                                    }
                                }


                            },
                            throwable -> {
                                // 请求失败时的处理
                                emailActivity.runOnUiThread(new ShowErrorRunnable(this, throwable));
                            }
                    );

            emailActivity.spinView.setVisibility(View.VISIBLE);
        } else {
            // An empty field shows the enterEmail message and sends nothing.
            MessageUtils.showMessage(emailActivity, emailActivity.getString(R.string.enterEmail));
        }

    }

    // Escapes quotes, backslashes and control characters so the value stays inside its JSON string
    private static String escapeJson(String value) {
        // A null input returns null, which StringBuilder.append then writes as the text null
        // inside the quotes.
        if (value == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder();
        for (char ch : value.toCharArray()) {
            // Quotes and backslashes get a backslash before them: say "hi" becomes say \"hi\".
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
