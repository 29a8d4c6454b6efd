/*
 * Plays the MP4 URL from the "stream_url" extra in a landscape, full-screen ExoPlayer view. Every
 * HTTP request goes through a progressive source that adds one fixed Referer header. The player is
 * built and started in onCreate and released in onDestroy.
 */
package com.dalvaria.iboxtv.WeCima;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.ui.PlayerView;

import com.dalvaria.iboxtv.R;

import java.util.HashMap;
import java.util.Map;

public class ExternalCimaPlayerActivity extends AppCompatActivity {

    private PlayerView playerView;
    private ExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_cima_player);

        // Set landscape mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Remove status bar for fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Pads the root view by the system-bar insets so the player is not drawn under the bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        playerView = findViewById(R.id.player_view);
        playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS);

        player = new ExoPlayer.Builder(this).build();
        playerView.setPlayer(player);

        String url = getIntent().getExtras().getString("stream_url");
        MediaItem mediaItem= MediaItem.fromUri(Uri.parse(url));

        Map<String, String> headers = new HashMap<>();
        // The data source factory adds this header to every request it makes, whatever page the
        // URL came from.
        headers.put("Referer", "https://wecima.show/");

        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory()
                .setDefaultRequestProperties(headers);

        // A progressive source reads a single media file such as MP4 directly, with no manifest.
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(mediaItem);

        player.setMediaSource(mediaSource);
        // play() only sets play-when-ready, so playback starts by itself once prepare has buffered
        // enough.
        player.prepare();
        // Auto play the video
        player.play();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing frees the decoders and network connections, and clearing the field makes a
        // second call harmless.
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
