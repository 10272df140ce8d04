/*
 * Runs the game's full-screen canvas as a state machine keyed by the static screen number. The
 * thread from start() repaints about every 80 ms, and each paint polls KeyInput, draws the current
 * screen and may call setScreen. setScreen resets the shared text, cursor and fade state, then
 * sets up images, menu frames and music for the new screen. Menus sit inside animated frames held
 * in the effects table, and screens wait for a frame to return to EFFECT_IDLE before they move on.
 * Level data is read from packed resource files through offset tables, while progress and high
 * scores go to two record stores. Almost all state is static and shared with GameState, KeyInput
 * and LoaderTask, so the order of setScreen calls and per-frame draws matters.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends FullCanvas implements Runnable
{

/**
 * When true, drawFrame fills its box through DirectGraphics.fillPolygon with a translucent ARGB
 * colour; when false it uses an opaque Graphics.fillRect of the same RGB.
 */
public static boolean useDirectGraphics = true;

/**
 * Background LoaderTask thread. setScreen creates one only while this is null, and screens 0 and 5
 * set it back to null once loading is over, so each load gets a fresh thread.
 */
private static Thread loaderThread;

public static boolean ready = true;

public static GameState gameState;

public static Graphics currentGraphics;

/**
 * Screen that paint draws. setScreen changes it and exitGame sets -2 to end the run loop; the
 * starting -3 makes the first paint switch to screen 0.
 */
public static int screen = -3;

/**
 * Screen shown before the last setScreen call. Back keys on screens -1, 2, 9 and 17 return to it,
 * screen 17 picks its row list by it, and showNotify reads it to decide about music.
 */
public static int prevScreen;

/**
 * Set by the first exitGame call; the run loop then stops repainting and calls exitGame again,
 * which destroys the MIDlet.
 */
public static boolean exitPending;

public static boolean repaintNeeded;

public static int helpPage;

public static boolean letterboxOn;

/**
 * Key mask (20480 or 8192) pressed on screen 21 while its frames close; -1 means none. The action
 * runs only once the active frame is back at EFFECT_IDLE, so the close animation always finishes
 * first.
 */
private static int pendingAction = -1;

public static String messageText;

/**
 * Reference point for play time. Every hidden or paused span is added to it, so currentTimeMillis
 * minus startTime leaves those spans out.
 */
public static long startTime;

/**
 * When the current hidden or paused span began; showNotify and setScreen measure the span from it.
 */
public static long hideTime;

public static boolean vibrationOn;

/**
 * Frame of the role-select picture animation, stepped 0 to 3 every 20 paints on screen 21.
 */
private static byte animFrame = 0;

/**
 * Last animFrame seen, so SpriteBatch is cleared once per frame change and not on every paint.
 */
private static byte lastAnimFrame = 0;

/**
 * True when the progress store had no record at its last open. It selects menuItemsNoSave, which
 * has no continue row, and makes new game skip the overwrite prompt on screen 20.
 */
public static boolean noSaveData;

public boolean useAltMenu = false;

/**
 * When true, the next gameplay frame's handleLevelEnd resets the level, clears this flag and
 * advances to the next level.
 */
public static boolean levelEndPending = false;

/**
 * Selected row of the current list; setScreen resets it to 0 and moveCursor changes it.
 */
public static int cursor;

/**
 * Paints since the last setScreen, which resets it to 0; screens time animations and blinking with
 * it. drawBlinkFrame also wraps it back to 0 on its own.
 */
public static int frameCounter = 0;

/**
 * stringTable indexes of the option rows; drawMenuItems appends an on or off value to each by its
 * position.
 */
public static final int optionItems[] = {0x12, 0x1f};

/**
 * Option rows while paused: only the music row.
 */
public static final int pauseOptionItems[] = {0x12};

public int rightX;

/**
 * Level loaded before the current one, or -1 for none; loadAnimations uses it to read only the
 * animations the new level adds.
 */
public static int previousLevel = -1;

public static int currentLevel = 0;

/**
 * Loading progress in percent, clamped at 100. Screen 0 adds 2 a paint and screen 5 adds 1, so
 * their bars fill in 50 and 100 paints.
 */
public static int loadProgress;

/**
 * Indexes into GameState.slots whose animations loadAnimations reads when it runs on screen 0, in
 * place of a level mask.
 */
private static int animIndexList[] = {0, 1, 0x29};

public static int levelCount;

/**
 * Byte offset of each level's record in scenes.bin, levelCount+1 entries from config.bin;
 * loadScene skips straight to sceneOffsets[level].
 */
public static int sceneOffsets[];

public static int animationCount;

public static int stateCount;

/**
 * Two longs per level. Animation k is bit 63-k of the even entry for k below 64, and bit 63-(k-64)
 * of the odd entry otherwise, so animation 0 is the sign bit.
 */
public static long levelMasks[];

/**
 * String table named by the loaded scene's header; load step 3 passes it to loadStrings.
 */
public static int stringIndex;

public static int sceneFlags;

/**
 * UI strings from string table 1. Filling starts at index 3, so indexes 0 to 2 stay null and the
 * table's first string is stringTable[3].
 */
public static String stringTable[];

/**
 * Strings of the last other table read; drawMessage expects each entry as a decimal id, a '|' and
 * the text.
 */
public static String altStringTable[];

/**
 * Start of the current run-loop pass; frameTime below is how long its repaint took.
 */
public static long frameStartTime;

public static long frameTime;

/**
 * Raw code of the key pressed last, or 0 after any release; screen 18 passes it to handleNameKey.
 */
public static int lastKey;

/**
 * DirectGraphics transform values: rotations of 0, 90, 180 and 270 degrees, the flip flags 8192
 * and 16384, and flip 8192 combined with 90 and 270.
 */
public static final int transformTable[] = {
0, 90, 180, 270, 8192, 16384, 8282, 8462
};

/**
 * One past the highest level index reached; advanceLevel raises it and it is stored in the
 * progress record.
 */
public static int maxLevel = 1;

/**
 * Level index that continue starts from; stored with progress and set to 0 after the last level.
 */
public static int checkpoint = 0;

/**
 * While true, shakeScreen shifts the view by shakeOffset, flipping its sign each frame, until
 * shakeTicks counts down past 0.
 */
public static boolean shaking = false;

public static int shakeTicks = 0;

public static int shakeOffset = 0;

/**
 * Character index in messageText where the next message page starts; drawPagedTextOn moves it past
 * each character and '|' it consumes.
 */
public static int charsShown;

/**
 * Letterbox step, clamped to 8 by drawLetterbox; bannerDirection 1 counts it down by 1, -1 counts
 * it up by 2, and 0 sets it to 0.
 */
public static int bannerProgress;

public static int bannerDirection;

/**
 * drawMessage draws a page only while this is true, so each page is drawn, and charsShown
 * advanced, once.
 */
public static boolean textNeedsRedraw = true;

/**
 * altStringTable entry shown by screen 14; -1 makes drawMessage do nothing.
 */
public static int messageIndex = 0;

/**
 * Last entry of the current message run; after its last page screen 14 returns to gameplay.
 */
public static int lastMessageIndex = 2;

/**
 * 1-based page within the current message; a page holds two '|' segments.
 */
public static int pageIndex = 1;

/**
 * Id parsed from the current message entry, -1 when none.
 */
public static int messageId = -1;

/**
 * Colours as 0xRRGGBB: shadowColor is the outline drawn around text, textColor normal text,
 * highlightColor selected rows, headings and message pages.
 */
public static int shadowColor = 0x5020;

public static int textColor = 0x9ac7fa;

public static int highlightColor = 0x84f68c;

/**
 * Music switch; playTrack does nothing while it is false, and screen 0's prompt sets it.
 */
public static boolean musicOn;

/**
 * Index into trackPlayers of the last started track, -1 before any.
 */
public static int currentTrack = -1;

public static String trackNames[] = {
"menu.mid", "end.mid", "herodie.mid", "m01.mid", "m02.mid", "m03.mid", "m04.mid", "m05.mid", "m06.mid", "m07.mid"
};

/**
 * One player per name in trackNames at the same index; loadMusic fills it, and an entry stays null
 * if creating it fails.
 */
public static Player trackPlayers[] = new Player[trackNames.length];

/**
 * Frames left for the floating line drawn by updateMessage; the line's y falls with it, so the
 * text rises.
 */
public static byte messageTimer;

public static int messageValue;

/**
 * Ten name and score rows kept highest first by insertHighScore and stored as one record by
 * saveScores.
 */
public static String highScoreNames[] = new String[10];

public static int highScores[] = new int[10];

/**
 * Row of the score being named on screen 18, or -1; drawHighScores draws that row as the editable
 * name.
 */
public static int newScoreIndex;

/**
 * Name being typed for the new score; insertHighScore loads the default name into it and
 * commitName copies it into the table.
 */
public static StringBuffer nameBuffer = new StringBuffer("MIG");

/**
 * Position in nameBuffer that a keypad letter replaces; it wraps at both ends.
 */
public static int nameCursor = 0;

/**
 * Counts draws of the selected name letter to time its blink.
 */
public static int blinkCounter;

/**
 * Glyph order in the font sheet: glyph n shows fontChars.charAt(n).
 */
private static final String fontChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

/**
 * Evaluates to 26, since the ten digits follow the 26 letters.
 */
public static final int digitCharOffset = fontChars.indexOf('0');

public static final int letterCharOffset = fontChars.indexOf('A');

/**
 * Letters each keypad digit gives in turn, indexed by the digit; pressing the same key again steps
 * to the next one.
 */
private static final String smallKeypadMap[] = {
"0", "1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"
};

/**
 * Per key, the index in its smallKeypadMap string given last, or -1 before the first press.
 */
private static int keypadCycle[] = new int[smallKeypadMap.length];

/**
 * Key index pressed last, or -1; a different key resets every cycle so it starts at its first
 * letter.
 */
private static int lastKeypadKey = -1;

/**
 * Score store, opened once by loadScores and kept open; saveScores writes through it.
 */
public static RecordStore scoreStore;

/**
 * Whether record 1 exists, so saveScores knows whether to add or overwrite.
 */
public static boolean scoreStoreHasRecord;

/**
 * Vertical range the menu's moving lines bounce within; setScreen sets it to an 80-pixel band from
 * the menu frame's top (15 pixels on the gameplay screen).
 */
public static int particleMinY;

public static int particleMaxY;

/**
 * Left x of the moving lines; each runs menuWidth pixels to the right.
 */
public static int particleLeft;

/**
 * Y and speed of the three moving lines; speeds are whole pixels per frame from -2 to 2.
 */
public static int particleY[] = new int[3];

public static int particleSpeed[] = new int[3];

/**
 * Frames left until new random line speeds are drawn.
 */
public static int particleTimer = 20;

public static boolean particlesOn = true;

public static Image logoImage;

public static Image coverImage;

public static Image title1Image;

public static Image title2Image;

public static Image cover2Image;

public static Image selectorLeftImage;

public static Image selectorRightImage;

public static Image cornerBLImage;

public static Image cornerBRImage;

public static Image cornerTLImage;

public static Image cornerTRImage;

public static Image skyImage;

public static Image cityImage;

public static Image city1Image;

public static Image bigPlaneImage;

public static Image planeImage;

public static Image smallPlaneImage;

public static Image role1Image;

public static Image role2Image;

public static Image leaderImage;

public static Image newGameImage;

public static Image continueImage;

public static Image helpImage;

public static Image aboutImage;

public static Image scoreImage;

public static Image optionImage;

public static Image exitImage;

public static Image midMenuImage;

public static Image bloodImage;

public static Image bombImage;

public static Image warningImage;

public static Image uiImage;

public static Image fontImage;

public static Image endPlaneImage;

public static Image endSkyImage;

/**
 * Menu item codes read by handleMenuSelect and getIconImage. The no-save list lacks code 1
 * (continue); the pause list starts with code 1, which resumes there, and has code 7.
 */
public static byte menuItemsNoSave[] = {0, 2, 3, 4, 5, 6};
public static byte menuItemsFull[] = {0, 1, 2, 3, 4, 5, 6};
public static byte pauseMenuItems[] = {1, 7, 2, 3, 5, 6};

public static Random random = new Random();

/**
 * Grid geometry set by drawGrid and reused by the tick drawers. Width and height are rounded down
 * to multiples of 10, and the origin moves by half the remainder to centre the grid.
 */
public static int gridX = 0;

public static int gridY = 0;

public static int gridWidth = 0;

public static int gridHeight = 0;

public static int gridStep = 0;

public static int gridOffset = 0;

/**
 * Size of the current menu frame; the menu drawers derive their visible row count from menuHeight,
 * and drawParticles uses menuWidth.
 */
public static int menuWidth;

public static int menuHeight;

/**
 * First row shown in a scrolled list, and how many 14-pixel rows fit in the frame.
 */
public static int scrollTop;

public static int scrollVisible;

/**
 * Y at which the cover2 overlay is drawn on the main menu.
 */
public static byte arrowY = 85;

// effect states: 0 idle, 1 shown, 2 opening, 3 closing, 4 pulsing
private static final int EFFECT_IDLE = 0;

/**
 * Closing state: drawEffects grows the insets each step and sets the slot back to EFFECT_IDLE once
 * the frame has shrunk fully.
 */
private static final int EFFECT_CLOSING = 3;

/**
 * maxEffects slots of nine ints: 0 state, 1 x, 2 y, 3 width, 4 height, 5 colour, 6 and 7
 * horizontal and vertical inset counters, 8 pulse direction. Screens test effects[activeEffect][0]
 * against EFFECT_IDLE to know a close has finished.
 */
public static int effects[][];

/**
 * Inset steps drawEffects runs per slot per call; setScreen sets 1, and the pulsing state sets 3,
 * which affects every slot.
 */
public static int effectSteps = 1;

public static int maxEffects = 4;

/**
 * Slot of the screen's main frame, -1 before any; screens watch its state to know when it has
 * closed.
 */
public static int activeEffect = -1;

/**
 * True once a shown frame has been counted more than three times; menus draw their contents and
 * take input only while it is true.
 */
public static boolean effectsReady = false;

/**
 * Counts paints of fully shown frames across all slots; any opening, closing or pulsing slot
 * resets it.
 */
private static int effectTimer;

/**
 * Typewriter state of drawTextScroll: charIndex characters of line lineIndex on page scrollPage
 * are shown, with lineCount lines split into pageCount pages of three. resetTextState clears it
 * all.
 */
public static int charIndex;

public static int lineCount;

public static int pageCount;

public static int lineIndex;

public static int scrollPage;

/**
 * Lines produced by wrapText for the current screen; null means wrap again on the next draw, so
 * clearing it restarts the text.
 */
public static String wrappedLines[];

/**
 * Set when drawTextScroll reaches the end of its text.
 */
public static boolean textDone;

/**
 * Positions of the moving ticks on the grid edges, set for each grid line by the tick drawers.
 */
private static int lineLeftX;

private static int lineTopY;

private static int lineRightX;

private static int lineBottomY;

/**
 * Y offset of the wave strips, moved one pixel per drawWaves call.
 */
private static int bandOffset;

/**
 * ARGB buffer that drawFadedImage fades; setScreen drops it, so each screen's first fade builds a
 * new one.
 */
public static int pixels[];

/**
 * Pixel copy of the source image when drawFadedImage is given one.
 */
private static int rawPixels[];

private static final int FONT_GLYPH_COUNT = 36;

/**
 * Glyph images cut from the font sheet by splitFontImage, one per character of fontChars.
 */
public static Image fontImages[] = new Image[FONT_GLYPH_COUNT];

/**
 * Called when the canvas is hidden; it pauses music with keep set, so showNotify can start the
 * same player again.
 */
