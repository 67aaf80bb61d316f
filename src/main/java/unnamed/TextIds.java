/*
 * Names the line positions of the text file, so code asks for a text by meaning instead of by
 * number. The ids run from 0 to 123 in file order with the CREDITS block last, and the loader test
 * checks that the file holds exactly one text per id. The arrays group runs of consecutive lines
 * that a screen lists or pages through in order. Inserting or removing a line of the file shifts
 * every id after it.
 */
package unnamed;

/**
 * Indexes into GameCanvas.texts: line n of /txt.lang is text n.
 */
public final class TextIds {
    public static final int MENU_START = 0;
    public static final int MENU_PRACTICE = 1;
    public static final int MENU_RECORDS = 2;
    public static final int MENU_HELP = 3;
    public static final int MENU_REWARDS = 4;
    public static final int MENU_SOUND = 5;
    public static final int MENU_MORE_GAMES = 6;
    public static final int MENU_ABOUT = 7;
    public static final int MENU_EXIT = 8;
    /**
     * Ids 9 and 10 have no name here; the modes start at 11.
     */
    public static final int MODE_STORY = 11;
    public static final int MODE_SPECIAL = 12;
    public static final int MODE_PUZZLE = 13;
    public static final int MODE_ENDLESS = 14;
    /**
     * Each mode's info text sits four ids after its name, so story is 11 and its info 15.
     */
    public static final int MODE_STORY_INFO = 15;
    public static final int MODE_SPECIAL_INFO = 16;
    public static final int MODE_PUZZLE_INFO = 17;
    public static final int MODE_ENDLESS_INFO = 18;
    /**
     * The chapters are consecutive, so chapter n is CHAPTER_1 + n - 1, e.g. chapter 7 is 25.
     */
    public static final int CHAPTER_1 = 19;
    public static final int CHAPTER_2 = 20;
    public static final int CHAPTER_3 = 21;
    public static final int CHAPTER_4 = 22;
    public static final int CHAPTER_5 = 23;
    public static final int CHAPTER_6 = 24;
    public static final int CHAPTER_7 = 25;
    public static final int PAUSE_TITLE = 26;
    /** Continue, main menu, help, sound, end the level, exit. */
    public static final int[] PAUSE_ITEMS = {27, 28, 29, 30, 31, 32};
    /**
     * PAUSE_ITEMS ends at 32, so the ids go on at 33.
     */
    public static final int NEXT = 33;
    public static final int NEXT_LEVEL = 34;
    public static final int STAGE = 35;
    /**
     * The post-level handlers act on their third entry by the text of PAUSE_ITEMS[4], so this is
     * that same text.
     */
    public static final int RANKING = 31;
    /**
     * RANKING reuses 31, so the numbering goes on at 36 after STAGE.
     */
    public static final int PUZZLE_TYPE_1 = 36;
    public static final int PUZZLE_TYPE_2 = 37;
    public static final int EMPTY_SLOT = 38;
    public static final int SOUND = 39;
    public static final int SOUND_ON = 40;
    public static final int SOUND_OFF = 41;
    public static final int SOUND_PROMPT = 42;
    /**
     * The soft-key labels run from 43 to 48.
     */
    public static final int SOFT_OK = 43;
    public static final int SOFT_BACK = 44;
    public static final int SOFT_YES = 45;
    public static final int SOFT_NO = 46;
    public static final int SOFT_SELECT = 47;
    public static final int SOFT_NEW = 48;
    public static final int PRESS_ANY_KEY = 49;
    /**
     * The intro and the pages run on without a gap, from 50 to 60.
     */
    public static final int[] HELP_INTRO = {50, 51};
    public static final int[] HELP_PAGES = {52, 53, 54, 55, 56, 57, 58, 59, 60};
    public static final int REWARDS_TITLE = 61;
    public static final int REWARD_HINT = 62;
    public static final int REWARD_HINT_1 = 63;
    public static final int REWARD_HINT_2 = 64;
    public static final int REWARD_HINT_3 = 65;
    public static final int REWARD_TITLE = 66;
    public static final int REWARD_TEXT = 67;
    public static final int[] REWARD_INFO = {68, 69, 70, 71, 72, 73, 74, 75, 76};
    public static final int CONFIRM_EXIT = 77;
    public static final int CONFIRM_MAIN_MENU = 78;
    public static final int CONFIRM_QUIT = 79;
    public static final int CONFIRM_OVERWRITE = 80;
    public static final int ENTER_NAME = 81;
    public static final int NAME_HINT = 82;
    public static final int NAME_EXISTS = 83;
    public static final int CHARACTER_BOY = 84;
    public static final int CHARACTER_GIRL = 85;
    public static final int SELECT_SLOT = 86;
    public static final int PLAYER_NAME = 87;
    /**
     * Achievement n has its name at 88 + 2n and its description at 89 + 2n, e.g. achievement 14
     * gives 116 and 117.
     */
    public static final int ACHIEVEMENT_NAME_0 = 88;
    public static final int ACHIEVEMENT_DESC_0 = 89;
    public static final int ACHIEVEMENT_NAME_1 = 90;
    public static final int ACHIEVEMENT_DESC_1 = 91;
    public static final int ACHIEVEMENT_NAME_2 = 92;
    public static final int ACHIEVEMENT_DESC_2 = 93;
    public static final int ACHIEVEMENT_NAME_3 = 94;
    public static final int ACHIEVEMENT_DESC_3 = 95;
    public static final int ACHIEVEMENT_NAME_4 = 96;
    public static final int ACHIEVEMENT_DESC_4 = 97;
    public static final int ACHIEVEMENT_NAME_5 = 98;
    public static final int ACHIEVEMENT_DESC_5 = 99;
    public static final int ACHIEVEMENT_NAME_6 = 100;
    public static final int ACHIEVEMENT_DESC_6 = 101;
    public static final int ACHIEVEMENT_NAME_7 = 102;
    public static final int ACHIEVEMENT_DESC_7 = 103;
    public static final int ACHIEVEMENT_NAME_8 = 104;
    public static final int ACHIEVEMENT_DESC_8 = 105;
    public static final int ACHIEVEMENT_NAME_9 = 106;
    public static final int ACHIEVEMENT_DESC_9 = 107;
    public static final int ACHIEVEMENT_NAME_10 = 108;
    public static final int ACHIEVEMENT_DESC_10 = 109;
    public static final int ACHIEVEMENT_NAME_11 = 110;
    public static final int ACHIEVEMENT_DESC_11 = 111;
    public static final int ACHIEVEMENT_NAME_12 = 112;
    public static final int ACHIEVEMENT_DESC_12 = 113;
    public static final int ACHIEVEMENT_NAME_13 = 114;
    public static final int ACHIEVEMENT_DESC_13 = 115;
    public static final int ACHIEVEMENT_NAME_14 = 116;
    public static final int ACHIEVEMENT_DESC_14 = 117;
    /**
     * The last credit, 123, is the highest id, so a text file of 124 lines.
     */
    public static final int[] CREDITS = {118, 119, 120, 121, 122, 123};
}
