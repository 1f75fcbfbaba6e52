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

    @Test
    public void anOrderIsTakenPreparedAndPaid()
    {
        Phone.newGame(0);
        assertEquals(2, Assets.stage);
        Phone.run(2500);
        Phone.paint();
        Patron patron = (Patron)CafeGame.queues[0].firstElement();
        int taken = CafeGame.ordersTaken;
        Phone.press('1');
        Phone.work(8000);
        assertEquals(taken + 1, CafeGame.ordersTaken);
        assertEquals(990 + patron.order.id, CafeGame.leftHand);
        Phone.paint();
        Phone.press('4');
        Phone.work(8000);
        assertEquals(9, CafeGame.stations[4].level);
        Phone.press('1');
        Phone.work(8000);
        Phone.paint();
        assertTrue(CafeGame.money[0] > 10);
        assertFalse(CafeGame.orderCards.contains(patron.order));
    }
}
