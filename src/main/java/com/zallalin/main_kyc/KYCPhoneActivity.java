/*
 * Runs the phone-number step of the KYC flow: it shows a phone field and a country dial-code
 * picker, styles them from KYCConfig, shows an incoming error as a tip, and listens for broadcasts
 * that hide the spinner or end the step. Submitting is handed to PhoneSubmitListener, which reads
 * this activity's public fields. Both the HTTP path and the broadcast path end in
 * navigateOnSuccess or navigateOnFailure. These methods return to the host activity class with a
 * backStatus extra and notify the KYCConnectionTools listener. onCreate must have set appContext
 * before any of them run, because its class is the navigation target.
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
import unnamed.CountryCode;

public class KYCPhoneActivity extends Activity {

    /**
     * Shared with PhoneSubmitListener, which posts the phone number through it; the fields are
     * public so that listener and ShowFailureTask can read them directly.
     */
    public ApiClient apiClient = new ApiClient();
    public EditText phoneInput;
    public Button nextButton;
    /**
     * Holds the last country chosen in the picker; it is only updated in onActivityResult.
     */
    public CountryCode countryInfo = new CountryCode();
    public ImageView countryFlag;
    public TextView countryCodeView;
    /**
     * Copied from the launching intent in onCreate; PhoneSubmitListener places it in the request
     * body.
     */
    public String proofRequestId;
    /**
     * Base URL from the launching intent; PhoneSubmitListener appends "/api/kyc/phone" to it.
     */
    public String kycUrl;
    public SpinKitView spinner;
    public ImageView backButton;
    public TextView tipText;
    /**
     * Error key passed in by the launcher; an empty value hides the tip text.
     */
    public String signalRError;
    public KYCBroadcastReceiver hiddenSpinReceiver, successReceiver, failureReceiver;
    public TextView topLabel, textLabel;
    /**
     * An instance of the class named by the "contextClassName" extra, created by reflection; only
     * its class is used, as the target of every exit navigation, and it stays null if creation
     * fails.
     */
    public Context appContext;



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //choose one country code
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String selectedDialCode = data.getStringExtra("dialCode");
            String selectedCountryName = data.getStringExtra("name");
            String code = data.getStringExtra("code");
            countryInfo.setDialCode(selectedDialCode);
            countryInfo.setName(selectedCountryName);
            countryInfo.setCode(code);
            // The flag drawable is looked up by the lowercased country code, e.g. code "US" gives
            // a drawable named "us"; if none exists the id is 0, the old flag stays, but the dial
            // code is still shown.
            String flagName = countryInfo.getCode().toLowerCase(Locale.ROOT);
            int resId = getResources().getIdentifier(flagName, "drawable", getPackageName());

            if (resId != 0) {
                countryFlag.setImageResource(resId);
            }
            countryCodeView.setText(countryInfo.getDialCode());
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so the layout inflates its strings in the
        // configured language.
        applyLocale(this, KYCConfig.currentLanguage);
        setContentView(R.layout.activity_kyc_phone_layout);
        proofRequestId = getIntent().getStringExtra("ProofRequestId");
        signalRError = getIntent().getStringExtra("signalRError");
        kycUrl = getIntent().getStringExtra("kycurl");
        String strContext = getIntent().getStringExtra("contextClassName");
        try {
              // Needs a public no-argument constructor on the named class; any of the caught
              // exceptions is only printed and leaves appContext null.
              appContext = (Context) Class.forName(strContext).newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }
        nextButton = findViewById(R.id.kyc_phone_next);
        spinner = findViewById(R.id.home_kyc_spin);
        backButton = findViewById(R.id.iv_left);
        phoneInput = findViewById(R.id.kyc_phone_number);
        tipText = findViewById(R.id.kyc_phone_tip);
        countryFlag = findViewById(R.id.kyc_phone_countryimage);
        countryCodeView = findViewById(R.id.kyc_phone_countrycode);
        topLabel = findViewById(R.id.kyc_topLabel);
        textLabel = findViewById(R.id.kyc_textLabel);

        // Config colors are strings parsed by Color.parseColor, which throws
        // IllegalArgumentException for a format it does not recognise.
        topLabel.setTextColor(Color.parseColor(KYCConfig.textColor));
        textLabel.setTextColor(Color.parseColor(KYCConfig.textSecondColor));
        topLabel.setTextSize(KYCConfig.textfont);
        textLabel.setTextSize(KYCConfig.textSecondfont);
        tipText.setTextColor(Color.parseColor(KYCConfig.textErrorColor));
        tipText.setTextSize(KYCConfig.textErrorfont);
        GradientDrawable myGrad = new GradientDrawable();
        myGrad.setColor(Color.parseColor(KYCConfig.buttonBackColor));
        // buttonRadius is given in dp and converted to pixels, e.g. 8 dp at a display density of
        // 2.0 becomes a 16 px corner radius.
        myGrad.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                KYCConfig.buttonRadius, getResources().getDisplayMetrics()));
        // setBackground exists from API 16; older devices use setBackgroundDrawable for the same
        // rounded background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            nextButton.setBackground(myGrad);
        } else {
            nextButton.setBackgroundDrawable(myGrad);
        }
        nextButton.setTextColor(Color.parseColor(KYCConfig.buttonColor));
        nextButton.setTextSize(KYCConfig.buttonFont);

        //showTipText
        if (!signalRError.isEmpty()) {
            String showErrorString = signalRError;
            tipText.setVisibility(View.VISIBLE);
            // A numeric error maps to the string resource "KYC" plus the digits, e.g. "403" looks
            // up "KYC403". Any other text is used as the resource name itself. If no resource
            // matches, the tip stays visible with the text it already has.
            if(showErrorString.matches("\\d+"))//If ContentError type is numerical type
            {
                String errorCode = "KYC" + signalRError;

                int KYCErrorId = getResources().getIdentifier(errorCode, "string", getPackageName());
                if(KYCErrorId!=0)
                {
                    showErrorString = getString(KYCErrorId);
                    tipText.setText(showErrorString);
                }

            }
            else//If ContentError type is string type
            {
                String errorString= signalRError;
                int resId = getResources().getIdentifier(errorString, "string", getPackageName());
                if(resId!=0)
                {

                    showErrorString=getString(resId);
                    tipText.setText(showErrorString);
                }

            }


        } else {
            tipText.setVisibility(View.GONE);
        }
        //Register Broadcast
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {


            hiddenSpinReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context mContext, Intent intent) {
                    // The action check repeats what the filter already limits; hiding the spinner
                    // is the only effect.
                    if (intent.getAction().equals("com.kycsdk.hiddenspinView")) {
                        spinner.setVisibility(View.GONE);
                    }
                }
            };
            successReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context mContext, Intent intent) {
                    if (intent.getAction().equals("com.kycsdk.success")) {
                        // A success broadcast ends the step no matter what state the HTTP request
                        // is in.
                        navigateOnSuccess();

                    }
                }
            };
            failureReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context mContext, Intent intent) {
                    if (intent.getAction().equals("com.kycsdk.failure")) {
                        navigateOnFailure();

                    }
                }
            };

            registerReceiver(hiddenSpinReceiver, new IntentFilter("com.kycsdk.hiddenspinView"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(successReceiver, new IntentFilter("com.kycsdk.success"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(failureReceiver, new IntentFilter("com.kycsdk.failure"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            hiddenSpinReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context mContext, Intent intent) {
                    if (intent.getAction().equals("com.kycsdk.hiddenspinView")) {
                        spinner.setVisibility(View.GONE);
                    }
                }
            };
            successReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context mContext, Intent intent) {
                    if (intent.getAction().equals("com.kycsdk.success")) {
                        navigateOnSuccess();

                    }
                }
            };
            failureReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context mContext, Intent intent) {
                    if (intent.getAction().equals("com.kycsdk.failure")) {
                        navigateOnFailure();

                    }
                }
            };

            ContextCompat.registerReceiver(this, hiddenSpinReceiver, new IntentFilter("com.kycsdk.hiddenspinView"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, successReceiver, new IntentFilter("com.kycsdk.success"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, failureReceiver, new IntentFilter("com.kycsdk.failure"), ContextCompat.RECEIVER_NOT_EXPORTED);

        }
        //choose one country code
        countryCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Started for a result with request code 1; onActivityResult reads the dialCode,
                // name and code extras.
                Intent intent = new Intent(KYCPhoneActivity.this, KYCCountryCodeActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        String model = Build.MODEL;
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes returns to the host class with backStatus "KYCback" and calls onCerBack; No
                // only closes the dialog.
                CenterDialog dialog = new CenterDialog("Do you want to cancel the process?", KYCPhoneActivity.this, R.layout.kyc_tip_view_layout, new int[]{R.id.btn_yes, R.id.btn_no});
                dialog.setOnCenterItemClickListener(new CenterDialog.CenterDialogClickListener() {
                    @Override
                    public void onCenterItemClick(CenterDialog Dialog, View view) {
                        int viewID = view.getId();
                        if (viewID == R.id.btn_yes) {
                            dialog.dismiss();
                            Intent intent = new Intent(KYCPhoneActivity.this, getAppContext(KYCPhoneActivity.this).getClass());
                            // With CLEAR_TOP, if the host activity is already in the task, the
                            // activities above it, this one included, are finished.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("backStatus", "KYCback");
                            startActivity(intent);
                            KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
                            if (kycConnectionTools != null) {
                                kycConnectionTools.getListener().onCerBack();
                            }

                        } else if (viewID == R.id.btn_no) {
                            dialog.dismiss();
                        }
                    }


                });
                dialog.show();

            }
        });

        //phone submit listener
        PhoneSubmitListener phoneSubmitListener = new PhoneSubmitListener(this);
        // The listener keeps a reference to this activity and reads its views and fields on each
        // click.
        nextButton.setOnClickListener(phoneSubmitListener);

    }

    @Override
    public void onDestroy() {


        //Unregister Broadcast
        super.onDestroy();
        // onCreate registers all three receivers on every path, so each unregister here matches a
        // registration.
        unregisterReceiver(hiddenSpinReceiver);
        unregisterReceiver(successReceiver);
        unregisterReceiver(failureReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 makes a held key open only one dialog. This first press is not
        // passed to super.onKeyDown, so the default back handling does not start here and the
        // dialog decides the exit.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {


            CenterDialog dialog = new CenterDialog("Do you want to cancel the process?", KYCPhoneActivity.this, R.layout.kyc_tip_view_layout, new int[]{R.id.btn_yes, R.id.btn_no});
            dialog.setOnCenterItemClickListener(new CenterDialog.CenterDialogClickListener() {
                @Override
                public void onCenterItemClick(CenterDialog Dialog, View view) {
                    int viewID = view.getId();
                    if (viewID == R.id.btn_yes) {
                        dialog.dismiss();
                        Intent intent = new Intent(KYCPhoneActivity.this, getAppContext(KYCPhoneActivity.this).getClass());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("backStatus", "KYCback");

                        startActivity(intent);
                        KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
                        if (kycConnectionTools != null) {
                            kycConnectionTools.getListener().onCerBack();
                        }

                    } else if (viewID == R.id.btn_no) {
                        dialog.dismiss();

                    }
                }
            });
            dialog.show();
            return false;

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets both the JVM default locale and the resource configuration, e.g. "fr" makes getString
     * resolve French resources for this activity's resources.
     */
    public void applyLocale(Context context, String currentLanguage) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        Locale newLocale = new Locale(currentLanguage);
        Locale.setDefault(newLocale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(newLocale);
        } else {
            config.locale = newLocale;
        }
        res.updateConfiguration(config, res.getDisplayMetrics());
    }


    /**
     * Static accessor used by the dialog listeners to reach appContext through the outer activity.
     */
    public static Context getAppContext(KYCPhoneActivity k) {
        return k.appContext;
    }



    /**
     * Reports failure: returns to the host class with backStatus "KYCfailure", then calls
     * onCerFailure if KYCConfig has connection tools. Without them only the navigation happens.
     * Callers include the failure receiver, PhoneSubmitListener and ShowFailureTask.
     */
    public void navigateOnFailure() {

        Intent intent = new Intent(this, appContext.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backStatus", "KYCfailure");
        startActivity(intent);
        KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
        if (kycConnectionTools != null) {
            kycConnectionTools.getListener().onCerFailure();
        }
    }
    /**
     * Same steps as navigateOnFailure, but with backStatus "KYCsuccess" and onCerSuccess; only the
     * success receiver calls it.
     */
    public void navigateOnSuccess() {
        Intent intent = new Intent(this, appContext.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backStatus", "KYCsuccess");
        startActivity(intent);
        KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
        if (kycConnectionTools != null) {
            kycConnectionTools.getListener().onCerSuccess();
        }
    }
}
