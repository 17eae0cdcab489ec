/*
 * Base class for the app's Robolectric tests. Before each test it starts a StubServer and points
 * the app's base URL at it; after each test it tears down any started activity and stops the
 * server. Tests start MainActivity with startApp, which waits for congregation data and the
 * drawer, or with startAppWithoutWaiting when the load is expected to fail. waitFor runs the main
 * looper in short steps until a condition holds, and texts gathers the visible text for
 * assertions.
 */
package com.lorlazo.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import com.lorlazo.app1252.R;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

/** Starts the stub server and MainActivity as Android would, on a device with Play services. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public abstract class AppTestCase {
    protected StubServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(null);
        // The app reads its settings once at start, so this field is overwritten in place to send
        // its requests to the stub server.
        MyApplication.get(RuntimeEnvironment.getApplication()).config.baseUrl = server.baseUrl;
        installPlayServices();
    }

    /** Installs the Play services package, as on a device that has it. */
    public static void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
    }

    @After
    public void stopServer() throws Exception {
        // Skipped when the test started no activity or the activity is already destroyed.
        if (controller != null && !activity.isDestroyed())
            controller.pause().stop().destroy();
        server.stop();
    }

    /** Restarts the stub server with its data file changed by edit (given the "data" object). */
    protected void useData(Consumer<JSONObject> edit) throws Exception {
        // The path is relative to the working directory. The edited copy is named after the
        // current port so each test writes its own file. The base URL is set again because the new
        // server may listen on another port.
        JSONObject file = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), "UTF-8"));
        edit.accept(file.getJSONObject("data"));
        File data = new File("target/data-" + server.port + ".json");
        Files.write(data.toPath(), file.toString().getBytes("UTF-8"));
        server.stop();
        server = new StubServer(data);
        MyApplication.get(RuntimeEnvironment.getApplication()).config.baseUrl = server.baseUrl;
    }

    protected MainActivity startApp() {
        startAppWithoutWaiting();
        waitForStart(activity);
        return activity;
    }

    protected void startAppWithoutWaiting() {
        // setup drives the activity through create, start and resume, and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Waits until the activity has its congregation data and its drawer menu. */
    public static void waitForStart(MainActivity activity) {
        waitFor(() -> activity.congregationData != null && activity.findFragment(R.id.container_leftDrawer) != null);
    }

    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 10 seconds of real time. Each round advances the main looper by 50 ms,
        // then sleeps 20 ms so work on other threads, such as stub server requests, can finish.
        // The last idle runs anything already posted. waitFor(() -> true) therefore only flushes
        // the looper once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown text views under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> list = new ArrayList<>();
        // A view that is not visible is skipped together with all its children. Text views with
        // empty text add nothing. The walk is depth first, so parents come before children in
        // child order.
        if (view.getVisibility() != View.VISIBLE)
            return list;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            list.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                list.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return list;
    }
}
