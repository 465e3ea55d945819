/*
 * Runs on the UI thread when the email code request fails with an error. It hides the spinner,
 * returns to the activity's target class with backStatus KYCback, reports onCerFailure if a
 * connection tools object exists, and prints the error.
 */
package com.zallalin.main_kyc;

import android.content.Intent;
import android.view.View;

public class RequestFailureTask implements Runnable {

    private final EmailCodeSubmitListener listener;
    private final Throwable error;

    public RequestFailureTask(EmailCodeSubmitListener listener, Throwable error) {
        this.listener = listener;
        this.error = error;
    }

    @Override
    public void run() {
        listener.activity.spinView.setVisibility(View.GONE);
        Intent intent = new Intent(listener.activity, KYCEmailCodeActivity.getTargetContext(listener.activity).getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清除以上所有activity
        intent.putExtra("backStatus", "KYCback");
        // KYCHomeActivity reads only backStatus, and KYCback gives resultCode 1003 there as well.
        intent.putExtra("resultCode", "1003");
        listener.activity.startActivity(intent);
        // 接口回调失败
        KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
        if (kycConnectionTools != null) {
            kycConnectionTools.getListener().onCerFailure();
        }

        // 请求失败时的处理
        System.out.println("Request failed: " + error);
    }

}
