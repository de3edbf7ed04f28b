/*
 * Holds the menu images as static fields, loaded from application resources through
 * ResourceFont.getImage. loadOpening fetches only the opening image; loadAll sets
 * ResourceFont.resourceCount and then loads every other image. Load errors are printed and not
 * rethrown, so callers go by the two flags and by which fields are null.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MenuImages
{
    public static Image openingImage;

    public static Image background;
    public static Image versionLogo;

    public static Image errorImage;

    public static Image textBoxLeft;
    public static Image textBoxRight;
    public static Image textBoxMiddle;

    public static Image textBoxMiddleActive;
    public static Image textBoxLeftActive;
    public static Image textBoxRightActive;

    public static Image numbers;
    public static Image numbersActive;

    public static Image dots;
    public static Image mediumButton;

    public static Image menuText;
    public static Image menuTextInactive;
    public static Image menuTextOver;
    public static Image headlineText;
    public static Image buttonText;

    public static Image arrowUp;
    public static Image arrowDown;

    public static Image loadingImage;
    public static Image loadingCubeInactive;
    public static Image loadingCube;

    public static Image popupImage;

    /**
     * openingLoaded turns true only when the opening image loaded without an exception.
     */
    public static boolean openingLoaded = false;
    public static boolean imagesLoaded = false;

    public static void loadOpening()
    {
        try
        {
            openingImage = ResourceFont.getImage("/images/menu/opening.png");
            openingLoaded = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.err.println("Cannot loadOpenning(); image");
        }
    }

    /**
     * Images load in this fixed order; one failing call ends the try block, so that field and
     * every field after it keep their previous value, normally null.
     */
    private static void loadImages()
    {
        try
        {
            background = ResourceFont.getImage("/images/menu/bg.png");
            textBoxLeftActive = ResourceFont.getImage("/images/menu/text-boxLeftActive.png");
            textBoxMiddleActive = ResourceFont.getImage("/images/menu/text-boxMiddleActive.png");
            textBoxRightActive = ResourceFont.getImage("/images/menu/text-boxRightActive.png");
            textBoxMiddle = ResourceFont.getImage("/images/menu/text-boxMiddle.png");
            textBoxLeft = ResourceFont.getImage("/images/menu/text-boxLeft.png");
            textBoxRight = ResourceFont.getImage("/images/menu/text-boxRight.png");
            versionLogo = ResourceFont.getImage("/images/menu/VF.png");
            dots = ResourceFont.getImage("/images/menu/dots.png");
            ResourceFont.getImage("/images/menu/mobile_icon.png"); // loaded but not kept
            numbers = ResourceFont.getImage("/images/menu/nums.png");
            numbersActive = ResourceFont.getImage("/images/menu/nums_Active.png");
            mediumButton = ResourceFont.getImage("/images/menu/medium_but.png");
            buttonText = ResourceFont.getImage("/images/menu/but_text.png");
            menuText = ResourceFont.getImage("/images/menu/menu_text.png");
            menuTextInactive = ResourceFont.getImage("/images/menu/menu_text_notactive.png");
            menuTextOver = ResourceFont.getImage("/images/menu/menu_text_over.png");
            headlineText = ResourceFont.getImage("/images/menu/headline_text.png");
            arrowUp = ResourceFont.getImage("/images/menu/ArrowUp.png");
            arrowDown = ResourceFont.getImage("/images/menu/ArrowDown.png");
            loadingImage = ResourceFont.getImage("/images/menu/loading.png");
            loadingCubeInactive = ResourceFont.getImage("/images/menu/loading_cube_inactive.png");
            loadingCube = ResourceFont.getImage("/images/menu/loading_cube.png");
            errorImage = ResourceFont.getImage("/images/menu/error.png");
            popupImage = ResourceFont.getImage("/images/menu/popup.png");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Asks the VM to reclaim what decoding left behind, including the mobile icon image that
        // no field keeps.
        System.gc();
    }

    public static void loadAll()
    {
        try
        {
            // 26 equals the 25 getImage calls in loadImages plus the opening image.
            ResourceFont.resourceCount = 26;

            loadImages();
            // Set once loadImages returns, which it does even after a failed image because it
            // catches its own exceptions; the flag marks that loading ran, not that each field is
            // non-null.
            imagesLoaded = true;

            System.gc();
        }
        catch (Exception exc)
        {
            // Only an exception from the resourceCount write or System.gc gets here, since
            // loadImages handles its own.
            exc.printStackTrace();
            System.out.println("----ERROR-- loading images");
        }
    }
}
