/*
 * Captures a photo of a document's back side and returns the user to the calling screen with the
 * outcome. onCreate reads the Intent extras, styles views from KYCConfig, picks an error tip,
 * registers three broadcast receivers and wires the buttons. The camera and photo buttons obtain
 * permissions and call pickMedia, which opens openCamera or openGallery; the image is decoded,
 * previewed and kept in imageBase64 for UploadClickListener. pickerReady is false while a picker
 * is open, and that blocks both a second picker and the upload. Each exit starts the caller's
 * activity class with FLAG_ACTIVITY_CLEAR_TOP and a backStatus extra, then notifies the
 * KYCConnectionTools listener if one is set.
 */
package com.zallalin.main_kyc;

import android.Manifest;
import android.annotation.SuppressLint;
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

public class KYCBackActivity extends FragmentActivity  {

    /**
     * Instance of the class named by the "contextClassName" extra, built by reflection in
     * onCreate. Only its runtime class is used, as the target of the return Intent. It stays null
     * when loading or instantiating that class fails.
     */
    public Context targetContext;

    public ImageView backButton;
    public Button nextButton;
    public Button cameraButton;
    public Button photoButton;
    public ImageView previewImage;
    public TextView topLabel;
    public TextView textLabel;
    public TextView tipLabel;
    /**
     * True while no picker is open. openCamera and openGallery set it to false, then set it back
     * to true on cancel, on a decode failure and after a successful decode. UploadClickListener
     * ignores taps while it is false.
     */
    public Boolean pickerReady;
    public SpinKitView spinner;

    /**
     * Shared with UploadClickListener, which posts the upload through it.
     */
    public ApiClient apiClient = new ApiClient();

    /**
     * Read from the "ProofRequestId" extra and sent as the ProofRequestId field of the upload
     * JSON.
     */
    public String proofRequestId;
    /**
     * Read from the "signalRError" extra. A non-empty value shows tipLabel. Its text comes from
     * one of three things: a known code, a digit string mapped to a "KYC" resource, or a string
     * resource name.
     */
    public String signalRError;

    /**
     * Base URL from the "kycurl" extra; UploadClickListener appends "/api/kyc/back-id" to it.
     */
    public String kycUrl;
    public String documentType;

    public String defaultDocumentType = "IDCARD";

    /**
     * Base64 text, with no line breaks, of the PNG-compressed preview bitmap. It stays null until
     * a picker result decodes, and each later decode replaces it. UploadClickListener puts it in
     * the Data field.
     */
    public String imageBase64;

    /**
     * Created and registered in onCreate and unregistered in onDestroy. One hides the spinner; the
     * other two call returnWithSuccess or returnWithFailure.
     */
    public KYCBroadcastReceiver hiddenSpinReceiver;
    public KYCBroadcastReceiver successReceiver;
    public KYCBroadcastReceiver failureReceiver;

    public int sourceType = 1;

