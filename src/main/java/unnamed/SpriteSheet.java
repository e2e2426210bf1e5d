/*
 * Splits an image into equal frames numbered row by row, stores each frame's top-left pixel, and
 * draws a single frame by clipping to its rectangle and shifting the whole image so that frame
 * lands at the target. Frame size comes either from pixel dimensions or from a column count.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {

    Image image;
    private boolean tiled;
    private short frameWidth;
    private short frameHeight;
    private short[] posX;
    private short[] posY;
    public int cols;
    public int rows;

    /**
     * Example: a 48x32 image with 16x16 frames gives 3 columns and 2 rows, and frame 4 starts at
     * (16, 16).
     */
    private void computePositions() {
        try {
            cols = image.getWidth() / frameWidth;
            rows = image.getHeight() / frameHeight;
            posX = new short[cols * rows];
            posY = new short[cols * rows];
            int i = 0;
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < cols; x++) {
                    posX[i] = (short) (x * frameWidth);
                    posY[i] = (short) (y * frameHeight);
                    i++;
                }
            }
        } catch (Exception e) {
            GameUtil.log("makePosition:" + e);
        }
    }

    /**
     * Sets only the image; frame sizes and positions stay unset.
     */
    public SpriteSheet(String path) {
        if (path != null) image = GameCanvas.loadImage(path);
    }

    public SpriteSheet(Image img) {
        this(img, 1);
    }

    public SpriteSheet(Image img, int frameW, int frameH) {
        tiled = true;
        frameWidth = (short) frameW;
        frameHeight = (short) frameH;
        image = img;
        computePositions();
    }

    public SpriteSheet(Image img, int columns) {
        image = img;
        initFrames(img, columns);
    }
    
    public SpriteSheet(String path, int frameW, int frameH) {
        this(GameCanvas.loadImage(path), frameW, frameH);
    }

    public SpriteSheet(String path, int columns) {
        image = GameCanvas.loadImage(path);
        initFrames(image, columns);
    }

    // columns > 1 splits horizontally, a negative value splits vertically into -columns rows
    private void initFrames(Image img, int columns) {
        try {
            if (columns != 1 && columns != 0) {
                tiled = true;
                if (columns > 0) {
                    frameWidth = (short) (img.getWidth() / columns);
                    frameHeight = (short) img.getHeight();
                } else {
                    frameWidth = (short) img.getWidth();
                    frameHeight = (short) (img.getHeight() / -columns);
                }
            } else {
                frameWidth = (short) img.getWidth();
                frameHeight = (short) img.getHeight();
                tiled = false;
            }
            computePositions();
        } catch (Exception e) {
            GameUtil.log("new BaseImage:" + e);
        }
    }

    public final int getFrameWidth() {
        return tiled ? frameWidth : image.getWidth();
    }

    public final int getFrameHeight() {
        return tiled ? frameHeight : image.getHeight();
    }

    /**
     * Resets the clip to the full 240x320 screen and draws the whole image with its top-left
     * corner at (px, py).
     */
    public final void draw(Graphics g, int px, int py) {
		g.setClip(0, 0, 240, 320);
        g.drawImage(image, px, py, 20);
    }

    /**
     * The clip is trimmed only at the left and top edges: px -5 with 16-pixel frames gives clipX 0
     * and clipW 11.
     */
    public final void drawFrame(Graphics g, int frameIdx, int px, int py) {
		int clipX, clipY, clipW, clipH;
        clipX = px;
        clipY = py;
        clipW = frameWidth;
        clipH = frameHeight;
        if (px < 0) {
			clipX = 0;
			clipW += px;
		}
        if (py < 0) {
			clipY = 0;
			clipH += py;
		}
        g.setClip(clipX, clipY, clipW, clipH);
		if (image != null)
			g.drawImage(image, px - posX[frameIdx], py - posY[frameIdx], 20);
		// Restores the full-screen clip for later drawing.
		g.setClip(0, 0, 240, 320);
    }
}
