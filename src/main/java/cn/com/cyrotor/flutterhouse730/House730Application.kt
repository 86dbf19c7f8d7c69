/*
 * Sets up process-wide services at startup: it stores the application context, then initializes
 * logging, MMKV storage and the iFlytek speech utility before calling the superclass.
 */
package cn.com.cyrotor.flutterhouse730

import app.util.AppLogger
import android.app.Application
import android.content.Context
import com.iflytek.cloud.SpeechUtility
import com.tencent.mmkv.MMKV

class House730Application : Application() {

    companion object {
        /**
         * Assigned in onCreate, so reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var appContext: Context
    }

    override fun onCreate() {
        appContext = applicationContext
        AppLogger.init(packageName)
        MMKV.initialize(this)

        SpeechUtility.createUtility(applicationContext, "appid=YOUR_IFLYTEK_APP_ID")
        super.onCreate()
    }
}