    /**
     * Resumes opening a picker after another screen returns with RESULT_OK. Request code 103 leads
     * to the camera (pickMedia(1)) and 104 to the gallery (pickMedia(2)). If READ_EXTERNAL_STORAGE
     * is still missing, it is requested again with code 100 and no picker opens. Any other code,
     * or a result other than OK, does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 103) {
            if (resultCode == RESULT_OK) {
                int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                }else {
                    pickMedia(1);
                }
            }

        }else if (requestCode == 104) {
            if (resultCode == RESULT_OK) {
                int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                }else {
                    pickMedia(2);
                }
            }

        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView, so strings in the inflated layout and later
        // getString calls use the language in KYCConfig.currentLanguage.
        setLocale(this, KYCConfig.currentLanguage);
        // Only the exact value "NIGHT" selects the night layout; any other value uses the day
        // layout. The same test picks the text colors, button styling and dialog layouts below.
        if (KYCConfig.day.equals("NIGHT")){
            setContentView(R.layout.activity_kyc_night_back_layout);
        }else {
            setContentView(R.layout.activity_kyc_back_layout);
        }

        backButton = findViewById(R.id.iv_left);
        pickerReady = true;
        nextButton = findViewById(R.id.kyc_back_next);
        cameraButton = findViewById(R.id.kyc_back_camera);
        photoButton = findViewById(R.id.kyc_back_photo);
        previewImage = findViewById(R.id.kyc_back_image);
        tipLabel = findViewById(R.id.kyc_back_tip);
        spinner = findViewById(R.id.home_kyc_spin);

        // The caller passes its own class name, and Class.newInstance needs a public no-argument
        // constructor. On any of the three caught exceptions, the stack trace is printed and
        // targetContext stays null.
        String contextClassName = getIntent().getStringExtra("contextClassName");
        try {
            Class<?> contextClass = Class.forName(contextClassName);
            targetContext = (Context) contextClass.newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }

        proofRequestId = getIntent().getStringExtra("ProofRequestId");
        signalRError = getIntent().getStringExtra("signalRError");
        documentType = getIntent().getStringExtra("documentType");
        topLabel = findViewById(R.id.kyc_topLabel);
        textLabel = findViewById(R.id.kyc_textLabel);

        kycUrl = getIntent().getStringExtra("kycurl");

        // setTextSize(float) reads the KYCConfig values as scaled pixels (sp).
        topLabel.setTextSize(KYCConfig.textfont);
        textLabel.setTextSize(KYCConfig.textSecondfont);
        tipLabel.setTextSize(KYCConfig.textErrorfont);
        if (KYCConfig.day.equals("NIGHT")){
            // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a few color names, and throws
            // IllegalArgumentException on any other string. The KYCConfig color values must
            // therefore be in one of those forms.
            topLabel.setTextColor(Color.parseColor(KYCConfig.textNightColor));
            textLabel.setTextColor(Color.parseColor(KYCConfig.textSecondNightColor));
            tipLabel.setTextColor(Color.parseColor(KYCConfig.textErrorNightColor));
        }else {
            topLabel.setTextColor(Color.parseColor(KYCConfig.textColor));
            textLabel.setTextColor(Color.parseColor(KYCConfig.textSecondColor));
            tipLabel.setTextColor(Color.parseColor(KYCConfig.textErrorColor));
        }

        // Buttons are restyled only in day mode; the night layout keeps the button look it defines
        // itself.
        if (!KYCConfig.day.equals("NIGHT")){
            // Button style configuration
            GradientDrawable cameraDrawable = new GradientDrawable();
            cameraDrawable.setColor(Color.parseColor(KYCConfig.buttonBackColor));
            // The KYCConfig radius is in dp and is converted to pixels for the screen density; for
            // example, 8 dp on a density of 2.0 gives 16 px.
            cameraDrawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, KYCConfig.buttonRadius, this.getResources().getDisplayMetrics()));
            // View.setBackground exists from API 16 (JELLY_BEAN); older devices fall back to
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                cameraButton.setBackground(cameraDrawable);
            } else {
                cameraButton.setBackgroundDrawable(cameraDrawable);
            }
            cameraButton.setTextColor(Color.parseColor(KYCConfig.buttonColor));
            cameraButton.setTextSize(KYCConfig.buttonFont);

            // The photo button uses the separate "Second" color, radius and font settings, while
            // the next button below reuses the camera button's settings.
            GradientDrawable photoDrawable = new GradientDrawable();
            photoDrawable.setColor(Color.parseColor(KYCConfig.buttonSecondBackColor));
            photoDrawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, KYCConfig.buttonSecondRadius, this.getResources().getDisplayMetrics()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                photoButton.setBackground(photoDrawable);
            } else {
                photoButton.setBackgroundDrawable(photoDrawable);
            }
            photoButton.setTextColor(Color.parseColor(KYCConfig.buttonSecondColor));
            photoButton.setTextSize(KYCConfig.buttonSecondFont);

            GradientDrawable nextDrawable = new GradientDrawable();
            nextDrawable.setColor(Color.parseColor(KYCConfig.buttonBackColor));
            nextDrawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, KYCConfig.buttonRadius, this.getResources().getDisplayMetrics()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                nextButton.setBackground(nextDrawable);
            } else {
                nextButton.setBackgroundDrawable(nextDrawable);
            }
            nextButton.setTextColor(Color.parseColor(KYCConfig.buttonColor));
            nextButton.setTextSize(KYCConfig.buttonFont);
        }

        // The tip is shown whenever signalRError is non-empty. Its text is set only when
        // documentType is also non-empty; otherwise the layout's own text stays.
        if (!signalRError.isEmpty()) {
            tipLabel.setVisibility(TextView.VISIBLE);

            if (!documentType.isEmpty()) {
                // For the codes "2007", "2002" and "2005", the message depends on documentType,
                // which must match "IDCard", "Passport" or "ResidencePermit" exactly. Any other
                // type leaves the text unchanged.
                if (signalRError.equals("2007")) {
                    if (documentType.equals("IDCard")) {
                        tipLabel.setText(getString(R.string.KYC2007IDCard));
                    }

                    if (documentType.equals("Passport")) {
                        tipLabel.setText(getString(R.string.KYC2007Passport));
                    }

                    if (documentType.equals("ResidencePermit")) {
                        tipLabel.setText(getString(R.string.KYC2007ResidencePermit));
                    }
                }else if (signalRError.equals("2002")) {
                    if (documentType.equals("IDCard")) {
                        tipLabel.setText(getString(R.string.KYC2002IDCard));
                    }

                    if (documentType.equals("Passport")) {
                        tipLabel.setText(getString(R.string.KYC2002Passport));
                    }

                    if (documentType.equals("ResidencePermit")) {
                        tipLabel.setText(getString(R.string.KYC2002ResidencePermit));
                    }
                }else if (signalRError.equals("2005")) {
                    if (documentType.equals("IDCard")) {
                        tipLabel.setText(getString(R.string.KYC2005IDCard));
                    }

                    if (documentType.equals("Passport")) {
                        tipLabel.setText(getString(R.string.KYC2005Passport));
                    }

                    if (documentType.equals("ResidencePermit")) {
                        tipLabel.setText(getString(R.string.KYC2005ResidencePermit));
                    }
                } else {
                    // Any other all-digit code is looked up as a string resource named "KYC" plus
                    // the code; for example, "123" looks for KYC123. A value containing non-digits
                    // is used as the resource name itself.
                    if (signalRError.matches("\\d+")) {
                        String stringName = "KYC"+signalRError;
                        // getIdentifier returns 0 when no such string exists in this package, and
                        // the tip then keeps its layout text.
                        int resourceId = getResources().getIdentifier(stringName, "string", getPackageName());

                        if (resourceId != 0) {
                            String retrievedString = getString(resourceId);
                            tipLabel.setText(retrievedString);
                        }
                    } else {
                        // 动态获取字符串
                        String variableName = signalRError;
                        int resourceId = getResources().getIdentifier(variableName, "string", getPackageName());
                        if (resourceId != 0) {
                            String retrievedString = getString(resourceId);
                            tipLabel.setText(retrievedString);
                        }
                    }
                }
            }

        }else {
            tipLabel.setVisibility(TextView.GONE);
        }

        // Both branches build the same three receivers. On API 33 (TIRAMISU) and later, the flag
        // goes straight to Activity.registerReceiver; below that, ContextCompat.registerReceiver
        // takes the same flag. RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from
        // reaching these receivers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            hiddenSpinReceiver  = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.kycsdk.hiddenspinView")) {
                        // Hides the spinner that UploadClickListener makes visible when the upload
                        // starts.
                        spinner.setVisibility(View.GONE);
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
            registerReceiver(hiddenSpinReceiver, new IntentFilter("com.kycsdk.hiddenspinView"), RECEIVER_NOT_EXPORTED);
            registerReceiver(successReceiver, new IntentFilter("com.kycsdk.success"), RECEIVER_NOT_EXPORTED);
            registerReceiver(failureReceiver, new IntentFilter("com.kycsdk.failure"), RECEIVER_NOT_EXPORTED);
        }else {
            hiddenSpinReceiver  = new KYCBroadcastReceiver() {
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

            ContextCompat.registerReceiver(this, hiddenSpinReceiver, new IntentFilter("com.kycsdk.hiddenspinView"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, successReceiver, new IntentFilter("com.kycsdk.success"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, failureReceiver, new IntentFilter("com.kycsdk.failure"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        // Asks for confirmation before leaving; day and night modes differ only in the dialog
        // layout. "Yes" reopens the caller's activity with backStatus "KYCback" and calls
        // onCerBack on the listener when KYCConfig holds connection tools. "No" just closes the
        // dialog.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (KYCConfig.day.equals("NIGHT")){
                    CenterDialog dialog = new CenterDialog("Do you want to cancel the process?", KYCBackActivity.this, R.layout.kyc_tip_night_view_layout, new int[]{R.id.btn_yes,R.id.btn_no });
                    dialog.setOnCenterItemClickListener(new CenterDialog.CenterDialogClickListener() {
                        @Override
                        public void onCenterItemClick(CenterDialog clickedDialog, View view) {
                            int id = view.getId();
                            if(id == R.id.btn_yes){
                                dialog.dismiss();
                                Intent intent = new Intent(KYCBackActivity.this, getTargetContext(KYCBackActivity.this).getClass());
                                // If the caller's activity is already in the task,
                                // FLAG_ACTIVITY_CLEAR_TOP finishes every activity above it, this
                                // one included.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("backStatus", "KYCback");
                                startActivity(intent);
                                KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
                                if (kycConnectionTools != null) {
                                    kycConnectionTools.getListener().onCerBack();
                                }
                            } else if(id == R.id.btn_no){
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                }else {
                    CenterDialog dialog = new CenterDialog("Do you want to cancel the process?", KYCBackActivity.this, R.layout.kyc_tip_view_layout, new int[]{R.id.btn_yes,R.id.btn_no });
                    dialog.setOnCenterItemClickListener(new CenterDialog.CenterDialogClickListener() {
                        @Override
                        public void onCenterItemClick(CenterDialog clickedDialog, View view) {
                            int id = view.getId();
                            if(id == R.id.btn_yes){
                                dialog.dismiss();
                                Intent intent = new Intent(KYCBackActivity.this, getTargetContext(KYCBackActivity.this).getClass());
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("backStatus", "KYCback");
                                startActivity(intent);
                                KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
                                if (kycConnectionTools != null) {
                                    kycConnectionTools.getListener().onCerBack();
                                }
                            } else if(id == R.id.btn_no){
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });

        // Upload logic lives in UploadClickListener, which reads this activity's public fields.
        nextButton.setOnClickListener(new UploadClickListener(this));

        // On API 33 and later, the camera, image, video and audio permissions are requested
        // together through XXPermissions. Below that, only READ_EXTERNAL_STORAGE is checked; if it
        // is missing, it is requested with code 100 and the camera does not open on this tap.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences preferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                String storedData = preferences.getString("KYCPHOTO", "");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    XXPermissions.with(KYCBackActivity.this)
                            .permission(Permission.CAMERA)
                            .permission(Permission.READ_MEDIA_IMAGES)
                            .permission(Permission.READ_MEDIA_VIDEO)
                            .permission(Permission.READ_MEDIA_AUDIO)
                            .interceptor(new IPermissionInterceptor() {

                            })
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                    OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                                    // A settings dialog appears only when a permission is denied
                                    // permanently (doNotAskAgain). An ordinary denial leaves the
                                    // screen as it was.
                                    if (doNotAskAgain) {
                                        CenterDialog dialog;
                                        if (KYCConfig.day.equals("NIGHT")){
                                            dialog = new CenterDialog(getString(R.string.Pleasechangepermissions), KYCBackActivity.this, R.layout.kyc_tip_night_permission_layot, new int[]{R.id.btn_yes,R.id.btn_no });
                                        }else {
                                            dialog = new CenterDialog(getString(R.string.Pleasechangepermissions), KYCBackActivity.this, R.layout.kyc_tip_permission_layout, new int[]{R.id.btn_yes,R.id.btn_no });
                                        }
                                        dialog.setOnCenterItemClickListener(new CenterDialog.CenterDialogClickListener() {
                                            @Override
                                            public void onCenterItemClick(CenterDialog clickedDialog, View view) {
                                                int id = view.getId();
                                                if(id == R.id.btn_yes){
                                                    dialog.dismiss();
                                                    // "Yes" dismisses the dialog and passes this
                                                    // activity to PermissionSettings.open, so the
                                                    // permission can be changed outside the app.
                                                    PermissionSettings.open(KYCBackActivity.this);
                                                } else if(id == R.id.btn_no){
                                                    dialog.dismiss();
                                                }
                                            }
                                        });
                                        dialog.show();
                                    }
                                }

                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    // Without the camera or images nothing opens; the user has
                                    // to tap again.
                                    if (permissions.contains(Permission.CAMERA) && permissions.contains(Permission.READ_MEDIA_IMAGES)) {
                                         pickMedia(1);
                                    }
                                }
                            });
                }else {
                    int permissionCheck = ContextCompat.checkSelfPermission(KYCBackActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(KYCBackActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                    }else {
                        pickMedia(1);
                    }
                }
            }

        });

        // Same flow as the camera button, except that success opens the gallery with pickMedia(2)
        // and the denial dialog uses the photo-specific text and layouts.
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                String storedData = preferences.getString("KYCPHOTO", "");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    XXPermissions.with(KYCBackActivity.this)
                            .permission(Permission.CAMERA)
                            .permission(Permission.READ_MEDIA_IMAGES)
                            .permission(Permission.READ_MEDIA_VIDEO)
                            .permission(Permission.READ_MEDIA_AUDIO)
                            .interceptor(new IPermissionInterceptor() {

                            })
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                    OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                                    if (doNotAskAgain) {
                                        CenterDialog dialog;
                                        if (KYCConfig.day.equals("NIGHT")){
                                            dialog = new CenterDialog(getString(R.string.Pleasechangepermissions2), KYCBackActivity.this, R.layout.kyc_tip_night_permission_photo, new int[]{R.id.btn_yes,R.id.btn_no });
                                        }else {
                                            dialog = new CenterDialog(getString(R.string.Pleasechangepermissions2), KYCBackActivity.this, R.layout.kyc_tip_permission_photo, new int[]{R.id.btn_yes,R.id.btn_no });
                                        }

                                        dialog.setOnCenterItemClickListener(new CenterDialog.CenterDialogClickListener() {
                                            @Override
                                            public void onCenterItemClick(CenterDialog clickedDialog, View view) {
                                                int id = view.getId();
                                                if(id == R.id.btn_yes){
                                                    dialog.dismiss();
                                                    PermissionSettings.open(KYCBackActivity.this);
                                                } else if(id == R.id.btn_no){
                                                    dialog.dismiss();
                                                }
                                            }
                                        });
                                        dialog.show();
                                    }
                                }

                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    // The list holds the granted permissions. The gallery opens
                                    // only when both camera and images are among them, whatever
                                    // happened to video and audio.
                                    if (permissions.contains(Permission.CAMERA) && permissions.contains(Permission.READ_MEDIA_IMAGES)) {
                                        pickMedia(2);
                                    }
                                }
                            });
                }else {
                    int permissionCheck = ContextCompat.checkSelfPermission(KYCBackActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(KYCBackActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                    }else {
                        pickMedia(2);
                    }
                }
            }
        });

    }

    /**
     * Returns the instance field so anonymous listeners and receivers can reach it. The value is
     * null when the reflection in onCreate failed.
     */
    public static Context getTargetContext(KYCBackActivity instance) {
        return instance.targetContext;
    }

