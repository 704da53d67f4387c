// Stand-in for bravobit's ExecuteBinaryResponseHandler: the callbacks FFmpeg.execute makes, all empty here.
package nl.bravobit.ffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
