package utilities;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays the app's short sounds.
 */
public class YouttaMedia {

	Context context;
	MediaPlayer player;

	public YouttaMedia(Context context) {
		this.context = context;
	}

	public void playSound(int rawId) {
		// Releases the previous player first, so only one sound plays and no player is left
		// unreleased.
		stopSound();
		// create returns null when the sound can't be prepared.
		player = MediaPlayer.create(context, rawId);
		if (player != null) {
			player.start();
		}
	}

	public void stopSound() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}
}
