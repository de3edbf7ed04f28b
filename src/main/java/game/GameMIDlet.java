package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;
import unnamed.RequestDispatcher;
import unnamed.ResourceFont;

/**
 * The started flag separates the first start from a resume, because the environment calls startApp
 * again after pauseApp.
 */
public class GameMIDlet extends MIDlet
{
    /**
     * The one instance of this Midlet.
     */
    public static GameMIDlet instance;
    private boolean started = false;

    /**
     * The constructor registers the Midlet.
     */
    public GameMIDlet()
    {
        instance = this;
    }

    /**
     * This method will be called by the environment to start the Midlet.
     */
    public final void startApp()
    {
        // If the Midlet is started for the first time, everything will be initialized here
        if (!started)
        {
            // Initialize the library (e.g. load resources)
            initLibraries();

            // The canvas is built only on the first start. A resume reuses MainCanvas.canvas
            // instead.
            new MainCanvas(Display.getDisplay(this));

            started = true;
        }
        else {
            // Return to the main canvas after the Midlet was paused
            Display.getDisplay(this).callSerially(MainCanvas.canvas);
        }    
    }
    
    /**
     * Runs before the canvas is created, so resources and the request worker already exist when
     * the first screen is built.
     */
    private static void initLibraries()
    {
        ResourceFont.init();
        RequestDispatcher.startDefault();
    }

    /**
     * This method is called when the Midlet will be destroyed. It notifies the environment that this Midlet is destroyed.
     */
    public final void destroyApp(boolean unconditional) {
        // Tells the environment the Midlet has entered the destroyed state, whatever the value of
        // unconditional.
        notifyDestroyed();
    }

    /**
     * This method is called when the Midlet will be paused.
     */
    public final void pauseApp() { }
}
