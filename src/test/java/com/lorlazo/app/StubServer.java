/*
 * Starts the Python stub server as a child process on a free loopback port and blocks until that
 * port accepts a TCP connection. Everything the process writes goes to a log file named after the
 * port. requests() parses the JSON lines of that log, and actions() picks out the app.json.php
 * entries by their action parameter. stop() must be called to end the process.
 */
package com.lorlazo.app;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Runs stubs/server.py on a free loopback port; its request log is read back as JSON lines. */
public class StubServer {
    public final int port;
    public final String baseUrl;
    private final Process process;
    private final File log;

    public StubServer(File dataFile) throws Exception {
        // Port 0 makes the OS choose a free port. The socket is closed again right away so the
        // Python server can bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        baseUrl = "http://127.0.0.1:" + port + "/";
        // The log name includes the port, so servers running at the same time write to separate
        // files.
        log = new File("target/server-" + port + ".log");
        ProcessBuilder pb = new ProcessBuilder("python3", "stubs/server.py", String.valueOf(port));
        // The data file is optional. When given, it becomes a second command-line argument after
        // the port.
        if (dataFile != null)
            pb.command().add(dataFile.getPath());
        // stderr is merged into the same log, which is why requests() keeps only lines that start
        // with "{".
        process = pb.redirectErrorStream(true).redirectOutput(log).start();
        // The loop tries to connect up to 100 times, 50 ms apart, so it waits about five seconds.
        // The first connection that succeeds ends the constructor.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("stub server did not start");
    }

    public List<JSONObject> requests() {
        List<JSONObject> list = new ArrayList<>();
        try {
            // The whole log is read again on each call, so the result holds every request logged
            // so far. A line that starts with "{" but is not valid JSON fails the call through the
            // RuntimeException below.
            for (String line : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8))
                if (line.startsWith("{"))
                    list.add(new JSONObject(line));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    /** The params of the logged app.json.php requests with this action ("" for the data fetch). */
    public List<JSONObject> actions(String action) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : requests()) {
            JSONObject p = r.optJSONObject("params");
            // The path is checked first, so params is read only for app.json.php entries. Because
            // optString gives "" for a missing key, actions("") also matches requests that carry
            // no action at all.
            if (r.optString("path").equals("/app.json.php") && p.optString("action").equals(action))
                list.add(p);
        }
        return list;
    }

    public void stop() throws InterruptedException {
        // waitFor after destroy makes sure the process has exited before the next test starts
        // another one.
        process.destroy();
        process.waitFor();
    }
}
