/*
 * Checks three GameScreen behaviours on the shared headless device: '*' and '#' add no letter to a
 * name, the intro paints its three planes in turn, and a full effect table refuses another.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The slips mended in GameScreen. */
public class FaultTest extends GameTestBase
{

@Test
public void starAndHashOnTheNameScreenGiveNoLetter()
{
    GameScreen.setScreen(18);
    GameScreen.newScoreIndex = 0;
    GameScreen.nameBuffer = new StringBuffer("MIG");
    press('*');
    press('#');
    assertEquals("MIG", GameScreen.nameBuffer.toString());
}

@Test
public void theIntroShowsItsThreePlanesInTurn()
{
    GameScreen.setScreen(22);
    frames(22);
    assertEquals(0x202020, pixel(217, 166));
    frames(7);
    assertEquals(0x303030, pixel(154, 180));
    frames(7);
    assertEquals(0x404040, pixel(98, 187));
}

@Test
public void addEffectWithEverySlotBusyReturnsMinusOne()
{
    // Effects are static and shared by all tests, so the table is emptied before and after.
    GameScreen.clearEffects();
    for(int i = 0; i < GameScreen.maxEffects; i++)
        assertEquals(i, GameScreen.addEffect(0, 0, 40, 40, 2, 0, 0));
    assertEquals(-1, GameScreen.addEffect(0, 0, 40, 40, 2, 0, 0));
    GameScreen.clearEffects();
}
}
