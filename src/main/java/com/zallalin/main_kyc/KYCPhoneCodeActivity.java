/*
 * Activity for the phone-code step of the KYC flow. onCreate applies the configured locale and
 * styles the screen from KYCConfig. It shows a translated tip when the launching intent carries a
 * signalRError. It registers three app-private broadcast receivers: one hides the spinner, and the
 * other two end the flow with success or failure. Every way out (broadcast, next-button failure
 * path, or a confirmed cancel from the back icon or back key) starts the caller-named activity
 * class with FLAG_ACTIVITY_CLEAR_TOP and a "backStatus" extra. It then notifies the
 * KYCConnectionTools listener when one is configured.
 */
package com.zallalin.main_kyc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.ybq.android.spinkit.SpinKitView;
import com.zallalin.kycpay.R;

import java.util.Locale;

import unnamed.ApiClient;

public class KYCPhoneCodeActivity extends Activity {
    /**
     * Created and registered on every path through onCreate, so all three are non-null when
     * onDestroy unregisters them.
     */
    public KYCBroadcastReceiver hiddenSpinReceiver, successReceiver, failureReceiver;
    public ApiClient apiClient = new ApiClient();
    public Button nextButton;
    public ImageView backIcon;
    public TextView textLabel, topLabel;
    public SpinKitView spinView;
    public EditText codeInput;
    public TextView tipText;
    /**
     * Instance of the class named by the "contextClassName" extra. Only its getClass() is used, as
     * the target of every return intent.
     */
    public Context targetContext;
    /**
     * Copied from the launching intent. signalRError selects the tip message shown when the screen
     * opens.
     */
    public String signalRError, proofRequestId, kycUrl;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be applied before setContentView so that the inflated layout resolves
        // its strings in KYCConfig.currentLanguage.
        applyLocale(this, KYCConfig.currentLanguage);
        setContentView(R.layout.activity_kyc_phone_code_layout);
        proofRequestId = getIntent().getStringExtra("ProofRequestId");
        signalRError = getIntent().getStringExtra("signalRError");
        kycUrl = getIntent().getStringExtra("kycurl");
        // The named class is instantiated by reflection, which needs a public no-argument
        // constructor. If loading or construction fails, the stack trace is printed and
        // targetContext stays null.
        String contextClassName = getIntent().getStringExtra("contextClassName");
        try {
            targetContext = (Context) Class.forName(contextClassName).newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }
        nextButton = findViewById(R.id.kyc_phonecode_next);
        spinView = findViewById(R.id.home_kyc_spin);
        codeInput = findViewById(R.id.kyc_phonecode_number);
        tipText = findViewById(R.id.kyc_phonecode_tip);
        backIcon = findViewById(R.id.iv_left);
        topLabel = findViewById(R.id.kyc_topLabel);
        textLabel = findViewById(R.id.kyc_textLabel);
        int status = Build.VERSION.SDK_INT;
        // Each KYCConfig colour must be a string Color.parseColor accepts, such as "#RRGGBB", or
        // it throws IllegalArgumentException. The setTextSize calls take the KYCConfig sizes in
        // sp.
        topLabel.setTextColor(Color.parseColor(KYCConfig.textColor));
        textLabel.setTextColor(Color.parseColor(KYCConfig.textSecondColor));
        topLabel.setTextSize(KYCConfig.textfont);
        textLabel.setTextSize(KYCConfig.textSecondfont);
        tipText.setTextColor(Color.parseColor(KYCConfig.textErrorColor));
        tipText.setTextSize(KYCConfig.textErrorfont);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor(KYCConfig.buttonBackColor));// 设置颜色
        // buttonRadius is in dp and is converted to pixels for the current screen. For example, 8
        // dp at a density of 2.0 gives a 16 px corner radius.
        gd.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, KYCConfig.buttonRadius, getResources().getDisplayMetrics()));
        // View.setBackground exists only from API 16, so older devices use the older
        // setBackgroundDrawable call.
        if (status >= 16) {
            nextButton.setBackground(gd);
        } else {
            nextButton.setBackgroundDrawable(gd);
        }
        nextButton.setTextColor(Color.parseColor(KYCConfig.buttonColor));
        nextButton.setTextSize(KYCConfig.buttonFont);


        // Any non-empty error makes the tip visible, even when no matching string resource is
        // found later.
        if (!signalRError.isEmpty()) {
            String errorKey = signalRError;
            tipText.setVisibility(View.VISIBLE);
            // A purely numeric code is looked up as "KYC" plus the digits. For example, "401"
            // resolves the string resource named KYC401.
            if (errorKey.matches("\\d+")) {
                // 若是数字，则拼接成 "KYC" + 数字
                String resourceName = "KYC" + signalRError;
                int resourceId = getResources().getIdentifier(resourceName, "string", getPackageName());

                // getIdentifier returns 0 when no such resource exists. The tip then stays visible
                // with whatever text the layout gave it.
                if (resourceId != 0) {
                    String translatedMessage = getString(resourceId);
                    tipText.setText(translatedMessage);
                }
            } else {
                // 若不是数字，则直接作为资源名
                int resourceId = getResources().getIdentifier(errorKey, "string", getPackageName());

                if (resourceId != 0) {
                    String translatedMessage = getString(resourceId);
                    tipText.setText(translatedMessage);
                }
            }
        } else {
            tipText.setVisibility(View.GONE);
        }

        // From API 33 the platform registerReceiver overload taking an export flag is called
        // directly. Below that, ContextCompat applies the same not-exported behaviour. The
        // receivers themselves are the same in both branches.
        if (status >= 33) {
            hiddenSpinReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each receiver acts only on its own action. The matching filter already
                    // limits delivery to that action.
                    if (intent.getAction().equals("com.kycsdk.hiddenspinView")) {
                        spinView.setVisibility(View.GONE);
                    }
                }
            };
            successReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.kycsdk.success")) {
                        returnWithSuccess();
                    }
                }
            };
            failureReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.kycsdk.failure")) {
                        returnWithFailure();
                    }
                }
            };
            IntentFilter hiddenSpinFilter = new IntentFilter();
            hiddenSpinFilter.addAction("com.kycsdk.hiddenspinView");
            // RECEIVER_NOT_EXPORTED means only broadcasts sent from within this app reach these
            // receivers.
            registerReceiver(hiddenSpinReceiver, hiddenSpinFilter, Context.RECEIVER_NOT_EXPORTED);
            IntentFilter successFilter = new IntentFilter();
            successFilter.addAction("com.kycsdk.success");
            registerReceiver(successReceiver, successFilter, Context.RECEIVER_NOT_EXPORTED);
            IntentFilter failureFilter = new IntentFilter();
            failureFilter.addAction("com.kycsdk.failure");
            registerReceiver(failureReceiver, failureFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            hiddenSpinReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.kycsdk.hiddenspinView")) {
                        spinView.setVisibility(View.GONE);
                    }
                }
            };
            successReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.kycsdk.success")) {
                        returnWithSuccess();
                    }
                }
            };
            failureReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.kycsdk.failure")) {
                        returnWithFailure();
                    }
                }
            };
            IntentFilter hiddenSpinFilter = new IntentFilter();
            hiddenSpinFilter.addAction("com.kycsdk.hiddenspinView");
            ContextCompat.registerReceiver(this, hiddenSpinReceiver, hiddenSpinFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            IntentFilter successFilter = new IntentFilter();
            successFilter.addAction("com.kycsdk.success");
            ContextCompat.registerReceiver(this, successReceiver, successFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            IntentFilter failureFilter = new IntentFilter();
            failureFilter.addAction("com.kycsdk.failure");
            ContextCompat.registerReceiver(this, failureReceiver, failureFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        // The back icon and the hardware back key run the same confirmation dialog, so any change
        // to the cancel flow must be made in both places.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final CenterDialog centerDialog_service = new CenterDialog("Do you want to cancel the process?",
                        KYCPhoneCodeActivity.this, R.layout.kyc_tip_view_layout, new int[]{R.id.btn_yes, R.id.btn_no});
                centerDialog_service.setOnCenterItemClickListener(new CenterDialog.CenterDialogClickListener() {
                    @Override
                    public void onCenterItemClick(CenterDialog dialog, View view) {
                        int i = view.getId();
                        if (i == R.id.btn_yes) {
                            centerDialog_service.dismiss();
                            // FLAG_ACTIVITY_CLEAR_TOP finishes the activities stacked above an
                            // existing instance of the target class, including this one. The
                            // "KYCback" extra tells the target the user cancelled.
                            Intent intent = new Intent(KYCPhoneCodeActivity.this, getTargetContext(KYCPhoneCodeActivity.this).getClass());
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("backStatus", "KYCback");
                            startActivity(intent);
                            // The listener is told about the cancel only when KYCConnectionTools
                            // has been configured. Otherwise only the intent carries the result.
                            KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
                            if (kycConnectionTools != null) {
                                kycConnectionTools.getListener().onCerBack();
                            }

                        } else if (i == R.id.btn_no) {
                            centerDialog_service.dismiss();
                        }

                    }
                });
                centerDialog_service.show();


            }
        });
        // NextClickListener receives this activity. FailureRunnable later reaches spinView and
        // returnWithFailure through that listener's activity field.
        nextButton.setOnClickListener(new NextClickListener(this));

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // All three receivers registered in onCreate are unregistered here to end their
        // registration with this activity.
        unregisterReceiver(this.hiddenSpinReceiver);
        unregisterReceiver(this.successReceiver);
        unregisterReceiver(this.failureReceiver);
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event opens the dialog. Held-down repeats and every other key go to
        // the default Activity handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            final CenterDialog centerDialog_service = new CenterDialog("Do you want to cancel the process?",
                    KYCPhoneCodeActivity.this, R.layout.kyc_tip_view_layout, new int[]{R.id.btn_yes, R.id.btn_no});
            centerDialog_service.setOnCenterItemClickListener(new CenterDialog.CenterDialogClickListener() {
                @Override
                public void onCenterItemClick(CenterDialog dialog, View view) {
                    int i = view.getId();
                    if (i == R.id.btn_yes) {
                        centerDialog_service.dismiss();
                        Intent intent = new Intent(KYCPhoneCodeActivity.this, KYCPhoneCodeActivity.getTargetContext(KYCPhoneCodeActivity.this).getClass());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("backStatus", "KYCback");
                        startActivity(intent);
                        KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
                        if (kycConnectionTools != null) {
                            kycConnectionTools.getListener().onCerBack();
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

        // Returning false without calling super leaves the default back handling unrun, so the
        // activity stays open behind the dialog until the user answers.
        return false;
    }



    /**
     * Static accessor used by the dialog callbacks to read the launching class's instance.
     */
    public static Context getTargetContext(KYCPhoneCodeActivity kycPhoneCodeActivity) {
        return kycPhoneCodeActivity.targetContext;
    }
    /**
     * Sets both the JVM default locale and the configuration of the given context's resources.
     * Later string and layout lookups through those resources then use the new language.
     */
    public void applyLocale(Context context, String language) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        // The language string is used as a bare language code, for example "en", with no country
        // part.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        // Configuration.setLocale is available from API 24 (N). Earlier versions assign the public
        // locale field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
    /**
     * Returns to the caller-named activity with "KYCsuccess" and reports onCerSuccess when a
     * listener is configured. It is triggered by the success broadcast.
     */
    public void returnWithSuccess() {
        Intent intent = new Intent(KYCPhoneCodeActivity.this, targetContext.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backStatus", "KYCsuccess");
        startActivity(intent);
        KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
        if (kycConnectionTools != null) {
            kycConnectionTools.getListener().onCerSuccess();
        }
    }

    /**
     * Returns to the caller-named activity with "KYCfailure" and reports onCerFailure. It is
     * reached from the failure broadcast and from FailureRunnable.
     */
    public void returnWithFailure() {
        Intent intent = new Intent(KYCPhoneCodeActivity.this, targetContext.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backStatus", "KYCfailure");
        startActivity(intent);
        KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
        if (kycConnectionTools != null) {
            kycConnectionTools.getListener().onCerFailure();
        }
    }

}
