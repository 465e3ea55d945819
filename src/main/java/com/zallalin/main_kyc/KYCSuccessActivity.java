/*
 * Activity for the final KYC success screen. onCreate applies the configured locale, styles the
 * labels and button from KYCConfig, and registers app-private receivers that end the flow with
 * success or failure. Tapping the next button, or receiving the success broadcast, starts the
 * caller-named activity class with FLAG_ACTIVITY_CLEAR_TOP and "backStatus" set to "KYCsuccess",
 * then notifies the KYCConnectionTools listener when one is configured. The back key opens a
 * confirmation dialog before leaving with "KYCback".
 */
package com.zallalin.main_kyc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zallalin.kycpay.R;

import java.util.Locale;

import unnamed.CountryCode;

public class KYCSuccessActivity extends Activity {
    /**
     * successReceiver and failureReceiver are created in onCreate and are the two receivers
     * onDestroy unregisters.
     */
    public BroadcastReceiver hiddenSpinReceiver, successReceiver, failureReceiver;
    public CountryCode apiClient = new CountryCode();
    public Button nextButton;
    public TextView textLabel, topLabel;
    /**
     * Instance of the class named by the "contextClassName" extra. Only its class is used, as the
     * target of the return intents.
     */
    public Context targetContext;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so the layout inflates with strings in
        // KYCConfig.currentLanguage.
        applyLocale(this, KYCConfig.currentLanguage);
        setContentView(R.layout.activity_kyc_success_layout);
        String contextClassName = getIntent().getStringExtra("contextClassName");
        try {
            // Reflection needs a public no-argument constructor. If loading fails, the stack trace
            // is printed and targetContext stays null.
            targetContext = (Context) Class.forName(contextClassName).newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }
        nextButton = findViewById(R.id.kyc_success_next);
        topLabel = findViewById(R.id.kyc_topLabel);
        textLabel = findViewById(R.id.kyc_textLabel);
        topLabel.setTextColor(Color.parseColor(KYCConfig.textColor));
        textLabel.setTextColor(Color.parseColor(KYCConfig.textSecondColor));
        topLabel.setTextSize(KYCConfig.textfont);
        textLabel.setTextSize(KYCConfig.textSecondfont);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor(KYCConfig.buttonBackColor));// 设置颜色
        // The dp radius is converted to pixels for this screen. For example, 8 dp at density 3.0
        // becomes 24 px.
        gd.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, KYCConfig.buttonRadius, getResources().getDisplayMetrics()));
        // setBackground exists only from API 16 (JELLY_BEAN). Older versions use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            nextButton.setBackground(gd);
        } else {
            nextButton.setBackgroundDrawable(gd);
        }
        nextButton.setTextColor(Color.parseColor(KYCConfig.buttonColor));
        nextButton.setTextSize(KYCConfig.buttonFont);


        // Each receiver acts only on its own action, which its filter already restricts. Success
        // and failure both leave the screen.
        successReceiver = new BroadcastReceiver() {
            @Override // android.content.BroadcastReceiver
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.kycsdk.success")) {
                    returnWithSuccess();
                }
            }
        };
        failureReceiver = new BroadcastReceiver() {
            @Override // android.content.BroadcastReceiver
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.kycsdk.failure")) {
                    returnWithFailure();
                }
            }
        };

        IntentFilter hiddenSpinFilter = new IntentFilter();
        hiddenSpinFilter.addAction("com.kycsdk.hiddenspinView");
        IntentFilter successFilter = new IntentFilter();
        successFilter.addAction("com.kycsdk.success");
        IntentFilter failureFilter = new IntentFilter();
        failureFilter.addAction("com.kycsdk.failure");
        // API 33 (TIRAMISU) and later take the export flag directly on registerReceiver. Earlier
        // versions get the same not-exported behaviour through ContextCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(hiddenSpinReceiver, hiddenSpinFilter, Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(successReceiver, successFilter, Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(failureReceiver, failureFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, hiddenSpinReceiver, hiddenSpinFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, successReceiver, successFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, failureReceiver, failureFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        String device = Build.MODEL;
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The button is disabled for 4000 ms so repeated taps within that time cannot
                // start the return intent again. The Handler is created on the main thread, so
                // re-enabling runs there.
                nextButton.setEnabled(false);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        nextButton.setEnabled(true);
                    }
                }, 4000L);
                // Returning runs immediately. The delayed re-enable matters only if this activity
                // is still around after the intent starts.
                returnWithSuccess();

            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here ends the receivers' registration when the activity is destroyed.
        unregisterReceiver(this.successReceiver);
        unregisterReceiver(this.failureReceiver);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press opens the dialog. Repeats and other keys fall through to the
        // default Activity handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            final CenterDialog centerDialog_service = new CenterDialog("Do you want to cancel the process?",
                    KYCSuccessActivity.this, R.layout.kyc_tip_view_layout, new int[]{R.id.btn_yes, R.id.btn_no});
            centerDialog_service.setOnCenterItemClickListener(new CenterDialog.CenterDialogClickListener() {
                @Override
                public void onCenterItemClick(CenterDialog dialog, View view) {
                    int i = view.getId();
                    if (i == R.id.btn_yes) {
                        centerDialog_service.dismiss();
                        // CLEAR_TOP closes this screen and any others stacked above an existing
                        // instance of the caller's class. "KYCback" marks the exit as a cancel.
                        Intent intent = new Intent(KYCSuccessActivity.this, getTargetContext(KYCSuccessActivity.this).getClass());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("backStatus", "KYCback");
                        startActivity(intent);
                        KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
                        if (kycConnectionTools != null) {
                            kycConnectionTools.getListener().onCerSuccess();
                        }


                    } else if (i == R.id.btn_no) {
                        centerDialog_service.dismiss();
                    }

                }
            });
            centerDialog_service.show();


        } else {
            return super.onKeyDown(keyCode, event);
        }

        // Returning false without calling super keeps the activity open while the dialog is shown.
        return false;
    }



    /**
     * Static accessor the dialog callback uses to reach this activity's targetContext.
     */
    public static Context getTargetContext(KYCSuccessActivity kycSuccessActivity) {
        return kycSuccessActivity.targetContext;
    }
    /**
     * Sets the JVM default locale and updates this context's resource configuration. From API 24
     * it uses setLocale, and before that the public locale field.
     */
    public void applyLocale(Context context, String language) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        res.updateConfiguration(config, res.getDisplayMetrics());
    }


    /**
     * Called from the next button and from the success broadcast. It returns with "KYCsuccess" and
     * reports onCerSuccess when a listener is configured.
     */
    public void returnWithSuccess() {
        Intent intent = new Intent(KYCSuccessActivity.this, targetContext.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backStatus", "KYCsuccess");
        startActivity(intent);
        KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
        if (kycConnectionTools != null) {
            kycConnectionTools.getListener().onCerSuccess();
        }
    }

    /**
     * Called from the failure broadcast. It returns with "KYCfailure" and reports onCerFailure
     * when a listener is configured.
     */
    public void returnWithFailure() {
        Intent intent = new Intent(KYCSuccessActivity.this, targetContext.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backStatus", "KYCfailure");
        startActivity(intent);
        KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
        if (kycConnectionTools != null) {
            kycConnectionTools.getListener().onCerFailure();
        }
    }




}