public final void hideNotify()
{
    // On the pause screen hideTime holds the pause's start, which leaving the pause counts from.
    if(screen != 7)
        hideTime = System.currentTimeMillis();
    stopTrack(currentTrack, true);
    System.gc();
}

public final void showNotify()
{
    repaintNeeded = true;
    // Skipped on screen 7 because the pause span is still open and setScreen adds it when the
    // pause ends; adding here as well would count it twice.
    if(screen != 7)
        startTime += System.currentTimeMillis() - hideTime;
    // Returning to gameplay always lands on the pause menu, so play does not resume before a key
    // is pressed.
    if(screen == 6)
        setScreen(7);
    // Music stays off on the pause screen and on screens 9, 2, 17 and -1 opened from it.
    if((screen == 9 || screen == 2 || screen == 17 || screen == -1) && prevScreen == 7) {
        
    }
    else
    if(musicOn && screen != 7)
        playTrack(currentTrack);
    // Clears key state so a key held or released while hidden does not act on the first frame
    // back.
    KeyInput.reset();
    System.gc();
}

/**
 * Creates the shared GameState once, allocates four effect slots of nine ints, and enters screen
 * -3, which loads the logo.
 */
public GameScreen(CMIDlet cmidlet)
{
    // X of the right-hand character drawn on role select.
    rightX = 210;
    if(gameState == null)
        gameState = new GameState(this);
    effects = new int[maxEffects][9];
    setScreen(-3);
}

/**
 * Starts the game thread, which runs run() until screen becomes -2.
 */
public final void start()
{
    Effects.init(0, 0, true);
    (new Thread(this)).start();
}

/**
 * Switches to newScreen. Text, cursor, scroll and fade state are reset first, play time is
 * adjusted when entering or leaving the pause screen, leaving the load screen saves progress, and
 * the switch then sets up images, frames and music. Example: going from 7 to 6 adds now minus
 * hideTime to startTime.
 */
public static void setScreen(int newScreen)
{
    prevScreen = screen;
    LoaderTask.done = false;
    scrollTop = 0;
    cursor = 0;
    wrappedLines = null;
    resetTextState();
    pixels = null;
    textDone = false;
    // Going from screen 12 to the pause screen is refused, but the resets above have already run
    // and prevScreen now equals 12.
    if(screen == 12 && newScreen == 7)
        return;
    // Leaving the pause adds its length to startTime so paused time is not counted as play.
    if(screen == 7)
        startTime += System.currentTimeMillis() - hideTime;
    if(newScreen == 7)
        hideTime = System.currentTimeMillis();
    // Leaving the loading screen stores the level being entered as the continue point.
    if(screen == 5) {
        checkpoint = currentLevel;
        saveProgress();
    }
    prevScreen = screen;
    screen = newScreen;
    switch(screen) {
    case -3: 
        logoImage = loadImage("/bin/logo");
        break;

    case 0:
        // One loader thread at a time; screen 0 sets this back to null after its prompt is
        // answered.
        if(loaderThread == null) {
            loaderThread = new Thread(new LoaderTask());
            loaderThread.start();
        }
        break;

    case 3:
        GameState.cameraY = 0;
        GameState.cameraX = 0;
        loadImages();
        menuWidth = 90;
        menuHeight = 80;
        // With menuWidth 90 and menuHeight 80 the frame sits at x 120-45 = 75 and y 320-80-5 =
        // 235, centred and 5 pixels above the bottom.
        int j = 120 - (menuWidth >> 1);
        int k = 320 - menuHeight - 5;
        particleLeft = 120 - (menuWidth >> 1);
        particleMinY = 320 - menuHeight - 5;
        particleMaxY = particleMinY + 80;
        effectSteps = 1;
        // Frames left from the previous screen are dropped, so addEffect takes slot 0 again.
        if(activeEffect != -1)
            clearEffects();
        // State 2 is opening, so menu content waits until drawEffects reports effectsReady.
        activeEffect = addEffect(j, k, menuWidth, menuHeight, 2, 0x314e7f, 3);
        // Opens the score store here; saveScores later writes through it.
        loadScores();
        playTrack(0);
        break;

    case 5:
        menuWidth = 210;
        menuHeight = 80;
        // Gives x 120-105 = 15 and y 320-80-40 = 200: a 210 by 80 text frame, plus a second frame
        // at (25, 64) behind the leader picture drawn at (28, 66).
        j = 120 - (menuWidth >> 1);
        k = 320 - menuHeight - 40;
        particleLeft = 120 - (menuWidth >> 1);
        particleMinY = 320 - menuHeight - 40;
        particleMaxY = particleMinY + 80;
        effectSteps = 1;
        if(activeEffect != -1)
            clearEffects();
        activeEffect = addEffect(j, k, menuWidth, menuHeight, 2, 0x314e7f, 3);
        addEffect(25, 64, 70, 76, 2, 0x314e7f, 3);
        particleTimer = 20;
        // Restarts the percentage bar, which here rises one per paint.
        loadProgress = 0;
        noSaveData = false;
        // Starts the loader for the level; paint leaves this screen only when both the bar and
        // LoaderTask.done are complete.
        if(loaderThread == null) {
            loaderThread = new Thread(new LoaderTask());
            loaderThread.start();
        }
        System.gc();
        // Music stops during loading; the gameplay screen starts the level's track.
        stopTrack(currentTrack, true);
        break;

    case 6:
        loadImages();
        System.gc();
        // Level tracks begin at index 3 of trackNames, so level 0 plays index 3.
        playTrack(currentLevel + 3);
        menuWidth = 240;
        particleLeft = 0;
        // On the gameplay screen the moving lines use the band y 182 to 197.
        particleMinY = 182;
        particleMaxY = particleMinY + 15;
        break;

    case 7:
        menuWidth = 100;
        menuHeight = 106;
        j = 120 - (menuWidth >> 1);
        // Gives x 70 and y ((208-106)>>1)-5 = 46, centring the frame in the 208-pixel play view
        // left between the two 56-pixel bars (320-112).
        k = ((208 - menuHeight) >> 1) - 5;
        effectSteps = 1;
        if(activeEffect != -1)
            clearEffects();
        activeEffect = addEffect(j, k, menuWidth, menuHeight, 2, 0x314e7f, 3);
        break;

    case 12:
        playTrack(2);
        break;

    case 15:
        menuWidth = 180;
        menuHeight = 160;
        // A 180 by 160 stats frame at (30, 75), centred on the screen.
        j = 120 - (menuWidth >> 1);
        k = ((320 - menuHeight) >> 1) - 5;
        effectSteps = 1;
        if(activeEffect != -1)
            clearEffects();
        activeEffect = addEffect(j, k, menuWidth, menuHeight, 2, 0x314e7f, 3);
        playTrack(0);
        break;

    case 18:
        loadImages();
        break;

    case 19:
        loadImages();
        break;

    case 21:
        loadImages();
        menuWidth = 224;
        menuHeight = 80;
        // A 224 by 80 frame at (8, 200) for the description, plus 70 by 76 frames at x 25 and 145
        // behind the two character pictures.
        j = 120 - (menuWidth >> 1);
        k = 320 - menuHeight - 40;
        effectSteps = 1;
        if(activeEffect != -1)
            clearEffects();
        activeEffect = addEffect(j, k, menuWidth, menuHeight, 2, 0x314e7f, 3);
        addEffect(25, 64, 70, 76, 2, 0x314e7f, 3);
        addEffect(145, 64, 70, 76, 2, 0x314e7f, 3);
        particleTimer = 20;
        break;

    case 22:
        playTrack(2);
        freeImages();
        break;

    case 23:
        loadImages();
        break;

    default:
        break;
    }
    // Cleared again after the setup so every new screen starts at row 0 and frame 0.
    cursor = 0;
    frameCounter = 0;
    return;
}

private static void handlePauseKey(boolean chapterOn)
{
    // Opens the pause menu on mask 4096, except while GameState.chapter is non-negative.
    if(KeyInput.pressed(4096) && !chapterOn) {
        stopTrack(currentTrack, true);
        setScreen(7);
        return;
    }
}

/**
 * Runs once per raised flag: remembers the finished level for loadAnimations, resets GameState's
 * level, then advanceLevel scores it and shows the stats screen.
 */
private static void handleLevelEnd()
{
    if(levelEndPending)
    {
        previousLevel = currentLevel;
        GameState.resetLevel(false);
        levelEndPending = false;
        advanceLevel();
    }
}

/**
 * Handles up and down for a list of count items. Menus 3 and 7 stop at the ends and scroll a window
 * of scrollVisible rows; other screens wrap around. Returns true only when up was pressed.
 */
private static boolean moveCursor(int count)
{
    if(KeyInput.pressed(5)) {
        if(screen != 3 && screen != 7) {
            // Wrap example with count 2: up from 0 gives 1, and down from 1 gives 0.
            cursor = cursor == 0 ? count - 1 : cursor - 1;
            // On role select the description belongs to the choice, so it is wrapped again and
            // retyped from the start.
            if(screen == 21) {
                wrappedLines = null;
                resetTextState();
            }
        } else
        if(cursor > 0) {
            cursor--;
            // Scrolling up keeps the cursor as the top visible row.
            if(scrollTop > cursor)
                scrollTop = cursor;
        }
        return true;
    }
    if(KeyInput.pressed(10)) {
        if(screen != 3 && screen != 7) {
            cursor = cursor != count - 1 ? cursor + 1 : 0;
            if(screen == 21) {
                wrappedLines = null;
                resetTextState();
            }
        } else
        if(cursor < count - 1) {
            cursor++;
            // Example: scrollVisible 5, scrollTop 0 and the cursor moving to 5 makes 0+5-1 < 5
            // true, so scrollTop becomes 1 and rows 1 to 5 are shown.
            if(scrollTop + scrollVisible - 1 < cursor)
                scrollTop++;
        }
    }
    return false;
}

/**
 * Draws one frame: counts it, polls keys, then runs the current screen's drawing and input, which
 * may call setScreen. The run loop's repaint drives it, so one paint is one game step.
 */
