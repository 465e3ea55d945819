package com.zallalin.main_kyc;

import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.microsoft.signalr.HubConnectionState;
import com.zallalin.kycpay.R;

import org.json.JSONObject;

import java.util.Objects;

import unnamed.MessageUtils;

public class NextClickListener implements View.OnClickListener {

    public final KYCPhoneCodeActivity activity;

    public NextClickListener(KYCPhoneCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.codeInput.getText().toString() != null && !activity.codeInput.getText().toString().equals("")) {
            activity.nextButton.setEnabled(false);
            new Handler().postDelayed(new EnableNextRunnable(this), 4000L);
            String device = Build.MODEL;
            // the entered code is quoted and escaped so it cannot break out of the JSON string
            String json = "{\"ProofRequestId\":\"" + activity.proofRequestId + "\",\"PhoneCode\":" + JSONObject.quote(activity.codeInput.getText().toString()) + ",\"DeviceName\":\"" + device + "\",\"DevicePlatform\":\"Android\",\"DeviceType\":\"Mobile\"}";

            activity.apiClient.postJson(activity.kycUrl + "/api/kyc/phone-code", json)
                    .subscribe(response -> {
                        if (com.zallalin.main_kyc.KYCConnectionTools.hubConnection.getConnectionState() == HubConnectionState.DISCONNECTED) {
                            activity.spinView.setVisibility(View.GONE);
                            activity.returnWithFailure();
                            String error = response.message();
                        } else {
                            if (response.code() == 200) {
                                Objects.toString(response);
                            } else {
                                activity.spinView.setVisibility(View.GONE);
                                activity.returnWithFailure();
                                String error = response.message();
                            }
                        }
                    }, throwable -> {
                        activity.runOnUiThread(new FailureRunnable(this, throwable));
                    });

            activity.spinView.setVisibility(View.VISIBLE);
        } else {
            MessageUtils.showMessage(activity, activity.getString(R.string.enterSmsCode));
        }
    }
}
