/*
 * Serves as both a menu and a menu item: a menu holds its items in order, and key moves focus
 * among the non-info items or activates the focused one, either showing its submenu or calling its
 * listener. The static part keeps the shown menus as a stack: show pushes the current menu,
 * returnTo pops back and clear empties it. It also keeps the state of the single popup, which
 * popup fills, paintPopup draws and popupKey answers and closes. The create overloads build menus,
 * text items, submenu links, items showing a live value, and upgrade entries.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A menu or one of its items. Choosing an item calls its listener's onCommand or opens its
 * submenu. The static part keeps the shown menus as a stack and the one popup.
 */
public final class Screen
{
    public static Screen current;
    public static int depth = 0;
    /**
     * Holds up to 16 menus below current; depth counts the ones in use.
     */
    private static Screen stack[] = new Screen[16];
    public static boolean popupOpen = false;
    public static InputListener popupListener;
    private static String popupText;
    private static int popupType;
    private static int popupChoice;
    private static int popupAction;
    /**
     * The menu's title, or the item's text.
     */
    public String titles[] = new String[1];
    /**
     * 0 a menu, 1 an item that does something, 4 plain text.
     */
    public int kind = 0;
    /**
     * Stays -1 until a non-info item is added; key ignores all input while it is negative.
     */
    public int focus = -1;
    private Vector items = new Vector();
    /**
     * Info items are skipped when the focus moves up or down.
     */
    private boolean info;
    private int indent;
    private int gapAbove;
    private int anchor;
    private int command;
    private int arg;
    private InputListener listener;
    private Screen sub;
    private int value[];
    private int cost;
    private int level;
    private Image icon;
    private int x;
    private int y;
    private int width;
    /**
     * Milliseconds since the menu was shown or the focus last moved; paint draws the bar at 300 at
     * most.
     */
    private long anim;

    /**
     * The result has only its title set, from title or else from strings[titleId]; the other
     * arguments do not change it.
     */
    public static Screen create(int type, int a, int titleId, String title, int b, int c, InputListener l)
    {
        Screen screen = new Screen();
        screen.titles[0] = title != null ? title : Assets.strings[titleId];
        return screen;
    }

    public static Screen create(int textId, int command, int arg, InputListener l)
    {
        return create(Assets.strings[textId], command, arg, l);
    }

    public static Screen create(String text, int command, int arg, InputListener l)
    {
        Screen item = new Screen();
        item.titles[0] = text;
        item.command = command;
        item.arg = arg;
        item.listener = l;
        // An item with no command or no listener becomes plain text, which key ignores when it is
        // selected.
        item.kind = command == -1 || l == null ? 4 : 1;
        return item;
    }

    public static Screen create(int textId, Screen sub, int a, int b, InputListener l)
    {
        Screen item = create(textId, -1, -1, null);
        item.sub = sub;
        // kind is set to 1 after create has made it 4 for the null listener, so selecting it opens
        // sub.
        item.kind = 1;
        return item;
    }

    /**
     * The text is followed by value[0] as it is at each paint.
     */
    public static Screen create(int textId, int value[], int command, int arg, InputListener l)
    {
        Screen item = create(textId, command, arg, l);
        item.value = value;
        return item;
    }

    /**
     * An upgrade entry: icon, label, level and cost (-1 at the top level, not shown).
     */
    public static Screen create(String label, int cost, int level, Image icon, int command, int arg, InputListener l)
    {
        Screen item = create(label, command, arg, l);
        item.cost = cost;
        item.level = level;
        item.icon = icon;
        return item;
    }

    public void addItem(Screen item, boolean info, int indent, int gapAbove, int anchor)
    {
        item.info = info;
        item.indent = indent;
        item.gapAbove = gapAbove;
        item.anchor = anchor;
        items.addElement(item);
        // The first non-info item added takes the focus.
        if(focus == -1 && !info)
            focus = items.size() - 1;
    }

    public void addItem(Screen item, boolean info)
    {
        addItem(item, info, 0, 0, 20);
    }

