/*
 * Decides, after an Int result arrives, whether to load the VR page for a VrPlatformView (kind 0)
 * or a VRTakeLookActivity (kind 1). The URL comes from AppLogger.buildUri with the owner's user
 * id, with hid and imRecId added. Kind 0 also adds source parameters chosen by mVrType. Any other
 * kind does nothing.
 */
package app.vr

import android.widget.Toast
import app.util.AppLogger
import cn.com.cyrotor.flutterhouse730.House730Application
import cn.com.cyrotor.flutterhouse730.ui.VRTakeLookActivity
import com.growingio.android.sdk.autotrack.inject.WebViewInjector

// Several callbacks in one class; [kind] selects which one runs.
class VrLoadTask private constructor(
    private val kind: Int,
    private val imRecId: Any?,
    private val owner: Any?,
    private val vrUrl: Any?
) : (Any?) -> Unit {
    /**
     * Both secondary constructors feed the private one and differ only in parameter order; this
     * one takes imRecId first, and the next takes owner and vrUrl before imRecId.
     */
    constructor(kind: Int, imRecId: Any?, owner: Any?, vrUrl: String?) : this(kind, imRecId, owner, vrUrl as Any?)
    constructor(kind: Int, owner: Any?, vrUrl: String?, imRecId: String?) : this(kind, imRecId, owner, vrUrl as Any?)

    override operator fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                // The argument must be an Int; 0 goes on to load the page, and any other value
                // aborts.
                val index = p1 as Int
                val vrState = owner as VrPlatformView
                if (index == 0) {
                    val userID = vrState.mImSenderUserInfo.id
                    val baseUrl = AppLogger.buildUri(vrUrl as String, userID)
                        .appendQueryParameter("hid", vrState.imNewEstateExtra.vrId)
                        .appendQueryParameter("imRecId", imRecId as String?)

                    // Only these two mVrType strings add vr_channel, vr_page and vr_location; any
                    // other type loads the URL with just hid and imRecId added.
                    if (vrState.mVrType == "vr_type_took_look_from_chat") {
                        baseUrl.appendQueryParameter("vr_channel", "消息")
                            .appendQueryParameter("vr_page", "消息詳情頁")
                            .appendQueryParameter("vr_location", "消息詳情_開始VRChat")
                    } else if (vrState.mVrType == "vr_type_took_look_from_new_estate_detail") {
                        baseUrl.appendQueryParameter("vr_channel", "新盤").appendQueryParameter("vr_page", "選擇代理頁")
                            .appendQueryParameter("vr_location", "選擇代理_VRChat")
                    }

                    // build() is called again on the same builder, so the injector gets exactly
                    // the string the WebView then loads.
                    WebViewInjector.webkitWebViewLoadUrl(vrState.webView, baseUrl.build().toString())
                    vrState.webView.loadUrl(baseUrl.build().toString())
                } else {
                    Toast.makeText(House730Application.appContext, "請開啟錄音權限", Toast.LENGTH_LONG).show()
                    VrPlatformView.sendVrFinishEvent()
                }
            }
            1 -> {
                val index = p1 as Int
                val activity = owner as VRTakeLookActivity
                if (index == 0) {
                    val userID = activity.mImSenderUserInfo.id
                    val baseUrl = AppLogger.buildUri(vrUrl as String, userID)
                        .appendQueryParameter("hid", activity.imNewEstateExtra.vrId)
                        .appendQueryParameter("imRecId", imRecId as String?)

                    WebViewInjector.webkitWebViewLoadUrl(activity.webView, baseUrl.build().toString())
                    activity.webView.loadUrl(baseUrl.build().toString())

                } else {
                    // Unlike kind 0, a non-zero result here closes the activity; no toast is shown
                    // and no finish event is sent.
                    activity.finish()
                }
            }
        }
    }
}