public final void paint(Graphics g)
{
    // Stored so static helpers such as drawText draw on this paint's Graphics.
    currentGraphics = g;
    frameCounter++;
    // Polled before any screen below reads KeyInput.pressed this frame.
    KeyInput.poll();
    switch(screen)
    {
    case -3: 
        // The logo was loaded by setScreen(-3); moving to 0 starts the loader thread.
        setScreen(0);
        return;

    case -1: 
        drawGrid(g, false, 0, 240, 320);
        drawText(stringTable[15], 120, 160, textColor, shadowColor, 33);
        drawSoftKeys(stringTable[11], stringTable[12]);
        // Exit confirm: mask 20480 starts exitGame and 8192 returns to the screen before.
        if(KeyInput.pressed(20480))
            exitGame();
        else
        if(KeyInput.pressed(8192))
        {
            cursor = 0;
            setScreen(prevScreen);
        }
        drawScanlines(g, true, 0);
        return;

    case 0:
        // Gives about 50 paints, four seconds at 80 ms each, before the logo goes, even if loading
        // ends sooner.
        loadProgress += 2;
        if(loadProgress >= 100)
            loadProgress = 100;
        if(loadProgress < 100)
        {
            g.setColor(0xffffff);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(logoImage, 120, 160, 3);
            g.setColor(0x555555);
            g.drawLine(0, 288, 240, 288);
            g.setColor(textColor);
            // Example: at 50 percent the bright line ends at x 120.
            g.drawLine(0, 288, (240 * loadProgress) / 100, 288);
            return;
        }
        // Music prompt: mask 20480 turns music on and 8192 off, and both go to the intro, screen
        // 22.
        if(LoaderTask.done && loadProgress == 100)
        {
            drawGrid(g, false, 0, 240, 320);
            if(wrappedLines == null)
                wrappedLines = wrapText(stringTable[21], Fonts.main, 180);
            if(wrappedLines != null)
                drawLines(wrappedLines, 120, 160, textColor, shadowColor, 33);
            drawSoftKeys(stringTable[22], stringTable[23]);
            if(KeyInput.pressed(20480))
            {
                musicOn = true;
                setScreen(22);
                loadProgress = 0;
                // Lets a later setScreen(0) or setScreen(5) start a fresh loader.
                loaderThread = null;
            } else
            if(KeyInput.pressed(8192))
            {
                musicOn = false;
                setScreen(22);
                loadProgress = 0;
                loaderThread = null;
            }
            drawScanlines(g, true, 0);
            drawWaves(g, 0, 320);
            return;
        }
        // Reached when the bar is full but LoaderTask is not done, so nothing is drawn until it
        // is.
        break;

    case 1:
        return;

    case 2:
        drawGrid(g, false, 0, 240, 320);
        if(wrappedLines == null)
            wrappedLines = wrapText(stringTable[9], Fonts.main, 180);
        if(wrappedLines != null)
            drawLines(wrappedLines, 120, 320 - frameCounter * 2, textColor, shadowColor, 33);
        // Restarts once the text has passed: with 10 lines the test frameCounter*2-320 >= 240
        // first holds at frame 280.
        if(frameCounter * 2 - 320 >= wrappedLines.length * 24)
            frameCounter = 0;
        drawScanlines(g, false, 1);
        drawBars(g, 24);
        drawSoftKeys("", stringTable[12]);
        if(KeyInput.pressed(8192))
        {
            setScreen(prevScreen);
            return;
        }
        break;

    case 3:
        // No level is loaded on the main menu, so the next level load reads all its animations.
        previousLevel = -1;
        fillRowBand(g, 0, 0, 320);
        drawMainMenu(g);
        drawWaves(g, 0, 320);
        return;

    case 4:
        return;

    case 5:
        int i = 320 - menuHeight - 40;
        drawGrid(g, false, 0, 240, 320);
        drawScanlines(g, false, 1);
        drawEffects(g);
        if(effectsReady)
        {
            if(leaderImage != null)
                g.drawImage(leaderImage, 28, 66, 20);
            // Types the level's text, stringTable[37 + currentLevel], into the 210-pixel frame 5
            // pixels in from its left edge.
            drawTextScroll(g, stringTable[37 + currentLevel], ((240 - menuWidth) >> 1) + 5, i, 200, 0);
            drawParticles(g);
        }
        loadProgress++;
        if(loadProgress >= 100)
            loadProgress = 100;
        Animation.drawIndex = -1;
        drawText("" + loadProgress + "%", 120, 150, textColor, shadowColor, 0x14);
        g.setClip(0, 0, 240, 320);
        g.setColor(0x555555);
        g.drawLine(0, 170, 240, 170);
        g.setColor(textColor);
        g.drawLine(0, 170, (240 * loadProgress) / 100, 170);
        // Both the bar and the loader must be done; the frames then start closing.
        if(loadProgress >= 100 && LoaderTask.done)
        {
            LoaderTask.done = false;
            loaderThread = null;
            System.gc();
            closeEffects();
        }
        // The loading frame closing to idle is what enters gameplay.
        if(effects[activeEffect][0] == EFFECT_IDLE)
        {
            setScreen(6);
            GameState.startLevel(1);
            GameState.endLevel();
            return;
        }
        break;

    case 6:
        // All gameplay drawing is shifted 56 pixels down; restoreView undoes it and covers the
        // bands above and below.
        translateView(g, 56);
        // Read before tick so the pause key uses the chapter value from the start of the frame.
        boolean chapterOn = GameState.chapter >= 0;
        GameState.tick();
        shakeScreen(g);
        gameState.draw(g);
        GameState.drawHud(g, GameState.stage, GameState.difficulty, GameState.lives);
        if(letterboxOn)
            drawLetterbox();
        handlePauseKey(chapterOn);
        handleLevelEnd();
        updateMessage();
        // The red warning blink lasts flashTimer frames.
        if(GameState.flash && GameState.flashTimer > 0) {
            GameState.flashTimer--;
            drawBlinkFrame(g);
        } else {
            GameState.flash = false;
        }
        if(GameState.hintTimer > 0) {
            GameState.hintTimer--;
        } else {
            GameState.hint = false;
        }
        // Frames show during gameplay only while a hint is active.
        if(GameState.hint)
            drawEffects(g);
        if(Flags.debugOverlay)
            drawFadedImage(currentGraphics, null, 0, 0, 240, 320, true, true);
        restoreView(g, 56);
        return;

    case 7:
        translateView(g, 56);
        gameState.draw(g);
        GameState.drawHud(g, GameState.stage, GameState.difficulty, GameState.lives);
        drawEffects(g);
        drawPauseMenu(g);
        restoreView(g, 56);
        return;

    case 9:
        drawGrid(g, true, 0, 240, 320);
        // Each help page has its own wrapped text, so a page change clears wrappedLines.
        switch(helpPage)
        {
        case 0:
            if(wrappedLines == null)
                wrappedLines = wrapText(stringTable[25], Fonts.main, 220);
            if(wrappedLines != null)
                drawLines(wrappedLines, 120, 29, textColor, shadowColor, 17);
            break;

        case 1:
            if(wrappedLines == null)
                wrappedLines = wrapText(stringTable[26], Fonts.main, 220);
            if(wrappedLines != null)
                drawLines(wrappedLines, 120, 29, textColor, shadowColor, 17);
            break;

        default:
            break;
        }
        if(KeyInput.pressed(8192))
        {
            helpPage = 0;
            setScreen(prevScreen);
        } else
        if(KeyInput.pressed(4))
        {
            wrappedLines = null;
            // Both masks move to the other page; with two pages forward and back are the same
            // step.
            helpPage = (helpPage + 1) % 2;
        } else
        if(KeyInput.pressed(8))
        {
            helpPage = (helpPage + 1) % 2;
            wrappedLines = null;
        }
        drawScanlines(g, false, 0);
        drawBars(g, 24);
        // Draws the page label as one 11-character chunk in the main font, white (colour 0),
        // centred at x 120 and y 302.
        drawPagedText("<" + (helpPage + 1) + " / 2>", 0, 120, 302, 1, 1, 11, false, 1, 0);
        drawSoftKeys("", stringTable[12]);
        return;

    case 10:
        // Screen 10 moves straight on to loading the next level.
        previousLevel = currentLevel;
        currentLevel++;
        setScreen(5);
        return;

    case 12:
        drawGrid(g, false, 0, 240, 320);
        drawBars(g, 24);
        if(wrappedLines == null)
            wrappedLines = wrapText(stringTable[10], Fonts.main, 200);
        if(wrappedLines != null)
            drawLines(wrappedLines, 120, 160, textColor, shadowColor, 33);
        drawSoftKeys(null, stringTable[12]);
        if(KeyInput.pressed(8192))
        {
            // Leaving this screen when it was opened from gameplay resets the level before the
            // main menu.
            if(prevScreen == 6)
                GameState.resetLevel(true);
            setScreen(3);
            return;
        }
        break;

    case 14:
        GameState.hero.setState(0);
        drawMessage(g);
        return;

    case 15:
        drawGrid(g, true, 0, 240, 320);
        drawBars(g, 24);
        drawEffects(g);
        if(effectsReady)
        {
            // One stats line is shown every 8 frames, so all three are shown from frame 24.
            int i1 = frameCounter < 24 ? frameCounter / 8 : 3;
            for(int k1 = 0; k1 < i1; k1++)
            {
                if(k1 == 0)
                {
                    // Row 0 shows the finished level's levelTimes entry (currentLevel was already
                    // raised) minus scores[0], never below 0, as h:mm:ss; 3725 gives 1:02:05.
                    int i2 = GameState.levelTimes[currentLevel - 1] - GameState.scores[k1];
                    if(i2 < 0)
                        i2 = 0;
                    int j3 = i2 / 3600;
                    int k3 = i2 - j3 * 3600;
                    String s = "" + j3 + ":";
                    int l3 = k3 / 60;
                    int i4 = k3 - l3 * 60;
                    if(l3 < 10)
                        s = s + "0";
                    s = s + l3 + ":";
                    if(i4 < 10)
                        s = s + "0";
                    s = s + i4;
                    drawText("Time :" + s, GameState.statsX, GameState.statsY + k1 * Fonts.lineHeight, textColor, shadowColor, 0x14);
                    continue;
                }
                String s1 = String.valueOf(GameState.scores[k1]);
                if(k1 == 1)
                    drawText("Score :" + s1, GameState.statsX, GameState.statsY + k1 * Fonts.lineHeight, textColor, shadowColor, 0x14);
                else
                if(k1 == 2)
                    drawText("Time bonus:" + s1, GameState.statsX, GameState.statsY + k1 * Fonts.lineHeight, textColor, shadowColor, 0x14);
            }

            // After frame 48 the total and a blinking prompt appear, and any key starts closing
            // the frame.
            if(frameCounter > 48)
            {
                drawText("Total :" + GameState.scores[3], 80, 180, textColor, shadowColor, 0x14);
                // Blinks with a period of 8 paints, shown on the last 4 of each.
                if(frameCounter % 8 >= 4)
                    drawText(stringTable[24], 125, 320 - Fonts.lineHeight + 3, textColor, shadowColor, 0x14);
                if(KeyInput.pressed())
                    effects[activeEffect][0] = EFFECT_CLOSING;
            }
        }
        // Once closed, the last level goes to the ending and any other to loading the next level.
        if(effects[activeEffect][0] == EFFECT_IDLE)
        {
            if(currentLevel == levelCount)
            {
                setScreen(23);
                return;
            }
            setScreen(5);
            System.gc();
            return;
        }
        break;

    case 17:
        drawGrid(g, false, 0, 240, 320);
        if(prevScreen == 7)
        {
            // From the pause menu only the music row is offered.
            drawMenuItems(pauseOptionItems);
            moveCursor(pauseOptionItems.length);
        } else
        {
            drawMenuItems(optionItems);
            moveCursor(optionItems.length);
        }
        if(KeyInput.pressed(20480))
        {
            if(cursor == 0)
            {
                // Turning music off stops the current track; turning it on starts nothing until
                // the next playTrack.
                musicOn = !musicOn;
                if(!musicOn)
                    stopTrack(currentTrack, true);
            } else
            if(cursor == 1)
                vibrationOn = !vibrationOn;
        } else
        if(KeyInput.pressed(8192))
            setScreen(prevScreen);
        drawScanlines(g, false, 2);
        drawBars(g, 24);
        drawSoftKeys(stringTable[11], stringTable[12]);
        return;

    case 18:
        drawGrid(g, false, 0, 240, 320);
        drawBars(g, 39);
        g.setColor(0xffffff);
        drawHighScores(g, 20, 20);
        // Any key press hands the raw key code to the name editor.
        if(KeyInput.pressed())
            handleNameKey(lastKey);
        // Mask 4096 stores the name and the scores, then resets progress for a new game.
        if(KeyInput.pressed(4096))
        {
            commitName();
            saveScores();
            setScreen(3);
            resetProgress();
            GameState.resetLevel(true);
        }
        // The heading differs when the score did not enter the table.
        if(newScoreIndex == -1)
            drawText(stringTable[28], 120, 25, highlightColor, shadowColor, 33);
        else
            drawText(stringTable[29], 120, 25, highlightColor, shadowColor, 33);
        if(frameCounter % 8 >= 4)
        {
            drawText(stringTable[27], 120, 320 - Fonts.lineHeight, textColor, shadowColor, 33);
            return;
        }
        break;

    case 19:
        drawGrid(g, false, 0, 240, 320);
        drawBars(g, 39);
        drawText("Awards", 120, 25, textColor, shadowColor, 33);
        g.setColor(0xffffff);
        // Viewing only: no row is drawn as editable.
        newScoreIndex = -1;
        drawHighScores(g, 20, 20);
        if(KeyInput.pressed(8192))
            setScreen(3);
        drawSoftKeys("", stringTable[12]);
        break;

    case 20:
        drawGrid(g, false, 0, 240, 320);
        drawBars(g, 24);
        if(wrappedLines == null)
            wrappedLines = wrapText(stringTable[30], Fonts.main, 200);
        if(wrappedLines != null)
            drawLines(wrappedLines, 120, 160, textColor, shadowColor, 33);
        // Mask 20480 wipes progress, saves that empty state and goes to role select.
        if(KeyInput.pressed(20480))
        {
            setScreen(21);
            resetProgress();
            saveProgress();
        } else
        if(KeyInput.pressed(8192))
            setScreen(3);
        drawSoftKeys(stringTable[22], stringTable[23]);
        return;

    case 21:
        fillRowBand(g, 0, 0, 320);
        // HUD positions depend on which character is highlighted.
        if(cursor == 0)
        {
            GameState.hudPositions[0] = 40;
            GameState.hudPositions[1] = 200;
            GameState.hudPositions[2] = 110;
            GameState.hudPositions[3] = 285;
        } else
        {
            GameState.hudPositions[0] = 110;
            GameState.hudPositions[1] = 200;
            GameState.hudPositions[2] = 240;
            GameState.hudPositions[3] = 285;
        }
        drawGrid(g, false, 0, 240, 320);
        drawEffects(g);
        if(effectsReady)
        {
            if(role1Image != null)
                g.drawImage(role1Image, 28, 66, 20);
            if(role2Image != null)
                g.drawImage(role2Image, 148, 66, 20);
            // The picture frame steps every 20 paints and wraps after 3.
            if(frameCounter % 20 == 0)
            {
                animFrame++;
                if(animFrame >= 4)
                    animFrame = 0;
            }
            if(lastAnimFrame != animFrame)
            {
                lastAnimFrame = animFrame;
                SpriteBatch.clear();
            }
            if(cursor == 0)
            {
                g.setColor(0xeeedeb);
                // The selection border blinks on even frames.
                if(frameCounter % 2 == 0)
                {
                    g.drawRect(28, 66, 64, 70);
                    g.drawRect(27, 65, 66, 72);
                }
                // Slots 0 and 1 hold the animation indexes of the two characters.
                Animation animation = GameState.animations[GameState.slots[0]];
                animation.draw(g, 4, frameCounter % 8, 22, 260, false);
                Anchor.offset = animation.getOffset(2, 4, 0);
                // Entry animFrame*5 of Tiles.layout row 0 picks the left character's sprite for
                // this frame; the right one uses 20 + animFrame*5.
                if(frameCounter % 2 == 0)
                    SpriteBatch.add(Tiles.frames[Tiles.layout[0][animFrame * 5][0]], 23 + Anchor.offset[0], 260 + Anchor.offset[1], false, true);
                SpriteBatch.flush();
                SpriteBatch.draw(g);
                drawTextScroll(g, stringTable[35 + cursor], 145, 200, 80, 1);
            } else
            {
                g.setColor(0xeeedeb);
                if(frameCounter % 2 == 0)
                    g.drawRect(148, 66, 64, 70);
                g.drawRect(147, 65, 66, 72);
                Animation animation = GameState.animations[GameState.slots[1]];
                animation.draw(g, 4, frameCounter % 8, rightX, 260, true);
                Anchor.offset = animation.getOffset(2, 4, 0);
                // On the right character's frame 3 an animation is drawn in place of the sprite.
                if(animFrame < 3)
                {
                    if(frameCounter % 2 == 0)
                        SpriteBatch.add(Tiles.frames[Tiles.layout[0][20 + animFrame * 5][0]], rightX - 2 - Anchor.offset[0], 260 + Anchor.offset[1], true, true);
                    SpriteBatch.flush();
                    SpriteBatch.draw(g);
                } else
                if(animFrame == 3)
                    animation.draw(g, 20, frameCounter % 2, rightX - 2, 260, true);
                drawTextScroll(g, stringTable[35 + cursor], 15, 200, 80, 1);
            }
            drawSoftKeys(stringTable[11], stringTable[12]);
            moveCursor(2);
            drawWaves(g, 0, 320);
            // The choice is not acted on at once: pendingAction keeps it until the frames finish
            // closing.
            if(KeyInput.pressed(20480))
            {
                pendingAction = 20480;
                closeEffects();
            } else
            if(KeyInput.pressed(8192))
            {
                pendingAction = 8192;
                closeEffects();
            }
        }
        if(pendingAction == 20480 && effects[activeEffect][0] == EFFECT_IDLE)
        {
            pendingAction = -1;
            // The chosen row becomes the difficulty: 0 for the left character, 1 for the right.
            GameState.difficulty = (byte)cursor;
            SpriteBatch.clear();
            setScreen(5);
            return;
        }
        if(pendingAction == 8192 && effects[activeEffect][0] == EFFECT_IDLE)
        {
            pendingAction = -1;
            clearEffects();
            SpriteBatch.clear();
            setScreen(3);
            return;
        }
        break;

    case 22:
        if(skyImage != null)
        {
            // Fades cover the band from y 84 down by the sky image's height, between the bars
            // drawn below.
            int k = skyImage.getHeight();
            // Timeline in paints: 1-19 sky fades in, 20-39 planes cross, 40-59 fade out, 60-99
            // city fades in, 100-119 out, 120-159 second city in, 160-179 out, and frame 181 opens
            // the menu. Each fade takes 17 steps of 15 alpha, so it completes inside its window.
            if(frameCounter < 20)
            {
                g.drawImage(skyImage, 120, 160, 3);
                drawFadedImage(g, null, 0, 84, 240, k, false, true);
            } else
            if(frameCounter < 40)
            {
                g.drawImage(skyImage, 120, 160, 3);
                // The three planes fly past in turn: the big one, the plane, then the small one.
                if(frameCounter < 27)
                    g.drawImage(bigPlaneImage, 224 - (frameCounter - 15) * 1, 166, 3);
                else
                if(frameCounter < 33)
                    g.drawImage(planeImage, 224 - (frameCounter - 15) * 5, 166 + (frameCounter - 15), 3);
                else
                    g.drawImage(smallPlaneImage, 224 - (frameCounter - 15) * 6, 166 + (frameCounter - 15), 3);
            } else
            if(frameCounter < 60)
                drawFadedImage(g, null, 0, 84, 240, k, true, true);
            else
            if(frameCounter < 100)
            {
                g.drawImage(cityImage, 120, 160, 3);
                drawFadedImage(g, null, 0, 84, 240, k, false, true);
            } else
            if(frameCounter < 120)
                drawFadedImage(g, null, 0, 84, 240, k, true, true);
            else
            if(frameCounter < 160)
            {
                g.drawImage(city1Image, 120, 160, 3);
                drawFadedImage(g, null, 0, 84, 240, k, false, true);
            } else
            if(frameCounter < 180)
                drawFadedImage(g, null, 0, 84, 240, k, true, true);
            drawBars(g, 84);
            drawTextScroll(g, stringTable[34], 20, 5, 200, 0);
            if(frameCounter == 181)
                setScreen(3);
            // Mask 4096 skips the intro.
            if(KeyInput.pressed(4096))
                setScreen(3);
            return;
        }
        break;

    case 23:
        if(endSkyImage != null)
        {
            g.drawImage(endSkyImage, 120, 160, 3);
            // The plane bobs one pixel on alternate paints.
            if(frameCounter % 2 == 0)
                g.drawImage(endPlaneImage, 120, 160, 3);
            else
                g.drawImage(endPlaneImage, 120, 161, 3);
        }
        // Leaves for the high-score screen at frame 100, after a fade over frames 81-99.
        if(frameCounter > 80 && frameCounter < 100)
            drawFadedImage(g, null, 0, 84, 240, endSkyImage.getHeight(), true, true);
        else
        if(frameCounter >= 100)
            setScreen(18);
        drawBars(g, 84);
        drawTextScroll(g, stringTable[17], 20, 5, 200, 0);
        return;

    default:
        break;
    }
}

