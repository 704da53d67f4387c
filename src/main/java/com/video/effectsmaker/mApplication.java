/*
 * Starts process-wide state: the application context is kept in a static field, and the
 * connectivity checker singleton is initialized for the activity listeners. When storage access is
 * already granted or not required, onCreate scans the device image store. getFolderList groups
 * non-GIF images by bucket id. allFolder keeps each bucket id once, in first-seen order. allAlbum
 * maps each id to its images. Instance is set in the constructor, so getInstance works before
 * onCreate, while getContext returns null until onCreate has run.
 */
package com.video.effectsmaker;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;

import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.video.effectsmaker.modalclass.ImageData;

import java.util.ArrayList;
import java.util.HashMap;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class mApplication extends Application {
    private static Context context;
    private static mApplication Instance;
    Bitmap image;
    /**
     * The system creates the application object once per process, which is when Instance is set.
     */
    public mApplication(){
        Instance = this;
    }
    public static Context getContext() {
        return context;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        InternetAvailabilityChecker.init(this);

        if (!needPermissionCheck()) {
            getFolderList();
        }

    }

    @SuppressLint("WrongConstant")
    public boolean needPermissionCheck() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return false;//api<23 will get permission by default if you declare it in manifest.xml
        // Returns true only on API 23 and above when write access to external storage has not been
        // granted; onCreate then skips the scan.
        if (PackageManager.PERMISSION_GRANTED != getContext().checkSelfPermission(
                WRITE_EXTERNAL_STORAGE))
            return true;
        return false;
    }
    public static synchronized mApplication getInstance()
    {
        return Instance;
    }
    public void setImage(Bitmap image){
        this.image =image;
    }
    public void getFolderList() {
        allFolder = new ArrayList<>();
        allAlbum = new HashMap<>();
        // Asks for path, id, bucket name, bucket id and date taken for every external image,
        // sorted by bucket name in descending order.
        query = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.DATE_TAKEN}, null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " DESC");
        // An empty cursor skips the loop, so both collections stay empty and the selected folder
        // keeps its previous value.
        if (query.moveToFirst()) {
            int cl_displayName = query.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int cl_bucketId = query.getColumnIndex(ImageColumns.BUCKET_ID);
            // The bucket of the first row in sort order becomes the selected folder, even if that
            // row is a GIF.
            setSelectedFolderId(query.getString(cl_bucketId));

            do {
                ImageData imageData = new ImageData();
                imageData.imagePath = query.getString(query.getColumnIndex(Images.Media.DATA));
                if (!imageData.imagePath.endsWith(".gif")) {
                    String folder = query.getString(cl_displayName);
                    String folderId = query.getString(cl_bucketId);
                    // The list lookup keeps ids unique; a bucket seen again is not added a second
                    // time.
                    if (!allFolder.contains(folderId)) {
                        allFolder.add(folderId);
                    }
                    // The folder's list is created on first use and put back into the map after
                    // each image is added.
                    ArrayList<ImageData> folderList = allAlbum.get(folderId);
                    if (folderList == null) {
                        folderList = new ArrayList<>();
                    }

                    imageData.folderName = folder;
                    folderList.add(imageData);
                    allAlbum.put(folderId, folderList);
                }
            } while (query.moveToNext());
        }
        // The cursor is closed only after the whole scan.
        query.close();
    }

    private Cursor query;
    private String selectedFolderId = "";
    public ArrayList<String> allFolder;
    public HashMap<String, ArrayList<ImageData>> allAlbum;

    public void setSelectedFolderId(String selectedFolderId) {
        this.selectedFolderId = selectedFolderId;
    }

}
