/*
 * Plays game sounds through Mobile Media API players, one player field per sound id 0 to 7.
 * loadSound opens a resource, picks a MIME type from the file extension, and creates and realizes
 * the player for that id. playSound stops all players, reloads the requested sound from its fixed
 * path and starts it, so only one sound plays at a time. stopAll stops and deallocates the
 * players; only the menu player is also closed and cleared.
 */
package main;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {
    /**
     * Each player field stays null until its id is first loaded.
     */
    private Player attackPlayer;
    private Player attackSinglePlayer;
    private Player bossDiePlayer;
    private Player diePlayer;
    private Player menuPlayer;
    private Player treasurePlayer;
    private Player triggerPlayer;
    private Player boxPlayer;
    /**
     * Holds the stream of the most recent load only; each call to loadSound overwrites it.
     */
    private InputStream resourceStream;

    /**
     * The extension test looks at the end of the path, so "/menuTheme.mid" gives audio/midi. An id
     * outside 0 to 7 creates no player, but the stream is still opened. Every exception is
     * swallowed, and a failed createPlayer leaves that field at its previous value.
     */
    public final void loadSound(byte soundId, String path) {
        try {
            resourceStream = getClass().getResourceAsStream(path);
            String mimeType = "Corvin";
            if (path.endsWith("wav")) {
                mimeType = "audio/x-wav";
            } else if (path.endsWith("jts")) {
                mimeType = "audio/x-tone-seq";
            } else if (path.endsWith("mid")) {
                mimeType = "audio/midi";
            } else if (path.endsWith("amr")) {
                mimeType = "audio/amr";
            }
            switch (soundId) {
                case 0:
                    menuPlayer = Manager.createPlayer(resourceStream, mimeType);
                    menuPlayer.realize();
                    // A loop count of 1 plays the clip once per start.
                    menuPlayer.setLoopCount(1);
                    break;
                case 1:
                    triggerPlayer = Manager.createPlayer(resourceStream, mimeType);
                    triggerPlayer.realize();
                    triggerPlayer.setLoopCount(1);
                    break;
                case 2:
                    attackPlayer = Manager.createPlayer(resourceStream, mimeType);
                    attackPlayer.realize();
                    attackPlayer.setLoopCount(1);
                    break;
                case 3:
                    diePlayer = Manager.createPlayer(resourceStream, mimeType);
                    diePlayer.realize();
                    diePlayer.setLoopCount(1);
                    break;
                case 4:
                    boxPlayer = Manager.createPlayer(resourceStream, mimeType);
                    boxPlayer.realize();
                    boxPlayer.setLoopCount(1);
                    break;
                case 5:
                    treasurePlayer = Manager.createPlayer(resourceStream, mimeType);
                    treasurePlayer.realize();
                    treasurePlayer.setLoopCount(1);
                    break;
                case 6:
                    bossDiePlayer = Manager.createPlayer(resourceStream, mimeType);
                    bossDiePlayer.realize();
                    bossDiePlayer.setLoopCount(1);
                    break;
                case 7:
                    attackSinglePlayer = Manager.createPlayer(resourceStream, mimeType);
                    attackSinglePlayer.realize();
                    attackSinglePlayer.setLoopCount(1);
                    break;
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Each case reloads its sound before starting it, so it plays from the beginning and cuts off
     * anything else playing. Every exception is swallowed, including one from starting a player
     * that failed to load, and nothing plays then. Ids outside 0 to 7 do nothing.
     */
    public final void playSound(byte soundIndex) {
        try {
            switch (soundIndex) {
                case 0:
                    // A running menu theme is left alone instead of restarting.
                    if (menuPlayer != null && menuPlayer.getState() == Player.STARTED)
                        break;
                    System.out.println("i'm here in playsounddddddddddddddd");
                    // stopAll closes and nulls the menu player, so loadSound builds a new one for
                    // this start.
                    stopAll();
                    loadSound((byte) 0, "/menuTheme.mid");
                    menuPlayer.start();
                    return;
                case 1:
                    stopAll();
                    loadSound((byte) 1, TextKeys.MID_TRIGGER);
                    triggerPlayer.start();
                    return;
                case 2:
                    stopAll();
                    loadSound((byte) 2, TextKeys.MID_ATTACK);
                    attackPlayer.start();
                    return;
                case 3:
                    stopAll();
                    loadSound((byte) 3, TextKeys.MID_DIE);
                    diePlayer.start();
                    return;
                case 4:
                    stopAll();
                    loadSound((byte) 4, TextKeys.MID_WODDEN_BOX);
                    boxPlayer.start();
                    return;
                case 5:
                    stopAll();
                    loadSound((byte) 5, TextKeys.MID_TREASURE_COLLECTED);
                    treasurePlayer.start();
                    return;
                case 6:
                    stopAll();
                    loadSound((byte) 6, TextKeys.MID_BOSS_DIE);
                    bossDiePlayer.start();
                    return;
                case 7:
                    stopAll();
                    loadSound((byte) 7, TextKeys.MID_ATTACK_SINGLE);
                    attackSinglePlayer.start();
                    return;
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Only the menu player is closed and set to null; the other players are deallocated but kept,
     * so their fields stay non-null. One try block covers all of them, so an exception from one
     * player leaves the players after it still running.
     */
    public final void stopAll() {
        try {
            if (menuPlayer != null) {
                menuPlayer.stop();
                menuPlayer.deallocate();
                menuPlayer.close();
                menuPlayer = null;
            }
            if (attackPlayer != null) {
                attackPlayer.stop();
                attackPlayer.deallocate();
            }
            if (attackSinglePlayer != null) {
                attackSinglePlayer.stop();
                attackSinglePlayer.deallocate();
            }
            if (bossDiePlayer != null) {
                bossDiePlayer.stop();
                bossDiePlayer.deallocate();
            }
            if (diePlayer != null) {
                diePlayer.stop();
                diePlayer.deallocate();
            }
            if (treasurePlayer != null) {
                treasurePlayer.stop();
                treasurePlayer.deallocate();
            }
            if (triggerPlayer != null) {
                triggerPlayer.stop();
                triggerPlayer.deallocate();
            }
            if (boxPlayer != null) {
                boxPlayer.stop();
                boxPlayer.deallocate();
            }
        } catch (Exception ex) {
        }

    }
}
