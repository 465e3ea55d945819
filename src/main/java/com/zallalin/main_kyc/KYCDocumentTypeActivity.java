/*
 * Lets the user pick an identity card or a passport as the document for a KYC proof request,
 * submits the choice, then waits for the outcome by broadcast. onCreate applies the configured
 * language and day or night styling from KYCConfig. It reads ProofRequestId, kycurl and a caller
 * class name from the launch intent, then registers three receivers: one hides the spinner and the
 * others call returnSuccess or returnFailure. Submission is delegated to NextClickListener, which
 * reads documentType, proofRequestId, kycUrl, apiClient and spinner from this activity. The
 * cancel, success and failure paths each start the caller class with FLAG_ACTIVITY_CLEAR_TOP and a
 * backStatus extra, then notify the KYCConnectionTools listener when one is configured.
 */
package com.zallalin.main_kyc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.ybq.android.spinkit.SpinKitView;
import com.zallalin.kycpay.R;

import java.util.Locale;

import unnamed.ApiClient;

public class KYCDocumentTypeActivity extends Activity {

    /**
     * Used by NextClickListener to post the chosen document type to the server.
     */
    public ApiClient apiClient = new ApiClient();
    public ImageView idCardCheck;
    public ImageView passportCheck;
    public Button cancelButton;
    public Button nextButton;
    public LinearLayout idCardOption;
    public LinearLayout passportOption;
    /**
     * Empty until the user taps an option, then "IDCard" or "Passport". NextClickListener treats
     * the empty string as no choice and shows a prompt instead of submitting.
     */
    public String documentType = "";
    /**
     * Instance of the class named by the contextClassName extra. Only its getClass() is used, as
     * the target of the intents that leave this screen.
     */
    public Context targetContext;

    /**
     * Made visible by NextClickListener after a submission and hidden by its failure paths or by
     * the hiddenspinView broadcast.
     */
    public SpinKitView spinner;
    public String proofRequestId;
    public String kycUrl;
    public TextView topLabel;
    public TextView textLabel;
    /**
     * The three receivers are kept as fields so onDestroy can unregister the same instances that
     * onCreate registered.
     */
    public KYCBroadcastReceiver hiddenSpinReceiver;
    public KYCBroadcastReceiver successReceiver;
    public KYCBroadcastReceiver failureReceiver;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before setContentView so the layout is inflated with resources for
        // KYCConfig.currentLanguage.
        setLocale(this,KYCConfig.currentLanguage);
        // Only the exact string "NIGHT" selects the night layout; any other value gives the day
        // layout.
        if (KYCConfig.day.equals("NIGHT")){
            setContentView(R.layout.activity_kyc_night_document_type_layout);
        }else {
            setContentView(R.layout.activity_kyc_document_type_layout);
        }


        // cancelButton holds the kyc_document_next view and is wired to submit below. nextButton
        // holds the kyc_document_cancle view and opens the cancel confirmation.
        cancelButton= findViewById(R.id.kyc_document_next);
        nextButton= findViewById(R.id.kyc_document_cancle);
        String contextClassName = getIntent().getStringExtra("contextClassName");
        try {
            // The caller's class is instantiated by reflection only to obtain its Class for later
            // intents. If the class cannot be loaded or instantiated, the exception is printed and
            // targetContext stays null.
            targetContext = (Context) Class.forName(contextClassName).newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }
        idCardOption= findViewById(R.id.kyc_document_type1);
        passportOption= findViewById(R.id.kyc_document_type2);
        idCardCheck= findViewById(R.id.kyc_document_btn1);
        passportCheck= findViewById(R.id.kyc_document_btn2);
        spinner = findViewById(R.id.home_kyc_spin);
        // These two extras are read by NextClickListener to build the request body and the
        // endpoint URL.
        proofRequestId = getIntent().getStringExtra("ProofRequestId");
        kycUrl = getIntent().getStringExtra("kycurl");



        topLabel =  findViewById(R.id.kyc_topLabel);
        textLabel =  findViewById(R.id.kyc_textLabel);

