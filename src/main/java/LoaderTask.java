/**
 * The loading thread: on screen 0 the start-up load, on screen 5 the current level's load.
 */
public final class LoaderTask implements Runnable
{

/**
 * The code here only ever sets it to true.
 */
public static boolean done;

public final void run()
{
    // The branch follows the screen at the moment run starts.
    if(GameScreen.screen == 0)
    {
        GameScreen.loadConfig();
        GameScreen.loadStrings(1);
        GameScreen.restoreProgress();
        GameScreen.loadMusic();
        GameScreen.loadImages();
        // loadAnimations reads the start-up animations only while the screen is 0.
        GameScreen.loadAnimations(0, -1);
        Tiles.load();
        done = true;
    } else
    {
        // Step 6 is last: it sets done.
        for(int k = 1; k <= 6; k++)
            GameScreen.loadStep(GameScreen.currentLevel, GameScreen.previousLevel, k);
    }
}
}
