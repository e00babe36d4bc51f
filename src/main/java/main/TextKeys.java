/*
 * Holds resource name strings as static fields, each given the value of a GameResources field,
 * mostly one of the same name. GameEngine reads PNG_BOX, PNG_BOX_SFX, PNG_MAPOBJECT,
 * PNG_LEVEL123_MAPOBJECT and PNG_TUTORIAL_TEXT when its static path tables are built, and the two
 * main text keys at loading stage 8. Most fields are final; TXT_TEXT_ENGLISH and the ten
 * DAT_..._ENEMY_POS keys are not, so those can be reassigned while the program runs.
 */
package main;

import unnamed.GameResources;

/**
 * Only static fields are declared, so every use goes through the class name; as the class is
 * final, no subtype can add or hide keys under it.
 */
public final class TextKeys {
    /**
     * Final fields here are set once, so if a GameResources field were reassigned later, the copy
     * here would keep the value it had when TextKeys was initialized.
     */
    public static final String PNG_P1 = GameResources.PNG_P1;
    public static final String PNG_CAM_ARROW = GameResources.PNG_CAM_ARROW;
    public static final String PNG_CAM_ICON = GameResources.PNG_CAM_ICON;
    public static final String PNG_PLATFORM = GameResources.PNG_PLATFORM;
    /**
     * PNG_BOX and PNG_BOX_SFX, in that order, make up GameEngine.entityImagePaths.
     */
    public static final String PNG_BOX = GameResources.PNG_BOX;
    public static final String PNG_MENU = GameResources.PNG_MENU;
    public static final String PNG_COPYRIGHT = GameResources.PNG_COPYRIGHT;
    public static final String PNG_SPLASH_HAND = GameResources.PNG_SPLASH_HAND;
    /**
     * PNG_MAPOBJECT starts every row of GameEngine.levelImagePaths.
     */
    public static final String PNG_MAPOBJECT = GameResources.PNG_MAPOBJECT;
    /**
     * This appears only in the first row of GameEngine.levelImagePaths.
     */
    public static final String PNG_TUTORIAL_TEXT = GameResources.PNG_TUTORIAL_TEXT;
    public static final String PNG_LOADING = GameResources.PNG_LOADING;
    public static final String PNG_HUD = GameResources.PNG_HUD;
    public static final String PNG_LOCK = GameResources.PNG_LOCK;
    public static final String PNG_MENU_ARROW = GameResources.PNG_MENU_ARROW;
    public static final String PNG_BOX_SFX = GameResources.PNG_BOX_SFX;
    /**
     * The title, first background and objects keys for level select each take their own
     * GameResources field, unlike the map keys that follow.
     */
    public static final String PNG_LEVEL_SEL_TITLE = GameResources.PNG_LEVEL_SEL_TITLE;
    public static final String PNG_LEVEL_SEL_BG1 = GameResources.PNG_LEVEL_SEL_BG1;
    public static final String PNG_LEVEL_SEL_OBJECTS = GameResources.PNG_LEVEL_SEL_OBJECTS;
    /**
     * The three MAP_01 names hold one and the same value, GameResources.PNG_LEVEL_SEL_MAP_01;
     * giving one of them its own resource means changing only its line.
     */
    public static final String PNG_LEVEL_SEL_MAP_01_A = GameResources.PNG_LEVEL_SEL_MAP_01;
    public static final String PNG_LEVEL_SEL_MAP_01_B = GameResources.PNG_LEVEL_SEL_MAP_01;
    public static final String PNG_LEVEL_SEL_MAP_01_C = GameResources.PNG_LEVEL_SEL_MAP_01;
    /**
     * Likewise all three MAP_02 names share GameResources.PNG_LEVEL_SEL_MAP_02.
     */
    public static final String PNG_LEVEL_SEL_MAP_02_A = GameResources.PNG_LEVEL_SEL_MAP_02;
    public static final String PNG_LEVEL_SEL_MAP_02_B = GameResources.PNG_LEVEL_SEL_MAP_02;
    public static final String PNG_LEVEL_SEL_MAP_02_C = GameResources.PNG_LEVEL_SEL_MAP_02;
    /**
     * The MAP_03 pair shares one value, and so does the MAP_04 pair below.
     */
    public static final String PNG_LEVEL_SEL_MAP_03_A = GameResources.PNG_LEVEL_SEL_MAP_03;
    public static final String PNG_LEVEL_SEL_MAP_03_B = GameResources.PNG_LEVEL_SEL_MAP_03;
    public static final String PNG_LEVEL_SEL_MAP_04_A = GameResources.PNG_LEVEL_SEL_MAP_04;
    public static final String PNG_LEVEL_SEL_MAP_04_B = GameResources.PNG_LEVEL_SEL_MAP_04;
    public static final String PNG_LEVEL_COMPLETE_OBJECTS = GameResources.PNG_LEVEL_COMPLETE_OBJECTS;
    public static final String PNG_TINY = GameResources.PNG_TINY;
    public static final String PNG_NPCSTATUS = GameResources.PNG_NPCSTATUS;
    public static final String PNG_RESPAWNSTAR = GameResources.PNG_RESPAWNSTAR;
    public static final String PNG_CUTSCENE_1_SPR = GameResources.PNG_CUTSCENE_1_SPR;
    /**
     * Unlike its neighbours, this takes GameResources.PNG_CUTSCENE_COMMAN_SPR, a field whose name
     * does not match, so a search in GameResources for PNG_CHARACTER_R finds nothing.
     */
    public static final String PNG_CHARACTER_R = GameResources.PNG_CUTSCENE_COMMAN_SPR;
    public static final String PNG_CUTSCENE_2_SPR = GameResources.PNG_CUTSCENE_2_SPR;
    public static final String PNG_CUTSCENE_3_SPR = GameResources.PNG_CUTSCENE_3_SPR;
    public static final String PNG_CUTSCENE_4_SPR = GameResources.PNG_CUTSCENE_4_SPR;
    public static final String PNG_CUTSCENE_5_SPR = GameResources.PNG_CUTSCENE_5_SPR;
    public static final String PNG_VAMPIRES = GameResources.PNG_VAMPIRES;
    public static final String PNG_THEATER_TILE = GameResources.PNG_THEATER_TILE;
    public static final String PNG_LEVEL_02 = GameResources.PNG_LEVEL_02;
    public static final String PNG_OUTSIDE_CAMP_TILE = GameResources.PNG_OUTSIDE_CAMP_TILE;
    public static final String PNG_CAMP_TILE = GameResources.PNG_CAMP_TILE;
    /**
     * Nine character images; the PNG_FACE_ keys below list the same nine in the same order and
     * then add two more.
     */
    public static final String PNG_CORMAC_LIMBS = GameResources.PNG_CORMAC_LIMBS;
    public static final String PNG_EVRA_VON = GameResources.PNG_EVRA_VON;
    public static final String PNG_WOLFMANS_BROTHER = GameResources.PNG_WOLFMANS_BROTHER;
    public static final String PNG_RHAMUS_TWOBELLIES = GameResources.PNG_RHAMUS_TWOBELLIES;
    public static final String PNG_MR_TALL = GameResources.PNG_MR_TALL;
    public static final String PNG_MR_CREPSLEY = GameResources.PNG_MR_CREPSLEY;
    public static final String PNG_MADAME_TRUSKA = GameResources.PNG_MADAME_TRUSKA;
    public static final String PNG_GERTHA_TEETH = GameResources.PNG_GERTHA_TEETH;
    public static final String PNG_GAVNER_PURL = GameResources.PNG_GAVNER_PURL;
    public static final String PNG_FACE_CORMAC_LIMBS = GameResources.PNG_FACE_CORMAC_LIMBS;
    public static final String PNG_FACE_EVRA_VON = GameResources.PNG_FACE_EVRA_VON;
    public static final String PNG_FACE_WOLFMANS_BROTHER = GameResources.PNG_FACE_WOLFMANS_BROTHER;
    public static final String PNG_FACE_RHAMUS_TWOBELLIES = GameResources.PNG_FACE_RHAMUS_TWOBELLIES;
    public static final String PNG_FACE_MR_TALL = GameResources.PNG_FACE_MR_TALL;
    public static final String PNG_FACE_MR_CREPSLEY = GameResources.PNG_FACE_MR_CREPSLEY;
    public static final String PNG_FACE_MADAME_TRUSKA = GameResources.PNG_FACE_MADAME_TRUSKA;
    public static final String PNG_FACE_GERTHA_TEETH = GameResources.PNG_FACE_GERTHA_TEETH;
    public static final String PNG_FACE_GAVNER_PURL = GameResources.PNG_FACE_GAVNER_PURL;
    /**
     * These last two face keys have no matching entry in the character list above.
     */
    public static final String PNG_FACE_DARREN = GameResources.PNG_FACE_DARREN;
    public static final String PNG_FACE_VAMPIRES = GameResources.PNG_FACE_VAMPIRES;
    public static final String PNG_MANA = GameResources.PNG_MANA;
    public static final String PNG_HEALTH = GameResources.PNG_HEALTH;
    public static final String PNG_OUTSIDE_CAMP_BG = GameResources.PNG_OUTSIDE_CAMP_BG;
    public static final String PNG_CAMP_BG = GameResources.PNG_CAMP_BG;
    public static final String PNG_GRAVEYARD_BG = GameResources.PNG_GRAVEYARD_BG;
    /**
     * Used in the first three rows of GameEngine.levelImagePaths, after PNG_MAPOBJECT.
     */
    public static final String PNG_LEVEL123_MAPOBJECT = GameResources.PNG_LEVEL123_MAPOBJECT;
    /**
     * Ten per-level keys, 01 to 10, the same count as the rows of GameEngine.levelImagePaths,
     * though those rows are built from PNG_MAPOBJECT and PNG_LEVEL123_MAPOBJECT rather than from
     * these.
     */
    public static final String IMP_LEVEL01_MAP_OBJECT = GameResources.IMP_LEVEL01_MAP_OBJECT;
    public static final String IMP_LEVEL02_MAP_OBJECT = GameResources.IMP_LEVEL02_MAP_OBJECT;
    public static final String IMP_LEVEL03_MAP_OBJECT = GameResources.IMP_LEVEL03_MAP_OBJECT;
    public static final String IMP_LEVEL04_MAP_OBJECT = GameResources.IMP_LEVEL04_MAP_OBJECT;
    public static final String IMP_LEVEL05_MAP_OBJECT = GameResources.IMP_LEVEL05_MAP_OBJECT;
    public static final String IMP_LEVEL06_MAP_OBJECT = GameResources.IMP_LEVEL06_MAP_OBJECT;
    public static final String IMP_LEVEL07_MAP_OBJECT = GameResources.IMP_LEVEL07_MAP_OBJECT;
    public static final String IMP_LEVEL08_MAP_OBJECT = GameResources.IMP_LEVEL08_MAP_OBJECT;
    public static final String IMP_LEVEL09_MAP_OBJECT = GameResources.IMP_LEVEL09_MAP_OBJECT;
    public static final String IMP_LEVEL10_MAP_OBJECT = GameResources.IMP_LEVEL10_MAP_OBJECT;
    /**
     * Shares the MAPOBJECT part of its name with PNG_MAPOBJECT, which begins every row of
     * GameEngine.levelImagePaths, but this ANI_ key appears in neither GameEngine table.
     */
    public static final String ANI_MAPOBJECT = GameResources.ANI_MAPOBJECT;
    public static final String ANI_INPLACE = GameResources.ANI_INPLACE;
    /**
     * Ten map data keys, one for each level number from 01 to 10, all final, unlike the
     * enemy-position keys further down.
     */
    public static final String DAT_LEVEL_01_MAPDATA = GameResources.DAT_LEVEL_01_MAPDATA;
    public static final String DAT_LEVEL_02_MAPDATA = GameResources.DAT_LEVEL_02_MAPDATA;
    public static final String DAT_LEVEL_03_MAPDATA = GameResources.DAT_LEVEL_03_MAPDATA;
    public static final String DAT_LEVEL_04_MAPDATA = GameResources.DAT_LEVEL_04_MAPDATA;
    public static final String DAT_LEVEL_05_MAPDATA = GameResources.DAT_LEVEL_05_MAPDATA;
    public static final String DAT_LEVEL_06_MAPDATA = GameResources.DAT_LEVEL_06_MAPDATA;
    public static final String DAT_LEVEL_07_MAPDATA = GameResources.DAT_LEVEL_07_MAPDATA;
    public static final String DAT_LEVEL_08_MAPDATA = GameResources.DAT_LEVEL_08_MAPDATA;
    public static final String DAT_LEVEL_09_MAPDATA = GameResources.DAT_LEVEL_09_MAPDATA;
    public static final String DAT_LEVEL_10_MAPDATA = GameResources.DAT_LEVEL_10_MAPDATA;
    /**
     * Not final. GameEngine reads it at loading stage 8 to size and fill textLines, so assigning
     * another text resource before that stage changes which text is loaded.
     */
    public static String TXT_TEXT_ENGLISH = GameResources.TXT_TEXT_ENGLISH;
    /**
     * Counted and loaded into GameEngine.languageLines at loading stage 8.
     */
    public static final String TXT_TEXT_LANGUAGES = GameResources.TXT_TEXT_LANGUAGES;
    /**
     * These text keys are not read by GameEngine's stage 8, which counts and loads only
     * TXT_TEXT_ENGLISH and TXT_TEXT_LANGUAGES.
     */
    public static final String TXT_TEXT_CUTSCENE = GameResources.TXT_TEXT_CUTSCENE;
    public static final String TXT_LEVEL_SEL_OBJ = GameResources.TXT_LEVEL_SEL_OBJ;
    public static final String TXT_LEVEL_COMPLETE_OBJ = GameResources.TXT_LEVEL_COMPLETE_OBJ;
    /**
     * Shares the BOX_SFX part of its name with PNG_BOX_SFX, but only the PNG key is an entry of
     * GameEngine.entityImagePaths.
     */
    public static final String ANI_BOX_SFX = GameResources.ANI_BOX_SFX;
    public static final String ANI_TINY = GameResources.ANI_TINY;


