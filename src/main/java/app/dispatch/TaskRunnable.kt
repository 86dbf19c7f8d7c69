/*
 * Bundles many unrelated deferred jobs into a single Runnable. The constructor stores an integer
 * selector and an untyped receiver. run() switches on the selector, casts the receiver to the type
 * that branch expects and does that branch's work. A receiver of the wrong type shows up only at
 * run time, as a ClassCastException from the cast. Two helpers each serve one branch:
 * dispatchResult hands a LottieTask's stored outcome to its listeners, and
 * queryInvalidatedTableIds reads flagged table rows inside the transaction that branch 12 opens.
 * Several branches post this same instance again, through an executor, postOnAnimation or a
 * Handler, so one object can run many times.
 */
package app.dispatch

import actions.PendingAction

import builders.IdList

import cache.ActiveReferences

import callbacks.ConnectionCallbacks

import app.plugin.channel.LanguageChannelPlugin

import drag.DragHelper

import invalidation.InvalidationTracker
import invalidation.ObserverCallback

import iteration.EntryIterator

import logging.LogCache

import measurement.ActivityTracker
import measurement.BackgroundEvent
import measurement.ConfigFlags
import measurement.ControllerMonitor
import measurement.DelayedTask
import measurement.MeasurementRoot
import measurement.QueueStore
import measurement.ServiceClientCall
import measurement.ServiceClientTask
import measurement.ServiceHost
import measurement.TriggerTask
import measurement.UploadAlarm
import measurement.UploadComponent
import measurement.UploadController
import measurement.UploadCoordinator
import measurement.UploadDatabase
import measurement.UploadStateStore

import menu.PanelMenu

import player.PlaybackController

import refs.TrackedReference

import rpc.PendingRpc

import sets.EmptyHolder

import sheet.SettlingTracker

import sqlite.SqlQuery

import startup.ControllerArgs

import tasklog.TaskLog

import updates.DeferredUpdate

import util.ServiceInitializer

import app.vr.VrPlatformView

import wakelock.TimedWakeLock

import android.content.ComponentName
import android.database.sqlite.SQLiteException
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils

import androidx.appcompat.app.K_2
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.EditTextPreferenceDialogFragmentCompat
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.q
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import cn.com.cyrotor.flutterhouse730.model.ChannelEvent
import cn.com.cyrotor.flutterhouse730.ui.VRTakeLookActivity

import com.airbnb.lottie.LottieListener
import com.airbnb.lottie.LottieTask
import com.google.android.gms.measurement.internal.zzw
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson

import java.io.IOException
import java.lang.ref.ReferenceQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Level

