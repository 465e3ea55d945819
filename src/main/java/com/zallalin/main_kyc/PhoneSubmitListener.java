/*
 * Handles the Next button on the phone step. It checks the phone and dial-code fields, disables
 * the button for 4 seconds, and posts a JSON body to kycUrl plus "/api/kyc/phone" through the
 * activity's ApiClient, showing the spinner. A disconnected hub or a non-200 reply ends the step
 * as a failure. A 200 reply leaves the spinner up for the activity's broadcasts. A request error
 * goes to ShowFailureTask on the UI thread.
 */
package com.zallalin.main_kyc;

import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.microsoft.signalr.HubConnectionState;
import com.zallalin.kycpay.R;

import org.json.JSONObject;

import java.util.Objects;

import unnamed.MessageUtils;

public class PhoneSubmitListener implements View.OnClickListener {
    public final KYCPhoneActivity phoneActivity;

    public PhoneSubmitListener(KYCPhoneActivity activity) {
        this.phoneActivity = activity;
    }

    @Override
    public void onClick(View v) {
        // An empty phone field shows the enterEmail message and sends nothing.
        if (phoneActivity.phoneInput.getText().toString() != null && !phoneActivity.phoneInput.getText().toString().equals("")) {

            // The dial code must be non-empty and differ from the placeholder text
            // R.string.countryCode, so a country must have been picked.
            if (!phoneActivity.countryCodeView.getText().toString().equals("") && !phoneActivity.countryCodeView.getText().toString().equals(phoneActivity.getString(R.string.countryCode))) {
                phoneActivity.nextButton.setEnabled(false);
                //To avoid repeated click on buttons
                int delayMillis = 4000;
                // Handler() binds to the looper of the click thread, so the EnableButtonTask runs
                // on the main thread after 4000 ms.
                new Handler().postDelayed(new EnableButtonTask(this), delayMillis);
                String trimmedCode = phoneActivity.countryCodeView.getText().toString().replace("+", "");
                // The leading "+" is dropped and the code wrapped in parentheses, e.g. "+44" with
                // "7700123456" gives "(44)7700123456".
                String phone = "(" + trimmedCode + ")" + phoneActivity.phoneInput.getText().toString();
                // Only phone passes through JSONObject.quote; the other values are inserted as
                // they are.
                String messageBody = "{\"ProofRequestId\":\"" + phoneActivity.proofRequestId + "\"," + "\"Phone\":" + JSONObject.quote(phone) + ",\"DeviceName\":\"" + Build.MODEL + "\",\"DevicePlatform\":\"Android\",\"DeviceType\":\"Mobile\"}";
                String apiUrl = phoneActivity.kycUrl + "/api/kyc/phone";
                phoneActivity.apiClient.post(apiUrl, messageBody).subscribe(
                        response -> {//onResponse
                            // Hub state is checked before the status code, so even a 200 reply
                            // counts as failure while the hub is disconnected.
                            if (KYCConnectionTools.hubConnection.getConnectionState() == HubConnectionState.DISCONNECTED) {
                                phoneActivity.spinner.setVisibility(View.GONE);
                                phoneActivity.navigateOnFailure();
                                response.message();
                            } else {

                                // On 200 nothing changes here; the spinner stays until a
                                // hidden-spin, success or failure broadcast arrives.
                                if (response.code() == 200) {
                                    Objects.toString(response);

                                } else {
                                    phoneActivity.spinner.setVisibility(View.GONE);
                                    phoneActivity.navigateOnFailure();
                                    response.message();
                                }
                            }
                        },
                        throwable -> {//onFailure
                            phoneActivity.runOnUiThread(new ShowFailureTask(this, throwable));
                        }
                );
                // Runs right after subscribe is called, before any reply is handled.
                phoneActivity.spinner.setVisibility(View.VISIBLE);

            } else {
                MessageUtils.showMessage(phoneActivity, phoneActivity.getString(R.string.errorMessageCountryField));
            }
        } else {
            MessageUtils.showMessage(phoneActivity, phoneActivity.getString(R.string.enterEmail));
        }
    }
}
