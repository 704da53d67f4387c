/*
 * Tests the home screen: each of its three buttons starts its own screen, and once the storage
 * permission is granted the screen scans the device's images. The scan results are held in the
 * application-wide folder list and the album map keyed by bucket id. A fresh home screen is built
 * before each test, and building it already records the permission request that the scan test
 * answers.
 */
package com.video.effectsmaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.provider.MediaStore;

import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.video.effectsmaker.mApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private MainActivity home;

    @Before
    public void setUp() {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void buttonsOpenScreens() {
        int[] buttons = {R.id.btn_magicalvideo, R.id.btn_mbitvideo, R.id.btn_mycreation};
        Class<?>[] screens = {CreateMagicalVideoActivity.class, CreateMusicBitVideoActivity.class, MyCreationActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void grantedPermissionScansGallery() {
        Application app = RuntimeEnvironment.getApplication();
        RoboCursor cursor = new RoboCursor();
        // Four rows in three buckets. The GIF row in bucket b3 is expected to be left out, folders
        // keep first-seen order (b1, b2), and b1 keeps its two images in cursor order, so d.jpg
        // comes second.
        cursor.setColumnNames(Arrays.asList("_data", "_id", "bucket_display_name", "bucket_id", "datetaken"));
        cursor.setResults(new Object[][]{
                {"/p/Camera/a.jpg", 1, "Camera", "b1", 1L},
                {"/p/Gifs/x.gif", 2, "Gifs", "b3", 2L},
                {"/p/Shots/c.png", 3, "Shots", "b2", 3L},
                {"/p/Camera/d.jpg", 4, "Camera", "b1", 4L}});
        ShadowContentResolver.registerProviderInternal("media", null);
        shadowOf(app.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor);

        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // An int array of zeros means every permission is PERMISSION_GRANTED, which is 0.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);

        mApplication application = mApplication.getInstance();
        assertEquals(Arrays.asList("b1", "b2"), application.allFolder);
        assertEquals(2, application.allAlbum.size());
        assertEquals("/p/Camera/d.jpg", application.allAlbum.get("b1").get(1).imagePath);
        assertEquals("Shots", application.allAlbum.get("b2").get(0).folderName);
        // The scan must close the cursor it queried.
        assertTrue(cursor.isClosed());
    }
}
