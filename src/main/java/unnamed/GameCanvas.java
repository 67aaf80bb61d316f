/*
 * Runs the whole game on one thread. run calls nextFrame about every 66 ms, drawing into an
 * offscreen 240x320 buffer that paint copies to the screen, while key and pointer events go to
 * KeyInput and are gathered per frame. nextFrame dispatches on the static currentState, and
 * changeState resets stateTimer so each state starts fresh. The canvas also holds the level
 * tables, achievements and settings, kept in record stores whose slot records begin with the
 * player name. saveProgress folds a finished Game into the tables, and applyRules derives unlocks
 * and achievements from them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The full screen, the frame loop and the game's data. Each frame runs the work of
 * currentState: 0 the menus of GameScreen, 2 a level starting, 5 a level playing, 6 back to the
 * menus (no next level pending), 9 after a post-level choice.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Set by pauseLevel; while it is true, playLevel shows the pause menu instead of updating the
     * game.
     */
    public static boolean paused;
    public static int currentState;
    public GameScreen screen;
    public GameMidlet midlet;
    public boolean running = true;
    public boolean dataLoaded;
    public boolean soundOn;
    public boolean playing;
    public boolean musicPaused;
    public boolean hudVisible;
    public boolean unlockAll;
    public boolean freeMode;
    public boolean cheatEnabled;
    public boolean rewardsUnlocked;
    public boolean saveNeeded;
    public boolean restarting;
    public int volume = 50;
    public int savedVolume = 50;
    /** 0 none, 1 story, 2 special, 3 puzzle, 4 endless. */
    public int gameMode;
    public int frameCount;
    public int slotIndex;
    /** 0 boy, 1 girl. */
    public int playerCharacter;
    public int endlessStage = 1;
    public int endlessBest;
    public int achievementIndex = -1;
    public int achievementCount;
    public int achievementPosition;
    /**
     * The digits 1, 3, 7 and 9 in KeyInput's bit form, the form that KeyInput.matches compares
     * against its history of presses.
     */
    public int[] cheatCode = {16 << 1, 16 << 3, 16 << 7, 16 << 9};
    public int[] slotCharacters = new int[3];
    public int[] achievements = new int[15];
    public String playerName;
    public String[] texts;
    public String[] slotNames;
    /** Rows of {"1" when unlocked, best score, stars "0".."2"}: 7 chapters of 8, 3 sizes of 7. */
    public String[][] storyLevels;
    /**
     * Same row layout as storyLevels: 21 rows, which applyRules reads as three puzzle sizes of
     * seven levels.
     */
    public String[][] puzzleLevels;
    public Image[] starImages;
    public TextRenderer font;
    public TextRenderer bigFont;
    public TextRenderer smallFont;
    public Music music = new Music();
    public Game game;
    public Progress progress = new Progress();
    /**
     * run draws a whole frame here before repaint, and paint only copies it to the screen.
     */
    private final Image buffer = Image.createImage(240, 320);
    /**
     * Frames spent in the current state, reset to 0 by changeState; state 2 steps it by 20 up to
     * 100.
     */
    private int stateTimer;
    /** The tunes: 0 menus, 1 sound turned on, 2 a level, 12 the intro. */
    private static final int[] TUNE_NUMBERS = {0, 1, 2, 12};
    /** MIDI data by tune number. */
    private byte[][] tunes = new byte[13][];
    private Image levelBackground;
    private Image[] playerImages;

    public GameCanvas(GameMidlet gameMidlet) {
        midlet = gameMidlet;
        setFullScreenMode(true);
        // the statics outlive a MIDlet that the host starts again in the same process
        changeState(0);
        paused = false;
        screen = new GameScreen(this);
    }

    public final void run() {
        Graphics graphics = buffer.getGraphics();
        while (running) {
            long start = System.currentTimeMillis();
            nextFrame(graphics);
            repaint();
            serviceRepaints();
            try {
                // A frame aims at 66 ms, and the drawing time is taken off the sleep: 20 ms of
                // work sleeps 46 ms. A slow frame still sleeps at least 10 ms.
                Thread.sleep(Math.max(10, 66 - (System.currentTimeMillis() - start)));
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
            }
        }
        // Reached once running is cleared: the settings, and a loaded slot, are saved before the
        // MIDlet reports itself destroyed.
        saveSettings();
        midlet.notifyDestroyed();
    }

    protected final void paint(Graphics graphics) {
        graphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    protected final void keyPressed(int keyCode) {
        KeyInput.keyPressed(keyCode, gameActionOf(keyCode));
    }

    protected final void keyReleased(int keyCode) {
        KeyInput.keyReleased(keyCode, gameActionOf(keyCode));
    }

    protected final void pointerPressed(int x, int y) {
        KeyInput.pointerPressed(x, y);
    }

    /**
     * getGameAction throws IllegalArgumentException for a code that is not a key. Returning 0 then
     * leaves KeyInput.toBit to map the code itself or drop it.
     */
    private int gameActionOf(int keyCode) {
        try {
            return getGameAction(keyCode);
        } catch (IllegalArgumentException illegalArgumentException) {
            return 0;
        }
    }

    /** One frame of the loop, drawn into graphics. */
    public final void nextFrame(Graphics graphics) {
        // Must come first, so that every check in this frame sees the same set of presses.
        KeyInput.startFrame();
        frameCount++;
        switch (currentState) {
            case 0:
                screen.drawScreen(graphics);
                if (screen.subMenuFlag) {
                    screen.drawPanel(graphics);
                    screen.handleConfirmPanel();
                } else screen.handleUpdate();
                break;
            case 2:
                // On the first loading frame the menu images are released, before the level is
                // built.
                if (stateTimer == 0) screen.releaseImages();
                // Loading takes five frames (20, 40, 60, 80, 100), and the level starts on the
                // frame that reaches 100.
                stateTimer = Math.min(100, stateTimer + 20);
                screen.drawLoading(graphics, stateTimer);
                if (stateTimer == 100) {
                    // levelNumber reads the menu cursor, so the level that was chosen, or advanced
                    // by state 9, is fixed at this point.
                    game = new Game(levelNumber());
                    playing = true;
                    hudVisible = true;
                    playMusic(2);
                    changeState(5);
                }
                break;
            case 5:
                playLevel(graphics);
                break;
            case 6:
                // Clears all level state so that a later start begins fresh, with endlessStage
                // back at 1.
                playing = false;
                paused = false;
                restarting = false;
                game = null;
                endlessStage = 1;
                screen.backToMenu = true;
                screen.setScreen(5);
                changeState(0);
                break;
            case 9:
                // restarting marks a next level as pending; without it, state 9 ends play through
                // state 6.
                if (!restarting) {
                    changeState(6);
                    break;
                }
                restarting = false;
                if (gameMode == 1) {
                    // Story levels run 8 to a row: after index 7 comes index 0 of the next row, so
                    // row 1 index 7 is followed by row 2 index 0, which is level 16.
                    if (++screen.levelIndex > 7) {
                        screen.levelIndex = 0;
                        screen.cursorRow++;
                    }
                } else if (gameMode == 2) screen.stageRow++;
                else if (gameMode == 3) screen.stageColumn++;
                // State 2 then builds the Game through levelNumber from the moved cursor.
                changeState(2);
                break;
            default:
                break;
        }
    }

    /**
     * The order of checks sets the priority: an open confirm panel first, then the pause menu,
     * then live play, then the result screen.
     */
    private void playLevel(Graphics graphics) {
        drawGame(graphics);
        if (screen.subMenuFlag) {
            screen.drawPanel(graphics);
            // the labels read yes and no while the panel is open
            screen.drawBottomBar(graphics, "", "");
            screen.handleConfirmPanel();
        } else if (paused) {
            screen.drawPauseMenu(graphics);
            screen.handlePauseMenu();
        } else if (game.result == 0) {
            // A soft key pauses instead of updating, so no hit is counted on that frame.
            if (KeyInput.pressed(65536 | 131072)) pauseLevel();
            else game.update();
        } else {
            // Still called after the result, so that shownFrames grows and canContinue turns true
            // after ten frames.
            game.update();
            screen.drawMedal(graphics, 105, 100, game.stars);
            graphics.setColor(0xFFFFFF);
            bigFont.drawString(graphics, String.valueOf(game.score), 120, 105, Graphics.TOP | Graphics.HCENTER);
            // the list follows once the result has been seen
            if (!game.canContinue()) return;
            if (game.result == 1) {
                screen.drawWonMenu(graphics);
                screen.handleWonMenu();
            } else {
                screen.drawLostMenu(graphics);
                screen.handleLostMenu();
            }
        }
    }

    /** Opens the pause menu over a level that has no result yet. */
    public final void pauseLevel() {
        // The guards let this be called at any time, as pauseApp does; in the menus or on a result
        // it does nothing.
        if (currentState != 5 || game == null || game.result != 0) return;
        paused = true;
        screen.cursorIndex = 0;
    }

    /** The work of a state is done by the following frames. */
    public final void changeState(int state) {
        currentState = state;
        stateTimer = 0;
    }

    /** The number of the level of gameMode, as the menus chose it. */
    private int levelNumber() {
        // Story levels are numbered 8 to a row: row 2, index 3 is level 19, which is also the row
        // of storyLevels.
        if (gameMode == 1) return 8 * screen.cursorRow + screen.levelIndex;
        if (gameMode == 2) return screen.stageRow;
        if (gameMode == 3) return screen.stageColumn;
        // Every other mode, endless included, uses endlessStage.
        return endlessStage;
    }

    public final void init() {
        font = new TextRenderer(18, 2, 2, 5);
        bigFont = new TextRenderer(22, 2, 2, 5);
    }

    public final void playMusic(int tune) {
        // With sound off nothing is read or played, so the tunes stay unloaded.
        if (!soundOn) return;
        // Read once and kept; later plays reuse the cached bytes with the current volume.
        if (tunes[tune] == null) tunes[tune] = readResource("/music" + tune + ".mid");
        music.play(tunes[tune], volume);
    }

    /** The jar file's bytes, or null when it is missing or unreadable. */
    private static byte[] readResource(String path) {
        try {
            return LangLoader.read(path);
        } catch (IOException iOException) {
            iOException.printStackTrace();
            return null;
        }
    }

    private static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException iOException) {
            iOException.printStackTrace();
            return null;
        }
    }

    public final void loadGraphics() {
        levelBackground = loadImage("/game_bg.png");
    }

    public final void loadSprites() {
        playerImages = new Image[] {loadImage("/player0.png"), loadImage("/player1.png")};
    }

    public final void loadSounds() {
        // Reads ahead only the tunes listed in TUNE_NUMBERS; any other tune waits for playMusic.
        for (int index = 0; index < TUNE_NUMBERS.length; index++) {
            int tune = TUNE_NUMBERS[index];
            if (tunes[tune] == null) tunes[tune] = readResource("/music" + tune + ".mid");
        }
    }

    // Saving: one record per record store. "settings" and "slots" are shared by the slots;
    // "levels<slot>" and "records<slot>" begin with the name of the player they belong to.

    private static DataInputStream readStore(String name) {
        try {
            // false means a store never written is not created here; the exception that follows is
            // turned into null below.
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                // Only record 1 is read, because writeStore keeps each store to that single
                // record.
                return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            } finally {
                // getRecord hands back the bytes, so the store can close before the caller reads
                // the stream.
                store.closeRecordStore();
            }
        } catch (Exception exception) {
            // nothing saved yet
            return null;
        }
    }

    private static void writeStore(String name, ByteArrayOutputStream data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            byte[] bytes = data.toByteArray();
            // A new store gets its first record, which RMS numbers 1; later saves overwrite record
            // 1, so every store holds exactly one record.
            if (store.getNumRecords() == 0) store.addRecord(bytes, 0, bytes.length);
            else store.setRecord(1, bytes, 0, bytes.length);
            store.closeRecordStore();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /** The chosen slot's store, or null when it is missing or holds another player's data. */
    private DataInputStream readSlot(String name) {
        DataInputStream input = readStore(name + slotIndex);
        try {
            // The leading name must equal the current player's. On a match the stream is returned
            // just past the name, ready for the fields. A slot written by another name reads as
            // empty, so its tables stay fresh.
            if (input != null && input.readUTF().equals(playerName)) return input;
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }
        return null;
    }

    public final void loadSettings() {
        DataInputStream input = readStore("settings");
        if (input == null) return;
        try {
            // Read in the order saveSettings writes them.
            volume = input.readInt();
            savedVolume = input.readInt();
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }
    }

    /** Also saves the loaded player's slot, so a new player is listed even before a level. */
    public final void saveSettings() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(bytes);
        try {
            output.writeInt(volume);
            output.writeInt(savedVolume);
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }
        writeStore("settings", bytes);
        // The slot is saved as well only once a player's data has been loaded.
        if (dataLoaded) saveRecords();
    }

    public final void loadSlotNames() {
        DataInputStream input = readStore("slots");
        if (input == null) return;
        try {
            // Three slots, each a name then a character, in the order saveRecords writes them.
            for (int index = 0; index < 3; index++) {
                slotNames[index] = input.readUTF();
                slotCharacters[index] = input.readInt();
            }
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }
    }

    public final void loadSlots() {
        DataInputStream input = readSlot("records");
        if (input == null) return;
        try {
            endlessBest = input.readInt();
            // One byte per achievement, matching the way saveRecords writes them.
            for (int index = 0; index < achievements.length; index++)
                achievements[index] = input.readByte();
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }
    }

    /** The records and the slot list. */
    public final void saveRecords() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(bytes);
        ByteArrayOutputStream slotBytes = new ByteArrayOutputStream();
        DataOutputStream slotOutput = new DataOutputStream(slotBytes);
        try {
            // The name goes first, so that readSlot can tell whose record this is.
            output.writeUTF(playerName);
            output.writeInt(endlessBest);
            for (int index = 0; index < achievements.length; index++)
                output.writeByte(achievements[index]);
            for (int index = 0; index < 3; index++) {
                slotOutput.writeUTF(slotNames[index]);
                slotOutput.writeInt(slotCharacters[index]);
            }
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }
        // The slot list is rewritten with every record save, which is how a new player's name gets
        // into it.
        writeStore("records" + slotIndex, bytes);
        writeStore("slots", slotBytes);
    }

    public final void loadLevels() {
        // The tables are reset before reading, so a missing or foreign slot leaves only level 0
        // open.
        storyLevels = newLevels(56);
        puzzleLevels = newLevels(21);
        DataInputStream input = readSlot("levels");
        if (input == null) return;
        String[][][] tables = {storyLevels, puzzleLevels};
        try {
            // Story rows and then puzzle rows, three strings each, in the order saveLevels writes
            // them. A read that fails partway stops there and leaves the remaining rows as they
            // were freshly made.
            for (int table = 0; table < tables.length; table++)
                for (int row = 0; row < tables[table].length; row++)
                    for (int field = 0; field < 3; field++) tables[table][row][field] = input.readUTF();
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }
    }

    public final void saveLevels() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(bytes);
        String[][][] tables = {storyLevels, puzzleLevels};
        try {
            output.writeUTF(playerName);
            for (int table = 0; table < tables.length; table++)
                for (int row = 0; row < tables[table].length; row++)
                    for (int field = 0; field < 3; field++) output.writeUTF(tables[table][row][field]);
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }
        writeStore("levels" + slotIndex, bytes);
    }

    /** A fresh table: only level 0 is open. */
    private static String[][] newLevels(int count) {
        String[][] levels = new String[count][];
        // Row 0 is open with score and stars at 0, and every other row is locked: newLevels(3)
        // gives {1,0,0}, {0,0,0}, {0,0,0}.
        for (int row = 0; row < count; row++) levels[row] = new String[] {row == 0 ? "1" : "0", "0", "0"};
        return levels;
    }

    public final void initGame() {
        applyRules();
        // Each new game starts endless play again at stage 1.
        endlessStage = 1;
    }

    public final void loadStats() {
        applyRules();
        achievementCount = 0;
        // Each earned achievement holds 1, so the sum counts them, up to 15.
        for (int index = 0; index < achievements.length; index++) achievementCount += achievements[index];
        achievementIndex = -1;
        achievementPosition = 0;
    }

    /**
     * Writes the finished level's result into its table row, keeping the best score and stars and
     * opening that row and the next one on a win, then saves everything. Runs only while
     * saveNeeded is set.
     */
    public final void saveProgress() {
        if (!saveNeeded) return;
        if (game != null && game.result != 0) {
            // Only story and puzzle have tables, so special mode stores no level result here.
            String[][] levels = gameMode == 1 ? storyLevels : gameMode == 3 ? puzzleLevels : null;
            // Gives the table row for story and puzzle; in endless it gives endlessStage, and a
            // win there above endlessBest becomes the new best.
            int level = levelNumber();
            if (levels != null) {
                String[] row = levels[level];
                // Only better values are kept: a later lower score or fewer stars changes nothing.
                // A loss has score 0 and so leaves the score alone.
                if (game.score > Integer.parseInt(row[1])) row[1] = String.valueOf(game.score);
                if (game.stars > Integer.parseInt(row[2])) row[2] = String.valueOf(game.stars);
                if (game.result == 1) row[0] = "1";
                // A win opens the next row: story level 7 opens level 8, the first level of the
                // next chapter. The last row of a table opens nothing further.
                if (game.result == 1 && level + 1 < levels.length) levels[level + 1][0] = "1";
            } else if (gameMode == 4 && game.result == 1 && level > endlessBest) endlessBest = level;
        }
        // The rules run before saving, so the unlocks and achievements earned by this result are
        // stored with it.
        applyRules();
        saveLevels();
        saveRecords();
        saveNeeded = false;
    }

    /** A chapter is cleared once its last level, row 8 * chapter + 7, has a score. */
    private boolean chapterCleared(int chapter) {
        // Chapter 0 ends at row 7 and chapter 6 at row 55. A score other than "0" marks a win,
        // because Game sets a score only when a level is won.
        return !storyLevels[8 * chapter + 7][1].equals("0");
    }

    /**
     * The rules, from the level tables: the open modes and reward boxes, and the achievements,
     * which once earned stay.
     */
    private void applyRules() {
        // status is GameScreen's array and is written in place; index 0 is always open.
        int[] status = screen.levelStatus;
        status[0] = 1;
        for (int chapter = 0; chapter < 7; chapter++) {
            // Index 7 + c flags that chapter c is cleared, and clearing chapter c earns
            // achievement c.
            status[7 + chapter] = chapterCleared(chapter) ? 1 : 0;
            if (status[7 + chapter] == 1) achievements[chapter] = 1;
        }
        // special after chapter 1, puzzle after chapters 2 and 3, endless after chapter 4
        for (int mode = 1; mode <= 4; mode++) status[mode] = progress.modeUnlocked[mode] = status[6 + mode];
        // Boxes 5 and 6 open only after the last chapter, and only the one that matches
        // playerCharacter.
        status[5] = chapterCleared(6) && playerCharacter == 0 ? 1 : 0;
        status[6] = chapterCleared(6) && playerCharacter == 1 ? 1 : 0;
        for (int size = 0; size < 3; size++) {
            boolean allCleared = true;
            // Size s covers rows 7s to 7s + 6, so size 1 is rows 7 to 13.
            for (int index = 7 * size; index < 7 * size + 7; index++) {
                // Any scored puzzle earns achievement 7, and a size with all seven scored earns 8
                // + size.
                if (puzzleLevels[index][1].equals("0")) allCleared = false;
                else achievements[7] = 1;
            }
            if (allCleared) achievements[8 + size] = 1;
        }
        // The thresholds stack: a best of 20 earns both achievement 11 and achievement 12.
        if (endlessBest >= 10) achievements[11] = 1;
        if (endlessBest >= 20) achievements[12] = 1;
        if (endlessBest >= 32) achievements[13] = 1;
        boolean allStars = true;
        // Achievement 14 needs 2 stars on every one of the 56 story rows.
        for (int row = 0; row < storyLevels.length; row++)
            if (!storyLevels[row][2].equals("2")) allStars = false;
        if (allStars) achievements[14] = 1;
    }

    public final void drawGame(Graphics graphics) {
        // Resetting to the full screen undoes any narrower clip left by earlier drawing in the
        // frame.
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0x5A8696);
        graphics.fillRect(0, 0, 240, 320);
        if (levelBackground != null) graphics.drawImage(levelBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        if (game == null) return;
        // the player hops on each hit
        Image player = playerImages[playerCharacter];
        // hits % 2 lifts the player 12 px on odd counts, so with 3 hits the bottom is drawn at y
        // 248.
        if (player != null) graphics.drawImage(player, 120, 260 - game.hits % 2 * 12, Graphics.BOTTOM | Graphics.HCENTER);
        if (!hudVisible) return;
        graphics.setColor(0xFFFFFF);
        // The bar shrinks with the time left: 200 px at 150 frames, 100 px at 75.
        graphics.fillRect(20, 280, 200 * game.timeLeft / Game.TIME, 8);
        font.drawString(graphics, game.hits + " / " + game.target, 120, 296, Graphics.TOP | Graphics.HCENTER);
    }

    /** Number, best score and star of a level, in one line under the level keys. */
    public final void drawLevelInfo(
            Graphics graphics, int x, int y, int width, String[][] levels, int level) {
        // the story keys end 33 px below the y GameScreen gives, the puzzle keys 11 px: the line
        // goes under both
        y += 38;
        String[] row = levels[level];
        graphics.setColor(0xFFFFFF);
        font.drawString(graphics, texts[TextIds.STAGE] + " " + (level + 1), x, y, Graphics.TOP | Graphics.LEFT);
        font.drawString(graphics, "最高分 " + row[1], x + width, y, Graphics.TOP | Graphics.RIGHT);
        // Stars are drawn only for a scored level, and starImages is indexed in reverse: 2 stars
        // pick image 0 and 0 stars pick image 2.
        if (!row[1].equals("0"))
            graphics.drawImage(starImages[2 - Integer.parseInt(row[2])], x + width / 2, y + 4, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * images[0] is the left cap just left of x and, mirrored, the right cap just right of x +
     * width; images[1] is tiled between them.
     */
    public static void drawBar(Graphics graphics, Image[] images, int x, int y, int width) {
        // Tiles start at x and step by the tile width. A last tile that runs past x + width is
        // covered by the right cap, which is drawn afterwards.
        for (int tileX = x; tileX < x + width; tileX += images[1].getWidth())
            graphics.drawImage(images[1], tileX, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(images[0], x, y, Graphics.TOP | Graphics.RIGHT);
        // Anchor 0 becomes top-left in GraphicsUtil, so the mirrored cap begins at x + width.
        GraphicsUtil.getDirectGraphics(graphics).drawImage(images[0], x + width, y, 0, 8192);
    }

    public final void drawFrame(Graphics graphics, int x, int y, int width) {
        // Uses the cap and tile images of the pause menu.
        drawBar(graphics, screen.pauseImages, x, y, width);
    }

    /** A bordered box with the wrapped text inside it, moved by scrollY and clipped to the box. */
    public final void drawTextBox(Graphics graphics, int x, int y, int width, int height,
            int scrollY, TextRenderer renderer, String text) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0x2D2E35);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(0xFFFFFF);
        graphics.drawRect(x, y, width, height);
        // The text clip sits one pixel inside the border, so scrolled text stays within the box;
        // it is switched off again after drawing.
        renderer.setClip(true, x + 1, y + 1, width - 1, height - 1);
        // A negative scrollY moves the text up inside the box, and the clip hides the lines that
        // leave it.
        renderer.drawWrapped(graphics, text, x + 5, y + 4 + scrollY, width - 10, height - 8, Graphics.TOP | Graphics.HCENTER);
        renderer.setClip(false, x, y, width, height);
    }
}
