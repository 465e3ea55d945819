/*
 * Runs the liveness step of a KYC flow: on creation it applies the configured language and day or
 * night theme, reads the proof request id, server URL, an error key and a host activity class name
 * from the launching intent, and shows any error key as a localized tip. The user records a clip
 * of at most three seconds through PictureSelector, whose path is kept in videoPath and previewed
 * as a thumbnail, and LivenessClickListener then uploads it. Results arrive as broadcasts that
 * hide the spinner or route to success or failure, each of which restarts the host activity with a
 * backStatus extra and notifies the registered listener. The back arrow and the hardware back key
 * both ask for confirmation before returning with "KYCback".
 */
package com.zallalin.main_kyc;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.github.ybq.android.spinkit.SpinKitView;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.zallalin.kycpay.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import unnamed.ApiClient;

/**
 * 活体检测页面
 * Liveness detection interface
 **/
public class KYCLiveNessActivity extends FragmentActivity {
    /**
     * Loading spinner shown while an upload is pending; the hiddenspinView broadcast and every
     * failure path hide it again.
     */
    public SpinKitView avLoading;
    /**
     * Instance of the host activity class named in the intent; only its class is used, as the
     * target of every return intent, and it stays null if that class cannot be instantiated.
     */
    public Context currentContext;

    /**
     * Submit button; it becomes visible once a clip is recorded and LivenessClickListener disables
     * it for a while after each upload tap.
     */
    public Button liveness_next;

    public Button liveness_camera;
    public TextView tipLabel;
    public ImageView liveness_images;

    /**
     * Read from the intent extras in onCreate and sent with the video to the liveness endpoint.
     */
    public String proofRequestId;
    /**
     * Error key passed in by the launching screen; when non-empty it selects the string resource
     * shown in tipLabel.
     */
    public String signalRError;
    /**
     * Server base URL; LivenessClickListener appends "/api/kyc/liveness" to it for the upload.
     */
    public String url;

    /**
     * One receiver per broadcast action; all three are registered in onCreate and unregistered in
     * onDestroy, so both steps must stay paired.
     */
    public KYCBroadcastReceiver broadcast_receiver_spinView;

    public KYCBroadcastReceiver broadcast_receiver_success;
    public KYCBroadcastReceiver broadcast_receiver_failure;
    public ApiClient apiClient=new ApiClient();
    public ImageView back;
    /**
     * Local path of the recorded clip; the empty string means nothing has been recorded yet, which
     * LivenessClickListener uses to choose between recording and uploading.
     */
    public String videoPath="";

    public TextView liveness_textLabel;

    public TextView liveness_topLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is changed before setContentView so that the inflated layout and later
        // getString calls use the configured language.
        changeLanguages(this,KYCConfig.currentLanguage);
        // Any value of KYCConfig.day other than "NIGHT" selects the day layout; the same test
        // picks text colors and dialog layouts below.
        if(KYCConfig.day.equals("NIGHT")){
            setContentView(R.layout.activity_kyc_night_liveness_layout);
        }else{
            setContentView(R.layout.activity_kyc_liveness_layout);
        }
         proofRequestId = this.getIntent().getStringExtra("ProofRequestId");
         signalRError=this.getIntent().getStringExtra("signalRError");
         url=this.getIntent().getStringExtra("kycurl");

        String currentContextClassName = this.getIntent().getStringExtra("contextClassName");
        try {
            // newInstance needs an accessible no-argument constructor; if the class is missing or
            // cannot be created, the exception is printed and currentContext stays null.
            currentContext = (Context) Class.forName(currentContextClassName).newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }

        avLoading = findViewById(R.id.home_kyc_spin);
        liveness_next = findViewById(R.id.kyc_liveness_next);

        liveness_camera=findViewById(R.id.kyc_liveness_camera);
        tipLabel = findViewById(R.id.kyc_liveness_tip);
        liveness_images= findViewById(R.id.kyc_liveness_image);

        back=findViewById(R.id.iv_left);

