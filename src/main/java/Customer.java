import javax.microedition.lcdui.Image;

/**
 * A station the barista works at: a counter (1..3), a supply (4, 7, 10), a machine (6, 9, 11),
 * the manager (5) or the cashier (8). interact does the barista's task there.
 */
public final class Customer
{
    /**
     * The barista's facing at each station: 0 up, 1 down, 2 left, 3 right.
     */
    public static final int dirs[] = {
        1, 0, 0, 0, 2, 1, 3, 2, 1, 3, 
        2, 3
    };
    /**
     * The barista's pause after a finished task, in ms.
     */
    public static int taskPause = 300;
    public static Image customerSprites[] = new Image[12];
    public static Image customerSpritesLit[] = new Image[12];
    public static boolean tinted = false;
    public int kind;
    public int x;
    public int y;
    /**
     * 1 busy, 2 ready.
     */
    public int state = 0;
    public int level;
    public int capacity;
    public int duration;
    public int orderId = -1;
    public int delay = -1;
    public int index;
    /**
     * At a counter: the patron standing at it.
     */
    public Patron frontPatron;
    public Order frontOrder;
    private int timer;
    private int target;

    public Customer(int kind, int duration, int capacity, int width, int height, int x, int y, int index)
    {
        this.kind = kind;
        this.duration = duration;
        this.capacity = level = capacity;
        this.x = x;
        this.y = y;
        this.index = index;
    }

    public void reset()
    {
        state = 0;
        level = capacity;
        orderId = -1;
    }

    private static Order find(int id)
    {
        for(int k = 0; k < CafeGame.orderCards.size(); k++)
        {
            Order order = (Order)CafeGame.orderCards.elementAt(k);
            if(order.id == id)
                return order;
        }

        return null;
    }

    private static void pickUp(Order order)
    {
        order.hidden = true;
        CafeGame.leftHand = 990 + order.id;
        SoundPlayer.playSfx(1, 100);
    }

    /**
     * Returns false while the station is not ready, so the barista waits there.
     */
    public boolean interact(int arg)
    {
        Order carried = CafeGame.leftHand >= 990 ? find(CafeGame.leftHand - 990) : null;
        if(index <= 3)
        {
            // A counter: wait for the front patron, take its order, pick it up, serve it when
            // complete, or put an unfinished one down.
            if(frontPatron == null)
                return CafeGame.queues[index - 1].size() == 0;
            Order order = frontOrder = frontPatron.order;
            if(order.emotes == null)
            {
                order.take();
                CafeGame.ordersTaken++;
                CafeGame.checkAchievements();
            }
            if(carried == order)
            {
                if(order.complete())
                {
                    frontPatron.leave(true);
                } else
                {
                    order.hidden = false;
                    CafeGame.leftHand = 0;
                    SoundPlayer.playSfx(6, 100);
                }
            } else
            if(CafeGame.leftHand == 0 && !order.hidden)
            {
                pickUp(order);
            }
            return true;
        }
        if(kind >= 11)
        {
            if(carried != null && level > 0 && carried.wants(kind))
            {
                carried.add(kind);
                level--;
                SoundPlayer.playSfx(7, 100);
            }
            return true;
        }
        if(kind >= 2)
        {
            // A machine: brews the carried order, and hands it back with its item when ready.
            if(state == 1)
                return false;
            if(state == 2)
            {
                if(CafeGame.leftHand == 0)
                {
                    Order order = find(orderId);
                    order.add(kind);
                    pickUp(order);
                    state = 0;
                    orderId = -1;
                }
            } else
            if(carried != null && carried.wants(kind))
            {
                orderId = carried.id;
                state = 1;
                timer = duration;
                CafeGame.leftHand = 0;
                SoundPlayer.playSfx(2, 100);
            }
            return true;
        }
        if(index == 5)
        {
            // The manager: arguments 21, 22 and 23 refill station 4, 7 or 10 after duration.
            if(arg != 0)
            {
                if(state == 1)
                    return false;
                state = 1;
                timer = duration;
                target = 4 + (arg - 21) * 3;
            } else
            if(delay > 0)
            {
                CafeGame.pauseTimer = delay;
            }
        }
        return true;
    }

    public void advance(long ms)
    {
        if(state != 1 || (timer -= ms) > 0)
            return;
        if(index == 5)
        {
            state = 0;
            CafeGame.stations[target].level = CafeGame.stations[target].capacity;
            CafeGame.paused = false;
        } else
        {
            state = 2;
            SoundPlayer.playSfx(4, 100);
        }
    }

    public static int countOf(int values[], int value)
    {
        int count = 0;
        for(int k = 0; k < values.length; k++)
            if(values[k] == value)
                count++;

        return count;
    }
}
