/*
 * Builds and resets the moving platforms of a level. init picks the platform count and configure
 * arguments from GameEngine.levelIndex, creates that many new Mover objects and resets each before
 * configuring it; reset later resets the same Movers again without configuring them. platformCount
 * and platforms always change together in init, and reset walks only the first platformCount
 * entries, so before init it does nothing. Every configure call receives the shared 64 by 32 size
 * and, as its last byte, a value from 15 to 40.
 */
package unnamed;

import main.GameEngine;
import main.TextKeys;

/**
 * Per-level moving platforms built by init for levelIndex 1 to 8.
 */
public final class StageSetup {
    /**
     * Replaced by a new array in each init for levels 1 to 8, with length equal to platformCount.
     */
    Mover[] platforms;
    /**
     * Number of entries in platforms that reset walks; stays 0 until init runs for a level from 1
     * to 8.
     */
    int platformCount;
    GameEngine game;
    /**
     * Cleared by reset and by init on every level from 1 to 8 except 6 and 7.
     */
    boolean onPlatform;
    /**
     * A new image is created and loaded on each init call, even on levels with no platforms.
     */
    SpriteImage platformImage;
    /**
     * Static, so one value is shared by every StageSetup.
     */
    static int activePlatform;
    /**
     * Passed as width and height to every configure call; neither is changed in this class.
     */
    private int platformWidth = 64;
    private int platformHeight = 32;

    public StageSetup(GameEngine game)
    {
        // With platformCount 0, reset before init touches no platforms.
        platformCount = 0;
        this.game = game;
    }

