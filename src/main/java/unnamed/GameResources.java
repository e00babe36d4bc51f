/*
 * Gathers the program's resource paths as string constants: animation, map, image, level-object,
 * menu and stats data, sound and text files. Each path joins a directory prefix to an uppercase
 * file name and then lowercases the whole result. Every directory prefix here is "/", so every
 * path points to the resource root. Because toLowerCase is a method call, none of the path strings
 * is a compile-time constant. They are all set when the interface is initialized, in textual
 * order, and TXT_TEXT_LANGUAGES is produced by a static helper at that same moment.
 */
package unnamed;

public interface GameResources {
	/**
	 * These five prefixes are plain string literals and so are compile-time constants, which means
	 * code that reads them directly has the value copied in when it is compiled. Changing one here
	 * moves only the paths built from that prefix below, and other classes must be recompiled to
	 * see the new value.
	 */
	public static final String ANIMATION_DATA_FILE_DIR = "/";
	public static final String MAP_DATA_FILE_DIR = "/";
	public static final String IMAGE_DIR = "/";
	public static final String SOUND_DIR = "/";
	public static final String DATA_DIR = "/";
	
	
	/**
	 * Lowercasing runs after concatenation, so "/" + "BOX_SFX.ani" becomes "/box_sfx.ani". Any
	 * lookup made with these strings therefore uses the lowercase form, and the packaged files
	 * must carry those exact lowercase names wherever names are case-sensitive.
	 */
	public static final String ANI_BOX_SFX = (ANIMATION_DATA_FILE_DIR + "BOX_SFX.ani").toLowerCase();
	public static final String ANI_CUTSCENE_1 = (ANIMATION_DATA_FILE_DIR + "CUTSCENE1.ani").toLowerCase();
	public static final String ANI_CUTSCENE_2 = (ANIMATION_DATA_FILE_DIR + "CUTSCENE2.ani").toLowerCase();
	public static final String ANI_CUTSCENE_3 = (ANIMATION_DATA_FILE_DIR + "CUTSCENE3.ani").toLowerCase();
	public static final String ANI_CUTSCENE_4 = (ANIMATION_DATA_FILE_DIR + "CUTSCENE4.ani").toLowerCase();
	public static final String ANI_CUTSCENE_5 = (ANIMATION_DATA_FILE_DIR + "CUTSCENE5.ani").toLowerCase();
	public static final String ANI_INPLACE = (ANIMATION_DATA_FILE_DIR + "INPLACE.ani").toLowerCase();
	public static final String ANI_MAPOBJECT = (ANIMATION_DATA_FILE_DIR + "MAPOBJECT.ani").toLowerCase();
	public static final String ANI_TINY = (ANIMATION_DATA_FILE_DIR + "TINY.ani").toLowerCase();
	public static final String ANI_VAMPIRES = (ANIMATION_DATA_FILE_DIR + "VAMPIRES.ani").toLowerCase();
	
	
	/**
	 * Levels 01 to 10 each have a pair of files, ENEMY_POS and MAPDATA, both under
	 * MAP_DATA_FILE_DIR. For example, level 03 resolves to "/level_03_enemy_pos.dat" and
	 * "/level_03_mapdata.dat". Adding a level means adding both constants of the pair.
	 */
	public static final String DAT_LEVEL_01_ENEMY_POS = (MAP_DATA_FILE_DIR + "LEVEL_01_ENEMY_POS.dat").toLowerCase();
	public static final String DAT_LEVEL_01_MAPDATA = (MAP_DATA_FILE_DIR + "LEVEL_01_MAPDATA.dat").toLowerCase();
	public static final String DAT_LEVEL_02_ENEMY_POS = (MAP_DATA_FILE_DIR + "LEVEL_02_ENEMY_POS.dat").toLowerCase();
	public static final String DAT_LEVEL_02_MAPDATA = (MAP_DATA_FILE_DIR + "LEVEL_02_MAPDATA.dat").toLowerCase();
	public static final String DAT_LEVEL_03_ENEMY_POS = (MAP_DATA_FILE_DIR + "LEVEL_03_ENEMY_POS.dat").toLowerCase();
	public static final String DAT_LEVEL_03_MAPDATA = (MAP_DATA_FILE_DIR + "LEVEL_03_MAPDATA.dat").toLowerCase();
	public static final String DAT_LEVEL_04_ENEMY_POS = (MAP_DATA_FILE_DIR + "LEVEL_04_ENEMY_POS.dat").toLowerCase();
	public static final String DAT_LEVEL_04_MAPDATA = (MAP_DATA_FILE_DIR + "LEVEL_04_MAPDATA.dat").toLowerCase();
	public static final String DAT_LEVEL_05_ENEMY_POS = (MAP_DATA_FILE_DIR + "LEVEL_05_ENEMY_POS.dat").toLowerCase();
	public static final String DAT_LEVEL_05_MAPDATA = (MAP_DATA_FILE_DIR + "LEVEL_05_MAPDATA.dat").toLowerCase();
	public static final String DAT_LEVEL_06_ENEMY_POS = (MAP_DATA_FILE_DIR + "LEVEL_06_ENEMY_POS.dat").toLowerCase();
	public static final String DAT_LEVEL_06_MAPDATA = (MAP_DATA_FILE_DIR + "LEVEL_06_MAPDATA.dat").toLowerCase();
	public static final String DAT_LEVEL_07_ENEMY_POS = (MAP_DATA_FILE_DIR + "LEVEL_07_ENEMY_POS.dat").toLowerCase();
	public static final String DAT_LEVEL_07_MAPDATA = (MAP_DATA_FILE_DIR + "LEVEL_07_MAPDATA.dat").toLowerCase();
	public static final String DAT_LEVEL_08_ENEMY_POS = (MAP_DATA_FILE_DIR + "LEVEL_08_ENEMY_POS.dat").toLowerCase();
	public static final String DAT_LEVEL_08_MAPDATA = (MAP_DATA_FILE_DIR + "LEVEL_08_MAPDATA.dat").toLowerCase();
	public static final String DAT_LEVEL_09_ENEMY_POS = (MAP_DATA_FILE_DIR + "LEVEL_09_ENEMY_POS.dat").toLowerCase();
	public static final String DAT_LEVEL_09_MAPDATA = (MAP_DATA_FILE_DIR + "LEVEL_09_MAPDATA.dat").toLowerCase();
	public static final String DAT_LEVEL_10_ENEMY_POS = (MAP_DATA_FILE_DIR + "LEVEL_10_ENEMY_POS.dat").toLowerCase();
	public static final String DAT_LEVEL_10_MAPDATA = (MAP_DATA_FILE_DIR + "LEVEL_10_MAPDATA.dat").toLowerCase();
	
	
	/**
	 * Image paths all share IMAGE_DIR, so "/" + "CAMP_BG.png" becomes "/camp_bg.png". The list is
	 * kept in alphabetical order by file name, which keeps a new entry easy to place and a
	 * duplicate easy to spot.
	 */
	public static final String PNG_BOX = (IMAGE_DIR + "BOX.png").toLowerCase();
	public static final String PNG_BOX_SFX = (IMAGE_DIR + "BOX_SFX.png").toLowerCase();
	public static final String PNG_CAMP_BG = (IMAGE_DIR + "CAMP_BG.png").toLowerCase();
	public static final String PNG_CAMP_TILE = (IMAGE_DIR + "CAMP_TILE.png").toLowerCase();
	public static final String PNG_CAM_ARROW = (IMAGE_DIR + "CAM_ARROW.png").toLowerCase();
	public static final String PNG_CAM_ICON = (IMAGE_DIR + "CAM_ICON.png").toLowerCase();
	public static final String PNG_COPYRIGHT = (IMAGE_DIR + "COPYRIGHT.png").toLowerCase();
	public static final String PNG_CORMAC_LIMBS = (IMAGE_DIR + "CORMAC_LIMBS.png").toLowerCase();
	public static final String PNG_CUTSCENE_1_SPR = (IMAGE_DIR + "CUTSCENE_1_SPR.png").toLowerCase();
	public static final String PNG_CUTSCENE_2_SPR = (IMAGE_DIR + "CUTSCENE_2_SPR.png").toLowerCase();
	public static final String PNG_CUTSCENE_3_SPR = (IMAGE_DIR + "CUTSCENE_3_SPR.png").toLowerCase();
	public static final String PNG_CUTSCENE_4_SPR = (IMAGE_DIR + "CUTSCENE_4_SPR.png").toLowerCase();
	public static final String PNG_CUTSCENE_5_SPR = (IMAGE_DIR + "CUTSCENE_5_SPR.png").toLowerCase();
	public static final String PNG_CUTSCENE_COMMAN_SPR = (IMAGE_DIR + "CUTSCENE_COMMAN_SPR.png").toLowerCase();
	public static final String PNG_EVRA_VON = (IMAGE_DIR + "EVRA_VON.png").toLowerCase();
	/**
	 * The FACE_ entries are separate files from the same-named body sheets further down. For
	 * example, PNG_FACE_MR_TALL resolves to "/face_mr_tall.png" while PNG_MR_TALL resolves to
	 * "/mr_tall.png", so the two never collide after lowercasing.
	 */
	public static final String PNG_FACE_CORMAC_LIMBS = (IMAGE_DIR + "FACE_CORMAC_LIMBS.png").toLowerCase();
	public static final String PNG_FACE_DARREN = (IMAGE_DIR + "FACE_DARREN.png").toLowerCase();
	public static final String PNG_FACE_EVRA_VON = (IMAGE_DIR + "FACE_EVRA_VON.png").toLowerCase();
	public static final String PNG_FACE_GAVNER_PURL = (IMAGE_DIR + "FACE_GAVNER_PURL.png").toLowerCase();
	public static final String PNG_FACE_GERTHA_TEETH = (IMAGE_DIR + "FACE_GERTHA_TEETH.png").toLowerCase();
	public static final String PNG_FACE_MADAME_TRUSKA = (IMAGE_DIR + "FACE_MADAME_TRUSKA.png").toLowerCase();
	public static final String PNG_FACE_MR_CREPSLEY = (IMAGE_DIR + "FACE_MR_CREPSLEY.png").toLowerCase();
	public static final String PNG_FACE_MR_TALL = (IMAGE_DIR + "FACE_MR_TALL.png").toLowerCase();
	public static final String PNG_FACE_RHAMUS_TWOBELLIES = (IMAGE_DIR + "FACE_RHAMUS_TWOBELLIES.png").toLowerCase();
	public static final String PNG_FACE_VAMPIRES = (IMAGE_DIR + "FACE_VAMPIRES.png").toLowerCase();
	public static final String PNG_FACE_WOLFMANS_BROTHER = (IMAGE_DIR + "FACE_WOLFMANS_BROTHER.png").toLowerCase();
	/**
	 * The three font images are distinct files only through their size and colour suffixes. They
	 * lowercase to "/font_big_red.png", "/font_big_white.png" and "/font_small_white.png".
	 */
	public static final String PNG_FONT_BIG_RED = (IMAGE_DIR + "FONT_BIG_RED.png").toLowerCase();
	public static final String PNG_FONT_BIG_WHITE = (IMAGE_DIR + "FONT_BIG_WHITE.png").toLowerCase();
	public static final String PNG_FONT_SMALL_WHITE = (IMAGE_DIR + "FONT_SMALL_WHITE.png").toLowerCase();
	public static final String PNG_GAVNER_PURL = (IMAGE_DIR + "GAVNER_PURL.png").toLowerCase();
	public static final String PNG_GERTHA_TEETH = (IMAGE_DIR + "GERTHA_TEETH.png").toLowerCase();
	public static final String PNG_GRAVEYARD_BG = (IMAGE_DIR + "GRAVEYARD_BG.png").toLowerCase();
	public static final String PNG_HEALTH = (IMAGE_DIR + "HEALTH.png").toLowerCase();
	public static final String PNG_HUD = (IMAGE_DIR + "HUD.png").toLowerCase();
	public static final String PNG_LEVEL123_MAPOBJECT = (IMAGE_DIR + "LEVEL123_MAPOBJECT.png").toLowerCase();
	public static final String PNG_LEVEL_02 = (IMAGE_DIR + "LEVEL_02.png").toLowerCase();
	public static final String PNG_LEVEL_COMPLETE_OBJECTS = (IMAGE_DIR + "LEVEL_COMPLETE_OBJECTS.png").toLowerCase();
	public static final String PNG_LEVEL_SEL_BG1 = (IMAGE_DIR + "LEVEL_SEL_BG1.png").toLowerCase();
	/**
	 * Only four LEVEL_SEL_MAP images exist (01 to 04), while the data files cover ten levels. Code
	 * that indexes these by level number has to stay within the four constants defined here.
	 */
	public static final String PNG_LEVEL_SEL_MAP_01 = (IMAGE_DIR + "LEVEL_SEL_MAP_01.png").toLowerCase();
	public static final String PNG_LEVEL_SEL_MAP_02 = (IMAGE_DIR + "LEVEL_SEL_MAP_02.png").toLowerCase();
	public static final String PNG_LEVEL_SEL_MAP_03 = (IMAGE_DIR + "LEVEL_SEL_MAP_03.png").toLowerCase();
	public static final String PNG_LEVEL_SEL_MAP_04 = (IMAGE_DIR + "LEVEL_SEL_MAP_04.png").toLowerCase();
	public static final String PNG_LEVEL_SEL_OBJECTS = (IMAGE_DIR + "LEVEL_SEL_OBJECTS.png").toLowerCase();
	public static final String PNG_LEVEL_SEL_TITLE = (IMAGE_DIR + "LEVEL_SEL_TITLE.png").toLowerCase();
	public static final String PNG_LOADING = (IMAGE_DIR + "LOADING.png").toLowerCase();
	public static final String PNG_LOCK = (IMAGE_DIR + "LOCK.png").toLowerCase();
	public static final String PNG_MADAME_TRUSKA = (IMAGE_DIR + "MADAME_TRUSKA.png").toLowerCase();
	public static final String PNG_MANA = (IMAGE_DIR + "MANA.png").toLowerCase();
	public static final String PNG_MAPOBJECT = (IMAGE_DIR + "MAPOBJECT.png").toLowerCase();
	
