import javax.microedition.lcdui.Display;

/**
 * Vibration, switched by the options menu's second entry (GameScreen.vibrationOn). A vibration
 * lasts 200 ms plus length ms plus step ms for each effect id, as init sets; enabled says whether
 * the phone may vibrate.
 */
public final class Effects
{

private static final int PULSE = 200;

private static int length;

private static int step;

private static boolean enabled;

public static void init(int baseLength, int stepLength, boolean vibrate)
{
    length = baseLength;
    step = stepLength;
    enabled = vibrate;
}

/**
 * Vibrates for effect id (a level's start plays the level's id) when vibration is on.
 */
public static void play(int id)
{
    // Both must be true: enabled from init, and the player's option.
    if(enabled && GameScreen.vibrationOn)
        Display.getDisplay(CMIDlet.midlet).vibrate(PULSE + length + step * id);
}
}
