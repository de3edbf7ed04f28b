package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The one full-screen canvas. It repaints the download flow every frame and hands it the keys in
 * the flow's own codes.
 */
public final class MainCanvas extends Canvas implements Runnable
{
    /**
     * GameMIDlet hands it to Display.callSerially when the MIDlet resumes.
     */
    public static MainCanvas canvas;

    // The flow's timers (idle ticks, cooldown, progress bar) count frames.
    private static final int FRAME_MILLIS = 50;

    private Display display;
    private BaseScreen screen;

    public MainCanvas(Display display)
    {
        canvas = this;
        this.display = display;
        screen = new DownloadMenu();
        setFullScreenMode(true);
        display.setCurrent(this);

        new Timer().schedule(new TimerTask()
        {
            public void run()
            {
                repaint();
            }
        }, 0, FRAME_MILLIS);
    }

    /**
     * Makes the canvas current again after a pause.
     */
    public final void run()
    {
        display.setCurrent(this);
    }

    protected final void paint(Graphics g)
    {
        screen.paintScreen(g);
    }

    protected final void keyPressed(int keyCode)
    {
        screen.handleKey(toScreenKey(keyCode));
    }

    protected final void keyReleased(int keyCode)
    {
        screen.lastKey = 0;
    }

    /**
     * Up, down, left and right become 21, 20, 22 and 23, fire 12, the left soft key 10 and the
     * right soft key 11. Digits, '#' and any other key keep their code.
     */
    private static int toScreenKey(int keyCode)
    {
        switch (keyCode)
        {
            case -1:
                return 21;
            case -2:
                return 20;
            case -3:
                return 22;
            case -4:
                return 23;
            case -5:
                return 12;
            case -6:
                return 10;
            case -7:
                return 11;
            default:
                return keyCode;
        }
    }
}
