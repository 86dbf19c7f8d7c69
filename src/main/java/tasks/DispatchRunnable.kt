/*
 * Packs a deferred call into a Runnable: the constructor stores an integer selector and two
 * untyped values, and run() later casts those values to the types that selector expects and
 * performs that one action. The branches cover a surface swap for a spherical video view,
 * job-scheduler completion, serial executor chaining, date-format error text, analytics and plugin
 * helpers, a job queue, work listeners, and network-type detection. The instance keeps no other
 * state, so each run call performs exactly one branch, and running the same instance again repeats
 * it.
 */
package tasks

import app.transport.dispatch.StateUpdate

import executors.SerialExecutor

import schedule.TokenHandler

import playback.VrChatState

import android.app.Activity
import android.app.Fragment
import android.app.job.JobParameters
import android.content.Context
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import android.view.Surface
import android.view.View

import androidx.fragment.app.J_2
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView

import audio.AudioManagerHolder

import callbacks.ResultCallback

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.material.datepicker.F_2
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.internal.metadata.UserMetadata
import com.growingio.android.circler.ThreadSafeTipView
import com.growingio.android.debugger.ScreenshotProvider
import com.growingio.android.sdk.Tracker
import com.growingio.android.sdk.autotrack.Autotracker
import com.growingio.android.sdk.autotrack.IgnorePolicy
import com.growingio.android.sdk.track.providers.DeepLinkProvider

import futures.Cancellation
import futures.WorkFuture

import host.ActivityHandle

import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import io.flutter.plugins.webviewflutter.JavaScriptChannel

import java.util.Date

import jobs.Job
import jobs.JobQueue
import jobs.JobState
import jobs.JobStep

import listeners.StateListener

import model.PermissionCallback
import model.WorkId

import receivers.IndexedReceiver

import trackers.StateTracker

import util.Condition
import util.HandlerWrapper
import util.NetworkTypeObserver
import util.StateDispatch
import util.TelephonyListener

import work.VrPageClient
import work.WorkProcessor
import work.WorkToken

