/*
 * Click handler for the submit button of two KYC screens: it posts the user's input to the server
 * and shows a spinner while waiting. A listener built for KYCDocumentTypeActivity sends the
 * selected documentType to /api/kyc/document-type, and one built for KYCPhoneCodeActivity sends
 * the entered phone code to /api/kyc/phone-code. Both paths disable the button for four seconds
 * and treat a disconnected hub, a non-200 response or a thrown error as failure. On a 200 response
 * they do nothing further, leaving the outcome to the host activity. Nested runnables and a dialog
 * listener carry work back to the document-type activity.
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

public class NextClickListener implements View.OnClickListener {

    /**
     * Exactly one of these two fields is non-null, depending on which constructor was used, and
     * onClick picks its path from the one that is set.
     */
    private final KYCDocumentTypeActivity documentTypeActivity;

    public final KYCPhoneCodeActivity activity;

    public NextClickListener(KYCDocumentTypeActivity activity) {
        this.documentTypeActivity = activity;
        this.activity = null;
    }

    public NextClickListener(KYCPhoneCodeActivity activity) {
        this.documentTypeActivity = null;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity != null) {
            onPhoneCodeClick(v);
            return;
        }
        // An empty documentType means neither option was tapped. The user gets a one-button prompt
        // and nothing is sent.
        if(documentTypeActivity.documentType.equals("")){
            CenterDialog dialog;
            // Only btn_yes is passed, matching the single button that CancelDialogResultListener
            // handles.
            int[] specificViewIds = { R.id.btn_yes};
            if (KYCConfig.day.equals("NIGHT")){
                dialog= new CenterDialog(documentTypeActivity.getString(R.string.chooseDocumentType), documentTypeActivity, R.layout.kyc_tip_night_type_view_layout,specificViewIds);
            }else {
                dialog= new CenterDialog(documentTypeActivity.getString(R.string.chooseDocumentType), documentTypeActivity, R.layout.kyc_tip_type_view_layout,specificViewIds);
            }
            dialog.setOnCenterItemClickListener(new CancelDialogResultListener(this, dialog));
            dialog.show();

        }else {
            // cancelButton is the submit view on that screen. Disabling it for 4000 ms stops
            // repeated taps from posting duplicate requests, and ReEnableButtonRunnable restores
            // it. The no-argument Handler binds to the calling thread's looper, here the UI thread
            // running onClick.
            documentTypeActivity.cancelButton.setEnabled(false);
            Handler handler = new Handler();
            handler.postDelayed(new ReEnableButtonRunnable(this), 4000);

            String deviceModel = Build.MODEL;
            // Example body:
            // {"ProofRequestId":"<id>","DocumentType":"IDCard","DeviceName":"<model>","DevicePlatform":"Android","DeviceType":"Mobile"}.
            // DocumentType is always one of the two fixed values set by the activity.
            String requestData = "{\"ProofRequestId\":\"" + documentTypeActivity.proofRequestId +
                    "\",\"DocumentType\":\"" + documentTypeActivity.documentType +
                    "\",\"DeviceName\":\"" + deviceModel +
                    "\",\"DevicePlatform\":\"" + "Android" +
                    "\",\"DeviceType\":\"" + "Mobile" + "\"}";


            String documentTypeUrl = documentTypeActivity.kycUrl + "/api/kyc/document-type";

            // subscribe registers both callbacks, and onClick returns without waiting for the
            // response.
            documentTypeActivity.apiClient.post(documentTypeUrl, requestData).subscribe(
                    responses -> {
                        // A disconnected hub connection counts as failure whatever the HTTP
                        // status, so it is checked before the status code.
                        if (KYCConnectionTools.hubConnection.getConnectionState() == HubConnectionState.DISCONNECTED) {
                            documentTypeActivity.spinner.setVisibility(View.GONE);
                            documentTypeActivity.returnFailure();
                            String message  = responses.message();
                        } else {
                            // On 200 the spinner stays visible. It is hidden later by the
                            // activity's hiddenspinView receiver, and the flow ends through the
                            // success or failure broadcasts.
                            if (responses.code() == 200) {
                                String responseString = responses.toString();
                            } else {
                                documentTypeActivity.spinner.setVisibility(View.GONE);
                                documentTypeActivity.returnFailure();
                                String message  = responses.message();
                            }
                        }
                    },
                    throwable -> {
                        // The error is moved to the UI thread before the spinner is touched and
                        // the flow is ended.
                        documentTypeActivity.runOnUiThread(new RequestFailureRunnable(this, throwable));
                    }
            );

            // Shown after subscribe returns; the failure paths above and the hiddenspinView
            // broadcast hide it again.
            documentTypeActivity.spinner.setVisibility(View.VISIBLE);

        }
    }

    /** The phone code screen's Next. */
    private void onPhoneCodeClick(View view) {
        // A blank code shows the enterSmsCode message and sends nothing. Otherwise Next is
        // disabled, EnableNextRunnable is posted to run after 4000 ms, and the code is posted with
        // the same response handling as the document-type path.
        if (activity.codeInput.getText().toString() != null && !activity.codeInput.getText().toString().equals("")) {
            activity.nextButton.setEnabled(false);
            new Handler().postDelayed(new EnableNextRunnable(this), 4000L);
            String device = Build.MODEL;
            // the entered code is quoted and escaped so it cannot break out of the JSON string
            String json = "{\"ProofRequestId\":\"" + activity.proofRequestId + "\",\"PhoneCode\":" + JSONObject.quote(activity.codeInput.getText().toString()) + ",\"DeviceName\":\"" + device + "\",\"DevicePlatform\":\"Android\",\"DeviceType\":\"Mobile\"}";

            activity.apiClient.post(activity.kycUrl + "/api/kyc/phone-code", json)
                    .subscribe(response -> {
                        if (KYCConnectionTools.hubConnection.getConnectionState() == HubConnectionState.DISCONNECTED) {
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
                        // The error is posted to the UI thread through FailureRunnable, as in the
                        // document-type path.
                        activity.runOnUiThread(new FailureRunnable(this, throwable));
                    });

            activity.spinView.setVisibility(View.VISIBLE);
        } else {
            MessageUtils.showMessage(activity, activity.getString(R.string.enterSmsCode));
        }
    }

    // 添加 CenterDialog 结果监听器
    private class CancelDialogResultListener implements CenterDialog.CenterDialogClickListener {

        private final NextClickListener owner ;
        private final CenterDialog dialog;

        CancelDialogResultListener(NextClickListener owner, CenterDialog dialog) {
            this.owner = owner;
            this.dialog = dialog;
        }

        @Override
        public void onCenterItemClick(CenterDialog dialog, View view) {
            // Only the yes button dismisses. The dialog stored at construction is the one closed,
            // not the callback parameter.
            if (view.getId() == R.id.btn_yes) {
                this.dialog.dismiss();
            }
        }
    }

    /**
     * Posted to run 4000 ms after a document-type submission and enables that screen's submit view
     * again.
     */
    private class ReEnableButtonRunnable implements Runnable {
        private final NextClickListener owner;

        ReEnableButtonRunnable(NextClickListener owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            owner.documentTypeActivity.cancelButton.setEnabled(true);
        }
    }

    /**
     * Runs on the UI thread after a failed document-type request: it hides the spinner, returns to
     * the caller with KYCfailure and prints the error.
     */
    private class RequestFailureRunnable implements Runnable {
        private final NextClickListener owner;
        private final Throwable error;

        RequestFailureRunnable(NextClickListener owner, Throwable error) {
            this.owner = owner;
            this.error = error;
        }

        @Override
        public void run() {
            owner.documentTypeActivity.spinner.setVisibility(View.GONE);
            owner.documentTypeActivity.returnFailure();
            System.out.println("Request failed: " + error);        }
    }
}
