/*
 * Draws one letter cell of a menu: a character from an image font, an underline, and optionally a
 * slot icon clipped from a number strip plus a dots image. Kind 0 uses the inactive font;
 * otherwise focus picks the hover or normal font. When animate is on, each draw moves the drawn y
 * down toward y, so letters slide in over a few frames.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LetterItem extends MenuItem
{
    public char letter;
    private byte justify;
    private boolean showIcon;

    private int slot;
    private int slideStep;
    private int animY;

    // When false, the letters are drawn at their final position right away
    public static boolean animate = false;

    public LetterItem(int slot, char letter, int x, int y, byte justify, byte kind, boolean showIcon)
    {
        super(slot);
        this.slot = slot;
        this.letter = letter;
        this.x = x;
        this.y = y;
        this.justify = justify;
        width = ResourceFont.charWidth;
        height = ResourceFont.charHeight;
        this.kind = kind;
        this.showIcon = showIcon;

        if (this.kind != -1)
        {
            // Selectable kinds start the slide at 36 and fall 17 pixels per draw; for y = 100 the
            // drawn y goes 53, 70, 87, then 104 clamped to 100.
            animY = 17 * 2 + 2;
            slideStep = 17;
        }

        // With animation off the slide starts at its end, so the first draw already uses y.
        if (!animate)
        {
            animY = this.y;
        }
    }

    public final void draw(Graphics g, boolean focused, int scrollOffset, boolean waiting)
    {
        animY += slideStep;

        if (animY >= this.y)
        {
            animY = this.y;
        }

        // Visibility is tested on the final y, not the sliding one, so a cell inside the view
        // draws even while still sliding in.
        if (this.y - scrollOffset < MenuItem.visibleTop || this.y - scrollOffset > MenuItem.visibleBottom - height)
        {
            return;
        }

        g.setColor(0xCEB53E);
        // Underline 16 pixels below the cell top, from just left of the letter to pixel 188.
        g.drawLine(x - 1, this.y + 1 + 15 - scrollOffset, 188, this.y + 1 + 15 - scrollOffset);

        if (this.kind == 0)
        {
            ResourceFont.drawImageText(g, MenuImages.menuTextInactive, this.letter + "", this.x, this.animY - scrollOffset, this.width, this.height,
                    32, justify, ResourceFont.glyphWidths1);

            if (this.showIcon)
            {
                g.setClip(x - 19, animY - scrollOffset, 16, 16);
                // Shifting the strip left by slot*16 puts that slot's 16-pixel cell under the
                // clip, e.g. slot 2 shows strip pixels 32 to 47; the clip is then reset to the
                // whole 208 by 208 screen.
                g.drawImage(MenuImages.numbers, x - 19 - (this.slot * 16), animY - scrollOffset, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, 208, 208);
            }
        }
        else
        {
            if (focused)
            {
                // The focused letter is drawn at y minus 2, lifted two pixels and without the
                // slide.
                ResourceFont.drawImageText(g, MenuImages.menuTextOver, this.letter + "", this.x, y - 2 - scrollOffset, this.width, this.height,
                    32, justify, ResourceFont.glyphWidths1);

                if (this.showIcon)
                {
                    g.setClip(x - 19, animY - scrollOffset, 16, 16);
                    g.drawImage(MenuImages.numbersActive, x - 19 - (this.slot * 16), animY - scrollOffset, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, 208, 208);
                }
            }
            else
            {
                ResourceFont.drawImageText(g, MenuImages.menuText, this.letter + "", this.x, this.animY - scrollOffset, this.width, this.height,
                    32, justify, ResourceFont.glyphWidths1);

                if (this.showIcon)
                {
                    g.setClip(x - 19, animY - scrollOffset, 16, 16);
                    g.drawImage(MenuImages.numbers, x - 19 - (this.slot * 16), animY - scrollOffset, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, 208, 208);
                }
            }
        }

        if (this.showIcon)
        {
            g.drawImage(MenuImages.dots, x - 2, this.animY + 2 - scrollOffset, Graphics.TOP | Graphics.LEFT);
        }
    }
}