/**
 * Runs one numbered step of loading level: 1 resets the level, 2 reads its scene, 3 its string
 * table, 4 places the hero, 5 calls Effects.play, 6 loads its new animations and copies the tiles.
 * Returns step unchanged.
 */
public static int loadStep(int level, int lastLevel, int step)
{
    // Only step 6 sets LoaderTask.done, so it has to be the last step in a load sequence.
    if(step == 1)
        GameState.resetLevel(false);
    else
    if(step == 2)
        loadScene(level);
    else
    if(step == 3)
        loadStrings(stringIndex);
    else
    if(step == 4)
        GameState.placeHero();
    else
    if(step == 5)
        Effects.play(level);
    else
    if(step == 6)
    {
        loadAnimations(level, lastLevel);
        // tilesCopy takes the tiles as loaded, so this needs the tiles array that step 2's
        // loadScene filled.
        System.arraycopy(GameState.tiles, 0, GameState.tilesCopy, 0, GameState.tiles.length);
        LoaderTask.done = true;
    }
    // Debug output only; it draws on the Graphics of the latest paint.
    if (DebugFlags.memory) {
    	System.out.println(" ++++ System Total Memory " + Runtime.getRuntime().totalMemory());
    	currentGraphics.setColor(0xff0000);
    	currentGraphics.drawString(" ++++ System Total Memory " + Runtime.getRuntime().totalMemory(), 20, 20, 20);
    }
    if (DebugFlags.memory) {
    	System.out.println(" ++++ System free Memory " + Runtime.getRuntime().freeMemory());    		
    	currentGraphics.setColor(0xff0000);
    	currentGraphics.drawString(" ++++ System free Memory " + Runtime.getRuntime().freeMemory(), 20, 20, 20);
    }
    return step;
}

/**
 * Loads into GameState.animations the animations a level needs that are not loaded yet, reading
 * animation.bin once from the start and skipping every record it does not need.
 */
public static void loadAnimations(int level, int lastLevel)
{
    long l = 0L;
    long l1 = 0L;
    if(screen != 0) {
        
        // Bits set for level but not for lastLevel (-1 means no previous level),
        // so only animations new to this level are read; levelMasks holds two longs per level,
        // even index for animations 0-63 and odd index for 64 and up.
        long l2 = (lastLevel == -1 ? 0L : levelMasks[lastLevel << 1]) ^ levelMasks[level << 1];
        long l3 = (lastLevel == -1 ? 0L : levelMasks[1 + (lastLevel << 1)]) ^ levelMasks[1 + (level << 1)];
        // Example: previous mask 1100 and new 1010 give xor 0110, and with the new mask 0010: only
        // the bit the new level adds.
        l = l2 & levelMasks[level << 1];
        l1 = l3 & levelMasks[1 + (level << 1)];
        // Difficulty 1 swaps one character animation bit for another: slot 23's for slot 24's in
        // flipped scenes, slot 0's for slot 1's otherwise.
        if(GameState.difficulty == 1) {
        	if (GameState.flipped)
        	{
        		l &= ~(1L << 63 - GameState.slots[0x17]);
        		l |= 1L << 63 - GameState.slots[0x18];
        	} else {
        		l &= ~(1L << 63 - GameState.slots[0]);
        		l |= 1L << 63 - GameState.slots[1];   
        	}        	
        }
    } else {
        // On screen 0 the fixed animIndexList slots are loaded in place of a level mask.
        for(int i1 = 0; i1 < animIndexList.length; i1++)
            if(i1 < 64)
                l |= 1L << 63 - GameState.slots[animIndexList[i1]];
            else
                l1 |= 1L << 63 - GameState.slots[animIndexList[i1]];
    }
    // Nothing new to load, so the file is not opened.
    if(l == 0L && l1 == 0L)
        return;
    DataInputStream datainputstream = null;
    try {
    	datainputstream = new DataInputStream("".getClass().getResourceAsStream("/bin/animation.bin"));
    	// Header: a short n, then n+1 ints of record offsets; record k spans ai[k] to ai[k+1].
    	int ai[] = new int[datainputstream.readShort() + 1];
        for(int j1 = 0; j1 < ai.length; j1++)
            ai[j1] = datainputstream.readInt();
        // Records are visited strictly in index order because the stream only moves forward;
        // Animation.load has to consume exactly one record for the next one to line up.
        for(int k1 = 0; k1 < animationCount; k1++)
        {
            long l4 = k1 >= 64 ? l1 : l;
            // An animation already loaded is skipped even if its bit is set.
            if((l4 & 1L << 63 - (k1 < 64 ? k1 : k1 - 64)) != 0L && GameState.animations[k1] == null)
            {
                System.out.println("DEBUG >>\u3000\tread animation[" + k1 + "].");
                GameState.animations[k1] = new Animation();
                GameState.animations[k1].load(datainputstream);
            } else
            {
                datainputstream.skip(ai[k1 + 1] - ai[k1]);
            }
        }

        datainputstream.close();
    }
    catch(Exception exception)
    {
        exception.printStackTrace();
    }
}

/**
 * Reads config.bin: level count, levelCount+1 scene offsets, animation count, two masks per level,
 * then stateCount slots of three bytes. loadScene and loadAnimations index the arrays it fills, so
 * it must run before them.
 */
public static void loadConfig()
{
    DataInputStream datainputstream = null;
    try
    {
        datainputstream = new DataInputStream("".getClass().getResourceAsStream("/bin/config.bin"));
        levelCount = datainputstream.readByte();
        sceneOffsets = new int[levelCount + 1];
        for(int i = 0; i < sceneOffsets.length; i++)
            sceneOffsets[i] = datainputstream.readInt();
        animationCount = datainputstream.readByte();
        // The animations array is made once and kept across later calls.
        if(GameState.animations == null)
            GameState.animations = new Animation[animationCount];
        levelMasks = new long[levelCount << 1];
        for(int j = 0; j < levelMasks.length; j++)
            levelMasks[j] = datainputstream.readLong();
        stateCount = datainputstream.readByte();
        GameState.slots = new byte[stateCount];
        GameState.slotKinds = new byte[stateCount];
        GameState.slotFlags = new byte[stateCount];
        // Three bytes per slot in order: slot, kind, flags.
        for(int k = 0; k < stateCount; k++)
        {
            GameState.slots[k] = datainputstream.readByte();
            GameState.slotKinds[k] = datainputstream.readByte();
            GameState.slotFlags[k] = datainputstream.readByte();
        }

        datainputstream.close();
    }
    catch(Exception exception)
    {
        if(DebugFlags.load)
        {
            System.out.println("/bin/config.binis  failing Load");
            exception.printStackTrace();
        }
    }
}

/**
 * Reads one table from string.bin: a short count, count+1 int offsets, then tables each made of a
 * short length and UTF strings. Table 1 fills stringTable once; any other request, or table 1 once
 * stringTable exists, replaces altStringTable.
 */
public static void loadStrings(int table)
{
    DataInputStream datainputstream = null;
    try
    {
        datainputstream = new DataInputStream("".getClass().getResourceAsStream("/bin/string.bin"));
        int ai[] = new int[datainputstream.readShort() + 1];
        for(int j = 0; j < ai.length; j++)
            ai[j] = datainputstream.readInt();
        // Offsets count from the end of the header, where the skip starts; a negative table reads
        // whatever follows the header.
        if(table >= 0)
            datainputstream.skip(ai[table]);
        if(table == 1 && stringTable == null)
        {
            // Three extra leading slots, left null.
            stringTable = new String[datainputstream.readShort() + 3];
            for(int k = 3; k < stringTable.length; k++)
                stringTable[k] = datainputstream.readUTF();
        } else
        {
            altStringTable = new String[datainputstream.readShort()];
            for(int l = 0; l < altStringTable.length; l++)
                altStringTable[l] = datainputstream.readUTF();
        }
        datainputstream.close();
    }
    catch(Exception exception)
    {
        exception.printStackTrace();
    }
}

/**
 * Reads level's record from scenes.bin at sceneOffsets[level]: string table index, flags, a short
 * that is not kept, scene count, scene byte offsets, the tile shorts, then hands the stream to
 * GameState.readScene.
 */
private static void loadScene(int level)
{
    DataInputStream datainputstream = null;
    try
    {
        datainputstream = new DataInputStream("".getClass().getResourceAsStream("/bin/scenes.bin"));
        datainputstream.skip(sceneOffsets[level]);
        stringIndex = datainputstream.readShort();
        sceneFlags = datainputstream.readInt();
        datainputstream.readShort();
        GameState.sceneCount = datainputstream.readShort();
        GameState.sceneIds = new short[GameState.sceneCount];
        int ai[] = new int[GameState.sceneCount + 1];
        GameState.sceneOffsets = new short[GameState.sceneCount + 1];
        GameState.sceneMasks = new long[GameState.sceneCount];
        for(int j = 0; j < ai.length; j++)
        {
            ai[j] = datainputstream.readInt();
            // Byte offsets halved give short indexes into tiles: offsets 0, 40 and 100 become 0,
            // 20 and 50, and tiles gets 50 shorts.
            GameState.sceneOffsets[j] = (short)(ai[j] >> 1);
        }

        GameState.tiles = new short[ai[GameState.sceneCount] >> 1];
        for(int k = 0; k < GameState.tiles.length; k++)
            GameState.tiles[k] = datainputstream.readShort();

        GameState.readScene(datainputstream);
        // Bit 0 of sceneFlags marks a flipped scene.
        GameState.flipped = (sceneFlags & 1) != 0;
        datainputstream.close();
    }
    catch(Exception exception)
    {
        exception.printStackTrace();
    }
}

/**
 * Game loop on the thread from start(): one synchronous repaint per pass, then a sleep that
 * stretches each pass to about 80 ms, roughly 12 frames a second.
 */
