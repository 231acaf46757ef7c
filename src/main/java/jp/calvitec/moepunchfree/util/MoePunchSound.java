/*
 * Plays raw sound resources through MediaPlayer, and every player releases itself when its sound
 * completes. The exclusive calls keep their last player in one static field and release it before
 * they start another. The random variants pick one entry and send it down that same exclusive
 * path.
 */
package jp.calvitec.moepunchfree.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays the R.raw sounds. The exclusive calls share one player: each stops the sound that the
 * previous exclusive call started. soundWithId plays alongside it.
 */
public class MoePunchSound {

    /**
     * This field is shared by every caller in the process. It is null before the first exclusive
     * call, and it is null again after a call whose sound failed to prepare, because play's result
     * is stored as it is.
     */
    private static MediaPlayer exclusivePlayer = null;

    public static void soundWithId(Context context, int id) {
        play(context, id);
    }

    public static void soundExclusiveWithId(Context context, int id) {
        if (exclusivePlayer != null) {
            exclusivePlayer.release();
        }
        exclusivePlayer = play(context, id);
    }

    /**
     * name is the raw resource's entry name, as stored in voice.file_name.
     */
    public static void soundExclusiveWithName(Context context, String name) {
        // The name is looked up among the raw resources of this package.
        soundExclusiveWithId(context, context.getResources().getIdentifier(name, "raw", context.getPackageName()));
    }

    /**
     * Returns the index of the id played, so callers can read their own arrays with it.
     */
    public static int soundExclusiveRandomWithIds(Context context, int[] ids) {
        // Math.random is in [0, 1), so the truncated product runs from 0 to length - 1; with three
        // ids, 0.7 gives 2.1 and so index 2. An empty array throws ArrayIndexOutOfBoundsException
        // on the next line.
        int index = (int) (Math.random() * ids.length);
        soundExclusiveWithId(context, ids[index]);
        return index;
    }

    public static int soundExclusiveRandomWithNames(Context context, String[] names) {
        int index = (int) (Math.random() * names.length);
        soundExclusiveWithName(context, names[index]);
        return index;
    }

    private static MediaPlayer play(Context context, int id) {
        // create returns null when the sound cannot be prepared.
        MediaPlayer player = MediaPlayer.create(context, id);
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    // The player is freed when its sound ends, so callers do not need to keep a
                    // reference to it.
                    mp.release();
                }
            });
            player.start();
        }
        return player;
    }
}
