/*
 * Drives CommonWebViewActivity as Flutter opens it: each page starts with the
 * OpenNativeCommonWebViewPage call on the host, and the intent the host then started builds the
 * activity. Results are read from the WebView shadow (loaded URLs, headers, history, reload
 * counts), from events on house730/EventChannelNativeUtil flattened to "title content" strings,
 * and from the answers list that file-chooser callbacks fill. Static WebViewFactory state is set
 * in init and cleared after each test, and FileProvider roots are reread. Links, the JS bridge,
 * the image and file chooser with camera permission, and pull-to-refresh are covered.
 */
package cn.com.cyrotor.flutterhouse730.ui

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebViewFactory
import android.webkit.WebViewFactoryProvider
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import app.bridge.JsBridge
import app.locale.LanguageConfig
import cn.com.cyrotor.flutterhouse730.R
import com.cyrotor.android.library.PermissionTipsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy
import testing.forgetFileProviderRoots
import testing.invoke
import testing.listen
import testing.startApp

@RunWith(RobolectricTestRunner::class)
class CommonWebViewActivityTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own host activity and its
     * own event listener.
     */
    private val host = startApp()
    private val events = listen(host, "house730/EventChannelNativeUtil")
    /**
     * Each chooser callback appends its answer here, null when the page got no file, so tests
     * compare the whole sequence of answers.
     */
    private val answers = mutableListOf<List<Uri>?>()

    init {
        // As on a device, the public Pictures folder lies under external storage; FileProvider keeps
        // the roots of an earlier test's temporary folders, so they are read anew.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        forgetFileProviderRoots()
        // Robolectric has no WebView engine; its part in parseResult here: the picked uri.
        val statics = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebViewFactoryProvider.Statics::class.java)) { _, _, args ->
            (args[1] as Intent?)?.data?.let { arrayOf(it) }
        }
        // The Statics proxy answers with the data Uri of its second argument, the result Intent,
        // as a one-item array, or null when the Intent or its data is missing; the provider proxy
        // returns statics from every method, which serves the getStatics() lookup.
        val engine = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebViewFactoryProvider::class.java)) { _, _, _ -> statics }
        // A static field, so noEngine clears it after each test and later tests don't find this
        // proxy.
        ReflectionHelpers.setStaticField(WebViewFactory::class.java, "sProviderInstance", engine)
    }

    @After
    fun noEngine() = ReflectionHelpers.setStaticField(WebViewFactory::class.java, "sProviderInstance", null)

    private fun open(url: String, vararg extras: Pair<String, Any?>): ActivityController<CommonWebViewActivity> {
        // Defaults come first and extras after, so an extra with the same key replaces the
        // default, as "isNeedCookie" to true does.
        val args = mapOf("url" to url, "isNeedCookie" to false, "hideNav" to false) + extras
        invoke(host, "house730/MethodChannelLanguage", "OpenNativeCommonWebViewPage", args)
        // nextStartedActivity takes the intent the host started for this call, so the channel args
        // reach the page only through that intent.
        return Robolectric.buildActivity(CommonWebViewActivity::class.java, shadowOf(host).nextStartedActivity).setup()
    }

    private fun page(url: String = "https://m.example.com/a", vararg extras: Pair<String, Any?>) = open(url, *extras).get()

    /**
     * Each event's title and content are joined with one space, so
     * {"title":"share","content":"Look"} becomes "share Look".
     */
    private fun sent() = events.channelEvents().map { it["title"].asString + " " + it["content"].asString }

    private fun bridge(activity: CommonWebViewActivity) = shadowOf(activity.webView).getJavascriptInterface("house730") as JsBridge

    private fun link(activity: CommonWebViewActivity, url: String) =
        shadowOf(activity.webView).webViewClient.shouldOverrideUrlLoading(activity.webView, url)

    private fun shareItem(activity: CommonWebViewActivity) = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_share)

    /**
     * Chooser params the test controls: one accept type (empty string when null), single or
     * multiple mode, and an ACTION_GET_CONTENT intent of that type.
     */
    private class Params(val mime: String?, val multiple: Boolean) : WebChromeClient.FileChooserParams() {
        override fun getMode() = if (multiple) MODE_OPEN_MULTIPLE else MODE_OPEN
        override fun getAcceptTypes() = arrayOf(mime.orEmpty())
        override fun isCaptureEnabled() = false
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType(mime)
    }

    private fun choose(activity: CommonWebViewActivity, type: String?, multiple: Boolean = false) {
        // it?.toList() keeps null apart from an empty array, so a cancelled choice is recorded as
        // null.
        val callback = ValueCallback<Array<Uri>> { answers += it?.toList() }
        shadowOf(activity.webView).webChromeClient.onShowFileChooser(activity.webView, callback, Params(type, multiple))
    }

    private fun installWhatsApp() =
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })

    private fun chooserDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Down at y=10, moves to 300 and 500, up at 500: a 490-pixel downward drag at x=50, all events
     * sharing one timestamp.
     */
    private fun pull(layout: View) {
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_MOVE to 500f, MotionEvent.ACTION_UP to 500f)
            .forEach { (action, y) -> layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50f, y, 0)) }
    }

    @Test
    fun opensUrlWithCookieUnderToolbarSharesShareUrlAndTellsOfClose() {
        val url = "https://m.example.com/message/1"
        val page = open(url, "isNeedCookie" to true, "cookie" to "token=abc", "shareUrl" to "https://s.example.com/1",
            "shareHideKeys" to listOf("other"))
        val activity = page.get()

        assertEquals(url, shadowOf(activity.webView).lastLoadedUrl)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.webView.settings.mixedContentMode)
        // The cookie is set only because isNeedCookie is true and cookie is given together.
        assertEquals("token=abc", CookieManager.getInstance().getCookie(url))
        assertTrue(activity.supportActionBar != null)
        assertTrue(shareItem(activity).isVisible)
        // Share goes through the toolbar menu, and the shareUrl extra is what is sent, not the
        // loaded url.
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_share, 0)
        page.destroy()

        // Share comes first, then web_page_close from destroy.
        assertEquals(listOf("share https://s.example.com/1", "web_page_close web_page_close"), sent())
    }

    @Test
    fun hideNavHidesAppBarAndCookieNeedsFlagAndValue() {
        val activity = page("https://m.example.com/b", "hideNav" to true, "cookie" to "token=abc")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.app_bar_layout).visibility)
        assertNull(activity.supportActionBar)
        // Without isNeedCookie true the cookie value is ignored.
        assertNull(CookieManager.getInstance().getCookie("https://m.example.com/b"))
    }

    @Test
    fun shareHideKeysEmptyOrInUrlHideShare() {
        // An empty shareHideKeys list hides share too, as does any key found in the url, here
        // "vr/" in .../vr/1.
        assertFalse(shareItem(page("https://m.example.com/a", "shareHideKeys" to emptyList<String>())).isVisible)
        assertFalse(shareItem(page("https://m.example.com/vr/1", "shareHideKeys" to listOf("x", "vr/"))).isVisible)
    }

    @Test
    fun shareWithoutShareUrlSendsUrlAndEditPageClosesAsUserPage() {
        val url = "https://m.example.com/my/edit"
        val page = open(url)
        shadowOf(page.get()).clickMenuItem(R.id.menu_share)
        page.destroy()
        // With no shareUrl the loaded url is shared, and this url closes with user_web_page_close
        // where the message url of the first test gave web_page_close.
        assertEquals(listOf("share $url", "user_web_page_close user_web_page_close"), sent())
    }

    @Test
    fun backGoesThroughWebHistoryFirst() {
        val activity = page()
        // Two history entries let the first back go back in the WebView; the second back finishes
        // the activity.
        listOf("https://m.example.com/a", "https://m.example.com/b").forEach { shadowOf(activity.webView).pushEntryToHistory(it) }
        activity.onBackPressed()
        assertEquals(1, shadowOf(activity.webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun linksGoToSystemFlutterOrPageAndProgressFollows() {
        val activity = page()
        // tel: starts an activity for the number, read from the host's shadow, instead of loading
        // in the page.
        assertTrue(link(activity, "tel:12345678"))
        assertEquals(Uri.parse("tel:12345678"), shadowOf(host).nextStartedActivity.data)
        // The homes.example fly url is not loaded; it goes to Flutter as
        // openUrlUseChromeCustomTabs.
        assertTrue(link(activity, "https://www.homes.example/zh-cn/fly/1"))
        assertTrue(link(activity, "https://m.example.com/c"))
        assertEquals("https://m.example.com/c", shadowOf(activity.webView).lastLoadedUrl)
        // Plain https links load in the page with the link itself as Referer.
        assertEquals(mapOf("Referer" to "https://m.example.com/c"), shadowOf(activity.webView).lastAdditionalHttpHeaders)
        assertEquals(listOf("openUrlUseChromeCustomTabs https://www.homes.example/zh-cn/fly/1"), sent())

        val chrome = shadowOf(activity.webView).webChromeClient
        chrome.onProgressChanged(activity.webView, 40)
        assertEquals(40, activity.progressBar.progress)
        // Progress below 100 shows on the bar; 100 hides the bar.
        chrome.onProgressChanged(activity.webView, 100)
        assertEquals(View.GONE, activity.progressBar.visibility)
    }

    @Test
    fun waMeOpensChatOnlyWhenInstalledAndComplete() {
        val activity = page()
        // Without WhatsApp installed, a wa.me link starts an intent for the link itself.
        assertTrue(link(activity, "https://wa.me/85212345678?text=Hi"))
        assertEquals(Uri.parse("https://wa.me/85212345678?text=Hi"), shadowOf(host).nextStartedActivity.data)

        installWhatsApp()
        // Installed but with empty text, the link is consumed and nothing starts.
        assertTrue(link(activity, "https://wa.me/85212345678?text="))
        assertNull(shadowOf(host).nextStartedActivity)
        assertTrue(link(activity, "https://wa.me/85212345678?text=Hi"))
        val chat = shadowOf(host).nextStartedActivity
        assertEquals("com.whatsapp", chat.`package`)
        assertEquals(Uri.parse("whatsapp://send?phone=85212345678&text=Hi"), chat.data)
    }

    @Test
    fun whatsappSendOpensChatElseLoadsAndOtherSchemesLoadPlainly() {
        val activity = page()
        assertTrue(link(activity, "whatsapp://send?phone=85212345678&text=Hi"))
        assertEquals("whatsapp://send?phone=85212345678&text=Hi", shadowOf(activity.webView).lastLoadedUrl)

        installWhatsApp()
        assertTrue(link(activity, "whatsapp://send?phone=85212345678&text=Hi"))
        assertEquals("com.whatsapp", shadowOf(host).nextStartedActivity.`package`)

        assertTrue(link(activity, "http://m.example.com/d"))
        assertEquals("http://m.example.com/d", shadowOf(activity.webView).lastLoadedUrl)
        // http links load without the Referer header that https links get.
        assertNull(shadowOf(activity.webView).lastAdditionalHttpHeaders)
    }

    @Test
    fun bridgeSendsEventsOpensBrowserLoadsAndTakesVideo() {
        val activity = page()
        val bridge = bridge(activity)
        bridge.openUserLogin()
        bridge.shareText("Look")
        bridge.addFunctionPoint("""{"id":3}""")
        // A blank function point sends nothing; only the {"id":3} one appears in the events.
        bridge.addFunctionPoint(" ")
        // The JSON is unwrapped: only its shareMsg value is sent.
        bridge.shareMsg("""{"shareMsg":"Msg"}""")
        assertEquals(listOf("login login", "share Look", """gio_track {"id":3}""", "share Msg"), sent())

        bridge.openBrowser("https://b.example.com/")
        assertEquals(Uri.parse("https://b.example.com/"), shadowOf(activity).nextStartedActivity.data)
        bridge.open("https://m.example.com/e")
        assertEquals("https://m.example.com/e", shadowOf(activity.webView).lastLoadedUrl)
        bridge.openTakeVideo()
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        assertEquals(101, camera.requestCode)
        assertEquals("com.house730.app.fileProvider", (camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) as Uri?)!!.authority)
    }

    @Test
    fun bridgeClosesPageAndTellsFlutterWhatComesNext() {
        // close and closeOverlyView each finish the page without sending any event.
        for (close in listOf<(JsBridge) -> Unit>({ it.close() }, { it.closeOverlyView() })) {
            val activity = page()
            close(bridge(activity))
            assertTrue(activity.isFinishing)
        }
        val login = page()
        // closeOverlyLogin sends onJumpLogin only when the page was not opened with isFromLogin;
        // both pages finish either way.
        bridge(login).closeOverlyLogin()
        assertEquals(listOf("onJumpLogin onJumpLogin"), sent())
        val fromLogin = page("https://m.example.com/a", "isFromLogin" to true)
        bridge(fromLogin).closeOverlyLogin()
        val opener = page()
        bridge(opener).openPage("estate/1")
        assertTrue(login.isFinishing && fromLogin.isFinishing && opener.isFinishing)
        assertEquals(listOf("onJumpLogin onJumpLogin", "openPage estate/1"), sent())
    }

    @Test
    fun imageRequestOffersCameraOrAlbumInCurrentLanguage() {
        val activity = page()
        for ((language, labels) in listOf("en_US" to "Camera Album", "zh_Hans_CN" to "相机 相册", "zh_Hant_TW" to "相機 相冊")) {
            // currentLanguage is a shared global, and the chooser labels follow its value at the
            // time the chooser opens.
            LanguageConfig.currentLanguage = language
            choose(activity, "image/png")
            val list = chooserDialog().listView
            // Item 0 is the camera and item 1 the album, in each language.
            assertEquals(labels, (0..1).joinToString(" ") { list.adapter.getItem(it).toString() })
        }
        chooserDialog().listView.performItemClick(null, 1, 1)
        val album = shadowOf(activity).nextStartedActivityForResult
        assertEquals(100, album.requestCode)
        assertEquals("image/*", album.intent.type)
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://m/1")))
        assertEquals(listOf(listOf(Uri.parse("content://m/1"))), answers)
    }

    @Test
    fun grantedCameraAnswersWithPhotoUri() {
        val activity = page()
        // With CAMERA and READ_MEDIA_IMAGES granted, picking item 0 leads straight to the camera.
        shadowOf(activity.application).grantPermissions(CAMERA, READ_MEDIA_IMAGES)
        choose(activity, "image/*")
        chooserDialog().listView.performItemClick(null, 0, 0)
        // idle() lets posted main-looper work run, after which the camera request exists.
        idle()
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(101, camera.requestCode)
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)
        // RESULT_OK with no data: the answer is the EXTRA_OUTPUT uri the camera was told to write
        // to.
        assertEquals(listOf(listOf(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) as Uri?)), answers)
    }

    @Test
    fun deniedCameraOrCancelledChoiceAnswersNull() {
        val activity = page()
        choose(activity, "image/*")
        chooserDialog().listView.performItemClick(null, 0, 0)
        idle()
        // Without the grants, a PermissionTipsFragment dialog with a title and content text shows
        // while the permission request is pending.
        val tips = activity.supportFragmentManager.findFragmentByTag(PermissionTipsFragment.PERMISSION_TIP_TAG) as PermissionTipsFragment
        assertTrue(tips.dialog!!.isShowing)
        val tipTexts = listOf(com.cyrotor.android.library.R.id.permissionTitle, com.cyrotor.android.library.R.id.permissionContent)
        assertEquals(listOf("相机及相册权限使用说明", "“相机”“相册”"), tipTexts.map { tips.requireView().findViewById<TextView>(it).text.toString() })
        val request = shadowOf(activity).lastRequestedPermission
        // -1 is PackageManager.PERMISSION_DENIED for both permissions, so the chooser is answered
        // with null.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1, -1))
        idle()
        assertEquals(listOf(null), answers)

        choose(activity, "image/*")
        // Cancelling the chooser dialog also answers null, once.
        chooserDialog().cancel()
        idle()
        assertEquals(listOf(null, null), answers)
    }

    @Test
    fun otherRequestsOpenPickerForSeveralAndNoTypeAnswersNullAtOnce() {
        val activity = page()
        // No accept type is answered with null at once and starts no picker, so the next started
        // activity is the pdf one.
        choose(activity, null)
        choose(activity, "application/pdf", multiple = true)
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(100, picker.requestCode)
        val clip = ClipData.newRawUri("", Uri.parse("content://m/1")).apply { addItem(ClipData.Item(Uri.parse("content://m/2"))) }
        // Several picked files come back as ClipData, and every item's uri is answered in order.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        assertEquals(listOf(null, listOf(Uri.parse("content://m/1"), Uri.parse("content://m/2"))), answers)
    }

    @Test
    fun pullAtTopReloadsUntilPageFinishes() {
        val activity = page()
        val layout = activity.smartRefreshLayout
        // At scroll 0 the drag reloads the WebView, and the layout stays refreshing until
        // onPageFinished.
        pull(layout)
        assertEquals(1, shadowOf(activity.webView).reloadInvocations)
        assertTrue(layout.isRefreshing)
        shadowOf(activity.webView).webViewClient.onPageFinished(activity.webView, "https://m.example.com/a")
        assertFalse(layout.isRefreshing)
    }

    @Test
    fun noRefreshWhenScrolledDownOrTurnedOff() {
        val scrolled = page()
        // scrollTo(0, 100) moves the page off its top, so the drag does not refresh.
        scrolled.webView.scrollTo(0, 100)
        pull(scrolled.smartRefreshLayout)
        // isNeedRefresh false turns pull-to-refresh off even at the top.
        val off = page("https://m.example.com/a", "isNeedRefresh" to false)
        pull(off.smartRefreshLayout)
        assertEquals(listOf(0, 0), listOf(scrolled, off).map { shadowOf(it.webView).reloadInvocations })
    }
}