    /**
     * Call before reset for the level's platforms to exist; a second call replaces the array and
     * the Movers.
     */
    public final void init() {
        platformImage = new SpriteImage();
        platformImage.load(TextKeys.PNG_PLATFORM);
        // A level outside 1 to 8 keeps the previous platforms and platformCount, and platformImage
        // is loaded again on every call.
        switch (GameEngine.levelIndex) {
            case 1:
                this.platformCount = 2;
                this.platforms = new Mover[ this.platformCount ];
                for (int i = 0; i < this.platformCount; i++) {
                    this.platforms[i] = new Mover();
                    // reset runs on each new Mover before configure.
                    this.platforms[i].reset();
                }

                // Every platform shares the 64x32 size; only coordinates and the three byte arguments
                // differ per level.
                this.platforms[0].configure(671, 688, 671, 512, this.platformWidth, this.platformHeight, (byte)3, (byte)3, (byte)30);
                this.platforms[1].configure(671, 160, 671, 368, this.platformWidth, this.platformHeight, (byte)3, (byte)2, (byte)30);
                this.onPlatform = false;
                break;

            case 2:
                // Level 2 has four platforms with last bytes 15, 30, 15 and 20.
                this.platformCount = 4;
                this.platforms = new Mover[ this.platformCount ];
                for (int i = 0; i < this.platformCount; i++) {
                    this.platforms[i] = new Mover();
                    this.platforms[i].reset();
                }

                this.platforms[0].configure(432, 288, 432, 192, this.platformWidth, this.platformHeight, (byte)2, (byte)3, (byte)15);
                this.platforms[1].configure(336, 128, 528, 128, this.platformWidth, this.platformHeight, (byte)0, (byte)0, (byte)30);
                this.platforms[2].configure(608, 240, 624, 160, this.platformWidth, this.platformHeight, (byte)2, (byte)3, (byte)15);
                this.platforms[3].configure(848, 288, 848, 144, this.platformWidth, this.platformHeight, (byte)2, (byte)3, (byte)20);
                this.onPlatform = false;
                break;

            case 3:
                this.platformCount = 2;
                this.platforms = new Mover[ this.platformCount ];
                for (int i = 0; i < this.platformCount; i++) {
                    this.platforms[i] = new Mover();
                    this.platforms[i].reset();
                }

                this.platforms[0].configure(352, 736, 352, 816, this.platformWidth, this.platformHeight, (byte)3, (byte)2, (byte)20);
                this.platforms[1].configure(464, 928, 464, 816, this.platformWidth, this.platformHeight, (byte)3, (byte)3, (byte)20);
                this.onPlatform = false;
                break;

            case 4:
                this.platformCount = 2;
                this.platforms = new Mover[ this.platformCount ];
                for (int i = 0; i < this.platformCount; i++) {
                    this.platforms[i] = new Mover();
                    this.platforms[i].reset();
                }

                this.platforms[0].configure(448, 832, 448, 752, this.platformWidth, this.platformHeight, (byte)2, (byte)3, (byte)15);
                this.platforms[1].configure(352, 672, 352, 752, this.platformWidth, this.platformHeight, (byte)3, (byte)2, (byte)15);
                this.onPlatform = false;
                break;

            case 5:
                // Level 5 has three platforms, the first with last byte 40 and the others 25.
                this.platformCount = 3;
                this.platforms = new Mover[ this.platformCount ];
                for (int i = 0; i < this.platformCount; i++) {
                    this.platforms[i] = new Mover();
                    this.platforms[i].reset();
                }

                this.platforms[0].configure(512, 653, 512, 382, this.platformWidth, this.platformHeight, (byte)2, (byte)3, (byte)40);
                this.platforms[1].configure(752, 862, 752, 689, this.platformWidth, this.platformHeight, (byte)2, (byte)3, (byte)25);
                this.platforms[2].configure(752, 461, 752, 296, this.platformWidth, this.platformHeight, (byte)2, (byte)3, (byte)25);
                this.onPlatform = false;
                break;

                case 6:
                // Level 6 has a single platform.
                this.platformCount = 1;
                this.platforms = new Mover[ this.platformCount ];
                for (int i = 0; i < this.platformCount; i++) {
                    this.platforms[i] = new Mover();
                    this.platforms[i].reset();
                }

                this.platforms[0].configure(944, 384, 944, 288, this.platformWidth, this.platformHeight, (byte)2, (byte)3, (byte)40);
                // Levels 6 and 7 leave onPlatform as it was; the other levels clear it.
                break;

                case 7:
                // Level 7 has three platforms, the second and third with last byte 40.
                this.platformCount = 3;
                this.platforms = new Mover[ this.platformCount ];
                for (int i = 0; i < this.platformCount; i++) {
                    this.platforms[i] = new Mover();
                    this.platforms[i].reset();
                }

                this.platforms[0].configure(352, 192, 352, 272, this.platformWidth, this.platformHeight, (byte)3, (byte)2, (byte)20);
                this.platforms[1].configure(2320, 192, 2512, 192, this.platformWidth, this.platformHeight, (byte)0, (byte)0, (byte)40);
                this.platforms[2].configure(2816, 176, 2656, 176, this.platformWidth, this.platformHeight, (byte)1, (byte)1, (byte)40);
                break;

            case 8:
                // Level 8 has the most platforms, six, so platformCount and the reset loop are
                // largest here.
                this.platformCount = 6;
                this.platforms = new Mover[ this.platformCount ];
                for (int i = 0; i < this.platformCount; i++) {
                    this.platforms[i] = new Mover();
                    this.platforms[i].reset();
                }

                this.platforms[0].configure(144, 144, 144, 210, this.platformWidth, this.platformHeight, (byte)3, (byte)2, (byte)20);
                this.platforms[1].configure(272, 144, 272, 80, this.platformWidth, this.platformHeight, (byte)2, (byte)3, (byte)20);
                this.platforms[2].configure(400, 144, 560, 144, this.platformWidth, this.platformHeight, (byte)0, (byte)0, (byte)40);
                this.platforms[3].configure(832, 144, 672, 144, this.platformWidth, this.platformHeight, (byte)1, (byte)1, (byte)40);
                this.platforms[4].configure(960, 144, 960, 80, this.platformWidth, this.platformHeight, (byte)2, (byte)3, (byte)20);
                this.platforms[5].configure(1088, 80, 1088, 170, this.platformWidth, this.platformHeight, (byte)3, (byte)2, (byte)20);
                this.onPlatform = false;
                break;
        }
    }

    /**
     * Calls reset again on the current platforms and clears onPlatform; platforms are never rebuilt
     * here.
     */
    public final void reset() {
        // Only the first platformCount entries are reset; after init on levels 1 to 8 that is
        // every entry of platforms.
        for (int i = 0; i < platformCount; i++) {
            platforms[i].reset();
        }

        onPlatform = false;
    }
}
