/*
 * Runs a verification session over a SignalR hub. The constructor registers the object in
 * KYCConfig and settles the app language before initSignalR builds the hub from kycurl and
 * sessionID, registers handlers and starts it after 2 s. Each proof request hides the spinner and,
 * for a known proofType, opens its screen or ends the flow. Completion and problem messages become
 * package-scoped success and failure broadcasts. A closed connection is retried by reconnectAgain
 * unless KYCback has set backStatus. The context must be an Activity, because results are set and
 * the screen finished through casts.
 */
package com.zallalin.main_kyc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microsoft.signalr.Action1;
import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionBuilder;
import com.microsoft.signalr.HubConnectionState;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import unnamed.ApiClient;
import unnamed.KycProof;

public class KYCConnectionTools {
    /**
     * Base server address. The hub path and session query are appended to it, and every proof
     * screen receives it as the "kycurl" extra.
     */
    public String kycurl;
    /**
     * Sent as the session query parameter of the hub URL.
     */
    public String sessionID;
    public ApiClient request;
    /**
     * Declared as Context but cast to Activity for setResult and finish. Those casts hold because
     * the constructor only accepts an Activity.
     */
    private Context context;

    public SpinKitView spinView;

    /**
     * Stays 0 while the session is live. KYCback sets it to 1 so the close handler does not
     * reconnect, and initSignalR resets it to 0.
     */
    private int backStatus = 0;

    /**
     * Static, so one connection is shared by all instances. Each initSignalR call, and KYCHomeActivity, replaces it.
     */
    public  static HubConnection hubConnection;

    /**
     * Counts scheduled reconnects, capped at 10. setAppLanguage and a reconnect that succeeds reset
     * it to 0.
     */
    private int reconnectAttempts = 0;

    /**
     * Holds the latest reconnect timer subscription; each attempt overwrites it.
     */
    private Disposable reconnectDisposable;


    /**
     * May stay null; every call site in this class checks for null before calling it.
     */
    public KYCConnectionListener listener;

    public KYCConnectionTools(Activity context, String sessionID, String url) {
        this.request =  new ApiClient();

        this.context = context;
        this.sessionID = sessionID;
        this.kycurl  = url;



        // Registered before anything else, so KYCConfig.getKYCConnectionTools returns this object
        // while the rest of setup runs.
        KYCConfig.setKYCConnectionTools(this);

        // An empty language takes the system language code, for example "en", and does not call
        // setAppLanguage. Any other value is reduced to a short code and applied to the app's
        // resources.
        if(KYCConfig.currentLanguage.equals(""))
        {
            KYCConfig.setCurrentLanguage(getSystemLanguage());
        }
        else
        {


            // Matching uses contains, so "en-US" and "en_GB" both map to "en". The branches test
            // zh, en, pt, ar, es, hi, ru, ko in that order, and the first match wins.
            boolean containsChinese = KYCConfig.currentLanguage.contains("zh");

            boolean containsEn = KYCConfig.currentLanguage.contains("en");

            boolean containsAr = KYCConfig.currentLanguage.contains("ar");

            boolean containsPt = KYCConfig.currentLanguage.contains("pt");

            boolean containsEs = KYCConfig.currentLanguage.contains("es");

            boolean containsHi = KYCConfig.currentLanguage.contains("hi");

            boolean containsRu = KYCConfig.currentLanguage.contains("ru");

            boolean containsKO = KYCConfig.currentLanguage.contains("ko");

            if(containsChinese)
            {
                // Any "zh" value containing "HK", such as "zh-HK", becomes "zh-rHK". Others, such
                // as "zh-CN", become "zh".
                if(KYCConfig.currentLanguage.contains("HK"))
                {
                    KYCConfig.setCurrentLanguage("zh-rHK");
                }
                else
                {
                    KYCConfig.setCurrentLanguage("zh");
                }
                // Applies the normalized code, because currentLanguage was updated just before.
                setAppLanguage(context,KYCConfig.currentLanguage);
            }
            else if(containsEn)
            {
                KYCConfig.setCurrentLanguage("en");
                setAppLanguage(context,KYCConfig.currentLanguage);
            }
            else if(containsPt)
            {
                KYCConfig.setCurrentLanguage("pt");
                setAppLanguage(context,KYCConfig.currentLanguage);
            }
            else if(containsAr)
            {
                KYCConfig.setCurrentLanguage("ar");
                setAppLanguage(context,KYCConfig.currentLanguage);
            }
            else if(containsEs)
            {
                KYCConfig.setCurrentLanguage("es");
                setAppLanguage(context,KYCConfig.currentLanguage);
            }
            else if(containsHi)
            {
                KYCConfig.setCurrentLanguage("hi");
                setAppLanguage(context,KYCConfig.currentLanguage);
            }
            else if(containsRu)
            {
                KYCConfig.setCurrentLanguage("ru");
                setAppLanguage(context,KYCConfig.currentLanguage);
            }
            else if(containsKO)
            {
                KYCConfig.setCurrentLanguage("ko");
                setAppLanguage(context,KYCConfig.currentLanguage);
            }
            else
            {
                // No known code matched, so the stored value is applied unchanged.
                setAppLanguage(context,KYCConfig.currentLanguage);
            }

        }


        // Runs last, after the locale has been applied.
        initSignalR();

    }