    /**
     * Names are used as spelled here, so a reference to the wooden box key must use MID_WODDEN_BOX
     * exactly.
     */
    public static final String MID_TRIGGER = GameResources.MID_TRIGGER;
    public static final String MID_DIE = GameResources.MID_DIE;
    public static final String MID_BOSS_DIE = GameResources.MID_BOSS_DIE;
    public static final String MID_TREASURE_COLLECTED = GameResources.MID_TREASURE_COLLECTED;
    public static final String MID_ATTACK_SINGLE = GameResources.MID_ATTACK_SINGLE;
    public static final String MID_ATTACK = GameResources.MID_ATTACK;
    public static final String MID_WODDEN_BOX = GameResources.MID_WODDEN_BOX;

    /**
     * Numbered 1 to 5 like the PNG_CUTSCENE sprite keys, whose run also holds PNG_CHARACTER_R
     * between the first and the second.
     */
    public static final String ANI_CUTSCENE_1= GameResources.ANI_CUTSCENE_1;
    public static final String ANI_CUTSCENE_2 = GameResources.ANI_CUTSCENE_2;
    public static final String ANI_CUTSCENE_3= GameResources.ANI_CUTSCENE_3;
    public static final String ANI_CUTSCENE_4= GameResources.ANI_CUTSCENE_4;
    public static final String ANI_CUTSCENE_5= GameResources.ANI_CUTSCENE_5;
    public static final String ANI_VAMPIRES= GameResources.ANI_VAMPIRES;

