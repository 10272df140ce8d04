import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * The gun flashes: frames cut from one sheet, and layout, sets of rows whose entries index
 * frames. Read from tiles.bin: the sheet's name (UTF), a frame's width and height (bytes), the
 * set count, then per set its row count, column count and the entries (bytes).
 */
public final class Tiles
{

public static Image frames[];

public static byte layout[][][];

public static void load()
{
    try
    {
        DataInputStream datainputstream = new DataInputStream("".getClass().getResourceAsStream("/bin/tiles.bin"));
        Image image = Image.createImage("/bin/" + datainputstream.readUTF() + ".png");
        int width = datainputstream.readUnsignedByte();
        int height = datainputstream.readUnsignedByte();
        // Frames are cut from one row. A 100 px sheet of 24 px frames gives 4, and the remaining 4
        // px go unused.
        frames = new Image[image.getWidth() / width];
        for(int k = 0; k < frames.length; k++)
            frames[k] = Image.createImage(image, k * width, 0, width, height, 0);
        layout = new byte[datainputstream.readUnsignedByte()][][];
        for(int l = 0; l < layout.length; l++)
        {
            // Java evaluates the dimensions left to right, so the row count is read before the
            // column count.
            layout[l] = new byte[datainputstream.readUnsignedByte()][datainputstream.readUnsignedByte()];
            for(int i1 = 0; i1 < layout[l].length; i1++)
                datainputstream.readFully(layout[l][i1]);
        }
        datainputstream.close();
    }
    catch(Exception exception)
    {
        exception.printStackTrace();
    }
}
}