    /**
     * Opens the camera when pickerReady allows it and turns the first result into a preview and
     * imageBase64. Each file is decoded with inSampleSize 2, which halves width and height: a
     * 4000x3000 photo becomes 2000x1500, a quarter of the pixels. On success, the camera button is
     * relabelled, the next button is shown and pickerReady is reset.
     */
    public final void openCamera() {
        // Ignores the call while another picker is open, so a double tap cannot start a second
        // camera session.
        if (!pickerReady) {
            return;
        }
        pickerReady = false;
        PictureSelector.create(KYCBackActivity.this)
                .openCamera(SelectMimeType.ofImage())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // The result handling updates views, so it runs on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the first item is used. Its real path points at the file on
                                // disk, whose length drives the size test below.
                                String path = result.get(0).getRealPath();
                                File file = new File(path);
                                long fileSizeInBytes = file.length();
                                Bitmap bitmap = null;
                                ByteArrayOutputStream baos = null;

                                // The threshold is 5 * 1024 * 1024 = 5,242,880 bytes. Files above
                                // and below it go through the same decode, compress and encode
                                // steps; the branches differ only in whether the preview is set
                                // before or after compressing.
                                if (fileSizeInBytes > 5 * 1024 * 1024) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    // False means the pixels are fully decoded, rather than only
                                    // the image bounds being read.
                                    options.inJustDecodeBounds = false;
                                    options.inSampleSize = 2;

                                    bitmap = BitmapFactory.decodeFile(path, options);
                                    // decodeFile returns null when the file cannot be decoded. The
                                    // picker is then freed again, and the previous preview and
                                    // imageBase64 stay as they were.
                                    if (bitmap == null) {
                                        pickerReady = true;
                                        return;
                                    }

                                    baos = new ByteArrayOutputStream();

                                    // PNG is lossless, so the quality value 80 is ignored and the
                                    // output depends only on the bitmap.
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);

