/*
 * Wires a Flutter plugin to its channels: on engine attach it becomes the handler of the named
 * method channel, and of the event channel's stream only when that name is non-empty. The sink
 * Flutter passes in onListen is kept in eventSink so subclasses can push data. The activity from
 * onAttachedToActivity is kept for getRootActivity. The lifecycle overrides are final, so
 * subclasses supply only onMethodCall.
 */
package app.plugin.channel

import android.app.Activity
import androidx.annotation.NonNull
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import app.util.AppLogger

/**
 * 基础渠道插件
 *
 * @param methodChannelName 方法渠道名称
 * @param eventChannelName Event渠道名称，为空时不注册
 */
abstract class BaseChannelPlugin constructor(
    private val methodChannelName: String,
    private val eventChannelName: String
) : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, EventChannel.StreamHandler {
    var eventSink: EventChannel.EventSink? = null //用来给flutter流传递数据
    /**
     * Lateinit, so getRootActivity throws until onAttachedToActivity has run.
     */
    lateinit var mRootActivity: Activity

    final override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {}

    final override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        // arguments flutter给native的参数
        // events 用来给flutter发送数据
        eventSink = events
    }

    final override fun onCancel(arguments: Any?) {}

    final override fun onDetachedFromActivityForConfigChanges() {

    }

    final override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {

    }

    final override fun onAttachedToEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
        val methodChannel = MethodChannel(binding.binaryMessenger, methodChannelName)
        methodChannel.setMethodCallHandler(this)
        AppLogger.log("setMethodCallHandler methodChannelName == $methodChannelName")

        // With an empty name no event channel is registered, so onListen never runs and eventSink
        // stays null.
        if(eventChannelName.isNotEmpty()){
            val eventChannel = EventChannel(binding.binaryMessenger, eventChannelName)
            eventChannel.setStreamHandler(this)
        }
    }


    final override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        mRootActivity = binding.activity
    }

    final override fun onDetachedFromActivity() {}

    fun getRootActivity(): Activity {
        return mRootActivity
    }
}
