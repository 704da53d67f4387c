/*
 * Downloads three remote files for one selected item into a local folder and then opens
 * MusicBitVideoPlayActivity. onCreate reads the item at the intent's "position" from the static
 * selection lists in CreateMusicBitVideoActivity, creates the folder, copies one asset into it and
 * starts the first AsyncTask. Each task's onPostExecute starts the next one on the UI thread:
 * VideoDownloader, then VideoDownloaderPreview, then VideoDownloaderPic, which launches the play
 * screen. The tasks share the activity's path fields, position and progress label. A back press
 * cancels the tasks and deletes the folder named in the "path" preference.
 */
package com.video.effectsmaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.video.effectsmaker.custom.CustomTextView;
import com.video.effectsmaker.utils.AdmobGeneral;
import com.video.effectsmaker.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MusicBitVideoDownloadActivity extends Activity {
    /**
     * Set to false when the main download starts and back to true in each stage's onPostExecute.
     */
    boolean down = true;
    /**
     * Target directory: CreateMusicBitVideoActivity.full_folder_path with its last character
     * removed.
     */
    String folder_path = null;
    String image_path = null;
    /**
     * Index into the CreateMusicBitVideoActivity selection lists. It stays 0 when the intent has
     * no extras, and getInt also returns 0 when the key is absent.
     */
    int position;
    /**
     * Last percentage computed by a progress callback.
     */
    int process;
    CustomTextView txt_pro;
    /**
     * Local paths built by joining the folder with the last "/" segment of each remote path.
     */
    String path;
    String pathpreview;
    String path_img_preview;
    private VideoDownloader videoDownloader;
    public VideoDownloaderPreview videoDownloaderpreview;
    public VideoDownloaderPic videoDownloaderpic;
    /**
     * Last path segment of the main video's remote path, kept static so other screens can read it.
     */
    public static String vid_name;
    /**
     * Remote path of the preview item, used as the source URL of the second stage.
     */
    public static String songpreviewpathdown;
    public static File file;
    /**
     * Remote paths split on "/", so the last element is the file name.
     */
    String[] bits;
    String[] bitsthumb;
    String[] bitstimghumb;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.musicbitvideodownload_activity);
        Bundle extras = getIntent().getExtras();
        // Full-screen is set after setContentView through the window flags.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        FrameLayout admobLayout = findViewById(R.id.admobNativeLarge);
        AdmobGeneral.getInstance().loadAdmobNativeWithLoader(MusicBitVideoDownloadActivity.this, admobLayout);
        RelativeLayout btn_back_music = findViewById(R.id.btn_back);
        btn_back_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (extras != null) {
            position = extras.getInt("position");
        }
        AssetManager assetManager = this.getAssets();

        txt_pro = findViewById(R.id.txt_pro);
        // get throws if position is past the end of the list. A null entry skips the whole body,
        // so no download starts and the screen stays open.
        if(CreateMusicBitVideoActivity.selectedItemmvideo.get(position)!=null) {

            bits = CreateMusicBitVideoActivity.selectedItemmvideo.get(position).getStrpath().split("/");
            bitsthumb = CreateMusicBitVideoActivity.selectedItemsThumbVideo.get(position).getStrpath().split("/");
            bitstimghumb = CreateMusicBitVideoActivity.selectedItemjson.get(position).getStrpath().split("/");
            // Strips a trailing separator, for example "/x/y/" becomes "/x/y". An empty
            // full_folder_path makes substring throw.
            folder_path = removeLastChar(CreateMusicBitVideoActivity.full_folder_path);
            new File(folder_path).mkdirs();
            image_path = CreateMusicBitVideoActivity.selectedItemjson.get(position).getStrpath();
            songpreviewpathdown = CreateMusicBitVideoActivity.selectedItemsThumbVideo.get(position).getStrpath();
            File file = new File(folder_path);
            file.mkdirs();
            new File(folder_path).mkdir();

            try {
                // Lists the asset folder "json". The IOException catch also skips copyFile when
                // the listing or open fails.
                String[] files1 = assetManager.list("json");
                // The opened stream is closed at once. files1[0] requires the "json" asset folder to
                // be non-empty; an empty listing throws before copyFile runs.
                assetManager.open("json/" + files1[0]).close();
                // Copies the root asset "system_log.json" into folder_path under the same name.
                copyFile("system_log.json");

            } catch (IOException e) {
                e.printStackTrace();
            }
            // Example: a remote path ".../clip.mp4" splits so that bits[bits.length - 1] is
            // "clip.mp4", giving folder_path/clip.mp4.
            path = file.getAbsolutePath() + File.separator + bits[bits.length - 1];
            vid_name = bits[bits.length - 1];

            pathpreview = file.getAbsolutePath() + File.separator + bitsthumb[bitsthumb.length - 1];
            path_img_preview = file.getAbsolutePath() + File.separator + bitstimghumb[bitstimghumb.length - 1];

            // An AsyncTask instance can run only once. All three tasks are therefore created up
            // front, and each stage executes the next instance.
            videoDownloader = new VideoDownloader();
            videoDownloaderpreview = new VideoDownloaderPreview();
            videoDownloaderpic = new VideoDownloaderPic();
            // A newly created task is PENDING, so this check passes here.
            if (videoDownloader.getStatus() != AsyncTask.Status.RUNNING) {
                // The arguments are strings[0] the source URL and strings[1] the destination. The
                // destination is full_folder_path joined directly with "background_video.mp4", not
                // the path field.
                videoDownloader.execute(CreateMusicBitVideoActivity.selectedItemmvideo.get(position).getStrpath(),CreateMusicBitVideoActivity.full_folder_path+"background_video.mp4");
            }
        }
    }
    /**
     * Returns s without its final character; an empty s throws StringIndexOutOfBoundsException.
     */
    private static String removeLastChar(String s) {
        return s.substring(0, s.length() - 1);
    }


    @Override
    public void onBackPressed() {
        // The download chain is stopped, so no stage writes on or opens the play screen.
        if (videoDownloader != null) {
            videoDownloader.cancel(true);
            videoDownloaderpreview.cancel(true);
            videoDownloaderpic.cancel(true);
        }
        // Reads the folder to delete from the preference "path". When the key is missing, the
        // fallback string is used instead and is deleted only if it exists as a relative path.
        String myvalue = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("path", "defaultStringIfNothingFound");
        if (myvalue != null) {
            File f = new File(removeLastChar(myvalue));
            if (f.exists()) {
                deleteRecursive(f);
            }
        }
        // finish is requested before the superclass handles the back press.
        finish();
        super.onBackPressed();
    }

    /**
     * Deletes depth-first, children before the directory itself, because File.delete does not
     * remove a non-empty directory. Failures are ignored because delete's boolean result is not
     * checked.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }

        fileOrDirectory.delete();
    }

    /**
     * Streams an asset in 1 KB chunks into folder_path. A name ending in ".jpg" loses that suffix,
     * so "a.jpg" is written as "a". Any exception is logged and not rethrown, so onCreate
     * continues.
     */
    private void copyFile(String filename) {
        AssetManager assetManager = this.getAssets();

        InputStream in;
        OutputStream out;
        String newFileName;
        try {
            Log.i("tag", "copyFile() " + filename);
            in = assetManager.open(filename);
            newFileName = folder_path + "/" + filename;
            if (filename.endsWith(".jpg"))
                newFileName = folder_path + "/" + filename.substring(0, filename.length() - 4);
            out = new FileOutputStream(newFileName);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e("tag", "Exception in copyFile() of null");
            Log.e("tag", "Exception in copyFile() " + e.toString());
        }

    }

    /**
     * First stage: downloads the main video while updating the percentage label. The result is
     * true only when the byte count equals the declared Content-Length.
     */
    class VideoDownloader extends AsyncTask<String, Long, Boolean> {
        private File mediaFile;


        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground starts.
            down = false;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            Response response;
            // Each task builds its own OkHttpClient and makes a blocking call on the background
            // thread.
            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .url(strings[0])
                    .get()
                    .build();

            InputStream is = null;
            FileOutputStream fos = null;

            try {
                response = client.newCall(request).execute();
                // Only 200 and 201 are read; any other code closes the response and returns false.
                if (response.code() == 200 || response.code() == 201) {
                    Headers responseHeaders = response.headers();

                    for (int i = 0, size = responseHeaders.size(); i < size; i++) {

                    }

                    try {
                        is = response.body().byteStream();

                        byte[] buff = new byte[4096];

                        long downloaded = 0;
                        // contentLength is -1 when the server sends no length. In that case the
                        // final comparison is false even for a complete file, and onProgressUpdate
                        // shows nothing.
                        long target = response.body().contentLength();

                        // mediaFile is assigned before writing, so onPostExecute can see a partial
                        // file left by a failed or short read.
                        mediaFile = new File(strings[1]);
                        fos = new FileOutputStream(mediaFile);

                        while (true) {
                            int readed = is.read(buff);

                            if (readed == -1) {
                                break;
                            }

                            fos.write(buff, 0, readed);
                            //write buff
                            publishProgress(downloaded, target);

                            downloaded += readed;

                            // After cancel(true), AsyncTask calls onCancelled instead of
                            // onPostExecute, so returning here ends the chain without starting the
                            // next stage.
                            if (isCancelled()) {
                                return false;
                            }

                        }

                        // In the success path the stream and file are closed here and again in the
                        // finally block.
                        fos.flush();
                        fos.close();

                        return downloaded == target;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    }
                }
                response.close();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }




        /**
         * The next stage starts only if the video file exists on disk, even when the download
         * failed or was short; with no file an error is shown and the screen closes. Each
         * AsyncTask instance can be executed once, so this runs a separate preview task.
         */
        @Override
        public void onPostExecute(Boolean isVideoDownloadSucceed) {
            super.onPostExecute(isVideoDownloadSucceed);
                    down = true;
                    if (mediaFile != null && mediaFile.exists()) {
                        videoDownloaderpreview.execute(songpreviewpathdown,pathpreview);
                    } else {
                        Toast.makeText(MusicBitVideoDownloadActivity.this, "Network Error ! Try Again", Toast.LENGTH_SHORT).show();
                        finish();
                    }
            }

        /**
         * Runs on the UI thread with (bytes so far, declared total) from publishProgress.
         */
        @Override
        public void onProgressUpdate(Long... progress) {
            super.onProgressUpdate(progress);
            if (progress[1] > 0) {
                // Percent of the declared length, for example 2048 bytes of 8192 gives
                // 2048*100/8192 = 25. An unknown length (-1) shows nothing.
                process = (int) (progress[0] * 100 / progress[1]);
                txt_pro.setText(process + " %");
                Log.d("myprogress", "" + process);

            }


        }
    }

    /**
     * Second stage: downloads the preview item from songpreviewpathdown to pathpreview, then
     * starts the third stage.
     */
    class VideoDownloaderPreview extends AsyncTask<String, Long, Boolean> {
        private File mediaFile;
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            Response response;
            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .url(strings[0])
                    .get()
                    .build();

            InputStream is = null;
            FileOutputStream fos = null;

            try {
                response = client.newCall(request).execute();
                if (response.code() == 200 || response.code() == 201) {
                    Headers responseHeaders = response.headers();

                    for (int i = 0, size = responseHeaders.size(); i < size; i++) {

                    }

                    try {
                        is = response.body().byteStream();

                        byte[] buff = new byte[4096];

                        long downloaded = 0;
                        long target = response.body().contentLength();

                        mediaFile = new File(strings[1]);
                        fos = new FileOutputStream(mediaFile);
                        // Publishes only once, before any bytes are read, with 0 downloaded.
                        publishProgress(downloaded, target);

                        while (true) {
                            int readed = is.read(buff);

                            if (readed == -1) {
                                break;
                            }

                            fos.write(buff, 0, readed);
                            //write buff
                            downloaded += readed;

                            if (isCancelled()) {
                                return false;
                            }

                        }

                        fos.flush();
                        fos.close();

                        // Same rule as the first stage: true only when the byte count matches a
                        // known Content-Length.
                        return downloaded == target;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    }
                }
                response.close();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean isVideoDownloadSucceed) {
            super.onPostExecute(isVideoDownloadSucceed);

            down = true;
            if (mediaFile != null && mediaFile.exists()) {

            }
            // Utils.blend_path is set to the third file's local path before that file is
            // downloaded.
            Utils.blend_path = path_img_preview;
            // The third stage starts whatever this stage returned, even if the preview file is
            // missing.
            videoDownloaderpic.execute(image_path,path_img_preview);

             }
        @Override
        public void onProgressUpdate(Long... progress) {
            super.onProgressUpdate(progress);
            {
                // The computed percentage is stored, but the label always shows "100%" for this
                // stage.
                process = (int) (progress[0] * 100 / progress[1]);
                txt_pro.setText("100%");
                String s = "" + process;

            }
        }
    }

    /**
     * Third stage: downloads the selectedItemjson item from image_path to path_img_preview, then
     * opens the play screen.
     */
    class VideoDownloaderPic extends AsyncTask<String, Long, Boolean> {
        private File mediaFile;
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            Response response;
            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .url(strings[0])
                    .get()
                    .build();

            InputStream is = null;
            FileOutputStream fos = null;

            try {
                response = client.newCall(request).execute();
                if (response.code() == 200 || response.code() == 201) {
                    Headers responseHeaders = response.headers();

                    for (int i = 0, size = responseHeaders.size(); i < size; i++) {

                    }

                    try {
                        is = response.body().byteStream();

                        byte[] buff = new byte[4096];

                        long downloaded = 0;
                        long target = response.body().contentLength();

                        mediaFile = new File(strings[1]);
                        fos = new FileOutputStream(mediaFile);
                        // Publishes a single update with 0 downloaded before reading.
                        publishProgress(downloaded, target);

                        while (true) {
                            int readed = is.read(buff);

                            if (readed == -1) {
                                break;
                            }

                            fos.write(buff, 0, readed);
                            //write buff
                            downloaded += readed;

                            if (isCancelled()) {
                                return false;
                            }

                        }

                        fos.flush();
                        fos.close();

                        // True only when the bytes written equal a known Content-Length.
                        return downloaded == target;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    }
                }
                response.close();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean isVideoDownloadSucceed) {
            super.onPostExecute(isVideoDownloadSucceed);

            down = true;
            if (mediaFile != null && mediaFile.exists()) {




            }
            // Opens the play screen whatever the download result was. It passes the position, the
            // folder and the local preview path as extras.
            Intent intent=new Intent(MusicBitVideoDownloadActivity.this, MusicBitVideoPlayActivity.class);
            intent.putExtra("position1",position);
            intent.putExtra("folder_path1",folder_path);
            intent.putExtra("videothumbpath",pathpreview);


            MusicBitVideoDownloadActivity.this.startActivity(intent);
            // Finishing removes this screen, so back from the play screen does not return to it.
            MusicBitVideoDownloadActivity.this.finish();


        }

        @Override
        public void onProgressUpdate(Long... progress) {
            super.onProgressUpdate(progress);
            {
                // The computed percentage is logged, but the label always shows "100%" for this
                // stage.
                process = (int) (progress[0] * 100 / progress[1]);
                txt_pro.setText("100%");
                Log.d("myprogress", "" + process);
            }
        }
    }

}
