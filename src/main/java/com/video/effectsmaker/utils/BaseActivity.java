package com.video.effectsmaker.utils;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.video.effectsmaker.activity.EditMagicalVideoActivity;
import com.video.effectsmaker.activity.PreviewVideoActivity;
import com.video.effectsmaker.activity.SavedVideoActivity;
import com.video.effectsmaker.modalclass.EffectClass;
import com.video.effectsmaker.provider.AccountProvider;

import org.parceler.Parcels;

/**
 * Base of the effect screens: sets accountProvider before a subclass's onCreate continues, and
 * opens the preview and edit screens.
 */
public class BaseActivity extends AppCompatActivity {

    public AccountProvider accountProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountProvider = AccountProvider.sharedClass(this);
    }

    /**
     * Previews an effect (path unused) or, with a null effect, the saved video at path. A
     * RESULT_OK answer to DELETED_VIDEO means the saved video was deleted.
     */
    public void checkAndOpenVideoPlayerActivity(EffectClass effect, String path) {
        Intent intent = new Intent(this, PreviewVideoActivity.class);
        intent.putExtra(StringUtils.EFFECT, Parcels.wrap(effect));
        intent.putExtra(StringUtils.SAVED_FILE_PATH, path);
        startActivityForResult(intent, SavedVideoActivity.DELETED_VIDEO);
    }

    public void checkAndOpenCreateVideoActivity(EffectClass effect) {
        Intent intent = new Intent(this, EditMagicalVideoActivity.class);
        intent.putExtra(StringUtils.EFFECT, Parcels.wrap(effect));
        startActivity(intent);
    }
}
