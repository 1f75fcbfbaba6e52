/*
 * Holds the program-wide shared state: the text lines read from /strings.txt, font-based spacing,
 * view size, clock, stage, settings and the fixed menus. init must run before any menu is built or
 * text is drawn, because Screen.create reads strings and drawText uses font; Main.load calls it
 * first. Images packed in a .res file are read through one shared stream: openResource, then
 * loadImage or loadImages in file order, then closeResource. Only one such file can be open at a
 * time.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Resources, text, screen metrics, time and settings shared by the game and its menus.
 */
public final class Assets
{
    /**
     * Filled by init with one entry per line of /strings.txt; Screen.create and the popups index
     * it by text id.
     */
    public static String strings[];
    /**
     * The layout CafeGame's coordinates assume.
     */
    public static final int screenW = 480;
    public static final int screenH = 800;
    /**
     * Both start at the design size, then take the canvas size in init and again in
     * MainCanvas.sizeChanged.
     */
    public static int viewWidth = screenW;
    public static int viewHeight = screenH;
    public static Font font;
    public static int unit;
    public static int highlight;
    /**
     * Milliseconds since the start, advanced by the canvas loop.
     */
    public static long ticks = 0;
    /**
     * Main.load clears this as its last step; until then MainCanvas paints black and ignores keys.
     */
    public static boolean loading = true;
    /**
     * 4 title, 1 menus, 9 barista choice, 2 play.
     */
    public static int stage = 0;
    /**
     * Settings: sound effects on (1) or off (0), and the music volume 0..100.
     */
    public static int sfxFlags[] = {
        1
    };
    /**
     * Kept as a one-element array so a menu item built with the array shows musicFlags[0] as it is
     * at each paint; Main's command 12 changes it in place.
     */
    public static int musicFlags[] = {
        60
    };
    public static int musicOnly[] = new int[1];
    public static boolean forceSfx = false;
    public static Image arrowLeft;
    public static Image arrowRight;
    public static Screen mainMenu;
    public static Screen subMenuA;
    public static Screen subMenuB;
    public static Screen titleScreen;
    public static Screen dayScreen;
    public static Screen timedScreen;
    public static Canvas canvas;
    /**
     * The stream that openResource sets and loadImage reads from; closeResource sets it back to
     * null.
     */
    private static DataInputStream resource;
    private static int clipMode = 0;

    /**
     * Loads the strings and Assets' own images and builds the menus that CafeGame does not build.
     */
    public static void init(Canvas view)
    {
        canvas = view;
        viewWidth = view.getWidth();
        viewHeight = view.getHeight();
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        // Example: a font 20 px high gives unit 30 and highlight 15; menu rows, popups and upgrade
        // marks are sized from these.
        unit = font.getHeight() * 3 / 2;
        highlight = unit / 2;
        try
        {
            // The whole file is buffered before decoding, so UTF-8 characters made of several
            // bytes are decoded together.
            InputStream in = Assets.class.getResourceAsStream("/strings.txt");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            while((b = in.read()) != -1)
                bytes.write(b);
            in.close();
            String text = new String(bytes.toByteArray(), "UTF-8");
            Vector lines = new Vector();
            int start = 0;
            // Each newline ends one entry, and the text after the last newline becomes the final
            // entry: "a\nb" gives ["a", "b"], and a trailing newline gives an empty last entry.
            for(int end; (end = text.indexOf('\n', start)) != -1; start = end + 1)
                lines.addElement(text.substring(start, end));
            lines.addElement(text.substring(start));
            strings = new String[lines.size()];
            lines.copyInto(strings);
            arrowLeft = Image.createImage("/arrowLeft.png");
            arrowRight = Image.createImage("/arrowRight.png");
        }
        catch(Exception e)
        {
            // A missing resource or unreadable image stops loading with an unchecked exception.
            throw new RuntimeException(e.toString());
        }
        // The title menu's only item is an info item, so its focus stays -1 and its own key
        // handling does nothing; MainCanvas leaves stage 4 on any key.
        titleScreen = Screen.create(0, 0, 0, null, -1, -1, null);
        titleScreen.addItem(Screen.create(1, -1, -1, null), true, 0, unit * 4, 20);
        subMenuA = Screen.create(0, 11, 11, null, -1, -1, null);
        // The label is string 3 or 4 depending on the current sound setting; command 11 toggles
        // the setting and swaps the label. Main.listener must already be set, which Main.startApp
        // does before the loader thread starts.
        subMenuA.append(Screen.create(sfxFlags[0] != 0 ? 3 : 4, 11, 0, Main.listener));
        subMenuA.append(Screen.create(7, musicFlags, 12, 0, Main.listener));
        subMenuB = Screen.create(0, 13, 13, null, -1, -1, null);
        // Strings 106 to 113 are added as eight info lines with no focus.
        for(int i = 106; i < 114; i++)
            subMenuB.addItem(Screen.create(i, -1, -1, null), true);
        dayScreen = Screen.create(0, 2, 2, null, -1, -1, null);
        // These items send commands 5 and 3 to the CafeGame object kept in Main.commands.
        dayScreen.append(Screen.create(6, 5, -1, Main.commands));
        dayScreen.append(Screen.create(37, 3, -1, Main.commands));
        timedScreen = Screen.create(0, 2, 2, null, -1, -1, null);
        timedScreen.append(Screen.create(6, 5, -1, Main.commands));
        timedScreen.append(Screen.create(37, 3, -1, Main.commands));
    }

