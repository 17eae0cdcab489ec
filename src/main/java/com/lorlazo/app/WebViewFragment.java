/*
 * Shows a single web page from a URL argument inside a WebView and decides what happens with each
 * navigation. Every in-app load goes through loadUrl so it carries the extra header map.
 * shouldOpenUrl always takes over navigation itself and sends phone, mail, payment, store, PDF and
 * non-http links to other apps. File downloads go through the system DownloadManager, and a
 * download that is waiting on the storage permission is kept until the result arrives. Logging out
 * is a chain across calls: logout sets a flag and loads the logout page, then onPageFinished
 * clears cookies, reloads congregation data and leaves the fragment. The options menu depends on
 * the page title and account state, so it is rebuilt after each page finishes.
 */
package com.lorlazo.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.rustybrick.app.state.FragmentState;
import com.rustybrick.modules.ActivityModuleFacebook;
import com.rustybrick.net.ApiRequest;
import com.rustybrick.util.AppLogger;
import com.rustybrick.util.AppUtils;
import com.rustybrick.util.BaseAsyncTask;
import com.rustybrick.util.IntentHelper;
import com.lorlazo.app.network.ApiClient;
import com.lorlazo.app.network.ApiModels.LoginResponse;

import java.io.File;
import java.util.HashMap;

public class WebViewFragment extends BaseFragment {

    /**
     * The arguments key written by newInstance and read in onLoad.
     */
    private static final String ARG_KEY_URL = "ARG_KEY_URL";

    //region CONTROLS
    private ProgressBar progressBar;
    private WebView webView;
    //endregion


    private boolean trustedHost;
    /**
     * Set once from the starting URL; it switches the options menu between logout and share.
     */
    private boolean isAccountPage;
    private String url;
    /**
     * Set by logout() and cleared by the next onPageFinished, which then runs the cookie and data
     * cleanup.
     */
    private boolean logoutPending;
    /**
     * Null until the first page finishes loading, and while null no options menu is inflated.
     */
    private String pageTitle;
    /**
     * Sent with every loadUrl call; created only when the fragment was given a URL.
     */
    private HashMap<String, String> extraHeaders;
    /**
     * Non-null only while a Google accounts page is shown with the plain "SCAPP" agent; the next
     * navigation decision restores it.
     */
    private String savedUserAgent;
    /**
     * Keeps the arguments of a download that is waiting on the storage permission. It is cleared
     * only after a granted retry.
     */
    private DownloadParams pendingDownload;


    /**
     * Returns the module name.
     */
    @Override
    @NonNull
    public String getFragmentName() {
        return "FragmentWebView";
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @return A new instance of fragment WebViewFragment.
     */
    public static WebViewFragment newInstance(String url) {
        // The URL is passed through arguments so onLoad can read it again when the fragment is
        // recreated.
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.lorlazo.app1252.R.layout.fragment_webview, container, false);
    }

    private void bindViews() {
        webView = (WebView) findView(com.lorlazo.app1252.R.id.webView);
        progressBar = (ProgressBar) findView(com.lorlazo.app1252.R.id.progressBar);
    }

