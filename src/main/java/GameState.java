import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The level in play. A level is sceneCount scenes of 240 px in a row; the tiles of scene k are
 * pairs (state, x), objects placed x px into the scene that appear once the scene comes into
 * view. The state table gives each state its animation (slots), its kind (slotKinds: 1 enemy, 2
 * target, 3 bomb, 4 dialogue) and its hit points (slotFlags). Bit 0 of a scene's mask opens it
 * with the letterbox as chapter sceneIds[k].
 */
public final class GameState
{

/**
 * The left edge of the view in level px, from 0 to sceneCount * 240 - 240.
 */
public static int cameraX;

public static int cameraY;

public static int chapter = -1;

public static int stage;

/**
 * The role chosen, counting from 0. It is added to the hero's state and picks the gun flash row.
 */
public static byte difficulty;

/**
 * resetLevel(true) sets it back to 3. A hit that leaves 0 or fewer opens screen 12.
 */
public static byte lives = 3;

public static boolean flash;

public static int flashTimer;

public static boolean hint;

public static int hintTimer;

// 0 elapsed seconds, 1 score, 2 time bonus, 3 total
public static int scores[] = new int[4];

public static int levelTimes[];

public static int statsX = 40;

public static int statsY = 100;

// The role's place for the hero on the screen: x from [0] to [2]; the view keeps him at [0].
public static int hudPositions[] = {40, 200, 110, 285};

public static Animation animations[];

public static byte slots[];

public static byte slotKinds[];

public static byte slotFlags[];

public static short tiles[];

public static short tilesCopy[];

public static int sceneCount;

public static short sceneIds[];

/**
 * Scene k's pairs in tiles run from sceneOffsets[k] to sceneOffsets[k + 1], so the array needs
 * sceneCount + 1 entries.
 */
public static short sceneOffsets[];

/**
 * Only bit 0 is read here.
 */
public static long sceneMasks[];

public static boolean flipped;

public static byte unlocks[] = {1, 0, 0, 0};

public static Actor hero;

private static final int GROUND = 180;

private static Vector objects = new Vector(8);

// bit k: scene k has come into view
private static long scenesShown;

private static int shotX;

/**
 * -1 means no shot is in flight.
 */
private static int shotY = -1;

private static int shotDirection;

private static int bombX;

/**
 * -1 means no bomb is falling.
 */
private static int bombY = -1;

private static int bloodX;

private static int bloodTimer;

public GameState(GameScreen gamescreen)
{
    // The hero is static and shared, so each new GameState replaces him.
    hero = new Actor(0, 40, GROUND);
}

/**
 * One frame of play: the opening, the hero, his shot, the scenes coming into view, the objects,
 * the bomb and the end of the level.
 */
public static void tick()
{
    // Counted before the opening check, so animations keep running while the bars move.
    Animation.drawIndex++;
    if(bloodTimer > 0)
        bloodTimer--;
    if(GameScreen.letterboxOn)
    {
        // The bars close, stay shut a while and open again; play waits until they are open.
        if(GameScreen.bannerDirection == -1 && GameScreen.bannerProgress >= 32)
            GameScreen.bannerDirection = 1;
        else
        if(GameScreen.bannerDirection == 0)
        {
            GameScreen.letterboxOn = false;
            chapter = -1;
        }
        return;
    }
    // Three scenes make a level 720 px wide, and the view then moves from 0 to 480.
    int levelWidth = sceneCount * 240;
    // Left wins when left and right are held together.
    if((KeyInput.keys & 4) != 0)
    {
        // The hero stays at least 10 px inside each end of the level.
        hero.x = Math.max(10, hero.x - 4);
        hero.mirrored = true;
    } else
    if((KeyInput.keys & 8) != 0)
    {
        hero.x = Math.min(levelWidth - 10, hero.x + 4);
        hero.mirrored = false;
    }
    // State 1 walks and state 0 stands. A shot below overrides this with 2 for the frame.
    hero.setState((KeyInput.keys & 12) != 0 ? 1 : 0);
    // The view keeps the hero at his role's place, mirrored in a flipped level.
    cameraX = Math.max(0, Math.min(levelWidth - 240, hero.x - (flipped ? 240 - hudPositions[0] : hudPositions[0])));
    // A shot moves 12 px a frame and blocks the next one until it leaves the view.
    if(shotY >= 0)
    {
        shotX += shotDirection * 12;
        if(shotX < cameraX || shotX > cameraX + 240)
            shotY = -1;
    } else
    if(KeyInput.pressed(16384))
    {
        // Point 0 of action 2 is the gun. Its dx is turned round by the shot's direction.
        Anchor.offset = animations[slots[hero.type]].getOffset(2, Animation.drawIndex, 0);
        shotDirection = hero.mirrored ? -1 : 1;
        shotX = hero.x + shotDirection * Anchor.offset[0];
        shotY = hero.y + Anchor.offset[1];
        hero.setState(2);
        // The flash is centred on the muzzle, in screen coordinates.
        SpriteBatch.add(Tiles.frames[Tiles.layout[0][difficulty * 20][0]], shotX - cameraX, shotY, hero.mirrored, true);
    }
    // A scene shows once its 240 px overlap the view. scenesShown keeps it from placing its
    // objects twice.
    for(int j = 0; j < sceneCount; j++)
        if((scenesShown & 1L << j) == 0L && j * 240 < cameraX + 240 && (j + 1) * 240 > cameraX)
            showScene(j);
    // The loop runs backwards, so removing element k leaves the elements still to visit in place.
    for(int k = objects.size() - 1; k >= 0; k--)
    {
        Actor actor = (Actor)objects.elementAt(k);
        int distance = hero.x - actor.x;
        byte kind = slotKinds[actor.type];
        // The continue comes before the hit test, so shots pass over kinds 3 and 4.
        if(kind >= 3)
        {
            // Bombs and dialogue wait for the hero to reach them.
            if(Math.abs(distance) < 16)
            {
                objects.removeElementAt(k);
                if(kind == 3)
                {
                    // The warning flashes while the bomb falls on the place the hero was.
                    bombX = hero.x;
                    bombY = 0;
                    flash = true;
                    flashTimer = 16;
                } else
                {
                    GameScreen.messageIndex = 0;
                    GameScreen.lastMessageIndex = GameScreen.altStringTable.length - 1;
                    GameScreen.setScreen(14);
                }
            }
            continue;
        }
        // Only x is compared. The shot is spent on the first object within 10 px, counting from
        // the end of the list.
        if(shotY >= 0 && Math.abs(shotX - actor.x) < 10)
        {
            shotY = -1;
            // An actor whose table hp is 0 still dies on the first hit.
            if(--actor.hp <= 0)
            {
                objects.removeElementAt(k);
                // Kills close together count up in one popup.
                scores[1] += 100;
                GameScreen.messageText = "Kill";
                GameScreen.messageValue++;
                GameScreen.messageTimer = 20;
                continue;
            }
        }
        if(kind == 1)
        {
            // Enemies walk at the hero; one that reaches him is spent on the hit.
            actor.x += distance > 0 ? 2 : -2;
            actor.mirrored = distance < 0;
            actor.setState(1);
            // distance was measured before this step.
            if(Math.abs(distance) < 12)
            {
                objects.removeElementAt(k);
                hit(hero.x);
            }
        }
    }
    // The bomb falls 8 px a frame, so it reaches the ground at 184 after 23 frames.
    if(bombY >= 0)
    {
        bombY += 8;
        if(bombY >= GROUND)
        {
            bombY = -1;
            // The hero must be within 24 px of the place where he stood when the bomb dropped.
            if(Math.abs(hero.x - bombX) < 24)
                hit(bombX);
        }
    }
    // This runs every frame, so levelEndPending is set again while the hero stays at the end.
    endLevel();
}

/**
 * Marks the scene shown, may start its opening, and places its objects on the ground.
 */
private static void showScene(int scene)
{
    // A long holds 64 scenes. For scene 64 the shift wraps back to bit 0.
    scenesShown |= 1L << scene;
    if((sceneMasks[scene] & 1L) != 0L)
    {
        chapter = sceneIds[scene];
        GameScreen.letterboxOn = true;
        GameScreen.bannerDirection = -1;
        GameScreen.bannerProgress = 0;
    }
    for(int j = sceneOffsets[scene]; j < sceneOffsets[scene + 1]; j += 2)
    {
        Actor actor = new Actor(tiles[j], scene * 240 + tiles[j + 1], GROUND);
        actor.hp = slotFlags[actor.type];
        objects.addElement(actor);
        if(slotKinds[actor.type] == 2)
        {
            // A target shows the hint, a pulsing panel round it; panels on screen 6 are placed
            // in the level, but in a flipped level on the screen.
            hint = true;
            hintTimer = 40;
            GameScreen.clearEffects();
            // A 40 x 50 panel, centred on the target's x and standing on the ground.
            GameScreen.addEffect((flipped ? actor.x - cameraX : actor.x) - 20, GROUND - 50, 40, 50, 4, 0, 0);
        }
    }
}

/**
 * Takes a life, shakes the view for 6 ticks and shows blood at x for 8 frames.
 */
private static void hit(int x)
{
    lives--;
    GameScreen.shaking = true;
    GameScreen.shakeTicks = 6;
    GameScreen.shakeOffset = 3;
    bloodX = x;
    bloodTimer = 8;
    if(lives <= 0)
        GameScreen.setScreen(12);
}

public final void draw(Graphics g)
{
    g.setColor(0x1c2a1c);
    // The play area is 240 x 208, and the ground is the strip below 180.
    g.fillRect(0, 0, 240, 208);
    g.setColor(0x3a5a3a);
    g.fillRect(0, GROUND, 240, 208 - GROUND);
    // Posts every 60 px of the level, so that the view's movement shows.
    g.setColor(0x5a7a5a);
    // With cameraX 130 the posts fall at -10, 50, 110, 170 and 230.
    for(int i = -(cameraX % 60); i < 240; i += 60)
        g.drawLine(i, GROUND, i, 207);
    for(int j = 0; j < objects.size(); j++)
    {
        Actor actor = (Actor)objects.elementAt(j);
        // Bombs and dialogue objects are never drawn.
        if(slotKinds[actor.type] <= 2)
            animations[slots[actor.type]].draw(g, actor.state, Animation.drawIndex, actor.x - cameraX, actor.y, actor.mirrored);
    }
    animations[slots[hero.type]].draw(g, hero.state, Animation.drawIndex, hero.x - cameraX, hero.y, hero.mirrored);
    if(shotY >= 0)
    {
        g.setColor(0xffff00);
        g.fillRect(shotX - cameraX - 2, shotY - 1, 4, 2);
    }
    if(bombY >= 0)
        g.drawImage(GameScreen.bombImage, bombX - cameraX, bombY, Graphics.BOTTOM | Graphics.HCENTER);
    if(bloodTimer > 0)
        g.drawImage(GameScreen.bloodImage, bloodX - cameraX, GROUND - 20, Graphics.VCENTER | Graphics.HCENTER);
    // Flushing before drawing means this frame shows the sprites added since the last flush.
    SpriteBatch.flush();
    SpriteBatch.draw(g);
}

/**
 * Anchors 20, 17 and 24 are top left, top centre and top right. The role is shown counting from 1.
 */
public static void drawHud(Graphics g, int shownStage, int role, int shownLives)
{
    if(GameScreen.uiImage != null)
        g.drawImage(GameScreen.uiImage, 0, 0, 20);
    g.setFont(Fonts.small);
    g.setColor(0xffffff);
    g.drawString("Stage " + shownStage, 4, 2, 20);
    g.drawString("Role " + (role + 1), 120, 2, 17);
    g.drawString("Lives " + shownLives, 236, 2, 24);
    g.drawString("Score " + scores[1], 4, 2 + Fonts.small.getHeight(), 20);
}

/**
 * Clears the level's play; with wholeRun also the run's: lives and scores start again.
 */
public static void resetLevel(boolean wholeRun)
{
    if(wholeRun)
    {
        lives = 3;
        for(int i = 0; i < scores.length; i++)
            scores[i] = 0;
    }
    // scenesShown is cleared as well, so every scene places its objects again.
    objects.removeAllElements();
    scenesShown = 0L;
    shotY = -1;
    bombY = -1;
    bloodTimer = 0;
    chapter = -1;
    flash = false;
    hint = false;
    GameScreen.letterboxOn = false;
    cameraX = 0;
}

/**
 * Starts the loaded level, shown as stage currentLevel + firstStage; its time runs from now.
 */
public static void startLevel(int firstStage)
{
    stage = GameScreen.currentLevel + firstStage;
    // Score and time bonus start at 0 with each level. Elapsed seconds and total are kept.
    scores[1] = 0;
    scores[2] = 0;
    GameScreen.startTime = System.currentTimeMillis();
}

/**
 * Ends the level once the hero reaches its far end; the time bonus is 10 points for each second
 * left of the level's time.
 */
public static void endLevel()
{
    // Unflipped, a 3-scene level ends at x 700 or more. Flipped, it ends at x 20 or less.
    if(flipped ? hero.x > 20 : hero.x < sceneCount * 240 - 20)
        return;
    // For example, 90 s allowed with 75 s gone leaves 15 s, which give 150 points.
    int secondsLeft = levelTimes[GameScreen.currentLevel] - (int)((System.currentTimeMillis() - GameScreen.startTime) / 1000L);
    scores[2] = secondsLeft > 0 ? secondsLeft * 10 : 0;
    GameScreen.levelEndPending = true;
}

public static int randomInt(int low, int high)
{
    // Both ends are included: randomInt(1, 6) gives 1 to 6. A high below low throws.
    return low + GameScreen.random.nextInt(high - low + 1);
}

/**
 * Sets the hero of the loaded level at its start, facing into the level: a flipped level is
 * walked from its right end with the flipped heroes' states.
 */
public static void placeHero()
{
    tilesCopy = new short[tiles.length];
    // Flipped states start 0x17 past the unflipped ones, so role 1 in a flipped level is 0x18.
    hero.type = (flipped ? 0x17 : 0) + difficulty;
    // For three scenes, 720 - 40 = 680.
    hero.x = flipped ? sceneCount * 240 - 40 : 40;
    hero.mirrored = flipped;
    hero.setState(0);
}

/**
 * Reads the rest of a level's entry in scenes.bin: per scene its id (short) and mask (long), then
 * the level's time in seconds (short).
 */
public static void readScene(DataInputStream datainputstream) throws IOException
{
    for(int i = 0; i < sceneCount; i++)
    {
        sceneIds[i] = datainputstream.readShort();
        sceneMasks[i] = datainputstream.readLong();
    }
    // Made on the first level read and sized for all levels. Each later read fills only its own
    // entry.
    if(levelTimes == null)
        levelTimes = new int[GameScreen.levelCount];
    levelTimes[GameScreen.currentLevel] = datainputstream.readShort();
}
}
