package com.tormeren.lajibranch.ui

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.dratetia.libraries.clui.tips.ToastHelper
import com.dratetia.libraries.clui.toolbar.ClToolbar
import com.dratetia.support.clwebview.CLWebView
import com.tormeren.lajibranch.R
import com.tormeren.lajibranch.browser.CommonBrowserWebClient

/**
 * 网页页面：CLWebView 加载 url，页面事件与 JSBridge 调用交给 CommonBrowserWebClient；
 * 标题栏是宿主 BaseActivity 的 toolbar，带"更多"菜单（刷新、用浏览器打开、分享）
 */
class BrowserFragment : Fragment(), CommonBrowserWebClient.WebViewListener {

    private lateinit var webView: CLWebView
    private lateinit var progressBar: ProgressBar
    private var toolbar: ClToolbar? = null
    private var fixedTitle: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_browser, container, false)
        webView = view.findViewById(R.id.browser_web_view)
        progressBar = view.findViewById(R.id.browser_progress)
        // The toolbar is null unless the host is this package's BaseActivity. Menu, back
        // navigation and titles are then skipped.
        toolbar = (activity as? BaseActivity)?.toolbar
        fixedTitle = arguments?.getString(EXTRA_TITLE)
        toolbar?.let { bar ->
            bar.inflateMenu(R.menu.browser_menu)
            bar.setOnMenuItemClickListener { onMenuItemClick(it) }
            // Back steps through the page history first and closes the activity only at its first
            // page.
            bar.setNavigationOnClickListener { if (webView.canGoBack()) webView.goBack() else activity?.finish() }
            // A title passed in stays for good; onTitleChanged leaves it.
            if (!fixedTitle.isNullOrEmpty()) {
                bar.setMiddleTitle(fixedTitle)
            }
        }
        // The client is wired before loadUrl so events of the first load already reach this
        // fragment.
        val client = CommonBrowserWebClient(this, webView, toolbar)
        client.setWebViewListener(this)
        webView.setJsListener(client)
        // A missing url argument loads an empty string.
        webView.loadUrl(arguments?.getString(EXTRA_URL) ?: "")
        return view
    }

    private fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.sub_menu_refresh -> webView.reload()
            R.id.sub_menu_open_with_browser -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(webView.url))
                // Started only when some app can open the address; otherwise the item does
                // nothing.
                if (intent.resolveActivity(requireContext().packageManager) != null) {
                    startActivity(intent)
                }
            }
            R.id.sub_menu_share -> {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_SUBJECT, webView.title)
                intent.putExtra(Intent.EXTRA_TEXT, webView.url)
                // Shares the current address as plain text with the page title as subject, through
                // a chooser.
                startActivity(Intent.createChooser(intent, getString(R.string.browser_share)))
            }
            else -> return false
        }
        // Handled items return true; any other id returns false.
        return true
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The web view is destroyed with the fragment's view; onCreateView finds a new one.
        webView.destroy()
    }

    override fun onReceivedError(webView: WebView, url: String) {
        // A failed load hides the progress bar and shows a toast.
        progressBar.visibility = View.GONE
        ToastHelper.show(requireContext(), getString(R.string.browser_load_failed))
    }

    override fun onPageFinished(webView: WebView, url: String) {
        progressBar.visibility = View.GONE
    }

    override fun onPageStarted(webView: WebView, url: String?, favicon: Bitmap?) {
        progressBar.visibility = View.VISIBLE
    }

    override fun onTitleChanged(title: String?) {
        if (fixedTitle.isNullOrEmpty() && !title.isNullOrEmpty()) {
            toolbar?.setMiddleTitle(title)
        }
    }

    override fun onProgressChanged(webView: WebView, progress: Int) {
        progressBar.progress = progress
    }

    override fun onReceivedSslError(webView: WebView, handler: SslErrorHandler, error: SslError) {
        // Any certificate error cancels the load.
        handler.cancel()
    }

    override fun resolveUrlOverride(webView: WebView, url: String, isFromRedirect: Boolean): String? = null

    override fun interceptUrlRequest(webView: WebView, url: String): WebResourceResponse? = null

    override fun interceptRequest(webView: WebView, request: WebResourceRequest): WebResourceResponse? = null

    override fun onDeepLink(uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // Links nothing on the device can open are dropped.
        if (intent.resolveActivity(requireContext().packageManager) != null) {
            startActivity(intent)
        }
    }

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_TITLE = "title"

        /**
         * Both may be null. A null title lets the page's own title show.
         */
        fun newInstance(url: String?, title: String?): BrowserFragment {
            val fragment = BrowserFragment()
            fragment.arguments = Bundle().apply {
                putString(EXTRA_URL, url)
                putString(EXTRA_TITLE, title)
            }
            return fragment
        }
    }
}
