package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One line of text in the menu font: a label, or a row of a list when its kind is 1.
 */
public final class ButtonItem extends MenuItem
{
    public String text;
    private byte justify;

    /**
     * DownloadMenu sets it before it builds each screen. Rows are always drawn at their place, so
     * nothing reads it.
     */
    public static boolean skipAnimation = false;

    /**
     * justify is 2 to draw from x, 8 to centre on x. A label is left out of the focus order
     * whatever its kind.
     */
    public ButtonItem(int id, String text, int x, int y, byte justify, byte kind, boolean label)
    {
        super(id);
        this.text = text;
        this.x = x;
        this.y = y;
        this.justify = justify;
        this.kind = kind;
        this.selectable = !label;
        width = ResourceFont.measureWidth(text, 32, ResourceFont.glyphWidths1);
        height = ResourceFont.charHeight;
    }

    public final void draw(Graphics g, boolean focused, int scrollOffset, boolean waiting)
    {
        // Rows scrolled out of the band between the headline and the soft keys are not drawn.
        if (y - scrollOffset < MenuItem.visibleTop || y - scrollOffset > MenuItem.visibleBottom - height)
        {
            return;
        }

        ResourceFont.drawImageText(g, focused ? MenuImages.menuTextOver : MenuImages.menuText, text, x, y - scrollOffset,
                ResourceFont.charWidth, ResourceFont.charHeight, 32, justify, ResourceFont.glyphWidths1);
    }
}
