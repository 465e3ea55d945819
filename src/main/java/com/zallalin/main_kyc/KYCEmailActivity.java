/*
 * Runs the email step of a KYC flow: it sets the locale, styles the views from static KYCConfig
 * values, and shows an error tip taken from the launching intent. It then registers three
 * broadcast receivers that hide the spinner, report success or report failure. Submit clicks go to
 * SubmitClickListener, which reads this activity's public fields. Cancel, success and failure each
 * start the activity whose class was named in the "contextClassName" extra, using CLEAR_TOP and a
 * "backStatus" extra, and then notify the KYCConnectionTools listener if one is configured.
 * Receivers registered in onCreate are unregistered in onDestroy.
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

/**
 * Fields are public so helpers outside the class can reach them: EnableButtonRunnable re-enables
 * nextButton, and ShowErrorRunnable hides spinView and calls navigateToFailure.
 */
public class KYCEmailActivity extends Activity {

    public ImageView backButton;
    /* 广播接收器*/
    public KYCBroadcastReceiver failureReceiver, successReceiver, hiddenSpinReceiver;
    public ApiClient apiClient = new ApiClient();

    /**
     * Instance built by reflection from the "contextClassName" extra; only its class is used, as
     * the component of every return intent built through getContext.
     */
    public android.content.Context targetContext;
    public TextView titleView, subtitleView;
    public Button nextButton;
    public SpinKitView spinView;      // Loading动画
    public String proofRequestId;
    public EditText emailInput;
    public TextView tipView;
    /**
     * Either a digits-only code that is looked up as the string resource "KYC" plus the code, or a
     * string resource name used as is; an empty value hides the tip.
     */
    public String signalRError;
    public String kycUrl;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so that strings inflated from the layout
        // resolve in the configured language.
        setAppLocale(KYCEmailActivity.this, KYCConfig.currentLanguage);
        setContentView(R.layout.activity_kyc_email_layout);
        Intent intent = getIntent();
        proofRequestId = intent.getStringExtra("ProofRequestId");
        signalRError = intent.getStringExtra("signalRError");
        kycUrl = intent.getStringExtra("kycurl");

        spinView = findViewById(R.id.home_kyc_spin);

        // If the class cannot be found or instantiated, the stack trace is printed and
        // targetContext stays null.
        String targetContextClassName = intent.getStringExtra("contextClassName");
        // 通过类名获取对应的 Class 对象
        try {
            Class<?> targetClass = Class.forName(targetContextClassName);
            targetContext = (Context) targetClass.newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }

        nextButton = findViewById(R.id.kyc_email_next);
        emailInput = findViewById(R.id.kyc_email_number);
        tipView = findViewById(R.id.kyc_email_tip);
        backButton = findViewById(R.id.iv_left);
        titleView = findViewById(R.id.kyc_topLabel);
        subtitleView = findViewById(R.id.kyc_textLabel);

        // Color.parseColor throws IllegalArgumentException for text it cannot parse, so KYCConfig
        // colors must be strings such as "#RRGGBB".
        titleView.setTextColor(Color.parseColor(KYCConfig.textColor));  //设置文字颜色
        subtitleView.setTextColor(Color.parseColor(KYCConfig.textSecondColor));

        // The single-argument setTextSize takes the value in sp.
        titleView.setTextSize(KYCConfig.textfont);  //设置自定义sp
        subtitleView.setTextSize(KYCConfig.textSecondfont);


