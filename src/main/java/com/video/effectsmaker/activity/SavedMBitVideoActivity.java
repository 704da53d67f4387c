/*
 * Lists every entry in the app's output folder on external storage and shows them in a two-column
 * grid. onCreate builds the folder path from two string resources and collects each entry's
 * absolute path into the static FilePathStrings. It sorts those paths in descending string order
 * and passes the list to MBitAdapter. The on-screen back button and the system back key both just
 * finish the activity.
 */
package com.video.effectsmaker.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.video.effectsmaker.adapter.MBitAdapter;
import com.video.effectsmaker.utils.AdmobGeneral;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class SavedMBitVideoActivity extends AppCompatActivity {
    String appFolder;
    File mFolder;
    GridLayoutManager grid;
    RecyclerView gridView;
    MBitAdapter adapter;
    RelativeLayout btn_back;
    public static File[] listFile;
    public static File file;
    public static ArrayList<String> FilePathStrings = new ArrayList<>();


    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.savedmbitvideo_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LinearLayout adContainer = this.findViewById(R.id.admobBanner);
        AdmobGeneral.getInstance().loadAdmobbannerWithLoader(this,adContainer);

        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SavedMBitVideoActivity.this.onBackPressed();
            }
        });
        this.gridView = (RecyclerView) findViewById(R.id.gridView1);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Both parts start with a slash, so the result can be appended directly to the external
        // storage root, e.g. names "A" and "B" give "/A/B".
        this.appFolder = "/" + getResources().getString(R.string.app_name) + "/" + getResources().getString(R.string.output);
        this.mFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + this.appFolder);
        // A fresh list is built so entries from an earlier visit are not added a second time,
        // nor kept when their files are gone.
        FilePathStrings = new ArrayList<>();
        // list() returns null when the folder is missing or unreadable, so the scan is skipped in
        // that case and also when the folder is empty.
        if (this.mFolder.list() != null && this.mFolder.list().length > 0) {
            if (this.mFolder.isDirectory()) {
                listFile = this.mFolder.listFiles();
                if (listFile != null) {
                    for (int i = 0; i < listFile.length; i++) {
                        FilePathStrings.add(listFile[i].getAbsolutePath());
                        // Reverse natural order puts "/x/b.mp4" before "/x/a.mp4". Because the
                        // sort runs after every add, the list is fully sorted once the loop ends.
                        Collections.sort(FilePathStrings, Collections.reverseOrder());
                    }
                }
            }
        }

        grid = new GridLayoutManager(getApplicationContext(), 2);
        gridView.setHasFixedSize(true);
        gridView.setLayoutManager(grid);
        adapter = new MBitAdapter(getApplicationContext(), FilePathStrings);
        gridView.setAdapter(adapter);

    }
   public void onBackPressed() {
        finish();
    }

}
