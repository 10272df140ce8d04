/*
 * Drives the game through a level's end, the final ending, name entry, continuing from a save,
 * music and the saved record, and checks the shared static state in GameScreen and GameState after
 * each step. Each test builds its situation by setting those statics directly or by loading a
 * level and pressing keys frame by frame with the GameTestBase helpers. Progress goes through the
 * record store "r", so a test that saves leaves a record that a later load or setScreen(3) reads
 * back. Music tests swap in proxy players and put the real ones back afterwards.
 */
import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Level end, the ending, high scores, the saved progress and the music. */
public class ProgressTest extends GameTestBase
{

@Test
public void levelEndShowsTheStatsThenTheNextBriefing() throws Exception
{
    load(0, 0);
    pastOpening();
    walkToEnd(-4);
    assertEquals(15, GameScreen.screen);
    untilReady();
    press(-5);
    assertEquals(15, GameScreen.screen);
    // Waits out the stats screen long enough that the next press is taken rather than skipped.
    frames(48);
    press(-5);
    // The wait is capped at 40 frames, so a screen that never changes fails the assertion below
    // instead of hanging the test.
    for(int i = 0; i < 40 && GameScreen.screen == 15; i++)
        frame();
    assertEquals(5, GameScreen.screen);
    assertEquals(1, GameScreen.currentLevel);
    untilPlay();
}

@Test
public void theLastLevelEndsInTheEndingThenANameIsEnteredAndSaved() throws Exception
{
    // With every entry zero, the run's score must land at index 0, which the name entry then
    // fills.
    for(int i = 0; i < 10; i++)
        GameScreen.highScores[i] = 0;
    load(1, 0);
    pastOpening();
    walkToEnd(-3);
    untilReady();
    frames(48);
    press(-5);
    for(int i = 0; i < 40 && GameScreen.screen == 15; i++)
        frame();
    assertEquals(23, GameScreen.screen);
    frames(100);
    assertEquals(18, GameScreen.screen);
    assertEquals(0, GameScreen.newScoreIndex);
    GameScreen.nameCursor = 0;
    // Pressing '2' twice cycles its key to the second letter, B, as in the multi-tap test below.
    press('2');
    press('2');
    press(-4);
    press('7');
    press(-6);
    assertEquals(3, GameScreen.screen);
    assertEquals("BPG", GameScreen.highScoreNames[0]);
    assertEquals(0, GameScreen.checkpoint);
    // What the next start reads.
    GameScreen.highScoreNames[0] = "MIG";
    // Going back to screen 3 reloads the table from the store, so the saved name replaces the one
    // set in memory.
    GameScreen.setScreen(3);
    assertEquals("BPG", GameScreen.highScoreNames[0]);
}

@Test
public void continueLoadsTheSavedCheckpointWithTheSavedRoleAndLives() throws Exception
{
    // Deleting every record first means any record seen after load was written by that load.
    RecordStore store = RecordStore.openRecordStore("r", true);
    RecordEnumeration records = store.enumerateRecords(null, null, false);
    while(records.hasNextElement())
        store.deleteRecord(records.nextRecordId());
    store.closeRecordStore();
    load(0, 1);
    // The level's first save made the record, so the menu offers continue at once.
    assertFalse(GameScreen.noSaveData);
    pastOpening();
    walkToEnd(-4);
    byte lives = GameState.lives;
    // These values differ from what was saved, so the checks below only pass if continue reads the
    // record back.
    GameState.difficulty = 0;
    GameState.lives = 3;
    GameScreen.checkpoint = 0;
    // Restarting drops the running level, so the second level and the lives can only come from the
    // saved record.
    boot();
    press(-7);
    GameScreen.setScreen(3);
    untilReady();
    press(-2);
    press(-5);
    assertEquals(5, GameScreen.screen);
    assertEquals(1, GameScreen.currentLevel);
    untilPlay();
    assertEquals(6, GameScreen.screen);
    assertEquals(lives, GameState.lives);
    assertEquals(0x18, GameState.hero.type);
}

@Test
public void musicStartsOnItsScreensAndStopsOnPauseAndHiding() throws Exception
{
    final int states[] = new int[GameScreen.trackPlayers.length];
    final StringBuffer started = new StringBuffer();
    // Keeps the real players so they can be put back at the end; otherwise later tests would run
    // with these proxies.
    Player players[] = (Player[])GameScreen.trackPlayers.clone();
    for(int i = 0; i < states.length; i++)
    {
        final int track = i;
        GameScreen.trackPlayers[i] = (Player)Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object args[])
            {
                if(method.getName().equals("start"))
                {
                    states[track] = Player.STARTED;
                    started.append(track);
                } else
                if(method.getName().equals("stop"))
                    states[track] = Player.PREFETCHED;
                // Only getState needs a value; the rest of the Player calls are recorded or
                // ignored.
                return method.getName().equals("getState") ? new Integer(states[track]) : null;
            }
        });
    }
    GameScreen.musicOn = true;
    load(0, 0);
    // At load track 0 was started and then stopped, and track 3 was started, which gives the order
    // "03".
    assertEquals("03", started.toString());
    assertEquals(Player.PREFETCHED, states[0]);
    pastOpening();
    press(-6);
    assertEquals(Player.PREFETCHED, states[3]);
    untilReady();
    press(-5);
    assertEquals(Player.STARTED, states[3]);
    game.hideNotify();
    assertEquals(Player.PREFETCHED, states[3]);
    GameScreen.setScreen(12);
    // Resuming started track 3 again, and screen 12 started track 2, giving "0332".
    assertEquals("0332", started.toString());
    GameScreen.musicOn = false;
    GameScreen.setScreen(3);
    // With music off the screen change starts nothing, so the string stays the same.
    assertEquals("0332", started.toString());
    System.arraycopy(players, 0, GameScreen.trackPlayers, 0, players.length);
    // Clears the current track so the next music start does not treat a track as already playing.
    GameScreen.currentTrack = -1;
}

