/*
 * Draws CJK text with TextRenderer onto an off-screen 240 by 320 image and measures where the
 * light pixels land. It checks line wrapping, anchor placement, clipping, and the sideways
 * scrolling of text too wide for its space. Widths are given as multiples of the large system
 * font's width for 一, so the checks hold whatever size that font has.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TextRendererTest {
    private final Graphics started = Emulator.graphics;
    private final TextRenderer renderer = new TextRenderer(100, 2, 3, 2);
    private final int charWidth = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE).charWidth('一');
    private final Image image = Image.createImage(240, 320);
    private final Graphics graphics = image.getGraphics();

    /** The box around the light pixels: left, top, right, bottom; the image is cleared after. */
    private int[] ink() {
        // Only the low byte, the blue channel, is tested. The box starts inverted, so an image
        // with no light pixel returns 240, 320, -1, -1.
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        int[] box = {240, 320, -1, -1};
        for (int index = 0; index < pixels.length; index++) {
            if ((pixels[index] & 0xFF) < 0x80) continue;
            int x = index % 240, y = index / 240;
            box[0] = Math.min(box[0], x);
            box[1] = Math.min(box[1], y);
            box[2] = Math.max(box[2], x);
            box[3] = Math.max(box[3], y);
        }
        // The clip is reset first so that the fill clears the whole image even if a draw left a
        // smaller clip behind.
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        return box;
    }

    @Test
    public void wrapBreaksAtNewlinesAndAtTheWidth() {
        // Lines break after three characters and at the newline. A width narrower than one
        // character still puts one character on each line.
        assertArrayEquals(new String[] {"一二三", "四五", "六"}, renderer.wrap("一二三四五\n六", 3 * charWidth));
        assertArrayEquals(new String[] {"一", "二"}, renderer.wrap("一二", charWidth / 2));
    }

    @Test
    public void anchorsPlaceTextAtThePointAndInTheBox() {
        // This first call only clears the image, so the next ink call measures just the drawing
        // below.
        ink();
        renderer.drawString(graphics, "一", 120, 100, Graphics.HCENTER | Graphics.VCENTER);
        int[] box = ink();
        // The centre of the drawn glyph must fall within 2 pixels of x 120 and within 3 pixels of
        // y 100.
        assertEquals(120, (box[0] + box[2]) / 2, 2);
        assertEquals(100, (box[1] + box[3]) / 2, 3);
        renderer.drawString(graphics, "一", 200, 50, Graphics.RIGHT | Graphics.TOP);
        box = ink();
        assertEquals(200, box[2], 2);
        assertTrue(box[1] >= 50);
        // Wrapped text is centred as a block in the whole box, so the two lines centre on 160,
        // half of 320, and spread more than 100 pixels apart.
        renderer.drawWrapped(graphics, "一\n一", 0, 0, 240, 320, Graphics.HCENTER | Graphics.VCENTER);
        box = ink();
        assertEquals(160, (box[1] + box[3]) / 2, 3);
        assertTrue("two lines", box[3] - box[1] > 100);
    }

    @Test
    public void clipKeepsDrawingInsideTheBoxAndThenFreesTheScreen() {
        ink();
        // Drawing is cut off at x 120, and afterwards the Graphics clip is back to the full 240
        // width.
        renderer.setClip(true, 0, 0, 120, 320);
        renderer.drawString(graphics, "一二三四五六七八九十一二三四五六七八九十", 0, 0, Graphics.TOP | Graphics.LEFT);
        assertTrue(ink()[2] < 120);
        assertEquals(240, graphics.getClipWidth());
    }

    @Test
    public void fittedTextScrollsSidewaysAfterAPauseInsideItsWidth() {
        ink();
        // The text is three times as wide as its space. The first two calls draw it in the same
        // place, within one character of the centre 120, and by the fourth call it has shifted.
        renderer.drawFitted(0, graphics, "一二三四五六", 2 * charWidth, 120, 10, Graphics.HCENTER | Graphics.TOP);
        int[] first = ink();
        assertTrue(first[0] >= 120 - charWidth && first[2] < 120 + charWidth);
        renderer.drawFitted(0, graphics, "一二三四五六", 2 * charWidth, 120, 10, Graphics.HCENTER | Graphics.TOP);
        assertArrayEquals("still paused", first, ink());
        renderer.drawFitted(0, graphics, "一二三四五六", 2 * charWidth, 120, 10, Graphics.HCENTER | Graphics.TOP);
        renderer.drawFitted(0, graphics, "一二三四五六", 2 * charWidth, 120, 10, Graphics.HCENTER | Graphics.TOP);
        assertFalse("moved", first[0] == ink()[0] && first[2] == ink()[2]);
    }
}
