/*
 * Creates the canvas and its frame thread once and shows the canvas on every start. A host pause
 * pauses a running level, and destroying the MIDlet saves the settings.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet {
    public GameCanvas canvas;

    protected final void startApp() {
        // startApp comes again after a pause: the canvas and its thread are made once
        if (canvas == null) {
            canvas = new GameCanvas(this);
            new Thread(canvas).start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected final void pauseApp() {
        // pauseLevel does nothing outside a running level, so a pause while in the menus changes
        // nothing.
        canvas.pauseLevel();
    }

    protected final void destroyApp(boolean unconditional) {
        canvas.saveSettings();
    }
}
