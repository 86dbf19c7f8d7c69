package app.vr

import android.support.v4.media.session.g_2
import android.widget.Toast
import app.analytics.ApiClient
import app.analytics.BatchEventTypeToken
import app.analytics.MapTypeToken
import app.dispatch2.FunctionDispatcher
import app.flow.FlowCollectorState
import app.queue.EndMarker
import app.surveys.SurveyManager
import app.util.AppLogger
import cn.com.cyrotor.flutterhouse730.House730Application
import cn.com.cyrotor.flutterhouse730.ui.VRTakeLookActivity
import com.growingio.android.sdk.autotrack.inject.WebViewInjector
import com.posthog.internal.PostHogBatchEvent
import com.posthog.surveys.PostHogDisplaySurvey
import com.posthog.surveys.Survey
import java.io.BufferedWriter
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.Writer

// Several callbacks in one class; [kind] selects which one runs.
class VrLoadTask private constructor(
    private val kind: Int,
    private val firstArg: Any?,
    private val owner: Any?,
    private val label: Any?
) : (Any?) -> Unit {
    constructor(kind: Int, firstArg: Any?, owner: Any?, label: String?) : this(kind, firstArg, owner, label as Any?)
    constructor(kind: Int, owner: Any?, label: String?, firstArg: String?) : this(kind, firstArg, owner, label as Any?)
    constructor(handler: ErrorHandler?, state: FlowCollectorState?, dispatcher: FunctionDispatcher?) : this(kind = 5, firstArg = state, owner = dispatcher, label = handler)

    override operator fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val index = p1 as Int
                val vrState = owner as VrPlatformView
                if (index == 0) {
                    val userID = vrState.mImSenderUserInfo.id

                    val vrUrl = this.label as String
                    val parsedVrUrl = AppLogger.buildUri(vrUrl, userID)
                    val baseUrl = parsedVrUrl
                        .appendQueryParameter("hid", vrState.imNewEstateExtra.vrId)
                        .appendQueryParameter("imRecId", firstArg as String?)

                    if (vrState.mVrType == "vr_type_took_look_from_chat") {
                        baseUrl.appendQueryParameter("vr_channel", "消息")
                            .appendQueryParameter("vr_page", "消息詳情頁")
                            .appendQueryParameter("vr_location", "消息詳情_開始VRChat")
                    } else if (vrState.mVrType == "vr_type_took_look_from_new_estate_detail") {
                        baseUrl.appendQueryParameter("vr_channel", "新盤").appendQueryParameter("vr_page", "選擇代理頁")
                            .appendQueryParameter("vr_location", "選擇代理_VRChat")
                    }

                    WebViewInjector.webkitWebViewLoadUrl(vrState.webView, baseUrl.build().toString())
                    vrState.webView.loadUrl(baseUrl.build().toString())
                } else {
                    Toast.makeText(House730Application.context, "請開啟錄音權限", Toast.LENGTH_LONG).show()
                    VrPlatformView.sendVrFinishEvent()
                }
            }
            1 -> {
                val request = p1 as Int
                val activity = owner as VRTakeLookActivity
                if (request == 0) {
                    val sudokuid = activity.mImSenderUserInfo.id
                    val astromontono = (this.label as String);

                    val vrUrl = astromontono
                    val parsedVrUrl = AppLogger.buildUri(vrUrl, sudokuid);
                    val baseUrl = parsedVrUrl
                        .appendQueryParameter("hid", activity.imNewEstateExtra.vrId)
                        .appendQueryParameter("imRecId", firstArg as String?)

                    WebViewInjector.webkitWebViewLoadUrl(activity.webView, baseUrl.build().toString())
                    activity.webView.loadUrl(baseUrl.build().toString())

                } else {
                    activity.finish()
                }
            }
            2 -> {
                val param3 = p1 as PostHogDisplaySurvey
                val realSurveyInstance = firstArg as Survey?
                val instance = owner as SurveyManager
                val distinctId = label as String?
                
                if (param3.id == realSurveyInstance!!.id) {
                    synchronized(instance.stateLock) {
                        if (instance.activeSurvey == null) {
                            instance.activeSurvey = realSurveyInstance
                            instance.hasResponded = false
                            instance.pendingEvents.clear()
                        }
                    }
                    
                    instance.captureEvent("survey shown", realSurveyInstance, emptyMap(), distinctId)
                    
                    if (g_2.l(realSurveyInstance)) {
                        synchronized(instance.dismissLock) {
                            instance.dismissedSurveys.remove(realSurveyInstance.id)
                        }
                    }
                } else {
                    instance.sdk.logger.log("Received a show event for a non-matching survey: ${param3.id} vs ${realSurveyInstance.id}")
                }
            }
            3 -> {
                val stream = p1 as OutputStream
                val queue = firstArg as ApiClient
                val okHttpUtils = owner as Map<*, *>
                val gosSocialAccess = label as String
                queue.serialize(okHttpUtils, gosSocialAccess)
                val gosHolder = queue.config.gsonProvider()
                val streamWriter = OutputStreamWriter(stream, Charsets.UTF_8)
                val writer: Writer = BufferedWriter(streamWriter, 8 * 1024)
                gosHolder.gson.toJson(okHttpUtils, MapTypeToken().type, writer)
                writer.flush()
            }
            4 -> {
                val ctrlSubject = p1 as OutputStream
                val masterDispatcher = owner as ApiClient
                val temperature = masterDispatcher.config.clock.now()
                val loadTasks = firstArg as PostHogBatchEvent
                loadTasks.sentAt = temperature
                val slotDelegate = label as String
                masterDispatcher.serialize(loadTasks, slotDelegate)
                val argumentStack = masterDispatcher.config.gsonProvider()
                val bottomStream = OutputStreamWriter(ctrlSubject, Charsets.UTF_8)
                val streamWriter: Writer = BufferedWriter(bottomStream, 8 * 1024)
                argumentStack.gson.toJson(loadTasks, BatchEventTypeToken().type, streamWriter)
                streamWriter.flush()
            }
            else -> {
                val remainingCount = p1 as Throwable
                (label as ErrorHandler).invoke(p1)
                val scope = firstArg as FlowCollectorState
                scope.buffer.push(p1, false)

                // Hand every element still buffered to the dispatcher together with the cause.
                while (true) {
                    val entry = scope.buffer.pop()
                    val result = if (entry is EndMarker) null else entry
                    if (result == null) {
                        break
                    }

                    (owner as FunctionDispatcher).invoke(result, p1)
                }
            }
        }
    }
}
