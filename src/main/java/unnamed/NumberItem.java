package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A text box for digits: a left piece, one middle piece per cell and a right piece, with one
 * character of value in each cell.
 */
public final class NumberItem extends MenuItem
{
    /**
     * What the box shows, one character a cell; it may be padded with spaces.
     */
    public String value;
    private int cells;
    private int maxDigits;
    private boolean required;

    /**
     * A required box counts as incomplete while it holds no digit.
     */
    public NumberItem(int id, String value, int x, int y, int cells, int maxDigits, int kind, boolean required)
    {
        super(id);
        this.value = value;
        this.x = x;
        this.y = y;
        this.cells = cells;
        this.maxDigits = maxDigits;
        this.kind = kind;
        this.required = required;
        width = MenuImages.textBoxLeft.getWidth() + MenuImages.textBoxMiddle.getWidth() * cells + MenuImages.textBoxRight.getWidth();
        height = MenuImages.textBoxMiddle.getHeight();
    }

    /**
     * The digits, without the padding.
     */
    public final String getText()
    {
        return value.trim();
    }

    public final boolean isComplete()
    {
        return getText().length() >= maxDigits;
    }

    public final boolean isIncomplete()
    {
        return required && getText().length() == 0;
    }

    /**
     * A digit (48 to 57) is added while the box has room; 35 or 11 deletes the last digit. A full
     * box, or an empty one for 35 and 11, leaves the key unused.
     */
    public final boolean onKey(int keyCode)
    {
        String text = getText();

        if (keyCode >= 48 && keyCode <= 57 && text.length() < maxDigits)
        {
            value = text + (char) keyCode;
            return true;
        }

        if ((keyCode == 35 || keyCode == 11) && text.length() > 0)
        {
            value = text.substring(0, text.length() - 1);
            return true;
        }

        return false;
    }

    public final void draw(Graphics g, boolean focused, int scrollOffset, boolean waiting)
    {
        Image left = focused ? MenuImages.textBoxLeftActive : MenuImages.textBoxLeft;
        Image middle = focused ? MenuImages.textBoxMiddleActive : MenuImages.textBoxMiddle;
        Image right = focused ? MenuImages.textBoxRightActive : MenuImages.textBoxRight;
        int top = y - scrollOffset;
        int cellX = x + left.getWidth();
        int cellWidth = middle.getWidth();

        g.drawImage(left, x, top, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < cells; i++)
        {
            g.drawImage(middle, cellX + i * cellWidth, top, Graphics.TOP | Graphics.LEFT);
            // Each character is centred in its cell.
            if (i < value.length())
            {
                ResourceFont.drawImageText(g, MenuImages.menuText, value.substring(i, i + 1), cellX + i * cellWidth + cellWidth / 2,
                        top + (height - ResourceFont.charHeight) / 2, ResourceFont.charWidth, ResourceFont.charHeight,
                        32, 8, ResourceFont.glyphWidths1);
            }
        }
        g.drawImage(right, cellX + cells * cellWidth, top, Graphics.TOP | Graphics.LEFT);
    }
}