    public void append(Screen item)
    {
        addItem(item, false);
    }

    public void select(int i)
    {
        focus = i;
        // Restarting anim makes the bar grow again from the left.
        anim = 0;
    }

    public Screen focused()
    {
        return focus < 0 ? null : (Screen)items.elementAt(focus);
    }

    /**
     * The selection bar grows across the menu in 300 ms.
     */
    public void tick(long ms)
    {
        // anim may pass 300 by one step; paint caps it at 300.
        if(anim < 300)
            anim += ms;
    }

    /**
     * Only the top-left corner and width are kept; paint lays the items downward from y.
     */
    public void layout(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
    }

    private int lineHeight()
    {
        // A row is at least unit tall: with unit 30 a 40 px icon gives a 44 px row, and a 20 px
        // icon gives 30.
        return icon != null && icon.getHeight() + 4 > Assets.unit ? icon.getHeight() + 4 : Assets.unit;
    }

    public void paint(Graphics graphics)
    {
        int top = y + Assets.unit / 2;
        for(int k = 0; k < items.size(); k++)
        {
            Screen item = (Screen)items.elementAt(k);
            top += item.gapAbove;
            int line = item.lineHeight();
            if(k == focus)
            {
                graphics.setColor(0x9a5a2a);
                // Example: width 480 and unit 30 give a full bar of 470 px, and at anim 150 the
                // bar is 235 px.
                graphics.fillRect(x, top, (int)((width - Assets.unit / 3) * (anim < 300 ? anim : 300) / 300), line);
            }
            int textX = x + item.indent + Assets.unit / 3;
            int textY = top + (line - Assets.font.getHeight()) / 2;
            if(item.icon != null)
            {
                // Anchor 6 is LEFT with VCENTER, so the icon is centred on the row's height.
                graphics.drawImage(item.icon, textX, top + line / 2, 6);
                textX += item.icon.getWidth() + Assets.highlight;
                graphics.setColor(0xffd040);
                for(int i = 0; i < item.level; i++)
                    graphics.fillRect(textX + i * Assets.highlight, top + line - 8, Assets.highlight - 4, 6);

                // The price is right-aligned (anchor 24, RIGHT with TOP) one unit in from the
                // right edge.
                if(item.cost >= 0)
                    Assets.drawText(graphics, "$" + item.cost, x + width - Assets.unit, textY, 24);
            }
            // value[0] is read at every paint, so a changed setting shows without rebuilding the
            // item.
            Assets.drawText(graphics, item.value == null ? item.titles[0] : item.titles[0] + item.value[0], textX, textY, item.anchor);
            top += line;
        }

    }

    public void key(int key, int action)
    {
        if(focus < 0)
            return;
        if(key == -1 || key == -2)
        {
            // Up adds size - 1, which steps back by one with wrap-around: with three items, up
            // from 0 goes to 2. The loop stops at the first non-info item.
            int k = focus;
            do
                k = (k + (key == -1 ? items.size() - 1 : 1)) % items.size();
            while(((Screen)items.elementAt(k)).info);
            select(k);
        } else
        if(action == -5 || key == Keys.SELECT)
        {
            Screen item = focused();
            // Plain-text items are ignored without a sound.
            if(item.kind == 4)
                return;
            SoundPlayer.playSfx(5, 100);
            // A kind-1 item without sub always has a listener, since create makes items with a
            // null listener kind 4.
            if(item.sub != null)
                show(item.sub);
            else
                item.listener.onCommand(item.command, item.arg);
        }
    }

    public static void clear()
    {
        // The stacked menus are dropped along with the current one.
        current = null;
        depth = 0;
    }

    public static void show(Screen screen)
    {
        // The shown menu is pushed so that returnTo can come back to it.
        if(current != null)
            stack[depth++] = current;
        current = screen;
        screen.anim = 0;
    }

