/*
 * Robolectric tests of the in-app web page screen, with the WebView driven through its Robolectric
 * shadow. The shadow loads nothing, so the tests call the page's WebViewClient and WebChromeClient
 * callbacks themselves to stand in for a browser. They check the load headers and user agent, how
 * each kind of link is routed to another app or to a toast, the progress bar, share, back, a login
 * and logout session held in CookieManager, and storage-permission-gated downloads. openPage must
 * run before anything that reads the three fields below.
 */
package com.lorlazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlazo.app1252.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class WebViewTest extends AppTestCase {
    /**
     * Set by openPage to the page currently on screen, together with its WebView and that
     * WebView's shadow.
     */
    private WebViewFragment page;
    private WebView webView;
    private ShadowWebView shadow;

    /**
     * handleLink accepts both full URLs and names such as "myaccount". The wait ends once the main
     * container holds a WebViewFragment, and only then are the fields filled.
     */
    private void openPage(String link) {
        activity.handleLink(link);
        waitFor(() -> activity.getCurrentFragment() instanceof WebViewFragment);
        page = (WebViewFragment) activity.getCurrentFragment();
        webView = (WebView) page.getView().findViewById(R.id.webView);
        shadow = shadowOf(webView);
    }

    /**
     * A fresh menu is built on each call, so it shows the options for the page's current state,
     * such as logged in or not.
     */
    private RoboMenu menu() {
        RoboMenu menu = new RoboMenu(activity);
        page.onCreateOptionsMenu(menu, activity.getMenuInflater());
        return menu;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call takes the next started
     * activity in order and returns null when none is left.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void pageLoadsWithHeaderAndAgentAndRoutesEachKindOfLink() {
        startApp();
        String url = server.baseUrl + "about.php";
        openPage(url);
        assertEquals(url, shadow.getLastLoadedUrl());
        assertEquals("YOUR_SC_APP_ID", shadow.getLastAdditionalHttpHeaders().get("X-SC-APP-ID"));
        // On a normal page the app's user agent gets " SCAPP" appended. For a Google sign-in link
        // the agent becomes exactly "SCAPP", and the next ordinary link restores the suffix.
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" SCAPP"));

        View progress = page.getView().findViewById(R.id.progressBar);
        // At 40 percent the progress bar is visible; at 100 it is gone.
        shadow.getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());

        WebViewClient client = shadow.getWebViewClient();
        // Returning true means the WebView does not load the link. The payment page opens through
        // a started intent that carries the same URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, server.baseUrl + "payment.php?amount=18"));
        assertEquals(server.baseUrl + "payment.php?amount=18", started().getDataString());
        // A tel: link opens the dialer instead of placing the call.
        client.shouldOverrideUrlLoading(webView, "tel:5550100");
        assertEquals(Intent.ACTION_DIAL, started().getAction());
        client.shouldOverrideUrlLoading(webView, "mailto:office@congregation.example");
        assertEquals("mailto:office@congregation.example", started().getDataString());
        client.shouldOverrideUrlLoading(webView, "market://details?id=x");
        assertEquals("market://details?id=x", started().getDataString());
        // This call is checked only through the user agent it sets, not through a started intent.
        client.shouldOverrideUrlLoading(webView, "https://accounts.google.com/signin");
        assertEquals("SCAPP", webView.getSettings().getUserAgentString());
        client.shouldOverrideUrlLoading(webView, server.baseUrl + "rabbi.php");
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" SCAPP"));
        assertEquals(server.baseUrl + "rabbi.php", shadow.getLastLoadedUrl());

        // onPageFinished is what lets the page offer its share action, which the menu below must
        // contain.
        client.onPageFinished(webView, server.baseUrl + "rabbi.php");
        assertNotNull(menu().findItem(R.id.action_share));
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        // The started intent is a chooser, and the share intent sits in its EXTRA_INTENT. The
        // shared text ends with a space followed by the page's URL.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + webView.getUrl()));

        // While the WebView can go back, the back key steps back inside it instead of leaving the
        // page. The flag is reset afterwards so the final back press leaves.
        shadow.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        shadow.setCanGoBack(false);

        // A scheme that no installed app takes gives a message instead of a crash.
        shadowOf(activity.getApplication()).checkActivities(true);
        // The link is still reported as handled even though nothing could open it.
        assertTrue(client.shouldOverrideUrlLoading(webView, "zoommtg://zoom.example/join"));
        assertEquals("No application found to open the link", ShadowToast.getTextOfLatestToast());
        client.shouldOverrideUrlLoading(webView, "tel:5550100");
        assertEquals("No application found to call", ShadowToast.getTextOfLatestToast());
        client.shouldOverrideUrlLoading(webView, "mailto:office@congregation.example");
        assertEquals("No email application found", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        // With no WebView history left, back returns the app to the home screen.
        waitFor(() -> activity.getCurrentFragment() instanceof MainFragment);
    }

    @Test
    public void accountLoginShowsLogoutAndLogoutEndsTheSession() throws Exception {
        startApp();
        openPage("myaccount");
        String accountUrl = server.baseUrl + "members/my-account.php";
        // The shadow WebView sends no requests, so OkHttp posts the login form to the stub server.
        // The session cookie it gets back is put into CookieManager, as a browser would.
        OkHttpClient http = new OkHttpClient();
        // The member logs in on the page, as the WebView posts its form.
        okhttp3.Response login = http.newCall(new Request.Builder().url(accountUrl).post(new FormBody.Builder()
                .add("username", "member").add("password", "secret").build()).build()).execute();
        CookieManager.getInstance().setCookie(server.baseUrl, login.header("Set-Cookie"));
        login.close();
        shadow.getWebViewClient().onPageFinished(webView, accountUrl);
        // Straight after the page finishes, the menu is still empty. The logout action appears
        // only once isLoggedIn turns true, which the test waits for, together with the cleared
        // history.
        assertEquals(0, menu().size());
        waitFor(activity::isLoggedIn);
        assertTrue(shadow.wasClearHistoryCalled());
        assertNotNull(menu().findItem(R.id.action_logout));

        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        String logoutUrl = server.baseUrl + "logout.php";
        // Choosing logout loads logout.php in the WebView.
        assertEquals(logoutUrl, shadow.getLastLoadedUrl());
        // The logout request is replayed with the stored cookie, so the server ends the session
        // before the page is reported finished.
        http.newCall(new Request.Builder().url(logoutUrl)
                .header("Cookie", CookieManager.getInstance().getCookie(server.baseUrl)).build()).execute().close();
        shadow.getWebViewClient().onPageFinished(webView, logoutUrl);
        // After logout.php finishes, the app must be logged out, back on the home screen, and
        // holding no cookies.
        waitFor(() -> !activity.isLoggedIn() && activity.getCurrentFragment() instanceof MainFragment
                && !CookieManager.getInstance().hasCookies());
    }

    @Test
    public void downloadWaitsForTheStoragePermissionThenIsEnqueuedOnce() {
        startApp();
        openPage(server.baseUrl + "files.php");
        String file = server.baseUrl + "files/report";
        // The content disposition quotes a file name that contains a space. That name becomes the
        // download's title.
        shadow.getDownloadListener().onDownloadStart(file, "agent", "attachment; filename=\"report 2026.pdf\"", "application/pdf", 10);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // While the permission request is still open, nothing has been enqueued.
        assertEquals(0, shadowOf(downloads).getRequestCount());

        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        // The same grant result arrives twice, but the download waiting for the permission is
        // enqueued only once.
        page.onRequestPermissionsResult(2, request.requestedPermissions, granted);
        page.onRequestPermissionsResult(2, request.requestedPermissions, granted);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("report 2026.pdf", shadowOf(shadowOf(downloads).getRequest(0)).getTitle().toString());
        assertEquals("Downloading File", ShadowToast.getTextOfLatestToast());

        // Without a content disposition the name is guessed; a name with folders keeps only its last part.
        shadow.getDownloadListener().onDownloadStart(file, "agent", null, "application/pdf", 10);
        shadow.getDownloadListener().onDownloadStart(file, "agent", "attachment; filename=\"../../report.pdf\"", "application/pdf", 10);
        assertEquals(3, shadowOf(downloads).getRequestCount());
        // Request 1 has no disposition, so its name is guessed from the URL "files/report" and the
        // PDF type, giving "report.pdf".
        assertEquals("report.pdf", shadowOf(shadowOf(downloads).getRequest(1)).getTitle().toString());
        // In request 2, the "../../" in front of the name is dropped, and the file lands directly
        // in the Download folder.
        assertTrue(shadowOf(shadowOf(downloads).getRequest(2)).getDestination().getPath().endsWith("/Download/report.pdf"));
    }
}
