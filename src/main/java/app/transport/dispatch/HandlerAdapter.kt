/*
 * Routes many unrelated callback interfaces through one class, where an integer kind and an
 * untyped target decide what each call does. Each override casts target to the type that callback
 * needs and forwards the work to it. Player and analytics listeners receive state changes,
 * dropped-event records are cleared or read inside database transactions, and a gzipped request is
 * POSTed over HTTP. Content from an input method is wrapped and handed to a text field, and insets
 * or sensor sampling changes are pushed to their receivers. Only some methods switch on kind; the
 * rest assume a single target type, and a mismatched target fails with a ClassCastException at
 * call time.
 */
package app.transport.dispatch

import activityresult.ResultCallback
import analytics.AnalyticsCallbacks
import analytics.EventStamp
import analytics.MetricsListener
import android.content.ClipData
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import backend.BackendClient
import callbacks.CursorHandler
import captions.CaptionParser
import channelargs.EmptyArguments
import codec.CodecInfo
import codec.CodecScorer
import codec.CodecSelector
import collect.FrozenList
import com.cyrotor.android.library.PermissionFragment
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.firebase.encoders.EncodingException
import com.growingio.android.sdk.track.middleware.advert.DeepLinkCallback
import com.growingio.flutter.plugin.FlutterGrowingAutotrackerPlugin
import container.MessageConsumer
import contentimpl.ContentInfoImpl
import eventstore.EventStorage
import eventstore.LogEventStore
import extractor.CaptionReader
import graphics.InsetsValue
import http.BackendResponse
import inputcontent.ContentInfoHolder
import insetsview.InsetsReceiver
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.util.ViewUtils
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import loading.LoadInfo
import logging.AppLogger
import mediautil.ListenerEvent
import mediautil.ParsableBytes
import metrics.MetricsSnapshot
import model.LogBatch
import model.ServerResponse
import platform.PlatformContentBuilder
import player.AudioSettings
import player.MediaInfo
import player.MetadataEntries
import player.PlaybackIssue
import player.PlayerListener
import posthog.FlagsBridge
import scheduling.MetricsUploader
import sensors.SensorsPlugin
import session.SessionController
import source.LoadData
import synchronization.GuardedWork
import text.CueBatch
import transport.MetricsBuilder
import transport.TransportRequest
import viewaction.ViewCommand
import viewcompat.ContentBuilder
import viewcompat.ContentBuilderImpl
import viewcompat.InsetsListener
import viewcompat.ViewSupport
import viewcompat.WindowInsetsData

/**
 * One adapter for many callback interfaces: [kind] picks the behaviour and [target] is the object it acts on.
 */
