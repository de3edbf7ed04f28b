/*
 * A menu screen on a fixed 208-pixel layout: background, headline, a scrolling list of items, up
 * to two soft-key buttons and scroll arrows. Every added item goes into items, which sets draw
 * order and scrolling; those of kind 1 that are selectable also go into selectableItems, which
 * sets cursor order. selectedIndex counts within selectableItems while scrollOffset counts rows of
 * items. onKey first offers a key to the selected item, then moves the cursor; letter items form a
 * row whose letters shift through A to Z at the row's ends.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen
{
    // Layout coordinates
    private int softKeyY;
    private int softKeyTextY;
    private int viewTop;
    private int viewBottom;
    private int[] headlinePos;
    private int leftKeyX;
    private int rightKeyX;
    /**
     * Rows in a full view; scroll and the arrow logic stop scrolling down at items.size() minus
     * this.
     */
    private int visibleRows;
    private int arrowY;

    /**
     * Rows scrolled away: paint skips that many items and shifts the rest up by scrollOffset *
     * itemSpacing pixels.
     */
    private int scrollOffset = 0;
    private int frameCount = 0;

    // Cell state
    public int focusState = 0;

    private String title;    
    private String leftKey;
    private String rightKey;
    private String defaultRightKey;
    private String editRightKey;

    /**
     * Index into selectableItems, not items; paint and getSelectedItem read it whenever that list
     * is non-empty, so it must stay in range.
     */
    public int selectedIndex = 0;    
    /**
     * Lowest item bottom (y + height) seen so far, starting at viewTop; paint compares it with
     * viewBottom to decide whether content overflows.
     */
    private int contentBottom;
        
    private Vector items;
    public Vector selectableItems;
    
    /**
     * Letter cell index saved when Down jumps to a button, restored when Up leaves a button that
     * directly follows the letter row.
     */
    public int previousIndex;

    /**
     * Pixels the items move per scroll row.
     */
    private int itemSpacing;
    
    public MenuScreen(String title, String leftKey, String rightKey, int focusState, int itemSpacing)
    {
        // Init layout
        headlinePos = new int[2];
        // headlinePos has to exist before initLayout writes it, and initLayout has to run before
        // setBounds reads viewTop and viewBottom; both constructors set the static MenuItem
        // bounds, so the latest screen's bounds hold for all items.
        initLayout();

        this.focusState = focusState;

        this.title = title;
        this.leftKey = leftKey;
        // No edit label: onKey keeps this right key label while number items hold text.
        this.rightKey = this.defaultRightKey = this.editRightKey = rightKey;

        // Both vectors start with room for one element and grow as items are added.
        this.items = new Vector(1);
        this.selectableItems = new Vector(1);

        // Setting the drawing area for content screen
        MenuItem.setBounds(0, viewTop, 208, viewBottom);
        // Starting at viewTop means a screen without items never counts as overflowing.
        this.contentBottom = viewTop;

        this.itemSpacing = itemSpacing;
    }

    /**
     * Only this constructor takes an editRightKey apart from defaultRightKey; onKey switches
     * between the two.
     */
    public MenuScreen(String title, String leftKey, String defaultRightKey, String editRightKey, int focusState, int itemSpacing)
    {
        // Init layout
        headlinePos = new int[2];
        initLayout();

        this.focusState = focusState;

        this.title = title;
        this.leftKey = leftKey;
        this.rightKey = this.defaultRightKey = defaultRightKey;
        this.editRightKey = editRightKey;

        this.items = new Vector(1);
        this.selectableItems = new Vector(1);

        // Setting the drawing area for content screen
        MenuItem.setBounds(0, viewTop, 208, viewBottom);
        this.contentBottom = viewTop;

        this.itemSpacing = itemSpacing;
    }

    private void initLayout()
    {
        softKeyY = 179;
        // Labels sit at 179 + 2 - 3 = 178, one pixel above the buttons drawn at 179.
        softKeyTextY = softKeyY + 2 - 3;
        viewTop = 35;
        viewBottom = 175;

        leftKeyX = 29;
        rightKeyX = 177;
        arrowY = 183;
        visibleRows = 8;

        // The headline sits at (155, 9).
        headlinePos[0] = 155;
        headlinePos[1] = 9;
    }

    /**
     * Shifts every letter cell by the same amount, all or nothing: the first pass returns without
     * change if any letter would leave A to Z, the second applies the shift. Non-letter entries
     * fail the cast and are skipped by the empty catch. Example: letters A B C with shift -1 stop
     * at A, while shift 1 gives B C D.
     */
    private void shiftLetters(int shift)
    {
        for (int i = 0; i < selectableItems.size(); i++)
        {
            try
            {
                LetterItem item = (LetterItem)selectableItems.elementAt(i);
                char buf = (char) (item.letter + shift);

                if(buf < 'A' || buf > 'Z')
                    return;

            }
            catch (Exception e) { }
        }

        for (int i = 0; i < selectableItems.size(); i++)
        {
            try
            {
                LetterItem item = (LetterItem)selectableItems.elementAt(i);
                char buf = (char) (item.letter + shift);
                item.letter = buf;
            }
            catch (Exception e) { }
        }
    }

    public final void paint(Graphics g, boolean waiting)
    {
        frameCount++;

        // Draw background and text elements always with the same position. Scrolling the content (scrollOffset) only works for the items.
        g.drawImage(MenuImages.background, 0, 0, Graphics.TOP | Graphics.LEFT);

        // Headline
        ResourceFont.drawImageText(g, MenuImages.headlineText, title, headlinePos[0], headlinePos[1],
                ResourceFont.headlineCharWidth, ResourceFont.headlineCharHeight,
                32, 8, ResourceFont.glyphWidths3);

        // Draw all items from the scroll offset on.
        int selectID = -1;
        // Focus is matched by id, so every item whose id equals the selected one's draws focused.
        if (selectableItems.size() != 0) selectID = (((MenuItem)selectableItems.elementAt(this.selectedIndex)).id);

        // With offset 2 and spacing 20 drawing starts at item 2, drawn 40 pixels higher; each item
        // culls itself against the shared MenuItem bounds.
        for (int i = scrollOffset; i < items.size(); i++)
        {
            int id = ((MenuItem)items.elementAt(i)).id;
            ((MenuItem)items.elementAt(i)).draw(g, selectID == id, scrollOffset * itemSpacing, waiting);
        }

        // Draw left key
        if (!leftKey.equals(""))
        {
            // The left button is anchored by its left edge at x 2 and the right one by its right
            // edge at x 205, mirroring each other on the 208-pixel screen.
            g.drawImage(MenuImages.mediumButton, 2, this.softKeyY, Graphics.TOP | Graphics.LEFT);

            ResourceFont.drawImageText(g, MenuImages.buttonText, leftKey, this.leftKeyX, this.softKeyTextY,
                    ResourceFont.buttonCharWidth, ResourceFont.buttonCharHeight,
                    32, 8, ResourceFont.glyphWidths2);
        }

        // Draw right key
        if (!rightKey.equals(""))
        {
            g.drawImage(MenuImages.mediumButton, 205, this.softKeyY, Graphics.TOP | Graphics.RIGHT);

            ResourceFont.drawImageText(g, MenuImages.buttonText, rightKey, this.rightKeyX, this.softKeyTextY,
                    ResourceFont.buttonCharWidth, ResourceFont.buttonCharHeight,
                    32, 8, ResourceFont.glyphWidths2);
        }

        // Draw the scroll arrows if necessary
        MenuItem item;
        // In focusState 100 the arrows follow the selection: Down shows while a later selectable
        // item exists and the last one ends below viewBottom, Up while any rows are scrolled; Down
        // sits one pixel below the Up arrow's height.
        if (focusState == 100)
        {
            if (selectedIndex < selectableItems.size() - 1)
            {
                item = ((MenuItem)selectableItems.elementAt(selectableItems.size() - 1));

                if (item.y + item.height > this.viewBottom)
                {
                    g.drawImage(MenuImages.arrowDown, 99, this.arrowY + MenuImages.arrowUp.getHeight() + 1, Graphics.TOP | Graphics.LEFT);
                }
            }

            if (scrollOffset > 0)
            {
                g.drawImage(MenuImages.arrowUp, 99, this.arrowY, Graphics.TOP | Graphics.LEFT);
            }
        }
        else
        {
            // Otherwise arrows show only when content ends below viewBottom: both in the middle,
            // only Up at the last selectable item or the last scroll row, only Down at the start.
            if (this.viewBottom < this.contentBottom) //show arrows if there are more items out of view
            {
                //if user is scrolling down show Down and Up arrows --- in between items
                if ((selectedIndex != 0 && selectedIndex < selectableItems.size() - 1) || (scrollOffset != 0 && scrollOffset < items.size() - this.visibleRows))
                {
                    g.drawImage(MenuImages.arrowDown, 99, this.arrowY + MenuImages.arrowUp.getHeight() + 1, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(MenuImages.arrowUp, 99, this.arrowY, Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    //if scrolling up show only Up arrow
                    if (selectedIndex == selectableItems.size() - 1 || scrollOffset == items.size() - this.visibleRows)
                    {
                        g.drawImage(MenuImages.arrowUp, 99, this.arrowY, Graphics.TOP | Graphics.LEFT);
                    }
                    else
                    {
                        //otherwise user can scroll down, show Down arrow only
                        g.drawImage(MenuImages.arrowDown, 99, this.arrowY + MenuImages.arrowUp.getHeight() + 1, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
    }

    /**
     * Returns null for an index out of range and for any entry that is not a NumberItem,
     * ButtonItem or LetterItem.
     */
    public final MenuItem getSelectableItem(int index)
    {
        MenuItem item = null;

        if (index >= 0 && index < selectableItems.size())
        {
            if (selectableItems.elementAt(index) instanceof NumberItem)
                item = (NumberItem)selectableItems.elementAt(index);

            if (selectableItems.elementAt(index) instanceof ButtonItem)
                item = (ButtonItem)selectableItems.elementAt(index);

            if (selectableItems.elementAt(index) instanceof LetterItem)
                item = (LetterItem)selectableItems.elementAt(index);

            return item;
        }

        return null;
    }
    
    public final MenuItem getSelectedItem()
	{
		// Vector.elementAt throws ArrayIndexOutOfBoundsException when there is no selectable item,
		// so callers need a non-empty list.
		return ((MenuItem)selectableItems.elementAt(this.selectedIndex));
	}
    
    /**
     * All overloads end in registerItem, so the item's kind and selectable flag, not the overload,
     * decide where it goes.
     */
    public final void addItem(ButtonItem item)
    {
        registerItem(item);
    }

    public final void addItem(MenuItem item)
    {
        registerItem(item);
    }

    public final void addItem(NumberItem item)
    {
        registerItem(item);
    }

    public final void addItem(ImageItem item)
    {
        registerItem(item);
    }

    private void registerItem(MenuItem item)
    {
        // Kind 0 letters and kind -1 images are drawn but never take the cursor; adding order sets
        // both draw and cursor order.
        if(item.kind == 1 && item.selectable)
        {
            selectableItems.addElement(item);
        }

        items.addElement(item);

        if(item.y + item.height > contentBottom)
            contentBottom = item.y + item.height;
    }

    /**
     * Returns true when the key changed something: the item used it, the cursor moved or the
     * letters shifted; returns false with no selectable items.
     */
    public final boolean onKey(int keyCode)
    {
        int total = 0;

        if (this.selectableItems.size() > 0)
        {
            boolean used = ((MenuItem)this.selectableItems.elementAt(this.selectedIndex)).onKey(keyCode);
            // Total text length over all number items, taken before the key moves anything; below
            // it makes a step back count as handled while any number text exists.
            for (int i = 0; i < this.selectableItems.size(); i++) if (this.selectableItems.elementAt(i) instanceof NumberItem) total += ((NumberItem)this.selectableItems.elementAt(i)).getText().length();

            // The cursor moves whether or not the item used the key; moveCursor ignores codes
            // other than 20 to 23.
            boolean moved = moveCursor(keyCode);
            
            if (used) // The item used the key
            {
            	moved = true;
                // After a used key other than 35 or 11, a number item that reports complete hands
                // focus on by replaying Right (23), so filling one field moves to the next.
                if (keyCode != 35 && keyCode != 11 && ((NumberItem)this.selectableItems.elementAt(this.selectedIndex)).isComplete()) moveCursor(23);
            }
			else if (this.selectableItems.elementAt(this.selectedIndex) instanceof NumberItem && (keyCode == 35 || keyCode == 11)
										 && ((NumberItem)this.selectableItems.elementAt(this.selectedIndex)).getText().length()-1 < 0) // Empty number item: go back to the previous one
            {
                // On an empty number item, key 35 or 11 moves left and replays the key on the
                // previous item; with an empty third field the key acts on the second.
                moveCursor(22);
                moved = ((MenuItem)this.selectableItems.elementAt(this.selectedIndex)).onKey(keyCode);
                	if (total > 0) moved = true;
            }
            // Counts again after the key, which may have been replayed on the previous item.
            total = 0;
            // With any number text present the right key shows editRightKey, else defaultRightKey;
            // the label only changes while a number item is selected.
            for (int i = 0; i < this.selectableItems.size(); i++) if (this.selectableItems.elementAt(i) instanceof NumberItem) total += ((NumberItem)this.selectableItems.elementAt(i)).getText().length();
            if (this.selectableItems.elementAt(this.selectedIndex) instanceof NumberItem)
            {
            	if (total > 0) this.rightKey = this.editRightKey;
            	else this.rightKey = this.defaultRightKey;
            }
            return moved;
        }

        return false;
    }

    /**
     * Handles 20 down, 21 up, 22 left and 23 right, returning whether the selection or the letters
     * changed; other codes return false.
     */
    private boolean moveCursor(int keyCode)
    {
        boolean moved = false;
        MenuItem item;

        switch(keyCode)
        {
            case 20: // down

                // if we are in abc cell then go to the first button
                if(selectableItems.elementAt(selectedIndex) instanceof LetterItem)
                {
                    // Down from a letter cell jumps to the first ButtonItem in cursor order and
                    // remembers the cell; with no button nothing changes.
                    for (int i = 0; i < selectableItems.size(); i++)
                    {
                        if(selectableItems.elementAt(i) instanceof ButtonItem)
                        {
                            moved = true;
                            this.previousIndex = this.selectedIndex;
                            selectedIndex = i;

                            return true;
                        }
                    }

                    return false;
                }

                if (selectedIndex + 1 < selectableItems.size())
                {
                    selectedIndex++;
                    item = ((MenuItem)selectableItems.elementAt(selectedIndex));

                    // We are out of the view -> scroll one down
                    if (item.y + item.height > this.viewBottom)
                    {
                        // Scrolls one row when the new item's bottom passes viewBottom; y 160 and
                        // height 20 end at 180, past 175.
                        scrollOffset++;
                    }

                    moved = true;
                }
                    break;

            case 21: // up
                    // abc cells don't move up
                    if (selectableItems.elementAt(selectedIndex) instanceof LetterItem) break;
                    // Up from a button directly after a letter cell returns to the remembered
                    // cell, not to the letter just before the button.
                    if (selectableItems.elementAt(selectedIndex) instanceof ButtonItem && selectedIndex > 0)
                    {
                        // return to the abc cell we came from
                        if(selectableItems.elementAt(selectedIndex - 1) instanceof LetterItem)
                        {
                            moved = true;
                            selectedIndex = this.previousIndex;

                            return true;
                        }
                    }

                    // Moving up unscrolls one row whenever scrollOffset is above zero, whether or
                    // not the new item was hidden.
                    if (selectedIndex > 0)
                    {
                        selectedIndex--;

                        if (this.scrollOffset > 0)
                        {
                            this.scrollOffset--;
                        }

                        moved = true;
                    }
                    break;

            case 22: // left

                {
                    //shift the letters of the LetterItems
                    if(selectableItems.elementAt(selectedIndex) instanceof LetterItem)
                    {
                        // Left on the first selectable item, when it is a letter cell, shifts the
                        // letters back one; the index test below then leaves the selection there.
                        if(selectedIndex == 0)
                        {
                            shiftLetters(-1);
                            moved = true;
                        }
                    }

                    if (selectedIndex > 0)
                    {
                        selectedIndex--;

                        if (scrollOffset > 0)
                        {
                            scrollOffset--;
                        }

                        moved = true;
                    }
                }
                break;

            case 23: // right
            // shift the letters of the LetterItems

                if (selectableItems.elementAt(selectedIndex) instanceof LetterItem) //are we on a LetterItem?
                {
                    // Right on the last letter cell of the row, at the list end or before a
                    // non-letter item, shifts the letters forward and keeps the selection; it
                    // reports true even when shiftLetters refused the shift.
                    if (selectedIndex + 1 >= selectableItems.size()) //are we on last item on the list?
                    {
                        shiftLetters(1);

                        return true; // stay at the current item but prevent triggering other keys
                    }

                    if (selectedIndex + 1 < selectableItems.size() && selectableItems.elementAt(selectedIndex) instanceof LetterItem && !(selectableItems.elementAt(selectedIndex + 1) instanceof LetterItem)) //if next item is not a LetterItem
                    {
                        shiftLetters(1);

                        return true; // stay at the current item but prevent triggering other keys
                    }
                }

                if (selectedIndex + 1 < selectableItems.size()) // Otherwise continue as normal
                {
                    selectedIndex++;
                    item = ((MenuItem)selectableItems.elementAt(selectedIndex));

                    if (item.y + item.height > this.viewBottom)
                    {
                        scrollOffset++;
                    }

                    moved = true;
                }
            break;
        }

        return moved;
    }
    
    /**
     * Moves the view without touching the selection; Down stops at items.size() minus visibleRows,
     * so 10 items allow offsets 0 to 2.
     */
    public final void scroll(int keyCode)
    {
        switch(keyCode)
        {
            case 20:
                if (scrollOffset < items.size() - this.visibleRows)
                {
                    this.scrollOffset++;
                }
                break;

            case 21:
                if (this.scrollOffset > 0)
                {
                    this.scrollOffset--;
                }
                break;
        }
    }
}