    /**
     * Arms a 5 s main-thread timer per attempt while the hub is disconnected or connecting; a
     * connected hub ends the chain and resets the count. For a hub that stays down, calls 1 to 10
     * each arm a timer. The 10th tick then finds the count at 10, and failure is broadcast about
     * 50 s after the first close or failed first connect.
     */
    private void reconnectAgain() {
        if (reconnectAttempts < 10) {
            reconnectAttempts++;

            // observeOn delivers each tick on the main thread, so the state checks, start calls
            // and broadcasts all run there.
            reconnectDisposable = Observable.timer(5000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(tick -> {
                        // Each tick calls reconnectAgain before start. The next timer is therefore
                        // armed before this attempt's outcome is known, and the count, not the
                        // result, limits the chain.
                        if (hubConnection.getConnectionState() == HubConnectionState.DISCONNECTED) {
                            reconnectAgain();
                            // The result of start is not observed here. A failed start leaves the
                            // hub disconnected, and the timer already armed tries again.
                            hubConnection.start();

                        } else if (hubConnection.getConnectionState() == HubConnectionState.CONNECTING) {
                            reconnectAgain();
                            hubConnection.start();
                        } else {
                            hubConnection.getConnectionState();
                            // With the count cleared, a later close again gets the full ten
                            // attempts.
                            reconnectAttempts = 0;
                        }
                    });
        } else {
            // 重连失败，执行相关操作
            Intent intent = new Intent("com.kycsdk.hiddenspinView");
            // setPackage limits each broadcast to receivers in this app. The spinner is hidden
            // before failure is reported.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);

            Intent intent1= new Intent("com.kycsdk.failure");
            intent1.setPackage(context.getPackageName());
            context.sendBroadcast(intent1);

        }
    }


    /**
     * Ends the flow as a user back-out: result code "1003" with RESULT_OK, then the Activity
     * finishes. The listener is not called, and backStatus is set so a later close of the hub does
     * not trigger reconnects.
     */
    public void KYCback()
    {

        Intent intent = new Intent();

        // Result codes in this class: "1001" on success, "1002" when an
        // ExistingDocumentVerification proof arrives, and "1003" here on back.
        intent.putExtra("resultCode", "1003");


        ((Activity) context).setResult(Activity.RESULT_OK, intent);


        ((Activity) context).finish();

        backStatus = 1;

    }



    public KYCConnectionListener getListener() {
        return listener;
    }

    /**
     * Reads the system resources' configuration rather than the app's and returns only the
     * language part, for example "en" for en-US. On API 24 and later it takes the first entry of
     * the locale list.
     */
    public String getSystemLanguage()
    {
        String language;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            language = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
        } else {
            language = Resources.getSystem().getConfiguration().locale.getLanguage();
        }
        return language;
    }