        tipView.setTextColor(Color.parseColor(KYCConfig.textErrorColor));  //设置错误tip
        tipView.setTextSize(KYCConfig.textErrorfont);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(KYCConfig.buttonBackColor)); // 设置背景颜色
        // Converts the radius from dp to pixels for this screen, e.g. 8dp at density 2.0 gives a
        // 16px corner.
        drawable.setCornerRadius(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, KYCConfig.buttonRadius, this.getResources().getDisplayMetrics()));


        // 将背景设置到按钮上
        int currentApiVersion = android.os.Build.VERSION.SDK_INT;


        // setBackground exists from API 16; older devices use the deprecated
        // setBackgroundDrawable.
        if(currentApiVersion >=16){
            nextButton.setBackground(drawable);
        }else{
            nextButton.setBackgroundDrawable(drawable);
        }
        nextButton.setTextColor(Color.parseColor(KYCConfig.buttonColor));  //设置提交按钮文字颜色
        nextButton.setTextSize(KYCConfig.buttonFont);


        //单独处理Email错误情况
        if (!signalRError.isEmpty()){
            tipView.setVisibility(View.VISIBLE);
            // Digits only: for example "401" becomes the resource name "KYC401".
            if (signalRError.matches("\\d+")) {
                String resourceName = "KYC" + signalRError;
                int resourceId = getResources().getIdentifier(resourceName, "string", getPackageName());
                // getIdentifier returns 0 for an unknown name, in which case the tip stays visible
                // with the layout's own text.
                if (resourceId != 0) { // 如果找到了对应的资源
                    String value = getString(resourceId);
                    tipView.setText(value);
                }
            } else {
                String resourceName = signalRError;
                int resourceId = getResources().getIdentifier(resourceName, "string", getPackageName());
                if (resourceId != 0) { // 如果找到了对应的资源
                    String value = getString(resourceId);
                    tipView.setText(value);
                }
            }
        }else{
            // GONE rather than INVISIBLE, so the hidden tip takes no space in the layout.
            tipView.setVisibility(View.GONE);
        }

        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from these receivers; below
        // API 33 ContextCompat applies it. Both branches build receivers that behave the same.
        if (currentApiVersion >= android.os.Build.VERSION_CODES.TIRAMISU) {

            hiddenSpinReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each receiver checks the action again even though its IntentFilter names
                    // only that action.
                    if (intent.getAction().equals("com.kycsdk.hiddenspinView")) {
                        spinView.setVisibility(View.GONE);
                    }
                }
            };
            successReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.kycsdk.success")) {
                        navigateToSuccess();
                    }
                }
            };
            failureReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.kycsdk.failure")) {
                        navigateToFailure();
                    }
                }
            };
            registerReceiver(hiddenSpinReceiver, new IntentFilter("com.kycsdk.hiddenspinView"), android.content.Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(successReceiver, new IntentFilter("com.kycsdk.success"), android.content.Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(failureReceiver, new IntentFilter("com.kycsdk.failure"), android.content.Context.RECEIVER_NOT_EXPORTED);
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
                        navigateToSuccess();
                    }
                }
            };
            failureReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.kycsdk.failure")) {
                        navigateToFailure();
                    }
                }
            };
            ContextCompat.registerReceiver(this, hiddenSpinReceiver, new IntentFilter("com.kycsdk.hiddenspinView"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, successReceiver, new IntentFilter("com.kycsdk.success"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, failureReceiver, new IntentFilter("com.kycsdk.failure"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }





        // The back arrow opens the same cancel confirmation as the hardware back key in onKeyDown.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 创建自定义对话框
                final CenterDialog dialog = new CenterDialog("Do you want to cancel the process?",KYCEmailActivity.this,R.layout.kyc_tip_view_layout,
                        new int[]{R.id.btn_yes,R.id.btn_no});
                dialog.setOnCenterItemClickListener(new CenterDialog.CenterDialogClickListener() {
                    @Override
                    public void onCenterItemClick(CenterDialog clickedDialog, View v) {
                        int vId = v.getId();
                        // "Yes" returns to the host screen with backStatus "KYCback" and then
                        // calls onCerBack; "No" only closes the dialog.
                        if (vId == R.id.btn_yes) {
                            dialog.dismiss();
                            Intent intent = new Intent(KYCEmailActivity.this, getContext(KYCEmailActivity.this).getClass());
                            // If the target activity is already in the task, the activities above
                            // it are finished, which removes this screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清除目标之上的 Activity
                            intent.putExtra("backStatus", "KYCback");
                            startActivity(intent);

                            KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();

                            // Host callbacks are skipped when no connection tools are registered
                            // in KYCConfig.
                            if (kycConnectionTools != null){
                                kycConnectionTools.getListener().onCerBack();
                            }
                        } else if (vId == R.id.btn_no) {
                            // 处理"否"按钮点击
                            dialog.dismiss();
                        }
                    }

                });
                dialog.show();


            }
        });

        String model = android.os.Build.MODEL;


        // The listener gets this activity so it can reach emailInput, nextButton, spinView and the
        // navigation methods.
        nextButton.setOnClickListener(new SubmitClickListener(this));
    }
    @Override
    public void onDestroy() {
        // Each receiver registered in onCreate must be unregistered here, or Android reports the
        // receivers as leaked when the activity goes away.
        super.onDestroy();
        // 取消注册广播接收器
        unregisterReceiver(hiddenSpinReceiver);
        unregisterReceiver(successReceiver);
        unregisterReceiver(failureReceiver);
    }
    /**
     * Static accessor used when building return intents; it returns whatever onCreate stored,
     * which may be null.
     */
    public static android.content.Context getContext(final KYCEmailActivity v) {
        return v.targetContext;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first press; key repeats from a held back key do not open further
        // dialogs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            final CenterDialog dialog = new CenterDialog("Do you want to cancel the process?",this,R.layout.kyc_tip_view_layout,
                    new int[]{R.id.btn_yes,R.id.btn_no});
            dialog.setOnCenterItemClickListener(new CenterDialog.CenterDialogClickListener() {
                @Override
                public void onCenterItemClick(CenterDialog clickedDialog, View v) {
                    int vId = v.getId();
                    if (vId == R.id.btn_yes) {
                        dialog.dismiss();

                        Intent intent = new Intent(KYCEmailActivity.this, getContext(KYCEmailActivity.this).getClass());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清除目标之上的 Activity
                        intent.putExtra("backStatus", "KYCback");
                        startActivity(intent);

                        KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();

                        if (kycConnectionTools != null){
                            kycConnectionTools.getListener().onCerBack();
                        }
                    } else if (vId == R.id.btn_no) {
                        // 处理"否"按钮点击
                        dialog.dismiss();
                    }
                }

            });
            dialog.show();
            // super.onKeyDown is not called, so the default back handling does not finish the
            // activity; the activity stays until the user answers the dialog.
            return false;
        }
        // Keys other than a first back press keep their default handling.
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Takes a language code such as "en"; Locale.setDefault changes the default for the whole
     * process, not just this screen.
     */
    public void setAppLocale(Context context, String currentLanguage) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();

        // 根据语言代码创建 Locale 对象
        Locale locale = new Locale(currentLanguage);
        Locale.setDefault(locale);

        // API 24 and later use setLocale; older versions write the deprecated public locale field.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }

        // Pushes the changed configuration into the resources of the given context, which lookups
        // such as getString then use.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
    /**
     * Called by successReceiver; the host sees backStatus "KYCsuccess" and the listener gets
     * onCerSuccess.
     */
    public void navigateToSuccess(){
        Intent intent = new Intent(this, getContext(this).getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清除目标之上的 Activity
        intent.putExtra("backStatus", "KYCsuccess");
        startActivity(intent);

        KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();

        if (kycConnectionTools != null){
            kycConnectionTools.getListener().onCerSuccess();
        }
    }
    /**
     * Called by failureReceiver and by ShowErrorRunnable after a failed request; the host sees
     * backStatus "KYCfailure" and the listener gets onCerFailure.
     */
    public void navigateToFailure(){

        Intent intent = new Intent(this, getContext(this).getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清除目标之上的 Activity
        intent.putExtra("backStatus", "KYCfailure");
        startActivity(intent);

        KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();

        if (kycConnectionTools != null){
            kycConnectionTools.getListener().onCerFailure();
        }

    }




}
