/*
 * Plays level 0 and the flipped level 1 on the shared headless device: load() passes through the
 * menu and loading screen into play, screen 6, then tests press or hold keys and paint frames,
 * checking screens, GameState fields, scores and saved progress. Frame loops stop at a bound or
 * once the screen changes.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** A new game: the role choice, the level's load, play, dialogue, pause and game over. */
public class PlayTest extends GameTestBase
{

@Test
public void newGameWithoutASaveOpensTheRoleChoice()
{
    // Without saved progress, new game goes straight to the role choice, screen 21.
    GameScreen.noSaveData = true;
    GameScreen.setScreen(3);
    untilReady();
    press(-5);
    assertEquals(21, GameScreen.screen);
}

@Test
public void newGameWithASaveAsksFirstAndYesWipesTheProgress()
{
    GameScreen.noSaveData = false;
    GameScreen.setScreen(3);
    untilReady();
    press(-5);
    // With a save it first asks, screen 20; no goes back to the menu.
    assertEquals(20, GameScreen.screen);
    press(-7);
    assertEquals(3, GameScreen.screen);
    GameScreen.checkpoint = 1;
    GameState.lives = 1;
    GameScreen.setScreen(20);
    press(-5);
    assertEquals(21, GameScreen.screen);
    assertEquals(0, GameScreen.checkpoint);
    assertEquals(3, GameState.lives);
}

@Test
public void roleChoiceShowsTheGunFlashAndPicksTheRole() throws Exception
{
    GameScreen.setScreen(3);
    GameScreen.setScreen(21);
    untilReady();
    press(-7);
    for(int i = 0; i < 40 && GameScreen.screen == 21; i++)
        frame();
    assertEquals(3, GameScreen.screen);
    GameScreen.currentLevel = 0;
    GameScreen.setScreen(21);
    untilReady();
    boolean flash = false;
    // The first role's gun point is 12 px right of and 26 px above his feet at (22, 260).
    for(int i = 0; i < 4; i++)
    {
        frame();
        // Any of four paints may show the flash colour at the gun point.
        flash |= pixel(35, 234) == 0xffe040;
    }
    assertTrue(flash);
    press(-2);
    assertEquals(1, GameScreen.cursor);
    press(-5);
    for(int i = 0; i < 40 && GameScreen.screen == 21; i++)
        frame();
    assertEquals(5, GameScreen.screen);
    assertEquals(1, GameState.difficulty);
    untilPlay();
}

@Test
public void loadingTheFlippedLevelSavesItsCheckpointAndItIsWalkedLeft() throws Exception
{
    load(1, 1);
    assertEquals(6, GameScreen.screen);
    assertEquals(100, GameScreen.loadProgress);
    assertEquals("1|Radio: the city is close.|Hold on.", GameScreen.altStringTable[0]);
    RecordStore store = RecordStore.openRecordStore("r", true);
    // Byte 1 of the progress record is 1 once level 1 has loaded.
    assertEquals(1, store.getRecord(store.enumerateRecords(null, null, false).nextRecordId())[1]);
    assertTrue(GameState.flipped);
    // Hero type is 0x17 plus difficulty 1; x is 3 scenes × 240 − 40 = 680, the level's right end.
    assertEquals(0x18, GameState.hero.type);
    assertEquals(680, GameState.hero.x);
    pastOpening();
    // Left, since a flipped level is walked from its right end.
    walkToEnd(-3);
    assertEquals(15, GameScreen.screen);
}

@Test
public void playWalksFiresAndReachesTheEndOfTheLevel() throws Exception
{
    load(0, 0);
    GameState.lives = 50;
    frame();
    assertTrue(GameScreen.letterboxOn);
    assertTrue(GameState.chapter >= 0);
    // During the opening the left soft key does not pause: play stays on screen 6.
    press(-6);
    assertEquals(6, GameScreen.screen);
    pastOpening();
    assertEquals(-1, GameState.chapter);
    boolean hint = false;
    boolean warning = false;
    boolean dialogue = false;
    int camera = 0;
    game.keyPressed(-4);
    for(int i = 0; i < 600 && GameScreen.screen != 15; i++)
    {
        // Fire is released every frame, so each fourth frame counts as a new press.
        if(i % 4 == 0)
            game.keyPressed(-5);
        frame();
        game.keyReleased(-5);
        hint |= GameState.hint;
        warning |= GameState.flash;
        dialogue |= GameScreen.screen == 14;
        camera = Math.max(camera, GameState.cameraX);
    }
    game.keyReleased(-4);
    assertTrue(hint && warning && dialogue);
    // The view stops at the level's width less 240, so level 0 has 4 scenes: 4 × 240 − 240 = 720.
    assertEquals(720, camera);
    assertTrue(GameState.scores[1] >= 100);
    assertTrue(GameState.scores[2] > 0);
    assertEquals(15, GameScreen.screen);
    assertEquals(1, GameScreen.currentLevel);
}

@Test
public void aShotKillsTheEnemyAndShowsThePopup() throws Exception
{
    load(0, 0);
    pastOpening();
    press(-5);
    // The shot flies 12 px a frame; 15 frames let it reach the first enemy, worth 100.
    frames(15);
    assertEquals(100, GameState.scores[1]);
    assertEquals("Kill", GameScreen.messageText);
    assertEquals(1, GameScreen.messageValue);
}

@Test
public void anEnemyReachingTheHeroTakesALifeAndShakesTheView() throws Exception
{
    load(0, 0);
    GameState.lives = 3;
    pastOpening();
    // No keys: the first enemy walks at the hero 2 px a frame until it hits him.
    for(int i = 0; i < 100 && GameState.lives == 3; i++)
        frame();
    assertEquals(2, GameState.lives);
    assertTrue(GameScreen.shaking);
}

@Test
public void noLivesLeftShowsGameOverAndBackGivesFullLives() throws Exception
{
    load(0, 0);
    GameState.lives = 1;
    pastOpening();
    for(int i = 0; i < 100 && GameScreen.screen == 6; i++)
        frame();
    assertEquals(12, GameScreen.screen);
    press(-7);
    assertEquals(3, GameScreen.screen);
    assertEquals(3, GameState.lives);
}

@Test
public void dialogueShowsTheLevelsLinesPageByPage() throws Exception
{
    load(0, 0);
    GameState.lives = 50;
    pastOpening();
    // Walking right stops when the dialogue, screen 14, takes over from play.
    hold(-4, 300);
    assertEquals(14, GameScreen.screen);
    frame();
    assertEquals("Radio: the road ahead is mined.|Watch the sky.", GameScreen.messageText);
    press(-5);
    // Each fire turns a page; after the last, play resumes and messageIndex is -1.
    assertEquals(1, GameScreen.messageIndex);
    press(-5);
    assertEquals(6, GameScreen.screen);
    assertEquals(-1, GameScreen.messageIndex);
}

@Test
public void pauseComesFromTheSoftKeyOrHidingAndItsMenuComesBack() throws Exception
{
    load(0, 0);
    pastOpening();
    press(-6);
    assertEquals(7, GameScreen.screen);
    untilReady();
    press(-5);
    assertEquals(6, GameScreen.screen);
    game.hideNotify();
    game.showNotify();
    assertEquals(7, GameScreen.screen);
    untilReady();
    // The third item opens help, 9, whose back returns to pause, not the menu.
    press(-2);
    press(-2);
    press(-5);
    assertEquals(9, GameScreen.screen);
    press(-7);
    assertEquals(7, GameScreen.screen);
    untilReady();
    // The fifth item opens options, 17, and the second leaves for the main menu.
    for(int i = 0; i < 4; i++)
        press(-2);
    press(-5);
    assertEquals(17, GameScreen.screen);
    press(-7);
    assertEquals(7, GameScreen.screen);
    untilReady();
    press(-2);
    press(-5);
    assertEquals(3, GameScreen.screen);
}
}
