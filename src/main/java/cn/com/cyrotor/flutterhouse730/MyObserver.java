package cn.com.cyrotor.flutterhouse730;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import cn.com.cyrotor.flutterhouse730.model.ChannelEvent;

import ia.Gson;

import y2.Bridge;
import y2.EventSink;

public class MyObserver implements LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Tell the Flutter side that the app is exiting
        EventSink sink = Bridge.sink;
        // The event is sent as a JSON string.
        String json = new Gson().toJson(new ChannelEvent("onAppExit", "onAppExit", null, 4, null));
        // If Bridge.sink is still null here, this throws NullPointerException and the print below
        // never runs.
        sink.send(json);
        System.out.print("================================MyObserver onDestroy");
    }
}
