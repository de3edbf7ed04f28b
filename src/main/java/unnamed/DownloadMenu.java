/*
 * Runs a full-screen menu flow: the user picks a country and a phone number, the game list is
 * fetched from a remote service, and a download is requested for one game. paintScreen runs once
 * per frame and handleKey once per key, and both branch on screenState. changeScreen rebuilds
 * currentPage through showScreen before the new state is stored. Network steps go through
 * RequestDispatcher.enqueue and return in handleResponse, which chains the session, game-list and
 * download replies, while RequestDispatcher.waiting holds keys back. A worker thread started in
 * the constructor loads the images that the first two states wait for.
 */
package unnamed;

import game.GameMIDlet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DownloadMenu extends BaseScreen implements Runnable
{
    public DownloadMenu()
    {
        affiliateId = "";
        screenState = 0;
        api = null;
        currentPage = new MenuScreen("", "", "", 0, 0);
        idleTicks = 0;
        cooldown = 0;
        appKey = "APP_ID_PLACEHOLDER";
        partnerId = "PARTNER_ID_PLACEHOLDER";
        // appKey and partnerId are set before the client is built from them, and the game-list
        // request sends them again.
        api = new GameApiClient(appKey, partnerId);
        labelX = 24;
        rowHeight = 20;
        // texts holds the screen strings read by index everywhere below; countryCodes holds one
        // comma-separated entry per country, read by findDialPrefix and the letter picker.
        texts = ResourceFont.loadStringTable("/Downloader.txt", 26);
        countryCodes = ResourceFont.loadStringTable("/countrycode.txt", 190);
        // State 0 gets the default empty page because its frames are drawn directly in
        // paintScreen.
        changeScreen((byte)0);
        worker = new Thread(this);
        // The thread starts last, after every field is set; run only loads images.
        worker.start();
    }

    /**
     * Adds an optional heading and text wrapped to 200 px as display-only rows (id -1), each
     * lineHeight below the one before.
     */
    private void addTextBlock(String heading, String text, byte justify, int y, int lineHeight)
    {
        int x = 8;
        // Justify 8 uses x 104, half of the 208-pixel width used throughout; any other value
        // starts at the left margin 8.
        if(justify == 8)
            x = 104;
        String lines[] = ResourceFont.wrapText(text, 200, ResourceFont.glyphWidths1, 32);
        // With no heading, the start y moves up one row so the first wrapped line takes the
        // heading's place; y 37 and lineHeight 17 put it at 37.
        if(heading.length() > 0)
            currentPage.addItem(new ButtonItem(-1, heading, x, y, justify, (byte)-1, true));
        else
            y -= lineHeight;
        for(int i = 0; i < lines.length; i++)
            currentPage.addItem(new ButtonItem(-1, lines[i], x, y + (i + 1) * lineHeight, justify, (byte)-1, true));

    }
    /**
     * Rebuilds the letter page keeping only its LetterItems, so the country buttons of the
     * previous letter are dropped before new ones are added. The selection index is restored
     * inside the loop, so with no letters it keeps the new page's default.
     */
    private void refreshLetterMenu()
    {
        Vector oldItems = currentPage.selectableItems;
        int selected = currentPage.selectedIndex;
        currentPage = new MenuScreen(texts[10], texts[8], texts[7], 18, rowHeight);
        currentPage.addItem(new ButtonItem(-1, texts[18] + ":", labelX, 40, (byte)2, (byte)-1, true));
        for(int i = 0; i < oldItems.size(); i++)
            if((oldItems.elementAt(i) instanceof LetterItem))
            {
                LetterItem letterItem = (LetterItem)oldItems.elementAt(i);
                currentPage.addItem(letterItem);
                currentPage.selectedIndex = selected;
            }

    }

    /**
     * Builds the page for a state without switching to it; changeScreen calls this and then resets
     * selection and cooldown. States with no case, such as 0, 1 and 4, get an empty page.
     */
    private void showScreen(byte state)
    {
        currentPage = null;
        ButtonItem.skipAnimation = true;
        switch(state)
        {
        default:
            currentPage = new MenuScreen("", "", "", 0, rowHeight);
            break;

        // Message page: the title chosen by showMessage, and messageLines centred at x 104 under
        // the error image, from y 72.
        case 5:
            currentPage = new MenuScreen(texts[11], "", title, 5, rowHeight);
            currentPage.addItem(new ImageItem(-1, 91, 36, MenuImages.errorImage));
            for(int i = 0; i < messageLines.length; i++)
                currentPage.addItem(new ButtonItem(-1, messageLines[i], 104, 72 + i * rowHeight, (byte)8, (byte)-1, true));

            break;

        case 18:
            currentPage = new MenuScreen(texts[20], texts[21], texts[7], 18, rowHeight);
            currentPage.addItem(new ButtonItem(-1, texts[22] + ":", 8, 40, (byte)2, (byte)-1, true));
            // Button ids are the array indexes; rows start at 58 and step by rowHeight, so three
            // games sit at 58, 78 and 98.
            for(int i = 0; i < gameNames.length; i++)
                currentPage.addItem(new ButtonItem(i, gameNames[i], labelX, 58 + i * rowHeight, (byte)2, (byte)1, false));

            break;

        case 36:
            // Text pages use rows 3 px tighter: 17 with rowHeight 20.
            itemHeight = rowHeight - 3;
            currentPage = new MenuScreen(texts[1], texts[17], texts[12], 36, itemHeight);
            addTextBlock("", texts[13], (byte)2, 37, itemHeight);
            break;

        case 37:
            itemHeight = rowHeight - 3;
            currentPage = new MenuScreen(texts[24], texts[12], texts[7], 37, itemHeight);
            addTextBlock("", texts[14], (byte)2, 37, itemHeight);
            break;

        case 100:
            currentPage = new MenuScreen(texts[10], texts[8], texts[7], 18, rowHeight);
            currentPage.addItem(new ButtonItem(-1, texts[18] + ":", labelX, 40, (byte)2, (byte)-1, true));
            // Letters A to M, 12 px apart from labelX on row 58: A at 24, M at 24 + 12 * 12 = 168.
            for(int i = 0; i < 13; i++)
                currentPage.addItem(new LetterItem(i, (char)('A' + i), labelX + i * 12, 58, (byte)2, (byte)1, false));

            idleTicks = 0;
            // ',' matches no letter, so the first select on any letter always builds its country
            // list.
            selectedLetter = ',';
            break;

        // Phone entry page: the wrapped intro text, then a prefix box (id 0) and a number box (id
        // 1) with a '-' between them, and a hint line below.
        case 32:
            int left = 8;
            itemHeight = rowHeight - 3;
            currentPage = new MenuScreen(texts[25], texts[2], texts[7], texts[3], 32, itemHeight);
            String lines[] = ResourceFont.wrapText(texts[0], 194, ResourceFont.glyphWidths1, 32);
            for(int i = 0; i < lines.length; i++)
                currentPage.addItem(new ButtonItem(-1, lines[i], left, 47 + i * itemHeight, (byte)2, (byte)-1, true));

            // Both boxes sit one pixel above the row after the last text line: with three lines
            // and itemHeight 17 that is 47 + 51 - 1 = 97.
            NumberItem prefixBox = new NumberItem(0, "", left, (47 + lines.length * itemHeight) - 1, 4, 4, 1, false);
            prefixBox.value = padLeft(dialPrefix);
            currentPage.addItem(prefixBox);
            // The number box starts after the prefix box's drawn width (left cap, four middles,
            // right cap), a 4 px gap, width entry 13 of glyphWidths1 and 5 more px; the '-' label
            // below sits at the start of that gap.
            currentPage.addItem(new NumberItem(1, "", MenuImages.textBoxLeft.getWidth() + MenuImages.textBoxMiddle.getWidth() * 4 + MenuImages.textBoxRight.getWidth() + left + 4 + ResourceFont.glyphWidths1[13] + 5, (47 + lines.length * itemHeight) - 1, 11, 11, 1, true));
            currentPage.addItem(new ButtonItem(-1, "-", MenuImages.textBoxLeft.getWidth() + MenuImages.textBoxMiddle.getWidth() * 4 + MenuImages.textBoxRight.getWidth() + left + 4, (47 + lines.length * itemHeight) - 1, (byte)2, (byte)-1, true));
            // The hint goes one active text-box image height below the boxes.
            currentPage.addItem(new ButtonItem(-1, texts[19], left, 47 + lines.length * itemHeight + MenuImages.textBoxRightActive.getHeight(), (byte)2, (byte)-1, true));
            break;
        }
    }

    /**
     * Advances frameCounter, counts cooldown down, draws the current state, then overlays the
     * popup and the progress bar. Any exception is printed and the frame ends.
     */
    public final void paintScreen(Graphics g)
    {
        try
        {
            frameCounter++;
            if(cooldown > 0)
                cooldown--;
            switch(screenState)
            {
            case 0:
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                g.setFont(font);
                if(MenuImages.openingLoaded && ResourceFont.checkTimeout(1000))
                {
                    // affId is read from the application properties when the splash ends;
                    // MIDlet.getAppProperty returns null when it is not defined.
                    affiliateId = GameMIDlet.instance.getAppProperty("affId");
                    changeScreen((byte)1);
                } else
                {
                    g.setColor(0);
                    g.fillRect(0, 0, 208, 208);
                    ResourceFont.drawOutlinedString(g, "www.gamestudio.example", 104, 104, 0xffffff, 0, (byte)0, 8);
                }
                break;

            case 1:
                // Moves on once images are loaded and the timer passes; until then the background
                // with its loading bar is drawn.
                if(MenuImages.imagesLoaded && ResourceFont.checkTimeout(2000))
                    changeScreen((byte)36);
                else
                    drawBackground(g);
                break;

            case 5:
            case 18:
            case 32:
                currentPage.paint(g, RequestDispatcher.waiting);
                break;

            case 36:
            case 37:
                // lastKey is passed on every frame, not only on the frame a key arrives.
                currentPage.scroll(lastKey);
                currentPage.paint(g, RequestDispatcher.waiting);
                break;

            case 100:
                // idleTicks is compared before it is incremented, so after eight idle frames the
                // highlighted letter opens as if key 10 were pressed. Setting it to 200 stops this
                // from firing again until handleKey resets it to 0.
                if(idleTicks++ > 6 && idleTicks <= 100)
                    try
                    {
                        idleTicks = 200;
                        if((currentPage.getSelectedItem() instanceof LetterItem))
                            handleKey(10);
                    }
                    catch(Exception _ex) { }
                currentPage.paint(g, RequestDispatcher.waiting);
                break;
            }
            // Drawn after the page so they cover it.
            if(busy)
                drawPopup(g);
            if(RequestDispatcher.waiting)
                drawProgressBar(g);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();

        }
    }

    private static void drawBackground(Graphics g)
    {
        g.drawImage(MenuImages.background, 0, 0, Graphics.TOP | Graphics.LEFT);
        // loading bar while the images are still being read
        if(!MenuImages.imagesLoaded)
        {
            g.setColor(0xefe65c);
            // Scales imageCount out of resourceCount to 208 px, multiplying first so the fraction
            // is kept: 5 of 20 gives 52.
            g.fillRect(0, 200, (ResourceFont.imageCount * 208) / ResourceFont.resourceCount, 7);
        }
    }

    /**
     * Shows statusText in a centred popup until ResourceFont.checkTimeout(1500) returns true, then
     * clears busy and resets the timer that the splash states also use.
     */
    private void drawPopup(Graphics g)
    {
        try
        {
            if(!ResourceFont.checkTimeout(1500))
            {
                // Wraps to 100 px into messageLines, the same array that screen 5 is built from.
                messageLines = ResourceFont.wrapText(statusText, 100, ResourceFont.glyphWidths1, 32);
                g.drawImage(MenuImages.popupImage, (208 - MenuImages.popupImage.getWidth()) / 2, (208 - MenuImages.popupImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                int count = messageLines.length;
                // Lines are centred on y 101: two lines with charHeight 10 start at 91.
                int top = 101 - (count * ResourceFont.charHeight) / 2;
                for(int i = 0; i < count; i++)
                    ResourceFont.drawImageText(g, MenuImages.menuText, messageLines[i], 104, top + i * ResourceFont.charHeight, ResourceFont.charWidth, ResourceFont.charHeight, 32, 8, ResourceFont.glyphWidths1);

            } else
            {
                busy = false;
                ResourceFont.resetTimer();
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();

        }
    }

    /**
     * Mode 101 takes texts[12] as the title and makes key 11 quit; mode 102 keeps texts[11], and
     * key 11 leads to state 4. waiting is cleared so the message page takes keys.
     */
    private void showMessage(String text, byte messageMode)
    {
        mode = messageMode;
        title = texts[11];
        if(mode == 101)
            title = texts[12];
        messageLines = ResourceFont.wrapText(text, 200, ResourceFont.glyphWidths1, 32);
        RequestDispatcher.waiting = false;
        changeScreen((byte)5);
    }

    private String findDialPrefix(String name)
    {
        // Each entry splits into three comma fields. Field 2 is the name listed on screen 100,
        // field 1 goes to countryCode for the download request, and field 0 is returned. When
        // nothing matches, "" is returned and countryCode keeps its old value.
        for(int i = 0; i < countryCodes.length; i++)
        {
            String fields[] = ResourceFont.splitString(countryCodes[i], ',', 3);
            if(fields[2].equals(name))
            {
                countryCode = fields[1];
                return fields[0];
            }
        }

        return "";
    }

    /**
     * Pads with leading spaces to width 4: "44" becomes "  44", and longer strings are returned as
     * they are.
     */
    private static String padLeft(String s)
    {
        while(s.length() < 4) 
            s = " " + s;
        return s;
    }

    /**
     * Drops keys while cooldown runs or a request is out; a key while the popup is shown only
     * closes it. Otherwise the page gets the key first, and the screen logic below runs only when
     * onKey returns false.
     */
    public final void handleKey(int keyCode)
    {
        idleTicks = 0;
        if(cooldown > 0)
        {
            return;
        } else
        {
            if(busy)
            {
                busy = false;
                ResourceFont.resetTimer();
                return;
            }
            // While RequestDispatcher.waiting is true, keys are ignored and the progress bar is
            // drawn. handleResponse and showMessage set it false again.
            if(RequestDispatcher.waiting)
                return;
            // Stored for the scrolling text pages, which read it every frame.
            lastKey = keyCode;
            // On the picker, key 20 on a letter acts as select.
            if(screenState == 100 && keyCode == 20 && (currentPage.getSelectedItem() instanceof LetterItem))
                handleKey(10);
            // Keys 22 and 23 on a country button go back to the letter selected before it, apply
            // the key there and select again, so the list changes letters. Key 22 on A and key 23
            // on Z do nothing, and a previous item that is not a LetterItem makes the cast throw,
            // which drops the key.
            if(screenState == 100 && (keyCode == 22 || keyCode == 23) && (currentPage.getSelectedItem() instanceof ButtonItem))
                try
                {
                    LetterItem letterItem = (LetterItem)currentPage.getSelectableItem(currentPage.previousIndex);
                    if(letterItem.letter != 'A' || keyCode != 22)
                        if(letterItem.letter != 'Z' || keyCode != 23)
                        {
                            currentPage.selectedIndex = currentPage.previousIndex;
                            // Cleared so the two nested handleKey calls are not dropped.
                            cooldown = 0;
                            handleKey(keyCode);
                            handleKey(10);
                        }
                    return;
                }
                catch(Exception _ex)
                {
                    return;
                }
            if(currentPage.onKey(keyCode))
                return;
            switch(screenState)
            {
            case 5:
                if(keyCode == 11)
                    if(mode == 102)
                        changeScreen((byte)4);
                    else
                    if(mode == 101)
                        GameMIDlet.instance.destroyApp(true);
                break;

            case 1:
                switch(keyCode)
                {
                case 10:
                case 11:
                case 12:
                    if(MenuImages.imagesLoaded)
                        changeScreen((byte)36);
                    break;
                }
                break;

            case 36:
                if(keyCode == 10 || keyCode == 12)
                    changeScreen((byte)100);
                if(keyCode == 11)
                {
                    GameMIDlet.instance.destroyApp(true);
                    return;
                }
                break;

            // Download confirmed: 11 goes back to the game list, and 10 or 12 quit.
            case 37:
                if(keyCode == 11)
                    changeScreen((byte)18);
                if(keyCode == 10 || keyCode == 12)
                {
                    GameMIDlet.instance.destroyApp(true);
                    return;
                }
                break;

            case 18:
                switch(keyCode)
                {
                case 10:
                case 12:
                    // Game buttons carry ids 0..n-1 in gameIds order, so selectedIndex picks the
                    // matching id. The number sent is dialPrefix followed by phoneNumber.
                    RequestDispatcher.enqueue(new Request(this, "createGameDownloadSms", api.buildDownloadRequest(gameIds[currentPage.selectedIndex], dialPrefix + phoneNumber, countryCode, affiliateId), false), true);
                    break;

                case 11:
                    // The page is rebuilt with the stored dialPrefix in box 0; box 1 starts empty.
                    changeScreen((byte)32);
                    break;
                }
                break;

            case 32:
                switch(keyCode)
                {
                default:
                    break;

                case 10:
                case 12:
                    // Box 1 must be complete, otherwise the popup shows texts[5].
                    if(((NumberItem)currentPage.getSelectableItem(1)).isIncomplete())
                    {
                        statusText = texts[5];
                        busy = true;
                    } else
                    {
                        // Long.parseLong and back strips leading zeros: "0044" becomes "44".
                        // dialPrefix comes from the country lookup, not from box 0.
                        dialPrefix = String.valueOf(Long.parseLong(dialPrefix));
                        phoneNumber = ((NumberItem)currentPage.getSelectableItem(1)).getText();
                        phoneNumber = String.valueOf(Long.parseLong(phoneNumber));
                        // Only a session is requested here; handleResponse asks for the game list
                        // when the session reply arrives.
                        RequestDispatcher.enqueue(new Request(this, "CreateSession", api.buildCreateSessionRequest(), false), true);
                    }
                    break;

                case 11:
                    changeScreen((byte)100);
                    break;
                }
                break;

            case 100:
                idleTicks = 0;
                switch(keyCode)
                {
                case 10:
                case 12:
                    try
                    {
                        // The cast throws when a country button is selected, and the catch lets
                        // that case reach the button check below.
                        LetterItem letterItem = (LetterItem)currentPage.getSelectableItem(currentPage.selectedIndex);
                        if(letterItem.letter != selectedLetter)
                        {
                            selectedLetter = letterItem.letter;
                            refreshLetterMenu();
                            int count = 0;
                            // Country button ids continue after the selectable items already on
                            // the page.
                            int firstId = currentPage.selectableItems.size();
                            for(int i = 0; i < countryCodes.length; i++)
                            {
                                String fields[] = ResourceFont.splitString(countryCodes[i], ',', 3);
                                // Names match on their first letter in any case, and each match
                                // takes the next row from y 76.
                                if(fields[2].toUpperCase().startsWith(String.valueOf(letterItem.letter)))
                                    currentPage.addItem(new ButtonItem(firstId + count, fields[2], labelX, 76 + count++ * rowHeight, (byte)2, (byte)1, false));
                            }

                            // Drops keys for the next four frames while paintScreen counts
                            // cooldown down.
                            cooldown = 4;
                        }
                    }
                    catch(Exception _ex) { }
                    if((currentPage.getSelectableItem(currentPage.selectedIndex) instanceof ButtonItem))
                    {
                        String name = ((ButtonItem)currentPage.getSelectableItem(currentPage.selectedIndex)).text;
                        dialPrefix = findDialPrefix(name);
                        changeScreen((byte)32);
                    }
                    break;

                case 11:
                    changeScreen((byte)36);
                    break;
                }
                break;
            }
        }
    }

    /**
     * The page is built first; frameCounter, selection and cooldown are reset, and screenState is
     * stored last.
     */
    private void changeScreen(byte state)
    {
        showScreen(state);
        frameCounter = 0;
        currentPage.selectedIndex = 0;
        screenState = state;
        cooldown = 0;
    }

    /**
     * requestId "RC_ERROR" marks a failed request and shows texts[15] in the quitting mode 101.
     * Otherwise the parsed reply is handled under the object's lock: success "0" shows its message
     * and code, "name" picks the next step, and waiting is cleared at the end.
     */
    public final void handleResponse(String response, String requestId)
        throws Exception
    {
        if(requestId.equals("RC_ERROR"))
        {
            showMessage(texts[15], (byte)101);
            return;
        }
        Hashtable reply = api.parseResponse(response);
        synchronized(this)
        {
            if(reply.get("success").equals("0"))
            {
                showMessage(reply.get("errorMsg").toString() + " . Code: " + reply.get("errorCode").toString(), (byte)101);
            } else
            if(reply.get("name").equals("CreateSession"))
            {
                // Stores the reply's session id in GameApiClient.defaultSessionId, then asks for
                // the game list.
                GameApiClient.defaultSessionId = (String)reply.get("nachosSession");
                RequestDispatcher.enqueue(new Request(this, "MoreGames", api.buildGetGameListRequest(affiliateId, appKey, partnerId), false), true);
            } else
            if(reply.get("name").equals("GetGameList"))
            {
                // NumOfGames "2" reads GameName0/GameId0 and GameName1/GameId1 into the parallel
                // arrays that state 18 lists.
                int count = Integer.parseInt((String)reply.get("NumOfGames"));
                gameNames = new String[count];
                gameIds = new String[count];
                for(int i = 0; i < count; i++)
                {
                    gameNames[i] = (String)reply.get("GameName" + i);
                    gameIds[i] = (String)reply.get("GameId" + i);
                }

                changeScreen((byte)18);
            } else
            if(reply.get("name").equals("DownloadProccess"))
                changeScreen((byte)37);
            else
                showMessage(texts[16], (byte)102);
            RequestDispatcher.waiting = false;
        }
    }

    /**
     * Runs on the worker thread: the opening images load first so the splash can end, then the
     * rest. A failure is printed and loading stops.
     */
    public final void run()
    {
        try
        {
            MenuImages.loadOpening();
            MenuImages.loadAll();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private void drawProgressBar(Graphics g)
    {
        g.drawImage(MenuImages.loadingImage, 2, 201, Graphics.TOP | Graphics.LEFT);
        for(int i = 0; i < 11; i++)
            g.drawImage(MenuImages.loadingCubeInactive, 42 + i * 12, 203, Graphics.TOP | Graphics.LEFT);

        // One cube lights every two frames over a 22-frame cycle: at frameCounter % 22 = 7, j
        // takes 0, 2, 4 and 6, lighting cubes 0 to 3, and 21 lights all 11.
        for(int j = 0; j < frameCounter % 22; j++)
            if(j % 2 == 0)
                g.drawImage(MenuImages.loadingCube, 42 + (j / 2) * 12, 201, Graphics.TOP | Graphics.LEFT);

    }

    private static Font font;
    /**
     * 0 splash, 1 loading, 36 intro, 100 letter picker, 32 phone entry, 18 game list, 37 download
     * done, 5 message.
     */
    private byte screenState;
    private GameApiClient api;
    /**
     * True while the popup shows statusText.
     */
    private boolean busy;
    private String appKey;
    private String partnerId;
    private String statusText;
    private String messageLines[];
    private String title;
    private String dialPrefix;
    private String phoneNumber;
    private String countryCode;
    private byte mode;
    private String texts[];
    private int itemHeight;
    private MenuScreen currentPage;
    private int labelX;
    private int rowHeight;
    /**
     * Frames since the last key on the letter picker.
     */
    private int idleTicks;
    private char selectedLetter;
    /**
     * Frames left in which handleKey drops keys.
     */
    private int cooldown;
    private String gameNames[];
    private String gameIds[];
    private String affiliateId;
    private String countryCodes[];
    private Thread worker;
    /**
     * Reset by changeScreen; drives the progress bar animation.
     */
    private int frameCounter;
}
