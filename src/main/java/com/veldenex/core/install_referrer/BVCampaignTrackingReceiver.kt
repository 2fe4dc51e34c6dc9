/*
 * Every broadcast goes first to Adjust's referrer receiver, and a PACKAGE_FIRST_LAUNCH intent also
 * opens an InstallReferrerClient connection with this object as its listener. When setup reports
 * OK, the referrer string is read from the client and written to a private SharedPreferences file,
 * where readReferrer returns it until clearReferrer removes it. The context and client are kept in
 * fields between onReceive and the asynchronous setup callback, and the connection is closed after
 * any setup result.
 */
package com.veldenex.core.install_referrer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import com.adjust.sdk.AdjustReferrerReceiver
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import java.util.HashMap

/**
 * Forwards broadcasts to the Adjust referrer receiver and, on the first launch,
 * reads the Play install referrer and stores it in the shared preferences.
 */
class BVCampaignTrackingReceiver : BroadcastReceiver(), InstallReferrerStateListener {

    companion object {
        private const val TAG = "Referrer"
        /**
         * Used both as the SharedPreferences file name and as the key inside that file.
         */
        private const val REFERRER_NAME = "referrer"

        // save referrer to settings storage
        private fun writeReferrer(context: Context, referrer: String) {
            val settings = context.getSharedPreferences(REFERRER_NAME, Context.MODE_PRIVATE)
            val editor = settings.edit()
            editor.putString(REFERRER_NAME, referrer)
            // apply commits asynchronously, so readReferrer in this process sees the value at once
            // while the disk write may finish later.
            editor.apply()
        }

        // clear referrer from settings
        @JvmStatic
        fun clearReferrer(context: Context) {
            val settings = context.getSharedPreferences(REFERRER_NAME, Context.MODE_PRIVATE)
            val editor = settings.edit()
            // delete from settings
            editor.remove(REFERRER_NAME)
            editor.apply()
        }

        // read referrer from settings
        @JvmStatic
        fun readReferrer(context: Context): String? {
            val settings = context.getSharedPreferences(REFERRER_NAME, Context.MODE_PRIVATE)
            // read from settings
            return settings.getString(REFERRER_NAME, null)
        }

        /** split string using ampersand & and equals signs =
         * to save in a map all campaign tracking fields */
        @JvmStatic
        fun parseReferrer(referrer: String): HashMap<String, String> {
            val referrerSplit = HashMap<String, String>()
            // Example: "a=1&&b=2&c&d=e=f" gives {a=1, b=2}; the empty piece is skipped, and "c"
            // and "d=e=f" are dropped because they don't split into exactly two parts. "k=" stores
            // an empty value, a repeated key keeps its last value, and an empty input returns an
            // empty map.
            val split = referrer.split("&")
            for (elem in split) {
                if (!TextUtils.isEmpty(elem)) {
                    val values = elem.split("=")
                    if (values.size == 2) {
                        referrerSplit[values[0]] = values[1]
                    }
                }
            }
            return referrerSplit

        }
    }

    /**
     * Both stay null until a first-launch broadcast arrives and are read again only in the setup
     * callback.
     */
    private var referrerClient: InstallReferrerClient? = null
    private var appContext: Context? = null

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        when (responseCode) {
            InstallReferrerClient.InstallReferrerResponse.OK -> {
                // Connection established.
                Log.d(TAG, "InstallReferrer Response.OK")
                // Skips reading if the callback arrives without a stored context or client.
                if (appContext != null && referrerClient != null) {
                    try {
                        // Get referrer url
                        val referrerUrl = referrerClient!!.installReferrer.installReferrer
                        Log.d(TAG, "InstallReferrer $referrerUrl")
                        // Save referrer to storage
                        writeReferrer(appContext!!, referrerUrl)
                    } catch (e: RemoteException) {
                        // On a failed remote call the error is only logged and nothing is written,
                        // so the stored referrer keeps its earlier state.
                        Log.e(TAG, "" + e.localizedMessage)
                    }

                }
            }
            InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> Log.w(TAG, "InstallReferrer Response.FEATURE_NOT_SUPPORTED")
            InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR -> Log.w(TAG, "InstallReferrer Response.DEVELOPER_ERROR")
            InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED -> Log.w(TAG, "InstallReferrer Response.SERVICE_DISCONNECTED")
            InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> Log.w(TAG, "InstallReferrer Response.SERVICE_UNAVAILABLE")
        }
        // Done with the client whatever the outcome, close connection
        referrerClient?.endConnection()
    }

    override fun onInstallReferrerServiceDisconnected() {
        Log.w(TAG, "InstallReferrer onInstallReferrerServiceDisconnected()")
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Runs for every intent, before the action check, so Adjust receives all broadcasts this
        // receiver gets.
        AdjustReferrerReceiver().onReceive(context, intent)
        if (intent.action != null && intent.action == "android.intent.action.PACKAGE_FIRST_LAUNCH") {
            appContext = context
            // A new client is built per first-launch broadcast; its result arrives later in
            // onInstallReferrerSetupFinished.
            referrerClient = InstallReferrerClient.newBuilder(context).build()
            referrerClient!!.startConnection(this)
        }
    }
}
