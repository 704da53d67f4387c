/*
 * Lists the device's audio tracks whose length falls within a range set by the caller, lets the
 * user preview them, opens a cut sheet for a chosen track, and hands that track and a start offset
 * back to the caller. onCreate starts a background query that fills audioList. The adapter is
 * attached once the query finishes, and checkAudioList swaps in the empty view when nothing
 * matched. Preview runs through one MediaPlayer field that is replaced for every new track, with
 * two position fields recording which row plays or is paused. clickedAudioUse and audioSelected
 * read the track that clickedAudioPlay last started.
 */
package com.video.effectsmaker.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.magicallyvideomaster.mbitvideomaker.mvvideomaster.R;
import com.video.effectsmaker.adapter.AudioListAdapter;
import com.video.effectsmaker.fragment.AudioCutBottomFragment;
import com.video.effectsmaker.modalclass.AudioClass;

import java.io.IOException;
import java.util.ArrayList;

import org.parceler.Parcels;

public class MagicalAudioListActivity extends AppCompatActivity{

    Handler adHandler = new Handler();
    Context context;
    ContentResolver contentResolver;
    Cursor cursor;
    AudioListAdapter audioListAdapter;
    AudioCutBottomFragment audioCutBottomFragment;
    Uri uri;
    RecyclerView audioListRecyclerView;
    ArrayList<AudioClass> audioList = new ArrayList<>();
    RelativeLayout audioErrorView;
    RelativeLayout backButton;
    /**
     * Holds -1 when no row is paused. After any clickedAudioPlay call, at most one of this field
     * and audioPlayingPosition holds a row index and the other is -1.
     */
    int audioPausePosition = -1;
    int audioPlayingPosition = -1;
    AudioClass selectedAudioClass;
    /**
     * Starts unprepared and is swapped for a fresh instance each time a different row is played,
     * so other methods must read this field at call time rather than keep a reference.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    private AdView mAdView;
    /**
     * Minimum track length in seconds. The 22 here is overwritten in onCreate by the intent extra.
     */
    int requiredTimeDuration = 22;
    /**
     * Album art base URI. The album id is appended to it per track.
     */
    Uri sArtworkUri = Uri
            .parse("content://media/external/audio/albumart");

