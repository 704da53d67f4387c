// Stand-in for bravobit's FFmpeg: runs the machine's own `ffmpeg` (found on PATH) with the given
// arguments on a background thread and posts every handler callback to the main thread. A killed
// task, like the library's cancelled one, reports neither success nor failure.
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class FFmpeg {
    private static FFmpeg instance;

    private FFmpeg() {
    }

    /**
     * The context is ignored in this stub, while the library uses it to reach the ffmpeg binary it
     * keeps in the app's own files.
     */
    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * This stub only looks for an executable named ffmpeg in each PATH directory, unlike the
     * library, which checks the device's CPU architecture and its own bundled binary.
     */
    public boolean isSupported() {
        for (String dir : String.valueOf(System.getenv("PATH")).split(File.pathSeparator)) {
            if (new File(dir, "ffmpeg").canExecute()) {
                return true;
            }
        }
        return false;
    }

    public boolean killRunningProcesses(FFtask task) {
        return task != null && task.killRunningProcess();
    }

    public FFtask execute(String[] cmd, ExecuteBinaryResponseHandler responseHandler) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        for (String arg : cmd) {
            command.add(arg);
        }
        Handler handler = new Handler(Looper.getMainLooper());
        Task task = new Task();
        Thread thread = new Thread(() -> {
            handler.post(responseHandler::onStart);
            StringBuilder output = new StringBuilder();
            boolean success;
            try {
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                task.process = process;
                if (task.killed) {
                    process.destroy();
                }
                process.getOutputStream().close();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    for (String line; (line = reader.readLine()) != null; ) {
                        output.append(line).append('\n');
                        String message = line;
                        handler.post(() -> responseHandler.onProgress(message));
                    }
                }
                success = process.waitFor() == 0;
            } catch (IOException | InterruptedException e) {
                output.append(e);
                success = false;
            }
            String result = output.toString();
            boolean ok = success;
            handler.post(() -> {
                if (task.killed) {
                    return;
                }
                if (ok) {
                    responseHandler.onSuccess(result);
                } else {
                    responseHandler.onFailure(result);
                }
                responseHandler.onFinish();
            });
        }, "ffmpeg");
        thread.setDaemon(true);
        thread.start();
        return task;
    }

    private static final class Task implements FFtask {
        volatile Process process;
        volatile boolean killed;

        @Override
        public boolean killRunningProcess() {
            killed = true;
            Process running = process;
            if (running != null) {
                running.destroy();
            }
            return true;
        }
    }
}