    /**
     * Creates a new hub and replaces the static hubConnection, then registers every handler on it
     * before the delayed start. Resetting backStatus lets a close after re-initialization
     * reconnect again.
     */
    public void initSignalR() {

        backStatus = 0;
        // With kycurl X and sessionID S, the hub address is X/kycHub?session=S.
        hubConnection = HubConnectionBuilder.create( kycurl+"/kycHub?session=" + sessionID).build();




        // Handles one proof request. It hides the spinner, reads proofId and proofType, and takes
        // comment.error and comment.data.documentType when present, then tests proofType against
        // each known value in separate ifs. A type that matches none only hides the spinner.
        Action1<JsonElement> proofs = args -> {
            Intent intent = new Intent("com.kycsdk.hiddenspinView");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);

            KycProof proof = new KycProof();

            Objects.toString(args);
            JsonObject jsonObject = args.getAsJsonObject();


            // The message must carry proofId, proofType and a comment object. If any is missing,
            // these calls throw and no screen opens.
            proof.setProofId(jsonObject.get("proofId").getAsString());
            proof.setProofType(jsonObject.get("proofType").getAsString());

            JsonElement errorElement = jsonObject.getAsJsonObject("comment").get("error");

            String errorValue = "";

            // errorValue stays empty when comment.error is absent or JSON null. Only non-empty
            // text is stored on the proof.
            if (errorElement != null && !errorElement.isJsonNull()) {
                errorValue = errorElement.getAsString();

                if (errorValue != null && !errorValue.isEmpty()) {
                    // Asigna el valor de errorValue a proof.setError() si no está vacío o nulo
                    proof.setError(errorValue);
                }
            }

            String documentType = "";

            // documentType is read only when comment.data is an object and its documentType is a
            // primitive; otherwise it stays empty.
            JsonElement dataElement = jsonObject.getAsJsonObject("comment").get("data");

            if (dataElement != null && dataElement.isJsonObject()) {
                JsonObject dataObject = dataElement.getAsJsonObject();
                JsonElement documentTypeValue = dataObject.get("documentType");

                if (documentTypeValue != null && documentTypeValue.isJsonPrimitive()) {
                    documentType = documentTypeValue.getAsString();
                }
            }


            if (errorElement != null && !errorElement.isJsonNull()) {
                errorValue = errorElement.getAsString();

                if (errorValue != null && !errorValue.isEmpty()) {
                    // Asigna el valor de errorValue a proof.setError() si no está vacío o nulo
                    proof.setError(errorValue);
                }
            }


            // ExistingDocumentVerification ends the flow as a failure: result "1002", finish, then
            // the listener's onCerFailure.
            if(proof.getProofType().equals("ExistingDocumentVerification"))
            {

                Intent intentResult = new Intent();
                intentResult.putExtra("resultCode", "1002");

                ((Activity) context).setResult(Activity.RESULT_OK, intentResult);

                ((Activity) context).finish();

                if (listener != null) {
                    listener.onCerFailure();
                }

            }


            // Each screen opened here receives ProofRequestId, kycurl and the calling Activity's
            // class name. TermsAndConditions and DocumentType get no error or documentType extras.
            if( proof.getProofType().equals("TermsAndConditions"))
            {
                Intent intent1 = new Intent(context, KYCTermsConditionActivity.class);
                intent1.putExtra("ProofRequestId", proof.getProofId());
                intent1.putExtra("kycurl", kycurl);

                intent1.putExtra("contextClassName", context.getClass().getName());
                context.startActivity(intent1);

            }


            if( proof.getProofType().equals("DocumentType"))
            {
                Intent intent1 = new Intent(context, KYCDocumentTypeActivity.class);
                intent1.putExtra("ProofRequestId", proof.getProofId());
                intent1.putExtra("kycurl", kycurl);
                intent1.putExtra("contextClassName", context.getClass().getName());

                context.startActivity(intent1);

            }



            // The address and both ID card screens also get signalRError and documentType. Each is
            // put as an empty string when absent, so both extras are always present.
            if( proof.getProofType().equals("ProofOfAddress"))
            {
                Intent intent1 = new Intent(context, KYCAddressAuthActivity.class);
                intent1.putExtra("ProofRequestId", proof.getProofId());
                intent1.putExtra("kycurl", kycurl);
                intent1.putExtra("contextClassName", context.getClass().getName());

                if (errorValue != null && !errorValue.isEmpty()) {
                    intent1.putExtra("signalRError", proof.getError());
                } else {
                    intent1.putExtra("signalRError", "");

                }

                if (documentType != null && !documentType.isEmpty()) {
                    intent1.putExtra("documentType", documentType);
                } else {
                    intent1.putExtra("documentType", "");
                }

                context.startActivity(intent1);

            }

            if( proof.getProofType().equals("FrontIDCard"))
            {
                Intent intent1 = new Intent(context, KYCFrontActivity.class);
                intent1.putExtra("ProofRequestId", proof.getProofId());

                intent1.putExtra("kycurl", kycurl);

                intent1.putExtra("contextClassName", context.getClass().getName());


                if (errorValue != null && !errorValue.isEmpty()) {
                    intent1.putExtra("signalRError", proof.getError());
                } else {
                    intent1.putExtra("signalRError", "");

                }
                if (documentType != null && !documentType.isEmpty()) {
                    intent1.putExtra("documentType", documentType);
                } else {
                    intent1.putExtra("documentType", "");
                }

                context.startActivity(intent1);

            }

            if( proof.getProofType().equals("BackIDCard"))
            {

                Intent intent1 = new Intent(context, KYCBackActivity.class);
                intent1.putExtra("ProofRequestId", proof.getProofId());
                intent1.putExtra("kycurl", kycurl);

                intent1.putExtra("contextClassName", context.getClass().getName());


                if (errorValue != null && !errorValue.isEmpty()) {
                    intent1.putExtra("signalRError", proof.getError());
                } else {
                    intent1.putExtra("signalRError", "");

                }

                if (documentType != null && !documentType.isEmpty()) {
                    intent1.putExtra("documentType", documentType);
                } else {
                    intent1.putExtra("documentType", "");
                }

                context.startActivity(intent1);


            }


            // The liveness, Email, EmailCode, Phone and PhoneCode screens get signalRError but no
            // documentType.
            if( proof.getProofType().equals("ProofOfLiveness"))
            {
                Intent intent1 = new Intent(context, KYCLiveNessActivity.class);
                intent1.putExtra("ProofRequestId", proof.getProofId());
                intent1.putExtra("kycurl", kycurl);

                intent1.putExtra("contextClassName", context.getClass().getName());


                if (errorValue != null && !errorValue.isEmpty()) {
                    intent1.putExtra("signalRError", proof.getError());
                } else {
                    intent1.putExtra("signalRError", "");

                }
                context.startActivity(intent1);

            }

            if( proof.getProofType().equals("Email"))
            {

                Intent intent1 = new Intent(context, KYCEmailActivity.class);
                intent1.putExtra("ProofRequestId", proof.getProofId());

                intent1.putExtra("kycurl", kycurl);

                intent1.putExtra("contextClassName", context.getClass().getName());


                if (errorValue != null && !errorValue.isEmpty()) {
                    intent1.putExtra("signalRError", proof.getError());
                } else {
                    intent1.putExtra("signalRError", "");

                }

                context.startActivity(intent1);

            }


            if( proof.getProofType().equals("EmailCode"))
            {
                Intent intent1 = new Intent(context, KYCEmailCodeActivity.class);
                intent1.putExtra("ProofRequestId", proof.getProofId());
                intent1.putExtra("kycurl", kycurl);

                intent1.putExtra("contextClassName", context.getClass().getName());


                if (errorValue != null && !errorValue.isEmpty()) {
                    intent1.putExtra("signalRError", proof.getError());
                } else {
                    intent1.putExtra("signalRError", "");

                }


                context.startActivity(intent1);

            }



            if( proof.getProofType().equals("Phone"))
            {
                Intent intent1 = new Intent(context, KYCPhoneActivity.class);
                intent1.putExtra("ProofRequestId", proof.getProofId());

                intent1.putExtra("kycurl", kycurl);

                intent1.putExtra("contextClassName", context.getClass().getName());


                if (errorValue != null && !errorValue.isEmpty()) {
                    intent1.putExtra("signalRError", proof.getError());
                } else {
                    intent1.putExtra("signalRError", "");

                }

                context.startActivity(intent1);

            }


            if( proof.getProofType().equals("PhoneCode"))
            {
                Intent intent1 = new Intent(context, KYCPhoneCodeActivity.class);
                intent1.putExtra("ProofRequestId", proof.getProofId());

                intent1.putExtra("kycurl", kycurl);

                intent1.putExtra("contextClassName", context.getClass().getName());


                if (errorValue != null && !errorValue.isEmpty()) {
                    intent1.putExtra("signalRError", proof.getError());
                } else {
                    intent1.putExtra("signalRError", "");

                }

                context.startActivity(intent1);

            }

        };

