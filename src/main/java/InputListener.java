/**
 * Receives the choices made in menus (onCommand) and the answers to popups (onAction).
 */
public interface InputListener
{
    public void onCommand(int command, int arg);

    public void onAction(int action, int choice);
}
