/*
 * Static drawing helpers for MIDP Graphics: a plain or transformed image draw anchored at its
 * top-left corner, a sub-rectangle of an image drawn through a temporary clip, a stepped wedge of
 * horizontal lines, and a translucent rectangle fill through the Nokia DirectGraphics extension.
 */
package unnamed;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawUtil
{
    /**
     * Scratch corner arrays shared by every fillRectAlpha call, so overlapping calls from two
     * threads would overwrite each other's corners.
     */
    private static int[] xs = new int[4];
    private static int[] ys = new int[4];
    
    public static void drawImage(Graphics g, Image source, int x, int y, int transform)
    {
        if(transform == 0)
        {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so (x, y) is the image's top-left corner.
            g.drawImage(source, x, y, 20);
            return;
        } else
        {
            g.drawRegion(source, 0, 0, source.getWidth(), source.getHeight(), transform, x, y, 20);
            return;
        }
    }

    public static void drawImageClip(Graphics g, Image img, int ax, int ay, int tx, int ty, int width, int height)
    {
        drawImageClipAt(g, img, ax, ay, tx, ty, width, height, 0);
    }

    public static void drawImageClipAt(Graphics g, Image img, int ax, int ay, int tx, int ty, int width, int height, int transform)
    {
        if(img == null)
            return;
        int clipx = g.getClipX();
        int clipy = g.getClipY();
        int clipw = g.getClipWidth();
        int cliph = g.getClipHeight();
        // The image is shifted so its point (tx, ty) lands on (ax, ay); e.g. tx = 32 draws it at
        // ax - 32, and the clip shows only source columns 32 to 32 + width - 1.
        g.setClip(ax, ay, width, height);
        drawImage(g, img, ax - tx, ay - ty, 0);
        // setClip replaces the clip instead of intersecting it, so the caller's clip is put back
        // exactly.
        g.setClip(clipx, clipy, clipw, cliph);
    }

    public static void drawSlope(Graphics g, int sx, int sy, int width, int height, int direction)
    {
        int addH = 1;
        int i = 0;
        int n = 0;
        if(direction == 2)
            addH = -1;
        // sx moves left 1 and i grows 2 per row, so each line gains a pixel at both ends; width 4
        // gives lines of 1, 3 and 5 pixels, going down, or up when direction is 2.
        for(; i <= width && n <= height; i += 2)
        {
            g.drawLine(sx, sy, sx + i, sy);
            sx--;
            sy += addH;
            n++;
        }

    }
    public static void fillRectAlpha(Graphics g, int sx, int sy, int width, int height, int alpha)
    {
        if(alpha > 16)
            alpha = 16;
        if(alpha < 0)
            alpha = 0;
        // Alpha 0..16 becomes 0..256 and is capped at 255, so 8 gives 128 and 16 gives 255.
        alpha <<= 4;
        if(alpha >255)
            alpha = 255;
        // The alpha is ORed into the top byte of the 0xRRGGBB colour to form an ARGB value.
        int argb = g.getColor() | (alpha << 24);
        xs[0] = sx;
        ys[0] = sy;
        xs[1] = sx + width;
        ys[1] = sy;
        xs[2] = xs[1];
        ys[2] = sy + height;
        xs[3] = sx;
        ys[3] = ys[2];
        DirectUtils.getDirectGraphics(g).fillPolygon(xs, 0, ys, 0, 4, argb);
    }
}
