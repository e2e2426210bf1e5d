/*
 * Plain stand-in for com.nokia.mid.ui.DirectGraphics (Nokia UI API), which no package registry
 * serves. It is not the real API (there it is an interface with many more members): it holds
 * only fillPolygon, the one call this game makes.
 *
 * fillPolygon really fills the polygon on the wrapped MIDP 2.0 Graphics in the given ARGB colour.
 * Alpha is honoured, not ignored: the polygon is rasterised (even-odd rule, pixel centres) into an
 * ARGB buffer the size of its bounding box cut to the clip, and that buffer is drawn as an image
 * with alpha processing (Image.createRGBImage). Alpha 0 draws nothing.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics
{
    private Graphics g;

    DirectGraphics(Graphics g)
    {
        this.g = g;
    }

    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor)
    {
        if(nPoints < 3 || (argbColor >>> 24) == 0)
            return;
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
        for(int i = 0; i < nPoints; i++)
        {
            left = Math.min(left, xPoints[xOffset + i]);
            right = Math.max(right, xPoints[xOffset + i]);
            top = Math.min(top, yPoints[yOffset + i]);
            bottom = Math.max(bottom, yPoints[yOffset + i]);
        }
        left = Math.max(left, g.getClipX());
        top = Math.max(top, g.getClipY());
        right = Math.min(right, g.getClipX() + g.getClipWidth());
        bottom = Math.min(bottom, g.getClipY() + g.getClipHeight());
        int w = right - left;
        int h = bottom - top;
        if(w <= 0 || h <= 0)
            return;
        int[] rgb = new int[w * h];
        for(int row = 0; row < h; row++)
        {
            // Pixel centre of this row, doubled to stay in integers.
            int cy = 2 * (top + row) + 1;
            for(int col = 0; col < w; col++)
            {
                int cx = 2 * (left + col) + 1;
                boolean inside = false;
                for(int i = 0, j = nPoints - 1; i < nPoints; j = i++)
                {
                    int xi = 2 * xPoints[xOffset + i], yi = 2 * yPoints[yOffset + i];
                    int xj = 2 * xPoints[xOffset + j], yj = 2 * yPoints[yOffset + j];
                    if((yi > cy) != (yj > cy)
                            && (long)(cx - xi) * (yj - yi) < (long)(xj - xi) * (cy - yi) == (yj > yi))
                        inside = !inside;
                }
                if(inside)
                    rgb[row * w + col] = argbColor;
            }
        }
        g.drawImage(Image.createRGBImage(rgb, w, h, true), left, top, Graphics.TOP | Graphics.LEFT);
    }
}