        liveness_topLabel = findViewById(R.id.kyc_topLabel);
        liveness_textLabel = findViewById(R.id.kyc_textLabel);
        // Font sizes and colors come from KYCConfig; colors are strings parsed by
        // Color.parseColor, so they must be in a form it accepts, such as "#RRGGBB".
        liveness_topLabel.setTextSize(KYCConfig.textfont);
        liveness_textLabel.setTextSize(KYCConfig.textSecondfont);
        tipLabel.setTextSize(KYCConfig.textErrorfont);
        if(KYCConfig.day.equals("NIGHT")){
            liveness_topLabel.setTextColor(Color.parseColor(KYCConfig.textNightColor));
            liveness_textLabel.setTextColor(Color.parseColor(KYCConfig.textSecondNightColor));
            tipLabel.setTextColor(Color.parseColor(KYCConfig.textErrorNightColor));
        }else{
            liveness_topLabel.setTextColor(Color.parseColor(KYCConfig.textColor));
            liveness_textLabel.setTextColor(Color.parseColor(KYCConfig.textSecondColor));
            tipLabel.setTextColor(Color.parseColor(KYCConfig.textErrorColor));
        }


        if(!signalRError.isEmpty()){
            String errorName =signalRError;
            tipLabel.setVisibility(View.VISIBLE);
            // A purely numeric key is prefixed before lookup, so "1003" looks up the string
            // resource KYC1003, while any other key is looked up as given; when no resource
            // matches (id 0) the tip is made visible but keeps its layout text.
            if (errorName.matches("\\d+")) {
                errorName = "KYC"+errorName;
                int resId = getResources().getIdentifier(errorName, "string", getPackageName());
                if (resId != 0) {
                    String localizedString = getString(resId);
                    tipLabel.setText(localizedString);
                }
            }else{
                int resId = getResources().getIdentifier(errorName, "string", getPackageName());
                if (resId != 0) {
                    String localizedString = getString(resId);
                    tipLabel.setText(localizedString);
                }
            }
        }else{
            tipLabel.setVisibility(View.GONE);
        }




