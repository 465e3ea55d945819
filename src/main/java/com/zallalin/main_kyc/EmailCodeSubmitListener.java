/*
 * Submits the email verification code when Next is tapped with non-empty input. It disables the
 * button for four seconds, posts a JSON body to kycUrl + "/api/kyc/email-code" through the
 * activity's ApiClient, and shows the spinner. If the hub is disconnected when the response
 * arrives, or the status is not 200, it hides the spinner and calls finishWithFailure. A network
 * error goes to RequestFailureTask on the UI thread.
 */
package com.zallalin.main_kyc;

import android.os.Handler;
import android.view.View;

import com.microsoft.signalr.HubConnectionState;
import com.zallalin.kycpay.R;

import java.util.Objects;

import org.json.JSONObject;

import unnamed.MessageUtils;

public class EmailCodeSubmitListener implements View.OnClickListener {

    public final KYCEmailCodeActivity activity;

    public EmailCodeSubmitListener(KYCEmailCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {


        if (activity.codeInput.getText().toString() != null && !Objects.equals(activity.codeInput.getText().toString(), "")){
            activity.nextButton.setEnabled(false); // 禁用按钮
            // EnableButtonTask turns Next back on after 4000 ms whatever the request outcome, so
            // taps in that window send nothing.
            new Handler().postDelayed(new EnableButtonTask(this), 4000); // 延时4000毫秒恢复按钮点击事件
            String Model = android.os.Build.MODEL;
            // Only the code goes through JSONObject.quote, which adds the quotes and escapes, so
            // an input of ab"c is sent as "ab\"c"; the other values are concatenated as they are.
            String jsonBody = "{\"ProofRequestId\":\"" + activity.proofRequestId + "\",\"emailcode\":" + JSONObject.quote(activity.codeInput.getText().toString()) + ",\"DeviceName\":\"" + Model + "\",\"DevicePlatform\":\"" + "Android" + "\",\"DeviceType\":\"Mobile\"}";

            activity.apiClient.post(activity.kycUrl+"/api/kyc/email-code",jsonBody).subscribe(
                    response -> {
                        // The static hub connection is checked before the status code, so even a
                        // 200 response counts as a failure once the hub reports DISCONNECTED.
                        if(KYCConnectionTools.hubConnection.getConnectionState() == HubConnectionState.DISCONNECTED){
                            activity.spinView.setVisibility(View.GONE);
                            activity.finishWithFailure();
                            String responseBody = response.message();
                            return;
                        }
                        if(response.code()==200)
                        {
                            // On 200 nothing else happens in this callback, so the spinner stays
                            // visible.
                            String responseBody = response.toString();

                        }
                        else
                        {
                            activity.spinView.setVisibility(View.GONE);
                            activity.finishWithFailure();
                            String responseBody = response.message();
                            return;
                        }
                    },
                    error -> activity.runOnUiThread(new RequestFailureTask(this, error))
            );
            activity.spinView.setVisibility(View.VISIBLE);

        }else {
            //empty email address
            MessageUtils.showMessage(activity, activity.getString(R.string.enterEmail));
            return;
        }
    }
}
