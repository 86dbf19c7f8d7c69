/*
 * Hosts a WebView whose page, cookie, toolbar, pull-to-refresh and share menu are set by intent
 * extras, and exposes a JsBridge whose callbacks map page calls to activity actions. onCreate
 * binds the views and reads url, then calls init, which builds the WebView and loads that url, so
 * url must be set first. Image picking runs through pick or openCamera and ends in
 * onActivityResult, which answers the pending filePathCallback; cameraImageUri carries the capture
 * target between openCamera and that result. Events such as share, login and page close go out as
 * Gson-encoded ChannelEvent JSON through LanguageChannelPlugin.eventSink, and are dropped when
 * that sink is null.
 */
package cn.com.cyrotor.flutterhouse730.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.bridge.JsBridge
import app.bridge.JsBridgeBuilder
import app.plugin.channel.LanguageChannelPlugin
import cn.com.cyrotor.flutterhouse730.R
import cn.com.cyrotor.flutterhouse730.model.ChannelEvent
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.growingio.android.sdk.autotrack.inject.WebViewInjector
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider
import app.locale.LanguageConfig
import app.vr.CommonWebChromeClient
import app.vr.CommonWebViewClient
import app.vr.CancelValueCallbackListener
import app.vr.FinishAction
import app.vr.PermissionDialogClickListener
import app.vr.WebBridgeCallback
import java.io.File

class CommonWebViewActivity : AppCompatActivity() {
    /**
     * Read from the "url" extra in onCreate; when null nothing is loaded, and the menu, share and
     * close checks that use it are skipped.
     */
    private var url: String? = null
    lateinit var progressBar: ProgressBar
    lateinit var webView: WebView
    private lateinit var mContent: FrameLayout
    lateinit var smartRefreshLayout: SmartRefreshLayout
    private lateinit var appBarLayout: AppBarLayout
    @JvmField
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Set by openCamera before the capture starts and read back under request code 101, because
     * the camera writes into EXTRA_OUTPUT instead of returning the image in the result data.
     */
    private var cameraImageUri: Uri? = null

    /** Lets the user choose between camera and album for a file chooser request. */
    fun pick(intent: Intent) {
        // The default labels stay in place for any language other than en_US and zh_Hans_CN.
        var items = listOf("\u76f8\u6a5f", "\u76f8\u518a")
        if (LanguageConfig.currentLanguage == "en_US") {
            items = listOf("Camera", "Album")
        } else if (LanguageConfig.currentLanguage == "zh_Hans_CN") {
            items = listOf("\u76f8\u673a", "\u76f8\u518c")
        }
        // Item clicks go to PermissionDialogClickListener with the chooser intent, and a dismissal
        // without a choice goes to CancelValueCallbackListener.
        AlertDialog.Builder(this)
            .setItems(items.toTypedArray<CharSequence>(), PermissionDialogClickListener(this, intent))
            .setOnCancelListener(CancelValueCallbackListener(this))
            .create()
            .show()
    }

