/*
 * Hosts the Flutter UI and bridges it to native code. The toAndroid MethodChannel sends the launch
 * URI when Dart calls registerPush, and it relays resume and pause events to Dart. A
 * BasicMessageChannel takes map messages that start KYC or rebroadcast a payment result, and the
 * KYC callbacks report back on that same channel. Both channels are created in
 * configureFlutterEngine, and the lifecycle methods and callbacks expect that to have run first.
 */
package uc.pay.com.uc_pay

import android.app.ActivityManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.zallalin.main_kyc.KYCConfig
import com.zallalin.main_kyc.KYCConnectionListener
import com.zallalin.main_kyc.KYCConnectionTools
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.util.GeneratedPluginRegister
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec

class MainActivity : FlutterFragmentActivity(), KYCConnectionListener {

    private val lifecycleChannelName = "com.ucpay.app.lifecycle"
    private val channelName = "com.ucpay.app.channel"
    private var androidChannel: MethodChannel? = null
    private var messageChannel: BasicMessageChannel<Any>? = null
    private var data: Uri? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is the only place data is set, from the intent that created the activity, and it is
        // held until Dart calls registerPush.
        data = intent?.data
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegister.registerGeneratedPlugins(flutterEngine)
        val mainActivity = this

        androidChannel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger, "toAndroid"
        )
        androidChannel!!.setMethodCallHandler { call, result ->
            if (call.method == "registerPush") {
                // Without a launch URI nothing is forwarded, but registerPush still gets a success
                // reply.
                if (data != null)
                    androidChannel!!.invokeMethod("jumpPayment", data.toString())
                result.success(null)
            } else {
                result.notImplemented()
            }
        }

        messageChannel = BasicMessageChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            channelName,
            StandardMessageCodec()
        ).apply {
            setMessageHandler { message, reply ->

                (message as HashMap<*, *>).let {
                    if (it["code"] == "initKyc") {
                        KYCConfig.setCurrentLanguage(it["lang"].toString())
                        KYCConfig.setDay(it["day"].toString())
                        // Starts a KYC session from sessionId and kycUrl, with this activity
                        // registered as its listener.
                        KYCConnectionTools(
                            mainActivity, it["sessionId"].toString(), it["kycUrl"].toString()
                        ).setKYCConnectionListener(mainActivity)
                    } else if (it["code"] == "payResultJson") {
                        val intent = Intent("com.ucpay.RESULT_ACTION")
                        // If resultJson is absent, no broadcast is sent.
                        it["resultJson"]?.let { result ->
                            intent.putExtra("resultJson", result.toString())
                            sendBroadcast(intent)
                        }

                    }
                }
                // Every message gets a null reply, whatever its code.
                reply.reply(null)
            }
        }

    }

    override fun onResume() {
        // 发送消息到 Flutter
        androidChannel!!.invokeMethod("onResume", "")
        super.onResume()
    }

    override fun onPause() {
        // 发送消息到 Flutter
        androidChannel!!.invokeMethod("onPause", "")
        super.onPause()
    }


    private fun push() {
    }

    /**
     * Each outcome goes to Dart as a map with code "kyc" and a status of Success, Failure or
     * CerBack.
     */
    override fun onCerSuccess() {
        val map = mapOf<String, String>("code" to "kyc", "status" to "Success")

        messageChannel!!.send(map)

    }

    override fun onCerFailure() {
        KYCConfig.textColor = "#4575FF"
        val map = mapOf<String, String>("code" to "kyc", "status" to "Failure")

        messageChannel!!.send(map)

    }

    override fun onCerBack() {
        KYCConfig.textColor = "#4575FF"
        val map = mapOf<String, String>("code" to "kyc", "status" to "CerBack")
        messageChannel!!.send(map)

    }

    /**
     * Finds this process's pid in the running-process list and checks that its name matches the
     * app's default process name. It returns false when no entry matches.
     */
    private fun isMainProcess(): Boolean {
        val mActivityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val processes = mActivityManager.runningAppProcesses
        val mainProcessName = applicationInfo.processName
        val myPid = android.os.Process.myPid()
        for (info in processes) {
            if (info.pid == myPid && mainProcessName == info.processName) {
                return true
            }
        }
        return false

    }

}