// Runs one of several unrelated tasks on [target], selected by [kind].
class TaskRunnable(
    kind: Int,
    target: Any,
) : Runnable {
    /**
     * Selector read by run(). The values 0 through 28 each pick a branch, and any other value
     * treats target as a PendingAction.
     */
    val kind: Int
    /**
     * Receiver for the chosen branch. It is typed Any, so every branch casts it before use. The
     * secondary constructors set it together with kind, so the pair always matches for those four
     * selectors.
     */
    val target: Any

    /**
     * Used by branch 24. Nothing happens while task.d is null. Otherwise a non-null value goes to
     * every success listener. Only when that value is null does the error go to the failure
     * listeners, or, if none are registered, to a warning that is logged once per process.
     */
    private fun dispatchResult() {
        val task = target as LottieTask<*>
        if (task.d == null) {
            return
        }
        val result = task.d
        val value = result.a
        // A non-null value takes priority. The error in b is read only when the value is null, so
        // a result holding both is reported as a success.
        if (value != null) {
            synchronized(task) {
                // The listeners are iterated over a copy, so a listener can change task.a from
                // inside its own callback without breaking the loop. The task's lock is reentrant
                // for that same thread.
                val successListeners = ArrayList(task.a)
                for (listener in successListeners) {
                    (listener as LottieListener<Any?>).onResult(value)
                }
            }
            return
        }
        val error = result.b
        synchronized(task) {
            val failureListeners = ArrayList(task.b)
            if (failureListeners.isEmpty()) {
                val loggedWarnings = LogCache.loggedWarnings
                // The fixed message also serves as the key in the shared loggedWarnings
                // collection. Repeated failures with no listener therefore produce one warning,
                // not one per failure.
                if (!loggedWarnings.contains("Lottie encountered an error but no failure listener was added:")) {
                    Log.w("LOTTIE", "Lottie encountered an error but no failure listener was added:", error)
                    loggedWarnings.add("Lottie encountered an error but no failure listener was added:")
                }
            } else {
                val it = failureListeners.iterator()
                while (it.hasNext()) {
                    (it.next() as LottieListener<Throwable>).onResult(error)
                }
            }
        }
    }

    /**
     * Collects the first column of every row whose invalidated flag is 1, passes the ids through
     * d_2.d, and runs the tracker's cleanupStatement when the result is non-empty. For example,
     * flagged rows with ids 3 and 7 give a non-empty result, so the update runs; with no flagged
     * rows no update is issued. Branch 12 calls this inside its transaction, so the read and the
     * update commit or roll back together.
     */
    fun queryInvalidatedTableIds(): IdList {
        val tracker = target as InvalidationTracker
        val tableIds = IdList()
        val query = SqlQuery("SELECT * FROM room_table_modification_log WHERE invalidated = 1;", 0)
        // use closes the cursor even if reading a row throws.
        tracker.database.query(query).use { cursor ->
            while (cursor.moveToNext()) {
                tableIds.add(cursor.getInt(0))
            }
        }
        val result = com.bumptech.glide.d_2.d(tableIds)
        if (!result.backing.isEmpty()) {
            // checkNotNull throws IllegalStateException when the statement is null. Branch 12
            // catches that exception and logs it.
            val statement = checkNotNull((target as InvalidationTracker).cleanupStatement)
            statement.executeUpdateDelete()
        }
        return result
    }

    /**
     * Most branches run once and return. Branches 0 and 26 loop on the calling thread, and
     * branches 17 and 23 post this instance again for a later run.
     */
    override fun run() {
        when (kind) {
            0 -> {
                // Drains the executor. Each pass takes the next task under the executor's lock and
                // runs it outside the lock. The loop ends only when nextTask returns null.
                while (true) {
                    val executor = target as ScheduledExecutor
                    val task = synchronized(executor) {
                        executor.nextTask()
                    }
                    if (task == null) {
                        return
                    }
                    // The !! throws NullPointerException if a returned task has no queue.
                    val queue = task.queue!!
                    val taskRunner = target as ScheduledExecutor
                    // Timing is taken only when FINE logging is enabled. Otherwise startNanos
                    // stays -1 and is never read.
                    val loggable = ScheduledExecutor.logger.isLoggable(Level.FINE)
                    val startNanos: Long
                    if (loggable) {
                        startNanos = System.nanoTime()
                        TaskLog.log(task, queue, "starting")
                    } else {
                        startNanos = -1L
                    }
                    try {
                        ScheduledExecutor.runTask(taskRunner, task)
                    } catch (th: Throwable) {
                        try {
                            (taskRunner.backend.executor as ThreadPoolExecutor).execute(this)
                            throw th
                        } finally {
                            if (loggable) {
                                TaskLog.log(task, queue, "failed a run in ".plus(TaskLog.formatDuration(System.nanoTime() - startNanos)))
                            }
                        }
                    }
                    if (loggable) {
                        TaskLog.log(task, queue, "finished run in ".plus(TaskLog.formatDuration(System.nanoTime() - startNanos)))
                    }
                }
            }
            // Delegates to the coordinator's controller, which processes its queue on the current
            // thread.
            1 -> {
                (target as UploadCoordinator).controller.processQueue()
                return
            }
            2 -> {
                // Reports a disconnect for the component built from the root's context and the
                // AppMeasurementService class name.
                val client = (target as ServiceHost).client
                val context = (client.root as MeasurementRoot).context
                client.onServiceDisconnected(ComponentName(context, "com.google.android.gms.measurement.AppMeasurementService"))
                return
            }
            3 -> {
                // ensureInitialized runs before the scheduler is touched. The ServiceClientTask is
                // then posted to the scheduler rather than run inline.
                val client = ((target as ConnectionCallbacks).host as ServiceHost).client
                val scheduler = (client.root as MeasurementRoot).scheduler
                MeasurementRoot.ensureInitialized(scheduler)
                scheduler.post(ServiceClientTask(client, 0))
                return
            }
            4 -> {
                // Handles the app going to the background. It sets the stored preference and the
                // tracker's backgrounded flag, closes engagement at the event's time, may enqueue
                // a service call, and may schedule a batch upload.
                val event = target as BackgroundEvent
                val tracker = event.source.tracker as ActivityTracker
                tracker.checkOnWorkerThread()
                val root = tracker.root as MeasurementRoot
                val logger = root.logger
                MeasurementRoot.ensureInitialized(logger)
                logger.debug.log("Application going to the background")
                val preferences = root.preferences
                MeasurementRoot.ensureNotNull(preferences)
                preferences.appBackgrounded.set(true)
                // The worker-thread check is repeated right before backgrounded is written.
                tracker.checkOnWorkerThread()
                tracker.backgrounded = true
                val config = root.config
                // When engagement is not disabled, engagement is recorded at eventTime and its
                // pending timeout task is cancelled.
                if (!config.isEngagementDisabled()) {
                    val eventTime = event.eventTime
                    val engagement = tracker.engagement
                    engagement.recordEngagement(false, false, eventTime)
                    (engagement.timeout as DelayedTask).cancel()
                }
                val backgroundLogger = root.logger
                MeasurementRoot.ensureInitialized(backgroundLogger)
                backgroundLogger.info.logValue(event.timestampMillis, "Application backgrounded at: timestamp_millis")
                val triggerManager = root.triggerManager
                MeasurementRoot.ensureStarted(triggerManager)
                triggerManager.checkOnWorkerThread()
                triggerManager.checkInitialized()
                val triggerRoot = triggerManager.root as MeasurementRoot
                val client = triggerRoot.serviceClient()
                client.checkOnWorkerThread()
                client.checkInitialized()
                // A connected service older than this client version is not called.
                var skipServiceCall = false
                if (client.isConnected()) {
                    val utils = (client.root as MeasurementRoot).utils
                    MeasurementRoot.ensureNotNull(utils)
                    skipServiceCall = utils.clientVersion() < 242600
                }
                // When the client is not connected, skipServiceCall stays false and the call is
                // still enqueued.
                if (!skipServiceCall) {
                    val callClient = triggerRoot.serviceClient()
                    callClient.checkOnWorkerThread()
                    callClient.checkInitialized()
                    val appInfo = callClient.buildAppInfo(true)
                    callClient.enqueue(ServiceClientCall(callClient, appInfo, 2))
                }
                // The latency starts at 1000 ms. If the batch-upload flag is on and
                // isPackageAllowed rejects the package, the configured sgtmUploadLatency replaces
                // it. For example, flag on and package rejected with 5000 configured gives
                // scheduleUpload(5000); flag on and package allowed gives scheduleUpload(1000);
                // flag off schedules nothing.
                var latency = 1000L
                if (config.isEnabled(null, ConfigFlags.sgtmBatchUpload)) {
                    val utils = root.utils
                    MeasurementRoot.ensureNotNull(utils)
                    val context = root.context
                    if (!utils.isPackageAllowed(context.packageName, config.appId)) {
                        latency = config.getLong(context.packageName, ConfigFlags.sgtmUploadLatency)
                    }
                    MeasurementRoot.ensureInitialized(backgroundLogger)
                    backgroundLogger.verbose.logValue(latency, "[sgtm] Scheduling batch upload with minimum latency in millis")
                    MeasurementRoot.ensureCreated(root.uploader)
                    root.uploader.scheduleUpload(latency)
                }
                return
            }
            5 -> {
                // Builds the controller's parts in a fixed order, and each part is initialized
                // before it is stored on the controller. The method then checks the count, marks
                // the controller initialized, does database housekeeping, records the first run
                // time and processes the queue.
                val controller = target as UploadController
                controller.worker().checkOnWorkerThread()
                controller.monitor = ControllerMonitor(controller)
                val database = UploadDatabase(controller)
                database.initialize()
                controller.database = database
                val config = controller.config()
                val configSource = controller.configSource
                ServiceInitializer.checkNotNull(configSource)
                config.source = configSource
                val stateStore = UploadStateStore(controller)
                stateStore.initialize()
                controller.stateStore = stateStore
                val alarm = UploadAlarm(controller)
                alarm.initialize()
                controller.alarm = alarm
                val component = UploadComponent(controller, 1)
                component.initialize()
                controller.component = component
                val queueStore = QueueStore(controller)
                queueStore.initialize()
                controller.queueStore = queueStore
                controller.coordinator = UploadCoordinator(controller)
                // A mismatch between initializedCount and expectedCount is only logged as an
                // error. The initialized flag is still set on the next line.
                if (controller.initializedCount != controller.expectedCount) {
                    controller.logger().error.logValues(controller.initializedCount, "Not all upload components initialized", controller.expectedCount)
                }
                controller.initialized.set(true)
                controller.logger().verbose.log("UploadController is now fully initialized")
                controller.worker().checkOnWorkerThread()
                val maintenanceDatabase = controller.database
                UploadController.checkComponent(maintenanceDatabase)
                maintenanceDatabase.runMaintenance()
                val triggerDatabase = controller.database
                UploadController.checkComponent(triggerDatabase)
                triggerDatabase.checkOnWorkerThread()
                triggerDatabase.checkInitialized()
                // Stale trigger rows are pruned only when the database exists and triggerUriMaxAge
                // is not 0.
                if (triggerDatabase.databaseExists()) {
                    val maxAge = ConfigFlags.triggerUriMaxAge
                    if ((maxAge.get(null) as Long) != 0L) {
                        val sqliteDatabase = triggerDatabase.writableDatabase()
                        val root = triggerDatabase.root as MeasurementRoot
                        // abs lets a row go when its timestamp is too far from now in either
                        // direction. For example, with max age 86400000 and now at 1000000000000,
                        // a row stamped 999900000000 differs by 100000000 and is deleted.
                        val deleted = sqliteDatabase.delete(
                            "trigger_uris",
                            "abs(timestamp_millis - ?) > cast(? as integer)",
                            arrayOf<String>(System.currentTimeMillis().toString(), maxAge.get(null).toString())
                        )
                        if (deleted > 0) {
                            val logger = root.logger
                            MeasurementRoot.ensureInitialized(logger)
                            logger.verbose.logValue(deleted, "Deleted stale trigger uris. rowsDeleted")
                        }
                    }
                }
                // firstRunTime is written only while it still reads 0, so later runs keep the
                // first value.
                if (controller.stateStore.firstRunTime.get() == 0L) {
                    val firstRunTime = controller.stateStore.firstRunTime
                    firstRunTime.set(System.currentTimeMillis())
                }
                // The queue is processed only after every component is stored and the maintenance
                // above has run.
                controller.processQueue()
                return
            }
            6 -> {
                val root = (target as zzw).a
                // ensureCreated runs before uploader is used. The configured uploadLatency is then
                // read as a Long and passed to scheduleUpload.
                MeasurementRoot.ensureCreated(root.uploader)
                root.uploader.scheduleUpload(ConfigFlags.uploadLatency.get(null) as Long)
                return
            }
            7 -> {
                val root = target as MeasurementRoot
                val utils = root.utils
                MeasurementRoot.ensureNotNull(utils)
                utils.checkOnWorkerThread()
                // Only an eligibility value of 1 goes ahead. Any pending job is cancelled, and a
                // new TriggerTask starts on its own thread. Any other value only logs a warning.
                if (utils.triggerEligibility() == 1L) {
                    val triggerManager = root.triggerManager
                    MeasurementRoot.ensureStarted(triggerManager)
                    triggerManager.checkOnWorkerThread()
                    val pending = triggerManager.pending
                    pending?.cancel()
                    MeasurementRoot.ensureStarted(triggerManager)
                    Thread(TriggerTask(triggerManager, 3)).start()
                } else {
                    val logger = root.logger
                    MeasurementRoot.ensureInitialized(logger)
                    logger.warn.log("registerTrigger called but app not eligible")
                }
                return
            }
            8 -> {
                // Wraps the route in a "navigate" ChannelEvent and serializes it with Gson. If the
                // plugin has no eventSink attached, the safe call skips the send and the event is
                // lost.
                val route = target as String
                val event = ChannelEvent("navigate", route)
                val plugin = LanguageChannelPlugin.instance
                val json = Gson().toJson(event)
                plugin.eventSink?.success(json)
                return
            }
            9 -> {
                val platformView = target as VrPlatformView
                // The web view goes back while it has history. When it has none, the page is
                // closed instead.
                if (platformView.webView.canGoBack()) {
                    platformView.webView.goBack()
                } else {
                    VrPlatformView.closePage()
                }
                return
            }
            10 -> {
                val activity = target as VRTakeLookActivity
                // Same logic as branch 9, but running out of history finishes the activity.
                if (activity.webView.canGoBack()) {
                    activity.webView.goBack()
                } else {
                    activity.finish()
                }
                return
            }
            11 -> {
                val wakeLock = target as TimedWakeLock
                // Every check and release below runs under wakeLock.lock. If the lock is still
                // held after forceRelease, refCount is forced to 1 before one more release() call.
                synchronized(wakeLock.lock) {
                    if (wakeLock.isHeld()) {
                        Log.e("WakeLock", java.lang.String.valueOf(wakeLock.tag).plus(" ** IS FORCE-RELEASED ON TIMEOUT **"))
                        wakeLock.forceRelease()
                        if (wakeLock.isHeld()) {
                            wakeLock.refCount = 1
                            wakeLock.release()
                        }
                    }
                }
                return
            }
            12 -> {
                // The read lock is held through the whole check-and-read phase. It is released in
                // finally, which also covers the early return, and before any observer is
                // notified.
                val lock = (target as InvalidationTracker).database.readWriteLock.readLock()
                lock.lock()
                val invalidatedIds: Set<*> = try {
                    val tracker = target as InvalidationTracker
                    // Goes ahead only when the tracker is initialized, a refresh is pending and
                    // the writable database is not already in a transaction. Short-circuit
                    // evaluation means compareAndSet runs only after ensureInitialized succeeds.
                    // Because it clears the pending flag atomically, two concurrent runs cannot
                    // both read the log.
                    if (tracker.ensureInitialized() && tracker.pendingRefresh.compareAndSet(true, false)
                        && !tracker.database.openHelper().writableDatabase().inTransaction()
                    ) {
                        val writableDatabase = tracker.database.openHelper().writableDatabase()
                        // endTransaction in finally rolls the work back whenever
                        // setTransactionSuccessful was not reached, for example if the query
                        // throws.
                        writableDatabase.beginTransactionNonExclusive()
                        try {
                            val tableIds = queryInvalidatedTableIds()
                            writableDatabase.setTransactionSuccessful()
                            tableIds
                        } finally {
                            writableDatabase.endTransaction()
                        }
                    } else {
                        return
                    }
                } catch (e: IllegalStateException) {
                    Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e)
                    EmptyHolder.EMPTY
                } catch (e: SQLiteException) {
                    Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e)
                    EmptyHolder.EMPTY
                } finally {
                    lock.unlock()
                }
                if (!invalidatedIds.isEmpty()) {
                    val tracker = target as InvalidationTracker
                    // Every registered observer receives the same id set while the observerMap
                    // lock is held.
                    synchronized(tracker.observerMap) {
                        val iterator = tracker.observerMap.iterator() as EntryIterator
                        while (iterator.hasNext()) {
                            ((iterator.next() as Map.Entry<*, *>).value as ObserverCallback).onTablesInvalidated(invalidatedIds)
                        }
                    }
                }
                return
            }
            13 -> {
                val settlingTracker = target as SettlingTracker
                // isPosted is cleared first so the tracker can be posted again. While the drag
                // helper keeps settling, settle is called again with targetState. Otherwise, when
                // c0 equals 2, L is called with targetState.
                settlingTracker.isPosted = false
                val bottomSheetBehavior = settlingTracker.behavior as BottomSheetBehavior<*>
                val dragHelper = bottomSheetBehavior.d0
                if (dragHelper != null && dragHelper.continueSettling()) {
                    settlingTracker.settle(settlingTracker.targetState)
                } else if (bottomSheetBehavior.c0 == 2) {
                    bottomSheetBehavior.L(settlingTracker.targetState)
                }
                return
            }
            14 -> {
                val update = target as DeferredUpdate
                update.perform()
                return
            }
            15 -> {
                (target as DragHelper).setDragState(0)
                return
            }
            16 -> {
                val actionBar = target as K_2
                val callback = actionBar.b
                val menu = actionBar.x()
                // When the menu is a PanelMenu, its updates are suspended while the menu is
                // cleared and refilled. finally resumes them even if a callback throws. If either
                // callback returns false, the menu is cleared again and left empty.
                val panelMenu = menu as? PanelMenu
                panelMenu?.suspendUpdates()
                try {
                    menu.clear()
                    if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu)) {
                        menu.clear()
                    }
                } finally {
                    if (panelMenu != null) {
                        panelMenu.resumeUpdates()
                    }
                }
                return
            }
            17 -> {
                val scrollHelper = target as androidx.core.widget.e_2
                // On its first frame, m is cleared and the scroller's timestamps are set to the
                // current animation time. That makes f non-zero, which avoids the exception below.
                if (scrollHelper.o) {
                    val needsStart = scrollHelper.m
                    val scroller = scrollHelper.a
                    if (needsStart) {
                        scrollHelper.m = false
                        val startTime = AnimationUtils.currentAnimationTimeMillis()
                        scroller.e = startTime
                        scroller.g = -1L
                        scroller.f = startTime
                        scroller.h = 0.5f
                    }
                    // The run stops, by clearing o, when g is positive and the current time is
                    // past g + i, or when e() returns false. Otherwise it scrolls once and posts
                    // itself again for the next frame.
                    if (scroller.g > 0L && AnimationUtils.currentAnimationTimeMillis() > scroller.g + scroller.i || !scrollHelper.e()) {
                        scrollHelper.o = false
                    } else {
                        val needsCancel = scrollHelper.n
                        val targetView = scrollHelper.c
                        if (needsCancel) {
                            scrollHelper.n = false
                            val uptimeMillis = SystemClock.uptimeMillis()
                            // A single cancel event (action 3) is sent to the target view the
                            // first time n is set, and then the event is recycled.
                            val cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0)
                            targetView.onTouchEvent(cancelEvent)
                            cancelEvent.recycle()
                        }
                        if (scroller.f == 0L) {
                            throw RuntimeException("Cannot compute scroll delta before calling start()")
                        }
                        val currentTime = AnimationUtils.currentAnimationTimeMillis()
                        val value = scroller.a(currentTime)
                        val elapsed = currentTime - scroller.f
                        scroller.f = currentTime
                        // The per-frame delta is elapsed × (4v − 4v²) × scroller.d, where v comes
                        // from scroller.a. The factor is 0 when v is 0 or 1 and peaks at 1 when v
                        // is 0.5. For example, v 0.5, 16 ms elapsed and d 10 give a delta of 160.
                        val delta = (elapsed * (value * 4.0f + ((-4.0f) * value * value)) * scroller.d).toInt()
                        scrollHelper.q.scrollListBy(delta)
                        targetView.postOnAnimation(this)
                    }
                }
                return
            }
            18 -> {
                (target as EditTextPreferenceDialogFragmentCompat).i()
                return
            }
            19 -> {
                val container = (target as PreferenceFragmentCompat).c
                container.focusableViewAvailable(container)
                return
            }
            20 -> {
                (target as q).m()
                return
            }
            21 -> {
                val fastScroller = target as androidx.recyclerview.widget.k
                val animationState = fastScroller.A
                val valueAnimator = fastScroller.z
                // Only states 1 and 2 go ahead, and state 1 cancels the running animator first.
                // Both then set state 3 and animate from the current animated value down to 0 over
                // 500 ms. For example, state 2 with an animated value of 0.8 runs 0.8 → 0, while
                // state 0 or 3 returns untouched.
                if (animationState != 1) {
                    if (animationState != 2) {
                        return
                    }
                } else {
                    valueAnimator.cancel()
                }
                fastScroller.A = 3
                valueAnimator.setFloatValues(valueAnimator.animatedValue as Float, 0.0f)
                valueAnimator.setDuration(500L)
                valueAnimator.start()
                return
            }
            22 -> {
                (target as StaggeredGridLayoutManager).z0()
                return
            }
            23 -> {
                val playbackController = target as PlaybackController
                // Polls the player by posting itself again on the handler. A changed current item
                // index triggers refresh first. State 2 repeats after 200 ms, and state 3 repeats
                // after 500 ms if playWhenReady is true or 1000 ms if not. Any other state, or a
                // null player, ends the polling.
                val player = playbackController.player
                if (player != null) {
                    if (player.currentItemIndex() != playbackController.currentIndex) {
                        playbackController.refresh()
                    }
                    val currentPlayer = playbackController.player
                    currentPlayer.verifyThread()
                    val playbackState = currentPlayer.playbackInfo.playbackState
                    val handler = playbackController.handler
                    if (playbackState == 2) {
                        handler.postDelayed(this, 200L)
                    } else if (playbackState == 3) {
                        if (playbackController.player.playWhenReady()) {
                            handler.postDelayed(this, 500L)
                        } else {
                            handler.postDelayed(this, 1000L)
                        }
                    }
                }
                return
            }
            24 -> {
                // Delegates to dispatchResult, which reads the Lottie task from target.
                dispatchResult()
                return
            }
            25 -> {
                val requestManager = target as com.bumptech.glide.m_2
                requestManager.c.d(requestManager)
                return
            }
            26 -> {
                val activeReferences = target as ActiveReferences
                // The thread stays here cleaning up each reference as the queue hands it out,
                // until it is interrupted.
                while (true) {
                    try {
                        while (true) {
                            // remove() blocks until a reference is enqueued. Each reference is
                            // cast to TrackedReference and handed to cleanUp.
                            val referenceQueue = activeReferences.referenceQueue as ReferenceQueue<*>
                            activeReferences.cleanUp(referenceQueue.remove() as TrackedReference)
                        }
                    } catch (e: InterruptedException) {
                        // The interrupt flag is restored and the thread ends.
                        Thread.currentThread().interrupt()
                        return
                    }
                }
            }
            27 -> {
                val dragCallback = target as androidx.drawerlayout.widget.b_2
                // Gravity 3 picks the left drawer from d(3), and any other value picks d(5).
                // peekLeft is the left coordinate that leaves edgeSize pixels of the drawer
                // showing. For example, a left drawer 300 wide with edgeSize 20 gives -280, and a
                // right drawer in a layout 1080 wide gives 1060.
                val edgeSize = dragCallback.c.edgeSize
                val gravity = dragCallback.b
                val leftEdge = gravity == 3
                val drawerLayout = dragCallback.e
                val drawer: View?
                val peekLeft: Int
                if (leftEdge) {
                    drawer = drawerLayout.d(3)
                    peekLeft = (if (drawer != null) -drawer.width else 0) + edgeSize
                } else {
                    drawer = drawerLayout.d(5)
                    peekLeft = drawerLayout.width - edgeSize
                }
                // The drawer slides to peekLeft only when it sits further out than that position
                // and g(drawer) returns 0. The opposite drawer, if present, is passed to b with
                // true.
                if (drawer != null && (leftEdge && drawer.left < peekLeft || !leftEdge && drawer.left > peekLeft)
                    && drawerLayout.g(drawer) == 0
                ) {
                    val layoutParams = drawer.layoutParams as DrawerLayout.LayoutParams
                    dragCallback.c.smoothSlideViewTo(drawer, peekLeft, drawer.top)
                    layoutParams.c = true
                    drawerLayout.invalidate()
                    val otherDrawer = drawerLayout.d(if (gravity == 3) 5 else 3)
                    if (otherDrawer != null) {
                        drawerLayout.b(otherDrawer, true)
                    }
                    // Only the first time, while r is false, every child receives one shared
                    // cancel event (action 3). r is then set, so later peeks skip this step.
                    if (!drawerLayout.r) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0)
                        val childCount = drawerLayout.childCount
                        for (index in 0 until childCount) {
                            drawerLayout.getChildAt(index).dispatchTouchEvent(cancelEvent)
                        }
                        cancelEvent.recycle()
                        drawerLayout.r = true
                    }
                }
                return
            }
            28 -> {
                val timeout = IOException("TIMEOUT")
                // The pending call is failed with an IOException whose message is "TIMEOUT". The
                // warning is logged only when fail returns true.
                if ((target as PendingRpc).fail(timeout)) {
                    Log.w("Rpc", "No response")
                }
                return
            }
            else -> {
                (target as PendingAction).execute()
                return
            }
        }
    }

    /**
     * Fixes selector 1, so run() calls processQueue on the coordinator's controller.
     */
    constructor(coordinator: UploadCoordinator, flag: Boolean) : this(1, coordinator) {
    }

    /**
     * Fixes selector 2, the disconnect report.
     */
    constructor(host: ServiceHost) : this(2, host) {
    }

    /**
     * Fixes selector 5, the full controller setup sequence.
     */
    constructor(controller: UploadController, args: ControllerArgs) : this(5, controller) {
    }

    /**
     * Selector 29 matches no branch, so run() falls through to the else branch.
     */
    constructor(action: PendingAction) : this(29, action) {
    }

    /**
     * Copies the primary constructor's values into the declared fields. Each secondary constructor
     * delegates to the primary one, so this runs for every instance.
     */
    init {
        this.kind = kind
        this.target = target
    }
}