                                    previewImage.setImageBitmap(bitmap);

                                    byte[] imageBytes = baos.toByteArray();

                                    // NO_WRAP leaves out line breaks, so the string fits on one
                                    // line inside the JSON body.
                                    imageBase64 = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                                } else {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = false;
                                    options.inSampleSize = 2;

                                    bitmap = BitmapFactory.decodeFile(path, options);
                                    if (bitmap == null) {
                                        pickerReady = true;
                                        return;
                                    }

                                    previewImage.setImageBitmap(bitmap);

                                    baos = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);

                                    byte[] imageBytes = baos.toByteArray();

                                    imageBase64 = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                                }
                                // Only the camera path relabels the camera button; the gallery
                                // path leaves it as it is.
                                cameraButton.setText(getString(R.string.reTakeAPicture));
                                nextButton.setVisibility(View.VISIBLE);
                                pickerReady = true;
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        // Closing the camera without a result frees the picker for the next tap
                        // and keeps the current image.
                        pickerReady = true;
                    }
                });
    }

    /**
     * Gallery variant of openCamera. It allows one selection, shows four thumbnails per row, and
     * decodes the same way.
     */
    public final void openGallery() {
        if (!pickerReady) {
            return;
        }

        pickerReady = false;
        // The gallery shows only images, and its thumbnails load through the engine from
        // ImageEngineProvider.
        PictureSelector.create(KYCBackActivity.this)
                .openGallery(SelectMimeType.ofImage())
                .setMaxSelectNum(1)
                .setImageEngine(ImageEngineProvider.getEngine())
                .setImageSpanCount(4)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String path = result.get(0).getRealPath();
                                File file = new File(path);
                                long fileSizeInBytes = file.length();
                                Bitmap bitmap = null;
                                ByteArrayOutputStream baos = null;

                                // Uses the same 5,242,880-byte split and the same work in each
                                // branch as the camera path. Here, though, the next button and
                                // pickerReady are set inside each branch instead of after it.
                                if (fileSizeInBytes > 5 * 1024 * 1024) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = false;
                                    options.inSampleSize = 2;

                                    bitmap = BitmapFactory.decodeFile(path, options);
                                    if (bitmap == null) {
                                        pickerReady = true;
                                        return;
                                    }

                                    baos = new ByteArrayOutputStream();

                                    bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);

                                    previewImage.setImageBitmap(bitmap);
                                    byte[] imageBytes = baos.toByteArray();
                                    imageBase64 = Base64.encodeToString(imageBytes, Base64.NO_WRAP);

                                    nextButton.setVisibility(View.VISIBLE);
                                    pickerReady = true;

                                } else {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = false;
                                    options.inSampleSize = 2;

                                    bitmap = BitmapFactory.decodeFile(path, options);
                                    if (bitmap == null) {
                                        pickerReady = true;
                                        return;
                                    }

                                    previewImage.setImageBitmap(bitmap);

                                    baos = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
                                    byte[] imageBytes = baos.toByteArray();
                                    imageBase64 = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                                    nextButton.setVisibility(View.VISIBLE);
                                    pickerReady = true;
                                }

                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling keeps the current preview and imageBase64 and frees the
                        // picker for the next tap.
                        pickerReady = true;
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the three receivers registered in onCreate so they do not outlive the activity.
        unregisterReceiver(hiddenSpinReceiver);
        unregisterReceiver(successReceiver);
        unregisterReceiver(failureReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back-key event (repeat count 0) is handled here. It shows the same
        // confirmation as the back button and returns false without passing the event to super.
        // Repeated events and other keys go to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (KYCConfig.day.equals("NIGHT")){
                CenterDialog dialog = new CenterDialog("Do you want to cancel the process?", this, R.layout.kyc_tip_night_view_layout, new int[]{R.id.btn_yes,R.id.btn_no });
                dialog.setOnCenterItemClickListener(new CenterDialog.CenterDialogClickListener() {
                    @Override
                    public void onCenterItemClick(CenterDialog clickedDialog, View view) {
                        int id = view.getId();
                        if(id == R.id.btn_yes){
                            dialog.dismiss();
                            Intent intent = new Intent(KYCBackActivity.this, getTargetContext(KYCBackActivity.this).getClass());
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("backStatus", "KYCback");
                            startActivity(intent);
                            KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
                            if (kycConnectionTools != null) {
                                kycConnectionTools.getListener().onCerBack();
                            }
                        } else if(id == R.id.btn_no){
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }else {

                CenterDialog dialog = new CenterDialog("Do you want to cancel the process?", this, R.layout.kyc_tip_view_layout, new int[]{R.id.btn_yes,R.id.btn_no });
                dialog.setOnCenterItemClickListener(new CenterDialog.CenterDialogClickListener() {
                    @Override
                    public void onCenterItemClick(CenterDialog clickedDialog, View view) {
                        int id = view.getId();
                        if(id == R.id.btn_yes){
                            dialog.dismiss();
                            Intent intent = new Intent(KYCBackActivity.this, getTargetContext(KYCBackActivity.this).getClass());
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("backStatus", "KYCback");
                            startActivity(intent);
                            KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
                            if (kycConnectionTools != null) {
                                kycConnectionTools.getListener().onCerBack();
                            }
                        } else if(id == R.id.btn_no){
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
            return false;
        }else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Sets both the JVM default locale and the locale in this context's resource configuration,
     * then applies it with updateConfiguration. A code such as "en" becomes new Locale("en"). API
     * 24 (N) and later use setLocale; older versions assign the locale field directly.
     */
    public void setLocale(Context context, String languageCode) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();

        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * The value 1 opens the camera and 2 the gallery; any other value does nothing. The parameter
     * hides the sourceType field, which this method neither reads nor changes.
     */
    public void pickMedia(int sourceType) {
        if (sourceType == 1){
            openCamera();
        }
        if (sourceType == 2){
            openGallery();
        }
    }

    /**
     * Called by successReceiver. Reopens the caller's activity with backStatus "KYCsuccess", then
     * calls onCerSuccess on the listener from KYCConfig's connection tools, if those are set.
     */
    public void returnWithSuccess() {
        Intent intent = new Intent(KYCBackActivity.this, getTargetContext(KYCBackActivity.this).getClass());
        // 如果要清除Activity栈，可以使用以下标志
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backStatus", "KYCsuccess");
        startActivity(intent);
        KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
        if (kycConnectionTools != null) {
            kycConnectionTools.getListener().onCerSuccess();
        }
    }

    /**
     * Called by failureReceiver and, after a failed upload, by UploadErrorRunnable. Sends
     * backStatus "KYCfailure", then calls onCerFailure in the same way.
     */
    public void returnWithFailure() {
        Intent intent = new Intent(KYCBackActivity.this, getTargetContext(KYCBackActivity.this).getClass());
        // 如果要清除Activity栈，可以使用以下标志
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backStatus", "KYCfailure");
        startActivity(intent);
        KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
        if (kycConnectionTools != null) {
            kycConnectionTools.getListener().onCerFailure();
        }
    }
}
