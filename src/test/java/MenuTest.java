/*
 * Runs the start-up and main menu screens on the shared headless device by pressing keys and
 * painting frames, checking screen numbers, cursor, wrapped text, record stores and pixels. Keys
 * follow KeyInput's codes: -1 up, -2 down, -3 left, -4 right, -5 fire, -6 and -7 the left and
 * right soft keys; -7 mostly goes back to the menu, screen 3.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The start, the main menu and the screens it opens. */
public class MenuTest extends GameTestBase
{

@Test
public void startYesTurnsMusicOnAndTheIntroEndsInTheMenu() throws Exception
{
    // Brings back the sound question: the class setup already answered it once.
    boot();
    assertEquals("Enable sound?", GameScreen.wrappedLines[0]);
    press(-6);
    assertTrue(GameScreen.musicOn);
    assertEquals(22, GameScreen.screen);
    // 181 frames let the intro end by itself in the menu.
    frames(181);
    assertEquals(3, GameScreen.screen);
}

@Test
public void startNoLeavesMusicOffAndTheLeftSoftKeySkipsTheIntro() throws Exception
{
    boot();
    press(-7);
    assertFalse(GameScreen.musicOn);
    assertEquals(22, GameScreen.screen);
    frames(5);
    press(-6);
    assertEquals(3, GameScreen.screen);
}

@Test
public void menuScrollsItsIconsAndSelectOpensTheItem()
{
    GameScreen.noSaveData = true;
    GameScreen.setScreen(3);
    untilReady();
    // Six items, five rows shown: the sixth scrolls the list.
    for(int i = 0; i < 5; i++)
        press(-2);
    assertEquals(5, GameScreen.cursor);
    // Cursor 5 is the sixth item; with five rows shown the top row moves to 1.
    assertEquals(1, GameScreen.scrollTop);
    // Up to the fifth item, which opens the options screen, 17.
    press(-1);
    press(-5);
    assertEquals(17, GameScreen.screen);
}

@Test
public void helpHasTwoPagesFlippedByLeftAndRight()
{
    GameScreen.setScreen(3);
    GameScreen.setScreen(9);
    frame();
    assertEquals("Help 1/2", GameScreen.wrappedLines[0]);
    press(-4);
    frame();
    assertEquals("Help 2/2", GameScreen.wrappedLines[0]);
    press(-3);
    frame();
    assertEquals("Help 1/2", GameScreen.wrappedLines[0]);
    press(-7);
    assertEquals(3, GameScreen.screen);
}

@Test
public void aboutScrollsUpAndStartsAgain()
{
    GameScreen.setScreen(3);
    GameScreen.setScreen(2);
    // Four lines of 24 px leave the top after (320 + 96) / 2 frames, then the text starts again.
    frames(207);
    assertEquals(207, GameScreen.frameCounter);
    frame();
    assertEquals(0, GameScreen.frameCounter);
    press(-7);
    assertEquals(3, GameScreen.screen);
}

@Test
public void optionsToggleMusicAndVibration()
{
    GameScreen.musicOn = false;
    GameScreen.vibrationOn = false;
    GameScreen.setScreen(3);
    GameScreen.setScreen(17);
    press(-5);
    assertTrue(GameScreen.musicOn);
    press(-2);
    press(-5);
    assertTrue(GameScreen.vibrationOn);
    assertTrue(GameScreen.musicOn);
    press(-7);
    assertEquals(3, GameScreen.screen);
}

@Test
public void awardsShowTheTableOfTheScoreRecord() throws Exception
{
    GameScreen.setScreen(3);
    java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
    java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
    // The score record: ten names as UTF, then ten scores as ints, here 1000 down to 100.
    for(int i = 0; i < 10; i++)
        out.writeUTF(i == 0 ? "ACE" : "MIG");
    for(int i = 0; i < 10; i++)
        out.writeInt(1000 - i * 100);
    RecordStore store = RecordStore.openRecordStore("score", true);
    // Records outlive each test in the in-memory store, so an existing first record is
    // overwritten.
    if(store.getNumRecords() == 0)
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
    else
        store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
    // Left open: the game keeps this store open, and here one close would close it for the game too.
    GameScreen.setScreen(3);
    GameScreen.setScreen(19);
    frame();
    assertEquals("ACE", GameScreen.highScoreNames[0]);
    assertEquals(1000, GameScreen.highScores[0]);
    // The first glyph of the first name, in the white font.
    assertEquals(0xffffff, pixel(25, 20 + 2 * Fonts.lineHeight + 5));
    press(-7);
    assertEquals(3, GameScreen.screen);
}

@Test
public void exitNoGoesBackAndYesSavesProgressAndCloses() throws Exception
{
    GameScreen.noSaveData = true;
    GameScreen.setScreen(3);
    untilReady();
    for(int i = 0; i < 5; i++)
        press(-2);
    // Five downs reach the sixth item, exit, whose question is screen -1.
    press(-5);
    assertEquals(-1, GameScreen.screen);
    // By the time the question shows, the progress store r holds one record.
    assertEquals(1, RecordStore.openRecordStore("r", true).getNumRecords());
    press(-7);
    assertEquals(3, GameScreen.screen);
    GameScreen.setScreen(-1);
    // Yes is the left soft key; the run loop, started here on its own thread, must end within a
    // second and report the MIDlet destroyed.
    press(-6);
    Thread loop = new Thread(game);
    loop.start();
    loop.join(1000);
    assertTrue(destroyed);
    assertFalse(loop.isAlive());
    // Cleared so the shared screen can run again in later tests.
    GameScreen.exitPending = false;
}
}