public final void run()
{
    do
    {
        // exitGame sets -2 after destroying the MIDlet, which ends this thread.
        if(screen == -2)
            break;
        frameStartTime = System.currentTimeMillis();
        if(!exitPending)
        {
            repaint();
            serviceRepaints();
            frameTime = System.currentTimeMillis() - frameStartTime;
            // Example: a 30 ms paint sleeps 50 ms; a paint over 80 ms, or a negative time after a
            // clock change, skips the sleep.
            if(frameTime >= 0L && frameTime <= 80L)
                try
                {
                    Thread.sleep(80L - frameTime);
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
        } else
        {
            // Second exitGame call: the first set exitPending, this one stops music and destroys
            // the MIDlet.
            exitGame();
        }
    } while(true);
}

/**
 * Adds the key's mask bit to KeyInput.keys, remembers the raw code, and passes the new set to
 * KeyInput.update.
 */
public final void keyPressed(int keyCode)
{
    KeyInput.keys |= KeyInput.mask(keyCode);
    lastKey = keyCode;
    if(DebugFlags.keys)
        System.out.print("press -----> ");
    KeyInput.update(KeyInput.keys);
}

public final void keyReleased(int keyCode)
{
    // Any release clears lastKey, even while another key is still held.
    lastKey = 0;
    KeyInput.keys &= ~KeyInput.mask(keyCode);
    if(DebugFlags.keys)
        System.out.print("release <----- ");
    KeyInput.update(KeyInput.keys);
}

/**
 * Counts the finished level, adds its scores[1] and scores[2] into the total scores[3], records
 * play time in seconds in scores[0], raises maxLevel and checkpoint, shows the stats screen and
 * saves progress.
 */
private static void advanceLevel()
{
    currentLevel++;
    SpriteBatch.clear();
    // After the last level the total enters the high-score table, which is saved at once, and the
    // checkpoint goes back to 0.
    if(currentLevel == levelCount)
    {
        GameState.scores[3] += GameState.scores[2] + GameState.scores[1];
        // scores[0] is set here only when currentLevel is at least maxLevel.
        if(currentLevel >= maxLevel)
            GameState.scores[0] = (int)((System.currentTimeMillis() - startTime) / 1000L);
        insertHighScore(GameState.scores[3]);
        saveScores();
        if(maxLevel < levelCount)
            maxLevel = levelCount;
        checkpoint = 0;
        setScreen(15);
    } else
    {
        // Example: 95000 ms since startTime gives 95.
        GameState.scores[0] = (int)((System.currentTimeMillis() - startTime) / 1000L);
        checkpoint = currentLevel;
        if(maxLevel < currentLevel + 1)
            maxLevel = currentLevel + 1;
        GameState.scores[3] += GameState.scores[2] + GameState.scores[1];
        setScreen(15);
    }
    // Saved after the counters change, so the stored checkpoint is the level to play next.
    saveProgress();
}

private static void shakeScreen(Graphics g)
{
    if(shaking)
    {
        g.translate(0, shakeOffset);
        // The alternating sign makes the view jump between +offset and -offset each frame.
        shakeOffset = -shakeOffset;
        // Post-decrement: with shakeTicks 3 the shake lasts 4 frames.
        if(shakeTicks-- == 0)
            shaking = false;
        repaintNeeded = true;
    }
}

/**
 * item is a menu item code, not a row index: 0 new game, 1 continue or resume, 2 help, 3 about, 4
 * scores, 5 options, 6 exit, 7 back to the main menu. It acts only when the select keys (20480)
 * are pressed.
 */
private static void handleMenuSelect(int item)
{
    if(KeyInput.pressed(20480))
    {
        frameCounter = -1;
        switch(item)
        {
        case 0:
        	// With a save present, new game asks first on screen 20; without one it goes straight
        	// to role select.
        	if(!noSaveData) {
        		setScreen(20);
        	} else {
        		setScreen(21);
        	}
            break;
        case 1:
        	// On the pause menu code 1 resumes play; on the main menu it continues from the
        	// checkpoint.
        	if(screen == 7) {
        		setScreen(6);
        	} else {
        		currentLevel = checkpoint;
        		setScreen(5);
        	}
            break;
        case 2:
        	setScreen(9);
            break;
        case 3:
        	setScreen(2);
            break;
        case 4:
        	setScreen(19);
            break;
        case 5:
        	setScreen(17);
            break;
        case 6:
            System.gc();
            // Exit goes to the confirm screen, and progress is saved on the way.
            setScreen(-1);
            saveProgress();
            break;

        case 7:
        	// Code 7 returns to the main menu with the level and stage reset.
        	setScreen(3);
            GameState.resetLevel(true);
            GameState.stage = 0;
            break;
        }
    }
}

/**
 * Fills a full-width band in one colour and resets the clip to the whole 240 by 320 screen, which
 * later drawing relies on.
 */
private static void fillRowBand(Graphics g, int color, int y, int height)
{
    g.setClip(0, y, 240, height);
    g.setColor(color);
    g.fillRect(0, y, 240, height);
    g.setClip(0, 0, 240, 320);
}

/**
 * Draws text with a one-pixel outline in the outline colour on all four sides; a negative outline
 * skips it. An x of -1 centres the text on 240 px; anchor is the Graphics anchor.
 */
private static void drawText(String text, int x, int y, int color, int outline, int anchor)
{
    // Example: a 100-pixel-wide string gets x = 70.
    if(x == -1)
        x = (240 - Fonts.main.stringWidth(text)) / 2;
    currentGraphics.setFont(Fonts.main);
    currentGraphics.setClip(0, 0, 240, 320);
    if(outline >= 0)
    {
        currentGraphics.setColor(outline);
        currentGraphics.drawString(text, x + 1, y, anchor);
        currentGraphics.drawString(text, x - 1, y, anchor);
        currentGraphics.drawString(text, x, y + 1, anchor);
        currentGraphics.drawString(text, x, y - 1, anchor);
    }
    currentGraphics.setColor(color);
    currentGraphics.drawString(text, x, y, anchor);
}

/**
 * Draws the soft-key labels on the bottom line: the left one anchored TOP|LEFT (20) at x 0, the
 * right one TOP|RIGHT (24) at x 240; a null label is skipped.
 */
private static void drawSoftKeys(String left, String right)
{
    if(left != null)
        drawText(left, 0, 320 - Fonts.lineHeight, textColor, shadowColor, 20);
    if(right != null)
        drawText(right, 240, 320 - Fonts.lineHeight, textColor, shadowColor, 24);
}

/**
 * Counts segments of s from index i: with flag, parts split by '|'; without it, chunks of j
 * characters, skipping a ',' right after a chunk. Example: "A|B|C" with flag gives 3, and an empty
 * string gives 1.
 */
private static int countTextPages(String s, int i, int j, boolean flag)
{
    int k = i;
    int i1 = s.length();
    int j1 = 0;
    do
    {
        if(flag)
        {
            for(; k < i1 && s.charAt(k) != '|'; k++);
        } else
        if((k += j) < i1)
        {
            if(s.charAt(k) == ',')
                k++;
        } else
        {
            k = i1;
        }
        j1++;
        if(k == i1)
            break;
        // Steps past the '|' so the next segment starts after it.
        if(flag)
            k++;
    } while(true);
    return j1;
}

private static boolean drawPagedText(String s, int i, int j, int k, int l, int i1, int j1, boolean flag, int k1, int l1)
{
    return drawPagedTextOn(currentGraphics, s, i, j, k, l, i1, j1, flag, k1, l1);
}

/**
 * Draws up to i1 segments of s from char i, one per 24-pixel row from y k at x j with anchor l,
 * split as countTextPages splits them with j1 as chunk length. Colour l1 (0 means white); font
 * small for k1 0, main for 1. Rows above y 0 are skipped, and it returns false once a row falls
 * below 320, else whether the final y is above the screen.
 */
private static boolean drawPagedTextOn(Graphics g, String s, int i, int j, int k, int l, int i1, int j1, boolean flag, int k1, int l1)
{
    if(l1 == 0)
    {
        l1 = 0xffffff;
        g.setColor(l1);
    } else
    {
        g.setColor(l1);
    }
    if(k1 == 0)
        g.setFont(Fonts.small);
    else
    if(k1 == 1)
        g.setFont(Fonts.main);
    int l2 = i;
    int i3 = s.length();
    for(; i1 > 0; i1--)
    {
        if(flag)
            while(l2 < i3 && s.charAt(l2) != '|') 
            {
                l2++;
                // Each consumed character also moves charsShown, so drawMessage's next call starts
                // after this page.
                charsShown++;
            }
        else
        if((l2 += j1) < i3)
        {
            if(s.charAt(l2) == ',')
            {
                l2++;
                charsShown++;
            }
        } else
        {
            l2 = i3;
        }
        // A row below the screen ends drawing early with false.
        if(k > 320)
            return false;
        if(k >= 0)
            drawTextSegment(g, s, i, l2, j, k, l, l1);
        // End of text: the rest of the count is not used.
        if(l2 == i3)
            return k < 0;
        k += 24;
        if(flag)
        {
            l2++;
            charsShown++;
        }
        i = l2;
    }
    return k < 0;
}

/**
 * Draws text[start, end) at (x, y) with the shadowColor outline; anchor bit 0x10 (TOP) is always
 * added.
 */
private static void drawTextSegment(Graphics g, String text, int start, int end, int x, int y, int anchor, int color)
{
    if(shadowColor >= 0)
    {
        currentGraphics.setColor(shadowColor);
        currentGraphics.drawSubstring(text, start, end - start, x + 1, y, anchor | 0x10);
        currentGraphics.drawSubstring(text, start, end - start, x - 1, y, anchor | 0x10);
        currentGraphics.drawSubstring(text, start, end - start, x, y + 1, anchor | 0x10);
        currentGraphics.drawSubstring(text, start, end - start, x, y - 1, anchor | 0x10);
    }
    currentGraphics.setColor(color);
    // The outline is drawn on currentGraphics and the text on g; every call in this class passes
    // currentGraphics as g.
    g.drawSubstring(text, start, end - start, x, y, anchor | 0x10);
}

/**
 * Exits in two calls: the first only sets exitPending, and the run loop then calls it again to
 * stop music and destroy the MIDlet.
 */
private static void exitGame()
{
    if(!exitPending)
    {
        exitPending = true;
    } else
    {
        stopTrack(currentTrack, true);
        CMIDlet.midlet.notifyDestroyed();
        // Ends the run loop: the host may keep the game's thread after the MIDlet is gone.
        screen = -2;
    }
}

/**
 * Steps the letterbox by bannerDirection and draws black bars on the top and bottom edges, their
 * heights derived from the clamped step.
 */
private static void drawLetterbox()
{
    if(bannerDirection == 1)
    {
        bannerProgress--;
        if(bannerProgress < 0)
        {
            bannerProgress = 0;
            bannerDirection = 0;
        }
    } else
    if(bannerDirection == -1)
    {
        bannerProgress += 2;
        if(bannerProgress > 32 && currentLevel == levelCount - 2);
    } else
    {
        bannerProgress = 0;
    }
    // Example: step 4 gives a top bar 64+48 = 112 and a bottom bar 32+64 = 96 pixels tall; step 8
    // gives 161 and 161, which together cover all 320.
    int i = bannerProgress <= 8 ? bannerProgress : 8;
    int j = 0x40 + (97 * i) / 8;
    int k = 0x20 + (129 * i) / 8;
    currentGraphics.setClip(0, 0, 240, 320);
    currentGraphics.setColor(0);
    currentGraphics.fillRect(0, 0, 240, j);
    currentGraphics.fillRect(0, 320 - k, 240, k);
    // The grey inner edge lines are drawn only below step 8.
    if(i != 8)
    {
        currentGraphics.setColor(0x414141);
        currentGraphics.drawLine(0, j, 240, j);
        currentGraphics.drawLine(0, (320 - k) - 1, 240, (320 - k) - 1);
        currentGraphics.setColor(0x6a6a6a);
        currentGraphics.drawLine(0, j + 1, 240, j + 1);
        currentGraphics.drawLine(0, (320 - k) - 2, 240, (320 - k) - 2);
    }
}

/**
 * Splits altStringTable[messageIndex] at its first '|': the leading decimal becomes messageId and
 * the rest messageText, so "12|Hello" gives 12 and "Hello". The entry must contain a '|'.
 */
private static void parseMessage()
{
    int i;
    for(i = 0; altStringTable[messageIndex].charAt(i) != '|'; i++);
    String s = altStringTable[messageIndex].substring(0, i);
    messageText = altStringTable[messageIndex].substring(i + 1, altStringTable[messageIndex].length());
    messageId = Integer.parseInt(s);
}

/**
 * Only sets the current colour to red; the id test returns in either case.
 */
private static void applyMessageStyle()
{
    currentGraphics.setColor(0xff0000);
    if(messageId <= 28 && messageId != -1)
        return;
}

/**
 * Shows the message run from messageIndex to lastMessageIndex over the game view, two '|' segments
 * per page in a 39-pixel band from y 281. Any key turns the page, then moves to the next entry,
 * and after the last page of lastMessageIndex returns to gameplay and clears the message state.
 */
private static void drawMessage(Graphics g)
{
    if(messageIndex == -1)
        return;
    parseMessage();
    // Pages are segments divided by 2, rounded up: 3 segments give 2 pages, 4 give 2.
    int i = countTextPages(messageText, 0, 0, true);
    int j;
    if(i % 2 == 0)
        j = i / 2;
    else
        j = i / 2 + 1;
    if(j > 0)
    {
    	// Drawn once per page, so charsShown advances exactly one page per key.
    	if(textNeedsRedraw)
        {
            gameState.draw(g);
            // The black band hides the previous page before the new one is drawn.
            fillRowBand(currentGraphics, 0, 281, 39);
            drawPagedText(messageText, charsShown, 19, 281, 4, 2, 11, true, 1, highlightColor);
            applyMessageStyle();
            textNeedsRedraw = false;
        }
        if(KeyInput.pressed())
        {
            if(pageIndex < j)
            {
                pageIndex++;
                textNeedsRedraw = true;
            } else
            if(pageIndex == j)
                if(messageIndex != lastMessageIndex)
                {
                    messageIndex++;
                    pageIndex = 1;
                    charsShown = 0;
                    textNeedsRedraw = true;
                } else
                if(messageIndex == lastMessageIndex)
                {
                    // Back to play; both indexes become -1, so drawMessage does nothing until a
                    // new run is set.
                    setScreen(6);
                    lastMessageIndex = messageIndex = -1;
                    messageText = null;
                    charsShown = 0;
                    pageIndex = 1;
                    messageId = -1;
                    textNeedsRedraw = true;
                }
        }
    }
}

/**
 * Writes (if write) or reads the single progress record in store "r". Without write, maxLevel and
 * checkpoint are set back to 1 and 0 before reading, so those values are what you get when nothing
 * is saved. noSaveData is true while no record exists; a write makes it false.
 */
private static void persistProgress(boolean write)
{
    RecordStore recordstore = null;
    if(!write)
    {
        maxLevel = 1;
        checkpoint = 0;
    }
    try
    {
        // Store named "r", created if it does not exist.
        recordstore = RecordStore.openRecordStore("r", true);
        RecordEnumeration recordenumeration = recordstore.enumerateRecords(null, null, false);
        // noSaveData reflects the store as it was before this call writes.
        if(recordenumeration.hasNextElement())
        {
            noSaveData = false;
        } else
        {
            noSaveData = true;
        }
        if(write)
        {
            // Record layout: maxLevel, checkpoint, difficulty, lives, the unlocks bytes, then
            // scores[3] as a big-endian int. With the four unlocks that resetProgress creates, the
            // int takes bytes 8 to 11 and the record is exactly 12 bytes.
            byte abyte0[] = new byte[12];
            int i = 0;
            abyte0[i++] = (byte)maxLevel;
            abyte0[i++] = (byte)checkpoint;
            abyte0[i++] = GameState.difficulty;
            abyte0[i++] = GameState.lives;
            for(int j = 0; j < GameState.unlocks.length; j++)
                abyte0[i++] = GameState.unlocks[j];

            writeInt(abyte0, i, GameState.scores[3]);
            // An existing record is overwritten in place; otherwise a new one is added.
            if(recordenumeration.hasNextElement())
                recordstore.setRecord(recordenumeration.nextRecordId(), abyte0, 0, 12);
            else
                recordstore.addRecord(abyte0, 0, 12);
            noSaveData = false;
        } else
        if(recordenumeration.hasNextElement())
        {
            byte abyte1[] = recordstore.getRecord(recordenumeration.nextRecordId());
            int k = 0;
            maxLevel = abyte1[k++];
            checkpoint = abyte1[k++];
            GameState.difficulty = abyte1[k++];
            GameState.lives = abyte1[k++];
            for(int l = 0; l < GameState.unlocks.length; l++)
                GameState.unlocks[l] = abyte1[k++];

            GameState.scores[3] = readInt(abyte1, k);
        }
        recordenumeration.destroy();
    }
    catch(Exception exception) { }
    // Any error above is ignored; when reading, maxLevel and checkpoint then keep the defaults set
    // at the top. The store is closed either way.
    try
    {
        if(recordstore != null)
            recordstore.closeRecordStore();
    }
    catch(Exception exception1) { }
}

/**
 * Puts progress back to a new game: level 0, stage 0, three lives, only the first unlock set and a
 * total score of 0. It does not save; callers call saveProgress when they need to.
 */
public static void resetProgress()
{
    maxLevel = 1;
    checkpoint = 0;
    currentLevel = 0;
    GameState.stage = 0;
    GameState.unlocks = new byte[] {
        1, 0, 0, 0
    };
    GameState.lives = 3;
    GameState.scores[3] = 0;
}

public static void saveProgress()
{
    persistProgress(true);
}

public static void restoreProgress()
{
    persistProgress(false);
}

private static void drawMenuItems(int items[])
{
    int j = items.length;
    for(int k = 0; k < j; k++)
    {
        // Rows 24 pixels apart, starting two rows below a centred block: with two items they sit
        // at y 136+48 = 184 and 208, anchored BOTTOM|HCENTER.
        int l = (320 - j * 24) / 2 + 24 * (k + 2);
        String s = stringTable[items[k]];
        // Lists are told apart by identity, so only these two arrays get values appended.
        if(items == optionItems)
        {
            if(k == 0)
                s += " : " + stringTable[musicOn ? 19 : 20];
            else
            if(k == 1)
                s += " : " + stringTable[vibrationOn ? 33 : 32];
        } else
        if(items == pauseOptionItems)
            s += " : " + stringTable[musicOn ? 19 : 20];
        if(cursor == k)
            drawText(s, 120, l, highlightColor, shadowColor, 33);
        else
            drawText(s, 120, l, textColor, shadowColor, 33);
    }

}

/**
 * Creates and realizes a MIDI player for every name in trackNames from /bin; a track that fails
 * stays null, and playTrack then skips it.
 */
public static void loadMusic()
{
    for(int i = 0; i < trackPlayers.length; i++)
        try
        {
            if(i > -1)
            {
                trackPlayers[i] = Manager.createPlayer("".getClass().getResourceAsStream("/bin/" + trackNames[i]), "audio/midi");
                trackPlayers[i].realize();
            } else
            {
                trackPlayers[i] = Manager.createPlayer("".getClass().getResourceAsStream("/bin/" + trackNames[i]), "audio/x-wav");
                trackPlayers[i].realize();
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }

}

/**
 * Starts track i looping after stopping the current one; it returns at once when music is off, the
 * player is null, or i is already playing.
 */
private static void playTrack(int i)
{
    if(!musicOn)
        return;
    // A track that is already playing is left as it is.
    if(trackPlayers[i] == null || trackPlayers[i].getState() == Player.STARTED)
        return;
    // The previous track is stopped, not closed, so it can start again later.
    if(currentTrack >= 0)
        stopTrack(currentTrack, true);
    // currentTrack changes only here, when a track is about to start, so showNotify restarts the
    // last track requested.
    currentTrack = i;
    try
    {
        if(i <= -1 && trackPlayers[i].getState() == Player.PREFETCHED)
            trackPlayers[i].deallocate();
        // A player not yet prefetched is realized and prefetched first; either branch then sets
        // the loop count and starts it.
        if(trackPlayers[i].getState() != Player.PREFETCHED)
        {
            trackPlayers[i].realize();
            trackPlayers[i].prefetch();
            // Every index in trackNames is at most 9, so tracks started here loop endlessly (loop
            // count -1).
            if(i <= 10)
                trackPlayers[i].setLoopCount(-1);
            else
                trackPlayers[i].setLoopCount(1);
            trackPlayers[i].start();
        } else
        {
            if(i <= 10)
                trackPlayers[i].setLoopCount(-1);
            else
                trackPlayers[i].setLoopCount(1);
            trackPlayers[i].start();
        }
    }
    catch(Exception exception)
    {
        exception.printStackTrace();
    }
}

/**
 * With keep, a playing track is only stopped and can start again. Without it, a playing player is
 * closed and cannot be used afterwards.
 */
private static void stopTrack(int track, boolean keep)
{
    try
    {
        // An index outside the array, such as the starting currentTrack of -1, throws inside the
        // try and is ignored, so the call does nothing.
        if(trackPlayers[track] == null)
            return;
        if(keep)
        {
            if(trackPlayers[track].getState() == Player.STARTED)
                trackPlayers[track].stop();
        } else
        if(trackPlayers[track].getState() == Player.STARTED)
            trackPlayers[track].close();
    }
    catch(Exception exception) { }
}

/**
 * Draws messageText with " x " and messageValue, centred at y 91 + messageTimer, so it rises one
 * pixel per gameplay frame; the text is dropped when the timer reaches 0.
 */
private static void updateMessage()
{
    messageTimer--;
    if(messageTimer == 0)
    {
        messageTimer = 0;
        messageValue = 0;
        messageText = null;
    }
    if(messageText != null)
        drawText(messageText + " x " + String.valueOf(messageValue), 120, 91 + messageTimer, textColor, shadowColor, 33);
}

/**
 * Puts score at the first place where it is at least the score there, moving lower entries down
 * and dropping the last one. A tie goes above the older entry. Returns the index, or -1 if the
 * score is not in the table.
 */
private static int insertHighScore(int score)
{
    int j = -1;
    int k = 0;
    for(; k < highScores.length; k++)
    {
        // Example: table 500, 300, 200 and score 300 stop at row 1 (300 >= 300), rows from 1 move
        // down one, and the new 300 goes above the old one.
        if(score < highScores[k])
            continue;
        // Copies from the end down to k, so no row is overwritten before it is moved; the last row
        // drops out.
        for(int i1 = highScores.length - 2; i1 >= k; i1--)
        {
            highScores[i1 + 1] = highScores[i1];
            highScoreNames[i1 + 1] = highScoreNames[i1];
        }

        highScores[k] = score;
        highScoreNames[k] = "MIG";
        nameBuffer.delete(0, nameBuffer.length());
        nameBuffer.insert(0, highScoreNames[k]);
        j = k;
        break;
    }

    newScoreIndex = j;
    return j;
}

/**
 * Copies the typed name into the new row; nothing happens when the score did not enter the table.
 */
private static void commitName()
{
	if (newScoreIndex >= 0) {
		highScoreNames[newScoreIndex] = nameBuffer.toString();
	}
}

/**
 * Draws ten rows starting two line heights below y, the name at x and the score at x+100, one line
 * height apart; the row being named is drawn by drawNameCursor.
 */
private static void drawHighScores(Graphics g, int x, int y)
{
    int rowY = y + Fonts.lineHeight * 2;
    for(int i1 = 0; i1 < highScores.length; i1++)
    {
        g.setColor(0xffffff);
        if(i1 == newScoreIndex)
        {
            drawNameCursor(g, x, rowY);
        } else
        {
            drawFontText(highScoreNames[i1], 0, highScoreNames[i1].length(), x, rowY);
        }
        g.setColor(0xffffff);
        drawFontText(String.valueOf(highScores[i1]), 0, String.valueOf(highScores[i1]).length(), x + 100, rowY);
        rowY += Fonts.lineHeight;
    }

}

/**
 * Edits nameBuffer from one key code: codes -4 and 5 move the cursor right, -3 and 2 left, both
 * wrapping; keys '0' to '9' write the next letter of that key at the cursor.
 */
private static void handleNameKey(int key)
{
    // Runs for every key, so a key without letters resets the letter cycle and the next digit
    // press starts at that digit's first letter.
    char c = nextKeypadChar(key);
    switch(key)
    {
    case -4: 
    case 5:
        nameCursor++;
        if(nameCursor > nameBuffer.length() - 1)
            nameCursor = 0;
        break;

    case -3: 
    case 2:
        nameCursor--;
        if(nameCursor < 0)
            nameCursor = nameBuffer.length() - 1;
        break;

    default:
        break;
    }
    // Example: pressing '2' three times writes A, then B, then C at the same position.
    if(c != 0)
        nameBuffer.setCharAt(nameCursor, c);
}

/**
 * Draws nameBuffer one letter at a time, 9 pixels apart, with the letter at nameCursor in red.
 */
private static void drawNameCursor(Graphics g, int i, int j)
{
    int k = i;
    for(int l = 0; l < nameBuffer.length(); l++)
    {
        if(l == nameCursor)
        {
            // blink: skip drawing the selected letter every tenth frame
            if(blinkCounter++ % 10 == 0)
            {
                k += 9;
                continue;
            }
            g.setColor(0xff0000);
        } else
        {
            g.setColor(0xffffff);
        }
        drawFontText(String.valueOf(nameBuffer.charAt(l)), 0, 1, k, j);
        k += 9;
    }

}

/**
 * Draws text[start, end) with the bitmap font, each glyph TOP|LEFT at x + index*10.
 */
public static void drawFontText(String text, int start, int end, int x, int y)
{
    for(int i1 = start; i1 < end; i1++)
    {
        char c1 = text.charAt(i1);
        int glyph;
        // Digits map to their own glyphs after the letters; any char not in fontChars shows as
        // glyph 0. Glyphs step 10 px by their string index, so start should be 0 when drawing a
        // whole string.
        if(c1 >= '0' && c1 <= '9')
            glyph = (c1 - '0') + digitCharOffset;
        else
            glyph = fontChars.indexOf(c1);
        if(glyph < 0)
            glyph = 0;
        // Example: '7' gives glyph 7 + 26 = 33.
        currentGraphics.drawImage(fontImages[glyph], x + i1 * 10, y, 20);
    }

}

/**
 * Returns the next letter for a keypad key, cycling through its smallKeypadMap string, or '\0' for
 * keys with no letters.
 */
private static final char nextKeypadChar(int key)
{
    int j = keypadIndex(key);
    if(j == -128 || j >= smallKeypadMap.length)
    {
        lastKeypadKey = -1;
        return '\0';
    }
    // A different key resets every cycle to -1, so it starts at its first letter.
    if(lastKeypadKey != j)
    {
        lastKeypadKey = j;
        for(int k = 0; k < keypadCycle.length; k++)
            keypadCycle[k] = -1;

    }
    keypadCycle[j]++;
    // Example: key '7' maps to "PQRS7"; a fifth press gives '7' and a sixth wraps back to 'P'.
    if(keypadCycle[j] > smallKeypadMap[j].length() - 1)
        keypadCycle[j] = 0;
    return smallKeypadMap[j].charAt(keypadCycle[j]);
}

/**
 * Maps key codes '0' to '9' to 0 to 9, '*' and '#' to 10 and 11, and anything else to -128.
 */
private static final int keypadIndex(int key)
{
    if('0' <= key && key <= '9')
        return key - '0';
    if(key == '*')
        return 10;
    // '*' and '#' return 10 and 11, past the end of the 10-entry keypad map: the caller gives no
    // letter for them.
    if(key == '#')
        return 11;
    else
        return -128;
}

/**
 * Stores j big-endian in bytes i to i+3; 300 gives 0, 0, 1, 44.
 */
private static void writeInt(byte abyte0[], int i, int j)
{
    abyte0[i++] = (byte)(0xff & j >> 24);
    abyte0[i++] = (byte)(0xff & j >> 16);
    abyte0[i++] = (byte)(0xff & j >> 8);
    abyte0[i] = (byte)(0xff & j);
}

/**
 * Reads back what writeInt stored; masking each byte with 0xff stops sign extension, so 0, 0, 1,
 * 44 gives 300.
 */
private static int readInt(byte abyte0[], int i)
{
    return ((abyte0[i++] & 0xff) << 24) | ((abyte0[i++] & 0xff) << 16) | ((abyte0[i++] & 0xff) << 8) | (abyte0[i] & 0xff);
}

private static void loadScores()
{
    try
    {
        // Opened once and left open for saveScores; created if missing.
        if(scoreStore == null)
            scoreStore = RecordStore.openRecordStore("score", true);
        // An empty store leaves the default names and zero scores.
        if(scoreStore.getNumRecords() == 0)
        {
            scoreStoreHasRecord = false;
        } else
        {
            scoreStoreHasRecord = true;
            // Record 1 holds ten UTF names, then ten ints.
            byte abyte0[] = scoreStore.getRecord(1);
            DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(abyte0));
            for(int i = 0; i < highScoreNames.length; i++)
                highScoreNames[i] = datainputstream.readUTF();

            for(int j = 0; j < highScores.length; j++)
                highScores[j] = datainputstream.readInt();

            datainputstream.close();
        }
    }
    catch(Exception exception)
    {
        exception.printStackTrace();
    }
}

/**
 * Serialises the ten names, then the ten scores, into record 1 of scoreStore, which loadScores
 * must have opened.
 */
private static void saveScores()
{
    try
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        for(int i = 0; i < highScoreNames.length; i++)
            dataoutputstream.writeUTF(highScoreNames[i]);

        for(int j = 0; j < highScores.length; j++)
            dataoutputstream.writeInt(highScores[j]);

        dataoutputstream.close();
        byte abyte0[] = bytearrayoutputstream.toByteArray();
        // The first save adds record 1; later saves overwrite it.
        if(!scoreStoreHasRecord)
        {
            scoreStore.addRecord(abyte0, 0, abyte0.length);
            scoreStoreHasRecord = true;
        } else
        {
            scoreStore.setRecord(1, abyte0, 0, abyte0.length);
        }
        bytearrayoutputstream.close();
    }
    catch(Exception exception)
    {
        exception.printStackTrace();
    }
}

