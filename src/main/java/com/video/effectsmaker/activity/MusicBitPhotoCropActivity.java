/*
 * Lets the user crop one photo to a 9:16 frame and hands the result back to the calling screen.
 * The bitmap comes from the static MusicBitVideoPlayActivity.galleryImag. onCreate shows a
 * blocking progress dialog, and 500 ms later the resize runnable scales the bitmap to fit the crop
 * view and shows it. Rotate replaces crop_bmp with a copy turned 90 degrees. Crop writes the
 * cropped image to a PNG through StoreToStrage, which returns its path and the slot position with
 * RESULT_OK, while back and the back arrow return RESULT_CANCELED.
 */
package com.video.effectsmaker.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.naver.android.helloyako.imagecrop.view.ImageCropView;
import com.video.effectsmaker.custom.CustomTextView;
import com.video.effectsmaker.utils.AdmobGeneral;
import com.video.effectsmaker.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MusicBitPhotoCropActivity extends AppCompatActivity {

    ImageCropView crop_image_view;
    LinearLayout btn_crop;
    ImageView btn_rotate, img_back;
    /**
     * Working copy of the photo; each resize and rotate replaces it, so rotations stack on the
     * already scaled bitmap.
     */
    Bitmap crop_bmp = null;
    /**
     * Slot index from the "position" extra, 0 when the extra is absent; it names the output file
     * and is echoed back to the caller.
     */
    int img_pos = 0;
    Handler handler;
    int screenheight, screenwidth;
    DisplayMetrics metrics;

    ProgressDialog progressDialog;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.musicbitphotocrop_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        metrics = getResources().getDisplayMetrics();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LinearLayout admobBanner = findViewById(R.id.admobBanner);
        AdmobGeneral.getInstance().loadAdmobbannerWithLoader(MusicBitPhotoCropActivity.this, admobBanner);

        CustomTextView txt_crop = findViewById(R.id.txt_crop);
        txt_crop.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animblink));

        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        btn_crop = (LinearLayout) findViewById(R.id.btn_crop);
        btn_rotate = (ImageView) findViewById(R.id.btn_rotate);
        crop_image_view = (ImageCropView) findViewById(R.id.image_cropview);
        img_back = (ImageView) findViewById(R.id.img_back);

        // Crop frame fixed at 9 wide by 16 high.
        crop_image_view.setAspectRatio(9, 16);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait");
        progressDialog.setCancelable(false);
        // The dialog stays up until resize dismisses it; with no source bitmap, only the back
        // arrow, the back key or onDestroy dismiss it.
        progressDialog.show();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            img_pos = bundle.getInt("position");
        }

        crop_bmp = MusicBitVideoPlayActivity.galleryImag;
        if (crop_bmp != null) {
            handler = new Handler();
            // Delayed so the crop view has been laid out, since bitmapResize1 reads its width and
            // height, which are 0 before layout.
            handler.postDelayed(new resize(), 500);
        }

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btn_rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matrix matrix = new Matrix();
                // A negative angle turns the image counterclockwise, and a 90 degree turn swaps
                // width and height: 720x360 becomes 360x720.
                matrix.postRotate(-90.0f);
                Bitmap normalizedBitmap = Bitmap.createScaledBitmap(crop_bmp, crop_bmp.getWidth(), crop_bmp.getHeight(), true);
                crop_bmp = Bitmap.createBitmap(normalizedBitmap, 0, 0, normalizedBitmap.getWidth(),
                        normalizedBitmap.getHeight(), matrix, true);
                crop_image_view.setImageBitmap(crop_bmp);
            }
        });

        btn_crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The crop result is kept in Utils.cropImg as well as being written to disk below.
                Utils.cropImg = crop_image_view.getCroppedImage();
                StoreToStrage(Utils.cropImg);
            }
        });
    }

    /**
     * Writes to <external storage>/<app_name>/<temp_images>/IMG_<position>.png and replaces any
     * earlier file for the same slot, so slot 3 always maps to IMG_3.png.
     */
    public void StoreToStrage(Bitmap resultBmp) {
        File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), getResources().getString(R.string.app_name));
        if (!root.exists()) root.mkdirs();

        File mainroot = new File(root, getResources().getString(R.string.temp_images));
        if (!mainroot.exists()) mainroot.mkdirs();

        File file = new File(mainroot, "IMG_" + img_pos + ".png");
        if (file.exists()) file.delete();

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            boolean isbmp;

            // PNG is lossless, so the quality value 100 is ignored; if compress returns false, no
            // result is set and the screen stays open.
            isbmp = resultBmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            // Asks the media scanner to index the new file.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

            if (isbmp) {
                Intent intent = new Intent(MusicBitPhotoCropActivity.this, MusicBitVideoPlayActivity.class);
                intent.putExtra("crop_image", file.getAbsolutePath());
                intent.putExtra("position", img_pos);
                // The caller receives the absolute path under "crop_image" and the slot under
                // "position".
                setResult(RESULT_OK, intent);
                finish();
            }

            // finish only schedules the close, so this flush and close still run after a
            // successful result.
            try {
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales srcBmp to the largest size that fits the crop view while keeping its aspect ratio,
     * with integer division rounding down. For a 720x1280 view, a 1000x500 photo gives tempHeight
     * 360, so the result is 720x360. A 900x1000 photo gives tempWidth 1152, which is wider than
     * 720, so the height becomes 1280*720/1152 = 800 and the result is 720x800.
     */
    public Bitmap bitmapResize1(Bitmap srcBmp) {

        int dstWidth, dstHeight;
        int srcWidth = srcBmp.getWidth();
        int srcHeight = srcBmp.getHeight();

        dstWidth = crop_image_view.getWidth();
        dstHeight = crop_image_view.getHeight();

        if (srcWidth >= srcHeight) {
            int tempHeight = dstWidth * srcHeight / srcWidth;
            if (tempHeight > dstHeight) {
                dstWidth = dstHeight * dstWidth / tempHeight;
            } else {
                dstHeight = tempHeight;
            }

        } else {
            int tempWidth = dstHeight * srcWidth / srcHeight;
            if (tempWidth > dstWidth) {
                dstHeight = dstHeight * dstWidth / tempWidth;
            } else {
                dstWidth = tempWidth;
            }
        }

        return Bitmap.createScaledBitmap(srcBmp, dstWidth, dstHeight, true);
    }

    /**
     * Runs on the main thread through handler after the delay, and every exception is caught and
     * printed. A zero-size view makes scaling throw before dismiss, which leaves the dialog up; a
     * parent other than LinearLayout makes the cast throw after it.
     */
    public class resize implements Runnable {
        @Override
        public void run() {
            try {
                if (crop_bmp != null) {
                    crop_bmp = bitmapResize1(crop_bmp);
                    progressDialog.dismiss();
                    LinearLayout.LayoutParams
                            layoutParams = (LinearLayout.LayoutParams) crop_image_view.getLayoutParams();
                    // Pins the view to its current pixel size before the new bitmap is set.
                    layoutParams.width = crop_image_view.getWidth();
                    layoutParams.height = crop_image_view.getHeight();
                    crop_image_view.setLayoutParams(layoutParams);
                    crop_image_view.setImageBitmap(crop_bmp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        setResult(RESULT_CANCELED);
        finish();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


}
