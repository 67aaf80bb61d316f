/*
 * Runs the menus as a state machine keyed by screenState. drawScreen paints the current screen
 * each frame, handleUpdate reads keys for it, and most numbered cases map to a pair of draw and
 * handle methods. A screen changes either at once through setScreen or after a vertical slide:
 * slideIn or slideToRight sets a target for slideOffset, the caller stores the next screen in
 * pendingState, and handleUpdate runs updateSlide instead of any key handler until the slide ends.
 * Loading screens 27 and 5 start background threads (startGame, loadImages) and use stateTimer as
 * a 0..100 progress value while they poll canvas.dataLoaded or imagesLoaded. Most state is shared
 * with the GameCanvas in canvas, including texts, gameMode, freeMode, unlockAll, sound settings,
 * level tables and save slots. The pause, won and lost menus and the confirmation panel are public
 * methods that neither switch reaches.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
    /**
     * Owning canvas. Nearly every method reads its fields (texts, fonts, level tables, sound
     * state), and several write back gameMode, freeMode, volume or slot data, so a change made
     * here is seen by the game side at once.
     */
    public GameCanvas canvas;
    /**
     * Selection on the current screen, zeroed by setScreen. Its meaning depends on screenState: a
     * main menu row, a chapter on screen 1, a key on screens 2, 19 and 22, a reward box on 23, a
     * help page on 9, and on screen 25 a draw counter that drawRewardDetail increments each frame.
     */
    public int cursorIndex;
    /**
     * Picks the case in drawScreen and handleUpdate. Value 100, set before canvas.changeState
     * calls, has no case in either switch, so this class then draws and handles nothing.
     */
    public int screenState;
    /**
     * Per-screen counter zeroed by setScreen. Loading screens 5 and 27 use it as progress 0..100
     * and run one-off steps when it equals 1 or 2. Screens 4 and 38 count frames with it, and
     * drawCredits lays out the credits when it first reaches 1.
     */
    public int stateTimer;
    /**
     * Picks the intro in drawIntro and handleIntro: 0 plays introScene, and 1 plays logoAnim and
     * leaves once stateTimer passes 50.
     */
    public int menuMode;
    /**
     * X offset of the loading wave. drawWave adds 16 on each call and resets it to 0 once it
     * passes 240.
     */
    public int scrollCount;
    /**
     * Chapter chosen on screen 1, copied from cursorIndex by handleChapterMenu. A story level
     * number is cursorRow * 8 + key, and the last-level guards test cursorRow == 6.
     */
    public int cursorRow;
    /**
     * Special stage picked on screen 19, in 0..15. The next-level guards refuse to go past 15.
     */
    public int stageRow;
    /**
     * Puzzle level number, gridSize * 7 + key, set when a puzzle starts. The guards and
     * handleConfirmPanel treat 20 as the last puzzle level.
     */
    public int stageColumn;
    public int itemsPerPage = 8;
    /**
     * Key within the chosen chapter, 0..7. It is stored when a level starts or when screen 2 is
     * left.
     */
    public int levelIndex;
    /**
     * Screen that updateSlide switches to when a slide-out ends. It is set right after slideIn or
     * slideToRight, and handleUpdate passes it on every tick of the slide.
     */
    private int pendingState;
    /**
     * Upper bound for moving right on screen 2, so keys run 0..levelsPerChapter - 1.
     */
    public int levelsPerChapter = 8;
    /**
     * Puzzle type from screen 20 (0 or 1), kept while cursorIndex is reused on the grid size and
     * level screens.
     */
    public int puzzleType;
    /**
     * Grid size index 0..2 from screen 21. It also serves as the page of seven puzzle levels, so
     * index 1 covers levels 7..13.
     */
    private int gridSize;
    /**
     * Passed as the grid selection on screens 20 and 21, and copied into cursorIndex when screen
     * 22 opens.
     */
    private int pageIndex;
    /**
     * Set at the end of loadImages and cleared by setScreen and releaseImages. updateImageLoad
     * leaves screen 5 only once this is true, and counts progress faster while it is true.
     */
    public boolean imagesLoaded;
    /**
     * Once true, loadImages skips its first block: slot names, the shared button, arrow, pause,
     * medal, face and box images, and the URL. releaseImages leaves it set, so those stay in
     * memory.
     */
    public boolean sessionImagesLoaded;
    /**
     * When true, finishing screen 5 goes to the chapter menu in story mode and to the main menu
     * otherwise, skipping the mode-based routing.
     */
    public boolean backToMenu;
    /**
     * Rows drawn at once by drawItemList. Longer lists scroll and show arrow images above and
     * below the rows.
     */
    public int visibleCount = 5;
    /**
     * First row drawn by drawItemList. It is recomputed on every draw from the selection, so the
     * selected row never sits below the last visible row.
     */
    public int itemOffset = 0;
    /**
     * Together with transitionActive, tells updateSlide which half of a slide is running: false
     * while the old screen slides out, true while the new one slides in.
     */
    public boolean transitionFinished = true;
    /**
     * While true, handleUpdate only advances the slide and no key handler runs. Some draw methods
     * also paint the tiled background under a moving screen.
     */
    public boolean transitionActive;
    /**
     * Switches the pause menu between its option list and the help pages.
     */
    public boolean detailMode;
    /**
     * True while a confirmation panel is open. drawBottomBar then shows yes and no labels, and the
     * menu handlers refuse to open a second panel.
     */
    public boolean subMenuFlag;
    /**
     * Panel kind set by openConfirm, read by handleConfirmPanel when yes is pressed.
     */
    public int menuType;
    /**
     * Panel position. drawPanel eases slideX from -180 toward 30 each frame, while slideY stays at
     * 53.
     */
    public int slideX;
    public int slideY;
    public String titleText;
    /**
     * 1 after slideIn, -1 after slideToRight, and 0 once the incoming half starts. updateSlide
     * uses it to pick the side the new screen enters from.
     */
    public int slideDirection;
    /**
     * Added to the y coordinate of most screen elements, so a slide moves the whole screen
     * vertically. It is 0 when settled and ±320 when fully off screen.
     */
    public int slideOffset;
    /**
     * Value that slideOffset eases toward: -320 or 320 for a slide out, 0 for a slide in.
     */
    public int slideTarget;
    /**
     * Top-left corner of each house on the chapter and level screens, one pair per houseImages
     * entry, filled in by loadImages.
     */
    public int[][] housePositions;
    public boolean showPractice;
    /**
     * In free mode, a value of 1 sends level and stage selection to pendingState 13 instead of
     * starting play. setScreen(6) zeroes it.
     */
    public int bonusFlag;
    /**
     * Current y offset of each credit. layoutCredits rebuilds them and drawCreditList lowers them
     * as the credits scroll.
     */
    public int[] creditY;
    public int creditsHeight;
    public String[] creditTexts;
    public String[] pageLabels;
    /**
     * Geometry of the credits text box, set by layoutCredits and drawHeaderBar.
     */
    public int creditsX, creditsY, creditsWidth, creditsBoxHeight;
    /**
     * One entry per reward box on screen 23, used as the index into boxImages, so each value must
     * be 0 or 1. While entries 1..4 are 0, they also grey the special, puzzle and endless rows in
     * drawItemList.
     */
    public int[] levelStatus = new int[14];
    public String statusText;
    /**
     * Reward opened on screen 25: the box index minus 5, so 0..9. It selects both the image file
     * and the REWARD_INFO text.
     */
    private int selectedReward;
    /**
     * Set on every tick of the main menu. From then on handleStart and handleSoundPrompt jump
     * straight to screen 6.
     */
    private boolean returnToMain;
    /**
     * Three frames for drawBlink. Each row is {image x offset, image y offset, clip width, clip
     * height, clip x offset, clip y offset} around the selected reward box.
     */
    private int[][] blinkFrames =
            new int[][] {
                    new int[] {5, 4, 36, 32, 5, 4},
                    new int[] {41, 7, 32, 28, 2, 1},
                    new int[] {73, 8, 28, 25, 1, 1}
            };
    /**
     * Shows a timed hint box on the rewards and name entry screens. Their handlers clear it after
     * 50 ticks or on any key, and take no other input meanwhile.
     */
    public boolean inputFlag;
    public int inputTimer;
    public boolean highlightFlag;
    /**
     * Name position being edited, 0..4, wrapping at both ends.
     */
    public int charIndex;
    /**
     * charSet index of each of the five name characters, or -1 for a position not yet set.
     */
    public int[] nameCharIndices = new int[] {-1, -1, -1, -1, -1};
    /**
     * 37 choices with indices 0..36: the 26 letters, a dash at 26, and the digits 0..9 at 27..36.
     */
    public static final String[] charSet =
            new String[] {
                    "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
                    "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "-", "0", "1", "2", "3", "4",
                    "5", "6", "7", "8", "9"
            };
    /**
     * Characters shown in the name field. Unset positions stay spaces, so an untouched name is
     * five spaces, which the name entry screens treat as empty.
     */
    public char[] nameChars = new char[] {' ', ' ', ' ', ' ', ' '};
    public int panelColor = 0x3890B4;
    public LangLoader langLoader = new LangLoader();
    /**
     * Menu rows built by loadImages from canvas.texts. Handlers compare the selected row with
     * canvas.texts entries, so a row's action follows its text, not its position.
     */
    public String[] mainMenu,
            volumeLines,
            levelItems,
            subItems,
            chooseItems,
            optionItems,
            lostItems,
            wonItems,
            modeItems,
            gridItems;
    public String recordName;
    /**
     * Values for the records screen, captured when it opens from the main menu: best story and
     * puzzle scores from maxScore, and the best endless score.
     */
    public int storyRecord, endlessRecord, puzzleRecord;
    /**
     * Application property read once by loadUrl. Empty-like values such as null, "", "0" and
     * "null" hide the more-games row and skip the exit page and the link.
     */
    public String appUrl;
    public int shiftX = 0;
    public Image logoImage;
    public LogoAnimation logoAnim;
    public Image coverImage;
    public Image bgImage;
    public Image waveImage;
    public Image titleImage;
    public Image smallMenuImage;
    public Image winImage;
    public Image[] chooseImages;
    /**
     * Row parts: 0 left cap, 1 middle tile, 2 right cap, 3 connector and bottom-bar tile, and 4
     * first-key connector in drawGrid. All are loaded once from menu1..menu5.
     */
    public Image[] buttonImages = new Image[5];
    public Image[] barImages = new Image[3];
    public Image[] shadowImages = new Image[2];
    public Image levelBg;
    public Image keyImage;
    public Image[] houseImages;
    /**
     * Index 0 is drawn above and 2 below a scrolling list. Index 3 is drawn at the left end of a
     * row and 1 at the right end.
     */
    public Image[] arrowImages = new Image[4];
    public Image menuArrow;
    public Image[] helpImages;
    public Image[] exitImages;
    public Image[] bodyImages;
    public Image[] boxImages = new Image[2];
    public Image[] characterImages = new Image[2];
    public Image boxBlink;
    public Image boxBg;
    public Image[] talkImages = new Image[2];
    public Image[] faceImages = new Image[2];
    public Image[] medalImages = new Image[3];
    public Image[] pauseImages = new Image[2];
    public Image[] hiImages = new Image[2];
    public Image[] nameImages;
    /**
     * Polled by handleIntro during the intro scene, which switches to screen 35 and clears this
     * flag.
     */
    public static boolean introFinished;
    public Image exitImage;
    public IntroScene introScene = new IntroScene();
    /**
     * Static, so the punctuation conversion in loadImages runs once per run, even if loadImages
     * runs again or another instance is made.
     */
    public static boolean textsConverted;
    /**
     * Vertical scroll of long text, shared by drawScrollText and drawRewardDetail. It drops one
     * pixel per frame and is zeroed on page changes and by setScreen.
     */
    public int textScroll;

    /**
     * Starting at screen 3 makes the first drawScreen call initialise the canvas, load the logo
     * assets and move on to the intro.
     */
    public GameScreen(GameCanvas gameCanvas) {
        canvas = gameCanvas;
        setScreen(3);
    }

    /**
     * Loads the logo, intro scene, logo animation, wave and background, in that order. An
     * IOException leaves every later field unset; bgImage then stays null, and drawBackground
     * draws nothing.
     */
    private void loadLogo() {
        try {
            logoImage = Image.createImage("/logo.png");
            introScene.load();
            logoAnim = new LogoAnimation("/logoanimation.dat", logoImage);
            logoAnim.setAnimation(0, 1);
            waveImage = Image.createImage("/wave.png");
            bgImage = Image.createImage("/bg.png");
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }
    }

    /**
     * Background loader started by updateDataLoad. Saved settings and slots are read only while
     * dataLoaded is false. dataLoaded is set after every step has run, which is what the loading
     * screen waits for.
     */
    private void startGame() {
        try {
            // Once dataLoaded is true, a repeated run does not read saved settings and slots again
            // and keeps the ones in memory.
            if (!canvas.dataLoaded) {
                canvas.loadSettings();
                canvas.loadSlots();
            }
            System.out.println("TTTTTTTTTTTTTTTT");
            canvas.loadGraphics();
            canvas.loadSprites();
            canvas.loadSounds();
            canvas.loadLevels();
            canvas.initGame();
            // Reached only when every step above returns normally. A RuntimeException skips it and
            // is printed.
            canvas.dataLoaded = true;
        } catch (RuntimeException runtimeException) {
            runtimeException.printStackTrace();
        }
    }

    /**
     * Runs on a thread started by updateImageLoad. imagesLoaded and sessionImagesLoaded are set
     * after the try block, so they are set even when a file fails to load.
     */
    private void loadImages() {
        try {
            // Creates fresh arrays on each run, since releaseImages nulls them between visits; the
            // files are read again below.
            allocateImages();

            // Order matters: each '.' first becomes the ideographic full stop U+3002, then each
            // '$' becomes '.', so "a$b." ends as "a.b" followed by U+3002. Swapping the two lines
            // would turn every '$' into U+3002 as well.
            if (!textsConverted) {
                for (int index = 0; index < canvas.texts.length; ++index) {
                    canvas.texts[index] = canvas.texts[index].replace('.', '\u3002');
                    canvas.texts[index] = canvas.texts[index].replace('$', '.');
                }
                textsConverted = true;
            }
            // First-time block. Slots start with the empty-slot text and are filled from storage
            // while data is not yet loaded, and the shared images and the URL are loaded here just
            // once.
            if (!sessionImagesLoaded) {
                canvas.slotNames =
                        new String[] {
                                canvas.texts[TextIds.EMPTY_SLOT],
                                canvas.texts[TextIds.EMPTY_SLOT],
                                canvas.texts[TextIds.EMPTY_SLOT],
                        };
                if (!canvas.dataLoaded) canvas.loadSlotNames();
                canvas.starImages = new Image[3];
                for (int index = 0; index < canvas.starImages.length; ++index)
                    canvas.starImages[index] = Image.createImage("/star_" + index + ".png");
                for (int index = 0; index < buttonImages.length; ++index)
                    buttonImages[index] = Image.createImage("/menu" + (index + 1) + ".png");
                for (int index = 0; index < shadowImages.length; ++index)
                    shadowImages[index] = Image.createImage("/shadow" + index + ".png");
                for (int index = 0; index < arrowImages.length; ++index)
                    arrowImages[index] = Image.createImage("/arrowM" + index + ".png");
                canvas.smallFont = new TextRenderer(17, 1, 2, 5);
                smallMenuImage = Image.createImage("/small_menu.png");
                for (int index = 0; index < pauseImages.length; ++index)
                    pauseImages[index] = Image.createImage("/pause" + index + ".png");
                for (int index = 0; index < medalImages.length; ++index)
                    medalImages[index] = Image.createImage("/medal" + (index + 1) + ".png");
                for (int index = 0; index < faceImages.length; ++index)
                    faceImages[index] = Image.createImage("/face" + index + ".png");
                for (int index = 0; index < boxImages.length; ++index)
                    boxImages[index] = Image.createImage("/box" + index + ".png");
                loadUrl();
            }

            // From here on come the images that releaseImages drops, so they are read on every
            // run.
            menuArrow = Image.createImage("/menuArrow.png");
            for (int index = 0; index < chooseImages.length; ++index)
                chooseImages[index] = Image.createImage("/choose-" + (index + 1) + ".png");
            for (int index = 0; index < hiImages.length; ++index)
                hiImages[index] = Image.createImage("/hi" + index + ".png");
            for (int index = 0; index < nameImages.length; ++index)
                nameImages[index] = Image.createImage("/name" + index + ".png");
            boxBlink = Image.createImage("/box_blink.png");
            titleImage = Image.createImage("/title.png");
            boxBg = Image.createImage("/boxbg.png");
            levelBg = Image.createImage("/level_chooseBG.png");
            for (int index = 0; index < houseImages.length; ++index)
                houseImages[index] = Image.createImage("/house" + (index + 1) + ".png");
            for (int index = 0; index < helpImages.length; ++index)
                helpImages[index] = Image.createImage("/help" + index + ".png");
            for (int index = 0; index < exitImages.length; ++index)
                exitImages[index] = Image.createImage("/exit" + index + ".png");
            for (int index = 0; index < talkImages.length; ++index)
                talkImages[index] = Image.createImage("/talking" + index + ".png");
            for (int index = 0; index < bodyImages.length; ++index)
                bodyImages[index] = Image.createImage("/body" + index + ".png");
            for (int index = 0; index < barImages.length; ++index)
                barImages[index] = Image.createImage("/character" + index + ".png");
            for (int index = 0; index < characterImages.length; ++index)
                characterImages[index] = Image.createImage("/character_" + index + ".png");
            keyImage = Image.createImage("/key.png");
            // Seven positions, matching the seven house images allocated above. drawHouse indexes
            // both with the same house number.
            housePositions =
                    new int[][] {
                            new int[] {80, 104},
                            new int[] {39, 119},
                            new int[] {27, 78},
                            new int[] {92, 71},
                            new int[] {142, 25},
                            new int[] {153, 93},
                            new int[] {199, 82},
                    };
            // With showPractice cleared just above, mainMenu always comes from the else branch. The
            // practice entry appears only in the other branch.
            showPractice = false;

            if (showPractice) {
                if (appUrl != null && !appUrl.equals("") && !appUrl.equals("null") && !appUrl.equals(" ") && !appUrl.equals("0")) {
                    mainMenu = new String[] {
                            canvas.texts[TextIds.MENU_START],
                            canvas.texts[TextIds.MENU_PRACTICE],
                            canvas.texts[TextIds.MENU_RECORDS],
                            canvas.texts[TextIds.MENU_HELP],
                            canvas.texts[TextIds.MENU_REWARDS],
                            canvas.texts[TextIds.MENU_SOUND],
                            canvas.texts[TextIds.MENU_MORE_GAMES],
                            canvas.texts[TextIds.MENU_ABOUT],
                            canvas.texts[TextIds.MENU_EXIT]
                    };
                } else {
                    mainMenu = new String[] {
                            canvas.texts[TextIds.MENU_START],
                            canvas.texts[TextIds.MENU_PRACTICE],
                            canvas.texts[TextIds.MENU_RECORDS],
                            canvas.texts[TextIds.MENU_HELP],
                            canvas.texts[TextIds.MENU_REWARDS],
                            canvas.texts[TextIds.MENU_SOUND],
                            canvas.texts[TextIds.MENU_ABOUT],
                            canvas.texts[TextIds.MENU_EXIT]
                    };
                }
                subItems = new String[] {canvas.texts[TextIds.MODE_STORY], canvas.texts[TextIds.MODE_SPECIAL]};
            } else {
                // The more-games row is included only for a usable URL: not null and not "",
                // "null", " " or "0".
                if (appUrl != null && !appUrl.equals("") && !appUrl.equals("null") && !appUrl.equals(" ") && !appUrl.equals("0")) {
                    mainMenu = new String[] {
                            canvas.texts[TextIds.MENU_START],
                            canvas.texts[TextIds.MENU_RECORDS],
                            canvas.texts[TextIds.MENU_HELP],
                            canvas.texts[TextIds.MENU_REWARDS],
                            canvas.texts[TextIds.MENU_SOUND],
                            canvas.texts[TextIds.MENU_MORE_GAMES],
                            canvas.texts[TextIds.MENU_ABOUT],
                            canvas.texts[TextIds.MENU_EXIT]
                    };
                } else {
                    mainMenu = new String[] {
                            canvas.texts[TextIds.MENU_START],
                            canvas.texts[TextIds.MENU_RECORDS],
                            canvas.texts[TextIds.MENU_HELP],
                            canvas.texts[TextIds.MENU_REWARDS],
                            canvas.texts[TextIds.MENU_SOUND],
                            canvas.texts[TextIds.MENU_ABOUT],
                            canvas.texts[TextIds.MENU_EXIT]
                    };
                }
            }
            // Initial sound rows. handleVolume rebuilds both on each tick of screen 30.
            volumeLines =
                    new String[] {
                            canvas.texts[TextIds.SOUND], canvas.volume + " / 100"
                    };
            levelItems =
                    new String[] {
                            canvas.texts[TextIds.MODE_STORY],
                            canvas.texts[TextIds.MODE_SPECIAL],
                            canvas.texts[TextIds.MODE_PUZZLE],
                            canvas.texts[TextIds.MODE_ENDLESS]
                    };
            chooseItems =
                    new String[] {
                            canvas.texts[TextIds.CHAPTER_1],
                            canvas.texts[TextIds.CHAPTER_2],
                            canvas.texts[TextIds.CHAPTER_3],
                            canvas.texts[TextIds.CHAPTER_4],
                            canvas.texts[TextIds.CHAPTER_5],
                            canvas.texts[TextIds.CHAPTER_6],
                            canvas.texts[TextIds.CHAPTER_7]
                    };
            // Pause rows use PAUSE_ITEMS 0, 1, 2 and 4. handlePauseMenu matches the selected row's
            // text against these entries.
            optionItems =
                    new String[] {
                            canvas.texts[TextIds.PAUSE_ITEMS[0]],
                            canvas.texts[TextIds.PAUSE_ITEMS[1]],
                            canvas.texts[TextIds.PAUSE_ITEMS[2]],
                            canvas.texts[TextIds.PAUSE_ITEMS[4]]
                    };
            lostItems =
                    new String[] {
                            canvas.texts[TextIds.NEXT_LEVEL],
                            canvas.texts[TextIds.PAUSE_ITEMS[1]],
                            canvas.texts[TextIds.RANKING]
                    };
            // The next-stage row is NEXT + " " + STAGE, so the startsWith(NEXT) tests in
            // handleWonMenu and drawItemList match it.
            wonItems =
                    new String[] {
                            canvas.texts[TextIds.NEXT] + " " + canvas.texts[TextIds.STAGE],
                            canvas.texts[TextIds.PAUSE_ITEMS[1]],
                            canvas.texts[TextIds.RANKING]
                    };
            modeItems =
                    new String[] {
                            canvas.texts[TextIds.PUZZLE_TYPE_1], canvas.texts[TextIds.PUZZLE_TYPE_2]
                    };
            gridItems =
                    new String[] {"3 X 3", "4 X 4", "5 X 5"};
            // One label per help page, picked by cursorIndex in drawHelpPage. The page count that
            // handleHelp walks must not exceed these 11 labels.
            pageLabels =
                    new String[] {
                            "1 / 11",
                            "2 / 11",
                            "3 / 11",
                            "4 / 11",
                            "5 / 11",
                            "6 / 11",
                            "7 / 11",
                            "8 / 11",
                            "9 / 11",
                            "10 / 11",
                            "11 / 11",
                    };
            // Credits text in TextIds.CREDITS order, the same order layoutCredits uses for
            // creditY.
            creditTexts = new String[TextIds.CREDITS.length];
            for (int index = 0; index < TextIds.CREDITS.length; ++index)
                creditTexts[index] = canvas.texts[TextIds.CREDITS[index]];
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }
        imagesLoaded = true;
        sessionImagesLoaded = true;
    }

    /**
     * Array sizes set how many numbered files loadImages reads. For example, houseImages of 7
     * loads house1.png to house7.png, and helpImages of 4 loads help0.png to help3.png.
     */
    private void allocateImages() {
        chooseImages = new Image[3];
        houseImages = new Image[7];
        helpImages = new Image[4];
        exitImages = new Image[3];
        talkImages = new Image[2];
        hiImages = new Image[2];
        nameImages = new Image[2];
        bodyImages = new Image[2];
        barImages = new Image[3];
        characterImages = new Image[2];
    }

    /**
     * Drops the per-visit images read in the second part of loadImages and clears imagesLoaded.
     * The once-only images stay, so sessionImagesLoaded remains true and a later loadImages reads
     * just the dropped set.
     */
    public final void releaseImages() {
        chooseImages = null;
        hiImages = null;
        nameImages = null;
        barImages = null;
        levelBg = null;
        titleImage = null;
        houseImages = null;
        keyImage = null;
        helpImages = null;
        exitImages = null;
        bodyImages = null;
        talkImages = null;
        characterImages = null;
        boxBg = null;
        boxBlink = null;
        imagesLoaded = false;
        menuArrow = null;
        // Requests a collection so the dropped images can be freed before the next screen loads
        // more.
        System.gc();
    }

    /**
     * Moves slideOffset half the remaining distance per call, truncated toward zero. From 0 to
     * -320 the values are -160, -240, -280, -300, -310, -315, -317, -318, -319, then a snap to
     * -320: nine calls in all. The snap is needed because at a gap of 1 the halved step is 0, and
     * the offset would never arrive.
     */
    private void updateSlide(int nextScreen) {
        if (slideOffset != slideTarget) {
            slideOffset += (slideTarget - slideOffset) / 2;
            if (Math.abs(slideTarget - slideOffset) <= 1) {
                slideOffset = slideTarget;
                // A target screen of -1 lets the slide run without changing screens.
                if (nextScreen != -1) {
                    // End of the incoming half, so input handling resumes on the next tick.
                    if (transitionFinished) {
                        transitionActive = false;
                    } else {
                        // slide out finished: switch screens and slide the new one in from the other side
                        if (slideDirection == 1) {
                            setSlideOffset(-1);
                        } else if (slideDirection == -1) {
                            setSlideOffset(1);
                        }
                        // setScreen leaves the slide fields alone, so the offset set just above
                        // survives. resetSlide then starts the slide back to 0 with
                        // transitionFinished true.
                        setScreen(nextScreen);
                        resetSlide();
                    }
                }
            }
        }
    }

    /**
     * Starts moving the current screen out toward slideOffset -320. Callers must set pendingState
     * right after, because updateSlide switches to that screen when this half ends.
     */
    private void slideIn() {
        transitionActive = true;
        transitionFinished = false;
        slideDirection = 1;
        slideTarget = -320;
    }

    /**
     * Starts the incoming half toward offset 0. Setting transitionFinished to true makes
     * updateSlide end the transition instead of switching screens again.
     */
    private void resetSlide() {
        transitionActive = true;
        transitionFinished = true;
        slideDirection = 0;
        slideTarget = 0;
    }

    /**
     * Like slideIn but toward +320, so the new screen enters from -320. The back actions use it.
     */
    public final void slideToRight() {
        transitionActive = true;
        transitionFinished = false;
        slideDirection = -1;
        slideTarget = 320;
    }

    /**
     * Places the incoming screen fully off screen: side -1 puts it at 320, side 1 at -320, and
     * side 0 in place.
     */
    private void setSlideOffset(int side) {
        switch (side) {
            case -1:
                slideOffset = 320;
                break;
            case 0:
                slideOffset = 0;
                break;
            case 1:
                slideOffset = -320;
                break;
            default:
                break;
        }
    }

    /**
     * Draws up to visibleCount rows, each with a shadow, a coloured panel and a button frame.
     * Returns highlightFlag, which is true when the selected row is greyed as locked or refused;
     * callers use it to hide the OK label. A greyed unselected row does not set it.
     */
    private boolean drawItemList(
            Graphics graphics, String[] items, int x, int y, int selected, int sliderIndex) {
        // Row pitch is 9/7 of the button height, so 21 px buttons give 27 px rows.
        int rowHeight = buttonImages[0].getHeight() * 9 / 7;
        int rowWidth = 140 + buttonImages[0].getWidth();
        int textOffsetY = 4;
        int padding = 0;
        highlightFlag = false;
        // Keeps the selection on or above the last visible row. With 5 rows and selection 6, rows
        // 2..6 are drawn.
        itemOffset = selected - (visibleCount - 1);
        if (itemOffset < 0) itemOffset = 0;
        graphics.setClip(0, 0, 240, 320);
        // Screen 6 draws the title image here, moving with the slide.
        if (screenState == 6 && titleImage != null) {
            graphics.drawImage(titleImage, 120, slideOffset, 17);
        }
        for (int index = itemOffset;
                index < itemOffset + visibleCount && index <= items.length - 1;
                ++index) {
            int shift;
            // The selected row is shifted 5 px left.
            if (selected == index) {
                shift = -5;
            } else {
                shift = 0;
            }
            int row = index - itemOffset;
            int textHeight = canvas.font.lineHeight + canvas.font.lineSpacing;
            int rowX = x + buttonImages[0].getWidth() / 2 + shift;
            int rowY = slideOffset + y + row * rowHeight;
            // The shadow is a left piece, a 5 px strip along the bottom, and a right piece
            // anchored TOP | RIGHT.
            graphics.drawImage(shadowImages[0], rowX + shiftX, rowY + 5, 0);
            graphics.setColor(0x527E9A);
            graphics.fillRect(
                    rowX + shadowImages[0].getWidth() + shiftX,
                    rowY + shadowImages[0].getHeight(),
                    rowWidth - 5,
                    5);
            graphics.drawImage(
                    shadowImages[1],
                    rowX + shadowImages[0].getWidth() + rowWidth + shiftX,
                    rowY + 5,
                    16 | 8);
            rowColour:
                {
                    // A selected row is grey (0x7A8285) when refused and otherwise alternates two
                    // blues every 4 frames. The mode rows are grey while their levelStatus entries
                    // are 0, unless unlockAll or freeMode is set. Unselected rows take grey or
                    // dark blue from the same tests but leave highlightFlag alone.
                    if (selected == index) {
                        if (items[index].equals(canvas.texts[TextIds.MODE_SPECIAL])
                                && levelStatus[1] == 0
                                && !canvas.unlockAll
                                && !canvas.freeMode) {
                            graphics.setColor(0x7A8285);
                            highlightFlag = true;
                        } else if (items[index].equals(canvas.texts[TextIds.MODE_PUZZLE])
                                && levelStatus[2] == 0
                                && levelStatus[3] == 0
                                && !canvas.unlockAll
                                && !canvas.freeMode) {
                            graphics.setColor(0x7A8285);
                            highlightFlag = true;
                        } else if (items[index].equals(canvas.texts[TextIds.MODE_ENDLESS])
                                && levelStatus[4] == 0
                                && !canvas.unlockAll
                                && !canvas.freeMode) {
                            graphics.setColor(0x7A8285);
                            highlightFlag = true;
                        } else if (items[index].equals(canvas.texts[TextIds.PAUSE_ITEMS[1]])
                                && canvas.freeMode) {
                            graphics.setColor(0x7A8285);
                            highlightFlag = true;
                        } else if (items[index].equals(canvas.texts[TextIds.PAUSE_ITEMS[0]]) && canvas.freeMode) {
                            graphics.setColor(0x7A8285);
                            highlightFlag = true;
                        } else {
                            // The next-level entry is greyed on the last level of each mode: story
                            // levelIndex 7, puzzle stageColumn 20, special stageRow 15.
                            // handleLostMenu refuses the same cases, so keep both in step.
                            if (items[index].equals(canvas.texts[TextIds.NEXT_LEVEL])) {
                                if (levelIndex == 7 && canvas.gameMode == 1) {
                                    graphics.setColor(0x7A8285);
                                    highlightFlag = true;
                                    break rowColour;
                                }
                                if (stageColumn == 20 && canvas.gameMode == 3) {
                                    graphics.setColor(0x7A8285);
                                    highlightFlag = true;
                                    break rowColour;
                                }
                                if (stageRow == 15 && canvas.gameMode == 2) {
                                    graphics.setColor(0x7A8285);
                                    highlightFlag = true;
                                    break rowColour;
                                }
                            }
                            // For the NEXT-prefixed entry, story mode ends only at chapter 6 key
                            // 7, level 6 * 8 + 7 = 55. handleWonMenu refuses the same cases.
                            if (items[index].startsWith(canvas.texts[TextIds.NEXT])) {
                                if (cursorRow == 6 && levelIndex == 7 && canvas.gameMode == 1) {
                                    graphics.setColor(0x7A8285);
                                    highlightFlag = true;
                                    break rowColour;
                                }
                                if (stageColumn == 20 && canvas.gameMode == 3) {
                                    graphics.setColor(0x7A8285);
                                    highlightFlag = true;
                                    break rowColour;
                                }
                                if (stageRow == 15 && canvas.gameMode == 2) {
                                    graphics.setColor(0x7A8285);
                                    highlightFlag = true;
                                    break rowColour;
                                }
                            }
                            graphics.setColor(panelColor);
                            if (canvas.frameCount % 8 < 4) {
                                graphics.setColor(0x3890B4);
                            } else {
                                graphics.setColor(0x0374C4);
                            }
                        }
                    } else if (items[index].equals(canvas.texts[TextIds.MODE_SPECIAL])
                            && !canvas.unlockAll
                            && !canvas.freeMode) {
                        if (levelStatus[1] == 0) {
                            graphics.setColor(0x7A8285);
                        } else {
                            graphics.setColor(0x00374C);
                        }
                    } else if (items[index].equals(canvas.texts[TextIds.MODE_PUZZLE])
                            && !canvas.unlockAll
                            && !canvas.freeMode) {
                        if (levelStatus[2] == 0 && levelStatus[3] == 0) {
                            graphics.setColor(0x7A8285);
                        } else {
                            graphics.setColor(0x00374C);
                        }
                    } else if (items[index].equals(canvas.texts[TextIds.MODE_ENDLESS])
                            && !canvas.unlockAll
                            && !canvas.freeMode) {
                        if (levelStatus[4] == 0) {
                            graphics.setColor(0x7A8285);
                        } else {
                            graphics.setColor(0x00374C);
                        }
                    } else if (items[index].equals(canvas.texts[TextIds.PAUSE_ITEMS[1]]) && canvas.freeMode) {
                        graphics.setColor(0x7A8285);
                    } else {
                        if (items[index].equals(canvas.texts[TextIds.NEXT_LEVEL])) {
                            if (levelIndex == 7 && canvas.gameMode == 1) {
                                graphics.setColor(0x7A8285);
                                break rowColour;
                            }
                            if (stageColumn == 20 && canvas.gameMode == 3) {
                                graphics.setColor(0x7A8285);
                                break rowColour;
                            }
                            if (stageRow == 15 && canvas.gameMode == 2) {
                                graphics.setColor(0x7A8285);
                                break rowColour;
                            }
                        }
                        if (items[index].startsWith(canvas.texts[TextIds.NEXT])) {
                            if (cursorRow == 6 && levelIndex == 7 && canvas.gameMode == 1) {
                                graphics.setColor(0x7A8285);
                                break rowColour;
                            }
                            if (stageColumn == 20 && canvas.gameMode == 3) {
                                graphics.setColor(0x7A8285);
                                break rowColour;
                            }
                            if (stageRow == 15 && canvas.gameMode == 2) {
                                graphics.setColor(0x7A8285);
                                break rowColour;
                            }
                        }
                        if (items[index].equals(canvas.texts[TextIds.PAUSE_ITEMS[0]]) && canvas.freeMode) {
                            graphics.setColor(0x7A8285);
                        } else graphics.setColor(0x00374C);
                    }
                }
            // Fills the panel in the colour chosen above, under the button frame drawn next.
            graphics.fillRect(rowX + shiftX, rowY, rowWidth - 2, buttonImages[0].getHeight());
            boolean showArrows = false;
            // Arrows appear on the row given as sliderIndex and on "Sound: " rows, but not on a
            // row ending with the on or off label. drawButton also hides each arrow at volume 0 or
            // 100.
            if ((index == sliderIndex || items[index].startsWith(canvas.texts[TextIds.SOUND] + ": "))
                    && !items[index].endsWith(canvas.texts[TextIds.SOUND_ON])
                    && !items[index].endsWith(canvas.texts[TextIds.SOUND_OFF])) showArrows = true;
            drawButton(
                    graphics,
                    x + shift + shiftX,
                    slideOffset + y + row * rowHeight,
                    showArrows);
            graphics.setColor(0xFFFFFF);
            // The slot list (screen 26) wraps text from the left and shows the empty-slot text for
            // a null entry. Other screens fit the text into the centre of the row.
            if (screenState == 26) {
                textOffsetY = 2;
                if (items[index] == null)
                    canvas.font.drawWrapped(
                            graphics,
                            canvas.texts[TextIds.EMPTY_SLOT],
                            x + 10 + shift + shiftX,
                            rowY + 2,
                            rowWidth,
                            textHeight,
                            3);
                else
                    canvas.font.drawWrapped(
                            graphics,
                            items[index],
                            x + 10 + shift + shiftX,
                            rowY + 2,
                            rowWidth,
                            textHeight,
                            3);
            } else {
                // The more-games row is drawn in red.
                if (items[index].equals(canvas.texts[TextIds.MENU_MORE_GAMES])) graphics.setColor(0xFF0000);
                else graphics.setColor(0xFFFFFF);
                canvas.font.drawFitted(
                        index,
                        graphics,
                        items[index],
                        rowWidth - buttonImages[0].getWidth() - 3 + padding,
                        x + 10 + shift + rowWidth / 2 + 3 + shiftX - 1,
                        rowY + textOffsetY + textHeight / 2,
                        3);
            }
        }
        // Scroll arrows appear only when the list is longer than the window, for example an 8-row
        // main menu.
        if (items.length > visibleCount) {
            graphics.drawImage(
                    arrowImages[0],
                    x + rowWidth / 2 + shiftX + 12,
                    slideOffset + y - 2,
                    33);
            graphics.drawImage(
                    arrowImages[2],
                    x + rowWidth / 2 + shiftX + 12,
                    slideOffset + y + visibleCount * rowHeight,
                    17);
        }
        return highlightFlag;
    }

    /**
     * Moves cursorIndex with wrap among the leading non-null items: pressed(2) forward, pressed(1)
     * back. With three slot names, back from 0 gives 2 and forward from 2 gives 0. Items after the
     * first null cannot be reached.
     */
    private void moveCursor(String[] items) {
        int length = items.length;
        int count = 0;
        for (int index = 0; index < length && items[index] != null; ++index) {
            ++count;
        }
        if (KeyInput.pressed(2)) {
            ++cursorIndex;
            if (cursorIndex == count) cursorIndex = 0;
        }
        if (KeyInput.pressed(1)) {
            --cursorIndex;
            if (cursorIndex < 0) cursorIndex = count - 1;
        }
    }

    /**
     * Draws the soft-key bar: a label box in each bottom corner, left out when its label is null,
     * plus a tiled strip between them when both labels are present and the screen is not 23.
     * Returns 318 + slideOffset - bar height - 2, the y just above the bar, for placing content.
     */
    public final int drawBottomBar(Graphics graphics, String left, String right) {
        int offset = slideOffset;
        int width = smallMenuImage.getWidth();
        int height = smallMenuImage.getHeight();
        int baseY = 318 + offset;
        int startX = 2 + width / 2;
        int middleY = baseY - height / 2;
        int count =
                (240 - smallMenuImage.getWidth()) / buttonImages[3].getWidth() + 1;
        if (screenState != 23 && left != null && right != null)
            for (int index = 0; index < count; ++index) {
                graphics.drawImage(
                        buttonImages[3],
                        startX + index * buttonImages[3].getWidth(),
                        middleY + 3,
                        32 | 4);
            }
        graphics.setColor(0x00374C);
        if (left != null) {
            graphics.setClip(3, 318 - height + 1 + offset, width - 2, height - 2);
            graphics.fillRect(3, 318 - height + 1 + offset, width - 2, height - 2);
            // With a panel open, the left key shows the yes label whatever label was passed.
            if (subMenuFlag) left = canvas.texts[TextIds.SOFT_YES];
            graphics.setColor(0xFFFFFF);
            canvas.smallFont.drawFitted(18, graphics, left, width - 16, 2 + width / 2, baseY - height / 2 + 1, 3);
            // Anchor 32 | 4 is Graphics.BOTTOM | LEFT, so the frame sits on y 318 at the left
            // edge. The right frame uses BOTTOM | RIGHT at x 238.
            graphics.drawImage(smallMenuImage, 2, 318 + offset, 32 | 4);
        }
        graphics.setColor(0x00374C);
        if (right != null) {
            graphics.fillRect(240 - width, 318 - height + 1 + offset, width - 4, height - 2);
            // Same swap for the right key, which then shows the no label.
            if (subMenuFlag) right = canvas.texts[TextIds.SOFT_NO];
            graphics.setColor(0xFFFFFF);
            canvas.smallFont.drawFitted(
                    19, graphics, right, width - 16, 238 - width / 2, baseY - height / 2 + 1, 3);
            graphics.drawImage(smallMenuImage, 238, 318 + offset, 32 | 8);
        }
        return 318 + offset - smallMenuImage.getHeight() - 2;
    }

    /**
     * Draws a button frame: left cap, as many middle tiles as fit in 140 px, then the right cap.
     * With 10 px tiles that is 14 tiles, and the right cap sits at x + left cap width + 140.
     * Returns the tiled width. The left slider arrow is left out at volume 0 and the right one at
     * 100.
     */
    private int drawButton(Graphics graphics, int x, int y, boolean showArrows) {
        int segments = 140 / buttonImages[1].getWidth();
        int rightX = x + buttonImages[0].getWidth() + segments * buttonImages[1].getWidth();
        graphics.drawImage(buttonImages[0], x, y, 0);
        // Without a right cap image, the left cap is drawn at rightX instead, through
        // getDirectGraphics with argument 8192.
        if (buttonImages[2] != null) graphics.drawImage(buttonImages[2], rightX, y, 0);
        else GraphicsUtil.getDirectGraphics(graphics).drawImage(buttonImages[0], rightX, y, 0, 8192);
        for (int index = 0; index < segments; ++index) {
            int segmentX = x + buttonImages[0].getWidth() + index * buttonImages[1].getWidth();
            graphics.drawImage(buttonImages[1], segmentX, y, 0);
        }
        if (showArrows) {
            if (canvas.volume > 0) {
                graphics.drawImage(arrowImages[3], x + segments - 6, y + 2, 0);
            }
            if (canvas.volume < 100) {
                graphics.drawImage(arrowImages[1], rightX + segments, y + 2, 0);
            }
        }
        return segments * buttonImages[1].getWidth();
    }

    /**
     * Draws one selector row at slideOffset + y showing items[selected] between two arrows. The
     * arrows are left out for the special-mode entry. With blink set, the panel flashes every 5
     * frames, except on screens 2 and 19.
     */
    private void drawItem(Graphics graphics, String[] items, int x, int y, int selected, boolean blink) {
        int segments = 140 / buttonImages[1].getWidth();
        int rightX = x + buttonImages[0].getWidth() + segments * buttonImages[1].getWidth();
        if (screenState != 2 && screenState != 19 && blink) {
            if (canvas.frameCount % 10 < 5) {
                graphics.setColor(0x42C8F4);
            } else {
                graphics.setColor(0x00374C);
            }
        } else {
            graphics.setColor(0x00374C);
        }
        graphics.fillRect(
                x + buttonImages[0].getWidth() / 2,
                slideOffset + y,
                135 + buttonImages[0].getWidth(),
                buttonImages[0].getHeight());
        graphics.drawImage(buttonImages[0], x, slideOffset + y, 0);
        if (buttonImages[2] != null) graphics.drawImage(buttonImages[2], rightX, slideOffset + y, 0);
        else
            GraphicsUtil.getDirectGraphics(graphics)
                    .drawImage(buttonImages[0], rightX, slideOffset + y, 0, 8192);
        for (int index = 0; index < segments; ++index) {
            int segmentX = x + buttonImages[0].getWidth() + index * buttonImages[1].getWidth();
            graphics.drawImage(buttonImages[1], segmentX, slideOffset + y, 0);
        }
        int arrowOffset = buttonImages[0].getWidth() / 4;
        if (!items[selected].equals(canvas.texts[TextIds.MODE_SPECIAL])) {
            graphics.drawImage(arrowImages[3], x + arrowOffset - 3, slideOffset + y + 4, 0);
            graphics.drawImage(
                    arrowImages[1], rightX + arrowOffset + 6 - 2, slideOffset + y + 4, 0);
        }
        canvas.font.drawWrapped(
                graphics,
                items[selected],
                x + buttonImages[0].getWidth() + 2,
                slideOffset + y,
                segments * buttonImages[1].getWidth(),
                buttonImages[0].getHeight(),
                3);
    }

    /**
     * Steps cursorIndex with wrap over every item, nulls included: pressed(4) back, pressed(8)
     * forward. With 7 chapters, back from 0 gives 6.
     */
    private void handleUpDown(String[] items) {
        if (KeyInput.pressed(4)) {
            --cursorIndex;
            if (cursorIndex < 0) cursorIndex = items.length - 1;
        } else if (KeyInput.pressed(8)) {
            ++cursorIndex;
            if (cursorIndex > items.length - 1) cursorIndex = 0;
        }
    }

    /**
     * Draws the left column: chooseImages[1] tiled down the full height, the header
     * chooseImages[0], and the pointer chooseImages[2] beside a row. Screens 1 and 2 fix the
     * pointer to row 5, screens 19 and 20 to row 2, and 21 and 22 to row 4, all at a pitch of 8/7
     * button height. Other screens clamp the row to the last visible list row, and a negative row
     * draws no pointer.
     */
    private void drawTop(Graphics graphics, int row, int y) {
        int count = 320 / chooseImages[1].getHeight() + 1;
        int step = buttonImages[0].getHeight() * 9 / 7;
        for (int index = 0; index < count; ++index)
            graphics.drawImage(
                    chooseImages[1],
                    3 + shiftX,
                    index * chooseImages[1].getHeight(),
                    0);
        graphics.drawImage(chooseImages[0], shiftX, slideOffset + 10, 0);
        if (screenState != 1 && screenState != 2) {
            if (screenState != 19 && screenState != 20) {
                if (screenState != 21 && screenState != 22) {
                    if (row > visibleCount - 1) row = visibleCount - 1;
                } else {
                    row = 4;
                    step = buttonImages[0].getHeight() * 8 / 7;
                }
            } else {
                row = 2;
                step = buttonImages[0].getHeight() * 8 / 7;
            }
        } else {
            row = 5;
            step = buttonImages[0].getHeight() * 8 / 7;
        }
        if (row > -1)
            graphics.drawImage(
                    chooseImages[2],
                    3 + chooseImages[1].getWidth() * 3 / 4 + shiftX,
                    slideOffset + y + row * step - 3,
                    0);
    }

    /**
     * Shows the cover image, with the press-any-key text drawn on 8 of every 10 frames.
     */
    private void drawCover(Graphics graphics) {
        graphics.drawImage(coverImage, 0, 0, 0);
        String text = canvas.texts[TextIds.PRESS_ANY_KEY];
        if (canvas.frameCount % 10 < 8) {
            canvas.font.drawWrapped(graphics, text, 10, 0, 220, 320, 3);
        }
    }

    /**
     * Draws count level keys numbered from 1: up to 8 in the first row and the rest in a second
     * row. Cell pitch is the connector width plus the key width, for example 8 + 20 = 28 px.
     */
    private void drawGrid(
            Graphics graphics, int selected, int x, int y, int count, boolean blink) {
        boolean[] unlocked = new boolean[count];
        int gap = buttonImages[3].getWidth();
        int keyWidth = keyImage.getWidth();
        int cellWidth = gap + keyWidth;
        int rowOffset = buttonImages[0].getHeight() * 8 / 7 * 2;
        int extra = 0;
        // Only the level screens read star and lock data. The first level shown is chapter * 8 on
        // screens 1 and 2, and page * 7 on screens 20..22, where the page is gridSize on 20 and 22
        // and cursorIndex on 21. Grid size 2 starts at level 14.
        if (screenState == 1
                || screenState == 2
                || screenState == 22
                || screenState == 20
                || screenState == 21) {
            int page = 0;
            int first;
            if (screenState == 1) {
                first = cursorIndex * 8;
            } else if (screenState == 2) {
                first = cursorRow * 8;
            } else {
                if (screenState == 20) {
                    page = gridSize;
                } else if (screenState == 21) {
                    page = cursorIndex;
                } else if (screenState == 22) {
                    page = gridSize;
                }
                first = page * 7;
            }
            for (int index = 0; index < count; ++index) {
                // Only story (gameMode 1) and puzzle (gameMode 3) have level tables. Screens 1 and
                // 2 rely on setScreen(1) setting gameMode 1, and screens 20-22 on handleModeMenu
                // setting gameMode 3. With any other gameMode, levels stays null here.
                String[][] levels = null;
                if (canvas.gameMode == 1) levels = canvas.storyLevels;
                else if (canvas.gameMode == 3) levels = canvas.puzzleLevels;
                int levelNumber = first + index;
                int stars;
                // Each level row holds {unlocked flag, score, stars}. Stars 0..2 pick star_2,
                // star_1 or star_0 (2 - stars), drawn only for an unlocked level whose score is
                // not "0". A stars value outside 0..2 leaves the key locked.
                if ((stars = Integer.parseInt(levels[levelNumber][2])) >= 0 && stars <= 2) {
                    if (levels[levelNumber][0].equals("1") && !levels[levelNumber][1].equals("0"))
                        graphics.drawImage(
                                canvas.starImages[2 - stars],
                                x + index * cellWidth + 2,
                                y,
                                32 | 4);
                    if (!levels[levelNumber][0].equals("1") && !canvas.freeMode) unlocked[index] = false;
                    else unlocked[index] = true;
                    // When its stars value is valid, level 0 counts as unlocked whatever its flag.
                    if (levelNumber == 0) unlocked[index] = true;
                }
            }
        }
        // Keys past 8 go to a second row; the special screen's 16 keys become 9..16 there.
        if (count > 8) {
            extra = count - 8;
            count = 8;
        }
        for (int index = count - 1; index > -1; --index) {
            // Locked keys are grey unless the screen is 19 or unlockAll is set. The selected key
            // flashes every 4 frames only when blink is true.
            if (!unlocked[index] && screenState != 19 && !canvas.unlockAll) graphics.setColor(0x7A8285);
            else if (selected == index && blink) {
                if (canvas.frameCount % 8 < 4) {
                    graphics.setColor(0x42C8F4);
                } else {
                    graphics.setColor(0x095296);
                }
            } else {
                graphics.setColor(0x095296);
            }
            graphics.fillRect(
                    x + index * cellWidth + 2,
                    y + 1,
                    keyImage.getWidth() - 4,
                    keyImage.getHeight() - 2);
            // The first key gets its own connector image and the others get buttonImages[3],
            // anchored TOP | RIGHT so it sits in the gap to the key's left.
            if (index == 0) {
                graphics.drawImage(
                        buttonImages[4], x + index * cellWidth, y + 4, 16 | 8);
            } else {
                graphics.drawImage(
                        buttonImages[3], x + index * cellWidth, y + 4, 16 | 8);
            }
            graphics.drawImage(keyImage, x + index * cellWidth, y, 0);
            graphics.setColor(0xFFFFFF);
            canvas.font.drawString(
                    graphics,
                    String.valueOf(index + 1),
                    x + index * cellWidth + keyWidth / 4 + 1,
                    y + 1,
                    20);
        }
        if (extra != 0) {
            int secondRowY = y + rowOffset;
            // The second row is never greyed. A key there counts as selected when selected equals
            // index + extra.
            for (int index = 7; index > -1; --index) {
                if (selected == index + extra) {
                    if (canvas.frameCount % 8 < 4) {
                        graphics.setColor(0x42C8F4);
                    } else {
                        graphics.setColor(0x095296);
                    }
                } else {
                    graphics.setColor(0x095296);
                }
                graphics.fillRect(
                        x + index * cellWidth + 2,
                        secondRowY + 1,
                        keyImage.getWidth() - 4,
                        keyImage.getHeight() - 2);
                if (index == 0) {
                    graphics.drawImage(
                            buttonImages[4], x + index * cellWidth, secondRowY + 4, 16 | 8);
                } else {
                    graphics.drawImage(
                            buttonImages[3], x + index * cellWidth, secondRowY + 4, 16 | 8);
                }
                graphics.drawImage(keyImage, x + index * cellWidth, secondRowY, 0);
                int adjust = 0;
                // Two-digit labels move 3 px left to stay centred on the key.
                if (index + 1 + extra > 9) {
                    adjust = -3;
                }
                graphics.setColor(0xFFFFFF);
                canvas.font.drawString(
                        graphics,
                        String.valueOf(index + 1 + extra),
                        x + index * cellWidth + keyWidth / 4 + adjust,
                        secondRowY,
                        20);
            }
        }
    }

    /**
     * Draws house number house at its housePositions corner, moving with the slide.
     */
    private void drawHouse(Graphics graphics, int house) {
        graphics.drawImage(
                houseImages[house],
                housePositions[house][0],
                slideOffset + housePositions[house][1],
                0);
    }

    /**
     * Screen 1. Draws the map with the selected chapter's house hidden on 2 of every 10 frames,
     * the blinking chapter selector, and an unselected key grid showing the stars of that
     * chapter's eight levels.
     */
    private void drawChapterMenu(Graphics graphics) {
        if (transitionActive) drawBackground(graphics);
        graphics.setColor(0x5A8696);
        graphics.fillRect(
                0, slideOffset + levelBg.getHeight(), 240, 320 - levelBg.getHeight());
        graphics.drawImage(levelBg, 0, slideOffset, 0);
        for (int house = 0; house < houseImages.length; house++) {
            if (cursorIndex != house || canvas.frameCount % 10 < 8) {
                drawHouse(graphics, house);
            }
        }
        graphics.setColor(0xFFFF00);
        drawTop(graphics, cursorIndex, 32);
        int rowHeight = buttonImages[0].getHeight() * 8 / 7;
        int listX =
                3
                        + chooseImages[1].getWidth() * 3 / 4
                        + chooseImages[2].getWidth() * 2 / 3;
        int listY = slideOffset + 32 + 5 * rowHeight - 3;
        drawItem(graphics, chooseItems, listX, listY, cursorIndex, true);
        int gridY = slideOffset + 32 + 7 * rowHeight - 13;
        drawGrid(graphics, -1, 3 + chooseImages[1].getWidth(), gridY, 8, false);
        drawBottomBar(graphics, canvas.texts[TextIds.SOFT_OK], canvas.texts[TextIds.SOFT_BACK]);
    }

    /**
     * Screen 2. Draws the same map with the chosen chapter's house blinking, the chapter selector
     * without blinking, the key grid with a blinking cursor, and the level info below.
     */
    private void drawLevelMenu(Graphics graphics) {
        if (transitionActive) drawBackground(graphics);
        graphics.drawImage(levelBg, 0, slideOffset, 0);
        graphics.setColor(0x5A8696);
        graphics.fillRect(
                0, slideOffset + levelBg.getHeight(), 240, 320 - levelBg.getHeight());
        for (int house = 0; house < houseImages.length; ++house) {
            if (house != cursorRow || canvas.frameCount % 10 < 8) drawHouse(graphics, house);
        }
        graphics.setColor(0xFFFF00);
        drawTop(graphics, cursorIndex, 32);
        int rowHeight = buttonImages[0].getHeight() * 8 / 7;
        int listX =
                3
                        + chooseImages[1].getWidth() * 3 / 4
                        + chooseImages[2].getWidth() * 2 / 3;
        int listY = slideOffset + 32 + 5 * rowHeight - 3;
        drawItem(graphics, chooseItems, listX, listY, cursorRow, false);
        int gridY = slideOffset + 32 + 7 * rowHeight - 13;
        int gridX = 3 + chooseImages[1].getWidth();
        drawGrid(graphics, cursorIndex, gridX, gridY, 8, true);
        // Level number = chapter * 8 + key, so chapter 2, key 3 is level 19. Without unlockAll, a
        // locked level shows only the back key. handleLevelMenu applies the same test
        // before starting a level.
        int levelNumber = cursorRow * 8 + cursorIndex;
        if (!canvas.storyLevels[levelNumber][0].equals("1") && !canvas.unlockAll)
            drawBottomBar(graphics, null, canvas.texts[TextIds.SOFT_BACK]);
        else drawBottomBar(graphics, canvas.texts[TextIds.SOFT_OK], canvas.texts[TextIds.SOFT_BACK]);
        // The info panel shows the level under the cursor at y 234, moving with the slide.
        int infoLevel = cursorRow * 8 + cursorIndex;
        int infoY = 234 + slideOffset;
        canvas.drawLevelInfo(graphics, 10, infoY, 220, canvas.storyLevels, infoLevel);
    }

    /**
     * Tiles bg.png over 240x320, with one extra column and row so no edge is left bare; a 50x50
     * tile needs 5 columns and 7 rows. Draws nothing if the image failed to load.
     */
    public final void drawBackground(Graphics graphics) {
        if (bgImage == null) {
            return;
        }
        int columns = 240 / bgImage.getWidth() + 1;
        int rows = 320 / bgImage.getHeight() + 1;
        for (int row = 0; row < rows; ++row) {
            for (int column = 0; column < columns; ++column) {
                graphics.drawImage(
                        bgImage,
                        column * bgImage.getWidth(),
                        row * bgImage.getHeight(),
                        0);
            }
        }
    }

    /**
     * handleMainMenu sets returnToMain. After the main menu has been shown once, this returns there
     * directly.
     */
    private void handleStart() {
        // Screen 33. Restarts the menu music when sound is on. Then it returns to the main menu,
        // or on the first visit slides to the save slot list (screen 26).
        if (KeyInput.pressed(262144)) {
            if (canvas.soundOn) canvas.playMusic(0);
            if (returnToMain) {
                setScreen(6);
                return;
            }
            slideIn();
            pendingState = 26;
        }
    }

    /**
     * Draws the wave image three times side by side, each bottom-aligned at bottom, shifting 16 px
     * per call and wrapping after 240.
     */
    private void drawWave(Graphics graphics, int bottom) {
        int width = waveImage.getWidth();
        int waveY = bottom - waveImage.getHeight();
        scrollCount += 16;
        graphics.drawImage(waveImage, scrollCount, waveY, 0);
        graphics.drawImage(waveImage, scrollCount - width, waveY, 0);
        graphics.drawImage(waveImage, scrollCount - 2 * width, waveY, 0);
        if (scrollCount > 240) scrollCount = 0;
    }

    /**
     * First stops music still in state 400 while the game is not playing and music is not paused.
     * The water level rises with progress: 50 gives 320 * 500000 / 100 / 10000 = 160, half the
     * screen, and 100 gives 0. The largest product, 320 * 100 * 10000, fits in an int.
     */
    public final void drawLoading(Graphics graphics, int progress) {
        if (canvas.soundOn && !canvas.playing && !canvas.musicPaused && canvas.music.getState() == 400)
            canvas.music.stop();
        drawBackground(graphics);
        int waterLevel = 320 - 320 * (progress * 10000) / 100 / 10000;
        drawWave(graphics, waterLevel);
        graphics.setColor(0x5A8696);
        graphics.fillRect(0, waterLevel, 240, 320 - waterLevel);
        graphics.setColor(0xFFFFFF);
        canvas.bigFont.drawString(graphics, "加载中，请稍等", 120, 140, 3);
        canvas.bigFont.drawString(
                graphics,
                progress + "%",
                120,
                160,
                3);
    }

    /**
     * Screen 27. Progress climbs 1 per tick while data loads and 15 per tick afterwards, capped at
     * 100; if loading ends at 40, the count goes 55, 70, 85, 100. setScreen zeroed the count, so
     * it equals 1 only once per visit, and the thread starts then. At 100 with data loaded, it
     * slides to the main menu.
     */
    private void updateDataLoad() {
        if (stateTimer < 100) {
            if (!canvas.dataLoaded) stateTimer++;
            else stateTimer += 15;
            if (stateTimer > 100) stateTimer = 100;
        }
        if (stateTimer == 1) {
            new Thread(
                    new Runnable() {
                        public final void run() {
                            startGame();
                        }
                    })
                    .start();
        }
        if (stateTimer == 100 && canvas.dataLoaded) {
            slideIn();
            pendingState = 6;
        }
    }

    /**
     * Screen 5. Counts progress like updateDataLoad. At 1 it drops the logo and cover images and
     * requests a collection, and at 2 it starts loadImages on a new thread, so memory is freed
     * before the new images load.
     */
    private void updateImageLoad() {
        if (stateTimer < 100) {
            if (!imagesLoaded) ++stateTimer;
            else stateTimer += 15;
            if (stateTimer > 100) stateTimer = 100;
        }
        if (stateTimer == 1) {
            logoImage = null;
            coverImage = null;
            System.gc();
        } else if (stateTimer == 2) {
            new Thread(
                    new Runnable() {
                        public final void run() {
                            loadImages();
                        }
                    })
                    .start();
        }
        // Without backToMenu, gameMode values 1..4 go to the main menu and any other value slides
        // to the slot list.
        if (stateTimer == 100 && imagesLoaded) {
            if (backToMenu) {
                if (canvas.gameMode == 1) setScreen(1);
                else setScreen(6);
                backToMenu = true;
            } else {
                if (canvas.gameMode == 1) {
                    setScreen(6);
                } else if (canvas.gameMode == 2) {
                    setScreen(6);
                } else if (canvas.gameMode == 4) {
                    setScreen(6);
                } else if (canvas.gameMode == 3) {
                    setScreen(6);
                } else {
                    slideIn();
                    pendingState = 26;
                }
            }
        }
    }

    /**
     * Screen 7: the sound question on black, with the yes and no labels in the bottom corners.
     */
    private void drawSoundPrompt(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        canvas.bigFont.drawWrapped(graphics, canvas.texts[TextIds.SOUND_PROMPT], 10, 106 + slideOffset, 220, 60, 3);
        canvas.font.drawString(graphics, canvas.texts[TextIds.SOFT_YES], 2, 318, 32 | 4);
        canvas.font.drawString(graphics, canvas.texts[TextIds.SOFT_NO], 238, 318, 32 | 8);
    }

    /**
     * Ignores and clears keys while the game is playing. Yes turns sound on and starts music 0; no
     * turns sound off and sets volume 0. Both go to the main menu if it has been shown before,
     * otherwise to the cover (18).
     */
    private void handleSoundPrompt() {
        if (canvas.playing) {
            KeyInput.clear();
            return;
        }
        if (KeyInput.pressed(65536) || KeyInput.pressed(262144)) {
            if (returnToMain) {
                setScreen(6);
            } else setScreen(18);
            canvas.soundOn = true;
            canvas.playMusic(0);
        } else if (KeyInput.pressed(131072)) {
            if (returnToMain) {
                setScreen(6);
            } else setScreen(18);
            canvas.soundOn = false;
            canvas.volume = 0;
        }
    }

    /**
     * Draws a title in the big font, wrapped in a 220 px box three lines tall. Indent 0 starts at
     * x 10, any other value at x 20.
     */
    private void drawCaption(Graphics graphics, String text, int indent, int offsetY) {
        graphics.setColor(0xFFFFFF);
        int x;
        if (indent == 0) x = 10;
        else x = 20;
        int height = 3 * (canvas.bigFont.lineHeight + canvas.bigFont.lineSpacing);
        canvas.bigFont.drawWrapped(graphics, text, x, slideOffset + 5 + offsetY, 220, height, 3);
    }

    /**
     * Screen 6. Hides the canvas HUD, draws the list with no slider row, and shows only the OK
     * label.
     */
    private void drawMainMenu(Graphics graphics) {
        canvas.hudVisible = false;
        drawBackground(graphics);
        drawTop(graphics, cursorIndex, 80);
        drawItemList(graphics, mainMenu, 50, 80, cursorIndex, -1);
        drawBottomBar(graphics, canvas.texts[TextIds.SOFT_OK], null);
    }

    /**
     * highlightFlag comes from the drawItemList call just below, so OK is hidden whenever the
     * selected pause row is greyed. In help mode, drawPauseHelp draws the pages and a back label.
     */
    public final void drawPauseMenu(Graphics graphics) {
        if (!detailMode) {
            drawCaption(graphics, canvas.texts[TextIds.PAUSE_TITLE], 0, 0);
            drawItemList(graphics, optionItems, 25, 100, cursorIndex, -1);
            String back = canvas.texts[TextIds.SOFT_BACK];
            String ok = canvas.texts[TextIds.SOFT_OK];
            if (highlightFlag) drawBottomBar(graphics, null, back);
            else drawBottomBar(graphics, ok, back);
        } else {
            drawCaption(graphics, canvas.texts[TextIds.MENU_HELP], 0, -10);
            drawPauseHelp(graphics);
            drawBottomBar(graphics, null, canvas.texts[TextIds.SOFT_BACK]);
        }
    }

    /**
     * The list starts 20 px below the pause image here and 10 px below it in drawWonMenu.
     */
    public final void drawLostMenu(Graphics graphics) {
        drawItemList(graphics, lostItems, 25, pauseImages[0].getHeight() + 20, cursorIndex, -1);
    }

    public final void drawWonMenu(Graphics graphics) {
        int height = pauseImages[0].getHeight();
        drawItemList(graphics, wonItems, 25, height + 10, cursorIndex, -1);
    }

    /**
     * Acts only once canvas.game.ready is set. The next-level row refuses story key 7, special
     * stage 15 and puzzle level 20, matching the grey rows in drawItemList. Otherwise it saves
     * progress, marks a restart and calls changeState(9).
     */
    public final void handleLostMenu() {
        moveCursor(lostItems);
        if (canvas.game.ready) {
            if (KeyInput.pressed(262144) || KeyInput.pressed(65536)) {
                if (lostItems[cursorIndex].startsWith(canvas.texts[TextIds.NEXT_LEVEL])) {
                    if (canvas.gameMode == 1
                        && levelIndex == 7) return;
                    if (canvas.gameMode == 2
                        && stageRow == 15) return;
                    if (stageColumn == 20 && canvas.gameMode == 3) {
                        return;
                    }
                    canvas.saveNeeded = true;
                    canvas.restarting = true;
                    canvas.saveProgress();
                    canvas.changeState(9);
                } else if (lostItems[cursorIndex].startsWith(canvas.texts[TextIds.PAUSE_ITEMS[1]])) {
                    // Returning to the main menu is refused in practice mode and while a panel is
                    // already open. Otherwise the panel opens and handleConfirmPanel acts on the
                    // answer.
                    if (canvas.freeMode) return;
                    if (subMenuFlag) return;
                    openConfirm(0);
                    KeyInput.clear();
                    canvas.saveNeeded = true;
                    canvas.saveProgress();
                } else if (!lostItems[cursorIndex].startsWith(canvas.texts[TextIds.PAUSE_ITEMS[4]])
                        || subMenuFlag) {
                    return;
                } else {
                    // Reached only for a row starting with PAUSE_ITEMS[4] while no panel is open.
                    // It opens panel type 2.
                    openConfirm(2);
                    KeyInput.clear();
                }
            }
        }
    }

    /**
     * Like handleLostMenu, but also returns unless canvas.game.canContinue() is true, and refuses
     * story only at chapter 6 key 7. Going on in endless mode raises canvas.endlessStage by one,
     * up to 32.
     */
    public final void handleWonMenu() {
        moveCursor(wonItems);
        if (canvas.game.ready) {
            if (KeyInput.pressed(262144) || KeyInput.pressed(65536)) {
                if (!canvas.game.canContinue()) return;
                if (wonItems[cursorIndex].startsWith(canvas.texts[TextIds.NEXT])) {
                    if (stageColumn == 20
                        && canvas.gameMode == 3) return;
                    if (stageRow == 15 && canvas.gameMode == 2) return;
                    if (cursorRow == 6 && levelIndex == 7 && canvas.gameMode == 1) return;
                    canvas.saveNeeded = true;
                    canvas.restarting = true;
                    canvas.saveProgress();
                    canvas.changeState(9);
                    if (canvas.gameMode == 4 && canvas.endlessStage < 32) canvas.endlessStage += 1;
                } else if (wonItems[cursorIndex].startsWith(canvas.texts[TextIds.PAUSE_ITEMS[1]])) {
                    if (canvas.freeMode) return;
                    if (subMenuFlag) return;
                    openConfirm(0);
                    KeyInput.clear();
                    canvas.saveNeeded = true;
                    canvas.saveProgress();
                } else if (!wonItems[cursorIndex].startsWith(canvas.texts[TextIds.PAUSE_ITEMS[4]])
                        || subMenuFlag) {
                    return;
                } else {
                    openConfirm(2);
                    KeyInput.clear();
                }
            }
        }
    }

    /**
     * Clears every slide field: offset, target and direction go to 0 and no transition is active,
     * so a pause choice acts on a settled screen.
     */
    private void resetInput() {
        transitionFinished = true;
        transitionActive = false;
        slideDirection = 0;
        slideOffset = 0;
        slideTarget = 0;
    }

    /**
     * In list mode, pressed(131072) resumes play (screen 100, paused false), and confirm acts on
     * the selected row's text. The sound row either saves the volume and mutes, or restores the
     * saved volume and starts music 1, using 10 if the restored volume is 0.
     */
    public final void handlePauseMenu() {
        if (!detailMode) {
            moveCursor(optionItems);
            if (KeyInput.pressed(131072)) {
                setScreen(100);
                GameCanvas.paused = false;
            }
            if (KeyInput.pressed(262144) || KeyInput.pressed(65536)) {
                resetInput();
                if (optionItems[cursorIndex].equals(canvas.texts[TextIds.PAUSE_ITEMS[0]])) {
                    setScreen(100);
                    GameCanvas.paused = false;
                    KeyInput.clear();
                }
                if (optionItems[cursorIndex].equals(canvas.texts[TextIds.PAUSE_ITEMS[1]])) {
                    if (canvas.freeMode) return;
                    if (subMenuFlag) return;
                    openConfirm(0);
                    KeyInput.clear();
                } else if (optionItems[cursorIndex].startsWith(canvas.texts[TextIds.SOUND])) {
                    if (canvas.soundOn) {
                        canvas.savedVolume = canvas.volume;
                        canvas.volume = 0;
                        canvas.soundOn = false;
                    } else {
                        canvas.soundOn = true;
                        canvas.volume = canvas.savedVolume;
                    }
                    if (canvas.soundOn) {
                        canvas.playMusic(1);
                        if (canvas.volume == 0) {
                            canvas.volume = 10;
                        }
                    }
                } else if (optionItems[cursorIndex].equals(canvas.texts[TextIds.PAUSE_ITEMS[2]])) {
                    // Opens help at the first page with the scroll reset.
                    detailMode = true;
                    textScroll = 0;
                    cursorIndex = 0;
                } else if (optionItems[cursorIndex].equals(canvas.texts[TextIds.PAUSE_ITEMS[4]])) {
                    if (subMenuFlag) return;
                    openConfirm(2);
                    KeyInput.clear();
                } else if (optionItems[cursorIndex].equals(canvas.texts[TextIds.PAUSE_ITEMS[5]])) {
                    if (subMenuFlag) return;
                    openConfirm(1);
                    KeyInput.clear();
                }
            }
        } else {
            // Help mode: back returns to the list, and pressed(4) and pressed(8) walk
            // HELP_PAGES.length + 2 pages with wrap, the two intro pages first.
            if (KeyInput.pressed(131072)) {
                detailMode = false;
                cursorIndex = 0;
                KeyInput.clear();
                return;
            }
            if (KeyInput.pressed(4)) {
                textScroll = 0;
                --cursorIndex;
                if (cursorIndex < 0) cursorIndex = TextIds.HELP_PAGES.length + 2 - 1;
            } else if (KeyInput.pressed(8)) {
                textScroll = 0;
                ++cursorIndex;
                if (cursorIndex > TextIds.HELP_PAGES.length - 1 + 2) cursorIndex = 0;
            }
        }
    }

    /**
     * Acts on the selected row's text. Most rows slide out to their screen and, when sound is on,
     * stop the music and mark it paused; the help, credits, volume and exit screens restart it on
     * the way back. Practice also sets freeMode.
     */
    private void handleMainMenu() {
        moveCursor(mainMenu);
        returnToMain = true;
        if (KeyInput.pressed(262144) || KeyInput.pressed(65536)) {
            if (mainMenu[cursorIndex].equals(canvas.texts[TextIds.MENU_START])) {
                slideIn();
                pendingState = 8;
            } else if (mainMenu[cursorIndex].equals(canvas.texts[TextIds.MENU_PRACTICE])) {
                slideIn();
                pendingState = 12;
                canvas.freeMode = true;
            } else if (mainMenu[cursorIndex].equals(canvas.texts[TextIds.MENU_ABOUT])) {
                slideIn();
                pendingState = 10;
                if (canvas.soundOn) {
                    canvas.music.stop();
                    canvas.musicPaused = true;
                }
            } else if (mainMenu[cursorIndex].equals(canvas.texts[TextIds.MENU_HELP])) {
                slideIn();
                pendingState = 9;
                if (canvas.soundOn) {
                    canvas.music.stop();
                    canvas.musicPaused = true;
                }
            } else if (mainMenu[cursorIndex].equals(canvas.texts[TextIds.MENU_MORE_GAMES])) {
                slideIn();
                pendingState = 102;
                if (canvas.soundOn) {
                    canvas.music.stop();
                    canvas.musicPaused = true;
                }
            } else if (mainMenu[cursorIndex].endsWith(canvas.texts[TextIds.MENU_SOUND])) {
                slideIn();
                pendingState = 30;
                if (canvas.soundOn) {
                    canvas.music.stop();
                    canvas.musicPaused = true;
                }
            } else if (mainMenu[cursorIndex].endsWith(canvas.texts[TextIds.MENU_RECORDS])) {
                slideIn();
                // Stats are loaded before the records are captured, so the screen shows values
                // current at the moment it opens.
                canvas.loadStats();
                pendingState = 31;
                recordName = canvas.playerName;
                storyRecord = maxScore(canvas.storyLevels);
                endlessRecord = canvas.endlessBest;
                puzzleRecord = maxScore(canvas.puzzleLevels);
            } else if (mainMenu[cursorIndex].equals(canvas.texts[TextIds.MENU_REWARDS])) {
                slideIn();
                pendingState = 23;
            } else if (mainMenu[cursorIndex].equals(canvas.texts[TextIds.MENU_EXIT])) {
                slideIn();
                pendingState = 11;
                if (canvas.soundOn) {
                    canvas.music.stop();
                    canvas.musicPaused = true;
                }
            }
        }
    }

    /**
     * Draws a speech box, only once the screen has settled (slideOffset 0). It is a fill with
     * black top and bottom lines, end caps anchored outward (TOP | RIGHT at x, TOP | LEFT at x +
     * width), and text scrolled by drawScrollText.
     */
    private void drawBoxText(
            Graphics graphics, int x, int y, int width, String text) {
        if (slideOffset != 0) return;
        int height = talkImages[0].getHeight() - 1;
        graphics.setColor(0x839DBD);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(0x000000);
        graphics.drawLine(x, y, x + width, y);
        graphics.drawLine(x, y + height, x + width, y + height);
        graphics.drawImage(talkImages[0], x, y, 16 | 8);
        graphics.drawImage(talkImages[1], x + width, y, 16 | 4);
        drawScrollText(graphics, x, y, width, height, text);
    }

    /**
     * Wraps text to width - 10 and draws it at y + textScroll + 10 inside a clip. With 120 px of
     * text in an 80 px box, textScroll runs from 0 to -121 and then jumps to 60, so the text comes
     * back in from below.
     */
    public final void drawScrollText(
            Graphics graphics, int x, int y, int width, int height, String text) {
        canvas.smallFont.setClip(true, x - 5, y + 2, width + 10, height - 10);
        int lines = canvas.smallFont.wrap(text, width - 10).length;
        int textHeight = lines * (canvas.smallFont.lineHeight + canvas.smallFont.lineSpacing);
        canvas.smallFont.drawWrapped(
                graphics, text, x + 5, y + textScroll + 10, width - 10, textHeight, 3);
        // text taller than the box scrolls up and wraps around
        if (textHeight > height - 20) {
            --textScroll;
            if (textScroll < -textHeight) textScroll = height - 20;
        }
        canvas.smallFont.setClip(false, x, y + 2, width, height - 4);
    }

    /**
     * Returns the description for the highlighted mode row, reading levelItems on screen 8 and
     * subItems elsewhere. Any row that is not story, special or puzzle gets the endless text. Key
     * codes -1 and -2 restart the description scroll.
     */
    private String statusLabel() {
        String[] items;
        if (screenState == 8) items = levelItems;
        else items = subItems;
        if (KeyInput.pressed(-1) || KeyInput.pressed(-2)) textScroll = 0;
        String label;
        if (items[cursorIndex].equals(canvas.texts[TextIds.MODE_STORY]))
            label = canvas.texts[TextIds.MODE_STORY_INFO];
        else if (items[cursorIndex].equals(canvas.texts[TextIds.MODE_SPECIAL]))
            label = canvas.texts[TextIds.MODE_SPECIAL_INFO];
        else if (items[cursorIndex].equals(canvas.texts[TextIds.MODE_PUZZLE]))
            label = canvas.texts[TextIds.MODE_PUZZLE_INFO];
        else label = canvas.texts[TextIds.MODE_ENDLESS_INFO];
        return label;
    }

    /**
     * Screen 8. Draws the mode list, the description in a speech box above the bottom bar with the
     * body image at the right edge, and hides OK when drawItemList reports the selected mode
     * greyed.
     */
    private void drawModeMenu(Graphics graphics) {
        drawBackground(graphics);
        drawTop(graphics, cursorIndex, 80);
        drawCaption(graphics, canvas.texts[TextIds.MENU_START], 1, 0);
        boolean locked = drawItemList(graphics, levelItems, 50, 80, cursorIndex, -1);
        int barTop = slideOffset + 320 - 2 - smallMenuImage.getHeight();
        String status = statusLabel();
        drawBoxText(
                graphics,
                3
                        + chooseImages[1].getWidth()
                        + talkImages[0].getWidth()
                        + 2
                        - 30,
                barTop - bodyImages[0].getHeight(),
                110,
                status);
        graphics.drawImage(
                bodyImages[0], 240, barTop + 3, 32 | 8);
        if (!locked) {
            drawBottomBar(graphics, canvas.texts[TextIds.SOFT_OK], canvas.texts[TextIds.SOFT_BACK]);
        } else {
            drawBottomBar(graphics, null, canvas.texts[TextIds.SOFT_BACK]);
        }
    }

    /**
     * Back slides to the main menu, and story slides to screen 1, where setScreen sets gameMode 1.
     * Each other mode needs its canvas.progress.modeUnlocked entry at 1, or unlockAll. Special
     * then slides to 19, puzzle sets gameMode 3 and slides to 20, and endless sets gameMode 4 and
     * starts play at once. A refused mode does nothing.
     */
    private void handleModeMenu() {
        moveCursor(levelItems);
        if (KeyInput.pressed(131072)) {
            slideToRight();
            pendingState = 6;
        } else if (KeyInput.pressed(262144) || KeyInput.pressed(65536)) {
            if (levelItems[cursorIndex].equals(canvas.texts[TextIds.MODE_STORY])) {
                slideIn();
                pendingState = 1;
            } else if (levelItems[cursorIndex].equals(canvas.texts[TextIds.MODE_SPECIAL])
                    && (canvas.progress.modeUnlocked[1] == 1 || canvas.unlockAll)) {
                slideIn();
                pendingState = 19;
            } else if (levelItems[cursorIndex].equals(canvas.texts[TextIds.MODE_ENDLESS])
                    && (canvas.progress.modeUnlocked[4] == 1 || canvas.unlockAll)) {
                canvas.gameMode = 4;
                setScreen(100);
                canvas.changeState(2);
            } else if (levelItems[cursorIndex].equals(canvas.texts[TextIds.MODE_PUZZLE])
                    && (canvas.progress.modeUnlocked[2] == 1
                            || canvas.progress.modeUnlocked[3] == 1
                            || canvas.unlockAll)) {
                canvas.gameMode = 3;
                slideIn();
                pendingState = 20;
            }
        }
    }

    /**
     * Puzzle screen 20. cursorIndex picks the puzzle type, and gridSize holds the grid size
     * from screen 21, which is also the page of 7 levels.
     */
    private void drawPuzzleTypeMenu(Graphics graphics) {
        drawBackground(graphics);
        drawTop(graphics, cursorIndex, 32);
        drawCaption(graphics, canvas.texts[TextIds.MODE_PUZZLE], 1, 0);
        int rowHeight = buttonImages[0].getHeight() * 8 / 7;
        int gridY = slideOffset + 32 + 6 * rowHeight - 3;
        int gridX = 3 + chooseImages[1].getWidth();
        int listX =
                3
                        + chooseImages[1].getWidth() * 3 / 4
                        + chooseImages[2].getWidth() * 2 / 3;
        int listY = slideOffset + 32 + 2 * rowHeight - 3;
        drawItem(graphics, modeItems, listX, listY, cursorIndex, true);
        drawItem(graphics, gridItems, listX, listY + 2 * rowHeight, gridSize, false);
        // The grid shows the page of seven levels for the remembered grid size, with no blinking
        // cursor.
        drawGrid(graphics, pageIndex, gridX, gridY, 7, false);
        drawBottomBar(graphics, canvas.texts[TextIds.SOFT_OK], canvas.texts[TextIds.SOFT_BACK]);
    }

    /**
     * Screen 21. The chosen type is kept in puzzleType while cursorIndex walks the grid sizes.
     */
    private void drawGridSizeMenu(Graphics graphics) {
        drawBackground(graphics);
        drawTop(graphics, cursorIndex, 32);
        drawCaption(graphics, canvas.texts[TextIds.MODE_PUZZLE], 1, 0);
        int rowHeight = buttonImages[0].getHeight() * 8 / 7;
        int gridY = slideOffset + 32 + 6 * rowHeight - 3;
        int gridX = 3 + chooseImages[1].getWidth();
        int listY = slideOffset + 32 + 2 * rowHeight - 3;
        int listX =
                3
                        + chooseImages[1].getWidth() * 3 / 4
                        + chooseImages[2].getWidth() * 2 / 3;
        drawItem(graphics, modeItems, listX, listY, puzzleType, false);
        // Only the grid size selector blinks here, while the type row shows puzzleType.
        drawItem(graphics, gridItems, listX, listY + 2 * rowHeight, cursorIndex, true);
        drawGrid(graphics, pageIndex, gridX, gridY, 7, false);
        drawBottomBar(graphics, canvas.texts[TextIds.SOFT_OK], canvas.texts[TextIds.SOFT_BACK]);
    }

    /**
     * Screen 22. Both selectors are fixed, the seven-key grid has a blinking cursor, and the info
     * shows level gridSize * 7 + cursorIndex (grid size 2, key 3 gives 17). OK is hidden when that
     * level's flag is "0".
     */
    private void drawPuzzleLevelMenu(Graphics graphics) {
        drawBackground(graphics);
        drawTop(graphics, cursorIndex, 32);
        drawCaption(graphics, canvas.texts[TextIds.MODE_PUZZLE], 1, 0);
        int rowHeight = buttonImages[0].getHeight() * 8 / 7;
        int gridY = slideOffset + 32 + 6 * rowHeight - 3;
        int gridX = 3 + chooseImages[1].getWidth();
        int listY = slideOffset + 32 + 2 * rowHeight - 3;
        int listX =
                3
                        + chooseImages[1].getWidth() * 3 / 4
                        + chooseImages[2].getWidth() * 2 / 3;
        drawItem(graphics, modeItems, listX, listY, puzzleType, false);
        drawItem(graphics, gridItems, listX, listY + 2 * rowHeight, gridSize, false);
        drawGrid(graphics, cursorIndex, gridX, gridY, 7, true);
        int levelNumber = gridSize * 7 + cursorIndex;
        if (canvas.puzzleLevels[levelNumber][0].equals("0")) {
            drawBottomBar(graphics, null, canvas.texts[TextIds.SOFT_BACK]);
        } else {
            drawBottomBar(graphics, canvas.texts[TextIds.SOFT_OK], canvas.texts[TextIds.SOFT_BACK]);
        }
        int infoLevel = gridSize * 7 + cursorIndex;
        canvas.drawLevelInfo(graphics, 10, 234, 220, canvas.puzzleLevels, infoLevel);
    }

    /**
     * Screen 20. pressed(4) and pressed(8) toggle the type between 0 and 1, and back slides to
     * screen 8.
     */
    private void handlePuzzleTypeMenu() {
        if (KeyInput.pressed(131072)) {
            slideToRight();
            pendingState = 8;
        } else if (KeyInput.pressed(8)) {
            ++cursorIndex;
            if (cursorIndex > 1) cursorIndex = 0;
        } else if (KeyInput.pressed(4)) {
            --cursorIndex;
            if (cursorIndex < 0) cursorIndex = 1;
        } else if (KeyInput.pressed(65536)
                || KeyInput.pressed(262144)
                || KeyInput.pressed(2)) {
            // Down or confirm keeps the type in puzzleType and moves to screen 21.
            puzzleType = cursorIndex;
            setScreen(21);
            // Set after setScreen, which zeroes cursorIndex, so screen 21 opens on the remembered
            // size.
            cursorIndex = gridSize;
        }
    }

    /**
     * Screen 21. Walks the three sizes with wrap. Back or pressed(1) returns to screen 20, and
     * confirm opens the level grid on screen 22.
     */
    private void handleGridSizeMenu() {
        if (KeyInput.pressed(131072) || KeyInput.pressed(1)) {
            // The grid size is saved in gridSize before each move away from screen 21.
            gridSize = cursorIndex;
            setScreen(20);
            cursorIndex = puzzleType;
        } else if (KeyInput.pressed(8)) {
            ++cursorIndex;
            if (cursorIndex > gridItems.length - 1) cursorIndex = 0;
        } else if (KeyInput.pressed(4)) {
            --cursorIndex;
            if (cursorIndex < 0) cursorIndex = gridItems.length - 1;
        } else if (KeyInput.pressed(262144) || KeyInput.pressed(65536)) {
            gridSize = cursorIndex;
            setScreen(22);
            cursorIndex = pageIndex;
        }
    }

    /**
     * Screen 22, keys 0..6 with wrap. Without unlockAll, a step onto a level whose flag ends in
     * "0" is undone: after pressed(8) the cursor steps back, and after pressed(4) it steps forward
     * again, or to key 0 from key 6.
     */
    private void handlePuzzleLevelMenu() {
        if (KeyInput.pressed(131072)) {
            setScreen(21);
            cursorIndex = gridSize;
        } else if (KeyInput.pressed(8)) {
            ++cursorIndex;
            if (cursorIndex > 6) cursorIndex = 0;
            if (!canvas.unlockAll) {
                int levelNumber = gridSize * 7 + cursorIndex;
                if (canvas.puzzleLevels[levelNumber][0].endsWith("0")) --cursorIndex;
            }
        } else if (KeyInput.pressed(4)) {
            --cursorIndex;
            if (cursorIndex < 0) cursorIndex = 6;
            if (!canvas.unlockAll) {
                int levelNumber = gridSize * 7 + cursorIndex;
                if (canvas.puzzleLevels[levelNumber][0].endsWith("0")) {
                    if (cursorIndex == 6) cursorIndex = 0;
                    else ++cursorIndex;
                }
            }
        } else if (KeyInput.pressed(262144) || KeyInput.pressed(65536)) {
            if (!canvas.unlockAll) {
                int levelNumber = gridSize * 7 + cursorIndex;
                if (canvas.puzzleLevels[levelNumber][0].endsWith("0")) return;
            }
            // Starting a level sets gameMode 3, records stageColumn, and hands over through
            // setScreen(100) and changeState(2).
            canvas.gameMode = 3;
            // stageColumn keeps the puzzle level number for the next-level guards and for
            // handleConfirmPanel's unlock.
            stageColumn = gridSize * 7 + cursorIndex;
            setScreen(100);
            canvas.changeState(2);
            cursorRow = 7;
        }
    }

    /**
     * Screen 19. Draws a fixed special-mode selector without arrows and a 16-key grid in two rows
     * of 8, with no lock colours on this screen.
     */
    private void drawSpecial(Graphics graphics) {
        drawBackground(graphics);
        drawCaption(graphics, canvas.texts[TextIds.MODE_SPECIAL], 1, 0);
        drawTop(graphics, cursorIndex, 32);
        int rowHeight = buttonImages[0].getHeight() * 8 / 7;
        int gridY = slideOffset + 32 + 4 * rowHeight - 3;
        int gridX = 3 + chooseImages[1].getWidth();
        String[] items = new String[] {canvas.texts[TextIds.MODE_SPECIAL], ""};
        int listY = slideOffset + 32 + 2 * rowHeight - 3;
        drawItem(
                graphics,
                items,
                3
                        + chooseImages[1].getWidth() * 3 / 4
                        + chooseImages[2].getWidth() * 2 / 3,
                listY,
                0,
                false);
        drawGrid(graphics, cursorIndex, gridX, gridY, 16, true);
        graphics.setClip(0, 0, 240, 320);
        drawBottomBar(graphics, canvas.texts[TextIds.SOFT_OK], canvas.texts[TextIds.SOFT_BACK]);
    }

    /**
     * Keys 0..15 without wrap: pressed(4) and pressed(8) step by one, and pressed(1) and
     * pressed(2) by a row of 8, so 3 moves to 11 and 12 to 4. Confirm sets gameMode 2 and stageRow
     * and starts play, or in free mode with bonusFlag 1 slides to 13. Back slides to 15 in free
     * mode and to the mode menu otherwise.
     */
    private void handleSpecial() {
        if (KeyInput.pressed(4)) {
            if (cursorIndex > 0) --cursorIndex;
        } else if (KeyInput.pressed(8)) {
            if (cursorIndex < 15) ++cursorIndex;
        } else if (KeyInput.pressed(1)) {
            if (cursorIndex - 8 >= 0) cursorIndex -= 8;
        } else if (KeyInput.pressed(2)) {
            if (cursorIndex + 8 <= 15) cursorIndex += 8;
        } else if (KeyInput.pressed(262144) || KeyInput.pressed(65536)) {
            canvas.gameMode = 2;
            stageRow = cursorIndex;
            if (canvas.freeMode && bonusFlag == 1) {
                slideIn();
                pendingState = 13;
            } else {
                setScreen(100);
                canvas.changeState(2);
            }
        } else if (!KeyInput.pressed(131072)) return;
        else {
            slideToRight();
            if (canvas.freeMode) pendingState = 15;
            else pendingState = 8;
        }
    }

    /**
     * Draws the dark text panel centred on the 240 px width: caps at both ends, middle tiles, and
     * a row of bottom tiles. With 12 px tiles that is 240 / 12 - 3 = 17 tiles. Returns 45 +
     * slideOffset, the panel top plus 5, where callers place text.
     */
    private int drawHeaderBar(Graphics graphics) {
        int segments = 240 / helpImages[2].getWidth() - 3;
        int width =
                helpImages[0].getWidth()
                        + helpImages[0].getWidth()
                        + segments * helpImages[2].getWidth();
        int left = (240 - width) / 2 + 1;
        int segmentX = left + helpImages[0].getWidth();
        int height = helpImages[0].getHeight();
        graphics.setColor(0x2D2E35);
        graphics.fillRect(
                left + helpImages[0].getWidth() / 2, 40 + slideOffset, width - helpImages[0].getWidth(), height);
        graphics.drawImage(helpImages[0], left, 40 + slideOffset, 0);
        if (helpImages[1] != null)
            graphics.drawImage(helpImages[1], left + width - 5, 40 + slideOffset, 16 | 8);
        else
            GraphicsUtil.getDirectGraphics(graphics)
                    .drawImage(
                            helpImages[0],
                            left + width - helpImages[0].getWidth(),
                            40 + slideOffset,
                            0,
                            8192);
        for (int index = 0; index < segments; ++index) {
            graphics.drawImage(
                    helpImages[2], segmentX + index * helpImages[2].getWidth(), 40 + slideOffset, 0);
            graphics.drawImage(
                    helpImages[3], segmentX + index * helpImages[2].getWidth(), 40 + slideOffset + height, 32 | 4);
        }
        return 40 + slideOffset + 5;
    }

    /**
     * Screen 9. The two intro pages come from HELP_INTRO and the rest from HELP_PAGES shifted by
     * 2. Each page scrolls in the panel, with its page label drawn below.
     */
    private void drawHelpPage(Graphics graphics) {
        canvas.musicPaused = false;
        int segments = 240 / helpImages[2].getWidth() - 3;
        int left =
                (240 - (helpImages[0].getWidth()
                        + helpImages[0].getWidth()
                        + segments * helpImages[2].getWidth())) / 2;
        int textX = left + helpImages[0].getWidth();
        int textHeight = helpImages[0].getHeight() - 10;
        int textWidth = segments * helpImages[2].getWidth();
        drawBackground(graphics);
        drawTop(graphics, 10, 0);
        int top = drawHeaderBar(graphics);
        if (cursorIndex < 2)
            drawScrollText(
                    graphics,
                    textX,
                    top,
                    textWidth,
                    textHeight,
                    canvas.texts[TextIds.HELP_INTRO[cursorIndex]]);
        else
            drawScrollText(
                    graphics, textX, top, textWidth, textHeight, canvas.texts[TextIds.HELP_PAGES[cursorIndex - 2]]);
        drawItem(
                graphics, pageLabels, textX - 10, top + textHeight + 5, cursorIndex, true);
        drawBottomBar(graphics, null, canvas.texts[TextIds.SOFT_BACK]);
    }

    /**
     * Draws help inside the pause menu: a 180 px frame centred between the pause image widths, the
     * page text scrolling inside it, and a "< n / 11 >" label. The background is drawn only when
     * screenState is 9.
     */
    private void drawPauseHelp(Graphics graphics) {
        int width = pauseImages[0].getWidth();
        int height = pauseImages[0].getHeight();
        int left = (240 - (width + width + 180)) / 2;
        int frameX = left + width;
        int frameHeight = height;
        if (screenState == 9) drawBackground(graphics);
        graphics.setColor(0x2D2E35);
        graphics.fillRect(frameX + 2, 55, 176, frameHeight - 4);
        canvas.drawFrame(graphics, frameX, 53, 180);
        if (cursorIndex < 2) {
            drawScrollText(
                    graphics,
                    frameX + 5,
                    58,
                    170,
                    frameHeight - 25,
                    canvas.texts[TextIds.HELP_INTRO[cursorIndex]]);
        } else {
            drawScrollText(
                    graphics,
                    frameX + 10,
                    63,
                    160,
                    frameHeight - 40,
                    canvas.texts[TextIds.HELP_PAGES[cursorIndex - 2]]);
        }
        canvas.font.drawString(
                graphics,
                "< " + (cursorIndex + 1) + " / 11 >",
                120,
                53 + frameHeight - 2 * canvas.font.lineHeight + 10,
                17);
        drawBottomBar(graphics, null, canvas.texts[TextIds.SOFT_BACK]);
    }

    /**
     * Back, or a touch back, slides to the main menu and restarts music 0, which handleMainMenu
     * stopped on the way in. Left and right, by key or touch, wrap over HELP_PAGES.length + 2
     * pages and restart the text scroll.
     */
    private void handleHelp() {
        if (KeyInput.pressed(131072)
                || KeyInput.touchBack) {
            KeyInput.reset();
            slideToRight();
            pendingState = 6;
            if (canvas.soundOn) {
                canvas.playMusic(0);
            }
        } else if (KeyInput.pressed(4) || KeyInput.touchLeft) {
            KeyInput.reset();
            --cursorIndex;
            if (cursorIndex < 0) cursorIndex = TextIds.HELP_PAGES.length - 1 + 2;
            textScroll = 0;
        } else if (KeyInput.pressed(8) || KeyInput.touchRight) {
            KeyInput.reset();
            ++cursorIndex;
            if (cursorIndex > TextIds.HELP_PAGES.length - 1 + 2) cursorIndex = 0;
            textScroll = 0;
        }
    }

    /**
     * Credits layout. creditY[i] becomes the y offset of credit i, creditsHeight the height of them
     * all. Credits of 1, 2 and 1 lines with 14 px lines give offsets 0, 14, 42 and height 56.
     */
    private void layoutCredits() {
        int width = helpImages[0].getWidth();
        int height = helpImages[0].getHeight();
        int segmentWidth = helpImages[2].getWidth();
        int segments = 240 / segmentWidth - 3;
        creditsX = (240 - (width + width + segments * segmentWidth)) / 2 + width;
        int textWidth = segments * segmentWidth;
        creditsWidth = textWidth;
        creditsBoxHeight = height;
        int count = TextIds.CREDITS.length;
        creditY = new int[count];
        int lineHeight = canvas.smallFont.lineHeight + canvas.smallFont.lineSpacing;
        creditsHeight = 0;
        // stack the credit lines one below another
        for (int index = 0; index < count; index++) {
            String line = canvas.texts[TextIds.CREDITS[index]];
            int lines = canvas.smallFont.wrap(line, textWidth).length;
            creditY[index] = creditsHeight;
            creditsHeight += lines * lineHeight;
        }
    }

    /**
     * Draws each credit inside the window at creditY + 80, and moves every credit up by 1 px per
     * call, or by 10 while held(2) is true.
     */
    private void drawCreditList(
            Graphics graphics, String[] lines, int x, int y, int width, int height) {
        int speed = 1;
        if (KeyInput.held(2)) {
            speed = 10;
        }
        canvas.smallFont.setClip(true, x, y + 6, width, height - 20);
        for (int index = 0; index < lines.length; index++) {
            // Only credits near the window are drawn, at creditY + 80.
            if (creditY[index] > y - 150 && creditY[index] < y + height - 100)
                canvas.smallFont.drawWrapped(graphics, lines[index], x, creditY[index] + 80, width, height + 50, 17);
            // With y 45, a credit reaching -106 gives -106 - 45 = -151, below -150, so it moves to
            // -106 + creditsHeight + 50.
            creditY[index] -= speed;
            // A credit more than 150 px above y moves down by creditsHeight + 50, a 50 px gap
            // before the first credit repeats.
            if (creditY[index] - y < -150) creditY[index] += creditsHeight + 50;
        }
        canvas.smallFont.setClip(false, x, y + 3, width, height - 6);
    }

    /**
     * Screen 10. The first draw after setScreen only lays the credits out, and scrolling runs only
     * once the slide has settled.
     */
    private void drawCredits(Graphics graphics) {
        canvas.musicPaused = false;
        drawBackground(graphics);
        drawTop(graphics, 3, 0);
        creditsY = drawHeaderBar(graphics);
        ++stateTimer;
        if (stateTimer == 1) layoutCredits();
        else if (slideOffset == 0) drawCreditList(graphics, creditTexts, creditsX, creditsY, creditsWidth, creditsBoxHeight);
        graphics.drawImage(arrowImages[2], 120, slideOffset + 320 - 40, 3);
        drawBottomBar(graphics, null, canvas.texts[TextIds.SOFT_BACK]);
    }

    /**
     * Sets a clip from its bottom edge rather than its top.
     */
    private static void clipRect(Graphics graphics, int x, int bottom, int width, int height) {
        graphics.setClip(x, bottom - height, width, height);
    }

    /**
     * Draws part of boxBlink around a reward box. The frame row gives the image offset and a clip
     * whose bottom-left corner is at x - [4], y + [5]. Frame 0 clips a 36x32 area from x - 5 with
     * its bottom at y + 4, and draws the image BOTTOM | LEFT at x - 5, y + 4.
     */
    private void drawBlink(Graphics graphics, int x, int y) {
        // frameCount % 5 gives 0..4, mapped to 0, 1, 2, 1, 0, so the three blinkFrames rows
        // play forward and back.
        int frame = canvas.frameCount % 5;
        if (frame == 3) frame = 1;
        else if (frame == 4) frame = 0;
        int offsetX = blinkFrames[frame][0];
        int offsetY = blinkFrames[frame][1];
        int width = blinkFrames[frame][2];
        int height = blinkFrames[frame][3];
        clipRect(
                graphics, x - blinkFrames[frame][4], y + blinkFrames[frame][5], width, height);
        graphics.drawImage(boxBlink, x - offsetX, y + offsetY, 32 | 4);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Screen 23. Draws 14 boxes in rows of 5, box i at column i % 5 and row i / 5, so box 7 sits
     * in column 2 of row 1; the box under the cursor blinks. While inputFlag is set, a hint box
     * shows over them: hints 1..3 for boxes 1..3 and the general hint for any other box.
     */
    private void drawRewards(Graphics graphics) {
        if (transitionActive) {
            drawBackground(graphics);
            drawTop(graphics, cursorIndex, 0);
        }
        graphics.drawImage(boxBg, 0, slideOffset, 0);
        drawCaption(graphics, canvas.texts[TextIds.REWARDS_TITLE], 0, -15);
        for (int index = 0; index < levelStatus.length; index++) {
            int column = index % 5;
            int row = index / 5;
            int boxX = 24 + column * boxImages[0].getWidth() * 4 / 3;
            int boxY = slideOffset + 193 + row * 30 + boxImages[0].getHeight();
            if (index == cursorIndex) drawBlink(graphics, boxX, boxY);
            graphics.drawImage(boxImages[levelStatus[index]], boxX, boxY, 32 | 4);
        }
        if (inputFlag) {
            int height = 4 * (canvas.smallFont.lineHeight + canvas.smallFont.lineSpacing);
            String hint;
            if (cursorIndex == 1) hint = canvas.texts[TextIds.REWARD_HINT_1];
            else if (cursorIndex == 2) hint = canvas.texts[TextIds.REWARD_HINT_2];
            else if (cursorIndex == 3) hint = canvas.texts[TextIds.REWARD_HINT_3];
            else hint = canvas.texts[TextIds.REWARD_HINT];
            canvas.drawTextBox(graphics, 20, 240, 200, height, 0, canvas.smallFont, hint);
        }
        // OK shows when rewards are unlocked or the box status is 1. handleRewards refuses only
        // status 0, so the two agree for values 0 and 1.
        if (!canvas.rewardsUnlocked && levelStatus[cursorIndex] != 1)
            drawBottomBar(graphics, null, canvas.texts[TextIds.SOFT_BACK]);
        else drawBottomBar(graphics, canvas.texts[TextIds.SOFT_OK], canvas.texts[TextIds.SOFT_BACK]);
    }

    /**
     * While a hint shows, a key only dismisses it, and it also closes after 50 ticks. Otherwise
     * the cursor moves by 1, or by a row of 5, without wrap, and stays put when a move would leave
     * 0..13: from 11, pressed(2) would give 16 and is refused. Confirm is refused on a status 0
     * box unless rewards are unlocked.
     */
    private void handleRewards() {
        if (inputFlag) {
            ++inputTimer;
            if (inputTimer > 50) {
                inputFlag = false;
                inputTimer = 0;
            }
            if (KeyInput.anyPressed()) {
                inputFlag = false;
                inputTimer = 0;
            }
        } else {
            if (KeyInput.pressed(131072)) {
                slideToRight();
                pendingState = 6;
            } else if (KeyInput.pressed(8)) {
                if (cursorIndex < levelStatus.length - 1) cursorIndex++;
            } else if (KeyInput.pressed(4)) {
                if (cursorIndex > 0) cursorIndex--;
            } else if (KeyInput.pressed(1)) {
                if (cursorIndex - 5 >= 0) cursorIndex -= 5;
            } else if (KeyInput.pressed(2)) {
                if (cursorIndex + 5 <= levelStatus.length - 1) cursorIndex += 5;
            } else if (KeyInput.pressed(262144) || KeyInput.pressed(65536)) {
                if (!canvas.rewardsUnlocked && levelStatus[cursorIndex] == 0) return;
                // Box 0 opens screen 24. Boxes 1..4 show a hint. Boxes 5..14 open screen 25 with
                // selectedReward 0..9.
                if (cursorIndex == 0) {
                    slideIn();
                    pendingState = 24;
                } else if (cursorIndex >= 1 && cursorIndex <= 4) inputFlag = true;
                else if (cursorIndex >= 5 && cursorIndex <= 14) {
                    selectedReward = cursorIndex - 5;
                    slideIn();
                    pendingState = 25;
                }
            }
            // With cheats enabled, pressed(16384) unlocks every reward box.
            if (canvas.cheatEnabled)
                if (KeyInput.pressed(16384)) canvas.rewardsUnlocked = true;
        }
    }

    /**
     * Screen 24. Draws the title over the header panel, and the note text scrolling inside it once
     * the slide has settled.
     */
    private void drawRewardNote(Graphics graphics) {
        drawBackground(graphics);
        drawTop(graphics, 1, 80);
        int segments = 240 / helpImages[2].getWidth() - 3;
        int left =
                (240 - (helpImages[0].getWidth()
                        + helpImages[0].getWidth()
                        + segments * helpImages[2].getWidth())) / 2;
        int textX = left + helpImages[0].getWidth();
        int height = helpImages[0].getHeight();
        int textWidth = segments * helpImages[2].getWidth();
        int lineHeight = canvas.bigFont.lineHeight + canvas.bigFont.lineSpacing;
        int top = drawHeaderBar(graphics);
        canvas.font.drawWrapped(
                graphics,
                canvas.texts[TextIds.REWARD_TITLE],
                40,
                top + 15 + slideOffset,
                160,
                3 * lineHeight,
                17);
        if (slideOffset == 0) {
            String text = canvas.texts[TextIds.REWARD_TEXT];
            canvas.smallFont.setClip(true, textX + 10, top + 2, textWidth - 20, height - 4);
            drawScrollText(
                    graphics,
                    textX + 10,
                    top + 2 + 25,
                    textWidth - 20,
                    height - 4 - 25,
                    text);
            canvas.smallFont.setClip(false, textX, top + 2, textWidth, height - 4);
        }
        drawBottomBar(graphics, null, canvas.texts[TextIds.SOFT_BACK]);
    }

    /**
     * Back slides to the rewards list.
     */
    private void handleRewardNote() {
        if (KeyInput.pressed(131072)) {
            slideToRight();
            pendingState = 23;
        }
    }

    private void drawRewardDetail(Graphics graphics) {
        drawBackground(graphics);
        // cursorIndex counts draws on this screen. setScreen zeroed it, so the first draw sees 1.
        cursorIndex++;
        int imageX =
                chooseImages[2].getWidth() * 3 / 4
                        + 3
                        + chooseImages[1].getWidth() * 3 / 4;
        int lineHeight = canvas.smallFont.lineHeight + canvas.smallFont.lineSpacing;
        drawTop(graphics, 0, 30);
        int imageHeight = 0;
        // The first frame only loads the image, and later frames draw it. Missions 0 and 1 use
        // fixed files; higher ones load boss_small_lv with selectedReward - 1, so 5 loads level
        // 4. A failed load leaves winImage null.
        if (cursorIndex == 1) {
            try {
                if (selectedReward == 0)
                    winImage = Image.createImage("/man_win.png");
                else if (selectedReward == 1)
                    winImage = Image.createImage("/girl_win.png");
                else
                    winImage =
                            Image.createImage(
                                    "/boss_small_lv" + (selectedReward - 1) + ".png");
            } catch (IOException iOException) {
                iOException.printStackTrace();
            }
        } else {
            String text = canvas.texts[TextIds.REWARD_INFO[selectedReward]];
            imageHeight = winImage.getHeight();
            canvas.smallFont.setClip(true, 25, slideOffset + 34 + imageHeight + 8, 190, 11 * lineHeight - 16);
            int lines = canvas.smallFont.wrap(text, 190).length;
            int textHeight = lines * (canvas.smallFont.lineHeight + canvas.smallFont.lineSpacing);
            // Text taller than 9 lines scrolls, and once it has passed its own height it restarts
            // 7 lines down.
            if (textHeight > lineHeight * 9) {
                textScroll -= 1;
                if (textScroll < -textHeight) textScroll = lineHeight * 7;
            }
            canvas.drawTextBox(
                    graphics,
                    20,
                    slideOffset + 34 + imageHeight,
                    200,
                    11 * lineHeight,
                    textScroll + 10,
                    canvas.smallFont,
                    text);
            graphics.drawImage(winImage, imageX + 4, 34 + slideOffset, 0);
        }
        canvas.smallFont.setClip(
                false, 20, slideOffset + 34 + imageHeight + 2, 200, 10 * lineHeight - 4);
        drawBottomBar(graphics, null, canvas.texts[TextIds.SOFT_BACK]);
    }

    private void handleRewardDetail() {
        if (KeyInput.pressed(131072)) {
            slideToRight();
            pendingState = 23;
        }
    }

    /**
     * Draws a panel at y 80 like drawHeaderBar, but built from exitImages and with the text
     * wrapped inside it.
     */
    private void drawExitBar(Graphics graphics, String text) {
        int segments = 240 / exitImages[2].getWidth() - 3;
        int width =
                exitImages[0].getWidth()
                        + exitImages[0].getWidth()
                        + segments * exitImages[2].getWidth();
        int left = (240 - width) / 2;
        int segmentX = left + exitImages[0].getWidth();
        int height = exitImages[0].getHeight();
        graphics.setColor(0x2D2E35);
        graphics.fillRect(left + 2, 80 + slideOffset, width - 4, height);
        graphics.drawImage(exitImages[0], left, 80 + slideOffset, 0);
        if (exitImages[1] != null)
            graphics.drawImage(exitImages[1], left + width, 80 + slideOffset, 16 | 8);
        else
            GraphicsUtil.getDirectGraphics(graphics)
                    .drawImage(
                            exitImages[0],
                            left + width - exitImages[0].getWidth(),
                            80 + slideOffset,
                            0,
                            8192);
        for (int index = 0; index < segments; index++)
            graphics.drawImage(
                    exitImages[2], segmentX + index * exitImages[2].getWidth(), 80 + slideOffset, 0);
        canvas.font.drawWrapped(
                graphics,
                text,
                left + 10,
                80 + slideOffset + 2,
                width - 20,
                height - 4,
                3);
    }

    /**
     * Back slides to the main menu and restarts the music that handleMainMenu stopped.
     */
    private void handleCredits() {
        if (KeyInput.pressed(131072)) {
            slideToRight();
            pendingState = 6;
            if (canvas.soundOn) {
                canvas.playMusic(0);
            }
        }
    }

    /**
     * Screen 101. The first draw only loads exit.png. Later draws show it centred on black with
     * fixed text and the two soft-key labels. If the load fails, it is tried again on each draw.
     */
    private void drawMoreGames(Graphics graphics) {
        if (exitImage == null) {
            try {
                exitImage = Image.createImage("/exit.png");
            } catch (IOException iOException) {
                iOException.printStackTrace();
            }
        } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.drawImage(exitImage, 120, 160, 3);
            canvas.smallFont.drawWrapped(
                    graphics,
                    "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f \n \u5c3d\u5728\u6e38\u620f\u9891\u9053 \n wap$games$example",
                    10,
                    10,
                    220,
                    300,
                    3);
            graphics.drawString(
                    "\u662f", 2, 318, 32 | 4);
            graphics.drawString(
                    "\u5426",
                    238,
                    318,
                    32 | 8);
        }
    }

    /**
     * Screen 102: a fixed question in the exit panel, with yes and no labels.
     */
    private void drawExitPrompt(Graphics graphics) {
        drawBackground(graphics);
        drawExitBar(
                graphics,
                "\u662f\u5426\u9000\u51fa\u6e38\u620f\uff0c\u8bbf\u95ee\u66f4\u591a\u7cbe\u5f69\u6e38\u620f\u9891\u9053\uff1f");
        drawBottomBar(graphics, canvas.texts[TextIds.SOFT_YES], canvas.texts[TextIds.SOFT_NO]);
    }

    /**
     * Screen 11: the confirm-exit text in the exit panel, with yes and no labels.
     */
    private void drawExitConfirm(Graphics graphics) {
        canvas.musicPaused = false;
        drawBackground(graphics);
        drawExitBar(graphics, canvas.texts[TextIds.CONFIRM_EXIT]);
        drawBottomBar(graphics, canvas.texts[TextIds.SOFT_YES], canvas.texts[TextIds.SOFT_NO]);
    }

    /**
     * Back stops the app. Confirm opens the URL when there is one, then stops.
     */
    private void handleMoreGames() {
        if (KeyInput.pressed(131072)) {
            canvas.running = false;
        } else if (KeyInput.pressed(65536) || KeyInput.pressed(262144)) handlePlatformExit();
    }

    /**
     * Back slides up to the main menu and restarts music 0. Yes opens the URL, if any, and stops
     * the app.
     */
    private void handleExitPrompt() {
        if (KeyInput.pressed(131072)) {
            slideIn();
            pendingState = 6;
            if (canvas.soundOn) canvas.playMusic(0);
            KeyInput.clear();
        } else if (KeyInput.pressed(65536) || KeyInput.pressed(262144)) {
            handlePlatformExit();
            canvas.running = false;
        }
    }

    /**
     * Screen 11. Back returns to the main menu. Yes goes to screen 101 when appUrl is usable (not
     * null, "0", "NULL", "", "null" or " "), and otherwise stops the app.
     */
    private void handleExitConfirm() {
        if (KeyInput.pressed(131072)) {
            slideToRight();
            pendingState = 6;
            if (canvas.soundOn) canvas.playMusic(0);
        } else if (KeyInput.pressed(65536) || KeyInput.pressed(262144)) {
            if (appUrl != null && !appUrl.equals("0") && !appUrl.equals("NULL") && !appUrl.equals("")
                    && !appUrl.equals("null") && !appUrl.equals(" ")) {
                slideToRight();
                pendingState = 101;
            } else canvas.running = false;
            KeyInput.clear();
        }
    }

    /**
     * Resets the clip to the full screen first, so a clip left by earlier drawing cannot cut off
     * the medal. The medal is anchored BOTTOM | LEFT.
     */
    public final void drawMedal(
            Graphics graphics, int x, int y, int medal) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(medalImages[medal], x, y, 32 | 4);
    }

    /**
     * Draws the name field: five characters 20 px apart at x 90..170, with a marker and menuArrow
     * under position charIndex at 120 + (charIndex - 2) * 20 + 10, which is 90 for charIndex 0.
     * Returns the y below the field minus slideOffset, because drawCharPage adds the offset back.
     */
    private int drawNameEntry(Graphics graphics) {
        drawCaption(graphics, canvas.texts[TextIds.ENTER_NAME], 1, -15);
        TextRenderer textRenderer = canvas.font;
        int textY = 80 + textRenderer.lineHeight - 20 - 15;
        int barY = textY - textRenderer.lineHeight + slideOffset + 3;
        int barHeight = nameImages[0].getHeight() - 1;
        graphics.setColor(0x378FB3);
        graphics.fillRect(42, barY + 2, 176, barHeight - 4);
        GameCanvas.drawBar(graphics, nameImages, 40, barY, 180);
        textY -= 8;
        textRenderer.drawString(
                graphics, String.valueOf(nameChars[0]), 90, textY + slideOffset, 17);
        textRenderer.drawString(
                graphics, String.valueOf(nameChars[1]), 110, textY + slideOffset, 17);
        textRenderer.drawString(
                graphics, String.valueOf(nameChars[2]), 130, textY + slideOffset, 17);
        textRenderer.drawString(
                graphics, String.valueOf(nameChars[3]), 150, textY + slideOffset, 17);
        textRenderer.drawString(
                graphics, String.valueOf(nameChars[4]), 170, textY + slideOffset, 17);
        if (canvas.frameCount % 10 < 8) {
            textRenderer.drawString(
                    graphics,
                    "-",
                    120 + ((charIndex - 2) * 20 + 10),
                    textY + slideOffset + 8,
                    17);
        }
        graphics.drawImage(
                menuArrow,
                120 + ((charIndex - 2) * 20 + 10),
                textY + slideOffset + 8 + canvas.font.lineHeight,
                17);
        return barY + 2 + barHeight + 10 - slideOffset;
    }

    /**
     * nameCharIndices holds each character's charSet index, or -1 for a blank. pressed(1) wraps
     * from 0 or blank to 36, pressed(2) from 36 or blank to 0. Left and right move between the
     * five positions with wrap. Confirm copies all five characters, blanks included, into
     * playerName.
     */
    private void handleNameInput() {
        if (KeyInput.pressed(1)) {
            if (nameCharIndices[charIndex] != 0 && nameCharIndices[charIndex] != -1)
                nameCharIndices[charIndex]--;
            else nameCharIndices[charIndex] = 36;
            // Index 36 is '9', so stepping back from 'A' or from a blank gives '9'.
            nameChars[charIndex] = charSet[nameCharIndices[charIndex]].charAt(0);
        } else if (KeyInput.pressed(2)) {
            if (nameCharIndices[charIndex] != 36 && nameCharIndices[charIndex] != -1)
                nameCharIndices[charIndex]++;
            else nameCharIndices[charIndex] = 0;
            nameChars[charIndex] = charSet[nameCharIndices[charIndex]].charAt(0);
        } else if (KeyInput.pressed(4)) {
            if (charIndex == 0) charIndex = 4;
            else charIndex--;
        } else if (KeyInput.pressed(8)) {
            if (charIndex == 4) charIndex = 0;
            else charIndex++;
        } else if (KeyInput.pressed(65536) || KeyInput.pressed(262144)) canvas.playerName = String.valueOf(nameChars);
    }

    /**
     * Screen 4. menuMode 0 draws the intro scene. menuMode 1 draws the logo animation at the
     * centre and switches it to animation 1 when draw returns true.
     */
    private void drawIntro(Graphics graphics) {
        if (menuMode == 0) introScene.draw(graphics);
        else if (menuMode == 1) {
            if (logoAnim.draw(graphics, 120, 160)) logoAnim.setAnimation(1, -1);
        }
    }

    /**
     * At introScene step 24 the intro waits for the sound choice: yes turns sound on and plays
     * music 12, and back turns it off; both set step 25. When introFinished is set, it moves to
     * screen 35 and drops the intro images.
     */
    private void handleIntro() {
        if (menuMode == 0) {
            if (introScene.step == 24) {
                if (KeyInput.pressed(65536) || KeyInput.pressed(262144)) {
                    introScene.step = 25;
                    canvas.soundOn = true;
                    canvas.playMusic(12);
                } else if (KeyInput.pressed(131072)) {
                    introScene.step = 25;
                    canvas.soundOn = false;
                }
            }
            if (introFinished) {
                setScreen(35);
                introFinished = false;
                stateTimer = 0;
                introScene.images = null;
                System.gc();
            }
        } else if (menuMode == 1) {
            if (stateTimer > 50) setScreen(35);
        }
    }

    /**
     * Called each frame and dispatches on screenState. Screens 3, 35 and 37 are loading steps that
     * switch screens from inside the draw.
     */
    public final void drawScreen(Graphics graphics) {
        // restart the menu music when it has stopped outside the silent screens
        if (screenState != 30
                && !GameCanvas.paused
                && screenState != 9
                && screenState != 10
                && screenState != 11
                && screenState != 5
                && screenState != 27
                && GameCanvas.currentState != 5
                && canvas.soundOn
                && !canvas.playing
                && !canvas.musicPaused
                && screenState != 4
                && canvas.music.getState() != 400)
            canvas.playMusic(0);
        switch (screenState) {
            case 1:
                drawChapterMenu(graphics);
                return;
            case 2:
                drawLevelMenu(graphics);
                return;
            case 3:
                // On the first frame, sets up the canvas and loads the logo assets, then goes to
                // the intro.
                canvas.init();
                loadLogo();
                setScreen(4);
                return;
            case 4:
                ++stateTimer;
                drawIntro(graphics);
                handleIntro();
                return;
            case 5:
            case 27:
                drawLoading(graphics, stateTimer);
                return;
            case 6:
                drawMainMenu(graphics);
                return;
            case 7:
                drawSoundPrompt(graphics);
                return;
            case 8:
                drawModeMenu(graphics);
                return;
            case 9:
                drawHelpPage(graphics);
                return;
            case 10:
                drawCredits(graphics);
                return;
            case 11:
                drawExitConfirm(graphics);
                return;
            case 12:
                return;
            case 13:
                return;
            case 14:
                return;
            case 15:
                return;
            case 16:
                return;
            case 17:
                return;
            case 18:
                drawCover(graphics);
                return;
            case 19:
                drawSpecial(graphics);
                return;
            case 20:
                drawPuzzleTypeMenu(graphics);
                return;
            case 21:
                drawGridSizeMenu(graphics);
                return;
            case 22:
                drawPuzzleLevelMenu(graphics);
                return;
            case 23:
                drawRewards(graphics);
                return;
            case 24:
                drawRewardNote(graphics);
                return;
            case 25:
                drawRewardDetail(graphics);
                return;
            case 26:
                drawSlotList(graphics);
                return;
            case 28:
                drawNameEntryScreen(graphics);
                return;
            case 29:
                drawCharacterChoice(graphics);
                return;
            case 30:
                drawVolume(graphics);
                return;
            case 31:
                // Screen 31 shows the records until an achievement is selected, then that
                // achievement with its position out of the total count.
                if (canvas.achievementIndex == -1) drawRecords(graphics);
                else drawAchievement(graphics);
                if (canvas.achievementIndex != -1 && canvas.achievementCount > 0) {
                    canvas.font.drawString(
                            graphics,
                            canvas.achievementPosition + " / " + canvas.achievementCount,
                            120,
                            256 + slideOffset,
                            32 | 1);
                    return;
                }
                break;
            case 33:
                canvas.drawGame(graphics);
                return;
            case 34:
                return;
            case 35:
                // Drops the logo, loads the cover and the text table, then shows the cover (18).
                // If a load fails, the screen stays at 35 and the loads are tried again next
                // frame.
                logoImage = null;
                System.gc();
                try {
                    coverImage = Image.createImage("/cover.png");
                    canvas.texts = langLoader.load("/txt.lang");
                    setScreen(18);
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                }
                return;
            case 37:
                logoImage = null;
                System.gc();
                try {
                    logoImage = Image.createImage("/copy.png");
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                }
                setScreen(38);
                return;
            case 38:
                // Shows copy.png centred on a red fill until stateTimer passes 35, then switches
                // to screen 35.
                ++stateTimer;
                graphics.setColor(0xFE0000);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(logoImage, 120, 160, 3);
                if (stateTimer > 35) {
                    setScreen(35);
                    return;
                }
                break;
            case 101:
                System.out.println("22222222222222");
                drawMoreGames(graphics);
                return;
            case 102:
                drawExitPrompt(graphics);
                break;
            default:
                break;
        }
    }

    /**
     * Called each tick. A running slide takes the whole tick. Otherwise the cheat code is checked
     * first: a matching sequence enables cheats, after which pressed(16384) sets unlockAll. Then
     * the current screen's handler runs.
     */
    public final void handleUpdate() {
        if (transitionActive) {
            updateSlide(pendingState);
            return;
        }
        if (canvas.cheatEnabled) {
            if (KeyInput.pressed(16384)) canvas.unlockAll = true;
        } else if (KeyInput.matches(canvas.cheatCode)) canvas.cheatEnabled = true;
        switch (screenState) {
            case 1:
                handleChapterMenu();
                return;
            case 2:
                handleLevelMenu();
                return;
            case 5:
                updateImageLoad();
                return;
            case 6:
                handleMainMenu();
                return;
            case 7:
                handleSoundPrompt();
                return;
            case 8:
                handleModeMenu();
                return;
            case 9:
                handleHelp();
                return;
            case 10:
                handleCredits();
                return;
            case 11:
                handleExitConfirm();
                return;
            case 12:
                return;
            case 13:
                return;
            case 14:
                return;
            case 15:
                return;
            case 16:
                return;
            case 17:
                return;
            case 18:
                // On the cover screen, pressed(262144) starts image loading on screen 5.
                if (KeyInput.pressed(262144)) {
                    setScreen(5);
                    return;
                }
                break;
            case 19:
                handleSpecial();
                return;
            case 20:
                handlePuzzleTypeMenu();
                return;
            case 21:
                handleGridSizeMenu();
                return;
            case 22:
                handlePuzzleLevelMenu();
                break;
            case 23:
                handleRewards();
                return;
            case 24:
                handleRewardNote();
                return;
            case 25:
                handleRewardDetail();
                return;
            case 26:
                handleSlotList();
                return;
            case 27:
                updateDataLoad();
                return;
            case 28:
                handleNameEntry();
                return;
            case 29:
                handleCharacterChoice();
                return;
            case 30:
                handleVolume();
                return;
            case 31:
                handleRecords();
                return;
            case 33:
                handleStart();
                return;
            case 101:
                handleMoreGames();
                return;
            case 102:
                handleExitPrompt();
                return;
            default:
                break;
        }
    }

    /**
     * Shows the name and description of achievement canvas.achievementIndex, 0..14. Any other
     * value shows only the panel.
     */
    private void drawAchievement(Graphics graphics) {
        drawBackground(graphics);
        drawTop(graphics, -1, 80);
        int top = drawHeaderBar(graphics);
        int lineHeight = canvas.font.lineHeight + canvas.font.lineSpacing;
        int height = helpImages[1].getHeight();
        switch (canvas.achievementIndex) {
            case 0:
                canvas.font.drawString(graphics, canvas.texts[TextIds.ACHIEVEMENT_NAME_0], 120, slideOffset + top + 3 * lineHeight, 3);
                canvas.font.drawWrapped(graphics, canvas.texts[TextIds.ACHIEVEMENT_DESC_0], 35, top + slideOffset + 3 * lineHeight, 170, height - 5 * lineHeight, 3);
                break;
            case 1:
                canvas.font.drawString(graphics, canvas.texts[TextIds.ACHIEVEMENT_NAME_1], 120, slideOffset + top + 3 * lineHeight, 3);
                canvas.font.drawWrapped(graphics, canvas.texts[TextIds.ACHIEVEMENT_DESC_1], 35, top + slideOffset + 3 * lineHeight, 170, height - 5 * lineHeight, 3);
                break;
            case 2:
                canvas.font.drawString(graphics, canvas.texts[TextIds.ACHIEVEMENT_NAME_2], 120, slideOffset + top + 3 * lineHeight, 3);
                canvas.font.drawWrapped(graphics, canvas.texts[TextIds.ACHIEVEMENT_DESC_2], 35, top + slideOffset + 3 * lineHeight, 170, height - 5 * lineHeight, 3);
                break;
            case 3:
                canvas.font.drawString(graphics, canvas.texts[TextIds.ACHIEVEMENT_NAME_3], 120, slideOffset + top + 3 * lineHeight, 3);
                canvas.font.drawWrapped(graphics, canvas.texts[TextIds.ACHIEVEMENT_DESC_3], 35, top + slideOffset + 3 * lineHeight, 170, height - 5 * lineHeight, 3);
                break;
            case 4:
                canvas.font.drawString(graphics, canvas.texts[TextIds.ACHIEVEMENT_NAME_4], 120, slideOffset + top + 3 * lineHeight, 3);
                canvas.font.drawWrapped(graphics, canvas.texts[TextIds.ACHIEVEMENT_DESC_4], 35, top + slideOffset + 3 * lineHeight, 170, height - 5 * lineHeight, 3);
                break;
            case 5:
                canvas.font.drawString(graphics, canvas.texts[TextIds.ACHIEVEMENT_NAME_5], 120, slideOffset + top + 3 * lineHeight, 3);
                canvas.font.drawWrapped(graphics, canvas.texts[TextIds.ACHIEVEMENT_DESC_5], 35, top + slideOffset + 3 * lineHeight, 170, height - 5 * lineHeight, 3);
                break;
            case 6:
                canvas.font.drawString(graphics, canvas.texts[TextIds.ACHIEVEMENT_NAME_6], 120, slideOffset + top + 3 * lineHeight, 3);
                canvas.font.drawWrapped(graphics, canvas.texts[TextIds.ACHIEVEMENT_DESC_6], 35, top + slideOffset + 3 * lineHeight, 170, height - 5 * lineHeight, 3);
                break;
            case 7:
                canvas.font.drawString(graphics, canvas.texts[TextIds.ACHIEVEMENT_NAME_7], 120, slideOffset + top + 3 * lineHeight, 3);
                canvas.font.drawWrapped(graphics, canvas.texts[TextIds.ACHIEVEMENT_DESC_7], 35, top + slideOffset + 3 * lineHeight, 170, height - 5 * lineHeight, 3);
                break;
            case 8:
                canvas.font.drawString(graphics, canvas.texts[TextIds.ACHIEVEMENT_NAME_8], 120, slideOffset + top + 3 * lineHeight, 3);
                canvas.font.drawWrapped(graphics, canvas.texts[TextIds.ACHIEVEMENT_DESC_8], 35, top + slideOffset + 3 * lineHeight, 170, height - 5 * lineHeight, 3);
                break;
            case 9:
                canvas.font.drawString(graphics, canvas.texts[TextIds.ACHIEVEMENT_NAME_9], 120, slideOffset + top + 3 * lineHeight, 3);
                canvas.font.drawWrapped(graphics, canvas.texts[TextIds.ACHIEVEMENT_DESC_9], 35, top + slideOffset + 3 * lineHeight, 170, height - 5 * lineHeight, 3);
                break;
            case 10:
                canvas.font.drawString(graphics, canvas.texts[TextIds.ACHIEVEMENT_NAME_10], 120, slideOffset + top + 3 * lineHeight, 3);
                canvas.font.drawWrapped(graphics, canvas.texts[TextIds.ACHIEVEMENT_DESC_10], 35, top + slideOffset + 3 * lineHeight, 170, height - 5 * lineHeight, 3);
                break;
            case 11:
                canvas.font.drawString(graphics, canvas.texts[TextIds.ACHIEVEMENT_NAME_11], 120, slideOffset + top + 3 * lineHeight, 3);
                canvas.font.drawWrapped(graphics, canvas.texts[TextIds.ACHIEVEMENT_DESC_11], 35, top + slideOffset + 3 * lineHeight, 170, height - 5 * lineHeight, 3);
                break;
            case 12:
                canvas.font.drawString(graphics, canvas.texts[TextIds.ACHIEVEMENT_NAME_12], 120, slideOffset + top + 3 * lineHeight, 3);
                canvas.font.drawWrapped(graphics, canvas.texts[TextIds.ACHIEVEMENT_DESC_12], 35, top + slideOffset + 3 * lineHeight, 170, height - 5 * lineHeight, 3);
                break;
            case 13:
                canvas.font.drawString(graphics, canvas.texts[TextIds.ACHIEVEMENT_NAME_13], 120, slideOffset + top + 3 * lineHeight, 3);
                canvas.font.drawWrapped(graphics, canvas.texts[TextIds.ACHIEVEMENT_DESC_13], 35, top + slideOffset + 3 * lineHeight, 170, height - 5 * lineHeight, 3);
                break;
            case 14:
                canvas.font.drawString(graphics, canvas.texts[TextIds.ACHIEVEMENT_NAME_14], 120, slideOffset + top + 3 * lineHeight, 3);
                canvas.font.drawWrapped(graphics, canvas.texts[TextIds.ACHIEVEMENT_DESC_14], 35, top + slideOffset + 3 * lineHeight, 170, height - 5 * lineHeight, 3);
                break;
            default:
                break;
        }
        drawBottomBar(graphics, canvas.texts[TextIds.SOFT_OK], canvas.texts[TextIds.SOFT_BACK]);
    }

    /**
     * Labels at x 30 and values at x 125 share rows two line pitches apart, the pitch being the
     * font line height minus 5 px. The rows are name, story best, endless best and puzzle best.
     */
    private void drawRecords(Graphics graphics) {
        drawBackground(graphics);
        drawTop(graphics, -1, 80);
        int lineHeight = canvas.font.lineHeight + canvas.font.lineSpacing - 5;
        int top = drawHeaderBar(graphics);
        int labelY = top + 2 * lineHeight;
        graphics.setColor(0xFFFFFF);
        canvas.font.drawString(graphics, canvas.texts[TextIds.MENU_RECORDS], 120, slideOffset + labelY, 3);
        labelY += 2 * lineHeight;
        canvas.font.drawString(graphics,
                canvas.texts[TextIds.PLAYER_NAME] + " : ", 30, slideOffset + labelY,
                16 | 4);
        labelY += 2 * lineHeight;
        canvas.font.drawString(graphics,
                canvas.texts[TextIds.MODE_STORY] + " : ", 30, slideOffset + labelY,
                16 | 4);
        labelY += 2 * lineHeight;
        canvas.font.drawString(graphics,
                canvas.texts[TextIds.MODE_ENDLESS] + " : ", 30, slideOffset + labelY,
                16 | 4);
        canvas.font.drawString(graphics,
                canvas.texts[TextIds.MODE_PUZZLE] + " : ", 30,
                slideOffset + (labelY + 2 * lineHeight),
                16 | 4);
        int valueY = top + 2 * lineHeight + 2 * lineHeight;
        canvas.font.drawString(graphics, recordName, 125, slideOffset + valueY, 16 | 4);
        valueY += 2 * lineHeight;
        canvas.font.drawString(graphics,
                String.valueOf(storyRecord), 125, slideOffset + valueY, 16 | 4);
        valueY += 2 * lineHeight;
        canvas.font.drawString(graphics,
                String.valueOf(endlessRecord), 125, slideOffset + valueY, 16 | 4);
        canvas.font.drawString(graphics,
                String.valueOf(puzzleRecord), 125,
                slideOffset + (valueY + 2 * lineHeight), 16 | 4);
        drawBottomBar(graphics, null, canvas.texts[TextIds.SOFT_BACK]);
    }

    /**
     * pressed(8) moves to the next achievement flagged 1 and pressed(4) to the previous one, with
     * -1 meaning the records page. With flags {0, 1, 0, 1}, forward from -1 gives 1 and then 3,
     * and back from 3 passes 2 and stops at 1. achievementPosition follows each step within
     * 0..achievementCount and is reset at -1.
     */
    private void handleRecords() {
        moveCursor(canvas.slotNames);
        if (KeyInput.pressed(131072)) {
            slideToRight();
            pendingState = 6;
        } else if (KeyInput.pressed(8)) {
            // jump to the next unlocked achievement
            while (canvas.achievementIndex < canvas.achievements.length - 1) {
                canvas.achievementIndex++;
                if (canvas.achievements[canvas.achievementIndex] == 1) break;
            }
            // Running off the end onto an unset flag returns to the records page.
            if (canvas.achievements[canvas.achievementIndex] == 0) canvas.achievementIndex = -1;
            if (canvas.achievementPosition < canvas.achievementCount) canvas.achievementPosition += 1;
            if (canvas.achievementIndex == -1) canvas.achievementPosition = 0;
        } else if (KeyInput.pressed(4)) {
            while (canvas.achievementIndex > -1) {
                canvas.achievementIndex--;
                if (canvas.achievementIndex == -1 || canvas.achievements[canvas.achievementIndex] == 1) break;
            }
            if (canvas.achievementIndex != -1 && canvas.achievements[canvas.achievementIndex] == 0)
                canvas.achievementIndex = -1;
            if (canvas.achievementPosition > 0) canvas.achievementPosition -= 1;
            if (canvas.achievementIndex == -1) canvas.achievementPosition = 0;
        }
    }

    /**
     * Returns the highest score in field 1 over all level rows, each parsed as an int. The table
     * needs at least one row, and a non-numeric score throws NumberFormatException.
     */
    private static int maxScore(String[][] levels) {
        int best = Integer.parseInt(levels[0][1]);
        for (int index = 1; index < levels.length; index++) {
            int score;
            if ((score = Integer.parseInt(levels[index][1])) > best) best = score;
        }
        return best;
    }

    /**
     * Screen 30. Row 0 is the on/off toggle and row 1 the level, with slider arrows (sliderIndex
     * 1). OK shows only on row 0.
     */
    private void drawVolume(Graphics graphics) {
        canvas.musicPaused = false;
        drawBackground(graphics);
        drawTop(graphics, cursorIndex, 80);
        drawItemList(graphics, volumeLines, 50, 80, cursorIndex, 1);
        if (cursorIndex == 0)
            drawBottomBar(
                    graphics,
                    canvas.texts[TextIds.SOFT_SELECT],
                    canvas.texts[TextIds.SOFT_BACK]);
        else
            drawBottomBar(graphics, null, canvas.texts[TextIds.SOFT_BACK]);
    }

    /**
     * Row 0 toggles sound: off saves the volume and sets 0, and on restores it, using 10 if both
     * are 0. On row 1, held(4) and held(8) change the volume by 10 each tick while it is above 0
     * or below 100. Reaching 0 turns sound off, and any level above 0 turns it on, starting music
     * 1 at 10. Both rows and the player volume are refreshed on every tick.
     */
    private void handleVolume() {
        moveCursor(volumeLines);
        if (KeyInput.pressed(131072)) {
            slideToRight();
            pendingState = 6;
            if (canvas.soundOn) canvas.playMusic(0);
        } else if (KeyInput.pressed(65536) || KeyInput.pressed(262144)) {
            if (cursorIndex == 0) {
                canvas.soundOn = !canvas.soundOn;
                if (canvas.soundOn) canvas.playMusic(1);
                if (!canvas.soundOn) {
                    canvas.savedVolume = canvas.volume;
                    canvas.volume = 0;
                } else canvas.volume = canvas.savedVolume;
                if (canvas.soundOn && canvas.volume == 0 && canvas.savedVolume == 0)
                    canvas.volume = 10;
            }
        } else if (KeyInput.held(4)) {
            if (cursorIndex == 1) {
                if (canvas.volume > 0) {
                    canvas.volume -= 10;
                    canvas.savedVolume = canvas.volume;
                }
                if (canvas.volume == 0) canvas.soundOn = false;
            }
        } else if (KeyInput.held(8)) {
            if (cursorIndex == 1) {
                if (canvas.volume < 100) {
                    canvas.volume += 10;
                    canvas.savedVolume = canvas.volume;
                }
                if (canvas.volume > 0) {
                    canvas.soundOn = true;
                    if (canvas.soundOn && canvas.volume == 10)
                        canvas.playMusic(1);
                }
            }
        }
        if (canvas.soundOn)
            volumeLines[0] =
                    canvas.texts[TextIds.SOUND] + ": " + canvas.texts[TextIds.SOUND_ON];
        else
            volumeLines[0] =
                    canvas.texts[TextIds.SOUND] + ": " + canvas.texts[TextIds.SOUND_OFF];
        volumeLines[1] =
                canvas.volume + " / 100";
        canvas.music.setVolume(canvas.volume);
    }

    /**
     * Screen 26. Slot names "NEW" and the two question-mark forms are replaced by a fixed label
     * before drawing, and again for the selected slot. With a panel open the keys show OK and
     * back. Otherwise an occupied slot shows select and new, and an empty one shows select only.
     */
    private void drawSlotList(Graphics graphics) {
        drawBackground(graphics);
        drawTop(graphics, cursorIndex, 80);
        for (int index = 0; index < canvas.slotNames.length; index++)
            if (canvas.slotNames[index].equals("NEW")
                || canvas.slotNames[index].equals("???")
                || canvas.slotNames[index].equals("？？？"))
                canvas.slotNames[index] = "新角色";
        drawItemList(graphics, canvas.slotNames, 50, 80, cursorIndex, -1);
        if (canvas.slotNames[cursorIndex].equals("NEW")
            || canvas.slotNames[cursorIndex].equals("???")
            || canvas.slotNames[cursorIndex].equals("？？？")) canvas.slotNames[cursorIndex] = "新角色";
        if (subMenuFlag) {
            drawBottomBar(
                    graphics,
                    canvas.texts[TextIds.SOFT_OK],
                    canvas.texts[TextIds.SOFT_BACK]);
        } else if (canvas.slotNames[cursorIndex] != null
                   && !canvas.slotNames[cursorIndex].equals(canvas.texts[TextIds.EMPTY_SLOT]))
            drawBottomBar(
                    graphics,
                    canvas.texts[TextIds.SOFT_SELECT],
                    canvas.texts[TextIds.SOFT_NEW]);
        else
            drawBottomBar(
                    graphics,
                    canvas.texts[TextIds.SOFT_SELECT],
                    null);
        drawCaption(graphics, canvas.texts[TextIds.SELECT_SLOT], 1, 0);
    }

    /**
     * Confirm on a free slot slides to name entry (28). On a used slot it loads that player's name
     * and character and goes to the data load (27). Back on a slot not showing the empty-slot text
     * opens the overwrite panel, whose yes goes to name entry for that slot.
     */
    private void handleSlotList() {
        moveCursor(canvas.slotNames);
        if (KeyInput.pressed(262144) || KeyInput.pressed(65536)) {
            // A slot counts as free when it shows the empty-slot text or "NEW". slotIndex is kept
            // for handleCharacterChoice, and for the data load of either kind of slot.
            canvas.slotIndex = cursorIndex;
            if (canvas.slotNames[cursorIndex].equals(canvas.texts[TextIds.EMPTY_SLOT])
                || canvas.slotNames[cursorIndex].equals("NEW")) {
                slideIn();
                pendingState = 28;
            } else {
                canvas.playerName = canvas.slotNames[cursorIndex];
                canvas.playerCharacter = canvas.slotCharacters[cursorIndex];
                setScreen(27);
            }
        } else if (KeyInput.pressed(131072)) {
            if (!canvas.slotNames[cursorIndex].equals(canvas.texts[TextIds.EMPTY_SLOT]))
                if (!subMenuFlag) {
                    openConfirm(3);
                    KeyInput.clear();
                }
        }
    }

    /**
     * Draws a bar width wide from barImages (left cap, tiles, right cap), with the character label
     * centred at x 135. One extra tile covers any remainder, so 100 px of middle with 12 px tiles
     * gives 9 tiles. Returns the label's y.
     */
    private int drawCharHeader(
            Graphics graphics, int x, int y, int width, int character) {
        int middleWidth = width - 2 * barImages[0].getWidth();
        graphics.drawImage(barImages[0], x, y, 0);
        int middleX = x + barImages[0].getWidth();
        int segments = middleWidth / barImages[2].getWidth() + 1;
        for (int index = 0; index < segments; ++index) {
            graphics.drawImage(
                    barImages[2], middleX + index * barImages[2].getWidth(), y, 0);
        }
        graphics.drawImage(barImages[1], middleX + middleWidth, y, 0);
        int textY =
                y
                        + barImages[1].getHeight()
                        - canvas.font.lineHeight
                        - 3 * canvas.font.lineSpacing;
        String label;
        if (character == 0) label = canvas.texts[TextIds.CHARACTER_BOY];
        else label = canvas.texts[TextIds.CHARACTER_GIRL];
        canvas.font.drawString(graphics, label, 135, textY + 2, 17);
        return textY;
    }

    /**
     * Draws characterImages[frame] four times at centerX, TOP | RIGHT and TOP | LEFT in two rows,
     * forming a panel two images wide. Then it draws the chosen character's body centred on the
     * panel, and the header label. Frame 1, used by the character choice screen, adds arrows
     * beside the label.
     */
    private void drawCharPage(
            Graphics graphics, int frame, int y) {
        int centerX = 120 + (3 + chooseImages[1].getWidth()) / 2;
        graphics.drawImage(
                characterImages[frame], centerX, y + slideOffset, 16 | 8);
        graphics.drawImage(
                characterImages[frame], centerX, y + slideOffset, 16 | 4);
        graphics.drawImage(
                characterImages[frame],
                centerX,
                y + slideOffset + characterImages[frame].getHeight(),
                16 | 8);
        graphics.drawImage(
                characterImages[frame],
                centerX,
                y + slideOffset + characterImages[frame].getHeight(),
                16 | 4);
        graphics.drawImage(
                bodyImages[canvas.playerCharacter], centerX, y + characterImages[0].getHeight() / 4 + slideOffset, 16 | 1);
        int labelY =
                drawCharHeader(graphics, (120 + (3 + chooseImages[1].getWidth()) / 2) - 60, y + slideOffset, 120, canvas.playerCharacter);
        if (frame == 1) {
            graphics.drawImage(
                    arrowImages[1], 193, labelY + slideOffset, 16 | 8);
            graphics.drawImage(
                    arrowImages[3], 77, labelY + slideOffset, 16 | 4);
        }
    }

    /**
     * Screen 28. Draws the name field, the character panel, the hint speech box and, while
     * inputFlag is set, the name-exists box. OK is hidden for an all-blank name or while that box
     * shows.
     */
    private void drawNameEntryScreen(Graphics graphics) {
        drawBackground(graphics);
        drawTop(graphics, -1, 80);
        drawCharPage(graphics, 0, drawNameEntry(graphics));
        int height = smallMenuImage.getHeight();
        int barTop = 318 + slideOffset - height;
        String hint = canvas.texts[TextIds.NAME_HINT];
        drawBoxText(
                graphics,
                3
                        + chooseImages[1].getWidth()
                        + talkImages[0].getWidth()
                        + 2
                        - 30,
                barTop - bodyImages[0].getHeight(),
                110,
                hint);
        graphics.drawImage(bodyImages[0], 240, barTop + 3, 32 | 8);
        String name = String.valueOf(nameChars);
        if (inputFlag) {
            int boxHeight = 4 * (canvas.smallFont.lineHeight + canvas.smallFont.lineSpacing);
            canvas.drawTextBox(
                    graphics,
                    20,
                    240,
                    200,
                    boxHeight,
                    0,
                    canvas.smallFont,
                    canvas.texts[TextIds.NAME_EXISTS]);
        }
        if (name.equals("     ") || inputFlag)
            drawBottomBar(graphics, null, canvas.texts[TextIds.SOFT_BACK]);
        else
            drawBottomBar(graphics, canvas.texts[TextIds.SOFT_OK], canvas.texts[TextIds.SOFT_BACK]);
    }

    /**
     * Exact match against every slot name, including the empty-slot text.
     */
    private boolean containsName(String name) {
        for (int index = 0; index < canvas.slotNames.length; index++) {
            if (name.equals(canvas.slotNames[index])) return true;
        }
        return false;
    }

    /**
     * Once shown, the hint takes over input as on the rewards screen. Otherwise handleNameInput
     * runs first, so on a confirm press playerName already holds the edited name when the checks
     * below read it.
     */
    private void handleNameEntry() {
        if (inputFlag) {
            ++inputTimer;
            if (inputTimer > 50) {
                KeyInput.clear();
                inputFlag = false;
                inputTimer = 0;
            }
            if (KeyInput.anyPressed()) {
                KeyInput.clear();
                inputFlag = false;
                inputTimer = 0;
            }
        } else {
            handleNameInput();
            // Back discards the edit and slides to the slot list.
            if (KeyInput.pressed(131072)) {
                slideToRight();
                pendingState = 26;
                nameCharIndices = new int[] {-1, -1, -1, -1, -1};
                nameChars = new char[] {' ', ' ', ' ', ' ', ' '};
                charIndex = 0;
            } else if (KeyInput.pressed(65536) || KeyInput.pressed(262144)) {
                // A name already in a slot shows the hint, five blanks do nothing, and any other
                // name moves on to the character choice (29).
                if (containsName(canvas.playerName)) {
                    inputFlag = true;
                } else {
                    if (!canvas.playerName.equals("     ")) setScreen(29);
                }
            }
        }
    }

    /**
     * Screen 29. Draws the name field and a character panel with switch arrows, plus the hint
     * speech box.
     */
    private void drawCharacterChoice(Graphics graphics) {
        drawBackground(graphics);
        drawTop(graphics, -1, 80);
        drawCharPage(graphics, 1, drawNameEntry(graphics));
        int barTop = 318 + slideOffset - smallMenuImage.getHeight();
        String hint = canvas.texts[TextIds.NAME_HINT];
        drawBoxText(
                graphics,
                3
                        + chooseImages[1].getWidth()
                        + talkImages[0].getWidth()
                        + 2
                        - 30,
                barTop - bodyImages[0].getHeight(),
                110,
                hint);
        graphics.drawImage(bodyImages[0], 240, barTop + 3, 32 | 8);
        drawBottomBar(graphics, canvas.texts[TextIds.SOFT_OK], canvas.texts[TextIds.SOFT_BACK]);
    }

    /**
     * Either side key flips the character between 0 and 1. Confirm writes the name and character
     * into the chosen slot and goes to the data load (27). Back returns to name entry.
     */
    private void handleCharacterChoice() {
        if (KeyInput.pressed(131072)) {
            setScreen(28);
            return;
        }
        if (KeyInput.pressed(4) || KeyInput.pressed(8)) {
            canvas.playerCharacter =
                    ++canvas.playerCharacter % 2;
        } else if (KeyInput.pressed(262144) || KeyInput.pressed(65536)) {
            canvas.slotNames[canvas.slotIndex] = canvas.playerName;
            canvas.slotCharacters[canvas.slotIndex] = canvas.playerCharacter;
            setScreen(27);
        }
    }

    /**
     * Confirm or pressed(2) opens the level keys of the chapter under the cursor. Back slides to
     * 15 in free mode and to the mode menu otherwise. handleUpDown then moves the chapter cursor
     * over the 7 chapters.
     */
    private void handleChapterMenu() {
        if (KeyInput.pressed(262144) || KeyInput.pressed(65536) || KeyInput.pressed(2)) {
            cursorRow = cursorIndex;
            setScreen(2);
        } else if (KeyInput.pressed(131072)) {
            slideToRight();
            if (canvas.freeMode) pendingState = 15;
            else pendingState = 8;
        }
        handleUpDown(chooseItems);
    }

    /**
     * Keys 0..7 of chapter cursorRow, without wrap. Outside unlockAll and free mode, a step onto a
     * level flagged "0" is undone. Confirm starts the level through changeState(2) when it is
     * unlocked or unlockAll is set. Back or pressed(1) returns to the chapter screen.
     */
    private void handleLevelMenu() {
        if (KeyInput.pressed(4)) {
            if (cursorIndex > 0) cursorIndex--;
            if (!canvas.unlockAll && !canvas.freeMode) {
                int levelNumber = cursorRow * 8 + cursorIndex;
                if (canvas.storyLevels[levelNumber][0].equals("0")) {
                    ++cursorIndex;
                }
            }
        } else if (KeyInput.pressed(8)) {
            // levelsPerChapter is 8, so keys run 0..7.
            if (cursorIndex < levelsPerChapter - 1) cursorIndex++;
            if (!canvas.unlockAll && !canvas.freeMode) {
                int levelNumber = cursorRow * 8 + cursorIndex;
                if (canvas.storyLevels[levelNumber][0].equals("0")) --cursorIndex;
            }
        } else if (KeyInput.pressed(262144) || KeyInput.pressed(65536)) {
            // levelIndex keeps the chosen key for the next-level guards and handleConfirmPanel.
            levelIndex = cursorIndex;
            if (canvas.freeMode && bonusFlag == 1) {
                slideIn();
                pendingState = 13;
                return;
            }
            int levelNumber = cursorRow * 8 + cursorIndex;
            if (canvas.storyLevels[levelNumber][0].equals("1") || canvas.unlockAll) {
                setScreen(100);
                canvas.changeState(2);
            }
        } else if (KeyInput.pressed(131072) || KeyInput.pressed(1)) {
            levelIndex = cursorIndex;
            setScreen(1);
        }
    }

    /**
     * Reads the URL_ECAP_GMG application property with MIDlet.getAppProperty. An exception is
     * printed and leaves appUrl unchanged.
     */
    private void loadUrl() {
        try {
            appUrl = canvas.midlet.getAppProperty("URL_ECAP_GMG");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        System.out.println(appUrl);
    }

    /**
     * Passes appUrl to MIDlet.platformRequest unless it is null, "0", "NULL" or empty. Exceptions
     * are printed.
     */
    private void openUrl() {
        if (appUrl == null
            || appUrl.equals("0")
            || appUrl.equals("NULL")
            || appUrl.equals("")) return;
        try {
            canvas.midlet.platformRequest(appUrl);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Opens the URL if one is present, then clears canvas.running.
     */
    private void handlePlatformExit() {
        if (appUrl != null) openUrl();
        canvas.running = false;
    }

    /**
     * Opens the confirmation panel off-screen at x -180, and drawPanel eases it in. menuType tells
     * handleConfirmPanel what a yes means: 0 main menu, 1 exit, 2 leave the level, 3 overwrite a
     * slot.
     */
    public final void openConfirm(int type) {
        subMenuFlag = true;
        slideX = -180;
        slideY = 53;
        menuType = type;
        // Each known type sets its text. An unknown type keeps the previous titleText.
        switch (type) {
            case 0:
                titleText = canvas.texts[TextIds.CONFIRM_MAIN_MENU];
                return;
            case 1:
                titleText = canvas.texts[TextIds.CONFIRM_EXIT];
                return;
            case 2:
                titleText = canvas.texts[TextIds.CONFIRM_QUIT];
                return;
            case 3:
                titleText = canvas.texts[TextIds.CONFIRM_OVERWRITE];
                break;
            default:
                break;
        }
    }

    /**
     * Reads the open panel's keys. Back closes it and re-pauses a game whose result is 0. Yes
     * closes it, unpauses, and acts on menuType.
     */
    public final void handleConfirmPanel() {
        if (KeyInput.pressed(131072)) {
            subMenuFlag = false;
            cursorIndex = 0;
            if (canvas.game != null && canvas.game.result == 0)
                GameCanvas.paused = true;
            KeyInput.clear();
        } else if (KeyInput.pressed(65536) || KeyInput.pressed(262144)) {
            KeyInput.clear();
            subMenuFlag = false;
            GameCanvas.paused = false;
            switch (menuType) {
                case 0:
                    setScreen(100);
                    GameCanvas.paused = false;
                    canvas.changeState(9);
                    break;
                case 1:
                    canvas.running = false;
                    break;
                // Leaving a level. For game result 1, except at chapter 6 key 7, the current level
                // and the next are unlocked and everything is saved: chapter 2 key 3 unlocks
                // levels 19 and 20, and puzzle level 20 unlocks only itself. Result 2 just leaves.
                case 2:
                    canvas.playing = false;
                    if (canvas.game != null && canvas.game.result == 1) {
                        GameCanvas.paused = false;
                        canvas.changeState(6);
                        if (levelIndex == 7 && cursorRow == 6) break;
                        if (canvas.gameMode == 1) {
                            int levelNumber = 8 * cursorRow + levelIndex;
                            System.out.println("mission=" + levelNumber);
                            canvas.storyLevels[levelNumber][0] = "1";
                            canvas.storyLevels[levelNumber + 1][0] = "1";
                        } else if (canvas.gameMode == 3) {
                            canvas.puzzleLevels[stageColumn][0] = "1";
                            int nextLevel = stageColumn + 1;
                            if (stageColumn < 20)
                                canvas.puzzleLevels[nextLevel][0] = "1";
                        }
                        canvas.saveNeeded = true;
                        canvas.restarting = true;
                        canvas.saveProgress();
                        if (canvas.saveNeeded) {
                            canvas.saveLevels();
                            canvas.saveRecords();
                            canvas.saveNeeded = false;
                        }
                        break;
                    }
                    if (canvas.game != null && canvas.game.result == 2) {
                        GameCanvas.paused = false;
                        canvas.changeState(6);
                        break;
                    }
                    // Any other result unlocks only the current story level, skipped at key 7 or
                    // in chapter 6, then saves progress.
                    GameCanvas.paused = false;
                    canvas.changeState(6);
                    if (levelIndex != 7 && cursorRow != 6) {
                        if (canvas.gameMode == 1) {
                            int levelNumber = 8 * cursorRow + levelIndex;
                            canvas.storyLevels[levelNumber][0] = "1";
                        }
                        canvas.saveNeeded = true;
                        canvas.saveProgress();
                    }
                    break;
                case 3:
                    // Overwrite: the slot under the cursor is taken for the new player.
                    canvas.slotIndex = cursorIndex;
                    GameCanvas.paused = false;
                    slideIn();
                    pendingState = 28;
                    break;
                default:
                    break;
            }
        }
        // Input is cleared on every call, whichever branch ran.
        KeyInput.clear();
    }

    /**
     * Eases slideX halfway to 30 each frame, with truncation: from -180 it goes -75, -23, 3, 16,
     * 23, 26, 28, 29 and then stays at 29. The panel is 180 px wide, with the title wrapped inside
     * it.
     */
    public final void drawPanel(Graphics graphics) {
        int height = pauseImages[0].getHeight();
        slideX += (30 - slideX) / 2;
        graphics.setColor(0x3890B4);
        graphics.fillRect(slideX + 2, slideY + 2, 176, height - 4);
        canvas.drawFrame(graphics, slideX, slideY, 180);
        canvas.font.drawWrapped(graphics, titleText, slideX + 15, slideY + 10, 150, height - 20, 3);
    }

    /**
     * Every screen change zeroes cursorIndex, stateTimer, itemOffset and textScroll, clears
     * imagesLoaded and resets KeyInput. Anything a screen needs from the previous one must be
     * saved before the call and restored after it, as the puzzle screens do with puzzleType and
     * gridSize.
     */
    public final void setScreen(int state) {
        cursorIndex = 0;
        stateTimer = 0;
        screenState = state;
        itemOffset = 0;
        imagesLoaded = false;
        KeyInput.reset();
        textScroll = 0;
        // Returning to the main menu ends practice and bonus mode, and clears gameMode, the
        // chapter, special and puzzle selections, and the restart flag.
        if (state == 6) {
            bonusFlag = 0;
            canvas.freeMode = false;
            canvas.gameMode = 0;
            cursorRow = 0;
            stageColumn = 0;
            stageRow = 0;
            canvas.restarting = false;
            return;
        }
        if (state == 16) return;
        // Screen 1 sets story mode, which drawGrid needs in order to read storyLevels.
        if (state == 1) {
            canvas.gameMode = 1;
            return;
        }
        // The rewards list drops winImage, so drawRewardDetail loads a fresh image for the next
        // reward opened.
        if (state == 23) winImage = null;
    }
}
