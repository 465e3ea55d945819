/*
 * Runs the proof-of-address screen. The user picks a proof type, then supplies one image from the
 * camera or gallery, or one PDF, and taps Next to upload it. Each picker path decodes or reads the
 * file into base64Data, sets a matching mimeType, shows a preview row and reveals Next;
 * SubmitClickListener then reads those fields and the label text to build and post the request.
 * The final outcome arrives through three broadcast receivers, registered in onCreate and removed
 * in onDestroy, which hide the spinner or return to the calling activity with a backStatus extra.
 * The canPick flag is shared by the picker callbacks and the submit handler, so a second camera or
 * gallery picker can't open while one is pending, and Next does nothing meanwhile.
 */
package com.zallalin.main_kyc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.github.ybq.android.spinkit.SpinKitView;
import com.hjq.permissions.IPermissionInterceptor;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.zallalin.kycpay.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.ApiClient;
import unnamed.ImageEngineProvider;
import unnamed.PermissionSettings;

/**
 * The other classes in this package read and write its public fields directly: SubmitClickListener
 * reads the file, label and URL fields, RetryEnableRunnable re-enables nextButton, and the upload
 * runnables hide spinView and call navigateOnFailure.
 */
public class KYCAddressAuthActivity extends FragmentActivity {

    public ImageView backButton;
    public Button cameraButton,photoButton;
    public TextView tipLabel;
    public TextView titleLabel, textLabel;

    public ImageView addressImage;



    public LinearLayout fileView;



    public Context contextActivity;
    /**
     * Base64 text (NO_WRAP, so no line breaks) of the last accepted image or PDF.
     * SubmitClickListener puts it into the JSON body without escaping, which works because the
     * base64 alphabet has no quotes or backslashes. A rejected oversize PDF or an undecodable
     * image leaves the earlier value in place.
     */
    public String base64Data;
    /**
     * Read from the ProofRequestId extra and sent as ProofRequestId in the upload body.
     */
    public String proofRequestId;
    /**
     * Error code or resource name passed in by the caller; an empty string hides tipLabel, and
     * otherwise onCreate looks it up as a string resource.
     */
    public String signalRError;
    public String documentType;
    /**
     * Base URL from the kycurl extra; the upload goes to kycUrl + /api/kyc/proof-of-address.
     */
    public String kycUrl;
    public ImageView filePreview;
    public TextView fileNameLabel;
    /**
     * Shown when an upload starts; hidden by the hiddenspinView broadcast or by the failure
     * runnables.
     */
    public SpinKitView spinView;

    /**
     * Made visible by each picker path once a file is accepted; SubmitClickListener disables it
     * for 4 seconds on each tap.
     */
    public Button nextButton;//下一個按鈕!



    /**
     * All three are created and registered in onCreate and unregistered in onDestroy, so they must
     * be non-null between those two calls.
     */
    public KYCBroadcastReceiver hideSpinReceiver;
    public KYCBroadcastReceiver successReceiver;
    public KYCBroadcastReceiver failureReceiver;

    /**
     * Empty until a file is accepted, and SubmitClickListener returns early while it is empty.
     * Image paths set image/jpg and the PDF path sets application/pdf.
     */
    public String mimeType = "";

    /**
     * Used by SubmitClickListener to post the upload body.
     */
    public ApiClient httpClient = new ApiClient();

    /**
     * A boxed Boolean that stays null until onCreate sets it true; unboxing it before then would
     * throw a NullPointerException. It is false from the moment a camera or gallery picker opens
     * until its callback finishes or is cancelled.
     */
    public Boolean canPick;

    /**
     * Set true only when a PDF over 20 MB is rejected; every image pick and every accepted PDF
     * resets it to false.
     */
    public boolean fileTooLarge = false;
    public String idType = "IDCARD";


    public int requestType = 1;




    /**
     * Opens a single-image gallery picker in four columns and, on a pick, decodes, previews and
     * base64-encodes the image. It returns at once if a pick is already pending; canPick is
     * cleared here and restored on every exit of the callback, including cancel and an undecodable
     * file.
     */
    public final void openGallery() {
        if(!canPick){
            return;
        }
        canPick= false;
        // PictureSelector limits the choice to images, one at a time, shown through the engine
        // from ImageEngineProvider; forResult later calls onResult or onCancel.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setMaxSelectNum(1)
                .setImageEngine(ImageEngineProvider.getEngine())
                .setImageSpanCount(4)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // runOnUiThread hands the handling to the main thread, which the view
                        // updates below need.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the first item is read, since setMaxSelectNum(1) allows a
                                // single selection.
                                LocalMedia media = result.get(0);
                                // The real file-system path feeds both the size check and
                                // decodeFile.
                                String path = media.getRealPath();
                                // Reset on each image pick so a flag left by an earlier oversize
                                // PDF doesn't carry over.
                                fileTooLarge = false;
                                // The threshold is 5 * 1024 * 1024 = 5,242,880 bytes. Both
                                // branches decode and re-encode with the same settings; they
                                // differ only in the order of the preview, label and encoding
                                // steps.
                                if (new File(path).length() > 5 * 1024 * 1024) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = false;
                                    // A sample size of 2 halves each side. For example, a 4000 x
                                    // 3000 photo decodes to 2000 x 1500, a quarter of the pixels,
                                    // which keeps both the bitmap and the upload smaller.
                                    options.inSampleSize = 2;
                                    //获取Bitmap对象
                                    Bitmap srcBitmap = BitmapFactory.decodeFile(path, options);
                                    // decodeFile returns null for data it can't decode. canPick is
                                    // restored so the user can pick again, and any earlier
                                    // selection stays as it was.
                                    if (srcBitmap == null) {
                                        canPick = true;
                                        return;
                                    }

                                    // Collects the JPEG bytes in memory; they are read back with
                                    // toByteArray once the preview and label are set.
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    // JPEG at quality 80, as the image/jpg type and .jpg name say.
                                    // The encoded bytes become base64Data further down.
                                    srcBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);

