/*
 * Renders a template-based video with ffmpeg from the photos chosen earlier and a template folder,
 * shows the percent done, and then opens the saved-video screen with the result. onCreate prepares
 * the output folder, copies the shared photo list and starts CommandAync. In the background,
 * CommandAync finds the background video and parses the folder's system_log file into json_obj.
 * Its onPostExecute calls click_next, which runs Create_Cmd to build the argument list and
 * executeCommand to launch it. durationToprogtess turns ffmpeg progress lines into a percentage,
 * and the back dialog can kill the running job.
 */
package com.video.effectsmaker.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.video.effectsmaker.custom.CustomTextView;
import com.video.effectsmaker.utils.AdmobGeneral;
import com.video.effectsmaker.utils.FileUtils;
import com.video.effectsmaker.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;
import nl.bravobit.ffmpeg.FFtask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicBitVideoRenderingActivity extends AppCompatActivity {
    /**
     * Set to the last file in videoFolder whose name contains "background_video"; stays empty if
     * there is none.
     */
    String bg_video_path = "";
    public boolean isCut = false;
    /**
     * Overwritten with 30 and then with element 2 of the template's "d" array in doInBackground.
     */
    int frame_rate = 23;
    int img_length = 0;
    /**
     * The selected photo paths come first, from MusicBitVideoPlayActivity.photo_list, then
     * doInBackground appends one empty string per template image. Create_Cmd reads index i for
     * template image i, so extra template images get "". Example: 3 photos and 5 template images
     * give 8 entries, and indices 3 and 4 are empty.
     */
    public ArrayList<String> img_path_list = new ArrayList<>();
    /**
     * Set true only when the post-success ad callback runs; click_next checks it so a finished
     * render is not started again.
     */
    public boolean is_success = false;
    public boolean is_watermark = false;
    /**
     * Last computed percentage, returned when a progress line has no time= field, so the display
     * holds its value instead of falling to 0.
     */
    int last = 0;
    /**
     * Parsed template; stays null if no system_log file is found or parsing fails, and
     * Create_Cmd's first lookup then throws into its catch.
     */
    JSONObject json_obj;
    DisplayMetrics metrics;
    int screenheight;
    int screenwidth;
    /**
     * Matches ffmpeg's "time=HH:MM:SS.cc" field; the unescaped dot accepts any character in that
     * position.
     */
    String timeRe = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    TextView tv_progress;
    // Optional extra input, seeked to str_start when set
    String cut_path;
    String folder_path;
    /**
     * The "w" of the last template image read; onPostExecute uses it to pick the large or small
     * image-width handler.
     */
    int img_width;
    File VideoName_Path;
    File videoFolder;
    File outputFolder;
    File root;
    String output_path = "";
    FFmpeg ffmpeg;
    /**
     * Handle of the running ffmpeg job, kept so the back dialog can kill it.
     */
    FFtask ffTask;
    /**
     * Seek offset for cut_path; the cut input is added only when cut_path is also non-null.
     */
    String str_start = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.musicbitvideorendering_activity);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        FrameLayout frameLayout = findViewById(R.id.admobNativeLarge);
        AdmobGeneral.getInstance().loadAdmobNativeWithLoader(this, frameLayout);
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        // Output goes under the app-named folder on external storage; mkdirs also creates any
        // missing parents.
        root = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name));
        if (!root.exists()) {
            root.mkdirs();
        }
        outputFolder = new File(root, getResources().getString(R.string.output));
        if (!outputFolder.exists()) {
            outputFolder.mkdirs();
        }
        // Copied before the background task appends its placeholders, so the real photos take the
        // lowest indices.
        img_path_list.addAll(MusicBitVideoPlayActivity.photo_list);
        if (getIntent().getExtras() != null) {
            // The template folder path is read from a static field of MusicBitVideoPlayActivity;
            // the extras check only decides whether it is read.
            folder_path = MusicBitVideoPlayActivity.folder_path;
            if (folder_path != null) {
                videoFolder = new File(folder_path);
            }
        }
        ffmpeg = FFmpeg.getInstance(this);
        FFmpeg.getInstance(this).isSupported();
        // Parses the template off the UI thread; the render is launched later from onPostExecute.
        new CommandAync().execute();
        tv_progress = findViewById(R.id.tv_progress);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Starts a render unless one already succeeded; clearing is_watermark makes Create_Cmd take
     * section "b" and skip the watermark input.
     */
    public void click_next() {
        if (!is_success) {
            is_watermark = false;
            Create_Cmd();
        }
    }

    public void show_Dialog() {

    }

    /**
     * Turns placeholder tokens in template arguments into ffmpeg filter names and options,
     * replacing each token everywhere in the string in the order listed. Example:
     * "[0]{pythonf}=t=in" becomes "[0]fade=t=in".
     */
    public String replace_command(String s) {
        return s.replace("{pythoncomplex}", "filter_complex").replace("{pythonmerge}", "alphamerge").replace("{pythono}", "overlay").replace("{pythonz}", "zoom").replace("{pythonf}", "fade").replace("{system}", "-filter_complex").replace("{systembeta}", "alphamerge").replace("{sarlog}", "setsar").replace("{alphaversion}", "zoompan").replace("{scancode}", "fade").replace("{syscon}", "concat").replace("{logdash}", "overlay").replace("{dashcode}", "-map");
    }

    public void onLargeImageWidth() {
    }

    public void onSmallImageWidth() {
    }

    public void Create_Cmd() {
        /*
        * Builds the ffmpeg argument list from the template JSON and the selected images
        * source @videoFolder.getAbsolutePath()
        * destination @output_path
        * */

        ArrayList<String> arrayList = new ArrayList<>();
        // The millisecond timestamp keeps file names apart between runs; the delete only matters
        // if a name repeats.
        File outputFile = new File(outputFolder, "Video_" + System.currentTimeMillis() + ".mp4");
        if (outputFile.exists()) {
            outputFile.delete();
        }
        output_path = outputFile.getAbsolutePath();
        // Arguments go in this order: for each image its prefix, photo path and postfix; each
        // initial input's prefix, template-folder file and postfix; the optional cut input; the
        // optional watermark input; sections a, b or b1, c and d; the preset; the output path.
        // ffmpeg numbers inputs in this order, and the template's filter arguments index them by
        // it.
        try {
            JSONArray images = json_obj.getJSONArray("images");
            for (int i = 0; i < images.length(); i++) {
                JSONObject image = images.getJSONObject(i);
                JSONArray prefix = image.getJSONArray("prefix");
                if (prefix.length() > 0) {
                    for (int j = 0; j < prefix.length(); j++) {
                        arrayList.add(prefix.getString(j));
                    }
                }
                // Template image i is paired with list entry i.
                arrayList.add(img_path_list.get(i));
                JSONArray postfix = image.getJSONArray("postfix");
                if (postfix.length() > 0) {
                    for (int j = 0; j < postfix.length(); j++) {
                        arrayList.add(postfix.getString(j));
                    }
                }
            }
            JSONArray initialInputs = json_obj.getJSONArray("initial_inputs");
            for (int i = 0; i < initialInputs.length(); i++) {
                JSONObject input = initialInputs.getJSONObject(i);
                JSONArray prefix = input.getJSONArray("prefix");
                if (prefix.length() > 0) {
                    for (int k = 0; k < prefix.length(); k++) {
                        arrayList.add(prefix.getString(k));
                    }
                }
                // Initial inputs are found by name inside the template folder.
                arrayList.add(videoFolder.getAbsolutePath() + File.separator + input.getString("name"));
                JSONArray postfix = input.getJSONArray("postfix");
                if (postfix.length() > 0) {
                    for (int l = 0; l < postfix.length(); l++) {
                        arrayList.add(postfix.getString(l));
                    }
                }
            }
            // str_start defaults to "", so this depends on cut_path; -ss comes before -i so ffmpeg
            // seeks this input rather than the output.
            if (cut_path != null && str_start != null) {
                isCut = true;
                arrayList.add("-ss");
                arrayList.add(str_start);
                arrayList.add("-i");
                arrayList.add(cut_path);
            }
            if (is_watermark) {
                arrayList.add("-i");
                File watermarkFolder = new File(root, getResources().getString(R.string.watermark));
                if (!watermarkFolder.exists()) {
                    watermarkFolder.mkdirs();
                }
                File watermarkFile = new File(watermarkFolder, "watermark.png");
                if (watermarkFile.exists()) {
                    arrayList.add(watermarkFile.getAbsolutePath());
                }
            }
            // Keys "images", "initial_inputs", "a", "c", "d" and "b" or "b1" must all exist; a
            // missing key throws a JSONException, which is caught below.
            JSONArray sectionA = json_obj.getJSONArray("a");
            if (sectionA.length() > 0) {
                for (int i = 0; i < sectionA.length(); i++) {
                    arrayList.add(replace_command(sectionA.getString(i)));
                }
            }
            if (is_watermark) {
                JSONArray sectionB1 = json_obj.getJSONArray("b1");
                if (sectionB1.length() > 0) {
                    for (int i = 0; i < sectionB1.length(); i++) {
                        arrayList.add(replace_command(sectionB1.getString(i)));
                    }
                }
            } else {
                JSONArray sectionB = json_obj.getJSONArray("b");
                if (sectionB.length() > 0) {
                    for (int i = 0; i < sectionB.length(); i++) {
                        arrayList.add(replace_command(sectionB.getString(i)));
                    }
                }
            }
            JSONArray sectionC = json_obj.getJSONArray("c");
            if (sectionC.length() > 0) {
                for (int i = 0; i < sectionC.length(); i++) {
                    arrayList.add(replace_command(sectionC.getString(i)));
                }
            }
            JSONArray sectionD = json_obj.getJSONArray("d");
            if (sectionD.length() > 0) {
                for (int i = 0; i < sectionD.length(); i++) {
                    arrayList.add(replace_command(sectionD.getString(i)));
                }
            }

            // The output path goes last because ffmpeg takes the trailing plain argument as the
            // output file.
            arrayList.add("-preset");
            arrayList.add("ultrafast");
            arrayList.add(output_path);
            Log.e("#DEBUG", "  FFMPEG  " + new Gson().toJson(arrayList));
            executeCommand(arrayList.toArray(new String[arrayList.size()]));
            show_Dialog();
        } catch (Throwable th) {
            Log.e("JSONParser>>>", Log.getStackTraceString(th));
            Toast.makeText(this, "Video could not be created", Toast.LENGTH_LONG).show();
            finish();
        }
    }


    public void executeCommand(final String[] command) {
        for (String arg : command) {
            Log.e("execFFmpegBinary: ", arg+"");
        }
        try {
            // execute returns at once; the callbacks below arrive while the job runs.
            ffTask = ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                public void onSuccess(String message) {
                    // Navigation waits for the interstitial callback, so the saved screen opens
                    // only after the ad.
                    AdmobGeneral.getInstance().displayAdmobInterstitial(MusicBitVideoRenderingActivity.this, new AdmobGeneral.AdmobCallback() {
                        @Override
                        public void callbackCall() {
                            is_success = true;
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            // With a non-null default, a missing "path" key yields that default
                            // text as a path, which then fails the exists check and is skipped.
                            String selected_img_path = sharedPreferences.getString("path", "defaultStringIfNothingFound");
                            if (selected_img_path != null) {
                                // Drops the final character of the stored value before deleting
                                // that file or folder recursively.
                                File file = new File(removeLastChar(selected_img_path));
                                if (file.exists()) {
                                    deleteRecursive(file);
                                }
                            }
                            // Clears the shared list so the next session does not reuse these
                            // photos.
                            MusicBitVideoPlayActivity.photo_list.clear();
                            Intent intent = new Intent(MusicBitVideoRenderingActivity.this, MusicBitSavedVideoActivity.class);
                            intent.putExtra("videopath", output_path);
                            startActivity(intent);
                            finish();
                        }
                    });
                }

                public void onProgress(String message) {
                    int prog = durationToprogtess(message);
                    // Values above 100 are not shown, so the previous text stays.
                    if (prog <= 100) {
                        tv_progress.setText(prog+" %");
                    }
                }

                public void onFailure(String message) {
                    super.onFailure(message);
                    Toast.makeText(MusicBitVideoRenderingActivity.this, "Video could not be created", Toast.LENGTH_LONG).show();
                    finish();
                }

                public void onStart() {
                }

                public void onFinish() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the last time= field in a line into a percent of Utils.time, which is parsed as
     * whole seconds. Example: "time=00:01:30.50" gives 0*3600 + 1*60 + 30.5 = 90.5 s, and with
     * Utils.time "181" the result is 90.5*100/181 = 50. A line without time= returns the value
     * kept in last.
     */
    public int durationToprogtess(String message) {
        Pattern p = Pattern.compile(timeRe);
        Matcher m = p.matcher(message);
        int progress = 0;
        if (!TextUtils.isEmpty(message) && message.contains("time=")) {
            // When a line has several matches, the last one sets the result.
            while (m.find()) {
                String timeStr = m.group();
                timeStr = timeStr.substring(timeStr.lastIndexOf('=') + 1);
                String[] tt = timeStr.split(":");
                float totalSecond = (Float.valueOf(tt[0]) * 60 * 60) + (Float.valueOf(tt[1]) * 60) + (Float.valueOf(tt[2]));
                Log.e("time", "totalSecond:" + totalSecond);
                // Integer.parseInt throws if Utils.time is not an integer string; a value of "0"
                // makes the float division infinite, and the int cast then exceeds 100.
                progress = (int) ((totalSecond * 100) / Integer.parseInt(Utils.time));
            }
            this.last = progress;
        } else {
            progress = this.last;
            Log.e("time", "not contain time " + message);
        }
        return progress;
    }

    /**
     * Needs a non-empty string; "abc/" becomes "abc".
     */
    public static String removeLastChar(String s) {
        return s.substring(0, s.length() - 1);
    }

    /**
     * Works depth-first, because File.delete does not remove a directory that still has children.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    deleteRecursive(child);
                }
            }
            fileOrDirectory.delete();
        }
    }

    /**
     * Scans the template folder off the UI thread, then hands off to click_next.
     */
    private class CommandAync extends AsyncTask<Void, Void, Void> {
        private CommandAync() {
        }

        public void onPreExecute() {
            super.onPreExecute();
        }

        public Void doInBackground(Void... params) {
            // Needs videoFolder to be set, which only happens when onCreate had extras and a
            // non-null folder path.
            if (videoFolder.exists()) {
                for (File file : videoFolder.listFiles()) {
                    if (file.getName().contains("background_video")) {
                        bg_video_path = file.getAbsolutePath();
                    }
                }
            }
            // Stays 30 if no system_log file is found or if reading "d" element 2 throws.
            frame_rate = 30;
            VideoName_Path = new File(videoFolder.getAbsolutePath());
            if (VideoName_Path.exists()) {
                for (File file : VideoName_Path.listFiles()) {
                    if (file.getName().contains("system_log")) {
                        try {
                            // Every file whose name contains "system_log" is parsed, and the last
                            // success wins. Errors are only logged, leaving json_obj as it was.
                            json_obj = new JSONObject(FileUtils.readText(file.getAbsolutePath()));
                            if (json_obj != null) {
                                JSONArray jsonArray = json_obj.getJSONArray("images");
                                frame_rate = json_obj.getJSONArray("d").getInt(2);
                                img_length = jsonArray.length();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Adds one placeholder per template image after the photos
                                    // copied in onCreate.
                                    img_path_list.add("");
                                    img_width = jsonArray.getJSONObject(i).getInt("w");
                                    Log.e("img_width", "" + img_width);
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground, so json_obj is already set when click_next
         * builds the command.
         */
        public void onPostExecute(Void result) {
            // Only an exact width of 540 picks the large handler; any other value, including 0
            // when nothing was read, picks the small one.
            if (img_width == 540) {
                onLargeImageWidth();
            } else {
                onSmallImageWidth();
            }
            click_next();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        BackDialog();
    }
    /**
     * Confirms leaving: "yes" kills the job held in ffTask and then finishes, while "no" only
     * dismisses and lets the render continue.
     */
    public void BackDialog() {
        final Dialog exitdialog = new Dialog(this);
        exitdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature must be called before setContentView, so the order here matters.
        exitdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitdialog.setContentView(R.layout.back_dialog);

        CustomTextView no =  exitdialog.findViewById(R.id.txt_no);
        CustomTextView yes =  exitdialog.findViewById(R.id.txt_yes);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitdialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ffmpeg.killRunningProcesses(ffTask);
                finish();
            }
        });
        exitdialog.show();
    }
}
