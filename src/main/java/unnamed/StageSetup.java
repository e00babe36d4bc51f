package unnamed;

import main.GameEngine;
import main.TextKeys;

/**
 * Per-level moving platforms built by init for levelIndex 1 to 8.
 */
public final class StageSetup {
    Mover[] platforms;
    int platformCount;
    GameEngine game;
    boolean onPlatform;
    SpriteImage platformImage;
    static int activePlatform;
    private int platformWidth = 64;
    private int platformHeight = 32;

    public StageSetup(GameEngine gameengine)
    {
        // With platformCount 0, reset before init touches no platforms.
        platformCount = 0;
        game = gameengine;
    }

    public final void init() {
        platformImage = new SpriteImage();
        platformImage.load(TextKeys.PNG_PLATFORM);
        // All fields below are written through this alias of this.
        StageSetup setup = this;
        // A level outside 1 to 8 keeps the previous platforms and platformCount, and platformImage
        // is loaded again on every call.
        switch (GameEngine.levelIndex) {
            case 1:
                setup.platformCount = 2;
                setup.platforms = new Mover[ setup.platformCount ];
                for (int i = 0; i < setup.platformCount; i++) {
                    setup.platforms[i] = new Mover();
                    // update runs on each new Mover before configure.
                    setup.platforms[i].update();
                }

                // Every platform shares the 64x32 size; only coordinates and the three byte arguments
                // differ per level.
                setup.platforms[0].configure(671, 688, 671, 512, setup.platformWidth, setup.platformHeight, (byte)3, (byte)3, (byte)30);
                setup.platforms[1].configure(671, 160, 671, 368, setup.platformWidth, setup.platformHeight, (byte)3, (byte)2, (byte)30);
                setup.onPlatform = false;
                break;

            case 2:
                setup.platformCount = 4;
                setup.platforms = new Mover[ setup.platformCount ];
                for (int i = 0; i < setup.platformCount; i++) {
                    setup.platforms[i] = new Mover();
                    setup.platforms[i].update();
                }

                setup.platforms[0].configure(432, 288, 432, 192, setup.platformWidth, setup.platformHeight, (byte)2, (byte)3, (byte)15);
                setup.platforms[1].configure(336, 128, 528, 128, setup.platformWidth, setup.platformHeight, (byte)0, (byte)0, (byte)30);
                setup.platforms[2].configure(608, 240, 624, 160, setup.platformWidth, setup.platformHeight, (byte)2, (byte)3, (byte)15);
                setup.platforms[3].configure(848, 288, 848, 144, setup.platformWidth, setup.platformHeight, (byte)2, (byte)3, (byte)20);
                setup.onPlatform = false;
                break;

            case 3:
                setup.platformCount = 2;
                setup.platforms = new Mover[ setup.platformCount ];
                for (int i = 0; i < setup.platformCount; i++) {
                    setup.platforms[i] = new Mover();
                    setup.platforms[i].update();
                }

                setup.platforms[0].configure(352, 736, 352, 816, setup.platformWidth, setup.platformHeight, (byte)3, (byte)2, (byte)20);
                setup.platforms[1].configure(464, 928, 464, 816, setup.platformWidth, setup.platformHeight, (byte)3, (byte)3, (byte)20);
                setup.onPlatform = false;
                break;

            case 4:
                setup.platformCount = 2;
                setup.platforms = new Mover[ setup.platformCount ];
                for (int i = 0; i < setup.platformCount; i++) {
                    setup.platforms[i] = new Mover();
                    setup.platforms[i].update();
                }

                setup.platforms[0].configure(448, 832, 448, 752, setup.platformWidth, setup.platformHeight, (byte)2, (byte)3, (byte)15);
                setup.platforms[1].configure(352, 672, 352, 752, setup.platformWidth, setup.platformHeight, (byte)3, (byte)2, (byte)15);
                setup.onPlatform = false;
                break;

            case 5:
                setup.platformCount = 3;
                setup.platforms = new Mover[ setup.platformCount ];
                for (int i = 0; i < setup.platformCount; i++) {
                    setup.platforms[i] = new Mover();
                    setup.platforms[i].update();
                }

                setup.platforms[0].configure(512, 653, 512, 382, setup.platformWidth, setup.platformHeight, (byte)2, (byte)3, (byte)40);
                setup.platforms[1].configure(752, 862, 752, 689, setup.platformWidth, setup.platformHeight, (byte)2, (byte)3, (byte)25);
                setup.platforms[2].configure(752, 461, 752, 296, setup.platformWidth, setup.platformHeight, (byte)2, (byte)3, (byte)25);
                setup.onPlatform = false;
                break;

                case 6:
                setup.platformCount = 1;
                setup.platforms = new Mover[ setup.platformCount ];
                for (int i = 0; i < setup.platformCount; i++) {
                    setup.platforms[i] = new Mover();
                    setup.platforms[i].update();
                }

                setup.platforms[0].configure(944, 384, 944, 288, setup.platformWidth, setup.platformHeight, (byte)2, (byte)3, (byte)40);
                // Levels 6 and 7 leave onPlatform as it was; the other levels clear it.
                break;

                case 7:
                setup.platformCount = 3;
                setup.platforms = new Mover[ setup.platformCount ];
                for (int i = 0; i < setup.platformCount; i++) {
                    setup.platforms[i] = new Mover();
                    setup.platforms[i].update();
                }

                setup.platforms[0].configure(352, 192, 352, 272, setup.platformWidth, setup.platformHeight, (byte)3, (byte)2, (byte)20);
                setup.platforms[1].configure(2320, 192, 2512, 192, setup.platformWidth, setup.platformHeight, (byte)0, (byte)0, (byte)40);
                setup.platforms[2].configure(2816, 176, 2656, 176, setup.platformWidth, setup.platformHeight, (byte)1, (byte)1, (byte)40);
                break;

            case 8:
                setup.platformCount = 6;
                setup.platforms = new Mover[ setup.platformCount ];
                for (int i = 0; i < setup.platformCount; i++) {
                    setup.platforms[i] = new Mover();
                    setup.platforms[i].update();
                }

                setup.platforms[0].configure(144, 144, 144, 210, setup.platformWidth, setup.platformHeight, (byte)3, (byte)2, (byte)20);
                setup.platforms[1].configure(272, 144, 272, 80, setup.platformWidth, setup.platformHeight, (byte)2, (byte)3, (byte)20);
                setup.platforms[2].configure(400, 144, 560, 144, setup.platformWidth, setup.platformHeight, (byte)0, (byte)0, (byte)40);
                setup.platforms[3].configure(832, 144, 672, 144, setup.platformWidth, setup.platformHeight, (byte)1, (byte)1, (byte)40);
                setup.platforms[4].configure(960, 144, 960, 80, setup.platformWidth, setup.platformHeight, (byte)2, (byte)3, (byte)20);
                setup.platforms[5].configure(1088, 80, 1088, 170, setup.platformWidth, setup.platformHeight, (byte)3, (byte)2, (byte)20);
                setup.onPlatform = false;
                break;
        }
    }

    /**
     * Calls update again on the current platforms and clears onPlatform; platforms are never rebuilt
     * here.
     */
    public final void reset() {
        for (int i = 0; i < platformCount; i++) {
            platforms[i].update();
        }

        onPlatform = false;
    }
}
