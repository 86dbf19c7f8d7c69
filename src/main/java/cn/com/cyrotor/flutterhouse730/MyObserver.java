package cn.com.cyrotor.flutterhouse730;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import cn.com.cyrotor.flutterhouse730.model.ChannelEvent;

import com.google.gson.Gson;

import app.plugin.channel.LanguageChannelPlugin;
import io.flutter.plugin.common.EventChannel;

public class MyObserver implements LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Tell the Flutter side that the app is exiting
        EventChannel.EventSink sink = LanguageChannelPlugin.INSTANCE.getEventSink();
        // The event is sent as a JSON string.
        String json = new Gson().toJson(new ChannelEvent("onAppExit", "onAppExit", ""));
        // If the sink is still null here, this throws NullPointerException and the print below
        // never runs.
        sink.success(json);
        System.out.print("================================MyObserver onDestroy");
    }
}
