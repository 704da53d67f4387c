/*
 * Launches a second JVM that runs the single-file source stubs/server/VideoStatusServer.java,
 * unless something already accepts connections on loopback port 443, and then waits for that port
 * to open. The process output goes to target/stub-server.log, and a shutdown hook destroys the
 * process when the test JVM exits.
 */
package com.video.effectsmaker;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Starts the stand-in videostatus.example server (stubs/server) once per test JVM; it stops when the JVM exits. */
public final class StubServer {

    public static synchronized void start() {
        if (listening()) {
            return;
        }
        File log = new File("target/stub-server.log");
        try {
            log.getParentFile().mkdirs();
            Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/VideoStatusServer.java")
                    .redirectErrorStream(true).redirectOutput(log).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // Polls at most 300 times with 100 ms sleeps, about 30 s in all, and stops early once
            // the server process has exited.
            for (int i = 0; i < 300 && !listening(); i++) {
                if (!server.isAlive()) {
                    break;
                }
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // This is reached both when the process died and when the 30 s ran out, so the log is the
        // place to see why.
        if (!listening()) {
            throw new IllegalStateException("stub server not listening on 443, see " + log);
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
