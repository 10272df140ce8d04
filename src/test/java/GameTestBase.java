import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * A MicroEmulator device without a window, set up as its Headless class does, with records in
 * memory; the game's one GameScreen painted on an off-screen 240x320 image.
 */
public abstract class GameTestBase
{

static boolean destroyed;

static GameScreen game;

static Image screenImage;

static Graphics graphics;

@BeforeClass
public static void device() throws Exception
{
    // Set up once for every test class, because game is static and kept.
    if(game != null)
        return;
    EmulatorContext context = new EmulatorContext() {
        private final DisplayComponent displayComponent = new NoUiDisplayComponent();
        private final InputMethod inputMethod = new J2SEInputMethod();
        private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private final FontManager fontManager = new J2SEFontManager();
        public DisplayComponent getDisplayComponent() { return displayComponent; }
        public InputMethod getDeviceInputMethod() { return inputMethod; }
        public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
        public FontManager getDeviceFontManager() { return fontManager; }
        public InputStream getResourceAsStream(String name) { return GameTestBase.class.getResourceAsStream(name); }
        public boolean platformRequest(String url) { return false; }
    };
    Common emulator = new Common(context) {
        public void notifyDestroyed(MIDletContext midletContext) { destroyed = true; }
    };
    List params = new ArrayList();
    // Records are kept in memory, so each run starts with no stored data.
    params.add("--rms");
    params.add("memory");
    emulator.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    // Drawn at 240x320, and pixel reads from it.
    screenImage = Image.createImage(240, 320);
    graphics = screenImage.getGraphics();
    // The constructor sets CMIDlet.midlet, which Effects needs to vibrate.
    game = new GameScreen(new CMIDlet());
    boot();
    // Music off: the answer also lets a later loading screen start its loader thread.
    press(-7);
}

/** Paints the logo and the start-up load on its thread, up to the sound question. */
static void boot() throws InterruptedException
{
    // From any screen but -3 or 0, the start-up load begins again.
    if(GameScreen.screen != -3 && GameScreen.screen != 0)
        GameScreen.setScreen(0);
    // At most 500 frames of 10 ms. It waits for both done and full progress.
    for(int i = 0; i < 500 && !(GameScreen.screen == 0 && LoaderTask.done && GameScreen.loadProgress == 100); i++)
    {
        frame();
        Thread.sleep(10);
    }
    frame();
}

/** From the menu, loads level i for role j on the loading screen, up to the first frame of play. */
static void load(int i, int j) throws InterruptedException
{
    GameScreen.setScreen(3);
    // Set between screens 3 and 5, so the loader reads this level and role.
    GameScreen.currentLevel = i;
    GameScreen.previousLevel = -1;
    GameState.difficulty = (byte)j;
    GameScreen.setScreen(5);
    untilPlay();
}

/** Paints the loading screen while its thread loads the level, up to the first frame of play. */
static void untilPlay() throws InterruptedException
{
    // At most 500 frames of 5 ms.
    for(int i = 0; i < 500 && GameScreen.screen == 5; i++)
    {
        frame();
        Thread.sleep(5);
    }
}

/** Plays until the level's opening is over. */
static void pastOpening()
{
    frame();
    // At most 200 frames.
    for(int i = 0; i < 200 && GameScreen.letterboxOn; i++)
        frame();
}

/** Holds key i for up to n frames, until the screen is no longer play. */
static void hold(int i, int n)
{
    game.keyPressed(i);
    // Stops early once play leaves screen 6, as it does at a dialogue or game over.
    for(; n > 0 && GameScreen.screen == 6; n--)
        frame();
    game.keyReleased(i);
}

/** Paints a frame; as the host does, each paint starts with no translation and no clip. */
static void frame()
{
    // translate is relative, so the current translation is undone first.
    graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
    graphics.setClip(0, 0, 240, 320);
    game.paint(graphics);
}

static void frames(int i)
{
    for(; i > 0; i--)
        frame();
}

/** Presses key i for one frame. */
static void press(int i)
{
    game.keyPressed(i);
    frame();
    game.keyReleased(i);
}

/** Paints until the screen's panel has opened, so that its keys work. */
static void untilReady()
{
    frame();
    for(int i = 0; i < 40 && !GameScreen.effectsReady; i++)
        frame();
}

/** Walks with key i to the level's end, going on through its dialogue, up to the stats screen. */
static void walkToEnd(int i)
{
    // Enough lives that the enemies on the way do not end the game.
    GameState.lives = 50;
    for(int k = 0; k < 10 && GameScreen.screen != 15; k++)
    {
        // Up to 10 rounds of walking and answering a dialogue page bring the stats screen, 15.
        hold(i, 400);
        if(GameScreen.screen == 14)
            press(-5);
    }
}

static int pixel(int x, int y)
{
    int rgb[] = new int[1];
    screenImage.getRGB(rgb, 0, 1, x, y, 1, 1);
    // getRGB gives ARGB, and the mask drops the alpha.
    return rgb[0] & 0xffffff;
}
}
