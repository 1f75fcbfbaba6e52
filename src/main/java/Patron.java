import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A customer in one of the three queues. distance is how far it still stands from the counter
 * (0 = at it); its patience runs down from the moment it comes in.
 */
public final class Patron
{
    public int queueIndex;
    public int distance;
    public Order order;
    private int patience;
    private int maxPatience;
    private Image look;

    public Patron(int queueIndex)
    {
        this.queueIndex = queueIndex;
        distance = 20000 + 5000 * CafeGame.queues[queueIndex].size();
        // Each difficulty step takes 10 s of patience, and each level of upgrade 3 gives 10 s.
        maxPatience = patience = 70000 - CafeGame.difficulty * 10000 + CafeGame.upgradeLevels[3] * 10000;
        look = CafeGame.customerSetC[(ParticleSystem.random.nextInt() & 0xffff) % CafeGame.customerSetC.length];
        order = new Order(this);
        CafeGame.orderCards.addElement(order);
        SoundPlayer.playSfx(3, 100);
    }

    public void step(int amount, int limit)
    {
        if((distance -= amount) <= limit)
        {
            distance = limit;
            if(distance == 0)
                CafeGame.spawnSlots[queueIndex].frontPatron = this;
        }
    }

    public void advance(long ms)
    {
        if((patience -= ms) <= 0)
            leave(false);
    }

    /**
     * The order card's face shows how much patience is left, in 7 steps.
     */
    public void update()
    {
        order.faceIndex = (maxPatience - patience) * 7 / (maxPatience + 1);
    }

    /**
     * A served patron pays 10 an item plus up to 10 for the patience left and is rated by it; one
     * that runs out of patience adds a star. Either way its card leaves the barista or machine.
     */
    public void leave(boolean served)
    {
        if(served)
        {
            int count = order.emotes.length;
            CafeGame.addMoney(count * 10 + patience * 10 / maxPatience);
            CafeGame.ordersServed++;
            (patience * 3 > maxPatience * 2 ? CafeGame.happyPatrons : patience * 3 > maxPatience ? CafeGame.contentPatrons : CafeGame.grumpyPatrons)[count - 1]++;
            order.done = true;
            SoundPlayer.playSfx(0, 100);
        } else
        {
            CafeGame.missedCounter++;
            CafeGame.strikes++;
        }
        if(CafeGame.leftHand == 990 + order.id)
            CafeGame.leftHand = 0;
        for(int k = 1; k < CafeGame.stations.length; k++)
            if(CafeGame.stations[k] != null && CafeGame.stations[k].orderId == order.id)
                CafeGame.stations[k].reset();

        CafeGame.orderCards.removeElement(order);
        CafeGame.removePatron(this);
    }

    public void paint(Graphics graphics, int x, int y)
    {
        graphics.drawImage(look, x, y - distance * 3 / 500, 33);
    }

    /**
     * A patience bar over the head.
     */
    public void paintOverlay(Graphics graphics, int x, int y)
    {
        int top = y - distance * 3 / 500 - look.getHeight() - 10;
        graphics.setColor(0x202020);
        graphics.fillRect(x - 20, top, 40, 6);
        graphics.setColor(patience * 3 > maxPatience ? 0x40c040 : 0xe04020);
        graphics.fillRect(x - 20, top, 40 * patience / maxPatience, 6);
    }
}