/**
 * Returns the menu icon for an item code from the menu lists, or null for a code outside 0 to 7.
 */
private static Image getIconImage(byte item)
{
    switch(item)
    {
    case 0:
        return newGameImage;

    case 1:
        return continueImage;

    case 2:
        return helpImage;

    case 3:
        return aboutImage;

    case 4:
        return scoreImage;

    case 5:
        return optionImage;

    case 6:
        return exitImage;

    case 7:
        return midMenuImage;
    }
    return null;
}

/**
 * Moves the three menu lines by their speeds, drawing new random speeds every 20 frames. Lines
 * start at speed 0 and stay hidden until the first new speeds.
 */
private static void updateParticles()
{
    particleTimer--;
    if(particleTimer == 0)
    {
        particleTimer = 20;
        // randomFixed times 4.0 in 16.16, cut to its integer part, minus 2: a random 0.6 gives
        // 2.4, so 2-2 = 0. Speeds run from -2 to 2, with 2 only for exactly 1.0.
        for(int i = 0; i < particleSpeed.length; i++)
            particleSpeed[i] = (fixedMul(randomFixed(), 0x40000) >> 16) - 2;

    }
    for(int j = 0; j < particleY.length; j++)
    {
        particleY[j] += particleSpeed[j];
        // Crossing either edge clamps the line to it and reverses its speed.
        if(particleY[j] < particleMinY)
        {
            particleY[j] = particleMinY;
            particleSpeed[j] = -particleSpeed[j];
        }
        if(particleY[j] > particleMaxY)
        {
            particleY[j] = particleMaxY;
            particleSpeed[j] = -particleSpeed[j];
        }
    }

}

// 16.16 fixed-point multiply
private static int fixedMul(int i, int j)
{
    return (int)(((long)i * j) >> 16);
}

// random value in [0, 1] as 16.16 fixed point
private static int randomFixed()
{
    int i = random.nextInt();
    int j = i >= 0 ? i : -i;
    // Example: 0x3fffffff maps to about 32767, half of 65536 (1.0).
    return (int)((long)j * 65536L / 0x7fffffffL);
}

/**
 * Draws the main menu: cover and titles, the menu frame, then, once the frame is open, the visible
 * icon rows with selector arrows. It also handles cursor moves and choices, so input is read only
 * while effectsReady.
 */
private void drawMainMenu(Graphics g)
{
    if(coverImage == null)
        return;
    g.drawImage(coverImage, 0, 0, 20);
    g.drawImage(title1Image, 120, 5, 17);
    g.drawImage(title2Image, 120, title1Image.getHeight() - 10, 20);
    // Same top edge as the frame placed by setScreen(3).
    int i = 320 - menuHeight - 5;
    drawEffects(g);
    // 80 / 14 gives 5 visible rows.
    scrollVisible = (menuHeight / 14);
    byte abyte0[] = noSaveData && !useAltMenu ? menuItemsNoSave : menuItemsFull;
    if(abyte0 == null || !effectsReady)
        return;

    // The overlay is shown on every fifth frame.
    if(frameCounter % 5 == 0 && cover2Image != null)
        g.drawImage(cover2Image, 0, arrowY, 20);
    int j = i + 3;
    int k = scrollTop;
    while(k < scrollTop + scrollVisible && k < abyte0.length) 
    {
        g.setColor(0);
        g.drawImage(getIconImage(abyte0[k]), 120, j, 17);
        if(k == cursor)
        {
            int l = getIconImage(abyte0[k]).getWidth() >> 1;
            g.drawImage(selectorLeftImage, 120 - l - selectorLeftImage.getWidth(), j, 17);
            // The arrows sit just outside the icon's half width on both sides of x 120.
            g.drawImage(selectorRightImage, 120 + l + selectorRightImage.getWidth(), j, 17);
        }
        k++;
        j += 14;
    }
    moveCursor(abyte0.length);
    // The row index becomes an item code here, before handleMenuSelect acts on it.
    handleMenuSelect(abyte0[cursor]);
    drawParticles(g);
}

/**
 * Draws the pause menu over the frozen game view and handles its input like drawMainMenu, with
 * rows 14 pixels apart.
 */
private void drawPauseMenu(Graphics g)
{
    // paint's screen 7 case also calls drawEffects, so the pause frame advances two steps per
    // paint.
    drawEffects(g);
    // 106 / 14 gives 7 visible rows, more than the six pause items, so the list never scrolls.
    scrollVisible = (menuHeight / 14);
    // First row at 49+3 = 52, 6 pixels below the frame top of 46 set in setScreen(7).
    int i = ((208 - menuHeight) >> 1) - 2;
    byte abyte0[] = pauseMenuItems;
    if(abyte0 == null || !effectsReady)
        return;
    int j = i + 3;
    int k = scrollTop;
    while (k < scrollTop + scrollVisible && k < abyte0.length) 
    {
        g.setColor(0);
        g.drawImage(getIconImage(abyte0[k]), 120, j, 17);
        if(k == cursor)
        {
            int l = getIconImage(abyte0[k]).getWidth() >> 1;
            g.drawImage(selectorLeftImage, 120 - l - selectorLeftImage.getWidth(), j, 17);
            g.drawImage(selectorRightImage, 120 + l + selectorRightImage.getWidth(), j, 17);
        }
        k++;
        j += 14;
    }
    moveCursor(abyte0.length);
    handleMenuSelect(abyte0[cursor]);
}

/**
 * Loads, for the current screen, each image of its group that is still null, so repeat calls
 * reload nothing. Groups: 3 menu art and role pictures, 0 intro, 3 and 7 menu icons and frame
 * corners, 3, 18 and 19 the font, 6 gameplay, 23 ending.
 */