	/**
	 * MENU.png lowercases to "/menu.png". It shares a base name with JFN_MENU, but the different
	 * extension keeps the two paths apart.
	 */
	public static final String PNG_MENU = (IMAGE_DIR + "MENU.png").toLowerCase();
	public static final String PNG_MENU_ARROW = (IMAGE_DIR + "MENU_ARROW.png").toLowerCase();
	public static final String PNG_MR_CREPSLEY = (IMAGE_DIR + "MR_CREPSLEY.png").toLowerCase();
	public static final String PNG_MR_TALL = (IMAGE_DIR + "MR_TALL.png").toLowerCase();
	public static final String PNG_NPCSTATUS = (IMAGE_DIR + "NPCSTATUS.png").toLowerCase();
	
	public static final String PNG_OUTSIDE_CAMP_BG = (IMAGE_DIR + "OUTSIDE_CAMP_BG.png").toLowerCase();
	public static final String PNG_OUTSIDE_CAMP_TILE = (IMAGE_DIR + "OUTSIDE_CAMP_TILE.png").toLowerCase();
	public static final String PNG_P1 = (IMAGE_DIR + "P1.png").toLowerCase();
	public static final String PNG_PLATFORM = (IMAGE_DIR + "PLATFORM.png").toLowerCase();
	public static final String PNG_RESPAWNSTAR = (IMAGE_DIR + "RESPAWNSTAR.png").toLowerCase();
	public static final String PNG_RHAMUS_TWOBELLIES = (IMAGE_DIR + "RHAMUS_TWOBELLIES.png").toLowerCase();
	public static final String PNG_SPLASH_HAND = (IMAGE_DIR + "SPLASH_HAND.png").toLowerCase();
	public static final String PNG_THEATER_TILE = (IMAGE_DIR + "THEATER_TILE.png").toLowerCase();
	public static final String PNG_TINY = (IMAGE_DIR + "TINY.png").toLowerCase();
	public static final String PNG_TUTORIAL_TEXT = (IMAGE_DIR + "TUTORIAL_TEXT.png").toLowerCase();
	public static final String PNG_VAMPIRES = (IMAGE_DIR + "VAMPIRES.png").toLowerCase();
	public static final String PNG_WOLFMANS_BROTHER = (IMAGE_DIR + "WOLFMANS_BROTHER.png").toLowerCase();
	
	
	/**
	 * The IMP paths write the leading "/" as a literal instead of using a directory constant.
	 * Changing MAP_DATA_FILE_DIR or any other prefix therefore does not move them; for example,
	 * "/LEVEL05_MAP_OBJECT.imp" always becomes "/level05_map_object.imp".
	 */
	public static final String IMP_LEVEL01_MAP_OBJECT = ("/LEVEL01_MAP_OBJECT.imp").toLowerCase();
	public static final String IMP_LEVEL02_MAP_OBJECT = ("/LEVEL02_MAP_OBJECT.imp").toLowerCase();
	public static final String IMP_LEVEL03_MAP_OBJECT = ("/LEVEL03_MAP_OBJECT.imp").toLowerCase();
	public static final String IMP_LEVEL04_MAP_OBJECT = ("/LEVEL04_MAP_OBJECT.imp").toLowerCase();
	public static final String IMP_LEVEL05_MAP_OBJECT = ("/LEVEL05_MAP_OBJECT.imp").toLowerCase();
	public static final String IMP_LEVEL06_MAP_OBJECT = ("/LEVEL06_MAP_OBJECT.imp").toLowerCase();
	public static final String IMP_LEVEL07_MAP_OBJECT = ("/LEVEL07_MAP_OBJECT.imp").toLowerCase();
	public static final String IMP_LEVEL08_MAP_OBJECT = ("/LEVEL08_MAP_OBJECT.imp").toLowerCase();
	public static final String IMP_LEVEL09_MAP_OBJECT = ("/LEVEL09_MAP_OBJECT.imp").toLowerCase();
	public static final String IMP_LEVEL10_MAP_OBJECT = ("/LEVEL10_MAP_OBJECT.imp").toLowerCase();
	