    /**
     * Goes back one menu, or back to the given one.
     */
    public static void returnTo(Screen screen)
    {
        // At least one menu is popped. With a target, popping goes on until it is found or the
        // stack is empty: stack [main, sub] with returnTo(main) pops sub, then main, and ends at
        // depth 0.
        do
            current = stack[--depth];
        while(screen != null && current != screen && depth > 0);
    }

    /**
     * Type 2 is a message, type 0 a yes/no question that starts on choice (0 yes, 1 no). The
     * answer goes to l.onAction(action, choice).
     */
    public static void popup(String text, int type, int choice, boolean flag, int action, InputListener l)
    {
        // Opening a popup replaces any state left by an earlier one.
        popupText = text;
        popupType = type;
        popupChoice = choice;
        popupAction = action;
        popupListener = l;
        popupOpen = true;
    }

    /**
     * Left and right pick yes or no, FIRE or the left soft key answers, and BACK answers no.
     */
    public static void popupKey(int key)
    {
        // On a question -3 (left) selects yes (0) and -4 (right) selects no (1), without closing.
        if(popupType == 0 && (key == -3 || key == -4))
        {
            popupChoice = key == -3 ? 0 : 1;
            return;
        }
        if(key != -5 && key != Keys.SELECT && key != Keys.BACK)
            return;
        if(popupType == 0 && key == Keys.BACK)
            popupChoice = 1;
        // The listener is cleared before it is called, so a popup that onAction opens keeps its
        // own listener.
        popupOpen = false;
        InputListener l = popupListener;
        popupListener = null;
        if(l != null)
            l.onAction(popupAction, popupChoice);
    }

    public static void paintPopup(Graphics graphics)
    {
        Vector lines = new Vector();
        int maxWidth = Assets.screenW - Assets.unit * 3;
        String line = "";
        // Splits the text at spaces and starts a new line when adding a word would exceed
        // maxWidth; a word wider than that stays alone on its line. The bound start <= length lets
        // the last word through, and the loop ends once end reaches the text's length.
        for(int start = 0, end; start <= popupText.length(); start = end + 1)
        {
            if((end = popupText.indexOf(' ', start)) == -1)
                end = popupText.length();
            String word = popupText.substring(start, end);
            String joined = line.length() == 0 ? word : line + " " + word;
            if(line.length() > 0 && Assets.font.stringWidth(joined) > maxWidth)
            {
                lines.addElement(line);
                line = word;
            } else
            {
                line = joined;
            }
        }

        lines.addElement(line);
        // One extra unit of padding, plus another for the yes/no row on a question.
        int height = (lines.size() + (popupType == 0 ? 2 : 1)) * Assets.unit;
        int top = (Assets.screenH - height) / 2;
        // The clip is reset to the design area so the popup is never cut off by an earlier clip.
        graphics.setClip(0, 0, Assets.screenW, Assets.screenH);
        graphics.setColor(0xffd040);
        graphics.fillRect(Assets.unit - 2, top - 2, Assets.screenW - Assets.unit * 2 + 4, height + 4);
        graphics.setColor(0x4a2a10);
        graphics.fillRect(Assets.unit, top, Assets.screenW - Assets.unit * 2, height);
        for(int k = 0; k < lines.size(); k++)
            Assets.drawText(graphics, (String)lines.elementAt(k), Assets.screenW / 2, top + Assets.unit / 2 + k * Assets.unit, 17);

        if(popupType == 0)
        {
            int answerY = top + Assets.unit / 2 + lines.size() * Assets.unit + Assets.unit / 2;
            graphics.setColor(0x9a5a2a);
            // The bar spans the left middle quarter for yes or the right middle quarter for no,
            // under answers centred at 3/8 and 5/8 of the width.
            graphics.fillRect(popupChoice == 0 ? Assets.screenW / 4 : Assets.screenW / 2, answerY - 4, Assets.screenW / 4, Assets.font.getHeight() + 8);
            Assets.drawText(graphics, Assets.strings[16], Assets.screenW * 3 / 8, answerY, 17);
            Assets.drawText(graphics, Assets.strings[17], Assets.screenW * 5 / 8, answerY, 17);
        }
    }
}
