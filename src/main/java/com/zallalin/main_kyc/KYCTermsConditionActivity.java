/*
 * Runs the terms-and-conditions step of the KYC flow. onCreate applies the configured language and
 * reads the proof request id, the server URL and the class name of the screen to return to. It
 * styles the labels and the next button from KYCConfig and registers three non-exported broadcast
 * receivers that hide the spinner, report success or report failure. The next button is handed to
 * TermsClickListener with a prebuilt JSON body. Back, success and failure all return to
 * targetContext's class with a backStatus extra and notify the KYCConnectionTools listener when
 * one is set; the receivers stay registered until onDestroy.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.ybq.android.spinkit.SpinKitView;
import com.zallalin.kycpay.R;

import org.json.JSONObject;

import java.util.Locale;

import unnamed.ApiClient;

public class KYCTermsConditionActivity extends Activity {
    /**
     * Read from the ProofRequestId extra; it is null if the extra is missing.
     */
    public String proofRequestId;
    public ImageView backButton;
    public Button nextButton;
    public TextView topLabel;
    public TextView textLabel;
    public TextView termsLinkLabel;
    public TextView privacyLinkLabel;

    /**
     * Instance of the class named by the contextClassName extra, used only for its class as the
     * destination of every return intent.
     */
    public Context targetContext;

    /**
     * Base server URL from the kycurl extra; TermsClickListener appends the terms path to it.
     */
    public String kycUrl;

    /**
     * Created with the activity and used by TermsClickListener for the terms POST.
     */
    public ApiClient apiService = new ApiClient();

    public SpinKitView loadingView;

    public CheckBox termsCheckBox;
    public CheckBox conditionCheckBox;

    /**
     * Each one is registered once in onCreate and unregistered in onDestroy.
     */
    public KYCBroadcastReceiver hideSpinReceiver;
    public KYCBroadcastReceiver successReceiver;
    public KYCBroadcastReceiver failureReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout and the getString calls below resolve in the
        // configured language.
        setLocale(this, KYCConfig.currentLanguage);
        setContentView(R.layout.activity_kyc_terms_condition_layout);

        proofRequestId = getIntent().getStringExtra("ProofRequestId");
        kycUrl = getIntent().getStringExtra("kycurl");
        String contextClassName = getIntent().getStringExtra("contextClassName");
        try {
            // The named class needs an accessible no-argument constructor; if loading or
            // construction fails, the trace is printed and targetContext stays null. A null
            // contextClassName makes Class.forName throw NullPointerException, which this catch
            // does not cover.
            targetContext = (Context) Class.forName(contextClassName).newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }
        backButton = findViewById(R.id.iv_left);
        nextButton = findViewById(R.id.kyc_term_next);
        loadingView = findViewById(R.id.home_kyc_spin);
        termsCheckBox = findViewById(R.id.kyc_term_btn);
        conditionCheckBox = findViewById(R.id.kyc_condition_btn);
        topLabel = findViewById(R.id.kyc_topLabel);
        textLabel =  findViewById(R.id.kyc_textLabel);
        termsLinkLabel = findViewById(R.id.kyc_linkLabel1);
        privacyLinkLabel = findViewById(R.id.kyc_linkLabel3);
        String targetString = this.getString(R.string.haveRead) + " " + this.getString(R.string.tc);
        Spannable linkText = new SpannableString(targetString);
        linkText.setSpan(new UnderlineSpan(), targetString.indexOf(this.getString(R.string.tc)), targetString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Color.parseColor throws IllegalArgumentException if KYCConfig.textLinkColor is not a
        // colour string it accepts, such as #RRGGBB.
        linkText.setSpan(new ForegroundColorSpan(Color.parseColor(KYCConfig.textLinkColor)), targetString.indexOf(this.getString(R.string.tc)), targetString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsLinkLabel.setText(linkText);

        // The privacy policy label uses the same span scheme.
        targetString = this.getString(R.string.haveRead) + " " + this.getString(R.string.privacyPolicy);
        linkText = new SpannableString(targetString);
        linkText.setSpan ( new UnderlineSpan(), targetString.indexOf( this.getString(R.string.privacyPolicy)), targetString.length (), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        linkText.setSpan(new ForegroundColorSpan(Color.parseColor(KYCConfig.textLinkColor)), targetString.indexOf( this.getString(R.string.privacyPolicy)), targetString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyLinkLabel.setText(linkText);
        //setup style
        //setup style
        topLabel.setTextColor(Color.parseColor(KYCConfig.textColor));
        textLabel.setTextColor(Color.parseColor(KYCConfig.textSecondColor));
        termsLinkLabel.setTextColor(Color.parseColor(KYCConfig.textSecondColor));
        privacyLinkLabel.setTextColor(Color.parseColor(KYCConfig.textSecondColor));
        // setTextSize with one argument takes scaled-pixel (sp) units.
        topLabel.setTextSize(KYCConfig.textfont);
        textLabel.setTextSize(KYCConfig.textSecondfont);
        //button-style
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(KYCConfig.buttonBackColor));
        // buttonRadius is in dp and is converted to pixels for the current density, e.g. 8 dp at
        // density 2.0 gives 16 px.
        drawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, KYCConfig.buttonRadius, getResources().getDisplayMetrics()));
        // setBackground exists from API 16; older releases use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            nextButton.setBackground(drawable);
        } else  {
            nextButton.setBackgroundDrawable(drawable);
        }
        nextButton.setTextColor(Color.parseColor(KYCConfig.buttonColor));
        nextButton.setTextSize(KYCConfig.buttonFont);
        // From API 33 the platform registerReceiver is called with RECEIVER_NOT_EXPORTED; below
        // that, ContextCompat applies the same flag. Both branches build the same three receivers,
        // and each receiver also checks the action before acting.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            hideSpinReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.kycsdk.hiddenspinView")) {
                        // Hides the spinner shown by the next button without leaving the screen.
                        loadingView.setVisibility(View.GONE);
                    }
                }
            };
            successReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.kycsdk.success")) {
                        launchSuccessScreen();
                    }
                }
            };
            failureReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.kycsdk.failure")) {
                        launchFailureScreen();
                    }
                }
            };
            IntentFilter hiddenSpinFilter = new IntentFilter("com.kycsdk.hiddenspinView");
            registerReceiver(hideSpinReceiver, hiddenSpinFilter, Context.RECEIVER_NOT_EXPORTED);
            IntentFilter successFilter = new IntentFilter("com.kycsdk.success");
            registerReceiver(successReceiver, successFilter, Context.RECEIVER_NOT_EXPORTED);
            IntentFilter failureFilter = new IntentFilter("com.kycsdk.failure");
            registerReceiver(failureReceiver, failureFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            hideSpinReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.kycsdk.hiddenspinView")) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            };
            successReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.kycsdk.success")) {
                        launchSuccessScreen();
                    }
                }
            };
            failureReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.kycsdk.failure")) {
                        launchFailureScreen();
                    }
                }
            };
            IntentFilter hiddenSpinFilter = new IntentFilter("com.kycsdk.hiddenspinView");
            ContextCompat.registerReceiver(this, hideSpinReceiver, hiddenSpinFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            IntentFilter successFilter = new IntentFilter("com.kycsdk.success");
            ContextCompat.registerReceiver(this, successReceiver, successFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            IntentFilter failureFilter = new IntentFilter("com.kycsdk.failure");
            ContextCompat.registerReceiver(this, failureReceiver, failureFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        termsCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!termsCheckBox.isChecked()) {
                    termsCheckBox.setChecked(false);
                } else {
                    termsCheckBox.setChecked(true);
                }
            }
        });
        conditionCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!conditionCheckBox.isChecked()) {
                    conditionCheckBox.setChecked(false);
                } else {
                    conditionCheckBox.setChecked(true);
                }
            }
        });

        // The back icon and the hardware back key show the same confirmation. Yes returns to
        // targetContext's class with backStatus "KYCback" and then calls onCerBack if connection
        // tools are set. No only closes the dialog.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CenterDialog cancelDialog = new CenterDialog("Do you want to cancel the process?", KYCTermsConditionActivity.this, R.layout.kyc_tip_view_layout, new int[] { R.id.btn_yes, R.id.btn_no});
                cancelDialog.setOnCenterItemClickListener(new CenterDialog.CenterDialogClickListener() {
                    @Override
                    public void onCenterItemClick(CenterDialog dialog, View v) {
                        int id = v.getId();
                        if (id == R.id.btn_yes) {
                            cancelDialog.dismiss();
                            // getTargetContext returns the reflected instance; only its class is
                            // used, so the intent starts that activity class rather than the
                            // instance itself.
                            Intent homeIntent = new Intent(KYCTermsConditionActivity.this, getTargetContext(KYCTermsConditionActivity.this).getClass());
                            // CLEAR_TOP finishes the activities above an existing instance of the
                            // target in this task, which removes this screen when it sits above
                            // it.
                            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            homeIntent.putExtra("backStatus", "KYCback");
                            startActivity(homeIntent);
                            KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
                            if (kycConnectionTools != null) {
                                kycConnectionTools.getListener().onCerBack();
                            }
                        } else if (id == R.id.btn_no) {
                            cancelDialog.dismiss();
                        }
                    }
                });
                cancelDialog.show();
            }
        });
        String deviceModel = Build.MODEL;
        String devicePlatform = "Android";
        String deviceType = "Mobile";

        // The JSON is built by hand: quote escapes the id and the model and adds their surrounding
        // quotes, while platform and type are fixed strings that need no escaping. A null id
        // becomes the quoted text null rather than JSON null. Example: id abc and model X1 give
        // {"ProofRequestId":"abc","DeviceName":"X1","DevicePlatform":"Android","DeviceType":"Mobile"}.
        String requestBody = "{" +
                "\"ProofRequestId\":" + JSONObject.quote(String.valueOf(proofRequestId)) + "," +
                "\"DeviceName\":" + JSONObject.quote(deviceModel) + "," +
                "\"DevicePlatform\":\"" + devicePlatform + "\"," +
                "\"DeviceType\":\"" + deviceType + "\"" +
                "}";
        // The listener holds this activity and reads its checkboxes, button, spinner, URL and api
        // client when tapped.
        nextButton.setOnClickListener(new TermsClickListener(this,requestBody));
    }

    /**
     * Static accessor used from the anonymous listeners; it returns null when the reflection in
     * onCreate failed.
     */
    public static Context getTargetContext(KYCTermsConditionActivity activity) {
        return activity.targetContext;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver was registered in onCreate, so each is unregistered here exactly once.
        unregisterReceiver(hideSpinReceiver);
        unregisterReceiver(successReceiver);
        unregisterReceiver(failureReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held key counts, so holding back opens one dialog rather than
        // one per repeat.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            CenterDialog cancelDialog = new CenterDialog("Do you want to cancel the process?", KYCTermsConditionActivity.this, R.layout.kyc_tip_view_layout, new int[] { R.id.btn_yes, R.id.btn_no});
            cancelDialog.setOnCenterItemClickListener(new CenterDialog.CenterDialogClickListener() {
                @Override
                public void onCenterItemClick(CenterDialog dialog, View v) {
                    int id = v.getId();
                    if (id == R.id.btn_yes) {
                        cancelDialog.dismiss();
                        Intent homeIntent = new Intent(KYCTermsConditionActivity.this, getTargetContext(KYCTermsConditionActivity.this).getClass());
                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        homeIntent.putExtra("backStatus", "KYCback");
                        startActivity(homeIntent);
                        KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
                        if (kycConnectionTools != null) {
                            kycConnectionTools.getListener().onCerBack();
                        }
                    } else if (id == R.id.btn_no) {
                        cancelDialog.dismiss();
                    }
                }
            });
            cancelDialog.show();
            // Returns false without calling super, so the default back handling in onKeyDown is
            // skipped.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void setLocale(Context context, String language) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // language is a language code such as en; Locale.setDefault changes the default for the
        // whole process, not just this activity.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        // Updates the shared Resources object so later string and layout lookups use the new
        // locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Reached from the success broadcast. It returns to targetContext's class with backStatus
     * "KYCsuccess", then notifies onCerSuccess when connection tools are set.
     */
    public void launchSuccessScreen() {
        Intent intent = new Intent(KYCTermsConditionActivity.this, targetContext.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backStatus", "KYCsuccess");
        startActivity(intent);
        KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
        if (kycConnectionTools != null) {
            kycConnectionTools.getListener().onCerSuccess();
        }
    }

    /**
     * Reached from the failure broadcast, from ErrorRunnable and from TermsClickListener. It
     * returns with backStatus KYCfailure and notifies onCerFailure when connection tools are set;
     * targetContext must be non-null here.
     */
    public void launchFailureScreen() {
        Intent intent = new Intent(KYCTermsConditionActivity.this, targetContext.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backStatus", "KYCfailure");
        startActivity(intent);
        KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
        if (kycConnectionTools != null) {
            kycConnectionTools.getListener().onCerFailure();
        }
    }
}
