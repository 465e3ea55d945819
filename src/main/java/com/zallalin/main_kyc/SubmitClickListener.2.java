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
 * Posts the entered email to kycUrl + "/api/kyc/email". A 200 response only leaves the spinner
 * running; the outcome comes through the activity's broadcasts.
 */
public class SubmitClickListener implements View.OnClickListener {
    public final KYCEmailActivity activity;

    public SubmitClickListener(KYCEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // An empty field shows the enterEmail message and sends nothing.
        if (activity.emailInput.getText().toString() != null && !activity.emailInput.getText().toString().equals("")) {
            activity.nextButton.setEnabled(false);
            // The button is disabled for 4000 ms to block double submits and is re-enabled
            // whatever the outcome.
            new Handler().postDelayed(new EnableButtonRunnable(this), 4000);
            String model = Build.MODEL;
            // JSONObject.quote escapes the typed email; the other values go between quotes
            // unchanged.
            String requestData = "{" +
                    "\"ProofRequestId\":\"" + activity.proofRequestId + "\"," +
                    "\"email\":" + JSONObject.quote(activity.emailInput.getText().toString()) + "," +
                    "\"DeviceName\":\"" + model + "\"," +
                    "\"DevicePlatform\":\"Android\"," +
                    "\"DeviceType\":\"Mobile\"" +
                    "}";
            activity.apiClient.postJson(activity.kycUrl + "/api/kyc/email", requestData)
                    .subscribe(
                            response -> {
                                // 请求成功时的处理

                                if (KYCConnectionTools.hubConnection.getConnectionState() == HubConnectionState.DISCONNECTED) {
                                    activity.spinView.setVisibility(View.GONE);
                                    activity.navigateToFailure();
                                    response.message();
                                } else {
                                    int statusCode = response.code();

                                    if (statusCode == 200) {
                                        Objects.toString(response);
                                    } else {
                                        // 请求失败
                                        activity.spinView.setVisibility(View.GONE);
                                        activity.navigateToFailure();
                                        response.message();
                                    }
                                }


                            },
                            throwable -> {
                                // 请求失败时的处理
                                activity.runOnUiThread(new ShowErrorRunnable(this, throwable));
                            }
                    );

            // Hidden again by the hiddenspinView broadcast or on failure.
            activity.spinView.setVisibility(View.VISIBLE);
        } else {
            MessageUtils.showMessage(activity, activity.getString(R.string.enterEmail));
        }

    }
}
