import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator's Headless mode, stops its loop, and drives it by keys,
 * taps and time the way the loop and the phone would.
 */
final class Phone
{
    static final int FIRE = -5;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;

    static boolean titleFirst;

    static synchronized void start() throws Exception
    {
        if(Main.canvas == null)
        {
            Thread host = new Thread(new Runnable()
            {
                public void run()
                {
                    Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "480", "800", "--appclassloader", "system", "Main"});
                }
            });
            host.setDaemon(true);
            host.start();
            for(int i = 0; i < 600 && (Main.canvas == null || Assets.loading); i++)
                Thread.sleep(50);
            Main.midlet.pauseApp();
            Thread.sleep(200);
            titleFirst = Screen.current == Assets.titleScreen && Assets.stage == 4;
            press(FIRE);
        }
        Screen.popupOpen = false;
        Main.listener.onCommand(14, -1);
        Assets.mainMenu.select(0);
    }

    static void press(int... keys)
    {
        for(int key : keys)
            Main.canvas.keyPressed(key);
    }

    static void run(int ms)
    {
        for(int t = 0; t < ms; t += 20)
            Main.canvas.step(20);
    }

    /**
     * Runs until the barista has no task left, at most the given time.
     */
    static void work(int ms)
    {
        for(int t = 0; t < ms && (CafeGame.taskCount > 0 || CafeGame.pauseTimer > 0); t += 20)
            Main.canvas.step(20);
    }

    static void paint()
    {
        Main.canvas.paint(Image.createImage(Assets.screenW, Assets.screenH).getGraphics());
    }

    /**
     * A new game through the main menu's listener and the barista choice, the day's message
     * closed.
     */
    static void newGame(int arg)
    {
        Main.listener.onCommand(17, arg);
        press(FIRE);
        press(FIRE);
    }
}
