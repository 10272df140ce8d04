import javax.microedition.lcdui.Display;

/**
 * Vibration, switched by the options menu's second entry (GameScreen.optionOn). A vibration lasts
 * 200 ms plus i ms plus j ms for each effect id, as init sets; flag says whether the phone may
 * vibrate.
 */
public final class Effects
{

private static final int PULSE = 200;

private static int length;

private static int step;

private static boolean enabled;

public static void init(int i, int j, boolean flag)
{
    length = i;
    step = j;
    enabled = flag;
}

/**
 * Vibrates for effect i (a level's start plays the level's id) when vibration is on.
 */
public static void play(int i)
{
    if(enabled && GameScreen.optionOn)
        Display.getDisplay(CMIDlet.midlet).vibrate(PULSE + length + step * i);
}
}
