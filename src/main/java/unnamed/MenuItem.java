package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One element of a MenuScreen. Only items of kind 1 that are selectable join the focus order.
 */
public abstract class MenuItem
{
    public int id;
    public int x;
    public int y;
    public int width;
    public int height;
    public int kind;
    public boolean selectable = true;

    // The vertical band items are drawn in; MenuScreen sets it for every new page.
    public static int visibleTop;
    public static int visibleBottom;

    public MenuItem(int id)
    {
        this.id = id;
    }

    /**
     * Only the vertical bounds are kept: items are never clipped sideways.
     */
    public static void setBounds(int x, int top, int width, int bottom)
    {
        visibleTop = top;
        visibleBottom = bottom;
    }

    public abstract void draw(Graphics g, boolean focused, int scrollOffset, boolean waiting);

    /**
     * Returns true only when the item used the key itself.
     */
    public boolean onKey(int keyCode)
    {
        return false;
    }
}
