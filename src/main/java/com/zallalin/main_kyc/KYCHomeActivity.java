/*
 * Starts and ends the verification flow. A Start tap connects a SignalR hub at kycUrl +
 * "/kycHub?session=" + sessionId after a 2000 ms delay. Each ProofRequestMessageReceived payload
 * is parsed into a KycProof, and its proofType picks the next screen. Every started screen gets
 * the proof id, kycUrl and this class name. Problem reports, completion and a returning KYCback
 * status each set RESULT_OK with resultCode 1002, 1001 or 1003 and finish, and onDestroy stops the
 * shared hub.
 */
package com.zallalin.main_kyc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microsoft.signalr.Action;
import com.microsoft.signalr.Action1;
import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionBuilder;
import com.zallalin.kycpay.R;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ApiClient;
import unnamed.KycProof;

public class KYCHomeActivity extends Activity {
    public ImageView backIcon;
    public Button backButton;
    public Button startButton;
    public SpinKitView spinView;


    /**
     * Set from the sessionID and kycurl extras; both go into the hub URL, and kycUrl is passed on
     * to every screen.
     */
    public String sessionId;
    public String kycUrl;
    public ApiClient apiClient = new ApiClient();


    /**
     * Only KYCback acts, ending the flow with resultCode 1003; null or any other status is
     * ignored, and calling equals on the literal keeps null from throwing.
     */
    public void onBackStatus(String back) {
        if ("KYCback".equals(back)) {//如果在其他页面点返回键则实行kyc失败的回调
            finishWithFailure();
            return;
        }
    }