        // 检查Android版本是否大于等于Android 13（API 33）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13及以上版本的注册方式
            broadcast_receiver_spinView = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // Each receiver checks its action again even though its filter already admits
                    // only that action.
                    if (intent.getAction().equals("com.kycsdk.hiddenspinView")) {
                        avLoading.setVisibility(View.GONE);
                    }
                }
            };
            broadcast_receiver_success = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    if (intent.getAction().equals("com.kycsdk.success")) {
                        navigateToSuccess();
                    }
                }
            };
            broadcast_receiver_failure = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    if (intent.getAction().equals("com.kycsdk.failure")) {
                        navigateToFailure();
                    }
                }
            };


            // Registration order does not matter, but each receiver here must match one
            // unregisterReceiver call in onDestroy.
            registerReceiver(broadcast_receiver_spinView, new IntentFilter("com.kycsdk.hiddenspinView"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(broadcast_receiver_success, new IntentFilter("com.kycsdk.success"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(broadcast_receiver_failure, new IntentFilter("com.kycsdk.failure"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Android 13以下版本的注册方式
            broadcast_receiver_spinView = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    if (intent.getAction().equals("com.kycsdk.hiddenspinView")) {
                        avLoading.setVisibility(View.GONE);
                    }
                }
            };
            broadcast_receiver_success = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    if (intent.getAction().equals("com.kycsdk.success")) {
                        navigateToSuccess();

                    }
                }
            };
            broadcast_receiver_failure = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    if (intent.getAction().equals("com.kycsdk.failure")) {
                        navigateToFailure();
                    }
                }
            };
            ContextCompat.registerReceiver(this, broadcast_receiver_spinView, new IntentFilter("com.kycsdk.hiddenspinView"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, broadcast_receiver_success, new IntentFilter("com.kycsdk.success"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, broadcast_receiver_failure, new IntentFilter("com.kycsdk.failure"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        // The back arrow opens a confirmation dialog whose only night-mode difference is its
        // layout; "no" just dismisses it.
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(KYCConfig.day.equals("NIGHT")){
                    CenterDialog centerDialog = new CenterDialog("Do you want to cancel the process?", KYCLiveNessActivity.this, R.layout.kyc_tip_night_view_layout, new int[]{R.id.btn_yes, R.id.btn_no});
                    centerDialog.setOnCenterItemClickListener(new CenterDialog.CenterDialogClickListener() {
                        @Override
                        public void onCenterItemClick(CenterDialog dialog, View v) {
                            int id = v.getId();
                            if (id == R.id.btn_yes) {
                                centerDialog.dismiss();
                                //跳转接入项目的页面
                                Intent intent = new Intent(KYCLiveNessActivity.this, getHostContext(KYCLiveNessActivity.this).getClass());
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("backStatus", "KYCback");
                                startActivity(intent);
                                KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
                                // The host listener is notified with onCerBack only when a
                                // connection tools object has been configured.
                                if (kycConnectionTools != null) {
                                    kycConnectionTools.getListener().onCerBack();
                                }
                            } else if (id == R.id.btn_no) {
                                centerDialog.dismiss();
                            }

                        }
                    });
                    centerDialog.show();
                }else{
                    CenterDialog centerDialog = new CenterDialog("Do you want to cancel the process?", KYCLiveNessActivity.this, R.layout.kyc_tip_view_layout, new int[]{R.id.btn_yes, R.id.btn_no});
                    centerDialog.setOnCenterItemClickListener(new CenterDialog.CenterDialogClickListener() {
                        @Override
                        public void onCenterItemClick(CenterDialog dialog, View v) {
                            int id = v.getId();
                            if (id == R.id.btn_yes) {
                                centerDialog.dismiss();
                                //跳转接入项目的页面
                                Intent intent = new Intent(KYCLiveNessActivity.this, getHostContext(KYCLiveNessActivity.this).getClass());
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("backStatus", "KYCback");
                                startActivity(intent);
                                KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
                                if (kycConnectionTools != null) {
                                    kycConnectionTools.getListener().onCerBack();
                                }
                            } else if (id == R.id.btn_no) {
                                centerDialog.dismiss();
                            }

                        }
                    });
                    centerDialog.show();
                }

            }
        });

        String deviceModel = Build.MODEL;

            // Next is handled by LivenessClickListener, which records when videoPath is empty and
            // uploads otherwise.
            liveness_next.setOnClickListener(new LivenessClickListener(this));
            liveness_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens the camera in video mode with recording capped at three seconds; the
                    // camera button always records, even after a previous take.
                    PictureSelector.create(KYCLiveNessActivity.this)
                            .openCamera(SelectMimeType.ofVideo())
                            .setRecordVideoMaxSecond(3)
                            .isCameraAroundState(true)
                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            // The result callback is not assumed to be on the main thread, so all
                            // view updates are posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Get the first result

                                    LocalMedia media = result.get(0);
                                    Objects.toString(media);
                                    videoPath = media.getRealPath();
                                    liveness_next.setVisibility(View.VISIBLE);
                                    // Once a clip exists the camera button is relabelled as
                                    // re-record and Next is shown.
                                    liveness_camera.setText(getString(R.string.reRecordVideo));
                                    loadVideoThumbnail();
                                }
                            });

                        }

                        @Override
                        public void onCancel() {
                            // Canceled
                        }
                    });
                }
            });

    }


    /**
     * Shows a preview frame for the clip at videoPath: getFrameAtTime takes microseconds, so 1000
     * asks for the sync frame closest to one millisecond, in effect the first key frame. Any
     * failure, such as an unreadable file, is printed and leaves the image unchanged, and the
     * retriever is released in every case.
     */
    public void loadVideoThumbnail() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // Duration metadata is in milliseconds, e.g. "2950" becomes 2 after integer division;
            // a missing value makes parseLong throw, which the catch below absorbs, so no
            // thumbnail is shown.
            long durationInSeconds = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;

            // Get the first frame of the video as the thumbnail
            Bitmap bitmap = retriever.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

            liveness_images.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // release can throw IOException on newer platform levels, so it has its own catch
                // inside finally.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Same capture flow as the camera button; LivenessClickListener calls it when Next is tapped
     * before anything was recorded.
     */
    public void recordVideo() {
        PictureSelector.create(this)
                .openCamera(SelectMimeType.ofVideo())
                .setRecordVideoMaxSecond(3)
                .isCameraAroundState(true)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Get the first result
                                LocalMedia media = result.get(0);
                                Objects.toString(media);
                                videoPath = media.getRealPath();
                                liveness_next.setVisibility(View.VISIBLE);
                                liveness_camera.setText(getString(R.string.reRecordVideo));
                                loadVideoThumbnail();
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        // Canceled
                    }
                });
    }

    private static final int PICK_VIDEO_REQUEST = 1;

    /**
     * Only request code 1 with RESULT_OK reads the returned video URI; all other results just go
     * to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PICK_VIDEO_REQUEST && resultCode == RESULT_OK) {
            Uri videoUri = data.getData();

            Objects.toString(videoUri);

        }
    }


    /**
     * Unregisters the three receivers from onCreate; unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcast_receiver_spinView);
        unregisterReceiver(broadcast_receiver_success);
        unregisterReceiver(broadcast_receiver_failure);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press opens the confirmation dialog; key repeats and other keys fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            CenterDialog centerDialog;
            if (KYCConfig.day.equals("NIGHT")) {
                centerDialog = new CenterDialog("Do you want to cancel the process?", this, R.layout.kyc_tip_night_view_layout, new int[]{R.id.btn_yes, R.id.btn_no});
            } else {
                centerDialog = new CenterDialog("Do you want to cancel the process?", this, R.layout.kyc_tip_view_layout, new int[]{R.id.btn_yes, R.id.btn_no});
            }
            CenterDialog backDialog = centerDialog;
            centerDialog.setOnCenterItemClickListener(new CenterDialog.CenterDialogClickListener() {
                @Override
                public void onCenterItemClick(CenterDialog dialog, View v) {
                    int id = v.getId();
                    if (id == R.id.btn_yes) {
                        backDialog.dismiss();
                        //跳转接入项目的页面
                        Intent intent = new Intent(KYCLiveNessActivity.this, getHostContext(KYCLiveNessActivity.this).getClass());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("backStatus", "KYCback");
                        startActivity(intent);
                        KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
                        if (kycConnectionTools != null) {
                            kycConnectionTools.getListener().onCerBack();
                        }
                    } else if (id == R.id.btn_no) {
                        backDialog.dismiss();
                    }
                }
            });
            centerDialog.show();
            // Returning false without calling super keeps the default back handling from starting
            // for this press, so the activity stays until the dialog is answered.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The language code is used as given, e.g. "en" gives Locale("en"); setDefault changes the
     * process-wide default locale, and updateConfiguration changes the resources of the context
     * passed in, here this activity.
     */
    public void changeLanguages(Context context, String language) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Returns the host instance created in onCreate, which is null if that instantiation failed.
     */
    public static Context getHostContext(KYCLiveNessActivity mainActivity) {
        return mainActivity.currentContext;
    }

    /**
     * Relaunches the host class with backStatus "KYCfailure" and then notifies onCerFailure; this
     * activity is not finished explicitly, but FLAG_ACTIVITY_CLEAR_TOP closes it when the host is
     * already below it in the task.
     */
    public void navigateToFailure() {
        Intent intent = new Intent(this, currentContext.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backStatus", "KYCfailure");
        startActivity(intent);
        KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
        if (kycConnectionTools != null) {
            kycConnectionTools.getListener().onCerFailure();
        }

    }

    /**
     * Mirror of navigateToFailure with backStatus "KYCsuccess" and onCerSuccess; reached only
     * through the success broadcast.
     */
    public void navigateToSuccess() {
        Intent intent = new Intent(this, currentContext.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backStatus", "KYCsuccess");
        startActivity(intent);
        KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();
        if (kycConnectionTools != null) {
            kycConnectionTools.getListener().onCerSuccess();
        }

    }


}
