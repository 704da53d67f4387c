// Stand-in for com.coolerfall.download's DownloadManager: downloads each request on a thread pool
// through OkHttp, retries failures, and calls the request's callback on the main thread; a
// cancelled or released download reports nothing more.
package com.coolerfall.download;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class DownloadManager {
    private final OkHttpDownloader downloader;
    private final Handler handler;
    private final ExecutorService executor;
    private final AtomicInteger lastId = new AtomicInteger();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();

    private DownloadManager(Builder builder) {
        downloader = builder.downloader;
        handler = new Handler(builder.context.getMainLooper());
        executor = Executors.newFixedThreadPool(builder.threadPoolSize, runnable -> {
            Thread thread = new Thread(runnable, "download");
            thread.setDaemon(true);
            return thread;
        });
    }

    public int add(DownloadRequest request) {
        Task task = new Task(lastId.incrementAndGet(), request);
        tasks.put(task.id, task);
        task.future = executor.submit(task);
        return task.id;
    }

    public void cancel(int downloadId) {
        Task task = tasks.remove(downloadId);
        if (task != null) {
            task.cancelled = true;
            Call call = task.call;
            if (call != null) {
                call.cancel();
            }
            if (task.future != null) {
                task.future.cancel(true);
            }
        }
    }

    public void release() {
        for (int id : tasks.keySet()) {
            cancel(id);
        }
        executor.shutdownNow();
    }

    private final class Task implements Runnable {
        final int id;
        final DownloadRequest request;
        final DownloadCallback callback;
        volatile boolean cancelled;
        volatile Call call;
        volatile Future<?> future;
        int errorCode;

        Task(int id, DownloadRequest request) {
            this.id = id;
            this.request = request;
            this.callback = request.downloadCallback;
        }

        @Override
        public void run() {
            File destination = new File(request.destinationFilePath);
            File partial = new File(destination.getPath() + ".part");
            for (int attempt = 0; ; attempt++) {
                errorCode = -1;
                try {
                    download(partial);
                    Files.move(partial.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    handler.post(() -> {
                        if (tasks.remove(id) != null) {
                            callback.onSuccess(id, destination.getPath());
                        }
                    });
                    return;
                } catch (IOException e) {
                    partial.delete();
                    if (cancelled) {
                        return;
                    }
                    if (attempt >= request.retryTime) {
                        int code = errorCode;
                        String message = String.valueOf(e.getMessage());
                        handler.post(() -> {
                            if (tasks.remove(id) != null) {
                                callback.onFailure(id, code, message);
                            }
                        });
                        return;
                    }
                    post(() -> callback.onRetry(id));
                    try {
                        Thread.sleep(request.retryIntervalMs);
                    } catch (InterruptedException interrupted) {
                        return;
                    }
                }
            }
        }

        private void download(File partial) throws IOException {
            call = downloader.newCall(request.url);
            if (cancelled) {
                throw new InterruptedIOException();
            }
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    errorCode = response.code();
                    throw new IOException("HTTP " + response.code() + " " + response.message());
                }
                ResponseBody body = response.body();
                long total = body.contentLength();
                post(() -> callback.onStart(id, total));
                partial.getParentFile().mkdirs();
                long written = 0;
                long lastReport = System.nanoTime();
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(partial)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        written += n;
                        if (System.nanoTime() - lastReport >= request.progressIntervalMs * 1_000_000L) {
                            lastReport = System.nanoTime();
                            long bytes = written;
                            post(() -> callback.onProgress(id, bytes, total));
                        }
                    }
                }
                long bytes = written;
                post(() -> callback.onProgress(id, bytes, total));
            }
        }

        private void post(Runnable runnable) {
            handler.post(() -> {
                if (tasks.containsKey(id)) {
                    runnable.run();
                }
            });
        }
    }

    public static final class Builder {
        private Context context;
        private OkHttpDownloader downloader;
        private int threadPoolSize;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder downloader(OkHttpDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public Builder threadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        public DownloadManager build() {
            return new DownloadManager(this);
        }
    }
}
