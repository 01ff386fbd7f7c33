package eu.tallelix.sumpy;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;

/**
 * Full-screen player for one fixed local file, opened from the btnDE handler in Ustawienia.
 * Playback starts as soon as the activity is created.
 */
public class exoStrona extends AppCompatActivity {
    SimpleExoPlayer player;
    PlayerView playerView;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_exo_strona);

        // Get the UI views
        playerView = findViewById(R.id.player_view);

        // Create a new player
        player = new SimpleExoPlayer.Builder(this).build();

        // File normalizes the doubled and trailing slashes, giving
        // ".../Download/Sumpy/Video/kura.mp4".
        String path = Environment.getExternalStorageDirectory()+"//Download/Sumpy/Video/kura.mp4/";
        File mFile = new File(path);
        Uri videoURL = Uri.fromFile(mFile);

        // Build the media item.
        MediaItem mediaItem = MediaItem.fromUri(videoURL);

        // Bind the player to the view.
        playerView.setPlayer(player);
        // Set the media item to be played.
        player.setMediaItem(mediaItem);
        // Prepare the player.
        player.prepare();
        // Start the playback.
        player.play();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
        player = null;
    }
}
