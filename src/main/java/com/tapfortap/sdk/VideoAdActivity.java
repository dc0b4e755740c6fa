package com.tapfortap.sdk;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the video of an MRAID ad full screen (the "url" extra). When it ends it tells
 * MRAIDController to clear the loading background it put over the ad.
 */
public class VideoAdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Noted here too, so the package name used in onDestroy is set even when this activity is
        // the first SDK code to run.
        IdInfo.init(this);

        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                TapForTapLog.e("VideoAdActivity", "Could not play video: " + what);
                finish();
                // Returning true marks the error handled, so VideoView neither shows its own error
                // dialog nor calls the completion listener.
                return true;
            }
        });
        // The "url" extra is required: Uri.parse(null) throws.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sent on every destroy (end, error or leaving early) as a global broadcast whose action
        // is prefixed with the host package name.
        sendBroadcast(new Intent(IdInfo.getPackageName() + ".clearVideoBackground"));
    }
}
