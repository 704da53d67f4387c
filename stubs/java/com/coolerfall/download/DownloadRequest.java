// Stand-in for com.coolerfall.download's DownloadRequest (priority and network types are accepted and not used).
package com.coolerfall.download;

import java.util.concurrent.TimeUnit;

public final class DownloadRequest {
    String url;
    int retryTime;
    long retryIntervalMs;
    long progressIntervalMs;
    String destinationFilePath;
    DownloadCallback downloadCallback;

    private DownloadRequest() {
    }

    public static final class Builder {
        private final DownloadRequest request = new DownloadRequest();

        public Builder url(String url) {
            request.url = url;
            return this;
        }

        public Builder retryTime(int retryTime) {
            request.retryTime = retryTime;
            return this;
        }

        public Builder retryInterval(long interval, TimeUnit unit) {
            request.retryIntervalMs = unit.toMillis(interval);
            return this;
        }

        public Builder progressInterval(long interval, TimeUnit unit) {
            request.progressIntervalMs = unit.toMillis(interval);
            return this;
        }

        public Builder priority(Priority priority) {
            return this;
        }

        public Builder allowedNetworkTypes(int types) {
            return this;
        }

        public Builder destinationFilePath(String path) {
            request.destinationFilePath = path;
            return this;
        }

        public Builder downloadCallback(DownloadCallback callback) {
            request.downloadCallback = callback;
            return this;
        }

        public DownloadRequest build() {
            return request;
        }
    }
}