public static final void loadImages()
{
	if(screen == 3)
    {
        if(title1Image == null)
            title1Image = loadImage("/bin/title1");
        if(title2Image == null)
            title2Image = loadImage("/bin/title2");
        if(coverImage == null)
            coverImage = loadImage("/bin/cover");
        if(cover2Image == null)
            cover2Image = loadImage("/bin/cover2");
        if(selectorLeftImage == null)
            selectorLeftImage = loadImage("/bin/me_SelectorL");
        if(selectorRightImage == null)
            selectorRightImage = loadImage("/bin/me_SelectorR");
        if(role1Image == null)
            role1Image = loadImage("/bin/role1");
        if(role2Image == null)
            role2Image = loadImage("/bin/role2");
        if(leaderImage == null)
            leaderImage = loadImage("/bin/leader");
    }
    if(screen == 0)
    {
        if(skyImage == null)
            skyImage = loadImage("/bin/sky");
        if(cityImage == null)
            cityImage = loadImage("/bin/city");
        if(city1Image == null)
            city1Image = loadImage("/bin/city1");
        if(bigPlaneImage == null)
            bigPlaneImage = loadImage("/bin/bigplane");
        if(planeImage == null)
            planeImage = loadImage("/bin/plane");
        if(smallPlaneImage == null)
            smallPlaneImage = loadImage("/bin/smallplane");
    }
    if(screen == 3 || screen == 7)
    {
        if(newGameImage == null)
            newGameImage = loadImage("/bin/newgame");
        if(continueImage == null)
            continueImage = loadImage("/bin/continue");
        if(helpImage == null)
            helpImage = loadImage("/bin/help");
        if(aboutImage == null)
            aboutImage = loadImage("/bin/about");
        if(exitImage == null)
            exitImage = loadImage("/bin/exit");
        if(scoreImage == null)
            scoreImage = loadImage("/bin/score");
        if(optionImage == null)
            optionImage = loadImage("/bin/option");
        if(midMenuImage == null)
            midMenuImage = loadImage("/bin/midmenu");
        if(cornerBLImage == null)
            cornerBLImage = loadImage("/bin/me_CornerBL");
        if(cornerBRImage == null)
            cornerBRImage = loadImage("/bin/me_CornerBR");
        if(cornerTLImage == null)
            cornerTLImage = loadImage("/bin/me_CornerTL");
        if(cornerTRImage == null)
            cornerTRImage = loadImage("/bin/me_CornerTR");
    }
    // The font is cut into glyphs right after loading, and only once.
    if((screen == 19 || screen == 18 || screen == 3) && fontImage == null)
    {
        fontImage = loadImage("/bin/font");
        splitFontImage();
    }
    if(screen == 6)
    {
        if(bloodImage == null)
            bloodImage = loadImage("/bin/blood");
        if(bombImage == null)
            bombImage = loadImage("/bin/bomb");
        if(warningImage == null)
            warningImage = loadImage("/bin/warning");
        if(uiImage == null)
            uiImage = loadImage("/bin/ui");
    }
    if(screen == 23)
    {
        if(endPlaneImage == null)
            endPlaneImage = loadImage("/bin/endPlane");
        if(endSkyImage == null)
            endSkyImage = loadImage("/bin/endSky");
    }
    System.gc();
}

/**
 * Drops references to images of other screen groups so the collector can free them: on 3 the logo,
 * intro and ending images, on 6 the menu art and role pictures.
 */
private static void freeImages()
{
    if(screen == 3)
    {
        logoImage = null;
        city1Image = null;
        cityImage = null;
        skyImage = null;
        smallPlaneImage = null;
        planeImage = null;
        bigPlaneImage = null;
        endSkyImage = null;
        endPlaneImage = null;
    } else
    if(screen == 6)
    {
        leaderImage = null;
        role2Image = null;
        role1Image = null;
        coverImage = null;
        title2Image = null;
        title1Image = null;
    }
    System.gc();
}

/**
 * Loads name + ".png" from the JAR, or returns null after printing the error, so callers must
 * accept null.
 */
private static Image loadImage(String name)
{
    Image image = null;
    try
    {
        image = Image.createImage(name + ".png");
    }
    catch(Exception exception)
    {
        exception.printStackTrace();
    }
    return image;
}

/**
 * Puts a frame into the first idle slot with the given geometry, state and pulse value and returns
 * the slot, or -1 when all maxEffects slots are busy.
 */
public static int addEffect(int x, int y, int width, int height, int state, int color, int pulse)
{
    int found = -1;
    // Looks through the maxEffects slots. Returns the first free one, or -1.
    for(int slot = 0; slot < maxEffects; slot++)
    {
        if(effects[slot][0] != EFFECT_IDLE)
            continue;
        effects[slot][0] = state;
        effects[slot][1] = x;
        effects[slot][2] = y;
        effects[slot][3] = width;
        effects[slot][4] = height;
        effects[slot][5] = color;
        // Pulsing counts insets in pixels up to a quarter of the size; other states count 8-pixel
        // steps: 90 by 80 gives 45/8-1 = 4 and 40/8-1 = 4, so the frame starts 32 pixels in on
        // each side.
        if(effects[slot][0] == 4)
        {
            effects[slot][6] = width / 4 - 1;
            effects[slot][7] = height / 4 - 1;
        } else
        {
            effects[slot][6] = (width / 2) / 8 - 1;
            effects[slot][7] = (height / 2) / 8 - 1;
        }
        effects[slot][8] = pulse;
        found = slot;
        // Ends the loop after the first free slot.
        slot = maxEffects;
    }

    return found;
}

/**
 * Sets every slot idle at once, with no closing animation.
 */
public static void clearEffects()
{
    if(effects == null)
    {
        return;
    } else
    {
        for(int i = 0; i < maxEffects; i++)
            effects[i][0] = EFFECT_IDLE;

        return;
    }
}

/**
 * Starts the closing animation of every fully shown slot; opening or pulsing slots are left as
 * they are.
 */
private static void closeEffects()
{
    if(effects == null)
    {
        return;
    } else
    {
        for(int i = 0; i < maxEffects; i++)
            if(effects[i][0] == 1)
                effects[i][0] = EFFECT_CLOSING;

        return;
    }
}

/**
 * Draws and advances every slot once per call: opening slots shrink their inset by one 8-pixel
 * step, closing slots grow it, and pulsing slots move it by single pixels back and forth.
 */
private void drawEffects(Graphics g)
{
    g.setClip(0, 0, 240, 320);
    if(effects == null)
    {
        return;
    } else
    {
        for(int i = 0; i < maxEffects; i++)
            switch(effects[i][0])
            {
            case 1:
                drawFrame(g, effects[i][1], effects[i][2], effects[i][3], effects[i][4], 0);
                effectTimer++;
                // The counter rises once per shown slot, so with two shown slots effectsReady
                // comes after two paints.
                if(effectTimer > 3)
                    effectsReady = true;
                break;
                
            case 2:
                effectTimer = 0;
                effectsReady = false;
                for(int j = 0; j < effectSteps; j++)
                {
                    // Example, 90 by 80 opening from inset 4: drawn at insets 32, 24, 16 and 8,
                    // then state 1 at full size, so opening takes four calls.
                    int i1 = effects[i][6] * 8;
                    int j1 = effects[i][7] * 8;
                    // With several steps per call only the last one is drawn.
                    if(j == effectSteps - 1)
                        drawFrame(g, effects[i][1] + i1, effects[i][2] + j1, effects[i][3] - 2 * i1, effects[i][4] - 2 * j1, 0);
                    if(effects[i][6] > 0)
                        effects[i][6]--;
                    if(effects[i][7] > 0)
                        effects[i][7]--;
                    if(effects[i][6] == 0 && effects[i][7] == 0)
                        effects[i][0] = 1;
                }

                break;
                
            case EFFECT_CLOSING:
                effectTimer = 0;
                effectsReady = false;
                for(int k = 0; k < effectSteps; k++)
                {
                    int k1 = effects[i][6] * 8;
                    int l1 = effects[i][7] * 8;
                    if(k == effectSteps - 1)
                        drawFrame(g, effects[i][1] + k1, effects[i][2] + l1, effects[i][3] - 2 * k1, effects[i][4] - 2 * l1, 0);
                    if(effects[i][6] < (effects[i][3] / 2) / 8 - 1)
                        effects[i][6]++;
                    if(effects[i][7] < (effects[i][4] / 2) / 8 - 1)
                        effects[i][7]++;
                    // Closing ends when both counters are back at their starting values; 90 by 80
                    // closes in four calls.
                    if(effects[i][6] == (effects[i][3] / 2) / 8 - 1 && effects[i][7] == (effects[i][4] / 2) / 8 - 1)
                        effects[i][0] = EFFECT_IDLE;
                }

                break;
                
            case 4:
                effectTimer = 0;
                // Raises the step count for every slot until a setScreen sets it back to 1.
                effectSteps = 3;
                // Direction 0 grows the inset to a quarter of the size minus 1, then flips to 1,
                // which shrinks it back to 0 and flips to 0.
                if(effects[i][8] == 0)
                {
                    for(int l = 0; l < effectSteps; l++)
                    {
                        int i2 = effects[i][6];
                        int j2 = effects[i][7];
                        if(l == effectSteps - 1)
                            drawFrame(g, effects[i][1] + i2, effects[i][2] + j2, effects[i][3] - 2 * i2, effects[i][4] - 2 * j2, effects[i][0]);
                        if(effects[i][6] < effects[i][3] / 4 - 1)
                            effects[i][6]++;
                        if(effects[i][7] < effects[i][4] / 4 - 1)
                            effects[i][7]++;
                        if(effects[i][6] == effects[i][3] / 4 - 1 && effects[i][7] == effects[i][4] / 4 - 1)
                            effects[i][8] = 1;
                    }

                } else
                {
                    for(int i1 = 0; i1 < effectSteps; i1++)
                    {
                        int k2 = effects[i][6];
                        int l2 = effects[i][7];
                        if(i1 == effectSteps - 1)
                            drawFrame(g, effects[i][1] + k2, effects[i][2] + l2, effects[i][3] - 2 * k2, effects[i][4] - 2 * l2, effects[i][0]);
                        if(effects[i][6] > 0)
                            effects[i][6]--;
                        if(effects[i][7] > 0)
                            effects[i][7]--;
                        if(effects[i][6] == 0 && effects[i][7] == 0)
                            effects[i][8] = 0;
                    }

                }
                break;

           default:
                break;
            }

        return;
    }
}

/**
 * Draws a menu frame: a translucent or solid fill, two outline rings 4 and 3 pixels outside the
 * box (darker outside), then the four corner images centred on the corners. Mode 4 draws only the
 * corners.
 */
private static void drawFrame(Graphics g, int i, int j, int k, int l, int i1)
{
    int j1 = cornerTLImage.getWidth() >> 1;
    int k1 = cornerTLImage.getHeight() >> 1;
    if(i1 != 4) {
  
        if(useDirectGraphics)
        {
            DirectGraphics directgraphics = DirectUtils.getDirectGraphics(g);
            // 0x4f is the alpha byte of the ARGB colour, so the box is partly see-through.
            directgraphics.fillPolygon(new int[] {
                i, i + k, i + k, i
            }, 0, new int[] {
                j, j, j + l, j + l
            }, 0, 4, 0x4fbec9cc);
        } else
        {
            g.setColor(0xbec9cc);
            g.fillRect(i, j, k, l);
        }
        g.setColor(0x888888);
        g.drawLine(i, j - 4, i + k, j - 4);
        g.drawLine(i, j + l + 3, i + k, j + l + 3);
        g.drawLine(i - 4, j, i - 4, j + l);
        g.drawLine(i + k + 3, j, i + k + 3, j + l);
        g.setColor(0xd8d8d8);
        g.drawLine(i, j - 3, i + k, j - 3);
        g.drawLine(i, j + l + 2, i + k, j + l + 2);
        g.drawLine(i - 3, j, i - 3, j + l);
        g.drawLine(i + k + 2, j, i + k + 2, j + l);
    }
    // During gameplay the corners move by the camera offset unless the scene is flipped; the fill
    // and lines do not.
    if(screen == 6)
    {
        if(!GameState.flipped)
        {
            i -= GameState.cameraX;
            j -= GameState.cameraY;
        }
        g.drawImage(cornerTLImage, i - j1, j - k1, 20);
        g.drawImage(cornerBLImage, i - j1, (j + l) - k1, 20);
        g.drawImage(cornerTRImage, (i + k) - j1, j - k1, 20);
        g.drawImage(cornerBRImage, (i + k) - j1, (j + l) - k1, 20);
    } else
    {
        g.drawImage(cornerTLImage, i - j1, j - k1, 20);
        g.drawImage(cornerBLImage, i - j1, (j + l) - k1, 20);
        g.drawImage(cornerTRImage, (i + k) - j1, j - k1, 20);
        g.drawImage(cornerBRImage, (i + k) - j1, (j + l) - k1, 20);
    }
}

/**
 * Fills a j by k area with dark green and draws edge brackets, a 10-pixel grid and some marks. For
 * 240 by 320: gridX 7 plus half of 226 % 10 = 6 gives 10 and gridWidth 220, gridY 10 and
 * gridHeight 300, gridStep 64.
 */
private static void drawGrid(Graphics g, boolean flag, int i, int j, int k)
{
    gridOffset = 0;
    gridX = i + 7;
    gridY = gridOffset + 7;
    gridWidth = j - (gridX << 1);
    int l = gridWidth - (gridWidth / 10) * 10;
    gridX += l >> 1;
    gridWidth = ((j - (gridX << 1)) / 10) * 10;
    gridHeight = (k - (gridOffset << 1)) - 14;
    int i1 = gridHeight - (gridHeight / 10) * 10;
    gridY += i1 >> 1;
    gridHeight = ((k - (gridOffset << 1)) - 14) / 10 * 10;
    gridStep = (k - (gridOffset << 1)) / 5;
    g.setClip(0, 0, j, k);
    g.setColor(0x20920);
    g.fillRect(0, 0, j, k);
    int j1 = k / 8;
    // flag puts the top bracket k/8 lower (40 on 320) and keeps the centred gridY; without it the
    // bracket is at the top and gridY is 7.
    if(!flag)
    {
        gridY = 7;
        j1 = 0;
    }
    g.setColor(0x5020);
    g.drawLine(3, j1 + 3, 3, (j1 + 3) + gridStep);
    g.drawLine(j - 4, j1 + 3, j - 4, (j1 + 3) + gridStep);
    g.drawLine(3, j1 + 3, j - 4, j1 + 3);
    g.drawRect(2, (j1 + 3 + gridStep) + 5, 2, 2);
    g.drawLine(3, (gridY + gridHeight) + 3, 3, ((gridY + gridHeight) + 3) - gridStep);
    g.drawLine(j - 4, (gridY + gridHeight) + 3, j - 4, ((gridY + gridHeight) + 3) - gridStep);
    g.drawLine(3, (gridY + gridHeight) + 3, j - 4, (gridY + gridHeight) + 3);
    // The <= test includes the far edge: 31 lines for a height of 300.
    for(int k1 = 0; gridHeight >= 10 * k1; k1++)
    {
        g.setColor(0x0e3a0e);
        g.drawLine(gridX, gridY + 10 * k1, gridX + gridWidth, gridY + 10 * k1);
    }

    for(int l1 = 0; gridWidth >= 10 * l1; l1++)
    {
        g.setColor(0x0e3a0e);
        g.drawLine(gridX + 10 * l1, gridY, gridX + 10 * l1, gridY + gridHeight);
    }

    g.drawRect(5, j1 + 5, 6, 8);
    g.setColor(0);
    g.fillRect(6, j1 + 6, 5, 7);
    g.setColor(0x400100);
    g.drawLine(gridX + 15, gridY, gridX + 15, (gridY + gridHeight) - 10);
    g.drawLine(gridX + 10, (gridY + gridHeight) - 15, (gridX + gridWidth) - 15, (gridY + gridHeight) - 15);
    g.drawRect(gridX + 5, (gridY + gridHeight) - 10, 2, 3);
    for(int i2 = 0; i2 < 4; i2++)
        g.fillRect((gridX + 2) + i2 * 3, (gridY + 13) - i2 * 2, 2, 1 + i2 * 2);

}

/**
 * Covers the top i pixels and a bottom band in black, each edged with three light lines. On
 * screens 22 and 23 the bottom band starts at i plus the sky image's height; with i 84 and a
 * 150-pixel image it runs from y 234, 86 pixels tall.
 */