        Action1<JsonElement> kycErrorHandler = args -> {

            KycProof proof = new KycProof();


            System.out.println("SignalR: " + args);

            Objects.toString(args);



            Intent intent = new Intent("com.kycsdk.hiddenspinView");


            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);

            if( proof.getProofType().equals("KYCError"))
            {

                Intent intentResult = new Intent();
                intentResult.putExtra("resultCode", "1002");

                ((Activity) context).setResult(Activity.RESULT_OK, intentResult);

                ((Activity) context).finish();

                if (listener != null) {
                    listener.onCerFailure();
                }

            }

        };

        Action1<JsonElement> kycSuccessHandler = args -> {


            System.out.println("SignalR: " + args);
            Objects.toString(args);


            Intent intent = new Intent("com.kycsdk.hiddenspinView");


            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);


            KycProof proof = new KycProof();

            proof.setProofType("KYCSuccess");

            if( proof.getProofType().equals("KYCSuccess"))
            {
                Intent intentResult = new Intent();
                intentResult.putExtra("resultCode", "1001");

                ((Activity) context).setResult(Activity.RESULT_OK, intentResult);

                ((Activity) context).finish();

                if (listener != null) {

                    listener.onCerSuccess();

                }

            }

        };
        // The handler below is registered for the same message name as this one.
        hubConnection.on("ProofRequestMessageReceived",proofs,JsonElement.class);

        hubConnection.on("ProofRequestMessageReceived", data -> {


            Intent intent = new Intent("com.kycsdk.hiddenspinView");


            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);



            if (data.isJsonObject()) {
                // JSON object

                data.toString();



            } else {
                data.toString();
            }

        }, JsonElement.class);

        // A problem report sends the same two broadcasts, spinner hide and then failure, that
        // reconnectAgain sends when its attempts run out.
        hubConnection.on("ProblemReportMessageReceived", () -> {

            System.out.println("SignalR: ProblemReportMessageReceived");


            Intent intent = new Intent("com.kycsdk.hiddenspinView");


            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);

            Intent intent2= new Intent("com.kycsdk.failure");
            intent2.setPackage(context.getPackageName());
            context.sendBroadcast(intent2);

        });

        // Completion hides the spinner and broadcasts success. It does not set a result code or
        // call the listener.
        hubConnection.on("OperationCompletedMessageReceived", () -> {

            System.out.println("SignalR: OperationCompletedMessageReceived");


            Intent intent = new Intent("com.kycsdk.hiddenspinView");


            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);

            Intent intent1= new Intent("com.kycsdk.success");
            intent1.setPackage(context.getPackageName());
            context.sendBroadcast(intent1);



        });

        // Reconnects only while backStatus is 0; after KYCback, a close is left as it is.
        hubConnection.onClosed(error -> {

            if (backStatus ==  0) {

                reconnectAgain();
                // Reconnect

            } else {
                // Click "Back" to close and do nothing

            }

        });



        // A one-shot java.util.Timer delays the first start by 2 s on its own background thread.
        // Cancelling inside run ends that timer once start has been called.
        Timer timer = new Timer();
        TimerTask timerTask = new  TimerTask() {
            @Override
            public void run() {

                // A first connect that fails gets the same retries as a dropped connection.
                hubConnection.start().subscribe(() -> { }, error -> reconnectAgain());
                timer.cancel();
            }
        };


        timer.schedule(timerTask, 2000); // Delay 2000 milliseconds
    }



    /**
     * Only the exact string "KYCback" triggers anything; other values are ignored, and null
     * throws.
     */
    public void receiveDataFromPreviousActivity(String data) {

        if(data.equals("KYCback"))
        {

            KYCback();
        }
    }



    /**
     * Sets both the JVM default locale and the app resources' locale to languageCode, so resources
     * loaded afterwards resolve for that language. For example, "pt" becomes new Locale("pt").
     */
    public void setAppLanguage(Context context, String languageCode) {

        // Clearing the count here means a language change restarts the budget of ten reconnect
        // attempts.
        reconnectAttempts = 0;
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
     * Replaces any earlier listener. Null turns the callbacks off, since each call site checks for
     * it.
     */
    public void setKYCConnectionListener(KYCConnectionListener listener) {
        this.listener = listener;
    }
}