    @Override
    public String getTitle(Context context) {
        // Falls back to the base title until a page has finished and set pageTitle.
        return pageTitle == null ? super.getTitle(context) : pageTitle;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initContent(Bundle args, FragmentState savedInstanceState) {
        super.initContent(args, savedInstanceState);

        bindViews();

        // JavaScript is turned on and " SCAPP" is added to the default user agent before any page
        // is loaded.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " SCAPP");

        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new PageWebViewClient());


        // Without a URL argument no header map, download listener or load is set up, and the
        // WebView stays empty.
        url = getArguments().getString(ARG_KEY_URL);
        if (url != null){
            if (url.contains("appvendor.example"))
                trustedHost = true;

            if (url.contains("my-account.php"))
                isAccountPage = true;

            extraHeaders = new HashMap<>();
            extraHeaders.put("X-SC-APP-ID", "YOUR_SC_APP_ID");
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                    startDownload(url, userAgent, contentDisposition, mimeType, contentLength);
                }
            });

            // The first load uses the fragment's own loadUrl so it carries extraHeaders.
            loadUrl(url);
        }
    }

    private void startDownload(String url, String userAgent, String contentDisposition, String mimeType,
                                    long contentLength) {
        // Without the storage permission, the parameters are saved and the permission is
        // requested. Request code 2 matches the case in onRequestPermissionsResult, which calls
        // back into this method.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            pendingDownload = new DownloadParams(url, userAgent, contentDisposition, mimeType, contentLength);
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        } else {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // The guessed name is only a fallback. An explicit filename in the content disposition
            // overrides it below.
            String filename = URLUtil.guessFileName(url, contentDisposition, mimeType);
            // Content-Disposition: attachment; filename="file.pdf"

            String[] props = contentDisposition == null ? new String[0] : contentDisposition.split(";");
            // For the example above, splitting on ";" gives "attachment" and the part holding the
            // filename. Splitting that on "=" gives exactly two parts, so the name is trimmed and
            // its quotes removed, giving file.pdf. Parts with no "=" or more than one are ignored.
            // Only the last part of a name with folders is kept, so the file stays in Downloads.
            for (String s : props){
                String[] sarr = s.split("=");
                if (sarr.length == 2){
                    String name = new File(sarr[1].trim().replace("\"", "")).getName();
                    if (sarr[0].trim().equals("filename") && !name.equals("..")){
                        filename = name;
                    }
                }
            }

            request.allowScanningByMediaScanner();
            request.setTitle(filename);
            request.setMimeType(mimeType);

            // The WebView's cookies for this URL are copied onto the request so the download runs
            // in the same web session as the page.
            String cookies = CookieManager.getInstance().getCookie(url);
            request.addRequestHeader("Cookie", cookies);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The file is saved under the parsed name in the public Downloads directory, with a
            // notification shown when it completes.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
            DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.enqueue(request);
            Toast.makeText(activity.getApplicationContext(), "Downloading File", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2:
                // Only one permission is asked for, so only the first result is checked. If it is
                // denied, pendingDownload is kept but not retried.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (pendingDownload != null) {
                        startDownload(pendingDownload.url, pendingDownload.userAgent, pendingDownload.contentDisposition, pendingDownload.mimeType, pendingDownload.contentLength);
                        pendingDownload = null;
                    }
                }
                break;

            default:
        }
    }

    private class DownloadParams {
        private final String url;
        private final String userAgent;
        private final String contentDisposition;
        private final String mimeType;
        private final long contentLength;

        public DownloadParams(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            this.url = url;
            this.userAgent = userAgent;
            this.contentDisposition = contentDisposition;
            this.mimeType = mimeType;
            this.contentLength = contentLength;
        }
    }

    /**
     * A single entry point for in-app loads so extraHeaders go with every request; a null URL is
     * ignored.
     */
    private void loadUrl(String url) {
        if (url != null){
            webView.loadUrl(url, extraHeaders);
        }
    }

    /**
     * Only starts the logout page load. Cookie clearing and leaving the fragment happen in
     * onPageFinished once that page completes.
     */
    public void logout() {
        activity.showLoading();
        logoutPending = true;
        loadUrl( MyApplication.get(activity).config.baseUrl + "logout.php");
    }

    public void shareCurrentPage() {
        String subject = pageTitle;
        String extraText = webView.getUrl();
        // The share text is the page title and current URL joined by a space.
        IntentHelper.share(activity, null, subject + " " + extraText);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // On the account page, logout shows only when activity.isLoggedIn() is true, and
        // there is no menu otherwise. Every other page gets share.
        if (pageTitle != null) {
            if (isAccountPage && activity.isLoggedIn())
                inflater.inflate(com.lorlazo.app1252.R.menu.menu_with_logout, menu);
            else if (!isAccountPage)
                inflater.inflate(com.lorlazo.app1252.R.menu.menu_with_share, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share and logout are handled here and return true; any other item is passed to the base
        // class.
        boolean ret = true;
        switch (item.getItemId()) {
            case com.lorlazo.app1252.R.id.action_share:
                shareCurrentPage();
                break;
            case com.lorlazo.app1252.R.id.action_logout:
                logout();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        // Any loading indicator is hidden first, then back steps through the WebView history
        // before leaving the fragment.
        activity.hideLoading();
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    public boolean consumesBack() {
        return true;
    }

    //region WEBVIEW class

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The bar is visible while progress is under 100 and hidden once it reaches 100.
            if (newProgress < 100) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }
    }

    private class PageWebViewClient extends WebViewClient {

        /**
         * Both overloads send the URL to the same decision code; the request-based one is the one
         * used from API 24 on.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return shouldOpenUrl(Uri.parse(url));
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOpenUrl(request.getUrl());
        }


        /**
         * Always returns true, so the WebView never navigates by itself. In-app pages are reloaded
         * through loadUrl to keep the extra headers.
         */
        private boolean shouldOpenUrl(Uri uri) {
            final String url = uri.toString();
            Intent intent;

            // Any agent swapped for a Google accounts page is restored at the next navigation,
            // before the new URL is checked.
            if (savedUserAgent != null) {
                webView.getSettings().setUserAgentString(savedUserAgent);
                savedUserAgent = null;
            }

            // Payment pages, store links and URLs ending in ".pdf" are handed to another app and
            // leave the current page as it is.
            if (url.contains("payment.php") || url.contains("play.google") || url.endsWith(".pdf"))
                IntentHelper.openUrl(activity, url);
            else if (url.startsWith("tel:")) {
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                IntentHelper.startActivity(activity, intent, "No application found to call");
            } else if (url.startsWith("mailto:")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                IntentHelper.startActivity(activity, intent, "No email application found");
            } else if (AppUtils.isEqual(uri.getHost(), "accounts.google.com")) {
                // Google account pages get a plain user agent until the next navigation
                savedUserAgent = webView.getSettings().getUserAgentString();
                webView.getSettings().setUserAgentString("SCAPP");
                loadUrl(url);
            } else if ("0" != null && !"0".equals("0") && url.contains("https://m.facebook.com/dialog/oauth") && activity.getSiddurModule().getFacebookModule() != null) {
                // the Facebook flag is "0" in this build, so this branch never runs
                activity.getSiddurModule().getFacebookModule().login(true, false, false, true, new ActivityModuleFacebook.LoginListener() {
                    @Override
                    public void onCancel() {
                        //cancelled
                    }

                    @Override
                    public void onLogin(String token) {
                        activity.showLoading();
                        ApiClient.loginWithFacebook(activity, token).executeAsync(new ApiRequest.Callback<LoginResponse>() {
                            @Override
                            public void onResult(LoginResponse loginResponse) {
                                activity.hideLoading();
                                if (loginResponse == null || loginResponse.hasError() || loginResponse.getJson() == null || !loginResponse.getJson().optBoolean("login_status"))
                                    activity.showError(loginResponse);
                                else
                                    loadUrl(WebViewFragment.this.url);
                            }
                        });
                    }
                });
            } else if (!url.startsWith("http")) {
                IntentHelper.openUrl(activity, url);
            } else {
                // Ordinary http(s) links stay in this WebView.
                loadUrl(url);
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Only logs; the base WebViewClient then cancels the load.
            AppLogger.logError("onReceivedSslError");
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            AppLogger.logError("onReceivedError");
        }

        /**
         * Runs after every page load. It hides the loading indicator, records the title used by
         * getTitle and the options menu, then handles a pending logout and a first visit to the
         * account page.
         */
        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);
            activity.hideLoading();
            pageTitle = view.getTitle();

            if (logoutPending) {
                // After the logout page loads, cookies are cleared and congregation data reloaded.
                // Then the base class back handling leaves the fragment directly, skipping this
                // class's WebView history step.
                CookieClearTask.clearCookies(activity);
                logoutPending = false;
                activity.loadCongregationData(new Runnable() {
                    @Override
                    public void run() {
                        WebViewFragment.super.onBackPressed();
                    }
                });
            }
            // When the account page loads and the activity flag is not yet set, congregation data
            // is reloaded. If the flag is set afterwards, the history is cleared so back cannot
            // return to earlier pages, and the menu is rebuilt to show logout.
            if (url.contains("my-account.php") && !activity.isLoggedIn()) {
                activity.showLoading();
                activity.loadCongregationData(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();
                        if (activity.isLoggedIn()) {
                            view.clearHistory();
                            activity.supportInvalidateOptionsMenu();
                        }
                    }
                });
            }

            // Rebuilds the options menu so it matches the newly set pageTitle.
            activity.supportInvalidateOptionsMenu();
        }
    }

    //endregion

    private static class CookieClearTask extends BaseAsyncTask<Void, Void, Void> {

        /**
         * Non-null only below API 21, where it drives the older cookie sync calls in
         * doInBackground.
         */
        private CookieSyncManager syncManager;

        public static void clearCookies(Context context) {
            try {

                // clear the WebView cache, then remove the cookies on a background task
                new WebView(context.getApplicationContext()).clearCache(true);

                // The cache is cleared on the calling thread with a throwaway WebView, and the
                // sync manager is also created on the calling thread. Only the cookie removal runs
                // in the background task, started with a single null argument.
                new CookieClearTask(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? CookieSyncManager.createInstance(context) : null)
                        .start(new Void[]{null});
            } catch (Exception e) {
                AppLogger.logException("FragmentWebView", e);
            }
        }


        CookieClearTask(CookieSyncManager syncManager) {
            this.syncManager = syncManager;
        }

        /**
         * Does nothing when no cookies exist. Any exception is logged instead of thrown, so a
         * failed clear never stops the logout chain.
         */
        protected Void doInBackground(Void... params) {

            try {

                CookieManager cookieManager = CookieManager.getInstance();

                if (cookieManager != null && cookieManager.hasCookies()) {
                    cookieManager.setAcceptCookie(true);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // From API 21, all cookies and session cookies are removed and flush
                        // writes the change to storage.
                        cookieManager.removeAllCookies(null);
                        cookieManager.removeSessionCookies(null);
                        cookieManager.flush();
                    } else {
                        // syncManager is only created below API 21
                        syncManager.startSync();
                        cookieManager.removeAllCookie();
                        cookieManager.removeSessionCookie();
                        syncManager.stopSync();

                        syncManager.sync();
                    }

                    AppLogger.logDebug("FragmentWebView", "cookies flushed");
                }
            } catch (Exception e) {
                AppLogger.logException("FragmentWebView", e);
            }

            return null;
        }
    }
}
