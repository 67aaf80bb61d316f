/*
 * Reads frame boxes from a data file when constructed and then draws one frame per draw call,
 * moving on according to each frame's stay count. setAnimation chooses an animation and its loop
 * count and restarts it. draw must be called every frame; it reports when the loops are done,
 * after which the last frame keeps being drawn.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Plays boxes of one image as frames. The data file holds the animation count, then for each
 * animation its frame count and, per frame, seven shorts: the source box (x, y, width, height),
 * the offset from the drawing point and the frames it stays up.
 */
public final class LogoAnimation {
    private final Image image;
    private final short[][][] animations;
    private int animation;
    private int loops;
    private int frame;
    private int frameTime;

    public LogoAnimation(String datPath, Image image) throws IOException {
        this.image = image;
        InputStream stream = getClass().getResourceAsStream(datPath);
        if (stream == null) throw new IOException(datPath);
        DataInputStream input = new DataInputStream(stream);
        try {
            // The counts are unsigned bytes, so there are at most 255 animations of at most 255
            // frames each.
            animations = new short[input.readUnsignedByte()][][];
            for (int index = 0; index < animations.length; index++) {
                animations[index] = new short[input.readUnsignedByte()][7];
                for (int frameIndex = 0; frameIndex < animations[index].length; frameIndex++)
                    for (int field = 0; field < 7; field++)
                        animations[index][frameIndex][field] = input.readShort();
            }
        } finally {
            input.close();
        }
    }

    /** loops -1 plays the animation forever. */
    public final void setAnimation(int animation, int loops) {
        this.animation = animation;
        this.loops = loops;
        frame = 0;
        frameTime = 0;
    }

    /** Returns true once the animation has played its loops; its last frame then stays up. */
    public final boolean draw(Graphics graphics, int x, int y) {
        short[] box = animations[animation][frame];
        graphics.drawRegion(image, box[0], box[1], box[2], box[3], Sprite.TRANS_NONE,
                x + box[4], y + box[5], Graphics.TOP | Graphics.LEFT);
        // loops 0 also covers an animation set with no loops: it draws the first frame and returns
        // true.
        if (loops == 0) return true;
        // A frame with a stay of 3 is drawn on three calls before the next one; a stay of 0 or 1
        // lasts a single call.
        if (++frameTime >= box[6]) {
            frameTime = 0;
            if (++frame == animations[animation].length) {
                // On the final pass, frame steps back to the last box and loops reaches 0, so
                // later calls draw that box and return true. With loops 2 and three frames, the
                // first end wraps to frame 0 and the second end stays on frame 2. A negative loops
                // never counts down and always wraps.
                if (loops > 0 && --loops == 0) frame--;
                else frame = 0;
            }
        }
        return loops == 0;
    }
}