@Test
public void theProgressRecordHoldsTwelveBytesWithTheScoreBigEndian() throws Exception
{
    GameScreen.maxLevel = 2;
    GameScreen.checkpoint = 1;
    GameState.difficulty = 1;
    GameState.lives = 2;
    GameState.unlocks = new byte[] {1, 0, 1, 0};
    GameState.scores[3] = 0x01020304;
    GameScreen.saveProgress();
    RecordStore store = RecordStore.openRecordStore("r", true);
    // Bytes five to eight are the unlocks array as set, and the last four hold 0x01020304 high
    // byte first: 1, 2, 3, 4.
    assertArrayEquals(new byte[] {2, 1, 1, 2, 1, 0, 1, 0, 1, 2, 3, 4}, store.getRecord(store.enumerateRecords(null, null, false).nextRecordId()));
    // Resetting first means the checks below can only pass through restoreProgress reading the
    // record.
    GameScreen.resetProgress();
    GameScreen.restoreProgress();
    assertEquals(2, GameScreen.maxLevel);
    assertEquals(1, GameScreen.checkpoint);
    assertEquals(1, GameState.difficulty);
    assertEquals(2, GameState.lives);
    assertEquals(1, GameState.unlocks[2]);
    assertEquals(0x01020304, GameState.scores[3]);
}

@Test
public void aScoreEntersTheTableAtItsPlaceAndATieGoesAbove() throws Exception
{
    Method insert = GameScreen.class.getDeclaredMethod("insertHighScore", new Class[] {int.class});
    insert.setAccessible(true);
    for(int i = 0; i < 10; i++)
    {
        GameScreen.highScores[i] = 900 - i * 100;
        GameScreen.highScoreNames[i] = "N" + i;
    }
    // The table runs 900, 800, ..., 0. A second 800 takes index 1 above the old 800, N1 moves to
    // index 2, and the 0 at the bottom drops off, so index 9 becomes 100.
    assertEquals(new Integer(1), insert.invoke(null, new Object[] {new Integer(800)}));
    assertEquals("N1", GameScreen.highScoreNames[2]);
    assertEquals(100, GameScreen.highScores[9]);
    // 50 is below the lowest entry, 100, so it is rejected with -1.
    assertEquals(new Integer(-1), insert.invoke(null, new Object[] {new Integer(50)}));
}

@Test
public void multiTapCyclesTheLettersOfAKeyAndAnotherKeyStartsAgain()
{
    GameScreen.setScreen(18);
    GameScreen.newScoreIndex = 0;
    GameScreen.nameCursor = 0;
    String seen = "";
    for(int i = 0; i < 6; i++)
    {
        press('7');
        seen += GameScreen.nameBuffer.charAt(0);
    }
    // Six presses of '7' go P, Q, R, S, then the digit, then wrap back to P.
    assertEquals("PQRS7P", seen);
    press('2');
    assertEquals('A', GameScreen.nameBuffer.charAt(0));
}
}
