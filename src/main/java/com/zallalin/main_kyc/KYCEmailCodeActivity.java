/*
 * Shows the email code entry screen of the verification flow. It reads the proof id, an error key,
 * the server URL and a return class name from the launching intent, and styles its views from
 * KYCConfig. It maps the error key to a string resource for the tip. Three receivers react to
 * broadcasts that hide the spinner, finish with success or finish with failure. Next is handled by
 * EmailCodeSubmitListener. Every exit starts the class of targetContext with
 * FLAG_ACTIVITY_CLEAR_TOP and a backStatus extra, then reports to the KYCConnectionTools listener
 * if one exists.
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

public class KYCEmailCodeActivity extends Activity {


    /**
     * These values come from the launching intent: the proof id sent with the code, an error key
     * shown in tipView, and the server base URL.
     */
    public String proofRequestId;
    public String signalRError;
    public String kycUrl;

    public ImageView backButton;
    public Button nextButton;
    public TextView tipView;
    public EditText codeInput;
    public TextView topLabel;
    public TextView textLabel;

    public SpinKitView spinView;
    public KYCBroadcastReceiver hideSpinReceiver;
    public KYCBroadcastReceiver successReceiver;
    public KYCBroadcastReceiver failureReceiver;
    /**
     * Holds an instance of the class named by the contextClassName extra; only its class is used,
     * as the target of every intent that leaves this screen.
     */
    public Context targetContext;

    public ApiClient apiClient = new ApiClient();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with strings for
        // KYCConfig.currentLanguage.
        this.setLocale(this, KYCConfig.currentLanguage);
        this.setContentView(R.layout.activity_kyc_email_code_layout);
        proofRequestId = getIntent().getStringExtra("ProofRequestId");
        signalRError = getIntent().getStringExtra("signalRError");
        kycUrl = getIntent().getStringExtra("kycurl");
        spinView = findViewById(R.id.home_kyc_spin);
