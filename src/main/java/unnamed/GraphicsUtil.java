/*
 * Wraps a Graphics so that callers can draw a whole image with a mirror flag, which is turned into
 * a Sprite transform for drawRegion.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The drawImage with a manipulation that GameScreen expects of a direct graphics object, done
 * with MIDP 2.0 drawRegion. Manipulation 8192 mirrors the image left to right.
 */
public final class GraphicsUtil {
    private final Graphics graphics;

    private GraphicsUtil(Graphics graphics) {
        this.graphics = graphics;
    }

    public static GraphicsUtil getDirectGraphics(Graphics graphics) {
        return new GraphicsUtil(graphics);
    }

    public final void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        // Only bit 8192 is read; any other manipulation draws the image unchanged.
        int transform = (manipulation & 8192) != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
        // Anchor 0 is taken as top-left, the corner that drawBar relies on for its right cap.
        if (anchor == 0) anchor = Graphics.TOP | Graphics.LEFT;
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }
}
