/*
 * Picks one system font at construction and draws single, wrapped or sideways-scrolling lines with
 * it, each line lineHeight pixels tall with lineSpacing between lines. Every public draw ends in
 * drawLine, which turns VCENTER into a TOP anchor, fills in missing anchor bits, centres the font
 * in the line and forces the colour. beginClip and endClip put the optional clip from setClip
 * around each call and then restore the full 240 by 320 screen. drawFitted keeps scrolling state
 * per caller-chosen id across frames, so one id must stand for one text slot.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text with the largest system font that fits lineHeight. Anchors are the Graphics ones;
 * VCENTER (2) is done here, since Graphics.drawString refuses it for text.
 */
public final class TextRenderer {
    public int lineHeight;
    public int lineSpacing;
    private int scrollStep;
    private int scrollPause;
    private Font systemFont;
    /** Per drawFitted id: how far the line has scrolled, and the frames waited at an end. */
    private int[] scrollX = new int[32];
    private int[] scrollWait = new int[32];
    private boolean clipOn;
    private int clipX, clipY, clipWidth, clipHeight;

    public TextRenderer(int lineHeight, int lineSpacing, int scrollStep, int scrollPause) {
        this.lineHeight = lineHeight;
        this.lineSpacing = lineSpacing;
        this.scrollStep = scrollStep;
        this.scrollPause = scrollPause;
        int[] sizes = {Font.SIZE_LARGE, Font.SIZE_MEDIUM, Font.SIZE_SMALL};
        // Tries large, then medium, then small and keeps the first that fits; if none fits, the
        // small font stays even though it is taller than a line.
        for (int index = 0; index < sizes.length; index++) {
            systemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, sizes[index]);
            if (systemFont.getHeight() <= lineHeight) break;
        }
    }

    public final void setClip(boolean on, int x, int y, int width, int height) {
        clipOn = on;
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
    }

    public final void drawString(Graphics graphics, String text, int x, int y, int anchor) {
        beginClip(graphics);
        drawLine(graphics, text, x, y, anchor);
        endClip(graphics);
    }

    public final void drawWrapped(
            Graphics graphics, String text, int x, int y, int width, int height, int anchor) {
        String[] lines = wrap(text, width);
        int pitch = lineHeight + lineSpacing;
        int top = y;
        // For example, 3 lines at pitch 20 in a height of 100 put the block's top (100 - 60) / 2 =
        // 20 pixels below y.
        if ((anchor & Graphics.VCENTER) != 0) top = y + (height - lines.length * pitch) / 2;
        else if ((anchor & Graphics.BOTTOM) != 0) top = y + height - lines.length * pitch;
        int lineX = x;
        if ((anchor & Graphics.HCENTER) != 0) lineX = x + width / 2;
        else if ((anchor & Graphics.RIGHT) != 0) lineX = x + width;
        beginClip(graphics);
        // 13 is HCENTER | LEFT | RIGHT (1 + 4 + 8), so each line keeps only its horizontal anchor
        // and is drawn from the top worked out above.
        for (int index = 0; index < lines.length; index++)
            drawLine(graphics, lines[index], lineX, top + index * pitch, (anchor & 13) | Graphics.TOP);
        endClip(graphics);
    }

    /**
     * One line in a box width wide, placed by anchor at x, y. A wider line scrolls sideways:
     * scrollPause frames at each end, scrollStep pixels a frame between them.
     */
    public final void drawFitted(
            int id, Graphics graphics, String text, int width, int x, int y, int anchor) {
        int left = x;
        if ((anchor & Graphics.HCENTER) != 0) left = x - width / 2;
        else if ((anchor & Graphics.RIGHT) != 0) left = x - width;
        // Zero or less when the text fits; text 150 pixels wide in a 120 box gives 30.
        int overflow = systemFont.stringWidth(text) - width;
        beginClip(graphics);
        // clipRect intersects with any clip set by beginClip, so the text shows only in the box's
        // columns.
        graphics.clipRect(left, 0, width, 320);
        if (overflow <= 0) {
            scrollX[id] = 0;
            scrollWait[id] = 0;
            drawLine(graphics, text, x, y, anchor);
        } else {
            // With overflow 30, step 4 and pause 10: ten frames still at the start, then 4 pixels
            // a frame to 28, clamped at 30, then eleven frames at the end before jumping back to
            // 0.
            if (scrollX[id] >= overflow) {
                if (++scrollWait[id] > scrollPause) {
                    scrollX[id] = 0;
                    scrollWait[id] = 0;
                }
            } else if (scrollWait[id] < scrollPause) scrollWait[id]++;
            else {
                scrollX[id] += scrollStep;
                if (scrollX[id] >= overflow) {
                    scrollX[id] = overflow;
                    scrollWait[id] = 0;
                }
            }
            // Drawn LEFT from the box's left edge minus the scroll, so the start of the text
            // slides out of the clip.
            drawLine(graphics, text, left - scrollX[id], y, (anchor & ~13) | Graphics.LEFT);
        }
        // Restores the full screen even with no clip set, which also lifts the clipRect above.
        graphics.setClip(0, 0, 240, 320);
    }

    /** Breaks at '\n' and wherever the next character would pass width. */
    public final String[] wrap(String text, int width) {
        Vector lines = new Vector();
        int start = 0;
        int lineWidth = 0;
        for (int index = 0; index < text.length(); index++) {
            char character = text.charAt(index);
            if (character == '\n') {
                lines.addElement(text.substring(start, index));
                start = index + 1;
                lineWidth = 0;
                continue;
            }
            int charWidth = systemFont.charWidth(character);
            // The index > start test keeps at least one character on a line, so a character wider
            // than width gets its own line instead of an empty line before it.
            if (lineWidth + charWidth > width && index > start) {
                lines.addElement(text.substring(start, index));
                start = index;
                lineWidth = 0;
            }
            lineWidth += charWidth;
        }
        // The remainder is always added, so empty text gives one empty line and a trailing '\n' a
        // final empty one.
        lines.addElement(text.substring(start));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private void drawLine(Graphics graphics, String text, int x, int y, int anchor) {
        if ((anchor & Graphics.VCENTER) != 0) {
            // With lineHeight 20, a centre at y 100 becomes a top at 90.
            y -= lineHeight / 2;
            anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
        }
        // No horizontal bit means LEFT, and no vertical bit means TOP, as Graphics.drawString
        // needs one of each.
        if ((anchor & 13) == 0) anchor |= Graphics.LEFT;
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) anchor |= Graphics.TOP;
        // the system font is centred in the taller line
        if ((anchor & Graphics.TOP) != 0) y += (lineHeight - systemFont.getHeight()) / 2;
        // GameScreen fills a box in some colour and then draws its text without setting another,
        // so text is white; red is the one other text colour it asks for (the more-games entry)
        if (graphics.getColor() != 0xFF0000) graphics.setColor(0xFFFFFF);
        graphics.setFont(systemFont);
        graphics.drawString(text, x, y, anchor);
    }

    private void beginClip(Graphics graphics) {
        if (clipOn) graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private void endClip(Graphics graphics) {
        if (clipOn) graphics.setClip(0, 0, 240, 320);
    }
}
