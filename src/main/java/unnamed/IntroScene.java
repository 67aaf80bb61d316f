/*
 * Shows the intro pictures and then a sound question, through draw calls made every frame. step is
 * the shared state: draw advances it up to 24, an outside caller sets it to 25, and the next draw
 * then sets GameScreen.introFinished.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The opening pictures, then the sound question. step counts up to 24, one step every two
 * frames; at 24 the question waits until GameScreen.handleIntro answers it with step 25.
 */
public final class IntroScene {
    public int step;
    public Image[] images;
    private int frame;

    public final void load() throws IOException {
        images = new Image[] {Image.createImage("/intro0.png"), Image.createImage("/intro1.png")};
    }

    public final void draw(Graphics graphics) {
        if (step < 24) {
            // The 24 steps are shared evenly among the images: with two images, steps 0 to 11 show
            // image 0 and steps 12 to 23 show image 1.
            graphics.drawImage(images[step * images.length / 24], 0, 0, Graphics.TOP | Graphics.LEFT);
            // frame counts draw calls, so the pictures last 48 frames.
            if (++frame % 2 == 0) step++;
        } else if (step == 24) {
            // the texts are not loaded yet, so the question is written here in the default font
            Font font = Font.getDefaultFont();
            graphics.setFont(font);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(0xFFFFFF);
            graphics.drawString("是否开启声音？", 120, 150, Graphics.TOP | Graphics.HCENTER);
            graphics.drawString("是", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawString("否", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
        } else GameScreen.introFinished = true;
    }
}
