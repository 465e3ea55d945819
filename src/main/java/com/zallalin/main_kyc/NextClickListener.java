package com.zallalin.main_kyc;

import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.microsoft.signalr.HubConnectionState;
import com.zallalin.kycpay.R;

public class NextClickListener implements View.OnClickListener {

    private final KYCDocumentTypeActivity activity;

    public NextClickListener(KYCDocumentTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if(activity.documentType.equals("")){
            TipDialog dialog;
            int[] specificViewIds = { R.id.btn_yes};
            if (KYCConfig.day.equals("NIGHT")){
                dialog= new TipDialog("Do you want to cancel the process?", activity, R.layout.kyc_tip_night_type_view_layout,specificViewIds);
            }else {
                dialog= new TipDialog("Do you want to cancel the process?", activity, R.layout.kyc_tip_type_view_layout,specificViewIds);
            }
            dialog.setOnCenterItemClickListener(new CancelDialogResultListener(this, dialog));
            dialog.show();

        }else {
            activity.cancelButton.setEnabled(false);
            Handler handler = new Handler();
            handler.postDelayed(new ReEnableButtonRunnable(this), 4000);

            String deviceModel = Build.MODEL;
            String requestData = "{\"ProofRequestId\":\"" + activity.proofRequestId +
                    "\",\"DocumentType\":\"" + activity.documentType +
                    "\",\"DeviceName\":\"" + deviceModel +
                    "\",\"DevicePlatform\":\"" + "Android" +
                    "\",\"DeviceType\":\"" + "Mobile" + "\"}";


            String documentTypeUrl = activity.kycUrl + "/api/kyc/document-type";

            activity.apiClient.postJson(documentTypeUrl, requestData).subscribe(
                    responses -> {
                        if (KYCConnectionTools.hubConnection.getConnectionState() == HubConnectionState.DISCONNECTED) {
                            activity.spinner.setVisibility(View.GONE);
                            activity.returnFailure();
                            String message  = responses.message();
                        } else {
                            if (responses.code() == 200) {
                                String responseString = responses.toString();
                            } else {
                                activity.spinner.setVisibility(View.GONE);
                                activity.returnFailure();
                                String message  = responses.message();
                            }
                        }
                    },
                    throwable -> {
                        activity.runOnUiThread(new RequestFailureRunnable(this, throwable));
                    }
            );

            activity.spinner.setVisibility(View.VISIBLE);

        }
    }

    // 添加 TipDialog 结果监听器
    private class CancelDialogResultListener implements TipDialog.TipDialogClickListener {

        private final NextClickListener owner ;
        private final TipDialog dialog;

        CancelDialogResultListener(NextClickListener owner, TipDialog dialog) {
            this.owner = owner;
            this.dialog = dialog;
        }

        @Override
        public void onCenterItemClick(TipDialog dialog, View view) {
            if (view.getId() == R.id.btn_yes) {
                this.dialog.dismiss();
            }
        }
    }

    private class ReEnableButtonRunnable implements Runnable {
        private final NextClickListener owner;

        ReEnableButtonRunnable(NextClickListener owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            owner.activity.cancelButton.setEnabled(true);
        }
    }

    private class RequestFailureRunnable implements Runnable {
        private final NextClickListener owner;
        private final Throwable error;

        RequestFailureRunnable(NextClickListener owner, Throwable error) {
            this.owner = owner;
            this.error = error;
        }

        @Override
        public void run() {
            owner.activity.spinner.setVisibility(View.GONE);
            owner.activity.returnFailure();
            System.out.println("Request failed: " + error);        }
    }
}
