/*
 * Runs the front-of-document step of a KYC flow. It reads the request id, document type, server
 * URL and any earlier error code from the launching intent, styles the screen from KYCConfig, and
 * lets the user take or choose one photo. A picked image is decoded at half size, shown as a
 * preview and kept as Base64 PNG in base64Image, which FrontUploadListener sends when Next is
 * tapped. Broadcasts hide the spinner or end the flow through returnSuccess or returnFailure;
 * these, like the cancel dialog, reopen the host activity with CLEAR_TOP and notify the
 * KYCConnectionTools listener. The canCapture flag allows one pick at a time and gates the upload.
 */
package com.zallalin.main_kyc;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.github.ybq.android.spinkit.SpinKitView;
import com.hjq.permissions.IPermissionInterceptor;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.zallalin.kycpay.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.ApiClient;
import unnamed.ImageEngineProvider;
import unnamed.PermissionSettings;

//正面上传界面
public class KYCFrontActivity extends FragmentActivity {
    public ImageView backBut,previewKYCImage;
    public Button nextBut,photoBut,cameraBut;
    public SpinKitView spinView;
    public TextView topLabel,textLabel,tip_label;
    /**
     * Instance of the class named by the contextClassName extra, built by reflection in onCreate.
     * Only its class is used, as the target of every intent that leaves this screen. It stays null
     * if the class cannot be loaded or instantiated.
     */
    public Context hostContext;
    /**
     * True while no picker is open. openCamera and openGallery clear it and set it back on a
     * result, a cancel or a failed decode, and FrontUploadListener ignores Next while it is false.
     */
    public boolean canCapture;
    /**
     * base64Image stays null until a pick decodes successfully, and each later successful pick
     * replaces it.
     */
    public String base64Image,proofRequestId,documentType,kycUrl,errorCode;
    //API请求类
    public ApiClient apiClient = new ApiClient();
    //请求初始值类型
    public String DocumentDefault = "IDCARD";
    public int IDMode = 1;

    /**
     * All three are registered in onCreate and unregistered in onDestroy, so they live exactly as
     * long as this activity.
     */
    public KYCBroadcastReceiver hiddenSpinReceiver,successReceiver,failureReceiver;

    /**
     * Used from the anonymous dialog listeners to reach hostContext when building the exit intent.
     */
    public static Context getHostContext(KYCFrontActivity activity) {
        return activity.hostContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView, so the inflated layout and every later
        // getString resolve in KYCConfig.currentLanguage.
        setAppLocale(this,KYCConfig.currentLanguage);

        // Only the exact value "NIGHT" selects the night layout; any other value of KYCConfig.day
        // gives the day layout.
        if(KYCConfig.day.equals("NIGHT")){
            setContentView(R.layout.activity_kyc_night_front_layout);
        }else{
            setContentView(R.layout.activity_kyc_front_layout);
        }

        // errorCode and documentType are dereferenced below with isEmpty and equals and no null
        // check, so the launching intent must carry both the signalRError and documentType extras.
        proofRequestId = getIntent().getStringExtra("ProofRequestId");
        errorCode = getIntent().getStringExtra("signalRError");
        documentType = getIntent().getStringExtra("documentType");
        kycUrl = getIntent().getStringExtra("kycurl");
        spinView = findViewById(R.id.home_kyc_spin);

        String contextClassName = getIntent().getStringExtra("contextClassName");
        try {
            // 使用反射创建上下文对象
            Class<?> contextClass = Class.forName(contextClassName);
            // newInstance needs a public no-argument constructor. If it fails, the stack trace is
            // printed and onCreate continues with hostContext still null.
            hostContext = (Context) contextClass.newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }

        backBut = findViewById(R.id.iv_left);

        canCapture = true;//防止重复点击
        nextBut = findViewById(R.id.kyc_front_next);
        photoBut = findViewById(R.id.kyc_front_photo);
        cameraBut = findViewById(R.id.kyc_front_camera);

        previewKYCImage = findViewById(R.id.kyc_front_image);
        tip_label = findViewById(R.id.kyc_front_tip);
        // CENTER_INSIDE shrinks a large preview to fit the view whole, without cropping and
        // without enlarging small images.
        previewKYCImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        topLabel = findViewById(R.id.kyc_topLabel);
        textLabel = findViewById(R.id.kyc_textLabel);

        //界面样式
        if(KYCConfig.day.equals("NIGHT")){
            // Color.parseColor throws IllegalArgumentException on a malformed color string, so
            // every KYCConfig color used here must be valid.
            topLabel.setTextColor(Color.parseColor(KYCConfig.textNightColor));
            textLabel.setTextColor(Color.parseColor(KYCConfig.textSecondNightColor));
            tip_label.setTextColor(Color.parseColor(KYCConfig.textErrorNightColor));
        }else{
            topLabel.setTextColor(Color.parseColor(KYCConfig.textColor));
            textLabel.setTextColor(Color.parseColor(KYCConfig.textSecondColor));
            tip_label.setTextColor(Color.parseColor(KYCConfig.textErrorColor));
        }
        topLabel.setTextSize(KYCConfig.textfont);
        textLabel.setTextSize(KYCConfig.textSecondfont);
        tip_label.setTextSize(KYCConfig.textErrorfont);


        // Only "Passport" gets the passport wording; every other document type, including an empty
        // one, uses the default front-side strings.
        if(documentType.equals("Passport")) {
            topLabel.setText(getString(R.string.submitFront2));
            textLabel.setText(getString(R.string.takePictureOfFront2));
        }else{
            topLabel.setText(getString(R.string.submitFront));
            textLabel.setText(getString(R.string.takePictureOfFront));
        }
        // In day mode the three buttons get rounded backgrounds built in code; night mode keeps
        // whatever backgrounds the night layout defines.
        if(!KYCConfig.day.equals("NIGHT")){
            //拍照按钮
            GradientDrawable cameraDrawable = new GradientDrawable();
            cameraDrawable.setColor(Color.parseColor(KYCConfig.buttonBackColor));
            // applyDimension converts the radius from dp to pixels; for example, a radius of 8 on
            // a screen with density 2.0 gives 16 px.
            cameraDrawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, KYCConfig.buttonRadius, getResources().getDisplayMetrics()));

