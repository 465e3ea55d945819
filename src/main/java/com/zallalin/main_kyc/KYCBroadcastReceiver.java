/*
 * Declares a broadcast receiver with a no-argument constructor; its onReceive does nothing with
 * any intent.
 */
package com.zallalin.main_kyc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KYCBroadcastReceiver extends BroadcastReceiver {

    public KYCBroadcastReceiver() {
    }



    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
