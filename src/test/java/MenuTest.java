/*
 * Checks main-menu navigation, the sound and music settings and the route into the endless list.
 * Every test runs on the shared emulated phone, starting from the main menu that Phone.start
 * selects.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

public class MenuTest
{
    @Before
    public void setUp() throws Exception
    {
        Phone.start();
    }

    @Test
    public void startsOnTheTitleThenEachSubmenuOpensAndBackReturns()
    {
        assertTrue(Phone.titleFirst);
        assertSame(Assets.mainMenu, Screen.current);
        // statsMenu is read again on every pass, so the check uses whatever CafeGame holds at that
        // moment.
        Screen[] subs = {null, Assets.subMenuA, Assets.subMenuB, CafeGame.statsMenu};
        for(int i = 1; i < 4; i++)
        {
            // BACK keeps the focus on the item just left, so each DOWN, FIRE opens the next
            // submenu, one level deep.
            Phone.press(Phone.DOWN, Phone.FIRE);
            subs[3] = CafeGame.statsMenu;
            assertSame(subs[i], Screen.current);
            assertEquals(1, Screen.depth);
            Phone.paint();
            Phone.press(Keys.BACK);
            assertSame(Assets.mainMenu, Screen.current);
            assertEquals(0, Screen.depth);
        }
        // BACK on the main menu stays there.
        Phone.press(Keys.BACK);
        assertSame(Assets.mainMenu, Screen.current);
        // Up from the first item wraps to the last, Exit.
        Assets.mainMenu.select(0);
        Phone.press(Phone.UP);
        assertEquals(Assets.strings[15], Assets.mainMenu.focused().titles[0]);
    }

    @Test
    public void soundSettingsShowTheirNewValue()
    {
        Assets.mainMenu.select(1);
        Phone.press(Phone.FIRE);
        int sound = Assets.sfxFlags[0];
        Phone.press(Phone.FIRE);
        assertEquals(1 - sound, Assets.sfxFlags[0]);
        // The title shows the new value: string 4 after a set flag is turned off, string 3 after
        // it is turned on.
        assertEquals(Assets.strings[sound != 0 ? 4 : 3], Screen.current.focused().titles[0]);
        Phone.press(Phone.FIRE);
        assertEquals(sound, Assets.sfxFlags[0]);
        int music = Assets.musicFlags[0];
        Phone.press(Phone.DOWN, Phone.FIRE);
        // Music rises in steps of 20 and wraps below 120; for example, 100 becomes 0.
        assertEquals((music + 20) % 120, Assets.musicFlags[0]);
        Phone.paint();
        // Music turned down to 0 plays again when it is turned up.
        while(Assets.musicFlags[0] != 20)
            Phone.press(Phone.FIRE);
        Phone.run(1000);
        while(Assets.musicFlags[0] != 0)
            Phone.press(Phone.FIRE);
        Phone.run(3000);
        // Stepping up from 0 to 20 must leave the music player started again.
        Phone.press(Phone.FIRE);
        Phone.run(1000);
        assertEquals(Player.STARTED, SoundPlayer.musicPlayer.getState());
        // Put back because the shared MIDlet keeps this setting for later tests.
        Assets.musicFlags[0] = music;
    }

    @Test
    public void theEndlessListIsReachableFromPlay()
    {
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE);
        // FIRE, DOWN, FIRE reaches the list titled string 23; FIRE there goes to stage 9, and two
        // more FIREs start mode 3 at difficulty 1.
        assertEquals(Assets.strings[23], Screen.current.titles[0]);
        Phone.press(Phone.FIRE);
        assertEquals(9, Assets.stage);
        Phone.press(Phone.FIRE, Phone.FIRE);
        assertEquals(3, CafeGame.gameMode);
        assertEquals(1, CafeGame.difficulty);
    }
}
