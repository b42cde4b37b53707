/*
 * Plays audio feedback: either the default notification ringtone, or spoken numbers assembled from
 * raw resources named "n" plus a value. soundNumber clamps its value, splits values above 100 into
 * a hundreds part and a remainder, and chains two MediaPlayers so that they play back to back.
 * releaseWhenDone frees each player once it finishes playing.
 */
package com.valmeno.salesdroid.utils.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

public class SoundUtils {
    private static String TAG = "SoundUtils";
    /**
     * Global switch read only by soundNumber, so clearing it also silences ringtoneError but not
     * ringtone.
     */
    public static boolean is_sound_active = true;

    public static void ringtone(Context context) {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void ringtoneError(Context context) {
        // 10000 falls in the 101 to 10000 range, so num_1 becomes 10000 with remainder 0, and only
        // n10000 plays.
        soundNumber(10000, context);
    }

    private static void releaseWhenDone(MediaPlayer mp) {
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
    }

    // Plays the raw resource "n<number>"; values above 100 are split into hundreds and remainder
    public static void soundNumber(int sound, Context context) {
        if (!is_sound_active) return;

        // Worked cases: 345 gives num_1 300 and sound 45, so n300 plays and then n45; 1200 plays
        // only n1200; 20000 is clamped to 10000 with num_1 still 0, so it plays n10000 directly; 0
        // or any negative value plays n0.
        int num_1 = 0;
        if (sound >= 0) {
            if (sound > 0 && sound <= 100) {

            } else if (sound > 100 && sound <= 10000) {
                num_1 = sound / 100 * 100;
                int num_2 = sound - num_1;
                sound = num_2;
            } else if (sound > 10000) {
                sound = 10000;
            } else {
                sound = 0;
            }
        } else {
            sound = 0;
        }
        String packageName = context.getPackageName();
        if (num_1 == 0) {
            MediaPlayer mp = MediaPlayer.create(context, context.getResources().getIdentifier("n" + sound, "raw", packageName));
            releaseWhenDone(mp);
            mp.start();
        } else {
            if (num_1 > 0 && sound > 0) {
                MediaPlayer mp = MediaPlayer.create(context, context.getResources().getIdentifier("n" + sound, "raw", packageName));

                MediaPlayer mp1 = MediaPlayer.create(context, context.getResources().getIdentifier("n" + num_1, "raw", packageName));
                // When the hundreds player completes, the system starts the remainder player, so
                // the two numbers play in sequence.
                mp1.setNextMediaPlayer(mp);
                releaseWhenDone(mp);
                releaseWhenDone(mp1);
                mp1.start();
            } else if (num_1 > 0 && sound == 0) {
                MediaPlayer mp = MediaPlayer.create(context, context.getResources().getIdentifier("n" + num_1, "raw", packageName));
                releaseWhenDone(mp);
                mp.start();
            }
        }
    }
}
