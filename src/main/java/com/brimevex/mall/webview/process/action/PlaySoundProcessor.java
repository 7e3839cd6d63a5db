/*
 * Plays one sound at a time for "playSound": each request releases the player kept in mPlayer,
 * builds a new MediaPlayer for the url, prepares it asynchronously and starts it once prepared.
 * Completion, a player error or a setup exception each release the player and answer through
 * BaseActionProcess's callback; release() stops it too.
 */
package com.brimevex.mall.webview.process.action;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.brimevex.mall.business.home.view.MTWebView;

import java.util.Map;

/**
 * 播放声音: plays the sound at {url} (one at a time) and answers {"result": 1} when it has played,
 * {"result": 0} when it cannot be played.
 */
public class PlaySoundProcessor extends BaseActionProcess {

    private MediaPlayer mPlayer;

    @Override
    public String action() {
        return "playSound";
    }

    @Override
    protected void onProcess(MTWebView webView, Map<String, Object> data, String callback) {
        stop();
        String url = ActionArgs.string(data, "url");
        if (TextUtils.isEmpty(url)) {
            callback(ActionPages.fail("no url"));
            return;
        }
        MediaPlayer player = new MediaPlayer();
        // Stored before setup so that stop() on the error paths releases this player.
        mPlayer = player;
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            player.setDataSource(url);
            player.setOnPreparedListener(MediaPlayer::start);
            player.setOnCompletionListener(mp -> {
                stop();
                callback(ActionArgs.result(1));
            });
            player.setOnErrorListener((mp, what, extra) -> {
                stop();
                callback(ActionPages.fail("play error " + what));
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener, which would answer a second time.
                return true;
            });
            player.prepareAsync();
        } catch (Exception e) {
            stop();
            callback(ActionPages.fail(e.getMessage()));
        }
    }

    private void stop() {
        if (mPlayer != null) {
            mPlayer.release();
            // Setting the field to null lets stop run again without releasing the same player
            // twice.
            mPlayer = null;
        }
    }

    @Override
    public void release() {
        stop();
        super.release();
    }
}