        if (KYCConfig.day.equals("NIGHT")){
            // Colors come from KYCConfig as strings for Color.parseColor, such as "#RRGGBB"; the
            // night branch uses the night pair.
            topLabel.setTextColor(Color.parseColor(KYCConfig.textNightColor));
            textLabel.setTextColor(Color.parseColor(KYCConfig.textSecondNightColor));
        }else {
            topLabel.setTextColor(Color.parseColor(KYCConfig.textColor));
            textLabel.setTextColor(Color.parseColor(KYCConfig.textSecondColor));
        }
        // The single-argument setTextSize interprets the KYCConfig sizes as scaled pixels.
        topLabel.setTextSize(KYCConfig.textfont);
        textLabel.setTextSize(KYCConfig.textSecondfont);

        // On API 33 and above, the platform overload that takes RECEIVER_NOT_EXPORTED is called
        // directly; below that, ContextCompat accepts the same flag. Both branches build identical
        // receivers, so the same three actions are handled on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            hiddenSpinReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Hides the spinner that NextClickListener shows while a submission is
                    // pending.
                    if (intent.getAction().equals("com.kycsdk.hiddenspinView")) {
                        spinner.setVisibility(View.GONE);
                    }
                }
            };

            successReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.kycsdk.success")) {
                        returnSuccess();
                    }
                }
            };

            failureReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.kycsdk.failure")) {
                        returnFailure();
                    }
                }
            };

            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
            registerReceiver(hiddenSpinReceiver,new IntentFilter("com.kycsdk.hiddenspinView"),Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(successReceiver,new IntentFilter("com.kycsdk.success"),Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(failureReceiver,new IntentFilter("com.kycsdk.failure"),Context.RECEIVER_NOT_EXPORTED);

        } else {
            hiddenSpinReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.kycsdk.hiddenspinView")) {
                        spinner.setVisibility(View.GONE);
                    }
                }
            };

            successReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.kycsdk.success")) {
                        returnSuccess();
                    }
                }
            };

            failureReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.kycsdk.failure")) {
                        returnFailure();
                    }
                }
            };

            ContextCompat.registerReceiver(this, hiddenSpinReceiver,new IntentFilter("com.kycsdk.hiddenspinView"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, successReceiver,new IntentFilter("com.kycsdk.success"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, failureReceiver,new IntentFilter("com.kycsdk.failure"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }


        // Cancel confirmation; onKeyDown builds the same dialog with the same outcome for the back
        // key.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CenterDialog dialog;
                if (KYCConfig.day.equals("NIGHT")){
                    dialog= new CenterDialog("Do you want to cancel the process?", KYCDocumentTypeActivity.this,R.layout.kyc_tip_night_view_layout,new int[]{R.id.btn_yes, R.id.btn_no});
                }else {
                    dialog= new CenterDialog("Do you want to cancel the process?", KYCDocumentTypeActivity.this,R.layout.kyc_tip_view_layout,new int[]{R.id.btn_yes, R.id.btn_no});
                }

                dialog.setOnCenterItemClickListener(new CenterDialog.CenterDialogClickListener() {
                    @Override
                    public void onCenterItemClick(CenterDialog centerDialog, View view) {
                        int id = view.getId();
                        // Yes returns to the caller with backStatus KYCback, following the pattern
                        // of returnSuccess and returnFailure, then reports onCerBack. No only
                        // closes the dialog.
                        if (id == R.id.btn_yes) {
                            dialog.dismiss();
                            Intent intent = new Intent(KYCDocumentTypeActivity.this, targetContext.getClass());
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("backStatus", "KYCback");
                            startActivity(intent);
                            KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
                            if(kycConnectionTools != null){
                                kycConnectionTools.getListener().onCerBack();
                            }
                        } else if (id == R.id.btn_no) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
        });

        // Using the document-type constructor makes NextClickListener's onClick validate
        // documentType and post it.
        cancelButton.setOnClickListener(new NextClickListener(this));


        // Selecting an option records documentType, shows only that option's check mark and swaps
        // the two backgrounds so the chosen option uses the red drawable. Tapping the same option
        // again leaves the state as it is.
        idCardOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                documentType ="IDCard";
                idCardCheck.setVisibility(View.VISIBLE);
                passportCheck.setVisibility(View.GONE);

                if (KYCConfig.day.equals("NIGHT")){
                    idCardOption.setBackgroundResource(R.drawable.kyc_button_red_night);
                    passportOption.setBackgroundResource(R.drawable.kyc_button_bue_night);
                }else {
                    idCardOption.setBackgroundResource(R.drawable.kyc_button_red);
                    passportOption.setBackgroundResource(R.drawable.kyc_button_bue);
                }

            }
        });

        passportOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                documentType ="Passport";
                idCardCheck.setVisibility(View.GONE);
                passportCheck.setVisibility(View.VISIBLE);


                if (KYCConfig.day.equals("NIGHT")){
                    idCardOption.setBackgroundResource(R.drawable.kyc_button_bue_night);
                    passportOption.setBackgroundResource(R.drawable.kyc_button_red_night);
                }else {
                    idCardOption.setBackgroundResource(R.drawable.kyc_button_bue);
                    passportOption.setBackgroundResource(R.drawable.kyc_button_red);
                }
            }
        });


    }
    /**
     * Unregisters the three receivers registered in onCreate, so broadcasts stop reaching this
     * instance once it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(hiddenSpinReceiver);
        unregisterReceiver(successReceiver);
        unregisterReceiver(failureReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first KEYCODE_BACK event, with repeat count 0, is intercepted. It opens the
        // cancel confirmation and returns without calling super, so super.onKeyDown never sees it.
        // Held-key repeats and other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && (event.getRepeatCount() == 0)) {

            CenterDialog dialog;
            if (KYCConfig.day.equals("NIGHT")){
                dialog= new CenterDialog("Do you want to cancel the process?", KYCDocumentTypeActivity.this,R.layout.kyc_tip_night_view_layout,new int[]{R.id.btn_yes, R.id.btn_no});
            }else {
                dialog= new CenterDialog("Do you want to cancel the process?", KYCDocumentTypeActivity.this,R.layout.kyc_tip_view_layout,new int[]{R.id.btn_yes, R.id.btn_no});
            }
            dialog.setOnCenterItemClickListener(new CenterDialog.CenterDialogClickListener() {
                @Override
                public void onCenterItemClick(CenterDialog centerDialog, View view) {
                    int id = view.getId();
                    if (id == R.id.btn_yes) {
                        dialog.dismiss();
                        Intent intent = new Intent(KYCDocumentTypeActivity.this, targetContext.getClass());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("backStatus", "KYCback");
                        startActivity(intent);
                        KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
                        if(kycConnectionTools != null){
                            kycConnectionTools.getListener().onCerBack();
                        }
                    } else if (id == R.id.btn_no) {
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
     * Replaces the process-wide default locale and the locale of this context's resources, so
     * later inflation and getString calls use languageCode, for example "en". API 24 and above use
     * setLocale; earlier versions assign the public locale field.
     */
    public void setLocale(Context context, String languageCode) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Starts the caller's class with FLAG_ACTIVITY_CLEAR_TOP. If an instance is already in the
     * task, the activities above it, this one included, are finished and the caller is brought
     * back with this intent, carrying backStatus KYCsuccess. The listener is notified only when
     * KYCConfig holds connection tools.
     */
    public void returnSuccess(){
        Intent intent = new Intent(this, targetContext.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backStatus", "KYCsuccess");
        startActivity(intent);
        KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
        if(kycConnectionTools != null){
            kycConnectionTools.getListener().onCerSuccess();
        }
    }
    /**
     * Same return path as returnSuccess, with backStatus KYCfailure and onCerFailure. It is called
     * from the failure broadcast and from NextClickListener when the request errors, returns a
     * non-200 code or finds the hub disconnected.
     */
    public void returnFailure(){
        Intent intent = new Intent(this, targetContext.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backStatus", "KYCfailure");
        startActivity(intent);
        KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
        if(kycConnectionTools != null){
            kycConnectionTools.getListener().onCerFailure();
        }
    }
}
