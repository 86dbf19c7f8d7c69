/*
 * Hosts the Flutter UI and connects native services to its engine: analytics tracking, channel
 * plugins, sharing and a VR platform view. It also closes duplicate launcher instances and tells
 * Flutter when the activity is destroyed.
 */
package cn.com.cyrotor.flutterhouse730

import app.plugin.channel.LanguageChannelPlugin
import app.plugin.channel.VoiceChannelPlugin
import app.plugin.channel.VrTakeLookChannelPlugin
import app.vr.VrPlatformViewFactory
import android.content.Intent
import android.os.Bundle
import cn.com.cyrotor.flutterhouse730.model.ChannelEvent
import com.google.gson.Gson
import com.growingio.android.analytics.firebase.FirebaseAnalyticsLibraryModule
import com.growingio.android.sdk.autotrack.CdpAutotrackConfiguration
import com.growingio.android.sdk.autotrack.GrowingAutotracker
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugins.FlutterSharePlugin

class MainActivity : FlutterActivity() {

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val serverHost = context.resources.getString(R.string.growing_io_collection_server_host)
        val projectId = context.resources.getString(R.string.growing_io_project_id)
        val urlScheme = context.resources.getString(R.string.growing_io_url_scheme)
        val datasourceId = context.resources.getString(R.string.growing_io_datasource_id)
        // Configuration values come from string resources; debug output is off and the Firebase
        // analytics module is preloaded.
        GrowingAutotracker.startWithConfiguration(this,
                CdpAutotrackConfiguration(projectId, urlScheme)
                        .setDataCollectionServerHost(serverHost)
                        .setDataSourceId(datasourceId)
                        .setDebugEnabled(false)
                        .addPreloadComponent(FirebaseAnalyticsLibraryModule()))

        flutterEngine.plugins.add(VoiceChannelPlugin())

        // Registered as an object, so onDestroy reads eventSink on this same instance.
        flutterEngine.plugins.add(LanguageChannelPlugin)


        flutterEngine.plugins.add(VrTakeLookChannelPlugin)

        // 分享
        flutterEngine.plugins.add(FlutterSharePlugin())


        // Flutter must request the view type NewEstateVRWebView to get views from this factory,
        // whose creation params use StandardMessageCodec.
        flutterEngine.platformViewsController.registry.registerViewFactory("NewEstateVRWebView", VrPlatformViewFactory(StandardMessageCodec.INSTANCE))
    }

    // 从启动器重复打开时关闭多余的实例
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Finishes only a non-root instance started by MAIN plus LAUNCHER, e.g. tapping the icon
        // when this task already has a root; other intents keep the new instance.
        if (!isTaskRoot
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && intent.action != null
                && intent.action.equals(Intent.ACTION_MAIN, false)) {
            finish()
        }
    }

    override fun onDestroy() {

        //app退出
        val json = Gson().toJson(ChannelEvent("onAppExit", "onAppExit"))
        // Sends Gson JSON of a ChannelEvent whose title and content are onAppExit and whose
        // content1 is empty; nothing is sent when eventSink is null.
        LanguageChannelPlugin.eventSink?.success(json)

        // 记录日志
        println("================================onDestroy")
        super.onDestroy()
    }

}
