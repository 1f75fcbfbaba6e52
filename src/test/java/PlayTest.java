/*
 * Plays single orders and day events by keys and taps on the shared emulated phone: taking, making
 * and serving orders, waiting at a machine, patrons who leave, manager refills, five strikes and
 * touch input. Digit keys queue tasks for the numbered counters and stations. Phone.work then
 * steps time until the task count and pause timer are both zero.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class PlayTest
{
    @Before
    public void setUp() throws Exception
    {
        Phone.start();
    }

    /**
     * Takes the order at counter 1 and returns its patron, with the order in the barista's hand.
     */
    static Patron takeOrder()
    {
        // 2.5 s lets the first patron reach counter 1, and work stops as soon as the walk and the
        // order are done, or after 8 s.
        Phone.run(2500);
        Patron patron = (Patron)CafeGame.queues[0].firstElement();
        Phone.press('1');
        Phone.work(8000);
        return patron;
    }

    @Test
    public void anOrderIsTakenPreparedAndPaid()
    {
        Phone.newGame(0);
        assertEquals(2, Assets.stage);
        int taken = CafeGame.ordersTaken;
        int served = CafeGame.ordersServed;
        Patron patron = takeOrder();
        assertEquals(taken + 1, CafeGame.ordersTaken);
        // While an order is carried, the left hand holds 990 plus its id (id 3 gives 993); 0 means
        // the hand is empty.
        assertEquals(990 + patron.order.id, CafeGame.leftHand);
        Phone.paint();
        Phone.press('4');
        Phone.work(8000);
        // One visit to station 4 completes this order and leaves the station's level at 9.
        assertEquals(9, CafeGame.stations[4].level);
        assertTrue(patron.order.complete());
        // Back at counter 1 the complete order is paid for, its card leaves orderCards and the
        // hand is emptied.
        Phone.press('1');
        Phone.work(8000);
        Phone.paint();
        assertTrue(CafeGame.money[0] > 10);
        assertEquals(served + 1, CafeGame.ordersServed);
        assertFalse(CafeGame.orderCards.contains(patron.order));
        assertEquals(0, CafeGame.leftHand);
    }

    @Test
    public void anUnfinishedOrderIsPutDownAndAnEmptySupplyAddsNothing()
    {
        Phone.newGame(0);
        Patron patron = takeOrder();
        // An empty station adds nothing, so the order stays incomplete and '1' only puts it down,
        // its card still shown.
        CafeGame.stations[4].level = 0;
        Phone.press('4');
        Phone.work(8000);
        assertFalse(patron.order.complete());
        Phone.press('1');
        Phone.work(8000);
        assertEquals(0, CafeGame.leftHand);
        assertFalse(patron.order.hidden);
        assertTrue(CafeGame.orderCards.contains(patron.order));
    }

    @Test
    public void theBaristaWaitsAtAMachineUntilItIsReady()
    {
        Phone.newGame(257);
        Patron patron = takeOrder();
        // With emotes set to {2}, '6' leaves the order in machine 6 (state 1) and frees the hand.
        patron.order.emotes = new int[] {2};
        Phone.press('6');
        Phone.work(8000);
        Customer machine = CafeGame.stations[6];
        assertEquals(1, machine.state);
        assertEquals(patron.order.id, machine.orderId);
        assertEquals(0, CafeGame.leftHand);
        Phone.paint();
        Phone.press('6');
        // The second '6' waits: after 2 s one task is still queued, and only after the machine's
        // duration does the finished order come back to the hand.
        Phone.run(2000);
        assertEquals(1, CafeGame.taskCount);
        Phone.work(machine.duration);
        assertEquals(0, machine.state);
        assertEquals(990 + patron.order.id, CafeGame.leftHand);
        assertTrue(patron.order.complete());
    }

    @Test
    public void aPatronOutOfPatienceLeavesAndAddsAStar()
    {
        Phone.newGame(0);
        Phone.run(1000);
        Patron patron = (Patron)CafeGame.queues[0].firstElement();
        int missed = CafeGame.missedCounter;
        // At 67 s the card is still there; by 72 s the patron has left, adding one to
        // missedCounter and one strike.
        Phone.run(66000);
        assertTrue(CafeGame.orderCards.contains(patron.order));
        Phone.run(5000);
        assertFalse(CafeGame.orderCards.contains(patron.order));
        assertEquals(missed + 1, CafeGame.missedCounter);
        assertEquals(1, CafeGame.strikes);
        // The tutorial day is over once its last patron is gone.
        assertSame(CafeGame.gameOverMenu, Screen.current);
    }

    @Test
    public void theManagerRefillsASupplyFromTheQuickPanel()
    {
        Phone.newGame(257);
        CafeGame.stations[7].level = 0;
        // A plain manager task ('#') that is undone leaves the quick panel open to '5'.
        Phone.press('5', '#', '0');
        // '5' opens the quick panel (screenState 3); '7' there queues a refill, returns to state 0
        // and pauses the game until the manager has filled station 7 to capacity.
        Phone.press('5');
        assertEquals(3, CafeGame.screenState);
        Phone.press('7');
        assertEquals(0, CafeGame.screenState);
        assertTrue(CafeGame.paused);
        Phone.work(8000);
        assertEquals(1, CafeGame.manager.state);
        Phone.run(CafeGame.manager.duration);
        assertEquals(CafeGame.stations[7].capacity, CafeGame.stations[7].level);
        assertFalse(CafeGame.paused);
    }

    @Test
    public void fiveStarsShowTheRetryMenu()
    {
        Phone.newGame(257);
        // The fifth strike comes within 61 s, and FIRE on the retry menu leads to the main menu at
        // stage 1.
        CafeGame.strikes = 4;
        Phone.run(61000);
        assertSame(CafeGame.retryMenu, Screen.current);
        Phone.paint();
        Phone.press(Phone.FIRE);
        assertSame(Assets.mainMenu, Screen.current);
        assertEquals(1, Assets.stage);
    }

    @Test
    public void tapsQueueStationsAndTheBottomStripUndoes()
    {
        Phone.newGame(0);
        // A tap 40 px above station 4's point queues one task, and a tap at (10, 795) on the
        // 480×800 screen's bottom strip removes it.
        Main.canvas.pointerPressed(CafeGame.stationX[4], CafeGame.stationY[4] - 40);
        assertEquals(1, CafeGame.taskCount);
        Main.canvas.pointerPressed(10, 795);
        assertEquals(0, CafeGame.taskCount);
    }
}
