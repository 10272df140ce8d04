// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the two calls
// the game makes. Both draw their ARGB pixels as an RGB image: MicroEmulator's drawRGB on the
// screen ignores the translation, the clip and the alpha.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DirectGraphics
{

private final Graphics graphics;

DirectGraphics(Graphics g)
{
    graphics = g;
}

/**
 * Fills the polygon of n points (xs from xOff, ys from yOff) with argb, blended by its alpha.
 * A pixel is inside when its centre is, by the even-odd rule.
 */
public void fillPolygon(int xs[], int xOff, int ys[], int yOff, int n, int argb)
{
    int left = xs[xOff];
    int right = left;
    int top = ys[yOff];
    int bottom = top;
    for(int i = 1; i < n; i++)
    {
        left = Math.min(left, xs[xOff + i]);
        right = Math.max(right, xs[xOff + i]);
        top = Math.min(top, ys[yOff + i]);
        bottom = Math.max(bottom, ys[yOff + i]);
    }
    int w = right - left;
    int h = bottom - top;
    if(w <= 0 || h <= 0)
        return;
    int rgb[] = new int[w * h];
    for(int y = 0; y < h; y++)
        for(int x = 0; x < w; x++)
        {
            // Twice the pixel centre, so the test stays in integers.
            int px = 2 * (left + x) + 1;
            int py = 2 * (top + y) + 1;
            boolean inside = false;
            for(int i = 0, j = n - 1; i < n; j = i++)
            {
                int xi = 2 * xs[xOff + i];
                int yi = 2 * ys[yOff + i];
                int xj = 2 * xs[xOff + j];
                int yj = 2 * ys[yOff + j];
                if((yi > py) != (yj > py) && (long)(px - xi) * (yj - yi) < (long)(xj - xi) * (py - yi) == (yj > yi))
                    inside = !inside;
            }
            if(inside)
                rgb[y * w + x] = argb;
        }
    graphics.drawImage(Image.createRGBImage(rgb, w, h, true), left, top, Graphics.TOP | Graphics.LEFT);
}

/**
 * Draws w by h pixels from offset with the given scan length at (x, y). Only format 8888 (ARGB)
 * with no manipulation is made by the game.
 */
public void drawPixels(int pixels[], boolean transparency, int offset, int scanlength, int x, int y, int w, int h, int manipulation, int format)
{
    // The manipulation and format arguments are ignored here, unlike the Nokia API, which flips or
    // rotates and reads other pixel formats.
    int rgb[] = new int[w * h];
    for(int i = 0; i < h; i++)
        System.arraycopy(pixels, offset + i * scanlength, rgb, i * w, w);
    graphics.drawImage(Image.createRGBImage(rgb, w, h, transparency), x, y, Graphics.TOP | Graphics.LEFT);
}
}
