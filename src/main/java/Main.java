/*
 * Runs the program's life cycle: on first start it builds the game object and the canvas, and
 * starts the canvas thread, whose run method loads everything through load. Progress is kept as
 * one record in the RecordStore named "cafe": readRecord loads it during startup, and writeRecord
 * saves it on exit and on command 14. Menu items send their commands to onCommand. The barista
 * choice screen keeps the chosen mode and difficulty in static fields until chooseKey starts the
 * game.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet: starts the canvas and its loop, keeps the one saved record and handles the
 * program's own commands (new game, main menu, exit, the sound settings).
 */
public final class Main extends MIDlet implements InputListener
{
    /**
     * The CafeGame object that the day menus use as their listener.
     */
    public static CafeGame commands;
    public static InputListener listener;
    public static Object musicResourceOwner;
    public static Object sfxResourceOwner;
    static Main midlet;
    static MainCanvas canvas;
    static Screen chooseScreen;
    /**
     * Set by command 17 and read when the barista choice is confirmed in chooseKey.
     */
    static int newMode;
    static int newDifficulty;

    public void startApp()
    {
        // startApp runs again after every pause; this guard keeps a single canvas and loop thread,
        // and a resume only clears paused.
        if(canvas == null)
        {
            midlet = this;
            commands = new CafeGame();
            listener = this;
            musicResourceOwner = this;
            sfxResourceOwner = this;
            canvas = new MainCanvas();
            canvas.enableFullScreen();
            Display.getDisplay(this).setCurrent(canvas);
            // Loading happens on this thread, in MainCanvas.run, rather than inside the life-cycle
            // call.
            new Thread(canvas).start();
        }
        canvas.paused = false;
    }

    public void pauseApp()
    {
        canvas.paused = true;
    }

    public void destroyApp(boolean unconditional)
    {
        // The loop sees this after its current sleep and ends; the save follows at once.
        canvas.running = false;
        writeRecord();
        SoundPlayer.stopMusic();
    }

    /**
     * Runs on the canvas thread while Assets.loading is set.
     */
    static void load()
    {
        // Assets.init comes first because every Screen.create below reads Assets.strings; loading
        // is cleared last so the canvas paints and takes keys only once all of this is set.
        Assets.init(canvas);
        CafeGame.loadResources();
        readRecord();
        CafeGame.buildMainMenu();
        chooseScreen = Screen.create(0, 12, 12, null, -1, -1, null);
        // An info item only, so this menu has no focus; keys on it go to chooseKey instead.
        chooseScreen.addItem(Screen.create(8, -1, -1, null), true, 0, Assets.unit * 8, 20);
        SoundPlayer.loadSfx();
        SoundPlayer.setPendingMusic("/music.mid");
        Assets.setPhase(4);
        Screen.show(Assets.titleScreen);
        Assets.loading = false;
    }

    static void showMainMenu()
    {
        Assets.setPhase(1);
        // Clearing drops the whole menu history, so the main menu starts at depth 0.
        Screen.clear();
        Screen.show(Assets.mainMenu);
    }

    static void readRecord()
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore("cafe", true);
            // A new, empty store leaves the game's defaults in place; any error, including an
            // unreadable record, is swallowed.
            if(store.getNumRecords() > 0)
                CafeGame.load(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))));
            store.closeRecordStore();
        }
        catch(Throwable ignored)
        {
        }
    }

    static void writeRecord()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            CafeGame.save(new DataOutputStream(bytes));
            byte data[] = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("cafe", true);
            // The first save adds the record, which is record 1 in a new store; later saves
            // overwrite record 1. A failed save is ignored.
            if(store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        }
        catch(Exception ignored)
        {
        }
    }

    public void onCommand(int command, int arg)
    {
        switch(command)
        {
        // A new game: mode in the low byte, difficulty above it. The barista is chosen first.
        case 17:
            // Example: arg 0x0201 gives mode 1 and difficulty 2.
            newMode = arg & 0xff;
            newDifficulty = arg >> 8;
            Assets.setPhase(9);
            Screen.clear();
            Screen.show(chooseScreen);
            break;

        case 14:
            writeRecord();
            CafeGame.closePanel();
            showMainMenu();
            break;

        case 2:
            // notifyDestroyed does not call destroyApp, so the save and music stop are done here
            // first.
            destroyApp(true);
            notifyDestroyed();
            break;

        case 11:
            // Flips between 1 and 0 and relabels the focused item, which is the sound item when
            // this command comes from subMenuA.
            Assets.sfxFlags[0] ^= 1;
            Screen.current.focused().titles[0] = Assets.strings[Assets.sfxFlags[0] != 0 ? 3 : 4];
            break;

        // The music volume steps by 20, the size of two of SoundPlayer's fade steps.
        case 12:
            // Cycles 60, 80, 100, 0, 20, 40 and back to 60; 120 wraps to 0.
            Assets.musicFlags[0] = (Assets.musicFlags[0] + 20) % 120;
            break;

        default:
            break;
        }
    }

    public void onAction(int action, int choice)
    {
        // Every popup answer sent here only closes the popup.
        Screen.popupOpen = false;
    }

    /**
     * At the barista choice left and right pick the head, FIRE starts and BACK returns.
     */
    static void chooseKey(int key)
    {
        // -3 and -4 are the left and right keys, as in Screen.popupKey; right sets mirrored.
        if(key == -3 || key == -4)
        {
            CafeGame.mirrored = key == -4;
        } else
        if(key == -5 || key == Keys.SELECT)
        {
            // The menus are dropped before play starts.
            Screen.clear();
            CafeGame.startGame(newMode, newDifficulty);
        } else
        if(key == Keys.BACK)
        {
            showMainMenu();
        }
    }
}