    fun shareText(text: String) {
        // Posted to the UI thread so that callers on other threads, such as JavaScript bridge
        // calls, can share; the share is dropped when eventSink is null.
        runOnUiThread {
            LanguageChannelPlugin.eventSink?.success(Gson().toJson(ChannelEvent("share", text)))
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun init() {
        // Built in code and added to mContent so that onDestroy can detach it and then destroy it.
        webView = WebView(this)
        mContent.addView(webView)
        val webSetting = webView.settings
        webSetting.run {
            loadWithOverviewMode = true
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
            cacheMode = WebSettings.LOAD_DEFAULT
            useWideViewPort = true
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            // Pages loaded over https cannot load http sub-resources.
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            // Appends an app marker to the default user agent, so pages can tell that they run
            // inside this app.
            userAgentString = "$userAgentString;house730"
            blockNetworkImage = false
            loadsImagesAutomatically = true
            textZoom = 100
        }
        // openCallback loads a new address in this same WebView, while openBrowserCallback passes
        // it to whatever app handles ACTION_VIEW.
        val jsBridge = JsBridge(JsBridgeBuilder().apply {
            openUserLoginCallback = {
                LanguageChannelPlugin.eventSink?.success(Gson().toJson(ChannelEvent("login", "login")))
            }
            openBrowserCallback = { url ->
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
            openCallback = { url ->
                url?.let { webView.loadUrl(it) }
            }
            closeCallback = FinishAction(this@CommonWebViewActivity, 0)
            openTakeVideoCallback = { openCamera() }
            closeOverlyLoginCallback = FinishAction(this@CommonWebViewActivity, 1)
            closeOverlyViewCallback = FinishAction(this@CommonWebViewActivity, 2)
            shareTextCallback = WebBridgeCallback(this@CommonWebViewActivity, 0)
            openPageCallback = WebBridgeCallback(this@CommonWebViewActivity, 1)
            addFunctionPointCallback = WebBridgeCallback(this@CommonWebViewActivity, 2)
            shareMsgCallback = WebBridgeCallback(this@CommonWebViewActivity, 3)
        })
        webView.webViewClient = CommonWebViewClient(this@CommonWebViewActivity)
        webView.webChromeClient = CommonWebChromeClient (this@CommonWebViewActivity)
        // Page scripts reach the bridge under this name, so renaming it breaks every bridge call
        // from the page.
        webView.addJavascriptInterface(jsBridge, "house730")
        val isNeedCookie = intent.getBooleanExtra("isNeedCookie", false)
        val cookie = intent.getStringExtra("cookie")
        url?.let {
            // The cookie is applied only when isNeedCookie is true and the cookie is non-empty;
            // existing session and stored cookies are removed first, the cookie is set for the
            // page url, and flush writes it out before the load.
            if (isNeedCookie && !cookie.isNullOrEmpty()) {
                CookieManager.getInstance().apply {
                    setAcceptCookie(true)
                    removeSessionCookies { }
                    removeAllCookies { }
                    setCookie(it, cookie)
                }.flush()
            }
            // The autotrack WebViewInjector is told about the load before the WebView starts it.
            WebViewInjector.webkitWebViewLoadUrl(webView, it)
            webView.loadUrl(it)
        }
        smartRefreshLayout.setOnRefreshListener { webView.reload() }
        // Pull-to-refresh only when the page is scrolled to the top; no load-more.
        smartRefreshLayout.setScrollBoundaryDecider(object : ScrollBoundaryDecider {
            // If scrollY is 0 the pull gesture refreshes the page, and if the page is scrolled
            // down, say 300 px, the gesture goes to the page instead.
            override fun canRefresh(content: View): Boolean = webView.scrollY <= 0

            override fun canLoadMore(content: View): Boolean = false
        })
    }

    /**
     * Only RESULT_OK and RESULT_CANCELED answer the chooser; any other result code leaves
     * filePathCallback as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            RESULT_OK -> {
                when (requestCode) {
                    100 -> {
                        data?.let {
                            val clipData = it.clipData
                            // clipData is non-null when several items were picked; for example,
                            // three picked images give an array of three URIs, while a single pick
                            // is decoded by parseResult.
                            if (clipData == null) {
                                filePathCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
                            } else {
                                val results = Array(clipData.itemCount) { index -> clipData.getItemAt(index).uri }
                                filePathCallback?.onReceiveValue(results)
                            }
                        }
                        filePathCallback = null
                    }
                    101 -> {
                        // If cameraImageUri is null, nothing is delivered, yet the callback is
                        // still cleared.
                        cameraImageUri?.run {
                            filePathCallback?.onReceiveValue(arrayOf(this))
                        }
                        filePathCallback = null
                    }
                }
            }
            RESULT_CANCELED -> {
                when (requestCode) {
                    100, 101 -> {
                        // Passing null tells the page that the chooser ended without a file.
                        filePathCallback?.onReceiveValue(null)
                        filePathCallback = null
                    }

                }
            }
        }
    }

    fun openCamera() {
        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // The file is named from the current time in milliseconds, such as 1700000000000.jpg, in
        // the public Pictures directory.
        val photoFile = File(storageDir, "${System.currentTimeMillis()}.jpg")
        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // getUriForFile throws when this authority or this directory is not set up for a
        // FileProvider.
        cameraImageUri = FileProvider.getUriForFile(this, "com.house730.app.fileProvider", photoFile)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
        // The result comes back to onActivityResult under request code 101.
        startActivityForResult(captureIntent, 101)
    }

    override fun onBackPressed() {
        // Back steps through the page history first and closes the activity only when there is no
        // page to go back to.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view_common)
        enableEdgeToEdge()
        // With edge-to-edge drawing, padding the decor view by the system bar insets keeps content
        // out from under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        mContent = findViewById(R.id.content)
        progressBar = findViewById(R.id.progress_bar)
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout)
        appBarLayout = findViewById(R.id.app_bar_layout)
        // With hideNav the app bar is removed and the status bar made translucent; otherwise the
        // toolbar becomes the action bar with an up button and no title.
        if (intent.getBooleanExtra("hideNav", false)) {
            appBarLayout.visibility = View.GONE
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.navigationBarColor = Color.BLACK
        } else {
            findViewById<Toolbar>(R.id.toolbar)?.run {
                setSupportActionBar(this)
            }
            supportActionBar?.run {
                setDisplayHomeAsUpEnabled(true)
                setHomeButtonEnabled(true)
                title = null
            }
        }
        url = intent.getStringExtra("url")
        // Refresh stays on unless the extra is given as false.
        if (!intent.getBooleanExtra("isNeedRefresh", true)) {
            smartRefreshLayout.setEnableRefresh(false)
        }
        // Must run after url is read, because init loads it right away.
        init()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_web_view, menu)
        /** 判断是否隐藏分享图标 */
        val shareHideKeys = intent.getStringArrayExtra("shareHideKeys")
        // The share icon is hidden when shareHideKeys is present and empty, or when any key is a
        // substring of url; with keys ["message/"] and a url containing "message/1" it is hidden,
        // and with no extra it stays visible.
        val isShareHide = shareHideKeys?.let { keys ->
            keys.isEmpty() || keys.any { url?.contains(it) ?: false }
        } ?: false
        if (isShareHide) {
            menu?.findItem(R.id.menu_share)?.isVisible = false
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // Both checks use the starting url, not the page now shown; a url that contains
        // "message/", "my" and "edit" sends both close events.
        url?.let { url ->
            if (url.contains("message/")) {
                val json = Gson().toJson(ChannelEvent("web_page_close", "web_page_close"))
                LanguageChannelPlugin.eventSink?.success(json)
            }
            if (url.contains("my") && url.contains("edit")) {
                val json = Gson().toJson(ChannelEvent("user_web_page_close", "user_web_page_close"))
                LanguageChannelPlugin.eventSink?.success(json)
            }
        }
        // The WebView is detached from the layout before destroy is called.
        mContent.removeAllViews()
        webView.destroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            R.id.menu_share -> {
                // A "shareUrl" extra takes precedence; otherwise the starting url is shared, and
                // with neither the tap is still consumed.
                intent.getStringExtra("shareUrl")?.run {
                    shareText(this)
                    return true
                }
                url?.run {
                    shareText(this)
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        // Pausing and resuming the WebView follows the activity so the page does not keep running
        // work while the activity is in the background.
        webView.onPause()
        super.onPause()
    }

    override fun onResume() {
        webView.onResume()
        super.onResume()
    }

    companion object {
        const val DEFAULT_CODE = 0
    }
}
