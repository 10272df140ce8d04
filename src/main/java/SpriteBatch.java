import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Sprites drawn over a frame: add collects them, flush makes the collected ones the frame's (a
 * frame that added none draws none), draw draws them.
 */
public final class SpriteBatch
{

/**
 * A frame's 17th sprite is dropped.
 */
private static final int MAX_SPRITES = 16;

private static Image images[] = new Image[MAX_SPRITES];

// x, y, transform and anchor of each sprite
private static int values[][] = new int[MAX_SPRITES][4];

private static int added;

/**
 * The count that draw shows. added starts over at each flush.
 */
private static int shown;

/**
 * Adds image at (x, y), mirrored or not, centred on (x, y) or else placed by its top left corner.
 * A full batch drops the sprite.
 */
public static void add(Image image, int x, int y, boolean mirrored, boolean centred)
{
    // The new sprite is dropped, and no older one is replaced.
    if(added == MAX_SPRITES)
        return;
    images[added] = image;
    values[added][0] = x;
    values[added][1] = y;
    values[added][2] = mirrored ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
    values[added][3] = centred ? Graphics.HCENTER | Graphics.VCENTER : Graphics.TOP | Graphics.LEFT;
    added++;
}

public static void flush()
{
    shown = added;
    added = 0;
}

public static void draw(Graphics g)
{
    for(int i = 0; i < shown; i++)
        g.drawRegion(images[i], 0, 0, images[i].getWidth(), images[i].getHeight(), values[i][2], values[i][0], values[i][1], values[i][3]);
}

/**
 * Clears both the pending and the shown sprites, so the next draw shows none.
 */
public static void clear()
{
    added = 0;
    shown = 0;
}
}
