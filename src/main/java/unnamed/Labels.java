package unnamed;

import main.TextKeys;

public interface Labels {
    /**
     * Nine entries, the same count as characterFaces. Keep both arrays the same length when editing.
     */
    String[] characterImages = new String[]{TextKeys.PNG_RHAMUS_TWOBELLIES, TextKeys.PNG_WOLFMANS_BROTHER, TextKeys.PNG_MR_TALL, TextKeys.PNG_MR_CREPSLEY, TextKeys.PNG_MADAME_TRUSKA, TextKeys.PNG_GERTHA_TEETH, TextKeys.PNG_GAVNER_PURL, TextKeys.PNG_EVRA_VON, TextKeys.PNG_CORMAC_LIMBS};
    String[] characterFaces = new String[]{TextKeys.PNG_FACE_RHAMUS_TWOBELLIES, TextKeys.PNG_FACE_WOLFMANS_BROTHER, TextKeys.PNG_FACE_MR_TALL, TextKeys.PNG_FACE_MR_CREPSLEY, TextKeys.PNG_FACE_MADAME_TRUSKA, TextKeys.PNG_FACE_GERTHA_TEETH, TextKeys.PNG_FACE_GAVNER_PURL, TextKeys.PNG_FACE_EVRA_VON, TextKeys.PNG_FACE_CORMAC_LIMBS};
    String[][] cutsceneSheets = new String[][]{{TextKeys.PNG_CUTSCENE_1_SPR}, {TextKeys.PNG_CHARACTER_R, TextKeys.PNG_CUTSCENE_2_SPR}, {TextKeys.PNG_CHARACTER_R, TextKeys.PNG_CUTSCENE_3_SPR}, {TextKeys.PNG_CHARACTER_R, TextKeys.PNG_CUTSCENE_4_SPR}, {TextKeys.PNG_CHARACTER_R, TextKeys.PNG_CUTSCENE_5_SPR}};
    /**
     * Indexed by the chosen level, 0-9 (tab 5 lists ten levels). The value becomes
     * GameEngine.loadMode when a level starts.
     */
    int[] levelStartModes = new int[]{2, 0, 0, 2, 0, 0, 2, 0, 2, 0};
    String[] tileSheets = new String[]{TextKeys.PNG_LEVEL_02, TextKeys.PNG_LEVEL_02, TextKeys.PNG_LEVEL_02, TextKeys.PNG_THEATER_TILE, TextKeys.PNG_THEATER_TILE, TextKeys.PNG_THEATER_TILE, TextKeys.PNG_OUTSIDE_CAMP_TILE, TextKeys.PNG_OUTSIDE_CAMP_TILE, TextKeys.PNG_CAMP_TILE, TextKeys.PNG_CAMP_TILE};
}
