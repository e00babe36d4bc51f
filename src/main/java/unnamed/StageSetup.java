package unnamed;

import main.GameEngine;
import main.TextKeys;

/**
 * Per-level Mover areas built by init for levelIndex 1 to 8.
 */
public final class StageSetup {
    Mover[] areas;
    int areaCount;
    GameEngine game;
    boolean dirty;
    SpriteImage background;
    static int instances;
    private int areaWidth = 64;
    private int areaHeight = 32;

    public StageSetup(GameEngine gameengine)
    {
        // With areaCount 0, reset before init touches no areas.
        areaCount = 0;
        game = gameengine;
    }

    public final void init() {
        background = new SpriteImage();
        background.load(TextKeys.PNG_PLATFORM);
        // All fields below are written through this alias of this.
        StageSetup stagenavigator = this;
        // A level outside 1 to 8 keeps the previous areas and areaCount, and background is loaded
        // again on every call.
        switch (GameEngine.levelIndex) {
            case 1:
                stagenavigator.areaCount = 2;
                stagenavigator.areas = new Mover[ stagenavigator.areaCount ];
                for (int i = 0; i < stagenavigator.areaCount; i++) {
                    stagenavigator.areas[i] = new Mover();
                    // update runs on each new Mover before configure.
                    stagenavigator.areas[i].update();
                }

                // Every area shares the 64x32 size; only coordinates and the three byte arguments
                // differ per level.
                stagenavigator.areas[0].configure(671, 688, 671, 512, stagenavigator.areaWidth, stagenavigator.areaHeight, (byte)3, (byte)3, (byte)30);
                stagenavigator.areas[1].configure(671, 160, 671, 368, stagenavigator.areaWidth, stagenavigator.areaHeight, (byte)3, (byte)2, (byte)30);
                stagenavigator.dirty = false;
                break;

            case 2:
                stagenavigator.areaCount = 4;
                stagenavigator.areas = new Mover[ stagenavigator.areaCount ];
                for (int i = 0; i < stagenavigator.areaCount; i++) {
                    stagenavigator.areas[i] = new Mover();
                    stagenavigator.areas[i].update();
                }

                stagenavigator.areas[0].configure(432, 288, 432, 192, stagenavigator.areaWidth, stagenavigator.areaHeight, (byte)2, (byte)3, (byte)15);
                stagenavigator.areas[1].configure(336, 128, 528, 128, stagenavigator.areaWidth, stagenavigator.areaHeight, (byte)0, (byte)0, (byte)30);
                stagenavigator.areas[2].configure(608, 240, 624, 160, stagenavigator.areaWidth, stagenavigator.areaHeight, (byte)2, (byte)3, (byte)15);
                stagenavigator.areas[3].configure(848, 288, 848, 144, stagenavigator.areaWidth, stagenavigator.areaHeight, (byte)2, (byte)3, (byte)20);
                stagenavigator.dirty = false;
                break;

            case 3:
                stagenavigator.areaCount = 2;
                stagenavigator.areas = new Mover[ stagenavigator.areaCount ];
                for (int i = 0; i < stagenavigator.areaCount; i++) {
                    stagenavigator.areas[i] = new Mover();
                    stagenavigator.areas[i].update();
                }

                stagenavigator.areas[0].configure(352, 736, 352, 816, stagenavigator.areaWidth, stagenavigator.areaHeight, (byte)3, (byte)2, (byte)20);
                stagenavigator.areas[1].configure(464, 928, 464, 816, stagenavigator.areaWidth, stagenavigator.areaHeight, (byte)3, (byte)3, (byte)20);
                stagenavigator.dirty = false;
                break;

            case 4:
                stagenavigator.areaCount = 2;
                stagenavigator.areas = new Mover[ stagenavigator.areaCount ];
                for (int i = 0; i < stagenavigator.areaCount; i++) {
                    stagenavigator.areas[i] = new Mover();
                    stagenavigator.areas[i].update();
                }

                stagenavigator.areas[0].configure(448, 832, 448, 752, stagenavigator.areaWidth, stagenavigator.areaHeight, (byte)2, (byte)3, (byte)15);
                stagenavigator.areas[1].configure(352, 672, 352, 752, stagenavigator.areaWidth, stagenavigator.areaHeight, (byte)3, (byte)2, (byte)15);
                stagenavigator.dirty = false;
                break;

            case 5:
                stagenavigator.areaCount = 3;
                stagenavigator.areas = new Mover[ stagenavigator.areaCount ];
                for (int i = 0; i < stagenavigator.areaCount; i++) {
                    stagenavigator.areas[i] = new Mover();
                    stagenavigator.areas[i].update();
                }

                stagenavigator.areas[0].configure(512, 653, 512, 382, stagenavigator.areaWidth, stagenavigator.areaHeight, (byte)2, (byte)3, (byte)40);
                stagenavigator.areas[1].configure(752, 862, 752, 689, stagenavigator.areaWidth, stagenavigator.areaHeight, (byte)2, (byte)3, (byte)25);
                stagenavigator.areas[2].configure(752, 461, 752, 296, stagenavigator.areaWidth, stagenavigator.areaHeight, (byte)2, (byte)3, (byte)25);
                stagenavigator.dirty = false;
                break;

                case 6:
                stagenavigator.areaCount = 1;
                stagenavigator.areas = new Mover[ stagenavigator.areaCount ];
                for (int i = 0; i < stagenavigator.areaCount; i++) {
                    stagenavigator.areas[i] = new Mover();
                    stagenavigator.areas[i].update();
                }

                stagenavigator.areas[0].configure(944, 384, 944, 288, stagenavigator.areaWidth, stagenavigator.areaHeight, (byte)2, (byte)3, (byte)40);
                // Levels 6 and 7 leave dirty as it was; the other levels clear it.
                break;

                case 7:
                stagenavigator.areaCount = 3;
                stagenavigator.areas = new Mover[ stagenavigator.areaCount ];
                for (int i = 0; i < stagenavigator.areaCount; i++) {
                    stagenavigator.areas[i] = new Mover();
                    stagenavigator.areas[i].update();
                }

                stagenavigator.areas[0].configure(352, 192, 352, 272, stagenavigator.areaWidth, stagenavigator.areaHeight, (byte)3, (byte)2, (byte)20);
                stagenavigator.areas[1].configure(2320, 192, 2512, 192, stagenavigator.areaWidth, stagenavigator.areaHeight, (byte)0, (byte)0, (byte)40);
                stagenavigator.areas[2].configure(2816, 176, 2656, 176, stagenavigator.areaWidth, stagenavigator.areaHeight, (byte)1, (byte)1, (byte)40);
                break;

            case 8:
                stagenavigator.areaCount = 6;
                stagenavigator.areas = new Mover[ stagenavigator.areaCount ];
                for (int i = 0; i < stagenavigator.areaCount; i++) {
                    stagenavigator.areas[i] = new Mover();
                    stagenavigator.areas[i].update();
                }

                stagenavigator.areas[0].configure(144, 144, 144, 210, stagenavigator.areaWidth, stagenavigator.areaHeight, (byte)3, (byte)2, (byte)20);
                stagenavigator.areas[1].configure(272, 144, 272, 80, stagenavigator.areaWidth, stagenavigator.areaHeight, (byte)2, (byte)3, (byte)20);
                stagenavigator.areas[2].configure(400, 144, 560, 144, stagenavigator.areaWidth, stagenavigator.areaHeight, (byte)0, (byte)0, (byte)40);
                stagenavigator.areas[3].configure(832, 144, 672, 144, stagenavigator.areaWidth, stagenavigator.areaHeight, (byte)1, (byte)1, (byte)40);
                stagenavigator.areas[4].configure(960, 144, 960, 80, stagenavigator.areaWidth, stagenavigator.areaHeight, (byte)2, (byte)3, (byte)20);
                stagenavigator.areas[5].configure(1088, 80, 1088, 170, stagenavigator.areaWidth, stagenavigator.areaHeight, (byte)3, (byte)2, (byte)20);
                stagenavigator.dirty = false;
                break;
        }
    }

    /**
     * Calls update again on the current areas and clears dirty; areas are never rebuilt here.
     */
    public final void reset() {
        for (int i = 0; i < areaCount; i++) {
            areas[i].update();
        }

        dirty = false;
    }
}
