/*
 * Drives the game: run loads everything, then about every 30 ms measures the time since the last
 * pass, advances the game or the current menu with it, and repaints. step, paint and the key and
 * pointer handlers are synchronized on the canvas, so game state never changes partway through a
 * paint. What each handler does depends on Assets.stage and on whether a popup is open.
 * Main.pauseApp sets paused, and destroyApp clears running.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas and its loop: time, CafeGame.update and the music fade; paint and input go
 * to the game in play and to the menus elsewhere.
 */
public final class MainCanvas extends SoundPlayer implements Runnable
{
    public volatile boolean running = true;
    public volatile boolean paused = false;

    public void run()
    {
        Main.load();
        long last = System.currentTimeMillis();
        while(running)
        {
            long now = System.currentTimeMillis();
            // Example: after a 2 s stall step receives 100, not 2000, so the game never jumps
            // ahead by a long gap.
            int ms = (int)(now - last);
            last = now;
            // last is still updated while paused, so time spent paused is never passed to step on
            // resume.
            if(!paused)
            {
                step(ms > 100 ? 100 : ms);
                repaint();
            }
            try
            {
                Thread.sleep(30L);
            }
            catch(InterruptedException ignored)
            {
            }
        }

    }

    /**
     * Game time stands still while a popup is open or outside play.
     */
    public synchronized void step(int ms)
    {
        Assets.ticks += ms;
        // In play an open popup freezes CafeGame.update; in menus the current menu's bar animation
        // keeps running.
        if(Assets.stage == 2 && !Screen.popupOpen)
            CafeGame.update(ms);
        else
        if(Screen.current != null)
            Screen.current.tick(ms);
        // Sound is updated on every pass, in menus as in play.
        SoundPlayer.update(ms);
    }

    public synchronized void paint(Graphics graphics)
    {
        if(Assets.loading)
        {
            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            return;
        }
        if(Assets.stage == 2)
        {
            CafeGame.paint(graphics);
        } else
        {
            // The menu panel covers the whole design area.
            CafeGame.drawMenuPanel(graphics, Screen.current, 0, 0, Assets.screenW, Assets.screenH);
            if(Assets.stage == 9)
            {
                graphics.drawImage(CafeGame.baristaF[1], Assets.screenW / 4, Assets.screenH / 2, 3);
                graphics.drawImage(CafeGame.baristaE[1], Assets.screenW * 3 / 4, Assets.screenH / 2, 3);
            }
        }
        // Undoes any translation left by the drawing above, so the popup is placed in absolute
        // coordinates.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        if(Screen.popupOpen)
            Screen.paintPopup(graphics);
    }

    protected synchronized void keyPressed(int key)
    {
        if(Assets.loading)
            return;
        if(Screen.popupOpen)
            Screen.popupKey(key);
        else
        if(Assets.stage == 4)
            Main.showMainMenu();
        else
        if(Assets.stage == 9)
            Main.chooseKey(key);
        else
        if(Assets.stage == 2 || Screen.depth > 0 || key != Keys.BACK)
            CafeGame.keyPressed(key, key);
    }

    protected synchronized void pointerPressed(int x, int y)
    {
        // A tap on a popup or the title acts as FIRE (-5).
        if(Screen.popupOpen || Assets.stage == 4)
            keyPressed(-5);
        else
        if(Assets.stage == 2 && Screen.current == null)
            CafeGame.pointerPressed(x, y);
    }

    protected void sizeChanged(int width, int height)
    {
        // Assets.drawText reads these for its mode-1 clip.
        Assets.viewWidth = width;
        Assets.viewHeight = height;
    }
}