            // setBackground exists from API 16; older devices fall back to the deprecated
            // setBackgroundDrawable.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                cameraBut.setBackground(cameraDrawable);
            }else{
                cameraBut.setBackgroundDrawable(cameraDrawable);
            }
            cameraBut.setTextColor(Color.parseColor(KYCConfig.buttonColor));
            cameraBut.setTextSize(KYCConfig.buttonFont);


            // The gallery button takes the second button style, which sets it apart from the
            // camera and Next buttons.
            GradientDrawable photoDrawable = new GradientDrawable();
            photoDrawable.setColor(Color.parseColor(KYCConfig.buttonSecondBackColor));
            photoDrawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, KYCConfig.buttonSecondRadius, getResources().getDisplayMetrics()));

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                photoBut.setBackground(photoDrawable);
            }else{
                photoBut.setBackgroundDrawable(photoDrawable);
            }
            photoBut.setTextColor(Color.parseColor(KYCConfig.buttonSecondColor));
            photoBut.setTextSize(KYCConfig.buttonSecondFont);

            //继续按钮
            GradientDrawable nextDrawable = new GradientDrawable();
            nextDrawable.setColor(Color.parseColor(KYCConfig.buttonBackColor));
            nextDrawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, KYCConfig.buttonRadius, getResources().getDisplayMetrics()));

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                nextBut.setBackground(nextDrawable);
            }else{
                nextBut.setBackgroundDrawable(nextDrawable);
            }
            nextBut.setTextColor(Color.parseColor(KYCConfig.buttonColor));
            nextBut.setTextSize(KYCConfig.buttonFont);
        }

        /*------------- 错误代码show/hide ------------------*/
        if(!errorCode.isEmpty()){
            // The tip becomes visible for any non-empty code. Its text is replaced only when
            // documentType is non-empty and a matching message is found; otherwise it keeps the
            // text from the layout.
            tip_label.setVisibility(View.VISIBLE);
            if(!documentType.isEmpty()){
                // For codes 2007, 2002 and 2005 the message depends on the document. documentType
                // must match "IDCard", "Passport" or "ResidencePermit" exactly, with case, or no
                // text is set.
                if(errorCode.equals("2007")){
                    if(documentType.equals("IDCard"))   tip_label.setText(getString(R.string.KYC2007IDCard));
                    if(documentType.equals("Passport")) tip_label.setText(getString(R.string.KYC2007Passport));
                    if(documentType.equals("ResidencePermit")) tip_label.setText(getString(R.string.KYC2007ResidencePermit));
                }else if(errorCode.equals("2002")){
                    if(documentType.equals("IDCard")) tip_label.setText(getString(R.string.KYC2002IDCard));
                    if(documentType.equals("Passport")) tip_label.setText(getString(R.string.KYC2002Passport));
                    if(documentType.equals("ResidencePermit")) tip_label.setText(getString(R.string.KYC2002ResidencePermit));
                }else if(errorCode.equals("2005")){
                    if(documentType.equals("IDCard")) tip_label.setText(getString(R.string.KYC2005IDCard));
                    if(documentType.equals("Passport")) tip_label.setText(getString(R.string.KYC2005Passport));
                    if(documentType.equals("ResidencePermit")) tip_label.setText(getString(R.string.KYC2005ResidencePermit));
                }else{
                    // An all-digit code is looked up as a string resource named KYC plus the code,
                    // so "1234" looks up KYC1234; any other code is used as the resource name as
                    // it stands.
                    if(errorCode.matches("\\d+")){
                        String resourceName = "KYC" + errorCode;
                        int resourceId = getResources().getIdentifier(resourceName, "string", getPackageName());
                        // getIdentifier returns 0 when no such string resource exists; in that
                        // case the label keeps its current text.
                        if (resourceId != 0) {
                            String resourceValue = getString(resourceId);
                            tip_label.setText(resourceValue);
                        }
                    }else{
                        String resourceName = errorCode;
                        int resourceId = getResources().getIdentifier(resourceName, "string", getPackageName());
                        if (resourceId != 0) {
                            String resourceValue = getString(resourceId);
                            tip_label.setText(resourceValue);
                        }
                    }
                }
            }
        }else{
            tip_label.setVisibility(View.GONE);
        }
        /*-----------------------------------------------------------*/

        //接受广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            hiddenSpinReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if(intent.getAction().equals("com.kycsdk.hiddenspinView")){
                        // On a 200 reply UploadResultRunnable leaves the spinner visible, so in
                        // that case this broadcast is what hides it.
                        spinView.setVisibility(View.GONE);
                    }
                }
            };

            successReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if(intent.getAction().equals("com.kycsdk.success")){
                        // A success broadcast ends the screen by returning to the host activity
                        // with backStatus KYCsuccess.
                        returnSuccess();
                    }
                }
            };

            failureReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if(intent.getAction().equals("com.kycsdk.failure")){
                        // A failure broadcast ends the screen in the same way as returnFailure's
                        // other caller, UploadResultRunnable.
                        returnFailure();
                    }
                }
            };

            registerReceiver(hiddenSpinReceiver, new IntentFilter("com.kycsdk.hiddenspinView"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(successReceiver, new IntentFilter("com.kycsdk.success"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(failureReceiver, new IntentFilter("com.kycsdk.failure"), Context.RECEIVER_NOT_EXPORTED);

        }else{
            hiddenSpinReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if(intent.getAction().equals("com.kycsdk.hiddenspinView")){
                        spinView.setVisibility(View.GONE);
                    }
                }
            };

            successReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if(intent.getAction().equals("com.kycsdk.success")){
                        returnSuccess();
                    }
                }
            };

            failureReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if(intent.getAction().equals("com.kycsdk.failure")){
                        returnFailure();
                    }
                }
            };

            // Here ContextCompat supplies the not-exported flag that registerReceiver only accepts
            // from API 33; the receivers match the ones in the other branch.
            ContextCompat.registerReceiver(this, hiddenSpinReceiver, new IntentFilter("com.kycsdk.hiddenspinView"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, successReceiver, new IntentFilter("com.kycsdk.success"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, failureReceiver, new IntentFilter("com.kycsdk.failure"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        //返回按钮监听事件
        backBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow and the hardware back key both lead to the same confirmation
                // dialog.
                showCancelDialog();
            }
        });

        //继续按钮监听事件
        nextBut.setOnClickListener(new FrontUploadListener(KYCFrontActivity.this));

        //相机选择按钮位置
        cameraBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                String photoCount = sharedPreferences.getString("KYCPHOTO", "");
                // On API 33+ the camera permission and three media permissions are requested
                // together. The picker opens once the camera and images are granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Android 13 及以上版本的逻辑
                    XXPermissions.with(KYCFrontActivity.this)
                            .permission(Permission.CAMERA)
                            .permission(Permission.READ_MEDIA_IMAGES)
                            .permission(Permission.READ_MEDIA_VIDEO)
                            .permission(Permission.READ_MEDIA_AUDIO)
                            .interceptor(new IPermissionInterceptor() {
                            })
                            .request(new OnPermissionCallback() {

                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    // onGranted can report only part of the request, with all set
                                    // to false. The camera opens only when both camera and image
                                    // access are in the granted list; video and audio are not
                                    // required.
                                    if (permissions.contains(Permission.CAMERA) && permissions.contains(Permission.READ_MEDIA_IMAGES)) {
                                        pickImage(1);
                                    }
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    OnPermissionCallback.super.onDenied(permissions, never);

                                    // never means the permission cannot be asked for again, so the
                                    // dialog offers a path to the app's settings page instead.
                                    if (never) {
                                        CenterDialog dialog;
                                        if(KYCConfig.day.equals("NIGHT")){
                                            dialog = new CenterDialog(getString(R.string.Pleasechangepermissions), KYCFrontActivity.this, R.layout.kyc_tip_night_permission_layot, new int[]{R.id.btn_yes,R.id.btn_no});
                                        }else{
                                            dialog = new CenterDialog(getString(R.string.Pleasechangepermissions), KYCFrontActivity.this, R.layout.kyc_tip_permission_layout, new int[]{R.id.btn_yes,R.id.btn_no});
                                        }
                                        CenterDialog permissionDialog = dialog;
                                        dialog.setOnCenterItemClickListener(new CenterDialog.CenterDialogClickListener() {
                                            @Override
                                            public void onCenterItemClick(CenterDialog clickedDialog,View view) {
                                                int id = view.getId();
                                                if (id == R.id.btn_yes) {
                                                    permissionDialog.dismiss();
                                                    // PermissionSettings.open runs after the dismiss;
                                                    // once the user returns from settings, the picker
                                                    // needs a fresh tap.
                                                    PermissionSettings.open(KYCFrontActivity.this);
                                                } else if (id == R.id.btn_no) {
                                                    permissionDialog.dismiss();
                                                }
                                            }
                                        });
                                        dialog.show();
                                    }
                                }
                            });

                } else {
                    // Android 13 以下版本继续使用原有逻辑
                    if (ContextCompat.checkSelfPermission(KYCFrontActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Below API 33 only storage read access is checked, for the camera as
                        // well. This class does not handle the answer to request code 100, so
                        // after granting the user taps again and reaches pickImage.
                        ActivityCompat.requestPermissions(KYCFrontActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                    } else {
                        pickImage(1);
                    }
                }
            }
        });


        //相册选择按钮位置
        photoBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                String photoCount = sharedPreferences.getString("KYCPHOTO", "");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Android 13 及以上版本的逻辑
                    XXPermissions.with(KYCFrontActivity.this)
                            .permission(Permission.CAMERA)
                            .permission(Permission.READ_MEDIA_IMAGES)
                            .permission(Permission.READ_MEDIA_VIDEO)
                            .permission(Permission.READ_MEDIA_AUDIO)
                            .interceptor(new IPermissionInterceptor() {
                            })
                            .request(new OnPermissionCallback() {

                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    if (permissions.contains(Permission.CAMERA) && permissions.contains(Permission.READ_MEDIA_IMAGES)) {
                                        // Like the camera button, the gallery requires both camera
                                        // and image access in the granted list before it opens.
                                        pickImage(2);
                                    }
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    OnPermissionCallback.super.onDenied(permissions, never);
                                    if (never) {
                                        CenterDialog dialog;
                                        if(KYCConfig.day.equals("NIGHT")){
                                            dialog = new CenterDialog(getString(R.string.Pleasechangepermissions2), KYCFrontActivity.this, R.layout.kyc_tip_night_permission_photo, new int[]{R.id.btn_yes,R.id.btn_no});
                                        }else{
                                            dialog = new CenterDialog(getString(R.string.Pleasechangepermissions2), KYCFrontActivity.this, R.layout.kyc_tip_permission_photo, new int[]{R.id.btn_yes,R.id.btn_no});
                                        }
                                        CenterDialog permissionDialog = dialog;
                                        dialog.setOnCenterItemClickListener(new CenterDialog.CenterDialogClickListener() {
                                            @Override
                                            public void onCenterItemClick(CenterDialog clickedDialog,View view) {
                                                int id = view.getId();
                                                if (id == R.id.btn_yes) {
                                                    permissionDialog.dismiss();
                                                    PermissionSettings.open(KYCFrontActivity.this);
                                                } else if (id == R.id.btn_no) {
                                                    permissionDialog.dismiss();
                                                }
                                            }
                                        });
                                        dialog.show();
                                    }
                                }
                            });


                } else {
                    // Android 13 以下版本继续使用原有逻辑
                    if (ContextCompat.checkSelfPermission(KYCFrontActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Below API 33 this requests the same storage read access as the camera
                        // button; once it is granted, a new tap opens the gallery.
                        ActivityCompat.requestPermissions(KYCFrontActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                    } else {
                        pickImage(2);
                    }
                }
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver unregistered here was registered unconditionally in onCreate, so every
        // call has a matching registration.
        unregisterReceiver(hiddenSpinReceiver);
        unregisterReceiver(successReceiver);
        unregisterReceiver(failureReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // The first back press opens the cancel dialog and is not passed to super, so the key does
        // not finish the activity by itself. Repeats from a held key, and all other keys, get the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            showCancelDialog();
            return false;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
    public void showCancelDialog(){
        // The two branches differ only in the dialog layout they inflate; the handling of the yes
        // and no taps is the same.
        if(KYCConfig.day.equals("NIGHT")){
            CenterDialog dialog = new CenterDialog("Do you want to cancel the process?", this, R.layout.kyc_tip_night_view_layout, new int[]{R.id.btn_yes, R.id.btn_no});
            dialog.setOnCenterItemClickListener(new CenterDialog.CenterDialogClickListener() {
                @Override
                public void onCenterItemClick(CenterDialog clickedDialog, View view) {
                    int id = view.getId();
                    if (id == R.id.btn_yes) {
                        dialog.dismiss();
                        // With CLEAR_TOP, if the host activity is already in the task, the
                        // activities above it are finished and it is brought forward.
                        Intent intent = new Intent(KYCFrontActivity.this, getHostContext(KYCFrontActivity.this).getClass());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // backStatus "KYCback" marks a cancel, as returnSuccess and
                        // returnFailure mark theirs.
                        intent.putExtra("backStatus","KYCback");
                        intent.putExtra("resultCode","1003");
                        startActivity(intent);
                        //返回监听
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

        }else{
            CenterDialog dialog = new CenterDialog("Do you want to cancel the process?", this, R.layout.kyc_tip_view_layout, new int[]{R.id.btn_yes, R.id.btn_no});
            dialog.setOnCenterItemClickListener(new CenterDialog.CenterDialogClickListener() {
                @Override
                public void onCenterItemClick(CenterDialog clickedDialog, View view) {
                    int id = view.getId();
                    if (id == R.id.btn_yes) {
                        dialog.dismiss();
                        // This is the same exit as in the night branch: the host activity is
                        // started with backStatus KYCback and resultCode 1003.
                        Intent intent = new Intent(KYCFrontActivity.this, getHostContext(KYCFrontActivity.this).getClass());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("backStatus","KYCback");
                        intent.putExtra("resultCode","1003");
                        startActivity(intent);
                        //返回监听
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
    }

    /**
     * Sets the JVM default Locale and updates this context's Resources configuration in place. As
     * a result, later getString calls pick strings for languageCode; for example, "fr" selects
     * values-fr strings where they exist.
     */
    public void setAppLocale(Context context, String languageCode) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);

        // From API 24 the locale is set through setLocale; older versions write the public locale
        // field directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }

        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * 1 opens the camera and 2 opens the gallery; any other value does nothing.
     */
    public void pickImage(int num){
        if(num == 1){
            openCamera();
        }
        if(num == 2){
            openGallery();
        }
    }

    public final void openGallery() {
        // The flag stays false until the picker reports a result or a cancel, so a second tap made
        // meanwhile is dropped.
        if (!canCapture) return;
        canCapture = false;
        int imageType = SelectMimeType.ofImage();
        // A single-select image gallery, laid out four thumbnails per row, with the image engine
        // from ImageEngineProvider.
        PictureSelector.create(this)
                .openGallery(imageType)
                .setMaxSelectNum(1)
                .setImageEngine(ImageEngineProvider.getEngine())
                .setImageSpanCount(4)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // The view updates are posted to the UI thread so that they do not depend
                        // on which thread delivers the result callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // With at most one item selected, index 0 is the chosen image.
                                // getRealPath gives a file path that both File and BitmapFactory
                                // read.
                                String imagePath = result.get(0).getRealPath();
                                long fileSize = new File(imagePath).length();
                                // 大于5MB
                                if (fileSize > 5 * 1024 * 1024) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = false;
                                    // A sample size of 2 halves each side: a 4000 × 3000 photo
                                    // decodes to 2000 × 1500, a quarter of the pixels.
                                    options.inSampleSize = 2;
                                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                                    // decodeFile returns null for a file it cannot decode. The
                                    // flag is then reset, and the earlier preview and base64Image
                                    // are kept.
                                    if (bitmap == null) {
                                        canCapture = true;
                                        return;
                                    }
                                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                    // PNG is lossless, so the quality value 80 has no effect on
                                    // the bytes produced.
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
                                    previewKYCImage.setImageBitmap(bitmap);
                                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                                    // NO_WRAP keeps the Base64 text on one line, because
                                    // FrontUploadListener places it inside a JSON string, where
                                    // raw line breaks are not allowed.
                                    base64Image = Base64.encodeToString(byteArray, Base64.NO_WRAP);
                                } else {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = false;
                                options.inSampleSize = 2;
                                Bitmap bitmap = BitmapFactory.decodeFile(imagePath,options);
                                if (bitmap == null) {
                                    canCapture = true;
                                    return;
                                }
                                previewKYCImage.setImageBitmap(bitmap);
                                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
                                    //压缩后转换base64
                                byte[] byteArray = byteArrayOutputStream.toByteArray();
                                base64Image = Base64.encodeToString(byteArray, Base64.NO_WRAP);
                                }
                                // Next first becomes visible only after a pick succeeds;
                                // canCapture is restored last, once the preview and base64Image
                                // are both updated.
                                nextBut.setVisibility(View.VISIBLE);
                                canCapture = true;
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling the picker re-enables picking and leaves any earlier image in
                        // place.
                        canCapture = true;
                    }
                });
    }

    /**
     * Does the same work as openGallery, but takes a new photo with the camera; after a success it
     * also relabels the camera button for a retake.
     */
    public final void openCamera() {
        if (!canCapture) return;
        canCapture = false;
        int imageType = SelectMimeType.ofImage();
        PictureSelector.create(this)
                .openCamera(imageType)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The captured photo's path is read the same way as a gallery
                                // pick, taking the first item of the result list.
                                String imagePath = result.get(0).getRealPath();
                                long fileSize = new File(imagePath).length();
                                // 大于5MB
                                if (fileSize > 5 * 1024 * 1024) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = false;
                                    options.inSampleSize = 2;
                                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                                    // When the capture cannot be decoded, the flag is reset so the
                                    // user can try again; the preview and base64Image keep their
                                    // earlier values.
                                    if (bitmap == null) {
                                        canCapture = true;
                                        return;
                                    }
                                    previewKYCImage.setImageBitmap(bitmap);
                                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
                                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                                    base64Image = Base64.encodeToString(byteArray, Base64.NO_WRAP);
                                } else {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = false;
                                    options.inSampleSize = 2;
                                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                                    if (bitmap == null) {
                                        canCapture = true;
                                        return;
                                    }
                                    previewKYCImage.setImageBitmap(bitmap);
                                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
                                    //压缩后转换base64
                                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                                    // The single-line Base64 PNG replaces any earlier capture and
                                    // is the value FrontUploadListener uploads.
                                    base64Image = Base64.encodeToString(byteArray, Base64.NO_WRAP);
                                }

                                // The camera button is relabelled only when a capture succeeds;
                                // gallery picks leave its text unchanged.
                                cameraBut.setText(getString(R.string.reTakeAPicture));
                                nextBut.setVisibility(View.VISIBLE);
                                canCapture = true;
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        canCapture = true;
                    }
                });
    }
    public void returnFailure(){
        // Unlike the cancel exit, this intent carries no resultCode extra, only backStatus
        // KYCfailure.
        Intent intent = new Intent(KYCFrontActivity.this, getHostContext(KYCFrontActivity.this).getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backStatus","KYCfailure");
        startActivity(intent);
        //失败监听
        KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
        if(kycConnectionTools != null){
            // The KYCConnectionTools listener hears onCerFailure after the host activity has been
            // started.
            kycConnectionTools.getListener().onCerFailure();
        }

    }
    public void returnSuccess(){
        // This exit is shaped like returnFailure, but it sets backStatus to KYCsuccess and calls
        // onCerSuccess.
        Intent intent = new Intent(KYCFrontActivity.this, getHostContext(KYCFrontActivity.this).getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backStatus","KYCsuccess");
        startActivity(intent);
        //成功监听
        KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
        if(kycConnectionTools != null){
            kycConnectionTools.getListener().onCerSuccess();
        }
    }
}
