package main;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Holds one Player per sound id 0 to 7. Each play stops everything, rebuilds that id's player from
 * its resource and starts it.
 */
public final class SoundPlayer {
    private Player hitPlayer;
    private Player player7;
    private Player player6;
    private Player player3;
    private Player menuPlayer;
    private Player player5;
    private Player player1;
    private Player player4;
    private InputStream resourceStream;

    /**
     * Ids outside 0 to 7 open the stream but create no player. Any failure is ignored and leaves
     * the previous player in place.
     */
    public final void loadSound(byte soundId, String path) {
        try {
            resourceStream = getClass().getResourceAsStream(path);
            String fileName = path;
            String mimeType = "Corvin";
            // The MIME type comes only from the file extension. Any other extension keeps the
            // initial value.
            if (fileName.endsWith("wav")) {
                mimeType = "audio/x-wav";
            } else if (fileName.endsWith("jts")) {
                mimeType = "audio/x-tone-seq";
            } else if (fileName.endsWith("mid")) {
                mimeType = "audio/midi";
            } else if (fileName.endsWith("amr")) {
                mimeType = "audio/amr";
            }
            String contentType = mimeType;
            switch (soundId) {
                case 0:
                    menuPlayer = Manager.createPlayer(resourceStream, contentType);
                    // The player is realized here so start has less work. Loop count 1 plays the
                    // clip once.
                    menuPlayer.realize();
                    menuPlayer.setLoopCount(1);
                    break;
                case 1:
                    player1 = Manager.createPlayer(resourceStream, contentType);
                    player1.realize();
                    player1.setLoopCount(1);
                    break;
                case 2:
                    hitPlayer = Manager.createPlayer(resourceStream, contentType);
                    hitPlayer.realize();
                    hitPlayer.setLoopCount(1);
                    break;
                case 3:
                    player3 = Manager.createPlayer(resourceStream, contentType);
                    player3.realize();
                    player3.setLoopCount(1);
                    break;
                case 4:
                    player4 = Manager.createPlayer(resourceStream, contentType);
                    player4.realize();
                    player4.setLoopCount(1);
                    break;
                case 5:
                    player5 = Manager.createPlayer(resourceStream, contentType);
                    player5.realize();
                    player5.setLoopCount(1);
                    break;
                case 6:
                    player6 = Manager.createPlayer(resourceStream, contentType);
                    player6.realize();
                    player6.setLoopCount(1);
                    break;
                case 7:
                    player7 = Manager.createPlayer(resourceStream, contentType);
                    player7.realize();
                    player7.setLoopCount(1);
                    break;
            }
        } catch (Exception ex) {
        }

    }

    public final void playSound(byte soundIndex) {
        try {
            switch (soundIndex) {
                case 0:
                    // 400 is Player.STARTED, so a running menu theme is left alone instead of
                    // restarting.
                    if (menuPlayer != null && menuPlayer.getState() == 400)
                        break;
                    System.out.println("i'm here in playsounddddddddddddddd");
                    // Stopping first keeps at most one clip audible. The player is then rebuilt,
                    // because stopAll may have closed or deallocated it.
                    stopAll();
                    loadSound((byte) 0, "/menuTheme.mid");
                    menuPlayer.start();
                    return;
                case 1:
                    stopAll();
                    loadSound((byte) 1, TextKeys.MID_TRIGGER);
                    player1.start();
                    return;
                case 2:
                    stopAll();
                    loadSound((byte) 2, TextKeys.MID_ATTACK);
                    hitPlayer.start();
                    return;
                case 3:
                    stopAll();
                    loadSound((byte) 3, TextKeys.MID_DIE);
                    player3.start();
                    return;
                case 4:
                    stopAll();
                    loadSound((byte) 4, TextKeys.MID_WODDEN_BOX);
                    player4.start();
                    return;
                case 5:
                    stopAll();
                    loadSound((byte) 5, TextKeys.MID_TREASURE_COLLECTED);
                    player5.start();
                    return;
                case 6:
                    stopAll();
                    loadSound((byte) 6, TextKeys.MID_BOSS_DIE);
                    player6.start();
                    return;
                case 7:
                    stopAll();
                    loadSound((byte) 7, TextKeys.MID_ATTACK_SINGLE);
                    player7.start();
                    return;
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Only menuPlayer is closed and nulled. The others are deallocated but kept, and are replaced
     * on their next play. A single try covers all of them, so one exception leaves the remaining
     * players unstopped.
     */
    public final void stopAll() {
        try {
            if (menuPlayer != null) {
                menuPlayer.stop();
                menuPlayer.deallocate();
                menuPlayer.close();
                menuPlayer = null;
            }
            if (hitPlayer != null) {
                hitPlayer.stop();
                hitPlayer.deallocate();
            }
            if (player7 != null) {
                player7.stop();
                player7.deallocate();
            }
            if (player6 != null) {
                player6.stop();
                player6.deallocate();
            }
            if (player3 != null) {
                player3.stop();
                player3.deallocate();
            }
            if (player5 != null) {
                player5.stop();
                player5.deallocate();
            }
            if (player1 != null) {
                player1.stop();
                player1.deallocate();
            }
            if (player4 != null) {
                player4.stop();
                player4.deallocate();
            }
        } catch (Exception ex) {
        }

    }
}
