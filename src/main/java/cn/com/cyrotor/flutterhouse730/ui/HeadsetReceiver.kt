package cn.com.cyrotor.flutterhouse730.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.vr.VrPlatformView

/** Switches the VR page's audio when a wired headset is plugged (state 1) or unplugged (state 0). */
class HeadsetReceiver(private val view: VrPlatformView) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_HEADSET_PLUG) {
            view.updateSpeakerphone(intent.getIntExtra("state", 0))
        }
    }
}