private static void drawBars(Graphics g, int i)
{
    fillRowBand(g, 0, 0, i);
    

    g.setColor(0xadc1c7);
    g.drawLine(0, i + 2, 240, i + 2);
    g.setColor(0xc4ccce);
    g.drawLine(0, i + 1, 240, i + 1);
    g.setColor(0xd9e2e5);
    g.drawLine(0, i, 240, i);
    
    if (screen == 22 || screen == 23) {
    	if ((skyImage != null) || (endSkyImage != null)) {
    		// The sky image's height is used on both screens.
    		i = i + skyImage.getHeight();
    		i = 320 - i;
    	}
    	fillRowBand(g, 0, 320 - i, i);
    	g.setColor(0xadc1c7);
    	g.drawLine(0, 320 - i, 240, 320 - i);
    	g.setColor(0xc4ccce);
    	g.drawLine(0, 320 - i - 1, 240, 320 - i - 1);
    	g.setColor(0xd9e2e5);
    	g.drawLine(0, 320 - i - 2, 240, 320 - i - 2);
    } else {
    	fillRowBand(g, 0, 320 - i, i);
    }
    
    g.setColor(0xadc1c7);
    g.drawLine(0, 320 - i, 240, 320 - i);
    g.setColor(0xc4ccce);
    g.drawLine(0, 320 - i - 1, 240, 320 - i - 1);
    g.setColor(0xd9e2e5);
    g.drawLine(0, 320 - i - 2, 240, 320 - i - 2);

}

/**
 * Draws bright ticks along every grid line, at random positions when flag is set, otherwise swept
 * by frameCounter. i 0 draws both sets, 1 only top and left ticks, 2 only bottom and right ones.
 */
private void drawScanlines(Graphics g, boolean flag, int i)
{
    drawVerticalTicks(flag, i);
    drawHorizontalTicks(flag, i);
}

private static void drawVerticalTicks(boolean flag, int i)
{
	for(int j = 0; gridWidth >= 10 * j; j++)
    {        
        if (flag) {       	
    		lineTopY = GameState.randomInt(1, 79) % 80 * GameState.randomInt(1, 4);
    		lineBottomY = 320 - (GameState.randomInt(1, 79) % 80 * GameState.randomInt(1, 4));
        } else {
        	// Example, frame 10: top ticks at y 40 and bottom ones at 280; they sweep 320 pixels
        	// in 80 frames.
        	lineTopY = frameCounter % 80 * 4;
        	lineBottomY = 320 - frameCounter % 80 * 4;
        }
        
    	if(i == 1 || i == 0) {
    		currentGraphics.setColor(0x428046);
			currentGraphics.drawLine(gridX + 10 * j, lineTopY - 8, gridX + 10 * j, lineTopY + 1);
			 
			currentGraphics.setColor(0x63bf69);
			currentGraphics.drawLine(gridX + 10 * j, lineTopY - 5, gridX + 10 * j, lineTopY + 1);
	        
			currentGraphics.setColor(0x84fe8c);
			currentGraphics.drawLine(gridX + 10 * j, lineTopY - 2, gridX + 10 * j, lineTopY);    		
    	}
    	
    	if(i == 2 || i == 0) {        	
			currentGraphics.setColor(0x84fe8c);
			currentGraphics.drawLine(gridX + 10 * j, lineBottomY - 8, gridX + 10 * j, lineBottomY + 1);
			 
			currentGraphics.setColor(0x63bf69);
			currentGraphics.drawLine(gridX + 10 * j, lineBottomY - 5, gridX + 10 * j, lineBottomY + 1);
	        
			currentGraphics.setColor(0x428046);
			currentGraphics.drawLine(gridX + 10 * j, lineBottomY - 2, gridX + 10 * j, lineBottomY + 1);    
    	}
    }

}

private static void drawHorizontalTicks(boolean flag, int i)
{
    for(int j = 0; gridHeight >= 10 * j; j++)
    {        
        if (flag) {
        	lineLeftX = GameState.randomInt(1, 59) % 60 * GameState.randomInt(1, 4);
        	lineRightX = 240 - (GameState.randomInt(1, 59) % 60 * GameState.randomInt(1, 4));
        } else {
        	// Example, frame 10: left ticks at x 40 and right ones at 200, a sweep every 60
        	// frames.
        	lineLeftX = frameCounter % 60 * 4;
        	lineRightX = 240 - frameCounter % 60 * 4;
        }
        
        if(i == 0 || i == 1) {
			currentGraphics.setColor(0x428046);
        	currentGraphics.drawLine(lineLeftX - 8, gridY + 10 * j, lineLeftX + 1, gridY + 10 * j);
        	
			currentGraphics.setColor(0x63bf69);
        	currentGraphics.drawLine(lineLeftX - 5, gridY + 10 * j, lineLeftX + 1, gridY + 10 * j);
        	
			currentGraphics.setColor(0x84fe8c);
        	currentGraphics.drawLine(lineLeftX - 2, gridY + 10 * j, lineLeftX, gridY + 10 * j);    		
        }
        if(i == 0 || i == 2) {
			currentGraphics.setColor(0x84fe8c);
        	currentGraphics.drawLine(lineRightX - 8, gridY + 10 * j, lineRightX + 1, gridY + 10 * j);
        	
			currentGraphics.setColor(0x63bf69);
        	currentGraphics.drawLine(lineRightX - 5, gridY + 10 * j, lineRightX + 1, gridY + 10 * j);
        	
			currentGraphics.setColor(0x428046);
        	currentGraphics.drawLine(lineRightX - 2, gridY + 10 * j, lineRightX + 1, gridY + 10 * j);    		
        }
    }

}

// splits on '|' and wraps lines wider than the given width
private static String[] wrapText(String text, Font font, int width)
{
    // Splits at '|' and also wherever the next character would push the line past width, so long
    // words are split mid-word.
    Vector vector = new Vector(10, 5);
    StringBuffer stringbuffer = new StringBuffer();
    int k = text.length();
    int j;
    for(j = 0; j < k; j++)
    {
        char ch = text.charAt(j);
        if(ch == '|')
        {
            vector.addElement(stringbuffer.toString());
            stringbuffer.delete(0, stringbuffer.length());
        } else
        {
            // The overflowing character starts the next line instead of ending this one.
            if(font.stringWidth(stringbuffer.toString()) + font.charWidth(ch) > width)
            {
                vector.addElement(stringbuffer.toString());
                stringbuffer.delete(0, stringbuffer.length());
            }
            stringbuffer.append(ch);
        }
    }

    if(j == k && stringbuffer.length() > 0)
        vector.addElement(stringbuffer.toString());
    int i1 = vector.size();
    // Returns null only for empty text; a lone '|' gives one empty line, and a trailing '|' adds
    // no empty line.
    if(i1 > 0)
    {
        String as[] = new String[i1];
        for(int j1 = 0; j1 < i1; j1++)
            as[j1] = (String)vector.elementAt(j1);

        return as;
    } else
    {
        return null;
    }
}

/**
 * Rewinds the typewriter state and drops the wrapped lines, so the next drawTextScroll wraps and
 * types its text from the start.
 */
private static void resetTextState()
{
    scrollPage = 0;
    lineIndex = 0;
    pageCount = 0;
    lineCount = 0;
    charIndex = 0;
    wrappedLines = null;
}

/**
 * Types text into a box three lines at a time, one character per call, with a blinking underline
 * cursor; earlier lines of the page are drawn whole. Returns true on the call the last page
 * completes; mode 0 then holds the last page, any other mode starts over.
 */
private static boolean drawTextScroll(Graphics g, String text, int x, int y, int width, int mode)
{
    if(text == null)
    {
        System.out.println("m_showString is null");
        return false;
    }
    // Wrapped once into the shared wrappedLines, so a change of text needs resetTextState first.
    if(wrappedLines == null)
        wrappedLines = wrapText(text, Fonts.main, width);
    lineCount = wrappedLines.length;
    // Pages of three lines, rounded up: 7 lines give 3 pages.
    pageCount = lineCount % 3 != 0 ? lineCount / 3 + 1 : lineCount / 3;
    int i1 = wrappedLines[lineIndex + scrollPage * 3].length();
    // The cursor blinks on even frames, placed after the typed text, as wide as 'A'.
    if(frameCounter % 2 == 0)
        g.fillRect(x + 4 + Fonts.main.stringWidth(wrappedLines[lineIndex + scrollPage * 3].substring(0, charIndex)), y + lineIndex * Fonts.lineHeight + Fonts.lineHeight, Fonts.main.charWidth('A'), 2);
    drawText(wrappedLines[lineIndex + scrollPage * 3].substring(0, charIndex), x, y + lineIndex * Fonts.lineHeight, textColor, shadowColor, 0x14);
    if(lineIndex > 0)
    {
        for(int j1 = 0; j1 < lineIndex; j1++)
            drawText(wrappedLines[j1 + scrollPage * 3], x, y + j1 * Fonts.lineHeight, textColor, shadowColor, 0x14);

    }
    // charIndex runs to the line length plus one, so a finished line stays for one call before the
    // next begins.
    if(charIndex <= i1)
        charIndex++;
    if(charIndex > i1)
    {
        charIndex = 0;
        lineIndex++;
        // Lines on the current page: 3, except on a last page holding lineCount % 3; 7 lines give
        // 3, 3 and 1.
        int k1 = lineCount >= (scrollPage + 1) * 3 ? 3 : lineCount % 3;
        if(lineIndex == k1 && scrollPage < pageCount)
        {
            lineIndex = 0;
            scrollPage++;
        }
        if(scrollPage == pageCount)
        {
            if(mode == 0)
            {
                textDone = true;
                // Mode 0 freezes on the last line of the last page, fully shown; later calls keep
                // returning true at the same place.
                scrollPage = pageCount - 1;
                lineIndex = k1 - 1;
                charIndex = i1;
            } else
            {
                textDone = true;
                scrollPage = 0;
                lineIndex = 0;
                charIndex = 0;
            }
            return true;
        }
    }
    return false;
}

/**
 * Draws each line one line height below the one before, all with the same anchor.
 */
private static void drawLines(String lines[], int x, int y, int color, int outline, int anchor)
{
    for(int j1 = 0; j1 < lines.length; j1++)
        drawText(lines[j1], x, y + Fonts.lineHeight * j1, color, outline, anchor);

}

/**
 * Moves the menu lines, then draws the moving ones across the menu width; lines at speed 0 stay
 * hidden.
 */
private static void drawParticles(Graphics g)
{
    if(particlesOn)
    {
        updateParticles();
        g.setColor(0x85aef2);
        for(int i = 0; i < particleY.length; i++)
            if(particleSpeed[i] != 0)
                g.drawLine(particleLeft, particleY[i], particleLeft + menuWidth - 1, particleY[i]);

    }
}

/**
 * Draws two thin translucent green strips across the screen at i + bandOffset, moving down one
 * pixel per call and jumping back to i after passing j.
 */
private static void drawWaves(Graphics g, int i, int j)
{
    DirectGraphics directgraphics = DirectUtils.getDirectGraphics(g);
    g.setColor(0x428046);
    // One strip spans the offset to one pixel below with alpha 0x8f; the other spans two pixels
    // above it with alpha 0x4f.
    directgraphics.fillPolygon(new int[] {
        0, 240, 240, 0
    }, 0, new int[] {
        i + bandOffset, i + bandOffset, (i + bandOffset) + 1, (i + bandOffset) + 1
    }, 0, 4, 0x8f428046);
    directgraphics.fillPolygon(new int[] {
        0, 240, 240, 0
    }, 0, new int[] {
        i + bandOffset, i + bandOffset, (i + bandOffset) - 2, (i + bandOffset) - 2
    }, 0, 4, 0x4f428046);
    bandOffset++;
    if(bandOffset > j)
        bandOffset = i;
}

/**
 * Draws a k by l ARGB overlay at (i, j) whose alpha moves 15 per call. With image null and flag1,
 * a black buffer is built once: flag true starts transparent and darkens to opaque black, flag
 * false starts opaque and clears.
 */
private static void drawFadedImage(Graphics g, Image image, int i, int j, int k, int l, boolean flag, boolean flag1)
{
    DirectGraphics directgraphics = DirectUtils.getDirectGraphics(g);
    // The buffer lasts until setScreen clears pixels, so on one screen each fade continues from
    // the alpha the previous fade reached.
    if(flag1 && pixels == null)
    {
        pixels = new int[k * l];
        for(int i1 = 0; i1 < pixels.length; i1++)
            if(flag)
                pixels[i1] &= 0;
            else
                pixels[i1] |= 0xff000000;

    } else
    if(image != null)
    {
        k = image.getWidth();
        l = image.getHeight();
        rawPixels = new int[k * l];
        image.getRGB(rawPixels, 0, k, 0, 0, k, l);
        pixels = new int[rawPixels.length];
        System.arraycopy(rawPixels, 0, pixels, 0, pixels.length);
        for(int j1 = 0; j1 < pixels.length; j1++)
            if(flag)
            {
                pixels[j1] |= 0;
                rawPixels[j1] |= 0xff000000;
            } else
            {
                pixels[j1] |= 0xff000000;
                rawPixels[j1] |= 0;
            }

    }
    int k1 = 0;
    for(int l1 = 0; l1 < pixels.length; l1++)
    {
        int i2 = (pixels[l1] & 0xff000000) >>> 24;
        if(flag1)
        {
            // 255 is exactly 17 steps of 15, so alpha moves between 0 and 255 and stays inside its
            // byte.
            if(flag)
            {
                if(flag1)
                    k1 = 255;
                if(i2 < k1)
                    pixels[l1] = ((i2 += 15) << 24) | (pixels[l1] & 0xffffff);
                continue;
            }
            k1 = 0;
            if(i2 > 0)
                pixels[l1] = ((i2 -= 15) << 24) | (pixels[l1] & 0xffffff);
            continue;
        }
        k1 = 255;
        if(flag)
        {
            if(i2 < 255)
                pixels[l1] = ((i2 += 15) << 24) | (pixels[l1] & 0xffffff);
            continue;
        }
        if(i2 > 255)
            pixels[l1] = ((i2 -= 15) << 24) | (pixels[l1] & 0xffffff);
    }

    // 8888 is DirectGraphics's ARGB int format, and true keeps the alpha channel.
    directgraphics.drawPixels(pixels, true, 0, k, i, j, k, l, 0, 8888);
}

/**
 * Shows the warning image on frames up to 4 of a 7-frame cycle and a red screen border on even
 * frames; it wraps the shared frameCounter itself.
 */
private static void drawBlinkFrame(Graphics g)
{
    if(warningImage != null)
    {
        if(frameCounter <= 4)
            g.drawImage(warningImage, 120, 91, 3);
        if(frameCounter > 6)
            frameCounter = 0;
    }
    if(frameCounter % 2 == 0)
    {
        g.setColor(0xff0000);
        g.drawRect(0, 0, 239, 319);
    }
}

/**
 * Cuts the font sheet into 10 by 10 glyphs, 18 per row: glyph 20 comes from x 20, y 10.
 */
private static void splitFontImage()
{
    for(int i = 0; i < fontImages.length; i++)
        try
        {
            fontImages[i] = Image.createImage(fontImage, i % 18 * 10, (i / 18) * 10, 10, 10, 0);
        }
        catch(Exception exception)
        {
            System.out.println("s_fontImage[" + i + "] is created Wrong ");
        }

}

/**
 * Shifts drawing down by dy; restoreView must be called with the same dy afterwards.
 */
private static void translateView(Graphics g, int dy)
{
    g.translate(0, dy);
}

private static void restoreView(Graphics g, int dy)
{
    g.translate(0, -dy);
    // After the shift is undone, 56-pixel bars cover the areas above and below the play view.
    drawBars(g, 56);
}

/**
 * Fills the score names with the default name and marks every keypad key as not yet pressed (-1),
 * so its first press gives index 0.
 */
static 
{
    for(int i = 0; i < highScoreNames.length; i++)
        highScoreNames[i] = "MIG";

    for(int j = 0; j < keypadCycle.length; j++)
        keypadCycle[j] = -1;

}
}
