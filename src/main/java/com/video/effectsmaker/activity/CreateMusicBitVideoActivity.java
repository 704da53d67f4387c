/*
 * Shows a two-column grid of online video items that it downloads as a JSON list from a server.
 * onCreate clears the shared static lists, sets storage paths and, when a network is available,
 * starts LoadVideoTask behind a blocking progress dialog. The task posts a form with package name,
 * password and token on a worker thread, then on the UI thread parses the response's "data.posts"
 * entries four times into parallel lists of video, thumbnail, preview-video and blend-layer paths.
 * The four lists are reversed together and, apart from the layer list, handed to MusicBit_Adapter,
 * so index i in each list always refers to the same post.
 */
package com.video.effectsmaker.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;
import com.video.effectsmaker.adapter.MusicBit_Adapter;
import com.video.effectsmaker.models.Music_Model_online;
import com.video.effectsmaker.utils.AdmobGeneral;
import com.video.effectsmaker.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateMusicBitVideoActivity extends AppCompatActivity implements InternetConnectivityListener {
    /**
     * Set in onCreate to the same external-storage folder as mainpath; public static so other
     * screens can read it after this activity is gone.
     */
    public static String TARGET_BASE_PATH;
    MusicBit_Adapter adapter1;
    /**
     * Blend-layer image paths built by getLayerList; kept index-aligned with the other three lists
     * but not passed to the adapter here.
     */
    public static ArrayList<Music_Model_online> selectedItemjson = new ArrayList<>();
    public static ArrayList<Music_Model_online> selectedItemmvideo = new ArrayList<>();
    public static ArrayList<Music_Model_online> selectedItemsThumb = new ArrayList<>();
    public static ArrayList<Music_Model_online> selectedItemsThumbVideo = new ArrayList<>();
    /**
     * Reset to null on every onCreate so a value left from an earlier run is not reused.
     */
    public static String full_folder_path;
    RecyclerView list;
    public static String mainpath;
    /**
     * Reset to null in onCreate for the same reason as full_folder_path.
     */
    public static String timespectrum;
    PowerManager powerManager;
    public ArrayList<Object> bgPath3;
    RelativeLayout mainlayout;
    RelativeLayout btn_back;
    public ProgressDialog dialog;
    SharedPreferences sharedPrefs;
    public ProgressDialog progressDialog;
    /**
     * Sent as the "password" form field in every list request.
     */
    public String pass = "YOUR_SERVER_PASSWORD";

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.createmusicbitvideo_activity);
        // Hides the status bar so the grid uses the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LinearLayout admobBanner = findViewById(R.id.admobBanner);
        // Loads a banner ad into the admobBanner container of this layout.
        AdmobGeneral.getInstance().loadAdmobbannerWithLoader(this, admobBanner);

        timespectrum = null;
        sharedPrefs = getSharedPreferences("your_prefs", Activity.MODE_PRIVATE);
        dialog = new ProgressDialog(getApplicationContext());
        dialog.setMessage("please wait...");
        dialog.setCancelable(false);
        // These lists are static and onPostExecute only appends with addAll, so without clearing
        // them reopening the screen would show every item twice.
        selectedItemmvideo.clear();
        selectedItemsThumb.clear();
        selectedItemsThumbVideo.clear();
        selectedItemjson.clear();

        list = findViewById(R.id.list1);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        mainlayout = findViewById(R.id.mainlayout);

        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through onBackPressed so both back paths simply finish the activity.
                onBackPressed();
            }
        });
        // Two columns, so items fill the grid left to right in pairs.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        list.setHasFixedSize(true);
        list.setLayoutManager(gridLayoutManager);

        // Makes sure the app-private "myvideo" directory exists before anything writes into it.
        ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
        File directory = contextWrapper.getDir("myvideo", Context.MODE_PRIVATE);
        if (!directory.exists()) {
            directory.mkdir();
        }
        // Folder on external storage named after the app_name string, ending in "/"; mainpath
        // below is built the same way and holds the same value.
        TARGET_BASE_PATH = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/";
        mainpath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/";
        full_folder_path = null;
        initData();



    }

    @SuppressLint("WrongConstant")
    private void initData() {

        // Without a network nothing is fetched and no dialog appears, so the grid stays empty;
        // onInternetConnectivityChanged does nothing, so the list is not loaded later when a
        // connection returns.
        if (Utils.isNetworkAvailable(this)) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The token reaches doInBackground as args[0] and is sent as the "token" field.
            new LoadVideoTask().execute("YOUR_DEVICE_TOKEN");

        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Connectivity changes are ignored; loading happens only once, from onCreate.
     */
    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {
    }

    /**
     * Runs the network call in doInBackground on a worker thread and all parsing and UI updates in
     * onPostExecute on the UI thread; returns the raw response body, or null on failure.
     */
    private class LoadVideoTask extends AsyncTask<Object, Void, String> {
        String on_name;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Read on the UI thread before the background work starts and sent as the "package"
            // form field.
            on_name = getString(R.string.onlinefolder);
        }

        @Override
        public String doInBackground(Object... args) {

            try {
                OkHttpClient client = new OkHttpClient();

                RequestBody body = new FormBody.Builder()
                        .add("package", on_name)
                        .add("password", pass)
                        .add("token", args[0].toString())
                        .build();

                Request request = new Request.Builder()
                        .url("https://videostatus.example/getvideostatusfortest.php")
                        .post(body)
                        .build();

                // Synchronous call, acceptable only because this runs off the UI thread.
                Response response = client.newCall(request).execute();
                // A non-2xx status closes the response and becomes an IOException, caught below, so
                // the task returns null and the user sees the error toast.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                // The body can be read only once, so it is kept as a string and parsed by each
                // list builder separately.
                String responses = response.body().string();
                return responses;


            } catch (IOException e) {
                e.printStackTrace();
            }
            // Null tells onPostExecute the request failed.
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                // All four builders keep exactly the posts whose file_name ends in ".mp4" or
                // ".MP4", in the same order, so the lists come out the same length; with posts
                // a.mp4, b.jpg, c.MP4 each list gets two entries, for a and c.
                selectedItemmvideo.addAll(getVideoList(s));
                selectedItemsThumb.addAll(getThumbsList(s));
                selectedItemsThumbVideo.addAll(getThumbvideoList(s));
                selectedItemjson.addAll(getLayerList(s));
                if (selectedItemmvideo != null) {
                    // Reversing all four together keeps them index-aligned while flipping the
                    // order they are shown in.
                    Collections.reverse(selectedItemmvideo);
                    Collections.reverse(selectedItemsThumb);
                    Collections.reverse(selectedItemsThumbVideo);
                    Collections.reverse(selectedItemjson);
                    // Passes the video, preview-video and thumbnail lists plus bgPath3; the
                    // blend-layer list is not handed over.
                    adapter1 = new MusicBit_Adapter(getApplicationContext(), selectedItemmvideo, selectedItemsThumbVideo, selectedItemsThumb, bgPath3);
                    list.setAdapter(adapter1);
                }
                // The dialog is dismissed on both the success and the error path so the screen is
                // never left blocked.
                progressDialog.dismiss();
            } else {
                Toast.makeText(CreateMusicBitVideoActivity.this, "Network Error ! Try Again" , Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();

            }
        }
        /**
         * Returns each matching file_name unchanged; an extension in other casing such as ".Mp4"
         * is skipped, and every name is logged whether kept or not.
         */
        private ArrayList<Music_Model_online> getVideoList(String response) {
            ArrayList<Music_Model_online> items = new ArrayList<Music_Model_online>();
            String url;
            try {
                JSONObject responseObj = new JSONObject(response);
                JSONObject feedObj = responseObj.getJSONObject("data");
                // A missing "data" or "posts" key throws JSONException, which shows the toast and
                // returns whatever entries were collected before the failure.
                if (feedObj != null) {
                    JSONArray postArray = null;
                    items.clear();
                    postArray = feedObj.getJSONArray("posts");
                    for (int i = 0; i < postArray.length(); i++) {
                        JSONObject jo = postArray.getJSONObject(i);
                        url = jo.getString("file_name");

                        if (url.endsWith(".mp4") || url.endsWith(".MP4")) {
                            items.add(new Music_Model_online(url, true));
                        }
                        Log.d("helloq", url);
                    }
                } else {
                    Toast.makeText(CreateMusicBitVideoActivity.this, "Network Error ! Try Again" , Toast.LENGTH_SHORT).show();

                }
            } catch (JSONException e) {
                Toast.makeText(CreateMusicBitVideoActivity.this, "Network Error ! Try Again" , Toast.LENGTH_SHORT).show();
            }

            return items;
        }

        // Builds "<folder>/thumbs/<name>.png" for every video entry
        private ArrayList<Music_Model_online> getThumbsList(String response) {
            // Produces a PNG thumbnail path beside each video, inside a "thumbs" subfolder.
            ArrayList<Music_Model_online> items = new ArrayList<Music_Model_online>();

            String url;
            try {
                JSONObject responseObj = new JSONObject(response);
                JSONObject feedObj = responseObj.getJSONObject("data");
                if (feedObj != null) {
                    JSONArray postArray = null;
                    items.clear();
                    postArray = feedObj.getJSONArray("posts");
                    for (int i = 0; i < postArray.length(); i++) {
                        JSONObject jo = postArray.getJSONObject(i);
                        url = jo.getString("file_name");

                        if (url.endsWith(".mp4") || url.endsWith(".MP4")) {
                            // With no "/" in the url, position is -1, so check is the whole url
                            // and check2 is empty, giving "thumbs/clip.png".
                            int position = url.lastIndexOf("/");
                            String check = url.substring(position+1);
                            // replace removes every occurrence of the file name; normally only the
                            // trailing one, which leaves the folder with its trailing slash.
                            String check2 = url.replace(check,"");
                            String check3 = null;
                            if (url.endsWith(".mp4")){
                                check3 = check.replace(".mp4",".png");
                            }else if(url.endsWith(".MP4")){
                                check3 = check.replace(".MP4",".png");

                            }


                            // "dir/clip.mp4" gives "dir/thumbs/clip.png"; "dir/CLIP.MP4" gives
                            // "dir/thumbs/CLIP.png".
                            String final_str = check2.toString() + "thumbs/" +check3;
                            Log.d("final_str", check2.toString() + "thumbs/" +check3);
                            Log.d("check", check.toString());
                            items.add(new Music_Model_online(final_str,true));

                        }
                    }
                } else {
                    Toast.makeText(CreateMusicBitVideoActivity.this, "Network Error ! Try Again" , Toast.LENGTH_SHORT).show();

                }
            } catch (JSONException e) {
                Toast.makeText(CreateMusicBitVideoActivity.this, "Network Error ! Try Again" , Toast.LENGTH_SHORT).show();

            }

            return items;
        }
        // Builds "<folder>/blend/<name>.png" for every video entry
        private ArrayList<Music_Model_online> getLayerList(String response) {
            // Same split as getThumbsList, but the PNG goes in a "blend" subfolder.
            ArrayList<Music_Model_online> items = new ArrayList<Music_Model_online>();

            String url;
            try {
                JSONObject responseObj = new JSONObject(response);
                JSONObject feedObj = responseObj.getJSONObject("data");
                if (feedObj != null) {
                    JSONArray postArray = null;
                    items.clear();
                    postArray = feedObj.getJSONArray("posts");
                    for (int i = 0; i < postArray.length(); i++) {
                        JSONObject jo = postArray.getJSONObject(i);
                        url = jo.getString("file_name");

                        if (url.endsWith(".mp4") || url.endsWith(".MP4")) {
                            int position = url.lastIndexOf("/");
                            String check = url.substring(position+1);
                            String check2 = url.replace(check,"");
                            String check3 = null;
                            if (url.endsWith(".mp4")){
                                check3 = check.replace(".mp4",".png");
                            }else if(url.endsWith(".MP4")){
                                check3 = check.replace(".MP4",".png");

                            }


                            // "dir/clip.mp4" gives "dir/blend/clip.png".
                            String final_str = check2.toString() + "blend/" +check3;
                            Log.d("final_str", check2.toString() + "blend/" +check3);
                            Log.d("check", check.toString());
                            items.add(new Music_Model_online(final_str,true));

                        }
                    }
                } else {
                    Toast.makeText(CreateMusicBitVideoActivity.this, "Network Error ! Try Again" , Toast.LENGTH_SHORT).show();

                }
            } catch (JSONException e) {
                Toast.makeText(CreateMusicBitVideoActivity.this, "Network Error ! Try Again" , Toast.LENGTH_SHORT).show();

            }

            return items;
        }

        // Builds "<folder>/thumbvideo/<name>" for every video entry
        private ArrayList<Music_Model_online> getThumbvideoList(String response) {
            // Same split again, but the file name keeps its original extension and goes in a
            // "thumbvideo" subfolder.
            ArrayList<Music_Model_online> items = new ArrayList<Music_Model_online>();
            String url;
            try {
                JSONObject responseObj = new JSONObject(response);
                JSONObject feedObj = responseObj.getJSONObject("data");
                if (feedObj != null) {
                    JSONArray postArray = null;
                    items.clear();
                    postArray = feedObj.getJSONArray("posts");
                    for (int i = 0; i < postArray.length(); i++) {
                        JSONObject jo = postArray.getJSONObject(i);
                        url = jo.getString("file_name");

                        if (url.endsWith(".mp4") || url.endsWith(".MP4")) {
                            int position = url.lastIndexOf("/");
                            String check = url.substring(position+1);
                            String check2 = url.replace(check,"");
                            String check3 = null;
                            if (url.endsWith(".mp4")){
                                // Replacing the extension with itself leaves the name unchanged,
                                // so both branches only copy check.
                                check3 = check.replace(".mp4",".mp4");
                            }else if(url.endsWith(".MP4")){
                                check3 = check.replace(".MP4",".MP4");

                            }


                            // "dir/clip.mp4" gives "dir/thumbvideo/clip.mp4".
                            String final_str = check2.toString() + "thumbvideo/" +check3;
                            Log.d("final_str", check2.toString() + "thumbvideo/" +check3);
                            Log.d("check", check.toString());
                            items.add(new Music_Model_online(final_str,true));

                        }
                    }
                } else {
                    Toast.makeText(CreateMusicBitVideoActivity.this, "Network Error ! Try Again" , Toast.LENGTH_SHORT).show();

                }
            } catch (JSONException e) {
                // As in the other builders, a parse failure shows the toast and keeps any entries
                // already added, so all four lists stop at the same post.
                Toast.makeText(CreateMusicBitVideoActivity.this, "Network Error ! Try Again" , Toast.LENGTH_SHORT).show();

            }

            return items;
        }

    }




}