//获取上一页的上下文
        String contextClassName = getIntent().getStringExtra("contextClassName");
        try {
            // Needs a public no-argument constructor; if instantiation fails, the exception is
            // printed and targetContext stays null.
            targetContext = (Context) Class.forName(contextClassName).newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }

        backButton = findViewById(R.id.iv_left);
        nextButton = findViewById(R.id.kyc_emailcode_next);
        tipView = findViewById(R.id.kyc_emailcode_tip);
        codeInput = findViewById(R.id.kyc_emailcode_number);

        topLabel = findViewById(R.id.kyc_topLabel);
        textLabel = findViewById(R.id.kyc_textLabel);

        //顶部标签文字颜色
        topLabel.setTextColor(Color.parseColor(KYCConfig.textColor));
        textLabel.setTextColor(Color.parseColor(KYCConfig.textSecondColor));
        //顶部标签文字大小
        topLabel.setTextSize(KYCConfig.textfont);
        textLabel.setTextSize(KYCConfig.textSecondfont);
        //错误信息文本颜色
        tipView.setTextColor(Color.parseColor(KYCConfig.textErrorColor));
        //错误信息文本大小
        tipView.setTextSize(KYCConfig.textErrorfont);

        /*按钮设置*/
        GradientDrawable gd = new GradientDrawable();
        //设置颜色
        gd.setColor(Color.parseColor(KYCConfig.buttonBackColor));
        //设置圆角
        gd.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, KYCConfig.buttonRadius, this.getResources().getDisplayMetrics()));
        // buttonRadius is in dp and is converted to pixels above, e.g. 8 dp at density 2.0 gives
        // 16 px; setBackground needs API 16, so older devices take setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //设置背景
            nextButton.setBackground(gd);
        } else {
            nextButton.setBackgroundDrawable(gd);
        }
        //设置字体颜色
        nextButton.setTextColor(Color.parseColor(KYCConfig.buttonColor));
        nextButton.setTextSize(KYCConfig.buttonFont);


        // signalRError must be non-null; KYCHomeActivity always passes "" for this screen when the
        // proof has no error, which hides the tip.
        if (!signalRError.isEmpty()) {
            String errorCode = signalRError;
            tipView.setVisibility(View.VISIBLE); // 显示TextView
            // An all-digit value names a resource with a KYC prefix, so "1234" looks up the string
            // KYC1234, while any other value is used as the resource name directly; if no such
            // resource exists, resId is 0 and the tip stays visible with its layout text.
            if (signalRError.matches("\\d+")) {
                errorCode = "KYC" + this.signalRError;
                int resId = this.getResources().getIdentifier(errorCode, "string", this.getPackageName());
                if (resId != 0) {
                    String errorMessage = getString(resId);
                    tipView.setText(errorMessage);
                }
            } else {
                errorCode = this.signalRError;
                int resId = this.getResources().getIdentifier(errorCode, "string", this.getPackageName());
                if (resId != 0) {
                    String errorMessage = getString(resId);
                    tipView.setText(errorMessage);
                }

            }
        } else {
            tipView.setVisibility(View.GONE);
        }

        // API 33 takes the RECEIVER_NOT_EXPORTED flag directly, and older versions go through
        // ContextCompat. Both branches build the same three receivers: the hiddenspinView
        // broadcast hides the spinner, success calls finishWithSuccess, and failure calls
        // finishWithFailure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            hideSpinReceiver = new KYCBroadcastReceiver() {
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
                        finishWithSuccess();
                    }
                }
            };
            failureReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.kycsdk.failure")) {
                        finishWithFailure();
                    }
                }
            };
            registerReceiver(hideSpinReceiver, new IntentFilter("com.kycsdk.hiddenspinView"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(successReceiver, new IntentFilter("com.kycsdk.success"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(failureReceiver, new IntentFilter("com.kycsdk.failure"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            hideSpinReceiver = new KYCBroadcastReceiver() {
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
                        finishWithSuccess();
                    }
                }
            };
            failureReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.kycsdk.failure")) {
                        finishWithFailure();
                    }
                }
            };

            ContextCompat.registerReceiver(this, hideSpinReceiver, new IntentFilter("com.kycsdk.hiddenspinView"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, successReceiver, new IntentFilter("com.kycsdk.success"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, failureReceiver, new IntentFilter("com.kycsdk.failure"), ContextCompat.RECEIVER_NOT_EXPORTED);

        }
        // The on-screen back arrow and the hardware back key open the same confirmation dialog.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 弹出自定义对话框
                CenterDialog dialog = new CenterDialog("Do you want to cancel the process?", KYCEmailCodeActivity.this, R.layout.kyc_tip_view_layout, new int[]{R.id.btn_yes, R.id.btn_no});
                dialog.setOnCenterItemClickListener(new CenterDialog.CenterDialogClickListener() {
                    @Override
                    public void onCenterItemClick(CenterDialog clickedDialog, View v) {
                        int id = v.getId();
                        if (id == R.id.btn_yes) {
                            dialog.dismiss();
                            // Yes returns to the target screen with backStatus KYCback, which
                            // KYCHomeActivity, when it is the target, turns into a 1003 result;
                            // onCerBack is reported only if a connection tools object exists.
                            Intent intent = new Intent(KYCEmailCodeActivity.this, getTargetContext(KYCEmailCodeActivity.this).getClass());
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清除以上所有activity
                            intent.putExtra("backStatus", "KYCback");
                            KYCEmailCodeActivity.this.startActivity(intent);
                            KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
                            if (kycConnectionTools != null) {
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
        // EmailCodeSubmitListener reads codeInput, nextButton, spinView, apiClient and the intent
        // values straight from this activity's public fields, so they must be set before a tap.
        nextButton.setOnClickListener(new EmailCodeSubmitListener(this));
    }


    @Override
    public void onDestroy() {
        // Every receiver registered in onCreate is unregistered here.
        super.onDestroy();
        // 取消注册广播接收器
        unregisterReceiver(hideSpinReceiver);
        unregisterReceiver(successReceiver);
        unregisterReceiver(failureReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits the dialog to the first key-down of a press, so holding back
        // does not stack dialogs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 弹出自定义对话框
            CenterDialog dialog = new CenterDialog("Do you want to cancel the process?", KYCEmailCodeActivity.this, R.layout.kyc_tip_view_layout, new int[]{R.id.btn_yes, R.id.btn_no});
            dialog.setOnCenterItemClickListener(new CenterDialog.CenterDialogClickListener() {
                @Override
                public void onCenterItemClick(CenterDialog clickedDialog, View v) {
                    int id = v.getId();
                    if (id == R.id.btn_yes) {
                        dialog.dismiss();
                        Intent intent = new Intent(KYCEmailCodeActivity.this, getTargetContext(KYCEmailCodeActivity.this).getClass());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清除以上所有activity
                        intent.putExtra("backStatus", "KYCback");
                        KYCEmailCodeActivity.this.startActivity(intent);
                        KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
                        if (kycConnectionTools != null) {
                            kycConnectionTools.getListener().onCerBack();
                        }
                    } else if (id == R.id.btn_no) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();

            // Returning without calling super skips the default back handling for this press, so
            // the dialog choice decides what happens.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This static accessor is also used by RequestFailureTask; it returns null if onCreate could
     * not instantiate the class.
     */
    public static Context getTargetContext(KYCEmailCodeActivity activity) {
        return activity.targetContext;
    }

    /**
     * Locale.setDefault changes the process-wide default, and updateConfiguration applies the
     * language to these resources; API 24 and later use setLocale, older versions the locale
     * field.
     */
    public void setLocale(Context context, String language) {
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
     * This method does not call finish; with FLAG_ACTIVITY_CLEAR_TOP, starting the target removes
     * the activities above it when the target is already in the task. It then reports onCerFailure
     * if KYCConfig holds a connection tools object.
     */
    public void finishWithFailure() {
        // 创建返回上一页的意图
        Intent intent = new Intent(KYCEmailCodeActivity.this, getTargetContext(KYCEmailCodeActivity.this).getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清除以上所有activity
        intent.putExtra("backStatus", "KYCfailure");
        KYCEmailCodeActivity.this.startActivity(intent);
        // 接口回调失败
        KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
        if (kycConnectionTools != null) {
            kycConnectionTools.getListener().onCerFailure();
        }


    }

    /**
     * Follows the same path as finishWithFailure, with backStatus KYCsuccess and onCerSuccess; the
     * success broadcast reaches it.
     */
    public void finishWithSuccess() {
        // 创建返回上一页的意图
        Intent intent = new Intent(KYCEmailCodeActivity.this, getTargetContext(KYCEmailCodeActivity.this).getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清除以上所有activity
        intent.putExtra("backStatus", "KYCsuccess");
        KYCEmailCodeActivity.this.startActivity(intent);
        // 接口回调成功
        KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
        if (kycConnectionTools != null) {
            kycConnectionTools.getListener().onCerSuccess();
        }

    }

}
