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

private byte cells[][];

private byte points[][][];

public final void load(DataInputStream datainputstream) throws IOException
{
    sheet = Image.createImage("/bin/" + datainputstream.readUTF() + ".png");
    width = datainputstream.readUnsignedByte();
    height = datainputstream.readUnsignedByte();
    int i = datainputstream.readUnsignedByte();
    cells = new byte[datainputstream.readUnsignedByte()][];
    points = new byte[cells.length][][];
    for(int j = 0; j < cells.length; j++)
    {
        cells[j] = new byte[datainputstream.readUnsignedByte()];
        points[j] = new byte[cells[j].length][i * 2];
        for(int k = 0; k < cells[j].length; k++)
        {
            cells[j][k] = datainputstream.readByte();
            datainputstream.readFully(points[j][k]);
        }
    }
}

/**
 * Draws frame j of action i (frames repeat past the last) with its bottom centre at (k, l),
 * mirrored with flag.
 */
public final void draw(Graphics g, int i, int j, int k, int l, boolean flag)
{
    int i1 = cells[i][j % cells[i].length];
    g.drawRegion(sheet, i1 * width, 0, width, height, flag ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, k, l, Graphics.BOTTOM | Graphics.HCENTER);
}

/**
 * Returns {dx, dy} of anchor point k in frame j of action i, for the unmirrored frame.
 */
public final int[] getOffset(int i, int j, int k)
{
    byte abyte0[] = points[i][j % points[i].length];
    return new int[] {abyte0[k * 2], abyte0[k * 2 + 1]};
}
}
