/**
 * A patron's order card. emotes are the wanted items, null until the order is taken; item holds
 * what has been added so far, 0 in the free places.
 */
public final class Order
{
    private static int nextId = 0;
    public int id;
    public Patron patron;
    public int emotes[];
    public int item[];
    public int faceIndex = 0;
    public boolean done = false;
    /**
     * Set while the card is carried or in a machine rather than lying on the counter.
     */
    public boolean hidden = false;
    public int x;
    public int y;

    public Order(Patron patron)
    {
        id = nextId++;
        this.patron = patron;
    }

    /**
     * Picks one to three different items among those the open stations make.
     */
    public void take()
    {
        int kinds[] = new int[6];
        int n = 0;
        for(int k = 1; k < CafeGame.stations.length; k++)
        {
            Customer station = CafeGame.stations[k];
            if(station != null && (station.kind >= 2 && station.kind <= 4 || station.kind >= 11))
                kinds[n++] = station.kind;
        }

        int count = 1 + (ParticleSystem.random.nextInt() & 0xffff) % (n < 3 ? n : 3);
        emotes = new int[count];
        for(int e = 0; e < count; e++)
        {
            int pick = e + (ParticleSystem.random.nextInt() & 0xffff) % (n - e);
            emotes[e] = kinds[pick];
            kinds[pick] = kinds[e];
            kinds[e] = emotes[e];
        }

        item = new int[3];
    }

    public boolean wants(int kind)
    {
        return emotes != null && Customer.countOf(emotes, kind) > Customer.countOf(item, kind);
    }

    public void add(int kind)
    {
        item[3 - Customer.countOf(item, 0)] = kind;
    }

    public boolean complete()
    {
        for(int e = 0; e < emotes.length; e++)
            if(wants(emotes[e]))
                return false;

        return true;
    }
}