                                    // The preview shows the downsampled bitmap, which is the same
                                    // one that gets encoded.
                                    filePreview.setImageBitmap(srcBitmap);
                                    float density = getResources().getDisplayMetrics().density;
                                    // Converts 50 dp to pixels and rounds to the nearest: at
                                    // density 2.75, 50 * 2.75 + 0.5 = 138.0, cast to 138 pixels.
                                    int size = (int) (50 * density + 0.5F);
                                    filePreview.getLayoutParams().width = size;
                                    filePreview.getLayoutParams().height = size;
                                    filePreview.requestLayout();
                                    // Shows the preview row holding the thumbnail and the file
                                    // name.
                                    fileView.setVisibility(View.VISIBLE);
                                    // 獲取當前時間
                                    Date currentDate = new Date();

                                    // 定義日期格式
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());

                                    // 將日期轉換為所需格式的字符串
                                    String timestamp = dateFormat.format(currentDate);


                                    // 設置 TextView 的文字
                                    fileNameLabel.setText(String.format("picture_%s.jpg", timestamp));

                                    // The shown name, picture_ plus a yyyyMMdd_HHmmss timestamp in
                                    // the default locale, is also what SubmitClickListener sends
                                    // as fileName. mimeType image/jpg matches the JPEG
                                    // re-encoding.
                                    mimeType = "image/jpg";



                                    // These are the re-encoded JPEG bytes, not the original file,
                                    // so a picked PNG or other format is also uploaded as JPEG.
                                    byte[] imageBytes = stream.toByteArray();//把位元給他
                                    // Convert the byte array to a Base64 encoded string
                                    base64Data = Base64.encodeToString(imageBytes, Base64.NO_WRAP);

                                    // Next appears, and picking is allowed again, only after
                                    // base64Data and mimeType are both set.
                                    nextButton.setVisibility(View.VISIBLE);
                                    canPick = true;
                                } else {
                                    // Files of 5 MB or less are decoded with the same half-size
                                    // sampling.
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = false;
                                    options.inSampleSize = 2;
                                    //获取Bitmap对象
                                    Bitmap srcBitmap = BitmapFactory.decodeFile(path, options);
                                    // Same null handling as the large-file branch: picking is
                                    // re-enabled and nothing else changes.
                                    if (srcBitmap == null) {
                                        canPick = true;
                                        return;
                                    }
                                    filePreview.setImageBitmap(srcBitmap);
                                    fileView.setVisibility(View.VISIBLE);
                                    // Set before the encoding in this branch; it is the same value
                                    // the other branch sets.
                                    mimeType = "image/jpg";


                                    float density = getResources().getDisplayMetrics().density;
                                    int size = (int) (50 * density + 0.5F);

                                    filePreview.getLayoutParams().width = size;
                                    filePreview.getLayoutParams().height = size;
                                    filePreview.requestLayout();

                                    // 獲取當前時間


                                    Date currentDate = new Date();

                                    // 定義日期格式
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());

                                    // 將日期轉換為所需格式的字符串
                                    String timestamp = dateFormat.format(currentDate);


                                    // 設置 TextView 的文字
                                    fileNameLabel.setText(String.format("picture_%s.jpg", timestamp));


                                    // Encoding comes last here, after the preview and label; the
                                    // result matches the other branch.
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    srcBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                                    byte[] imageBytes = stream.toByteArray();//把位元給他
                                    // Convert the byte array to a Base64 encoded string
                                    base64Data = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                                    // As in the other branch, Next and picking are re-enabled only
                                    // once the data is ready.
                                    nextButton.setVisibility(View.VISIBLE);
                                    canPick = true;
                                }

                            }
                        });


                    }

                    // Cancelling leaves any earlier selection untouched and only re-enables
                    // picking.
                    @Override
                    public void onCancel() {
                        canPick = true;

                    }
                });
    }

    /**
     * Same flow as openGallery, but for a single camera shot. After either branch it relabels the
     * camera button for a retake.
     */
    public final void openCamera() {

        // The same guard as openGallery: a pending pick blocks a second picker.
        if(!canPick){
            return;
        }
        canPick= false;

        // Opens the camera for images only; the result arrives through the same kind of callback
        // as the gallery.
        PictureSelector.create(this)
                .openCamera(SelectMimeType.ofImage())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the first result is read.
                                LocalMedia media = result.get(0);
                                String path = media.getRealPath();

                                // Reset for each shot, as in openGallery.
                                fileTooLarge = false;
                                // The same 5,242,880-byte threshold as the gallery path; unlike
                                // there, neither branch here shows Next or restores canPick,
                                // because that is done once after the branches.
                                if (new File(path).length() > 5 * 1024 * 1024) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = false;
                                    // Half-size decode: a 3000 x 4000 shot becomes 1500 x 2000.
                                    options.inSampleSize = 2;
                                    //获取Bitmap对象
                                    Bitmap srcBitmap = BitmapFactory.decodeFile(path, options);
                                    // An undecodable capture returns before the retake label and
                                    // Next are set.
                                    if (srcBitmap == null) {
                                        canPick = true;
                                        return;
                                    }

                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    srcBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);

                                    // Preview before encoding in this branch; the bytes encoded
                                    // are those of this bitmap.
                                    filePreview.setImageBitmap(srcBitmap);
                                    fileView.setVisibility(View.VISIBLE);
                                    float density = getResources().getDisplayMetrics().density;
                                    int size = (int) (50 * density + 0.5F);
                                    filePreview.getLayoutParams().width = size;
                                    filePreview.getLayoutParams().height = size;
                                    filePreview.requestLayout();

                                    // 獲取當前時間
                                    Date currentDate = new Date();

                                    // 定義日期格式
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());

                                    // 將日期轉換為所需格式的字符串
                                    String timestamp = dateFormat.format(currentDate);


                                    // 設置 TextView 的文字
                                    fileNameLabel.setText(String.format("picture_%s.jpg", timestamp));

                                    // Matches the JPEG written to the stream above.
                                    mimeType = "image/jpg";

                                    // The bytes already hold the JPEG compressed before the
                                    // preview was set.
                                    byte[] imageBytes = stream.toByteArray();//把位元給他
                                    // Convert the byte array to a Base64 encoded string
                                    base64Data = Base64.encodeToString(imageBytes, Base64.NO_WRAP);

                                } else {

                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = false;
                                    options.inSampleSize = 2;
                                    Bitmap srcBitmap = BitmapFactory.decodeFile(path, options);
                                    // The same early return on an undecodable file.
                                    if (srcBitmap == null) {
                                        canPick = true;
                                        return;
                                    }
                                    // Preview and row visibility come first in this branch;
                                    // encoding follows the label.
                                    filePreview.setImageBitmap(srcBitmap);
                                    fileView.setVisibility(View.VISIBLE);

                                    float density = getResources().getDisplayMetrics().density;
                                    int size = (int) (50 * density + 0.5F);

                                    filePreview.getLayoutParams().width = size;
                                    filePreview.getLayoutParams().height = size;
                                    filePreview.requestLayout();


                                    // Set before the name and the bytes; the order doesn't change
                                    // the result.
                                    mimeType = "image/jpg";
                                    // 獲取當前時間
                                    Date currentDate = new Date();

                                    // 定義日期格式
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());

                                    // 將日期轉換為所需格式的字符串
                                    String timestamp = dateFormat.format(currentDate);
                                    fileNameLabel.setText(String.format("picture_%s.jpg", timestamp));

                                    // JPEG at quality 80, the same as every other image path.
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    srcBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                                    byte[] imageBytes = stream.toByteArray();//把位元給他
                                    // Convert the byte array to a Base64 encoded string
                                    base64Data = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                                }

                                // Runs after either branch, so the retake label, Next and canPick
                                // are set once for both; only the null-bitmap returns skip this.
                                cameraButton.setText(getString(R.string.reTakeAPicture));
                                nextButton.setVisibility(View.VISIBLE);
                                canPick = true;
                            }
                        });


                    }

                    @Override
                    public void onCancel() {
                        // Cancelling the camera re-enables picking and keeps the earlier
                        // selection.
                        canPick = true;

                    }
                });
    }


    /**
     * Opens the system document picker limited to PDFs under request code 20, which
     * onActivityResult matches in order to read the file. Unlike the image pickers, it neither
     * checks nor clears canPick.
     */
    public final void openPdfPicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf"); // 仅显示PDF文件
        startActivityForResult(intent, 20);
    }

    /**
     * Dispatches by request code. Codes 103 and 104 lead to the camera or the gallery once storage
     * read permission is held, and code 20 reads a picked PDF. Any other code, or a result other
     * than RESULT_OK, does nothing beyond the superclass call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 103) {//開啟相機
            // Codes 103 and 104 run the same check and differ only in the source passed to
            // openImageSource (1 for camera, 2 for gallery). A missing permission is requested
            // under code 100, and no picker opens at that point.
            if (resultCode == RESULT_OK) {
                // 检查权限
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // 请求权限
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                } else {
                    // 权限已经被授予，直接打开相机
                    openImageSource(1);
                }
            }
        }

        else if (requestCode == 104) {//開啟相簿
            // Gallery counterpart of the camera branch above.
            if (resultCode == RESULT_OK) {
                // 检查权限
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // 请求权限
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                } else {
                    // 权限已经被授予，直接打开相册
                    openImageSource(2);
                }
            }
        } else if (requestCode == 20 && resultCode == RESULT_OK) {
            // 获取选中的PDF文件
            Uri uri = data.getData();
            // Create a ByteArrayOutputStream to store the file content
            try (InputStream inputStream = getContentResolver().openInputStream(uri);
                 AssetFileDescriptor descriptor = getContentResolver().openAssetFileDescriptor(uri, "r");
                 ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                // openInputStream can return null; throwing here sends control to the catch below,
                // so the screen is left unchanged.
                if (inputStream == null) {
                    throw new IOException("Unable to open input stream for Uri: " + uri);
                }

                // The limit is 20 * 1024 * 1024 = 20,971,520 bytes, measured by the length the
                // provider reports. A length reported as unknown (-1) is below the limit, so that
                // file is read in full.
                if (descriptor.getLength() > 20 * 1024 * 1024) { // 限制上傳20m以下
                    // On rejection, base64Data, mimeType and the preview keep whatever an earlier
                    // pick set.
                    fileTooLarge = true;

                    // 创建CenterDialog对象
                    CenterDialog dialog;
                    // The layout follows the night setting; the dialog has a single button.
                    if (KYCConfig.day.equals("NIGHT")) {
                        dialog = new CenterDialog("", KYCAddressAuthActivity.this, R.layout.kyc_tip_pdf_night_view_layout, new int[]{R.id.btn_yes});
                    } else {
                        dialog = new CenterDialog("", KYCAddressAuthActivity.this, R.layout.kyc_tip_pdf_view_layout, new int[]{R.id.btn_yes});
                    }

                    // 设置按钮点击事件处理器
                    dialog.setOnCenterItemClickListener((tipDialog, view) -> {
                        // The only button dismisses the dialog; the user has to pick again.
                        if (view.getId() == R.id.btn_yes) {
                            // 点击是按钮时
                            dialog.dismiss();
                        }
                    });

                    // 显示对话框
                    dialog.show();

                }else {
                    // Cleared only once the size check has passed.
                    fileTooLarge = false;
                    // Copies the stream in 1 KB chunks until read returns -1. The whole file is
                    // held in memory, and base64 then grows it by a third, so a 3 MB PDF becomes 4
                    // MB of text.
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, read);
                    }

                    // The PDF bytes are sent unchanged, unlike images, which are re-encoded.
                    byte[] fileBytes = outputStream.toByteArray();
                    // Convert the byte array to a Base64 encoded string
                    base64Data = Base64.encodeToString(fileBytes, Base64.NO_WRAP);
                    // Uses the provider's display name when there is one, otherwise the last URI
                    // path segment.
                    String fileName = getFileName(getContentResolver(), uri);

                    // This label text becomes the fileName field of the upload.
                    fileNameLabel.setText(fileName);
                    mimeType = "application/pdf";
                    // 显示PDF文件名和预览图片
                    fileView.setVisibility(View.VISIBLE);
                    // Next is shown as soon as the data is ready.
                    nextButton.setVisibility(View.VISIBLE);
                    // Only the icon resource depends on the night setting; both use the same 30 dp
                    // size.
                    if (KYCConfig.day.equals("NIGHT"))
                    {
                        filePreview.setImageResource(R.mipmap.kyc_file_pdf2); // 使用预览图

                        // 设置宽度和高度
                        float density = getResources().getDisplayMetrics().density;
                        // Converts 30 dp to pixels: at density 3, 30 * 3 + 0.5 = 90.5, cast to 90
                        // pixels.
                        int size = (int) (30 * density + 0.5F);
                        filePreview.getLayoutParams().width = size;
                        filePreview.getLayoutParams().height = size;
                    } else
                    {
                        filePreview.setImageResource(R.mipmap.kyc_file_pdf); // 使用预览图

                        // 设置宽度和高度
                        float density = getResources().getDisplayMetrics().density;
                        int size = (int) (30 * density + 0.5F);
                        filePreview.getLayoutParams().width = size;
                        filePreview.getLayoutParams().height = size;
                    }

                    // Applies the new width and height set in whichever branch ran.
                    filePreview.requestLayout();
                }
            } catch (IOException e) {
                // Open and read failures are only logged, and fields and views keep their earlier
                // values.
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds the screen in a fixed order: locale, layout, views, intent extras, colours, the error
     * tip, the broadcast receivers and then the click handlers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so that the layout inflated next, and every later getString,
        // uses the configured language.
        setAppLocale(this, KYCConfig.currentLanguage);


        // KYCConfig.day picks the night or day layout here, and the same test recurs for dialogs,
        // icons and colours.
        if (KYCConfig.day.equals("NIGHT"))
        {
            setContentView(R.layout.activtiy_kyc_night_address_layout);
        } else
        {
            setContentView(R.layout.activity_kyc_address_layout);
        }


        backButton = findViewById(R.id.iv_left);// Find the ImageView in the layout by its id

        // Set before any listener is attached, so the first pick and the first Next tap see true.
        canPick = true;
        nextButton = findViewById(R.id.kyc_address_next);
        cameraButton = findViewById(R.id.kyc_address_camera);
        photoButton = findViewById(R.id.kyc_address_photo);
        addressImage = findViewById(R.id.kyc_address_image);
        tipLabel = findViewById(R.id.kyc_address_tip);

        fileView = findViewById(R.id.kyc_file_view);
        filePreview = findViewById(R.id.kyc_file_image);
        fileNameLabel = findViewById(R.id.kyc_file_name);
        spinView = findViewById(R.id.home_kyc_spin);

        // The calling activity is passed by class name and instantiated to get its class for navigation
        String contextClassName = getIntent().getStringExtra("contextClassName");
        // Only the resulting instance's class is used later, as the target of every return intent.
        // A lookup or instantiation failure is logged and leaves contextActivity null.
        try {
            Class<?> contextClass = Class.forName(contextClassName);
            contextActivity = (Context) contextClass.newInstance();

        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }

        // These extras feed the upload body (ProofRequestId, kycurl) and the error tip
        // (signalRError, documentType).
        proofRequestId = getIntent().getStringExtra("ProofRequestId");
        signalRError = getIntent().getStringExtra("signalRError");
        documentType = getIntent().getStringExtra("documentType");
        kycUrl = getIntent().getStringExtra("kycurl");


        titleLabel = findViewById(R.id.kyc_topLabel);
        textLabel = findViewById(R.id.kyc_textLabel);

        titleLabel.setTextSize(KYCConfig.textfont);
        textLabel.setTextSize(KYCConfig.textSecondfont);

        tipLabel.setTextSize(KYCConfig.textErrorfont);

        // Tapping the description opens the proof-type chooser; the text it leaves here later
        // decides the documentType sent with the upload.
        textLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showAddressTypeDialog();

            }
        });



        // 判断是否在黑夜模式
        if (KYCConfig.day.equals("NIGHT")) {
            // Night mode only sets text colours. The button styling below runs in day mode alone,
            // so night buttons keep the look their layout defines.
            titleLabel.setTextColor(Color.parseColor(KYCConfig.textNightColor));
            textLabel.setTextColor(Color.parseColor(KYCConfig.textSecondNightColor));

            tipLabel.setTextColor(Color.parseColor(KYCConfig.textErrorNightColor));
        } else {
            titleLabel.setTextColor(Color.parseColor(KYCConfig.textColor));
            textLabel.setTextColor(Color.parseColor(KYCConfig.textSecondColor));

            tipLabel.setTextColor(Color.parseColor(KYCConfig.textErrorColor));


            // 创建一个新的GradientDrawable对象
            GradientDrawable cameraShape = new GradientDrawable();

            // 设置形状对象的颜色为指定的颜色
            cameraShape.setColor(Color.parseColor(KYCConfig.buttonBackColor));

            // 设置圆角半径为指定的半径，单位为dp
            cameraShape.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, KYCConfig.buttonRadius, getResources().getDisplayMetrics()));

            // 设置背景为形状对象
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // setBackground exists from API 16 (JELLY_BEAN), and older versions fall back to
                // setBackgroundDrawable. The radius was converted from dp above; for example, 8 dp
                // at density 2 gives 16 pixels.
                cameraButton.setBackground(cameraShape);
            }else {
                cameraButton.setBackgroundDrawable(cameraShape);
            }

            // 设置文本颜色
            cameraButton.setTextColor(Color.parseColor(KYCConfig.buttonColor));
            // 设置文本大小
            cameraButton.setTextSize(KYCConfig.buttonFont);


            // 创建一个新的GradientDrawable对象
            GradientDrawable photoShape = new GradientDrawable();

            // 设置形状对象的颜色为指定的颜色
            photoShape.setColor(Color.parseColor(KYCConfig.buttonSecondBackColor));

            // 设置圆角半径为指定的半径，单位为dp
            photoShape.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, KYCConfig.buttonSecondRadius, getResources().getDisplayMetrics()));

            // 设置背景为形状对象
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // The photo button takes the second colour, radius and font set, while the camera
                // and Next buttons share the primary set.
                photoButton.setBackground(photoShape);
            }else {
                photoButton.setBackgroundDrawable(photoShape);
            }

            // 设置文本颜色
            photoButton.setTextColor(Color.parseColor(KYCConfig.buttonSecondColor));
            // 设置文本大小
            photoButton.setTextSize(KYCConfig.buttonSecondFont);



            // 创建一个新的GradientDrawable对象
            GradientDrawable nextShape = new GradientDrawable();

            // 设置形状对象的颜色为指定的颜色
            nextShape.setColor(Color.parseColor(KYCConfig.buttonBackColor));

            // 设置圆角半径为指定的半径，单位为dp
            nextShape.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, KYCConfig.buttonRadius, getResources().getDisplayMetrics()));

            // 设置背景为形状对象
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Next is styled exactly like the camera button.
                nextButton.setBackground(nextShape);
            }else {
                nextButton.setBackgroundDrawable(nextShape);
            }

            // 设置文本颜色
            nextButton.setTextColor(Color.parseColor(KYCConfig.buttonColor));
            // 设置文本大小
            nextButton.setTextSize(KYCConfig.buttonFont);



        }

        // A non-empty signalRError shows tipLabel. Its text is replaced only when documentType is
        // also non-empty and a matching string resource exists; otherwise the text from the layout
        // stays.
        if (!signalRError.isEmpty() ){


            // 顯示它
            tipLabel.setVisibility(View.VISIBLE);
            if(!documentType.isEmpty()){
                // An all-digit code maps to a resource named KYC plus the code, so 1003 looks up
                // KYC1003. Any other value is used as the resource name itself.
                if (signalRError.matches("\\d+")) {
                    String resourceName = "KYC" + signalRError;
                    // 使用資源名稱獲取資源ID
                    int resourceId = getResources().getIdentifier(resourceName, "string", getPackageName());

                    // getIdentifier returns 0 when no string of that name exists, and the text is
                    // then left as it is.
                    if (resourceId != 0) {
                        // 使用資源ID獲取文字內容
                        String errorLabel = getString(resourceId);

                        tipLabel.setText(errorLabel);
                    }
                }else {
                    // The non-numeric value is taken as the resource name without a prefix.
                    String resourceName = signalRError;

                    // 使用資源名稱獲取資源ID
                    int resourceId = getResources().getIdentifier(resourceName, "string", getPackageName());

                    if (resourceId != 0) {
                        // 使用資源ID獲取文字內容
                        String errorLabel = getString(resourceId);
                        tipLabel.setText(errorLabel);
                    }
                }
            }

        }else{
            // 隱藏它
            tipLabel.setVisibility(View.GONE);

        }




        // 检查Android版本并使用适当的注册方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Both version branches build the same three receivers and differ only in the
            // registration call. Each receiver re-checks the action, although its filter admits
            // only that one action.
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
                        // Returns to the calling activity with backStatus KYCsuccess.
                        navigateOnSuccess();
                    }
                }
            };

            failureReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.kycsdk.failure")) {
                        navigateOnFailure();
                    }
                }
            };
            // From API 33 the framework call takes the not-exported flag directly, so other apps
            // can't deliver these actions to the receivers.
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
                        navigateOnSuccess();
                    }
                }
            };

            failureReceiver = new KYCBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.kycsdk.failure")) {
                        navigateOnFailure();
                    }
                }
            };
            // Below API 33, ContextCompat applies the same not-exported registration in a way that
            // older versions accept.
            ContextCompat.registerReceiver(this, hideSpinReceiver, new IntentFilter("com.kycsdk.hiddenspinView"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, successReceiver, new IntentFilter("com.kycsdk.success"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, failureReceiver, new IntentFilter("com.kycsdk.failure"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        // The back arrow shows the same confirmation as the back key. Yes returns to the calling
        // activity with backStatus KYCback and notifies the host listener through onCerBack; No
        // only closes the dialog.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                    // 彈出對話框黑夜

                    if(KYCConfig.day.equals("NIGHT")){

                    // Night layout; the question text is a fixed English string, not a resource.
                    CenterDialog centerDialog = new CenterDialog("Do you want to cancel the process?", KYCAddressAuthActivity.this, R.layout.kyc_tip_night_view_layout, new int[]{R.id.btn_yes, R.id.btn_no});
                    centerDialog.setOnCenterItemClickListener(new CenterDialog.CenterDialogClickListener() {
                        @Override
                        public void onCenterItemClick(CenterDialog dialog, View view) {

                            int id = view.getId();
                            if (id == R.id.btn_yes) {
                                // 点击是按钮时
                                centerDialog.dismiss();

                                Intent intent = new Intent(KYCAddressAuthActivity.this, contextActivity.getClass());


                                // If the calling activity is already in the task, CLEAR_TOP closes
                                // the activities above it, this one included, rather than stacking
                                // a new copy.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("backStatus","KYCback");
                                startActivity(intent);


                                KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();//callback
                                // The host is notified only when connection tools were set up, and
                                // only after the navigation has started.
                                if (kycConnectionTools != null) {
                                    kycConnectionTools.getListener().onCerBack();
                                }




                            } else if (id == R.id.btn_no) {
                                // 点击否按钮，关闭对话框
                                centerDialog.dismiss();
                            }
                        }
                    });
                    centerDialog.show();


                        } else{//彈出對話框平常
                        // Day-mode version of the same dialog, with the same button handling.
                        CenterDialog centerDialog = new CenterDialog("Do you want to cancel the process?", KYCAddressAuthActivity.this, R.layout.kyc_tip_view_layout, new int[]{R.id.btn_yes, R.id.btn_no});
                        centerDialog.setOnCenterItemClickListener(new CenterDialog.CenterDialogClickListener() {
                            @Override
                            public void onCenterItemClick(CenterDialog dialog, View view) {

                                int id = view.getId();
                                if (id == R.id.btn_yes) {
                                    // 点击是按钮时
                                    centerDialog.dismiss();

                                    Intent intent = new Intent(KYCAddressAuthActivity.this, contextActivity.getClass());


                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("backStatus","KYCback");
                                    startActivity(intent);


                                    KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();//callback
                                    if (kycConnectionTools != null) {
                                        kycConnectionTools.getListener().onCerBack();
                                    }




                                } else if (id == R.id.btn_no) {
                                    // 点击否按钮，关闭对话框
                                    centerDialog.dismiss();
                                }
                            }
                        });
                        centerDialog.show();

                    }


            }


        });





        // SubmitClickListener reads this activity's public fields each time Next is tapped.
        nextButton.setOnClickListener(new SubmitClickListener(this));



        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("KYCPHOTO", "");



                // From Android 13 the camera, image, video and audio permissions are requested
                // together through XXPermissions. Older versions check only READ_EXTERNAL_STORAGE
                // and open the camera only if it is already granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    XXPermissions.with(KYCAddressAuthActivity.this)
                            .permission(Manifest.permission.CAMERA)
                        .permission(Manifest.permission.READ_MEDIA_IMAGES)
                        .permission(Manifest.permission.READ_MEDIA_VIDEO)
                        .permission(Manifest.permission.READ_MEDIA_AUDIO)
                            .interceptor(new IPermissionInterceptor() {




                            })
                            .request(new OnPermissionCallback() {

                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    // The camera opens once the camera and images are granted;
                                    // otherwise nothing opens.
                                    if (permissions.contains(Manifest.permission.CAMERA) && permissions.contains(Manifest.permission.READ_MEDIA_IMAGES)) {

                                        openImageSource(1);
                                    }

                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    // 检查是否有永不询问的权限
                                    OnPermissionCallback.super.onDenied(permissions, never);
                                    // never is true when a permission was permanently denied; only
                                    // then does a dialog offer the app's permission settings. An
                                    // ordinary denial shows nothing more.
                                    if (never) {
                                        // 彈出對話框黑夜

                                        if (KYCConfig.day.equals("NIGHT")) {
                                            CenterDialog centerDialog = new CenterDialog(getString(R.string.Pleasechangepermissions), KYCAddressAuthActivity.this, R.layout.kyc_tip_night_permission_layot, new int[]{R.id.btn_yes, R.id.btn_no});
                                            centerDialog.setOnCenterItemClickListener(new CenterDialog.CenterDialogClickListener() {
                                                @Override
                                                public void onCenterItemClick(CenterDialog dialog, View view) {

                                                    int id = view.getId();
                                                    if (id == R.id.btn_yes) {
                                                        // 点击是按钮时
                                                        centerDialog.dismiss();

                                                        // Yes dismisses the dialog and hands off to
                                                        // PermissionSettings.open; No only dismisses it.
                                                        PermissionSettings.open(KYCAddressAuthActivity.this);

                                                    } else if (id == R.id.btn_no) {
                                                        // 点击否按钮，关闭对话框
                                                        centerDialog.dismiss();
                                                    }
                                                }
                                            });
                                            centerDialog.show();

                                        } else {//彈出對話框平常
                                            // 彈出對話框
                                            CenterDialog centerDialog = new CenterDialog(getString(R.string.Pleasechangepermissions), KYCAddressAuthActivity.this, R.layout.kyc_tip_permission_layout, new int[]{R.id.btn_yes, R.id.btn_no});
                                            centerDialog.setOnCenterItemClickListener(new CenterDialog.CenterDialogClickListener() {
                                                @Override
                                                public void onCenterItemClick(CenterDialog dialog, View view) {

                                                    int id = view.getId();
                                                    if (id == R.id.btn_yes) {
                                                        // 点击是按钮时
                                                        centerDialog.dismiss();

                                                        // Day-mode version; the same two buttons behave the
                                                        // same way.
                                                        PermissionSettings.open(KYCAddressAuthActivity.this);

                                                    } else if (id == R.id.btn_no) {
                                                        // 点击否按钮，关闭对话框
                                                        centerDialog.dismiss();
                                                    }
                                                }
                                            });
                                            centerDialog.show();

                                        }

                                    }
                                }
                            });


                } else {
                    // 检查权限
                    if (ContextCompat.checkSelfPermission(KYCAddressAuthActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // 请求权限
                        ActivityCompat.requestPermissions(KYCAddressAuthActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                    } else {
                        // 权限已经被授予，直接打开相机
                        openImageSource(1);
                    }
                }
            }
        });



        // Offers the PDF or the image route through BottomPdfDialog.
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPermissionDialog();
            }
        });




    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes each receiver registered in onCreate. unregisterReceiver throws
        // IllegalArgumentException for a receiver that isn't registered, so registration and
        // removal must stay paired.
        unregisterReceiver(hideSpinReceiver);
        unregisterReceiver(successReceiver);
        unregisterReceiver(failureReceiver);
    }

    /**
     * The first back press shows the same cancel dialog as the back button, with backStatus
     * "KYCback".
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 当用户按下返回键时
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            // Only the first press of the back key (repeat count 0) is handled here; held-key
            // repeats and all other keys go to the superclass.
            if (KYCConfig.day.equals("NIGHT")) {

                // 创建一个对话框
                CenterDialog centerDialog = new CenterDialog("Do you want to cancel the process?", this, R.layout.kyc_tip_night_view_layout, new int[]{R.id.btn_yes, R.id.btn_no});

                centerDialog.setOnCenterItemClickListener(new CenterDialog.CenterDialogClickListener() {
                    @Override
                    public void onCenterItemClick(CenterDialog dialog, View view) {
                        // 判断点击事件的视图 ID
                        int id = view.getId();
                        if (id == R.id.btn_yes) {
                            // 点击是按钮时
                            centerDialog.dismiss();
                            // The same return to the caller as the back arrow, with backStatus
                            // KYCback.
                            Intent intent = new Intent(KYCAddressAuthActivity.this, contextActivity.getClass());
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("backStatus", "KYCback");
                            startActivity(intent);
                            KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();//callback
                            if (kycConnectionTools != null) {
                                kycConnectionTools.getListener().onCerBack();
                            }
                        } else if (id == R.id.btn_no) {
                            // 点击否按钮，关闭对话框
                            centerDialog.dismiss();
                        }
                    }
                });

                centerDialog.show();

            } else {
                // 彈出對話框
                CenterDialog centerDialog = new CenterDialog("Do you want to cancel the process?", this, R.layout.kyc_tip_view_layout, new int[]{R.id.btn_yes, R.id.btn_no});

                centerDialog.setOnCenterItemClickListener(new CenterDialog.CenterDialogClickListener() {
                    @Override
                    public void onCenterItemClick(CenterDialog dialog, View view) {
                        // 判断点击事件的视图 ID
                        int id = view.getId();
                        if (id == R.id.btn_yes) {
                            // 点击是按钮时
                            centerDialog.dismiss();
                            Intent intent = new Intent(KYCAddressAuthActivity.this, contextActivity.getClass());
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("backStatus", "KYCback");
                            startActivity(intent);
                            KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();//callback
                            if (kycConnectionTools != null) {
                                kycConnectionTools.getListener().onCerBack();
                            }
                        } else if (id == R.id.btn_no) {
                            // 点击否按钮，关闭对话框
                            centerDialog.dismiss();
                        }
                    }
                });
                centerDialog.show();
            }

            // The superclass isn't called for this key, so the default back handling isn't started
            // from here.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the display name a content provider reports. When the scheme isn't content, or no
     * name comes back, it falls back to the last path segment, so a URI ending in /document/42
     * gives 42.
     */
    @SuppressLint("Range")
    public String getFileName(ContentResolver cr, Uri uri) {
        String displayName = null;
        // Only content URIs are queried; other schemes go straight to the fallback.
        if (uri.getScheme().equals("content")) {
            try (Cursor cursor = cr.query(uri, null, null, null, null)) {
                // Only the first row is read. A null cursor or an empty result leaves displayName
                // null for the fallback.
                if (cursor != null && cursor.moveToFirst()) {
                    displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            }
        }
        if (displayName == null) {
            displayName = uri.getLastPathSegment();
        }
        return displayName;
    }





    /**
     * Called from the success broadcast. It returns to the calling activity with backStatus
     * KYCsuccess, then calls onCerSuccess if a host listener exists.
     */
    public void navigateOnSuccess() {
        Intent intent = new Intent(this, contextActivity.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backStatus","KYCsuccess");
        startActivity(intent);


        KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();//callback
        if (kycConnectionTools != null) {
            kycConnectionTools.getListener().onCerSuccess();
        }

    }


    /**
     * Reached from the failure broadcast, from UploadFailureRunnable, and from a non-200 or
     * disconnected-hub response in UploadResponseRunnable. It sends backStatus KYCfailure and then
     * calls onCerFailure.
     */
    public void navigateOnFailure() {
        Intent intent = new Intent(this, contextActivity.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backStatus","KYCfailure");
        startActivity(intent);


        KYCConnectionTools kycConnectionTools = KYCConfig.getKYCConnectionTools();//callback
        if (kycConnectionTools != null) {
            kycConnectionTools.getListener().onCerFailure();
        }
    }


    /**
     * Each choice writes one of three label texts, which SubmitClickListener maps to a document
     * type (addressauth3 to UtilityBill, addressauth4 to BankStatement, addressauth5 to
     * GovernmentIssuedDocumen). Each choice also reveals the camera and photo buttons.
     */
    public final void showAddressTypeDialog() {
        BottomChooseDialog proofTypeDialog = new BottomChooseDialog(this);
        proofTypeDialog.setListener(new BottomChooseDialog.BottomChooseListener() {
            @Override
            public void onTitleClick() {

                // This text is matched against addressauth3 on submit.
                textLabel.setText(getString(R.string.addressauth3));
                photoButton.setVisibility(View.VISIBLE);
                cameraButton.setVisibility(View.VISIBLE);

            }
            @Override
            public void onOptionOneClick() {

                textLabel.setText(getString(R.string.addressauth4));
                photoButton.setVisibility(View.VISIBLE);
                cameraButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onOptionTwoClick() {

                textLabel.setText(getString(R.string.addressauth5));
                photoButton.setVisibility(View.VISIBLE);
                cameraButton.setVisibility(View.VISIBLE);

            }
        });
    }


    /**
     * The title entry opens the PDF picker directly; option one goes through the gallery
     * permission request first.
     */
    public final void showPermissionDialog() {

        BottomPdfDialog sourceDialog = new BottomPdfDialog(this);
        sourceDialog.setListener(new BottomPdfDialog.BottomPdfListener() {
            @Override
            public void onTitleClick() {
                openPdfPicker();
            }
            @Override
            public void onOptionOneClick() {
                requestGalleryPermissions();
            }

        });
    }




    /**
     * Same permission handling as the camera button, but the grant opens the gallery instead.
     */
    public final void requestGalleryPermissions() {

        getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("KYCPHOTO", "");



        // On Android 13 and up, a permanent denial shows the photo layouts with the
        // Pleasechangepermissions2 text instead of the camera ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            XXPermissions.with(KYCAddressAuthActivity.this)
                    .permission(Manifest.permission.CAMERA)
                    .permission(Manifest.permission.READ_MEDIA_IMAGES)
                    .permission(Manifest.permission.READ_MEDIA_VIDEO)
                    .permission(Manifest.permission.READ_MEDIA_AUDIO)
                    .interceptor(new IPermissionInterceptor() {




                    })
                    .request(new OnPermissionCallback() {

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // The camera and images granted open the gallery.
                            if (permissions.contains(Manifest.permission.CAMERA) && permissions.contains(Manifest.permission.READ_MEDIA_IMAGES)) {

                                // 2 selects the gallery in openImageSource.
                                openImageSource(2);
                            }

                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            // 检查是否有永不询问的权限
                            OnPermissionCallback.super.onDenied(permissions, never);
                            // As with the camera button, only a permanent denial leads to the
                            // settings dialog.
                            if (never) {
                                // 彈出對話框黑夜

                                if(KYCConfig.day.equals("NIGHT")){

                                    CenterDialog centerDialog = new CenterDialog(getString(R.string.Pleasechangepermissions2), KYCAddressAuthActivity.this, R.layout.kyc_tip_night_permission_photo, new int[]{R.id.btn_yes, R.id.btn_no});
                                    centerDialog.setOnCenterItemClickListener(new CenterDialog.CenterDialogClickListener() {
                                        @Override
                                        public void onCenterItemClick(CenterDialog dialog, View view) {

                                            int id = view.getId();
                                            if (id == R.id.btn_yes) {
                                                // 点击是按钮时
                                                centerDialog.dismiss();

                                                PermissionSettings.open(KYCAddressAuthActivity.this);

                                            } else if (id == R.id.btn_no) {
                                                // 点击否按钮，关闭对话框
                                                centerDialog.dismiss();
                                            }
                                        }
                                    });
                                    centerDialog.show();


                                } else{//彈出對話框平常

                                    // 彈出對話框
                                    CenterDialog centerDialog = new CenterDialog(getString(R.string.Pleasechangepermissions2), KYCAddressAuthActivity.this, R.layout.kyc_tip_permission_photo, new int[]{R.id.btn_yes, R.id.btn_no});
                                    centerDialog.setOnCenterItemClickListener(new CenterDialog.CenterDialogClickListener() {
                                        @Override
                                        public void onCenterItemClick(CenterDialog dialog, View view) {

                                            int id = view.getId();
                                            if (id == R.id.btn_yes) {
                                                // 点击是按钮时
                                                centerDialog.dismiss();

                                                PermissionSettings.open(KYCAddressAuthActivity.this);

                                            } else if (id == R.id.btn_no) {
                                                // 点击否按钮，关闭对话框
                                                centerDialog.dismiss();
                                            }
                                        }
                                    });
                                    centerDialog.show();


                                }




                            }
                        }
                    });


        } else {
            // 检查权限
            if (ContextCompat.checkSelfPermission(KYCAddressAuthActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 请求权限
                ActivityCompat.requestPermissions(KYCAddressAuthActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
            } else {
                // 权限已经被授予，直接打开相册
                openImageSource(2);
            }
        }
    }




    /**
     * Sets the JVM default locale and this context's resource configuration to the given language
     * code. Later getString calls, inflated layouts, and the Locale.getDefault() used for picker
     * file names all follow it.
     */
    public void setAppLocale(Context context, String languageCode) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);

        // From Android N setLocale is used; older versions assign the locale field directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }

        // Applies the changed configuration to this Resources object immediately.
        resources.updateConfiguration(configuration, metrics);
    }

    /**
     * 1 opens the camera and 2 the gallery; any other value does nothing. The parameter decides,
     * not the field of the same name.
     */
    public void openImageSource(int requestType) {

        if (requestType == 1) {
            // Camera
            openCamera();
        }
        if (requestType == 2) {
            // Photo Library
            openGallery();
        }

    }

}
