/*
 * Opens FlyVRWebViewActivity through the OpenFlyVR call on the host and checks how it loads its
 * url, sets language headers and cookies, turns bridge messages into events on
 * house730/EventChannelNativeUtil, and routes links. The WebView is taken as the first child of
 * mContent, and events are compared either raw or flattened to "title content".
 */
package cn.com.cyrotor.flutterhouse730.ui

import android.content.pm.PackageInfo
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import app.bridge.JsBridge
import app.locale.LanguageConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.invoke
import testing.listen
import testing.startApp

@RunWith(RobolectricTestRunner::class)
class FlyVRWebViewActivityTest {
    private val host = startApp()
    private val events = listen(host, "house730/EventChannelNativeUtil")
    /**
     * Default url for every page; args given to page() override it or isNeedCookie, as "url" to
     * null does.
     */
    private val url = "https://fly.example.com/vr/1"

    private fun page(vararg args: Pair<String, Any?>): FlyVRWebViewActivity {
        invoke(host, "house730/MethodChannelLanguage", "OpenFlyVR", mapOf("url" to url, "isNeedCookie" to false) + args)
        // The activity is built from the intent the host started, so the OpenFlyVR args reach it
        // only through that intent.
        return Robolectric.buildActivity(FlyVRWebViewActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    /**
     * Takes child 0 of mContent as the page's WebView.
     */
    private fun webView(activity: FlyVRWebViewActivity) = activity.mContent.getChildAt(0) as WebView

    private fun bridge(activity: FlyVRWebViewActivity) = shadowOf(webView(activity)).getJavascriptInterface("house730") as JsBridge

    private fun sent() = events.channelEvents().map { it["title"].asString + " " + it["content"].asString }

    @Test
    fun loadsUrlInLanguageWithCookieAndSharesWithTargetUrl() {
        LanguageConfig.currentLanguage = "zh_Hans_CN"
        val activity = page("isNeedCookie" to true, "cookie" to "token=abc")
        assertEquals(url, shadowOf(webView(activity)).lastLoadedUrl)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(activity).settings.mixedContentMode)
        // zh_Hans_CN becomes the language header zh-cn on the first load.
        assertEquals(mapOf("language" to "zh-cn"), shadowOf(webView(activity)).lastAdditionalHttpHeaders)
        assertEquals("token=abc", CookieManager.getInstance().getCookie(url))

        bridge(activity).flyVRMessage("""{"type":"flyShare","data":{"shareMsg":"Look"}}""")
        // flyShare sends flyVRShare with the shareMsg from data as content and the page url as
        // content1.
        assertEquals(listOf("""{"title":"flyVRShare","content":"Look","content1":"$url"}"""), events.values)
    }

    @Test
    fun languageHeaderFallsBackToZhHkAndCookieNeedsFlag() {
        val headers = listOf("en_US", "zh_Hant_TW", "ja_JP").map {
            LanguageConfig.currentLanguage = it
            shadowOf(webView(page("cookie" to "token=abc"))).lastAdditionalHttpHeaders["language"]
        }
        // en_US maps to en-us; zh_Hant_TW and any other language, here ja_JP, fall back to zh-hk.
        assertEquals(listOf("en-us", "zh-hk", "zh-hk"), headers)
        // A cookie given without isNeedCookie true is not set.
        assertNull(CookieManager.getInstance().getCookie(url))
    }

    @Test
    fun bridgeSendsEventsLoadsAndOpensBrowser() {
        val activity = page()
        val bridge = bridge(activity)
        // flyVRMessage picks the event by type: addFunctionPoint becomes gio_track and navigate
        // keeps its name, each with data as content.
        bridge.flyVRMessage("""{"type":"addFunctionPoint","data":{"id":"a"}}""")
        bridge.flyVRMessage("""{"type":"navigate","data":{"route":"/home"}}""")
        bridge.addFunctionPoint("""{"id":"b"}""")
        bridge.openUserLogin()
        // openUserLogin and openLogin both send login.
        bridge.openLogin()
        bridge.shareText("Look")
        assertEquals(listOf("""gio_track {"id":"a"}""", """navigate {"route":"/home"}""", """gio_track {"id":"b"}""",
            "login login", "login login", "share Look"), sent())

        bridge.open("https://fly.example.com/vr/2")
        assertEquals("https://fly.example.com/vr/2", shadowOf(webView(activity)).lastLoadedUrl)
        bridge.openBrowser("https://b.example.com/")
        assertEquals(Uri.parse("https://b.example.com/"), shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun flyBackCloseAndOpenPageFinishOnlyOpenPageTells() {
        val pages = listOf(page(), page(), page())
        // flyBack and close finish silently; openPage finishes and also sends the route to
        // Flutter.
        bridge(pages[0]).flyVRMessage("""{"type":"flyBack"}""")
        bridge(pages[1]).close()
        bridge(pages[2]).openPage("estate/1")
        assertTrue(pages.all { it.isFinishing })
        assertEquals(listOf("openPage estate/1"), sent())
    }

    @Test
    fun flyShareWithoutUrlSendsNothing() {
        // url null replaces the default, so flyShare has no url to share and sends no event.
        bridge(page("url" to null)).flyVRMessage("""{"type":"flyShare","data":{"shareMsg":"Look"}}""")
        assertEquals(emptyList<Any?>(), events.values)
    }

    @Test
    fun linksGoToSystemOrChatOrLoadWithoutHeaders() {
        val activity = page()
        val webView = webView(activity)
        fun link(link: String) = assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, link))
        link("sms:12345678")
        assertEquals(Uri.parse("sms:12345678"), shadowOf(host).nextStartedActivity.data)
        link("https://wa.me/85212345678?text=Hi")
        assertEquals(Uri.parse("https://wa.me/85212345678?text=Hi"), shadowOf(host).nextStartedActivity.data)
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        link("https://wa.me/85212345678?text=Hi")
        assertEquals("com.whatsapp", shadowOf(host).nextStartedActivity.`package`)

        // Unlike the first load, link loads carry no headers, not even language.
        link("https://fly.example.com/vr/3")
        assertEquals("https://fly.example.com/vr/3", shadowOf(webView).lastLoadedUrl)
        assertNull(shadowOf(webView).lastAdditionalHttpHeaders)
        link("intent://x")
        assertEquals("intent://x", shadowOf(webView).lastLoadedUrl)
    }
}