// Runs one of several deferred actions; mIndex selects the action,
// mObject and mArguments are its inputs.
class DispatchRunnable(
    @JvmField val mIndex: Int,
    @JvmField val mObject: Any?,
    @JvmField val mArguments: Any?
) : Runnable {
    
    /**
     * Each branch casts mObject and mArguments to the types it expects, so a pair that does not
     * match the selector fails with a cast error. Any selector other than 0 through 28, including
     * a negative one, falls to the final listener branch.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (mIndex) {
            0 -> {
                // Wraps the new texture in a Surface, stores both on the view, and hands the
                // surface to every listener's player before releasing the previous texture and
                // surface. With this order the players have moved to the new surface before the
                // old one is freed, and a null previous value is skipped.
                val sphericalGlSurfaceView = mObject as SphericalGLSurfaceView
                val oldSurfaceTexture = sphericalGlSurfaceView.g
                val oldSurface = sphericalGlSurfaceView.h

                val surfaceTexture = mArguments as SurfaceTexture
                val surface = Surface(surfaceTexture)
                sphericalGlSurfaceView.g = surfaceTexture
                sphericalGlSurfaceView.h = surface

                val listeners = sphericalGlSurfaceView.a
                for (listener in listeners) {
                    listener.player.setVideoSurface(surface)
                }

                oldSurfaceTexture?.release()
                oldSurface?.release()
            }
            1 -> {
                val jobInfoSchedulerService = mObject as JobInfoSchedulerService
                val jobParameters = mArguments as JobParameters
                // Passing false as the second argument tells the scheduler that the job needs no
                // reschedule.
                jobInfoSchedulerService.jobFinished(jobParameters, false)
            }
            2 -> {
                val executor = mObject as SerialExecutor
                val runnable = mArguments as Runnable
                // The finally block makes the executor move to its next task even when this one
                // throws, so one failing task cannot stall the serial chain.
                try {
                    runnable.run()
                } finally {
                    executor.scheduleNext()
                }
            }
            3 -> {
                val holder = mObject as com.google.android.material.datepicker.h_2
                val textInputLayout = holder.a
                val resources = textInputLayout.context.resources

                // Builds a three-line error message: two fixed strings, one of them formatted with
                // the pattern text, and a third formatted with an example date. Spaces become
                // no-break spaces so neither the pattern nor the example is split across lines.
                val errorA = resources.getString(2131886281)
                val errorB =
                    String.format(
                        resources.getString(2131886283),
                        (mArguments as String).replace(' ', '\u00a0')
                    )
                val errorC = resources.getString(2131886282)
                // The example is the current time from F_2.f() rendered with the holder's
                // formatter, so it always matches the pattern being asked for.
                val now = Date(F_2.f().timeInMillis)
                val example = holder.c.format(now).replace(' ', '\u00a0')

                val errorMessage = "$errorA\n$errorB\n${String.format(errorC, example)}"
                textInputLayout.error = errorMessage
                holder.a()
            }
            4 -> {
                // Selectors 4 through 19 only cast the two values and pass them to a static helper
                // on the named class, with no logic of their own here.
                val userMetadata = mObject as UserMetadata
                val runnable = mArguments as List<*>
                UserMetadata.b(userMetadata, runnable)
            }
            5 -> {
                val threadSafeTipView = mObject as ThreadSafeTipView
                val runnable = mArguments as ThreadSafeTipView.OnExitListener
                ThreadSafeTipView.b(threadSafeTipView, runnable)
            }
            6 -> {
                val threadSafeTipView = mObject as ThreadSafeTipView
                val runnable = mArguments as Activity
                ThreadSafeTipView.c(threadSafeTipView, runnable)
            }
            7 -> {
                val screenshotProvider = mObject as ScreenshotProvider
                val runnable = mArguments as Bitmap
                ScreenshotProvider.b(screenshotProvider, runnable)
            }
            8 -> {
                val threadSafeTipView = mObject as com.growingio.android.debugger.ThreadSafeTipView
                val runnable = mArguments as com.growingio.android.debugger.ThreadSafeTipView.OnExitListener
                com.growingio.android.debugger.ThreadSafeTipView.b(threadSafeTipView, runnable)
            }
            9 -> {
                val threadSafeTipView = mObject as com.growingio.android.debugger.ThreadSafeTipView
                val runnable = mArguments as Activity
                com.growingio.android.debugger.ThreadSafeTipView.d(threadSafeTipView, runnable)
            }
            10 -> {
                val tracker = mObject as String
                val event = mArguments as String
                Tracker.c(tracker, event)
            }
            11 -> {
                val autotracker = mObject as Fragment
                val attrs = mArguments as Map<*, *>
                Autotracker.i(autotracker, attrs)
            }
            12 -> {
                val autotracker = mObject as View
                val policy = mArguments as IgnorePolicy
                Autotracker.l(autotracker, policy)
            }
            13 -> {
                val autotracker = mObject as Activity
                val cycleTag = mArguments as String
                Autotracker.n(autotracker, cycleTag)
            }
            14 -> {
                val autotracker = mObject as Activity
                val builder = mArguments as Map<*, *>
                Autotracker.g(autotracker, builder)
            }
            15 -> {
                val deepLinkProvider = mObject as DeepLinkProvider
                val uri = mArguments as Uri
                DeepLinkProvider.a(deepLinkProvider, uri)
            }
            16 -> {
                val activity = mObject as J_2
                val handle = mArguments as ActivityHandle
                // Registers an IndexedObserver with selector 1, holding the handle and the
                // activity, on the activity's lifecycle.
                activity.getLifecycle().a(observers.IndexedObserver(1, handle, activity))
            }
            17 -> {
                val callback = mArguments as ResultCallback
                val appName = mObject as String
                // The callback goes first here, although mObject holds the app name and mArguments
                // the callback.
                FlutterFirebaseCorePlugin.m(callback, appName)
            }
            18 -> {
                val firebaseApp = mObject as FirebaseApp
                val callback = mArguments as ResultCallback
                FlutterFirebasePluginRegistry.b(firebaseApp, callback)
            }
            19 -> {
                val javaScriptChannel = mObject as JavaScriptChannel
                val script = mArguments as String
                JavaScriptChannel.a(javaScriptChannel, script)
            }
            20 -> {
                val appLayout = mObject as Job
                val wrapper = mArguments as JobStep

                // The step's action runs first; only afterwards is the step recorded as the job's
                // current one and the job's completion hook invoked.
                wrapper.action.run()

                appLayout.current = wrapper
                appLayout.onComplete.run()
            }
            21 -> {
                val chatMessagesList = mObject as JobQueue
                val chatMessage = mArguments as Job
                synchronized(chatMessagesList) {
                    // The copy of running is taken before the new job is added, so the loop below
                    // re-dispatches only jobs that were already running, and not the new one
                    // twice.
                    val senderList: Set<Job> =
                        HashSet<Job>(chatMessagesList.running)
                    chatMessagesList.pending.remove(chatMessage)
                    chatMessagesList.running.add(chatMessage)
                    if (chatMessage.current != null) {
                        // The keyed entry of the job's current step is dropped when that step has
                        // no handle or its state reports inactive; a step with a null key leaves
                        // the map unchanged.
                        if (chatMessage.current?.handle == null || !(chatMessage.current?.handle?.b as JobState).isActive()) {
                            if (chatMessage.current?.key() != null) {
                                chatMessagesList.keyed.remove(chatMessage.current?.key())
                            }
                        }
                    }
                    // Everything runs under the queue's lock, so pending, running and keyed change
                    // together, and the new job is dispatched before the older running ones.
                    chatMessagesList.dispatch(chatMessage)
                    for (sender in senderList) {
                        chatMessagesList.dispatch(sender)
                    }
                }
            }
            22 -> {
                val fetcher = mObject as WorkProcessor
                val group = mArguments as WorkId
                // Every listener is told that the work with this id executed, with false as the
                // second argument, while the processor's lock is held so the listener set cannot
                // change during the loop.
                synchronized(fetcher.lock) {
                    for (listener in fetcher.listeners) {
                        listener.onExecuted(group, false)
                    }
                }
            }
            23 -> {
                val vrPageClient = mObject as VrPageClient
                val task = mArguments as WorkFuture
                val wrapper = vrPageClient.resultFuture.value
                // The task is cancelled, with interruption allowed, only when the client's result
                // already holds a Cancellation; any other or missing value leaves it running.
                if (wrapper is Cancellation) {
                    task.cancel(true)
                }
            }
            24 -> {
                val handler = mObject as TokenHandler
                // Forwards the token to the handler's callback, which must be a
                // PermissionCallback, together with the fixed code 3.
                val errorCode = mArguments as WorkToken
                (handler.callback as PermissionCallback).stop(errorCode, 3)
            }
            // The audio manager is stored before the condition opens, so a thread waiting on that
            // condition finds the field already set; a missing service stores null.
            25 -> {
                AudioManagerHolder.audioManager = (mObject as Context).getSystemService(Context.AUDIO_SERVICE) as AudioManager?
                (mArguments as Condition).open()
            }
            26 -> {
                val vrChatState = mObject as VrChatState
                val action = mArguments as StateUpdate
                // The update computes the new state from the current one, which is stored at once;
                // a StateDispatch carrying it is posted only when the handler's looper thread is
                // still alive, so a dead thread is never posted to.
                val newState = action.apply(vrChatState.state)
                vrChatState.state = newState
                val notification = StateDispatch(vrChatState, newState, 1)
                val handlerWrapper = vrChatState.handler as HandlerWrapper
                if (handlerWrapper.handler.looper.thread.isAlive) {
                    handlerWrapper.post(notification)
                }
            }
            27 -> {
                val networkHelper = mObject as NetworkTypeObserver
                val info = mArguments as Context
                // Listens for connectivity-change broadcasts with an IndexedReceiver using
                // selector 2, which targets the given observer.
                val filter = IntentFilter()
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
                info.registerReceiver(IndexedReceiver(2, networkHelper), filter)
            }
            28 -> {
                val networkHelper = (mObject as IndexedReceiver).target as NetworkTypeObserver
                val context = mArguments as Context
                val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

                // Maps the active network to the observer's network type code
                val networkType = run {
                    // A missing connectivity service or a SecurityException while reading the
                    // active network gives 0; no active network, or one that is not connected,
                    // gives 1.
                    if (connManager == null) {
                        return@run 0
                    }
                    val networkInfo = try {
                        connManager.activeNetworkInfo
                    } catch (e: SecurityException) {
                        return@run 0
                    }
                    if (networkInfo == null || !networkInfo.isConnected) {
                        return@run 1
                    }
                    // Code 2 for Wi-Fi and IWLAN, 3 for the 2G subtypes, 4 for the listed mobile
                    // subtypes, and 5 for LTE and WiMAX. Code 6 for other mobile subtypes and 7
                    // for Ethernet. NR gives 9 on API 29 and up, else 0. Any other type gives 8.
                    when (networkInfo.type) {
                        // For example, TYPE_MOBILE with subtype HSPA gives 4, with subtype GPRS
                        // gives 3, and with an unlisted subtype gives 6.
                        ConnectivityManager.TYPE_WIFI -> 2

                        ConnectivityManager.TYPE_WIMAX -> 5

                        ConnectivityManager.TYPE_ETHERNET -> 7

                        ConnectivityManager.TYPE_MOBILE,
                        ConnectivityManager.TYPE_MOBILE_DUN,
                        ConnectivityManager.TYPE_MOBILE_HIPRI -> {
                            when (networkInfo.subtype) {
                                TelephonyManager.NETWORK_TYPE_GPRS,
                                TelephonyManager.NETWORK_TYPE_EDGE,
                                TelephonyManager.NETWORK_TYPE_CDMA,
                                TelephonyManager.NETWORK_TYPE_1xRTT,
                                TelephonyManager.NETWORK_TYPE_IDEN,
                                TelephonyManager.NETWORK_TYPE_GSM -> 3
                                TelephonyManager.NETWORK_TYPE_UMTS,
                                TelephonyManager.NETWORK_TYPE_EVDO_0,
                                TelephonyManager.NETWORK_TYPE_EVDO_A,
                                TelephonyManager.NETWORK_TYPE_HSDPA,
                                TelephonyManager.NETWORK_TYPE_HSUPA,
                                TelephonyManager.NETWORK_TYPE_HSPA,
                                TelephonyManager.NETWORK_TYPE_EVDO_B,
                                TelephonyManager.NETWORK_TYPE_EHRPD,
                                TelephonyManager.NETWORK_TYPE_HSPAP,
                                TelephonyManager.NETWORK_TYPE_TD_SCDMA -> 4
                                TelephonyManager.NETWORK_TYPE_LTE -> 5
                                TelephonyManager.NETWORK_TYPE_IWLAN -> 2
                                // NR only yields 9 on API 29 and later; on older versions it gives
                                // 0.
                                TelephonyManager.NETWORK_TYPE_NR -> if (Build.VERSION.SDK_INT >= 29) {
                                    9
                                } else {
                                    0
                                }

                                else -> 6
                            }
                        }

                        else -> 8
                    }
                }

                // On Android 12 and later, a type of 5 leads to registering a TelephonyListener on
                // the observer's executor and then unregistering it right away. In that case this
                // branch calls setNetworkType itself only when registration throws a
                // RuntimeException, and then with 5. Every other result goes straight to
                // setNetworkType.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && networkType == 5) {
                        try {
                            val telephonyManager = context
                                .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                            val callback = TelephonyListener(networkHelper)
                            telephonyManager.registerTelephonyCallback(networkHelper.executor, callback)
                            telephonyManager.unregisterTelephonyCallback(callback)
                        } catch (e: RuntimeException) {
                            networkHelper.setNetworkType(5)
                        }
                } else {
                    networkHelper.setNetworkType(networkType)
                }
            }
            else -> {
                // Each listener in the list receives the tracker's current state, read once per
                // listener, in list order.
                val hsPlayer = mObject as List<StateListener>
                val componentEvent = mArguments as StateTracker

                for (listener in hsPlayer) listener.onStateChanged(componentEvent.currentState)
            }
        }
    }
}
