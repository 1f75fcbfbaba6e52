/**
 * Key codes the game compares with. The soft keys are the left (select) and right (back) ones.
 */
public final class Keys
{
    public static final int BACK = -7;
    public static final int SELECT = -6;
}
