/*
 * Two system fonts, bold medium and plain small, and the bold one's line height.
 */
import javax.microedition.lcdui.Font;

public final class Fonts
{

public static Font main = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

public static Font small = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

public static int lineHeight = main.getHeight();
}
