/*
 * Builds one VideoPlayer in onCreate, binds it to the layout's PlayerView, prepares the "path"
 * source and starts it. Later lifecycle callbacks pause, restart and release that same player.
 */
package su.gardatro.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.exoplayer2.ui.PlayerView;

import ru.welsavia.channelone.tv1player.player.VideoPlayer;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import su.gardatro.R;

/**
 * Plays the "path" extra through the player library's VideoPlayer; "dvr" marks a recording, so
 * the source is not treated as a live stream.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    private VideoPlayer videoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        String path = getIntent().getStringExtra("path");
        // A missing extra gives false, so a plain path is played as live.
        boolean dvr = getIntent().getBooleanExtra("dvr", false);

        PlayerView playerView = findViewById(R.id.player_view);
        videoPlayer = new VideoPlayer("");
        videoPlayer.setDisplay(playerView);
        videoPlayer.prepareVideo(this, !dvr, true, SourceInfo.createDifferentVideoSourceData(path), null, -1);
        videoPlayer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs straight after onCreate, so on first showing start follows the start
        // in onCreate; later it resumes what onPause paused.
        videoPlayer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player when the activity ends, so its resources are not held after the
        // screen is gone.
        videoPlayer.release();
    }
}
