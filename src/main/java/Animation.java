import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One record of animation.bin: the sheet's name (UTF), a frame's width and height, the anchor
 * point count and the action count (bytes); then per action its frame count and per frame the
 * sheet cell and the points' dx, dy (bytes). Frames are drawn by their bottom centre.
 */
public final class Animation
{

// The animation clock of play: it counts frames and picks the frame each actor shows. -1 before
// a level's first frame.
public static int drawIndex = -1;

private Image sheet;

private int width;

private int height;

/**
 * cells[action][frame] is the sheet cell of a frame. The cells lie in one row, width px apart.
 */
private byte cells[][];

/**
 * points[action][frame] holds pointCount pairs of dx, dy as signed bytes, from -128 to 127.
 */
private byte points[][][];

public final void load(DataInputStream datainputstream) throws IOException
{
    sheet = Image.createImage("/bin/" + datainputstream.readUTF() + ".png");
    width = datainputstream.readUnsignedByte();
    height = datainputstream.readUnsignedByte();
    int pointCount = datainputstream.readUnsignedByte();
    // Each action needs at least one frame, because draw and getOffset take the frame modulo its
    // frame count.
    cells = new byte[datainputstream.readUnsignedByte()][];
    points = new byte[cells.length][][];
    for(int j = 0; j < cells.length; j++)
    {
        cells[j] = new byte[datainputstream.readUnsignedByte()];
        // Each frame gets 2 bytes per anchor point, all read at once by readFully.
        points[j] = new byte[cells[j].length][pointCount * 2];
        for(int k = 0; k < cells[j].length; k++)
        {
            cells[j][k] = datainputstream.readByte();
            datainputstream.readFully(points[j][k]);
        }
    }
}

/**
 * Draws a frame of an action (frames repeat past the last) with its bottom centre at (x, y),
 * mirrored or not.
 */
public final void draw(Graphics g, int action, int frame, int x, int y, boolean mirrored)
{
    int cell = cells[action][frame % cells[action].length];
    // For example, cell 3 of a sheet of 24 px frames is cut from x = 72.
    g.drawRegion(sheet, cell * width, 0, width, height, mirrored ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, Graphics.BOTTOM | Graphics.HCENTER);
}

/**
 * Returns {dx, dy} of an anchor point in a frame of an action, for the unmirrored frame.
 */
public final int[] getOffset(int action, int frame, int point)
{
    // The frame wraps the same way as in draw, so the anchor point follows the frame that is
    // shown.
    byte framePoints[] = points[action][frame % points[action].length];
    return new int[] {framePoints[point * 2], framePoints[point * 2 + 1]};
}
}