	/**
	 * The two .jfn files sit under DATA_DIR, as do the .txt files below. Changing DATA_DIR
	 * relocates all six of these together, and it also changes TXT_TEXT_LANGUAGES.
	 */
	public static final String JFN_MENU = (DATA_DIR + "MENU.jfn").toLowerCase();
	public static final String JFN_STATS = (DATA_DIR + "STATS.jfn").toLowerCase();
	
	/**
	 * The sound paths use SOUND_DIR with a .mid extension; for example, "ATTACK_SINGLE.mid"
	 * becomes "/attack_single.mid". The constant names match the file names letter for letter,
	 * including WODDEN, so a name and its file stay in step.
	 */
	public static final String MID_ATTACK = (SOUND_DIR + "ATTACK.mid").toLowerCase();
	public static final String MID_ATTACK_SINGLE = (SOUND_DIR + "ATTACK_SINGLE.mid").toLowerCase();
	public static final String MID_BOSS_DIE = (SOUND_DIR + "BOSS_DIE.mid").toLowerCase();
	public static final String MID_DIE = (SOUND_DIR + "DIE.mid").toLowerCase();
	public static final String MID_TREASURE_COLLECTED = (SOUND_DIR + "TREASURE_COLLECTED.mid").toLowerCase();
	public static final String MID_TRIGGER =(SOUND_DIR + "TRIGGER.mid").toLowerCase();
	public static final String MID_WODDEN_BOX = (SOUND_DIR + "WODDEN_BOX.mid").toLowerCase();
	
