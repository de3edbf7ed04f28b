/*
 * Paints one fixed image at x and at y raised by the scroll offset; kind -1 keeps MenuScreen from
 * making it selectable, and its zero size adds no height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem extends MenuItem
{
    private Image image;

    public ImageItem(int id, int x, int y, Image image)
    {
        super(id);

        this.x = x;
        this.y = y;
        this.width = 0;
        this.height = 0;
		this.image = image;

        kind = -1;
    }

    public final void draw(Graphics g, boolean focused, int scrollOffset, boolean waiting)
    {
        g.drawImage(image, this.x, this.y - scrollOffset, Graphics.TOP | Graphics.LEFT);
    }
}