    /**
     * Not final: assigning one of these before it is read points that level at another resource,
     * and the change stays for as long as the class is loaded, since nothing here resets it.
     */
    public static  String DAT_LEVEL_01_ENEMY_POS= GameResources.DAT_LEVEL_01_ENEMY_POS;
    public static  String DAT_LEVEL_02_ENEMY_POS= GameResources.DAT_LEVEL_02_ENEMY_POS;
    public static  String DAT_LEVEL_03_ENEMY_POS= GameResources.DAT_LEVEL_03_ENEMY_POS;
    public static  String DAT_LEVEL_04_ENEMY_POS= GameResources.DAT_LEVEL_04_ENEMY_POS;
    public static  String DAT_LEVEL_05_ENEMY_POS= GameResources.DAT_LEVEL_05_ENEMY_POS;
    public static  String DAT_LEVEL_06_ENEMY_POS= GameResources.DAT_LEVEL_06_ENEMY_POS;
    public static  String DAT_LEVEL_07_ENEMY_POS= GameResources.DAT_LEVEL_07_ENEMY_POS;
    public static  String DAT_LEVEL_08_ENEMY_POS= GameResources.DAT_LEVEL_08_ENEMY_POS;
    public static  String DAT_LEVEL_09_ENEMY_POS= GameResources.DAT_LEVEL_09_ENEMY_POS;
    /**
     * The run ends at 10, as do the IMP_ and MAPDATA runs above, so an eleventh level number would
     * need a key added to all three.
     */
    public static  String DAT_LEVEL_10_ENEMY_POS= GameResources.DAT_LEVEL_10_ENEMY_POS;


}