    //连接HUB，思路：连接->返回数据->解析数据拿到界面标识->上一个界面的接口返回成功/失败的标志->跳转到下一个界面或者执行kyc回调
    public void connectHub() {

        // The screens read the hub from KYCConnectionTools, so this connection is that hub.
        HubConnection hubConnection = KYCConnectionTools.hubConnection = HubConnectionBuilder.create(kycUrl + "/kycHub?session=" + sessionId)

                .build();


        // 注册事件处理器
        Action1<JsonElement> handleEvent = (data) -> {
            // 处理 SignalR 发送的数据
            Objects.toString(data);
            // Each message must carry proofId, proofType and a comment object; if one is missing,
            // get returns null and the handler throws before any screen starts.
            JsonObject jsonObject = data.getAsJsonObject();

            KycProof kycProof = new KycProof();
            // 获取 proofId 字段的值
            String proofId = jsonObject.get("proofId").getAsString();
            kycProof.setProofId(proofId);
            // 获取 proofType 字段的值
            String proofType = jsonObject.get("proofType").getAsString();
            kycProof.setProofType(proofType);

            // The error is kept only as a non-null, non-empty string, and documentType only when
            // comment.data is an object whose documentType is a primitive. For
            // {"proofType":"FrontIDCard","comment":{"error":"1234","data":{"documentType":"Passport"}}},
            // KYCFrontActivity gets signalRError "1234" and documentType "Passport".
            var error = jsonObject.getAsJsonObject("comment").get("error");
            String err = "";
            if (error != null && !error.isJsonNull()) {
                err = error.getAsString();
                if (err != null && !err.isEmpty()) {
                    kycProof.setError(err);
                }
            }
            var dataElement = jsonObject.getAsJsonObject("comment").get("data");
            String documentType = "";
            if (dataElement != null && dataElement.isJsonObject()) {
                JsonObject dataObj = dataElement.getAsJsonObject();
                var documentTypeValue = dataObj.get("documentType");
                if (documentTypeValue != null && documentTypeValue.isJsonPrimitive()) {
                    documentType = documentTypeValue.getAsString();
                }
            }

            if (error != null && !error.isJsonNull()) {
                err = error.getAsString();
                if (err != null && !err.isEmpty()) {
                    kycProof.setError(err);
                }
            }

            if (kycProof.getProofType().equals("ExistingDocumentVerification")) {


            }
            // At most one of these checks matches because the types differ, and an unknown
            // proofType starts nothing. The TermsAndConditions and DocumentType screens get no
            // signalRError or documentType extras.
            if (kycProof.getProofType().equals("TermsAndConditions")) {
                // 启动一个新的Activity
                Intent intent = new Intent(KYCHomeActivity.this, KYCTermsConditionActivity.class);
                intent.putExtra("ProofRequestId", kycProof.getProofId());
                intent.putExtra("kycurl", kycUrl);
                intent.putExtra("contextClassName", KYCHomeActivity.this.getClass().getName());
                KYCHomeActivity.this.startActivity(intent);
            }
            if (kycProof.getProofType().equals("DocumentType")) {
                // 启动一个新的Activity
                Intent intent = new Intent(KYCHomeActivity.this, KYCDocumentTypeActivity.class);
                intent.putExtra("ProofRequestId", kycProof.getProofId());
                intent.putExtra("kycurl", kycUrl);
                intent.putExtra("contextClassName", KYCHomeActivity.this.getClass().getName());
                KYCHomeActivity.this.startActivity(intent);
            }
            // The two ID card screens also get documentType, as "" when absent; the later screens
            // get signalRError only.
            if (kycProof.getProofType().equals("FrontIDCard")) {
                // 启动一个新的Activity
                Intent intent = new Intent(KYCHomeActivity.this, KYCFrontActivity.class);
                intent.putExtra("ProofRequestId", kycProof.getProofId());
                intent.putExtra("kycurl", kycUrl);
                intent.putExtra("contextClassName", KYCHomeActivity.this.getClass().getName());
                if (err != null && !err.isEmpty()) {
                    intent.putExtra("signalRError", kycProof.getError());
                } else {
                    intent.putExtra("signalRError", "");
                }
                if (documentType != null && !documentType.isEmpty()) {
                    intent.putExtra("documentType", documentType);
                } else {
                    intent.putExtra("documentType", "");
                }

                KYCHomeActivity.this.startActivity(intent);
            }
            if (kycProof.getProofType().equals("BackIDCard")) {
                // 启动一个新的Activity
                Intent intent = new Intent(KYCHomeActivity.this, KYCBackActivity.class);
                intent.putExtra("ProofRequestId", kycProof.getProofId());
                intent.putExtra("kycurl", kycUrl);
                intent.putExtra("contextClassName", KYCHomeActivity.this.getClass().getName());
                if (err != null && !err.isEmpty()) {
                    intent.putExtra("signalRError", kycProof.getError());
                } else {
                    intent.putExtra("signalRError", "");
                }
                if (documentType != null && !documentType.isEmpty()) {
                    intent.putExtra("documentType", documentType);
                } else {
                    intent.putExtra("documentType", "");
                }
                KYCHomeActivity.this.startActivity(intent);
            }
            if (kycProof.getProofType().equals("ProofOfLiveness")) {
                // 启动一个新的Activity
                Intent intent = new Intent(KYCHomeActivity.this, KYCLiveNessActivity.class);
                intent.putExtra("ProofRequestId", kycProof.getProofId());
                intent.putExtra("kycurl", kycUrl);
                intent.putExtra("contextClassName", KYCHomeActivity.this.getClass().getName());
                if (err != null && !err.isEmpty()) {
                    intent.putExtra("signalRError", kycProof.getError());
                } else {
                    //没有抛出error则不需要传递error对象
                    intent.putExtra("signalRError", "");
                }
                KYCHomeActivity.this.startActivity(intent);
            }
            if (kycProof.getProofType().equals("Email")) {
                // 启动一个新的Activity
                Intent intent = new Intent(KYCHomeActivity.this, KYCEmailActivity.class);
                intent.putExtra("ProofRequestId", kycProof.getProofId());
                intent.putExtra("kycurl", kycUrl);
                intent.putExtra("contextClassName", KYCHomeActivity.this.getClass().getName());
                if (err != null && !err.isEmpty()) {
                    intent.putExtra("signalRError", kycProof.getError());
                } else {
                    //没有抛出error则不需要传递error对象
                    intent.putExtra("signalRError", "");
                }
                KYCHomeActivity.this.startActivity(intent);
            }

            if (kycProof.getProofType().equals("EmailCode")) {
                // 启动一个新的Activity
                Intent intent = new Intent(KYCHomeActivity.this, KYCEmailCodeActivity.class);
                intent.putExtra("ProofRequestId", kycProof.getProofId());
                intent.putExtra("kycurl", kycUrl);
                intent.putExtra("contextClassName", KYCHomeActivity.this.getClass().getName());
                // signalRError is always set, as "" when there is no error, because
                // KYCEmailCodeActivity calls isEmpty on it without a null check.
                if (err != null && !err.isEmpty()) {
                    intent.putExtra("signalRError", kycProof.getError());
                } else {
                    //没有抛出error则不需要传递error对象
                    intent.putExtra("signalRError", "");
                }
                KYCHomeActivity.this.startActivity(intent);
            }
            if (kycProof.getProofType().equals("Phone")) {
                // 启动一个新的Activity
                Intent intent = new Intent(KYCHomeActivity.this, KYCPhoneActivity.class);
                intent.putExtra("ProofRequestId", kycProof.getProofId());
                intent.putExtra("kycurl", kycUrl);
                intent.putExtra("contextClassName", KYCHomeActivity.this.getClass().getName());
                if (err != null && !err.isEmpty()) {
                    intent.putExtra("signalRError", kycProof.getError());
                } else {
                    //没有抛出error则不需要传递error对象
                    intent.putExtra("signalRError", "");
                }
                KYCHomeActivity.this.startActivity(intent);
            }
            if (kycProof.getProofType().equals("PhoneCode")) {
                // 启动一个新的Activity
                Intent intent = new Intent(KYCHomeActivity.this, KYCPhoneCodeActivity.class);
                intent.putExtra("ProofRequestId", kycProof.getProofId());
                intent.putExtra("kycurl", kycUrl);
                intent.putExtra("contextClassName", KYCHomeActivity.this.getClass().getName());
                if (err != null && !err.isEmpty()) {
                    intent.putExtra("signalRError", kycProof.getError());
                } else {
                    //没有抛出error则不需要传递error对象
                    intent.putExtra("signalRError", "");
                }
                KYCHomeActivity.this.startActivity(intent);
            }


        };

        // A problem report ends the flow with resultCode 1002; the timer task also runs this when
        // the hub connection fails to start.
        Action handleProblemReportMessage = () -> {

            KycProof kycProof = new KycProof();
            kycProof.setProofType( "KYCError");

            if (kycProof.getProofType().equals("KYCError")) {
                Intent intent = new Intent();
                intent.putExtra("resultCode", "1002");
                setResult(RESULT_OK, intent);
                finish();
            }

        };
        // Completion ends the flow with resultCode 1001; every outcome here uses RESULT_OK, so the
        // caller must read the resultCode extra.
        Action handleOperationCompletedMessage = () -> {

            KycProof kycProof = new KycProof();
            kycProof.setProofType("KYCSuccess");
            if (kycProof.getProofType().equals("KYCSuccess")) {
                Intent intent = new Intent();
                intent.putExtra("resultCode", "1001");
                setResult(RESULT_OK, intent);
                finish();
            }

        };


        //监听 ProofRequestMessageReceived 事件
        hubConnection.on("ProofRequestMessageReceived", handleEvent, JsonElement.class);
        //监听 ProblemReportMessageReceived 事件
        hubConnection.on("ProblemReportMessageReceived", handleProblemReportMessage);
        //监听 OperationCompletedMessageReceived 事件
        hubConnection.on("OperationCompletedMessageReceived", handleOperationCompletedMessage);
        // The one-shot Timer delays the start by 2000 ms on its own thread, and cancelling it
        // after start is called lets that thread end.
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            public void run() {

                // 启动连接; a connection that cannot start ends Home as a failure
                hubConnection.start().subscribe(() -> { }, error -> handleProblemReportMessage.invoke());
                timer.cancel();
            }
        };
        timer.schedule(timerTask, 2000);

    }


    /**
     * onBackStatus reaches this when another screen returns here with KYCback.
     */
    public void finishWithFailure() {
        Intent intent = new Intent();
        intent.putExtra("resultCode", "1003");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionId = getIntent().getStringExtra("sessionID");
        kycUrl = getIntent().getStringExtra("kycurl");
        this.setContentView(R.layout.activity_kyc_home_layout);
        backIcon = findViewById(R.id.iv_left);
        backButton = findViewById(R.id.home_kyc_back);
        startButton = findViewById(R.id.home_kyc_start);
        spinView = findViewById(R.id.home_kyc_spin);

        // Both back controls finish without setResult, so the caller gets the default
        // RESULT_CANCELED.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One tap, one connection: onDestroy ends it.
                startButton.setEnabled(false);
                connectHub();
            }
        });
        // backStatus is checked here and again in onResume on the same intent, so a launch
        // carrying KYCback ends the flow with 1003.
        Bundle bundle = getIntent().getExtras();
        //如果是从其他页面跳回来的，需要接受回调的状态
        if (bundle != null) {
            String back = bundle.getString("backStatus");
            onBackStatus(back);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the shared hub; once it reports DISCONNECTED, EmailCodeSubmitListener treats later
        // responses as failures.
        if (KYCConnectionTools.hubConnection != null) {
            KYCConnectionTools.hubConnection.stop();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        //如果是从其他页面跳回来的，需要接受回调的状态
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String back = bundle.getString("backStatus");
            this.onBackStatus(back);
        }
    }

}
