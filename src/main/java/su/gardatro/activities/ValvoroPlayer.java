package su.gardatro.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ru.welsavia.channelone.tv1player.player.PlayerLiveFragmentBuilder;
import ru.welsavia.channelone.tv1player.player.ValvoroTVPlayerFragment;
import su.gardatro.R;

/**
 * Hosts the player library's ValvoroTVPlayerFragment for a channel whose "path" extra is a remote
 * config URL; the fragment closes this activity itself on exit or error.
 */
public class ValvoroPlayer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_valvoro_player);

        if (savedInstanceState == null) {
            PlayerLiveFragmentBuilder builder = new PlayerLiveFragmentBuilder();
            builder.buildWithRemoteConfig(getIntent().getStringExtra("path"));
            ValvoroTVPlayerFragment fragment = builder.build();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.player_container, fragment)
                    .commit();
        }
    }
}