    LinearLayout adloader_layout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magicalaudiolist_activity);
        context = getApplicationContext();
        adloader_layout = findViewById(R.id.adloader_layout);

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The placeholder layout stays visible until an ad has loaded.
                adloader_layout.setVisibility(View.GONE);
            }
        });
        audioErrorView = findViewById(R.id.no_audio_view);

        backButton = findViewById(R.id.ib_icon_back_audio);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        audioListRecyclerView = findViewById(R.id.rv_audio_list);
        // If the caller sends no DURATION, this becomes 0 and any track shorter than seven minutes
        // passes the filter.
        requiredTimeDuration = getIntent().getIntExtra("DURATION", 0);
        audioListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A single sheet instance is reused for every Use click, with new arguments set each time.
        audioCutBottomFragment = new AudioCutBottomFragment();
        new GetAudioAsyc().execute();
    }



    /**
     * Loads the device's audio files whose length is at least the required duration and under seven minutes.
     **/
    private class GetAudioAsyc extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {
            contentResolver = context.getContentResolver();
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // The null projection returns all columns and the null selection returns every row, so
            // the length filtering happens in the loop below.
            cursor = contentResolver.query(uri, null, null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int duration = cursor.getInt(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    //duration is in ms
                    int durationInSec = duration / 1000;
                    // Integer division truncates, so 22999 ms gives 22 s and passes a 22 s
                    // requirement. The upper bound of 420 s is exclusive, so 419999 ms (419 s) is
                    // kept but 420000 ms is dropped.
                    if (durationInSec >= requiredTimeDuration && durationInSec < 7 * 60) {
                        String audioPath = cursor
                                .getString(cursor
                                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                        String audioName = cursor
                                .getString(cursor
                                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));

                        String audioAlbum = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.ALBUM));


                        // This reads the album id, not a track id, so tracks from the same album
                        // get the same art URI.
                        long audioId = cursor
                                .getLong(cursor
                                        .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                        Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri,
                                audioId);
                        // The duration is stored in milliseconds, not in the truncated seconds
                        // used by the filter.
                        audioList.add(new AudioClass(audioName, audioPath, duration, albumArtUri, audioAlbum));
                    }
                }

                // The cursor is closed before the UI check is posted, since every row has already
                // been copied into audioList.
                cursor.close();
                // views may only be touched on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkAudioList();
                    }
                });
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Built only after doInBackground returns, so the adapter receives the complete list.
            audioListAdapter = new AudioListAdapter(MagicalAudioListActivity.this, audioList);
            audioListRecyclerView.setAdapter(audioListAdapter);
        }
    }

    /**
     * Pauses the music when the activity is paused.
     **/
    @Override
    public void onPause() {
        super.onPause();
        // This pauses whichever player is current. Player instances replaced earlier are already
        // released.
        mediaPlayer.pause();
    }

    /**
     * Removes pending callbacks of the ad handler and releases the player.
     **/
    @Override
    public void onDestroy() {
        super.onDestroy();

        adHandler.removeCallbacksAndMessages(null);
        // After release this player cannot be used again. This runs once the activity is
        // finishing, including after audioSelected calls finish.
        mediaPlayer.release();
    }

    /**
     * If there is no audio in the list, the error view is shown instead of the list.
     **/
    @SuppressLint("WrongConstant")
    public void checkAudioList() {
        // Only hides the list. Nothing here shows it again, since the list is loaded once per
        // activity.
        if (audioList.size() == 0) {
            audioListRecyclerView.setVisibility(View.GONE);
            audioErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * when user click on the button of a perticular postion of a audio then that music will play
     **/
    public void clickedAudioPlay(int clickedPosition) {
        // Example: tapping row 3 with nothing active takes the last branch and starts row 3.
        // Tapping row 3 again pauses it through the middle branch. A third tap resumes it through
        // this branch. Tapping row 5 at any point takes the last branch.
        if (audioPausePosition == clickedPosition) {
            audioPausePosition = -1;
            audioPlayingPosition = clickedPosition;
            audioListAdapter.setAudioPlayingPausePosition(audioPlayingPosition, audioPausePosition);
            mediaPlayer.start();

        } else if (audioPlayingPosition == clickedPosition) {
            audioPlayingPosition = -1;
            audioPausePosition = clickedPosition;
            audioListAdapter.setAudioPlayingPausePosition(audioPlayingPosition, audioPausePosition);
            mediaPlayer.pause();
        } else {
            audioPlayingPosition = clickedPosition;
            audioPausePosition = -1;
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            // The old player is released whether or not it was playing, so no second player
            // outlives the switch.
            mediaPlayer.release();
            try {
                mediaPlayer = new MediaPlayer();
                // This is the only place selectedAudioClass is set, which makes it the track
                // clickedAudioUse and audioSelected act on.
                selectedAudioClass = audioList.get(clickedPosition);
                // Each new track gets a fresh MediaPlayer; the previous one is released above.
                // prepare() is synchronous, so the file is read on the UI thread before
                // start().
                mediaPlayer.setDataSource(selectedAudioClass.getAudioPath());
                mediaPlayer.prepare();
                mediaPlayer.start();
                Log.d("Tag: ", " " + mediaPlayer.getDuration());
                // The adapter is told only after start succeeds. The catch block reports the
                // failure instead.
                audioListAdapter.setAudioPlayingPausePosition(audioPlayingPosition, audioPausePosition);
            } catch (IOException e) {
                e.printStackTrace();
                // Nothing plays now, and the list shows it.
                audioPlayingPosition = -1;
                audioListAdapter.setAudioPlayingPausePosition(audioPlayingPosition, audioPausePosition);
            }
        }
    }

    /**
     * when user click on the "Use" button of a audio then the audio cut sheet is shown
     **/
    public void clickedAudioUse(int clickedPosition) {
        Bundle audioInfo = new Bundle();
        // The duration passes through in milliseconds, while fixGap carries the minimum length in
        // seconds taken from the intent.
        audioInfo.putInt("duration", selectedAudioClass.getDuration());
        audioInfo.putInt("fixGap", requiredTimeDuration);
        // The sheet cannot be dismissed by tapping outside or pressing back, so it must close
        // through its own controls.
        audioCutBottomFragment.setCancelable(false);
        audioCutBottomFragment.setArguments(audioInfo);
        audioCutBottomFragment.show(getSupportFragmentManager(), audioCutBottomFragment.getTag());
    }


    /**
     * Seeks the music to the chosen start time, given in seconds.
     */
    public void changedAudioStartTime(int startTime) {
        // Converts seconds to the milliseconds seekTo expects. For example, 15 becomes 15000.
        mediaPlayer.seekTo(startTime * 1000);
    }


    /**
     * Returns the selected audio and its start time to the editActivity as returnIntent.
     **/
    public void audioSelected(int startTime) {
        Intent returnIntent = new Intent();
        // The start time is sent as a string of the seconds value, not as an int extra.
        returnIntent.putExtra(EditMagicalVideoActivity.START_TIME, String.valueOf(startTime));
        returnIntent.putExtra(EditMagicalVideoActivity.AUDIO_PATH, Parcels.wrap(selectedAudioClass));
        // The result is set before finish so the calling activity receives RESULT_OK with both
        // extras.
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
