/*
 * Boots the game once per test JVM inside a headless MicroEmulator and then lets the tests drive
 * it frame by frame. Loading the class runs start, which launches the MIDlet from the test JAD,
 * wraps the emulator so that platformRequest calls are recorded, and ends the game's own thread
 * after its first frame, leaving all timing to the tests. newCanvas and canvasWithSaves make fresh
 * GameCanvas instances on that one MIDlet. press, frames and stepTo feed keys and frames into a
 * canvas, and the navigation helpers chain them into the menu paths that the level tests use.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

/**
 * Test support: starts MicroEmulator in-process once, with GameMidlet as the JAD names it, then
 * stops the game's own loop so that each test steps frames itself, as the loop would.
 */
final class Emulator {
    /**
     * Key codes handed to the canvas as a handset sends them; tests pass digits and '*' as their
     * characters instead.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static GameMidlet midlet;
    /** What the MIDlet showed once started. */
    static Object shown;
    /** The addresses the game asked the host to open. */
    static final Vector platformRequests = new Vector();
    /**
     * Declared after platformRequests, so that vector exists before start installs the proxy that
     * fills it; the off-screen 240 by 320 image is what every test frame draws into.
     */
    static final Graphics graphics = start();

    private static Graphics start() {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "--rms", "memory",
                "--appclassloader", "system", "--logCallLocation", "false",
                "--propertiesjad", "src/test/resources/test.jad", "unnamed.GameMidlet"});
        midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        // Every call still reaches the real emulator, and platformRequest is only recorded on the
        // way, so the host behaves as before.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(
                Emulator.class.getClassLoader(), new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] arguments) throws Throwable {
                        if (method.getName().equals("platformRequest")) platformRequests.addElement(arguments[0]);
                        return method.invoke(host, arguments);
                    }
                }));
        // Until the game's thread ends, it would step frames alongside the tests.
        stopLoop();
        return Image.createImage(240, 320).getGraphics();
    }

    /** Ends the game's own loop once it has run, the way the game's exit does. */
    private static void stopLoop() {
        try {
            while (midlet.canvas.frameCount == 0) Thread.sleep(5);
            shown = Display.getDisplay(midlet).getCurrent();
            // Clearing running lets the loop finish by itself; the scan below then waits until no
            // thread has GameCanvas.run on its stack.
            midlet.canvas.running = false;
            for (boolean looping = true; looping; Thread.sleep(5)) {
                looping = false;
                for (Thread thread : Thread.getAllStackTraces().keySet())
                    for (StackTraceElement element : thread.getStackTrace())
                        if (element.getClassName().equals("unnamed.GameCanvas") && element.getMethodName().equals("run"))
                            looping = true;
            }
        } catch (InterruptedException interruptedException) {
            throw new IllegalStateException(interruptedException);
        }
    }

    /** A canvas of the running MIDlet, as GameMidlet makes it, with no saves yet. */
    static GameCanvas newCanvas() throws Exception {
        String[] stores = RecordStore.listRecordStores();
        // Deleting every store gives a first launch; stores is null when there are none.
        for (int index = 0; stores != null && index < stores.length; index++) RecordStore.deleteRecordStore(stores[index]);
        return canvasWithSaves();
    }

    /** A canvas that finds what earlier canvases saved, as a new launch would. */
    static GameCanvas canvasWithSaves() {
        // KeyInput is static, so keys held for an earlier canvas would otherwise carry over.
        KeyInput.reset();
        return new GameCanvas(midlet);
    }

    static void frames(GameCanvas canvas, int count) {
        for (int index = 0; index < count; index++) canvas.nextFrame(graphics);
    }

    /** A key pressed and let go before the next frame, and that frame. */
    static void press(GameCanvas canvas, int keyCode) {
        // Both happen before the frame, which KeyInputTest shows still counts as held for that one
        // frame.
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        canvas.nextFrame(graphics);
    }

    /** Steps frames, giving the loader threads time, until the screen shows and stands still. */
    static void stepTo(GameCanvas canvas, int screenState) throws InterruptedException {
        // The 3000-frame cap makes a wrong path fail instead of hanging, and the 1 ms sleep lets
        // the loader threads progress.
        for (int frame = 0; frame < 3000; frame++) {
            if (canvas.screen.screenState == screenState && !canvas.screen.transitionActive
                    && GameCanvas.currentState == 0) return;
            canvas.nextFrame(graphics);
            Thread.sleep(1);
        }
        assertTrue("screen " + screenState + " not reached, at " + canvas.screen.screenState, false);
    }

    /** From a new canvas through the intro (no sound) and the cover to the save-slot list. */
    static GameCanvas toSlotList(GameCanvas canvas) throws InterruptedException {
        while (canvas.screen.screenState != 4 || canvas.screen.introScene.step != 24) canvas.nextFrame(graphics);
        // The loop waits for intro step 24 on screen 4; the right soft key then leads to screen
        // 18, and fire there to the slot list, 26.
        press(canvas, SOFT_RIGHT);
        stepTo(canvas, 18);
        press(canvas, FIRE);
        stepTo(canvas, 26);
        return canvas;
    }

    /** On the slot list: a new player in slot, named "A" plus blanks, to the main menu. */
    static GameCanvas newPlayer(GameCanvas canvas, int slot, int character) throws InterruptedException {
        // slot counts rows down from the top of the list.
        for (int index = 0; index < slot; index++) press(canvas, DOWN);
        press(canvas, FIRE);
        stepTo(canvas, 28);
        press(canvas, DOWN);
        press(canvas, FIRE);
        // Right moves the choice from the boy to the girl before the last fire.
        if (character == 1) press(canvas, RIGHT);
        press(canvas, FIRE);
        stepTo(canvas, 6);
        return canvas;
    }

    /** A new canvas with a new player (slot 0, the boy) at the main menu. */
    static GameCanvas atMainMenu() throws Exception {
        return newPlayer(toSlotList(newCanvas()), 0, 0);
    }

    /** Saves the player's tables and quits, then launches again and picks the same slot. */
    static GameCanvas relaunch(GameCanvas canvas) throws InterruptedException {
        // Saving first is what lets canvasWithSaves find this player's progress.
        canvas.saveLevels();
        canvas.saveSettings();
        GameCanvas next = toSlotList(canvasWithSaves());
        // The same number of rows down picks the saved player again.
        for (int index = 0; index < canvas.slotIndex; index++) press(next, DOWN);
        press(next, FIRE);
        stepTo(next, 6);
        return next;
    }

    /** Moves the main menu's cursor to the entry of text id, chooses it and steps to its screen. */
    static void choose(GameCanvas canvas, int id, int screenState) throws InterruptedException {
        while (!canvas.screen.mainMenu[canvas.screen.cursorIndex].equals(canvas.texts[id])) press(canvas, DOWN);
        // The loop above presses down until the cursor's entry reads texts[id]; with no such entry
        // it never ends.
        press(canvas, FIRE);
        stepTo(canvas, screenState);
    }
}