	/**
	 * These four text paths are built inline like the others. They lowercase to
	 * "/level_complete_obj.txt", "/level_sel_obj.txt", "/text_cutscene.txt" and
	 * "/text_english.txt".
	 */
	public static final String TXT_LEVEL_COMPLETE_OBJ = (DATA_DIR + "LEVEL_COMPLETE_OBJ.txt").toLowerCase();
	public static final String TXT_LEVEL_SEL_OBJ = (DATA_DIR + "LEVEL_SEL_OBJ.txt").toLowerCase();
	public static final String TXT_TEXT_CUTSCENE = (DATA_DIR + "TEXT_CUTSCENE.txt").toLowerCase();
	public static final String TXT_TEXT_ENGLISH = (DATA_DIR + "TEXT_ENGLISH.txt").toLowerCase();
	
	/**
	 * This field is assigned from a method call, so its value exists only once the interface has
	 * been initialized. The call can read DATA_DIR safely at that point because DATA_DIR is a
	 * constant and does not depend on initialization order.
	 */
	public static final String TXT_TEXT_LANGUAGES = textLanguagesPath();
	
	/**
	 * The method returns the path for TEXT_LANGUAGES.txt, built the same way as the inline
	 * constants: DATA_DIR joined to the file name, then lowercased. The result is
	 * "/text_languages.txt".
	 */
	static String textLanguagesPath() {
		// the per-input-method text paths are computed but not used
		(DATA_DIR + "TEXT_ENGLISH_JOYSTICK.txt").toLowerCase();
		(DATA_DIR + "TEXT_ENGLISH_KS360.txt").toLowerCase();
		(DATA_DIR + "TEXT_ENGLISH_TAP_ARROW.txt").toLowerCase();
		String path = DATA_DIR + "TEXT_LANGUAGES.txt";
		// The path is lowercased only after the prefix is attached, which matches the inline
		// constants. If this step were dropped, the result would stay "/TEXT_LANGUAGES.txt" and
		// would differ from every other path's casing.
		path = path.toLowerCase();
		return path;
	}
	

}
