/*
 * Handles taps on the next button of the terms screen. If neither box is accepted, it shows a tip
 * dialog. Otherwise it disables the button, posts EnableButtonRunnable for four seconds later,
 * shows the spinner and POSTs the prepared body to the terms endpoint. A non-200 reply, a
 * disconnected SignalR hub or a request error sends the activity to its failure screen.
 */
package com.zallalin.main_kyc;

import android.os.Handler;
import android.view.View;

import com.microsoft.signalr.HubConnectionState;
import com.zallalin.kycpay.R;

import java.util.Objects;

public class TermsClickListener implements View.OnClickListener {
    public final KYCTermsConditionActivity activity;

    public final String requestBody;

    public TermsClickListener(KYCTermsConditionActivity activity,String requestBody) {
        this.activity = activity;
        this.requestBody = requestBody;
    }

    @Override
    public void onClick(View v) {
        // The tip appears only when both boxes are unchecked; one checked box is enough to
        // proceed.
        if (!activity.termsCheckBox.isChecked() && !activity.conditionCheckBox.isChecked()) {
            CenterDialog cancelDialog = new CenterDialog(activity.getString(R.string.errorTermAndPolicy), activity, R.layout.kyc_tip_tem_layout, new int[] { R.id.btn_yes});
            cancelDialog.setOnCenterItemClickListener(new TipConfirmListener(this, cancelDialog));
            cancelDialog.show();
        } else {
        activity.nextButton.setEnabled(false);
        // Handler() binds to the calling thread's looper, here the UI thread that delivered the
        // click; EnableButtonRunnable runs 4000 ms later.
        new Handler().postDelayed(new EnableButtonRunnable(this), 4000);
        // make api request
        activity.apiService.post(activity.kycUrl+"/api/kyc/terms-and-conditions", requestBody)
                .subscribe(
                        response -> {
                            // The hub state is checked first, so a disconnected hub fails the step
                            // even after a 200 reply.
                            if(KYCConnectionTools.hubConnection.getConnectionState()== HubConnectionState.DISCONNECTED){
                                activity.loadingView.setVisibility(View.GONE);
                                activity.launchFailureScreen();
                                response.message();
                            }else {
                            if (response.code() == 200) {
                                Objects.toString(response);
                            } else {
                                activity.loadingView.setVisibility(View.GONE);
                                activity.launchFailureScreen();
                                response.message();
                            }
                            }
                        },
                        error -> {
                            // The error callback is moved to the UI thread before it touches
                            // views.
                            activity.runOnUiThread(new ErrorRunnable(this, error));
                        }
                );
            activity.loadingView.setVisibility(View.VISIBLE);
        }
    }
}
