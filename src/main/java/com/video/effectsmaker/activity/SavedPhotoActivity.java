/*
 * Shows the files in a fixed "MV Video Maker - Photo" folder as a grid, newest first, and opens
 * PhotoShareActivity with the path of a tapped item. onCreate makes sure the folder exists and
 * stores it in the static destination. RefreshLoad then reads the folder into the static FilePath
 * and FileName arrays and builds the adapter from them. RefreshLoad is static and relies on the
 * static activity, grid_image and txtnodatafound, so it can reload the grid from elsewhere, but
 * only after onCreate has set those fields.
 */
package com.video.effectsmaker.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.video.effectsmaker.adapter.PhotoSavedAdapter;
import com.video.effectsmaker.custom.CustomTextView;
import com.video.effectsmaker.utils.AdmobGeneral;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class SavedPhotoActivity extends Activity {

    RelativeLayout btn_back;
    static PhotoSavedAdapter creationAdapter;
    static File destination;
    static CustomTextView txtnodatafound;
    private static File[] Filelist;
    private static String[] FileName;
    static GridView grid_image;
    public static String[] FilePath;
    /**
     * Kept static so the static RefreshLoad has a context to pass to PhotoSavedAdapter.
     */
    @SuppressLint("StaticFieldLeak")
    static SavedPhotoActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.savedphoto_activity);
        activity = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LinearLayout adContainer = this.findViewById(R.id.admobBanner);
        AdmobGeneral.getInstance().loadAdmobbannerWithLoader(this,adContainer);

        txtnodatafound = (CustomTextView) findViewById(R.id.txtnodatafound);
        grid_image = findViewById(R.id.gridview);
        // When storage is not mounted, only a toast is shown and destination is not assigned here.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(SavedPhotoActivity.this, "Error ! No SDCARD Found !", Toast.LENGTH_LONG)
                    .show();
        } else {
            File direct;
            direct = new File(Environment.getExternalStorageDirectory().getPath()
                    + "/MV Video Maker - Photo/");
            SavedPhotoActivity.destination = direct;
            // mkdirs also creates missing parent folders. It returns false rather than throwing
            // when the folder already exists.
            SavedPhotoActivity.destination.mkdirs();
        }
        RefreshLoad();
        grid_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The position indexes FilePath directly. This lines up with the grid because the
            // adapter is built from the same FilePath array in RefreshLoad.
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String path = FilePath[position];
                Intent intent = new Intent(SavedPhotoActivity.this, PhotoShareActivity.class);
                intent.putExtra("FinalURI", path);
                startActivity(intent);
            }
        });

        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SavedPhotoActivity.this.onBackPressed();
            }
        });
    }
    public void onBackPressed() {
        finish();
    }

    /**
     * Rereads destination and replaces both arrays with new ones, so files added or removed since
     * the last call are reflected. It then rebuilds the adapter and shows the no-data text when
     * the folder holds no files, is missing or cannot be listed.
     */
    public static void RefreshLoad() {
        FilePath = new String[0];
        FileName = new String[0];
        if (destination != null && destination.isDirectory()) {
            Filelist = destination.listFiles();
            if (Filelist == null) {
                Filelist = new File[0];
            }
            // Orders by lastModified, newest first: files with times 200 and 100 sort as 200 then
            // 100. Equal times return 0, and Arrays.sort on objects keeps such files in their
            // listed order.
            Arrays.sort(Filelist, new Comparator<File>() {
                public int compare(File file1, File file2) {
                    if (file1.lastModified() > file2.lastModified()) {
                        return -1;
                    }
                    return file1.lastModified() < file2.lastModified() ? 1 : 0;
                }
            });
            // Both arrays share length and index, so FilePath[i] and FileName[i] always describe
            // the same file.
            FilePath = new String[Filelist.length];
            FileName = new String[Filelist.length];
            for (int i = 0; i < Filelist.length; i++) {
                FilePath[i] = Filelist[i].getAbsolutePath();
                FileName[i] = Filelist[i].getName();
            }
        }
        creationAdapter = new PhotoSavedAdapter(activity, FilePath, FileName);
        grid_image.setAdapter(creationAdapter);
        // This is the only place the no-data text is made visible, and nothing in this class hides
        // it again.
        if (FilePath.length <= 0) {
            txtnodatafound.setVisibility(View.VISIBLE);
        }
    }
}