class HandlerAdapter(
    val kind: Int,
    val target: Any?,
) : ListenerEvent, ResultCallback, MessageConsumer, MethodChannel.MethodCallHandler, CodecScorer, DeepLinkCallback,
    ViewUtils.ViewVisitor, ViewCommand, InsetsListener, GuardedWork {

    /**
     * Of all the parameters, only loadData is kept, as the target with kind 10; invoke then copies
     * its data type onto a metrics listener.
     */
    constructor(
        eventStamp: EventStamp?,
        loadInfo: LoadInfo?,
        loadData: LoadData?,
        error: IOException?,
        wasCanceled: Boolean,
    ) : this(10, loadData)

    /**
     * Swaps the argument order into the primary constructor and ignores the stamp.
     */
    constructor(eventStamp: EventStamp?, target: Any?, kind: Int) : this(kind, target)

    /**
     * Fixes kind 11 and drops both the stamp and the value, so invoke sends this kind to its
     * fall-through branch.
     */
    constructor(eventStamp: EventStamp?, target: Any?, value: Long) : this(11, target)

    @Suppress("UNCHECKED_CAST")
    override fun onEvent(result: Any?) {
        // The erased cast accepts any Map, so a map with other key or value types fails only
        // later, when the block reads its entries.
        val map = result as Map<String, Boolean>
        (target as PermissionFragment).block.invoke(map)
    }

    override fun canDrag(view: View): Boolean {
        BottomSheetDragHandleView.m
        // The view argument is ignored; the answer comes entirely from the target.
        return (target as BottomSheetDragHandleView).a()
    }

    override fun dispatchRecord(vbased: Long, data: ParsableBytes) {
        // Kind 13 parses the payload as SEI and every other kind as user data; both write into the
        // target reader's outputs and pass vbased through unchanged.
        when (kind) {
            13 -> CaptionParser.consumeSei(vbased, data, (target as CaptionReader).outputs)
            else -> CaptionParser.consumeUserData(vbased, data, (target as CaptionReader).outputs)
        }
    }

    override fun runInTransaction(): Any? {
        // Kind 28 clears the dropped-event table and records the upload time; any other kind reads
        // the dropped-event rows into a snapshot.
        when (kind) {
            28 -> {
                val store = (target as MetricsUploader).eventStore as LogEventStore
                val database = store.openDatabase()
                // The delete and the timestamp update commit together: if either throws,
                // setTransactionSuccessful is skipped and endTransaction in finally rolls both
                // back.
                database.beginTransaction()
                try {
                    database.compileStatement("DELETE FROM log_event_dropped").execute()
                    // The clock value is concatenated into the SQL text rather than bound, so each
                    // call compiles a new statement.
                    database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.time())
                        .execute()
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                return null
            }
            else -> {
                val store = (target as EventStorage) as LogEventStore
                MetricsSnapshot.DEFAULT_VALUE
                // The builder starts with an empty entries list and an empty label; the cursor
                // handler (tag 6) fills it and the shared map while walking the rows.
                val builder = MetricsBuilder(13, false)
                builder.header = null
                builder.entries = ArrayList<Any>()
                builder.details = null
                builder.label = ""
                val map = HashMap<Any, Any>()
                val database = store.openDatabase()
                database.beginTransaction()
                val snapshot = try {
                    // If the query or the handler throws, the transaction is never marked
                    // successful, so finally rolls it back and the exception propagates to the
                    // caller.
                    val result = LogEventStore.withCursor(
                        database.rawQuery(
                            "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                            arrayOf<String>()
                        ),
                        CursorHandler(store, map, builder, 6)
                    ) as MetricsSnapshot
                    database.setTransactionSuccessful()
                    result
                } finally {
                    database.endTransaction()
                }
                return snapshot
            }
        }
    }

    /**
     * Returns 1 only when the codec's MIME type equals the format's type or the selector's
     * alternative type, and the codec reports the format as both supported and functional. For
     * example, a codec that matches the alternative type but fails isFormatFunctional scores 0.
     */
    override fun isEligible(candidate: Any?): Int {
        val codecInfo = candidate as CodecInfo
        val format = target as androidx.media3.common.b_2
        val mimeType = format.n
        val codecMimeType = codecInfo.mimeType
        return if ((codecMimeType == mimeType || codecMimeType == CodecSelector.alternativeMimeType(format)) &&
            codecInfo.isFormatSupported(format, false) && codecInfo.isFormatFunctional(format)
        ) 1 else 0
    }

    /**
     * Sends the gzipped request body; failures while writing it are mapped to 500 (no connection) or 400 (encoding).
     */
    @Throws(IOException::class)
    fun postRequest(request: TransportRequest): BackendResponse {
        val backend = target as BackendClient
        val tag = AppLogger.tag("CctTransportBackend")
        val loggable = Log.isLoggable(tag, Log.INFO)
        val url = request.url as URL
        if (loggable) {
            Log.i(tag, String.format("Making request to: %s", url))
        }
        // Redirects are not followed automatically, so a 301, 302 or 307 reaches the status check
        // below and is handed back to the caller with its Location.
        val connection = url.openConnection() as HttpURLConnection
        // The connect timeout is fixed at 30000 ms, while the read timeout comes from the backend
        // client.
        connection.connectTimeout = 30000
        connection.readTimeout = backend.readTimeout
        connection.doOutput = true
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.setRequestProperty("User-Agent", "datatransport/3.3.0 android/")
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")
        // The key header is sent only when the request carries a key.
        val apiKey = request.apiKey as String?
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }
        try {
            // Writing the body is what first opens the connection, so connection failures surface
            // here. ConnectException and UnknownHostException are IOException subclasses and must
            // be caught before IOException, or they would be reported as 400 instead of 500.
            connection.outputStream.use { outputStream ->
                GZIPOutputStream(outputStream).use { stream ->
                    backend.encoder.encode(request.body as LogBatch, BufferedWriter(OutputStreamWriter(stream)))
                }
            }
        } catch (e: ConnectException) {
            AppLogger.error("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return BackendResponse(500, null, 0L)
        } catch (e: UnknownHostException) {
            AppLogger.error("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return BackendResponse(500, null, 0L)
        } catch (e: EncodingException) {
            AppLogger.error("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return BackendResponse(400, null, 0L)
        } catch (e: IOException) {
            AppLogger.error("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return BackendResponse(400, null, 0L)
        }

        // Reading the status can itself throw IOException, which propagates to the caller as
        // declared by @Throws.
        val responseCode: Int = connection.responseCode
        val statusTag = AppLogger.tag("CctTransportBackend")
        if (Log.isLoggable(statusTag, Log.INFO)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode))
        }
        AppLogger.debug(
            "CctTransportBackend",
            "Content-Type: %s",
            connection.getHeaderField("Content-Type")
        )
        AppLogger.debug(
            "CctTransportBackend",
            "Content-Encoding: %s",
            connection.getHeaderField("Content-Encoding")
        )
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            val location = connection.getHeaderField("Location")
            return BackendResponse(responseCode, URL(location), 0L)
        }
        // Any status other than 200, including other 2xx codes, returns without reading the body
        // and with a wait of 0.
        if (responseCode != 200) {
            return BackendResponse(responseCode, null, 0L)
        }
        // The body is gunzipped only when the server declared gzip. The wait time parsed from the
        // JSON is returned with the 200, and use closes both streams.
        return connection.inputStream.use { inputStream ->
            val content = if ("gzip" == connection.getHeaderField("Content-Encoding")) GZIPInputStream(inputStream) else inputStream
            content.use { stream ->
                val waitMillis = ServerResponse.parse(BufferedReader(InputStreamReader(stream))).waitMillis
                BackendResponse(responseCode, null, waitMillis)
            }
        }
    }

    fun notifyListeners() {
        // Kind 21 resumes a session controller; any other kind tells the Dart side that feature
        // flags changed.
        when (kind) {
            21 -> {
                val controller = target as SessionController
                // Resuming needs all three conditions: a pending task, a non-null state, and that
                // state being active.
                if (controller.pendingTask != null) {
                    val state = controller.state
                    if (state != null && state.active) {
                        controller.resume()
                    }
                }
            }
            else -> {
                Log.i("PostHogFlutter", "Android onFeatureFlags triggered. Notifying Dart.")
                val arguments = EmptyArguments.INSTANCE
                val bridge = target as FlagsBridge
                // Channel calls must run on the main thread. Off the main thread, a
                // DispatchRunnable of kind 22 wrapping the same bridge is posted to the main
                // looper instead.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    bridge.channel.invokeMethod("onFeatureFlagsCallback", arguments)
                } else {
                    Handler(Looper.getMainLooper()).post(DispatchRunnable(22, bridge))
                }
            }
        }
    }

    /**
     * Returns false when the permission request fails or when performReceiveContent returns a
     * non-null value, and true only when it returns null.
     */
    fun commitContent(contentInfo: ContentInfoHolder, flags: Int, extras: Bundle?): Boolean {
        val sdkInt = Build.VERSION.SDK_INT
        var opts = extras
        // Flag bit 1 asks for a read permission grant on the content before it is used.
        if (sdkInt >= 25 && (flags and 1) != 0) {
            try {
                (contentInfo.impl as ContentInfoImpl).requestPermission()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }
            val parcelable = (contentInfo.impl as ContentInfoImpl).unwrap() as Parcelable?
            opts = if (opts == null) Bundle() else Bundle(opts)
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable)
        }
        val impl = contentInfo.impl as ContentInfoImpl
        // The clip holds a single item built from the content URI and is labelled with the
        // content's description.
        val clip = ClipData(impl.getDescription(), ClipData.Item(impl.getContentUri()))
        val builder: ContentBuilder
        // On API 31 and above the platform builder is used; below that, the compat builder's
        // fields are set directly. Both get the same source value 2, and the link URI and extras
        // are applied to either.
        if (sdkInt >= 31) {
            builder = PlatformContentBuilder(clip, 2)
        } else {
            val compatBuilder = ContentBuilderImpl()
            builder = compatBuilder
            compatBuilder.clip = clip
            compatBuilder.source = 2
        }
        builder.setLinkUri(impl.getLinkUri())
        builder.setExtras(opts)
        val payload = builder.build()
        return ViewSupport.performReceiveContent(target as AppCompatEditText?, payload) == null
    }

    @Suppress("UNCHECKED_CAST")
    override fun run(view: View?): Boolean {
        // Delegates the match to ViewUtils with the target cast to an array of classes.
        return ViewUtils.b(target as Array<Class<*>>?, view)
    }

    override fun onMethodCall(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        // Only these four method names map to a stream handler; any other name is answered with
        // notImplemented.
        val handler = when (call.method) {
            "setAccelerationSamplingPeriod" -> (target as SensorsPlugin).accelerometerStreamHandler
            "setMagnetometerSamplingPeriod" -> (target as SensorsPlugin).magnetometerStreamHandler
            "setUserAccelerometerSamplingPeriod" -> (target as SensorsPlugin).userAccelStreamHandler
            "setGyroscopeSamplingPeriod" -> (target as SensorsPlugin).gyroscopeStreamHandler
            else -> null
        }
        if (handler != null) {
            // The argument must be an Int; any other type throws before the result is answered.
            handler.samplingPeriod = call.arguments as Int
            // Only a handler that is already listening is re-registered, so the new period takes
            // effect now; otherwise the period is just stored on the handler.
            handler.listener?.let { listener ->
                val sensorManager = handler.sensorManager
                sensorManager.unregisterListener(listener)
                sensorManager.registerListener(
                    handler.listener,
                    handler.sensor,
                    handler.samplingPeriod
                )
            }
            result.success(null)
        } else {
            result.notImplemented()
        }
    }

    /**
     * Kinds 0 to 5 forward the target to a player listener, and kinds 8 to 10 write to a metrics
     * listener's fields. Kind 9 accumulates rather than replaces: with counters of 3 dropped and
     * 57 rendered, the listener's totals grow by 3 and 57.
     */
    override fun invoke(listener: Any?) {
        when (kind) {
            0 -> (listener as PlayerListener).onMediaMetadataChanged(target as MediaInfo?)
            1 -> (listener as PlayerListener).onAudioAttributesChanged(target as AudioSettings?)
            2 -> (listener as PlayerListener).onCues(target as CueBatch?)
            3 -> (listener as PlayerListener).onMediaMetadataChanged((target as PlayerComponent).player.mediaMetadata)
            4 -> (listener as PlayerListener).onMetadata(target as MetadataEntries?)
            5 -> (listener as PlayerListener).onCues(target as FrozenList?)
            8 -> ((listener as AnalyticsCallbacks) as MetricsListener).pendingError = target as PlaybackIssue?
            9 -> ((listener as AnalyticsCallbacks) as MetricsListener).run {
                val counters = target as FrameCounters
                droppedFrames += counters.dropped
                playedFrames += counters.rendered
            }
            10 -> ((listener as AnalyticsCallbacks) as MetricsListener).loadDataType = (target as LoadData).dataType
            else -> listener as AnalyticsCallbacks
        }
    }

    /**
     * Builds one value from getInsets for types 519 and 64, and another from the
     * visibility-ignoring variants. When either differs from the controller's c or d, both are
     * overwritten and each receiver in b, from last to first, gets the two values and update().
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsData): WindowInsetsData {
        val controller = target as androidx.core.view.insets.a
        val impl = insets.impl
        val visibleInsets = InsetsValue.combine(impl.getInsets(519), impl.getInsets(64))
        val allInsets = InsetsValue.combine(impl.getInsetsIgnoringVisibility(519), impl.getInsetsIgnoringVisibility(64))
        if (visibleInsets != controller.c || allInsets != controller.d) {
            controller.c = visibleInsets
            controller.d = allInsets
            val receivers = controller.b
            for (index in receivers.size - 1 downTo 0) {
                val receiver = receivers[index] as InsetsReceiver
                receiver.visibleInsets = visibleInsets
                receiver.allInsets = allInsets
                receiver.update()
            }
        }
        // The insets are returned unchanged, so they still reach the views below.
        return insets
    }

    override fun onReceive(params: Map<*, *>?, method: Int, rCode: Long) {
        // Forwards every argument, together with the target, to the plugin's static c.
        FlutterGrowingAutotrackerPlugin.c(target as FlutterGrowingAutotrackerPlugin?, params, method, rCode)
    }
}