    /**
     * A .res file is a row of entries, each an int length followed by that many bytes of PNG.
     */
    public static void openResource(String name)
    {
        // Holds the stream for the loadImage calls that follow.
        resource = new DataInputStream(Assets.class.getResourceAsStream(name));
    }

    public static Image loadImage()
    {
        try
        {
            // Each entry is a big-endian int length followed by that many bytes; readFully throws
            // if the file ends early, and that becomes a RuntimeException.
            byte data[] = new byte[resource.readInt()];
            resource.readFully(data);
            return Image.createImage(data, 0, data.length);
        }
        catch(Exception e)
        {
            throw new RuntimeException(e.toString());
        }
    }

    public static void loadImages(Image images[])
    {
        loadImages(images, images.length);
    }

    /**
     * Fills only the first n slots, reading n entries in order.
     */
    public static void loadImages(Image images[], int n)
    {
        for(int i = 0; i < n; i++)
            images[i] = loadImage();

    }

    public static void closeResource()
    {
        try
        {
            // A failing close is ignored; after this, loadImage fails until openResource is called
            // again.
            resource.close();
        }
        catch(Exception ignored)
        {
        }
        resource = null;
    }

    /**
     * Draws white text with a dark shadow and returns its width. In clip mode 1 the text may use
     * the whole view.
     */
    public static int drawText(Graphics graphics, String s, int x, int y, int anchor)
    {
        // Mode 1 clips to a view-sized rectangle whose top is screenH - viewHeight: a 640 px high
        // view gives a clip starting at y 160.
        if(clipMode == 1)
            graphics.setClip(0, screenH - viewHeight, viewWidth, viewHeight);
        graphics.setFont(font);
        // The shadow goes one pixel down and right first, so the white text is drawn over it.
        graphics.setColor(0x202020);
        graphics.drawString(s, x + 1, y + 1, anchor);
        graphics.setColor(0xffffff);
        graphics.drawString(s, x, y, anchor);
        // The width is measured in font whatever the anchor.
        return font.stringWidth(s);
    }

    public static int setClipMode(int mode)
    {
        // Returning the old mode lets a caller restore it afterwards.
        int previous = clipMode;
        clipMode = mode;
        return previous;
    }

    public static void setPhase(int phase)
    {
        stage = phase;
    }

    public static void refreshScreen()
    {
        canvas.repaint();
    }

    /**
     * A new message buzzes the phone for the given milliseconds.
     */
    public static void sendText(int ms, String s)
    {
        // Uses the Display of the running MIDlet, so Main.midlet must already be set.
        Display.getDisplay(Main.midlet).vibrate(ms);
    }
}
