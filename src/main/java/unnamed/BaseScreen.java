package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that MainCanvas paints and hands its keys to.
 */
public abstract class BaseScreen
{
    /**
     * The key held down, in the screen's codes; MainCanvas clears it to 0 when the key is released.
     */
    public int lastKey = 0;

    public abstract void paintScreen(Graphics g);

    public abstract void handleKey(int keyCode);
}
