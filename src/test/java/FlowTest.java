/*
 * Drives whole-game flows on the shared emulated phone: starting games, pausing, ending days,
 * buying upgrades, retrying, statistics, saving and reloading runs, milestones and the tutorial's
 * end. Each test feeds keys and simulated time through Phone, then reads CafeGame, Assets and
 * Screen statics to see where control landed. The MIDlet is booted only once, so money, counters
 * and saved records carry from one test into the next. For that reason, tests set the values they
 * rely on, such as money, strikes and flags, before acting.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class FlowTest
{
    @Before
    public void setUp() throws Exception
    {
        // Boots only on the first call; later calls close any popup, send command 14 and select
        // the first main-menu item, leaving earlier tests' state in place.
        Phone.start();
    }

    /**
     * Ends the current day at once; its patrons run out of patience and leave.
     */
    static void endDay()
    {
        // Putting the clock at the day's length ends the day on the next step; the 71000 ms that
        // follow run as 3550 steps of 20 ms.
        CafeGame.dayTime = CafeGame.dayLength;
        Phone.run(71000);
    }

    @Test
    public void aNewGamePassesThroughTheBaristaChoice()
    {
        // Command 17 with 513 stops at the barista choice (stage 9) rather than starting play, and
        // BACK from there goes back to the main menu.
        Main.listener.onCommand(17, 513);
        assertEquals(9, Assets.stage);
        Phone.paint();
        Phone.press(Keys.BACK);
        assertSame(Assets.mainMenu, Screen.current);
        Main.listener.onCommand(17, 513);
        // RIGHT and LEFT flip the mirrored flag at once; the last RIGHT then FIRE keeps it set and
        // starts day 1.
        Phone.press(Phone.RIGHT);
        assertTrue(CafeGame.mirrored);
        Phone.press(Phone.LEFT);
        assertFalse(CafeGame.mirrored);
        Phone.press(Phone.RIGHT, Phone.FIRE);
        assertEquals(2, Assets.stage);
        assertEquals(1, CafeGame.gameMode);
        assertEquals(2, CafeGame.difficulty);
        assertEquals(1, CafeGame.dayNumber);
        assertTrue(CafeGame.mirrored);
    }

    @Test
    public void backInPlayPausesAndThePauseMenuResumesOrSavesAndQuits()
    {
        Phone.newGame(257);
        // Time stands still while paused: a second of steps leaves dayTime unchanged until FIRE
        // closes the pause screen and Screen.current becomes null.
        Phone.press(Keys.BACK);
        assertSame(Assets.dayScreen, Screen.current);
        int time = CafeGame.dayTime;
        Phone.run(1000);
        Phone.paint();
        assertEquals(time, CafeGame.dayTime);
        Phone.press(Phone.FIRE);
        assertNull(Screen.current);
        Phone.paint();
        Phone.run(1000);
        assertTrue(CafeGame.dayTime > time);
        // DOWN then FIRE on the pause menu saves (savedFlagA set) and quits to the main menu.
        Phone.press(Keys.BACK, Phone.DOWN, Phone.FIRE);
        assertSame(Assets.mainMenu, Screen.current);
        assertTrue(CafeGame.savedFlagA);
        // A game started with 259 pauses into timedScreen instead of dayScreen.
        Phone.newGame(259);
        Phone.press(Keys.BACK);
        assertSame(Assets.timedScreen, Screen.current);
    }

    @Test
    public void aCareerDayEndsOnTheDayMenuAndTheNextDayOpensAStation()
    {
        Phone.newGame(257);
        endDay();
        assertSame(CafeGame.dayMenu, Screen.current);
        Phone.paint();
        // Station 9 stays empty until FIRE starts day 2, which fills it and resets screenState to
        // 0.
        assertNull(CafeGame.stations[9]);
        Phone.press(Phone.FIRE);
        assertEquals(2, CafeGame.dayNumber);
        assertNotNull(CafeGame.stations[9]);
        assertEquals(0, CafeGame.screenState);
    }

    @Test
    public void upgradesCostMoneyAndSayWhenMoneyIsShortOrTheLevelIsTop()
    {
        Phone.newGame(257);
        endDay();
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertSame(CafeGame.upgradeMenu, Screen.current);
        // With 150 there is money for one level only: the bought level leaves 50, so it cost 100,
        // and 50 is then too little for the next one.
        CafeGame.money[0] = 150;
        Phone.press(Phone.FIRE);
        assertTrue(Screen.popupOpen);
        Phone.paint();
        // This FIRE closes the popup without buying, since the level stays 0; the next FIRE, LEFT,
        // FIRE reopens it and confirms the purchase.
        Phone.press(Phone.FIRE);
        assertEquals(0, CafeGame.upgradeLevels[0]);
        Phone.press(Phone.FIRE, Phone.LEFT, Phone.FIRE);
        assertEquals(1, CafeGame.upgradeLevels[0]);
        assertEquals(50, CafeGame.money[0]);
        Phone.press(Phone.FIRE, Phone.LEFT, Phone.FIRE);
        // A popup with no listener is only a message, so the FIRE after it buys nothing.
        assertTrue(Screen.popupOpen);
        assertNull(Screen.popupListener);
        Phone.press(Phone.FIRE);
        assertEquals(1, CafeGame.upgradeLevels[0]);
        // Level 3 counts as top, so this upgrade answers with the same listener-less message.
        CafeGame.upgradeLevels[1] = 3;
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertTrue(Screen.popupOpen);
        assertNull(Screen.popupListener);
        Phone.press(Phone.FIRE, Keys.BACK);
        assertSame(CafeGame.dayMenu, Screen.current);
        // Once the day menu is left this way, moveSpeed reads 50 with one level of the first
        // upgrade bought.
        Phone.press(Phone.UP, Phone.FIRE);
        assertEquals(50, CafeGame.moveSpeed);
    }

    @Test
    public void theRetryMenuRetriesTheDayFromTheSavedRun()
    {
        Phone.newGame(257);
        endDay();
        Phone.press(Phone.FIRE, Phone.FIRE);
        // With four strikes, 61 s of play brings a fifth; the retry menu's title joins string 38
        // with day number 2.
        CafeGame.strikes = 4;
        Phone.run(61000);
        assertSame(CafeGame.retryMenu, Screen.current);
        assertEquals(Assets.strings[38] + 2, Screen.current.focused().titles[0]);
        // Retrying reloads day 2 from the save: strikes go back to 0 and the upgrade menu opens
        // first.
        Phone.press(Phone.FIRE);
        assertEquals(2, CafeGame.dayNumber);
        assertEquals(0, CafeGame.strikes);
        assertSame(CafeGame.upgradeMenu, Screen.current);
    }

    @Test
    public void statisticsShowTheCounters()
    {
        Assets.mainMenu.select(3);
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertSame(CafeGame.statsMenu, Screen.current);
        // The title is built from string 81 and the live ordersTaken count, so it follows whatever
        // earlier tests left there.
        assertEquals(Assets.strings[81] + CafeGame.ordersTaken, Screen.current.focused().titles[0]);
    }

    @Test
    public void aSavedRunContinuesAfterARestart() throws Exception
    {
        Phone.newGame(257);
        CafeGame.addMoney(77);
        endDay();
        // Money is read after the day ends, so the check covers the amount the day's end stored.
        int money = CafeGame.money[0];
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertSame(Assets.mainMenu, Screen.current);
        // A restart: the state comes back from the record alone.
        CafeGame.savedFlagA = false;
        CafeGame.savedMoneyA = 0;
        CafeGame.savedMirrorA = !CafeGame.mirrored;
        Main.readRecord();
        CafeGame.buildMainMenu();
        Phone.start();
        Phone.press(Phone.FIRE, Phone.FIRE);
        // The continue entry's title is string 36 followed by the saved day, 2.
        assertEquals(Assets.strings[36] + 2, Screen.current.focused().titles[0]);
        boolean mirrored = CafeGame.savedMirrorA;
        // The live flag is set against the saved one, so loading must overwrite it.
        CafeGame.mirrored = !mirrored;
        Phone.press(Phone.FIRE);
        assertEquals(2, CafeGame.dayNumber);
        assertEquals(money, CafeGame.money[0]);
        assertEquals(mirrored, CafeGame.mirrored);
    }

    @Test
    public void anEndlessRunIsSavedFromItsPauseMenuAndContinuesAfterARestart() throws Exception
    {
        Phone.newGame(515);
        CafeGame.mirrored = true;
        CafeGame.upgradeLevels[3] = 3;
        CafeGame.addMoney(38);
        int money = CafeGame.money[0];
        Phone.press(Keys.BACK, Phone.DOWN);
        // DOWN in this pause menu focuses the entry titled string 37, and its FIRE saves and
        // quits.
        assertEquals(Assets.strings[37], Assets.timedScreen.focused().titles[0]);
        Phone.press(Phone.FIRE);
        assertSame(Assets.mainMenu, Screen.current);
        // A restart: the state comes back from the record alone.
        CafeGame.savedFlagB = false;
        CafeGame.savedCashB = 0;
        CafeGame.savedMirrorB = false;
        Main.readRecord();
        CafeGame.buildMainMenu();
        Phone.start();
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals(Assets.strings[35], Screen.current.focused().titles[0]);
        // Clearing mirrored before FIRE checks that it comes back true from the save, along with
        // mode, difficulty, money and upgrade level, and that play resumes with no screen open.
        CafeGame.mirrored = false;
        Phone.press(Phone.FIRE);
        assertEquals(3, CafeGame.gameMode);
        assertEquals(2, CafeGame.difficulty);
        assertEquals(money, CafeGame.money[0]);
        assertEquals(3, CafeGame.upgradeLevels[3]);
        assertTrue(CafeGame.mirrored);
        assertEquals(2, Assets.stage);
        assertNull(Screen.current);
    }

    @Test
    public void reachingAnOrderMilestoneShowsItsMessage()
    {
        Phone.newGame(0);
        // With the flag cleared and 49 orders taken, the next order is the 50th; taking it raises
        // the milestone popup and sets the flag again.
        CafeGame.achievementFlags[0] = false;
        CafeGame.ordersTaken = 49;
        PlayTest.takeOrder();
        assertTrue(Screen.popupOpen);
        assertTrue(CafeGame.achievementFlags[0]);
        Phone.paint();
    }

    @Test
    public void theTutorialEndsOnItsEndScreenAfterDayEight()
    {
        Phone.newGame(0);
        endDay();
        // The tutorial's day end goes to gameOverMenu, and FIRE there starts day 2 behind a
        // message popup; after day 8, the same FIRE returns to the main menu.
        assertSame(CafeGame.gameOverMenu, Screen.current);
        Phone.press(Phone.FIRE);
        assertEquals(2, CafeGame.dayNumber);
        assertTrue(Screen.popupOpen);
        Phone.press(Phone.FIRE);
        CafeGame.dayNumber = 8;
        endDay();
        Phone.press(Phone.FIRE);
        assertSame(Assets.mainMenu, Screen.current);
    }
}
