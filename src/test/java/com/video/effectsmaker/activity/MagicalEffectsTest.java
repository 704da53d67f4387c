/*
 * Robolectric tests for the effect list screen and its preview screen, run against the stub server
 * started before each test. Each test launches CreateMagicalVideoActivity, polls with
 * TestUtil.await until the adapter or views reach the expected state, then reads the activity's
 * fields directly. The list tests cover paging, the popular/newest tabs, network failure and
 * reconnect, and the once-a-day version check that is stored in AccountProvider. The preview tests
 * tap the first effect, then check the download-and-unzip path, the permission refusal, and the
 * zip entry path check.
 */
package com.video.effectsmaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.video.effectsmaker.Service.VideoStatusClient;
import com.video.effectsmaker.StubServer;
import com.video.effectsmaker.TestUtil;
import com.video.effectsmaker.modalclass.EffectClass;
import com.video.effectsmaker.provider.AccountProvider;
import com.video.effectsmaker.utils.StringUtils;
import com.video.effectsmaker.utils.Utils;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MagicalEffectsTest {
    /**
     * Parses and formats the version-check stamps that the tests store in AccountProvider and read
     * back from it, so those stamps must use this pattern.
     */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StubServer.start();
    }

    private static CreateMagicalVideoActivity launch() {
        return Robolectric.buildActivity(CreateMagicalVideoActivity.class).setup().get();
    }

    /**
     * Polls until the adapter holds exactly count items and the first effect has the given name,
     * so it also waits out a tab switch that replaces the list with one of the same size.
     */
    private static void awaitList(CreateMagicalVideoActivity a, int count, String first) {
        TestUtil.await(() -> a.homeVideoListAdapter.getItemCount() == count
                && first.equals(a.homeVideoListAdapter.effectList.get(0).getName()));
    }

    /**
     * Returns the stamp for the given number of minutes ago; the long constant makes the product
     * long, so 25 * 60 minutes gives 90,000,000 ms.
     */
    private static String ago(int minutes) {
        return TIME.format(System.currentTimeMillis() - minutes * 60_000L);
    }

    /**
     * Gives the age of a stored stamp in milliseconds, and is used to prove that a stamp was just
     * rewritten.
     */
    private static long ageMs(String time) throws Exception {
        return System.currentTimeMillis() - TIME.parse(time).getTime();
    }

    @Test
    public void firstPageShown() {
        CreateMagicalVideoActivity a = launch();
        awaitList(a, 10, "Heart Burst");
        // The view holder exists only once the RecyclerView has laid out its first row, so the
        // test waits for it before reading its text.
        TestUtil.await(() -> a.frameListRecyclerView.findViewHolderForAdapterPosition(0) != null);
        TextView name = a.frameListRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_theme_name);
        assertEquals("Heart Burst", name.getText().toString());
        assertEquals(View.GONE, a.progressContainer.getVisibility());
    }

    @Test
    public void newestPopularSwitch() {
        CreateMagicalVideoActivity a = launch();
        awaitList(a, 10, "Heart Burst");
        a.newestFrameLayout.performClick();
        awaitList(a, 10, "Smoke Trail");
        a.popularFrameLayout.performClick();
        awaitList(a, 10, "Heart Burst");
    }

    @Test
    public void scrollToEndLoadsNextPage() {
        CreateMagicalVideoActivity a = launch();
        awaitList(a, 10, "Heart Burst");
        TestUtil.await(() -> a.frameListRecyclerView.getChildCount() > 0);
        // Scrolls far past the end of the list so that it reaches the last row and starts loading
        // the next page.
        a.frameListRecyclerView.scrollBy(0, 100_000);
        // Twelve items with the same first name shows the second page was appended to the first
        // one instead of replacing it.
        awaitList(a, 12, "Heart Burst");
    }

    @Test
    public void tabSwitchDuringPageLoadReloads() {
        CreateMagicalVideoActivity a = launch();
        awaitList(a, 10, "Heart Burst");
        TestUtil.await(() -> a.frameListRecyclerView.getChildCount() > 0);
        a.frameListRecyclerView.scrollBy(0, 100_000);
        // The page-two request must still be running when the tab changes, because that overlap is
        // what the test is about.
        assertTrue(a.isFetching);
        a.newestFrameLayout.performClick();
        OkHttpClient http = (OkHttpClient) VideoStatusClient.getClient().callFactory();
        // Waits until no fetch is flagged and OkHttp has no call in flight, so a late page-two
        // response for the old tab has had its chance to arrive.
        TestUtil.await(() -> !a.isFetching && http.dispatcher().runningCallsCount() == 0);
        // Runs any callbacks queued on the main looper, so a stale append would already be visible
        // in the assertions below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, a.homeVideoListAdapter.getItemCount());
        assertEquals("Smoke Trail", a.homeVideoListAdapter.effectList.get(0).getName());
    }

    @Test
    public void failedLoadHidesProgress() throws Exception {
        // Swaps the private static Retrofit instance for one pointed at port 1 on localhost, where
        // the connection fails, so the list load ends with an error.
        Field client = VideoStatusClient.class.getDeclaredField("retrofit");
        client.setAccessible(true);
        Object real = VideoStatusClient.getClient();
        client.set(null, new Retrofit.Builder().baseUrl("https://localhost:1/").addConverterFactory(GsonConverterFactory.create()).build());
        try {
            CreateMagicalVideoActivity a = launch();
            TestUtil.await(() -> !a.isFetching);
            assertEquals(View.GONE, a.progressContainer.getVisibility());
            assertEquals(View.VISIBLE, a.noInternetLayout.getVisibility());
        } finally {
            // Puts the real client back even if an assertion fails, because the field is static
            // and later tests share it.
            client.set(null, real);
        }
    }

    @Test
    public void offlineThenReconnectRefills() {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Saves the online network info before clearing it, so the test can restore the same
        // object later to simulate the reconnect.
        NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        connectivity.setActiveNetworkInfo(null);
        CreateMagicalVideoActivity a = launch();
        assertEquals(View.VISIBLE, a.noInternetLayout.getVisibility());
        assertEquals(View.GONE, a.frameListRecyclerView.getVisibility());

        connectivity.setActiveNetworkInfo(online);
        // The connectivity broadcast is what makes the activity reload the list. Changing the
        // shadow's network info alone would not send it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitList(a, 10, "Heart Burst");
        assertEquals(View.VISIBLE, a.frameListRecyclerView.getVisibility());
        assertEquals(View.GONE, a.noInternetLayout.getVisibility());
    }

    @Test
    public void newVersionDialogOncePerDay() {
        AccountProvider account = AccountProvider.sharedClass(app);
        // A stamp 25 hours old is past the once-a-day limit, so this launch should show the dialog
        // with the version from the stub server.
        account.setCheckAppVersionTime(ago(25 * 60));
        CreateMagicalVideoActivity shown = launch();
        TestUtil.await(() -> shown.whatsNewDialog.isShowing());
        assertTrue(shown.versionNameTextView.getText().toString().contains("1.3.0"));

        OkHttpClient http = (OkHttpClient) VideoStatusClient.getClient().callFactory();
        // An empty stamp and a stamp from right now must both skip the dialog.
        for (String stored : new String[]{"", ago(0)}) {
            account.setCheckAppVersionTime(stored);
            CreateMagicalVideoActivity a = launch();
            // Waits for the list and for every HTTP call to finish, so a version response that
            // comes late cannot open the dialog after the assertion.
            TestUtil.await(() -> a.homeVideoListAdapter.getItemCount() == 10 && http.dispatcher().runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(a.whatsNewDialog.isShowing());
        }
    }

    @Test
    public void versionCheckRules() throws Exception {
        CreateMagicalVideoActivity a = launch();
        AccountProvider account = a.accountProvider;
        // An empty stamp returns false and is replaced with the current time, which makes the next
        // day's check count from this launch.
        account.setCheckAppVersionTime("");
        assertFalse(a.checkLatestVersionTime());
        assertTrue(ageMs(account.getCheckAppVersionTime()) < 5000);

        // At 24 h 59 min the check is still false, and at 25 h it is true; a true result also
        // resets the stamp to now.
        account.setCheckAppVersionTime(ago(24 * 60 + 59));
        assertFalse(a.checkLatestVersionTime());
        account.setCheckAppVersionTime(ago(25 * 60));
        assertTrue(a.checkLatestVersionTime());
        assertTrue(ageMs(account.getCheckAppVersionTime()) < 5000);

        // A stamp that cannot be parsed returns false rather than throwing.
        account.setCheckAppVersionTime("yesterday");
        assertFalse(a.checkLatestVersionTime());
    }

    /** Opens the preview of the first listed effect by tapping it, and waits for the player to be ready. */
    private static PreviewVideoActivity open() {
        CreateMagicalVideoActivity list = Robolectric.buildActivity(CreateMagicalVideoActivity.class).setup().get();
        TestUtil.await(() -> list.frameListRecyclerView.findViewHolderForAdapterPosition(0) != null);
        list.frameListRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_theme_image).performClick();
        // The tap only records the intent in the shadow, so the test builds the preview activity
        // itself from that intent.
        Intent intent = shadowOf(list).getNextStartedActivity();
        PreviewVideoActivity preview = Robolectric.buildActivity(PreviewVideoActivity.class, intent).setup().get();
        // The create button becomes visible only once the preview is ready, which is the signal
        // open waits for.
        TestUtil.await(() -> preview.createVideoBtn.getVisibility() == View.VISIBLE);
        return preview;
    }

    @Test
    public void createDownloadsUnzipsAndOpensEditor() {
        // Storage permissions are granted before the tap; the test without them expects a toast
        // and no download.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreviewVideoActivity preview = open();
        preview.createVideoBtn.performClick();
        assertTrue(preview.downloadDialog.isShowing());
        Intent[] next = new Intent[1];
        // A one-element array holds the captured intent, because a lambda can only assign through
        // an effectively final holder.
        TestUtil.await(() -> (next[0] = shadowOf(preview).getNextStartedActivity()) != null);

        assertEquals(EditMagicalVideoActivity.class.getName(), next[0].getComponent().getClassName());
        EffectClass effect = Parcels.unwrap(next[0].getParcelableExtra(StringUtils.EFFECT));
        assertEquals("Heart Burst", effect.getName());
        // The unzipped video must be in the data directory under the effect's folder, and the
        // zip's folder in the download directory must be gone.
        assertTrue(new File(Utils.getDataDirectoryPath(preview) + "heart_burst/output.mp4").length() > 0);
        assertFalse(new File(Utils.getDownloadDirectoryPath(preview) + "heart_burst").exists());
        assertFalse(preview.downloadDialog.isShowing());
    }

    @Test
    public void createWithoutPermissionDownloadsNothing() {
        PreviewVideoActivity preview = open();
        preview.createVideoBtn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(preview.getString(R.string.no_permission_text), ShadowToast.getTextOfLatestToast());
        assertFalse(preview.downloadDialog.isShowing());
        // The download directory is listed to prove that no zip was written when permission was
        // missing.
        assertEquals(0, new File(Utils.getDownloadDirectoryPath(preview)).list().length);
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void zipEntriesMustStayInside() throws Exception {
        // Calls the private static check through reflection with a zip path and a target
        // directory, and gets back whether every entry resolves inside the target.
        Method check = PreviewVideoActivity.class.getDeclaredMethod("entriesStayInside", String.class, String.class);
        check.setAccessible(true);
        String target = app.getCacheDir() + "/fx/";
        assertTrue((Boolean) check.invoke(null, zip("output.mp4", "sub/a.txt"), target));
        assertFalse((Boolean) check.invoke(null, zip("output.mp4", "../evil.txt"), target));
        // The name ../fx2/x resolves to .../fx2/x, which starts with .../fx but not with .../fx/,
        // so the check must compare against the target path with its trailing slash.
        assertFalse((Boolean) check.invoke(null, zip("../fx2/x"), target));
    }

    /**
     * Writes a temporary zip with a one-byte entry for each given name and returns its path; names
     * are stored as given, including any "..".
     */
    private String zip(String... names) throws IOException {
        File file = File.createTempFile("zip", ".zip", app.getCacheDir());
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(1);
                out.closeEntry();
            }
        }
        return file.getPath();
    }
}
