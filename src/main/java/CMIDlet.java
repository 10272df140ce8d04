import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it shows the one GameScreen and starts its loop.
 */
public final class CMIDlet extends MIDlet
{

/**
 * Set by the constructor. Effects reaches the display through it.
 */
public static CMIDlet midlet;

private GameScreen gameScreen;

/**
 * Runs before startApp, so midlet is set before any vibration.
 */
public CMIDlet()
{
    midlet = this;
}

protected final void startApp()
{
    // startApp runs again after pauseApp: the screen is made and started only once.
    if(gameScreen == null)
    {
        gameScreen = new GameScreen(this);
        Display.getDisplay(this).setCurrent(gameScreen);
        gameScreen.start();
    }
}

/**
 * Left empty: after a pause, startApp finds the screen already made and does nothing.
 */
protected final void pauseApp()
{
}

protected final void destroyApp(boolean flag)
{
    // Ends the game's run loop.
    GameScreen.screen = -2;
}
}
