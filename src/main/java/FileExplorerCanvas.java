/*
 * Browses the device file system through the JSR-75 FileConnection API on a full-screen MIDP
 * canvas, drawing a scrolling entry list, a side menu with two-item sub menus, a properties page,
 * help and about pages and a copy progress bar. One integer field, state, drives both paint and
 * keyReleased: 0 is the plain list, 1 to 8 are side menu items, 11 to 42 are sub menu items, 60
 * and 61 belong to the properties page, and larger values mark full pages, dialogs and error
 * alerts. Key handlers mostly set state and open LCDUI dialogs, commandAction reads the reply, and
 * file work happens in executeFileOp, which branches on state, or in copyFile, with threads
 * started through task objects. A password kept in a record store is checked on the first paint.
 * The entries vector, currentPath, selectedIndex and the copy fields are shared by the drawing
 * code, the key handlers and those threads.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * The TextBoxes, the Form and most Alerts built here register this canvas as their listener, so
 * commandAction has to tell them apart by state, passwordState and identity with whichever
 * backCommand and okCommand were created last.
 */
final class FileExplorerCanvas extends Canvas implements CommandListener
{

    /**
     * midlet is the argument passed to RoyalFileExplorer's static getDisplay and getMainScreen,
     * while main is the object whose exit is called; the constructor takes the two separately
     * although they share a type.
     */
    private final RoyalFileExplorer midlet;
    private RoyalFileExplorer main;
    /**
     * Small bold system font for list, menu and page text; its stringWidth sizes the centred and
     * right-aligned labels and the properties line wrapping.
     */
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * Header, row and button bars are painted in code by createImages at the width known at that
     * moment; the icons are PNG resources loaded from the JAR.
     */
    private Image headerBar = null, goNextImage = null;
    private Image selectedBar = null, selectedButton = null, buttonBar = null, itemBar = null;
    private Image folderIcon = null, fileIcon = null, driveIcon = null, rootIcon = null, musicIcon = null;
    /**
     * selectedIndex indexes entries and stays in range only while entries is non-empty; state is
     * the screen and menu selector read by paint, keyReleased, commandAction and executeFileOp,
     * with 0 meaning the plain list.
     */
    private int selectedIndex = 0, state = 0;
    /**
     * The same textBox field is reused for the unlock prompt, the rename prompt and the new file
     * or folder prompts, so it always refers to the newest one.
     */
    private TextBox textBox;
    private Alert alert;
    /**
     * Both command fields are replaced whenever a dialog is built, so the identity tests in
     * commandAction only match commands of the most recent dialog.
     */
    private Command backCommand;
    private Command okCommand;
    /**
     * newName receives the TextBox text on OK and is the bare target name for the rename, new file
     * and new folder branches of executeFileOp.
     */
    private String newName = "انجام نشد";
    /**
     * fileInfo holds the formatted modification time, the size and the free space, in that order;
     * the state 60 branch of executeFileOp fills it and drawProperties shows it.
     */
    private String[] fileInfo = new String[3];
    /**
     * attributes[0] to attributes[2] back the readable, writable and hidden check boxes;
     * attributes[3] records that the property load was already requested for the page now open, so
     * drawProperties asks for it only once.
     */
    private boolean[] attributes = new boolean[4];
    /**
     * attributeFocus is 1-based, from 1 to 3, and selects attributes[attributeFocus - 1] for the
     * FIRE toggle and the red focus frame.
     */
    private int attributeFocus = 1;
    private String currentPath;
    private int loadedCount = 0;
    /**
     * entries holds the Strings returned by listRoots and list, where directory names end in '/';
     * outside the root listing element 0 is "..". Paint reads it while the key handlers and
     * background threads change it.
     */
    private Vector entries = new Vector();
    private Form form = null;
    private TextField passwordField = null;
    /**
     * inDialog makes keyReleased swallow the next key release after a dialog or alert has been
     * shown.
     */
    private boolean inDialog = false;
    /**
     * copySourcePath and copyName are set by copy (state 21 or the star key) and are never cleared
     * here, so one copied entry can be pasted into several directories.
     */
    private String copySourcePath = null, copyName = null;
    /**
     * scrollOffset counts pages of height getHeight() - 40 on the properties, about and help
     * pages; contentHeight is the height the last such page needed; totalKb and copiedKb feed the
     * copy progress bar.
     */
    private int scrollOffset = 0, totalKb = 0, copiedKb = 0, contentHeight = 20;

    /**
     * Builds the bar images, switches to full screen and lists the roots synchronously in state 0;
     * when the FileConnection version property is absent the list stays empty and no file access
     * is attempted.
     */
    public FileExplorerCanvas(RoyalFileExplorer _midlet,
                        RoyalFileExplorer _main)
    {
        midlet = _midlet;
        main = _main;
        createImages();
        setFullScreenMode(true);
        currentPath = "/";
        if (System.getProperty("microedition.io.file.FileConnection.version") == null)
        {
            return;
        }
        try
        {
            // Runs on the constructing thread, so the first paint already has the root entries
            // unless the listing failed with an alert.
            executeFileOp();
        }
        catch (SecurityException se)
        {
            return;
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * passwordState is -1 until the first paint checks the password, -2 while the unlock prompt is
     * open, and 1 once unlocked or when no password is set; commandAction uses its sign to route
     * OK and back.
     */
    private int passwordState = -1;

    protected final void paint(Graphics g)
    {
        // The check runs only in the first paint: it makes sure the password store exists, then
        // decides whether the unlock prompt has to appear before the list can be used.
        if (passwordState == -1)
        {

            String text = "انجام نشد";
            boolean exist = false;

            try
            {
                // listRecordStores returns null when the suite owns no record stores, so the
                // loop's NullPointerException is caught and exist stays false.
                String[] list = RecordStore.listRecordStores();
                for (int i = 0; i < list.length; i++)
                {
                    if (list[i].compareTo("ايجاد پسورد") == 0)
                    {

                        exist = true;
                        break;
                    }
                }
            }
            catch (NullPointerException nullE)
            {
            }
            if (exist == false)
            {

                // A missing store is created with the same literal that readPassword returns on
                // failure as record 1; later password saves overwrite that record with
                // setRecord(1, ...).
                RecordStore rs = null;
                try
                {
                    rs = RecordStore.openRecordStore("ايجاد پسورد", true);
                }
                catch (Exception ex)
                {
                }
                try
                {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(os);
                    dos.writeUTF("انجام نشد");
                    byte b[] = os.toByteArray();
                    rs.addRecord(b, 0, b.length);
                    os.reset();
                    os.close();
                    dos.close();
                    rs.closeRecordStore();
                }
                catch (Exception ex)
                {
                }
            }

            text = readPassword();
            // Any stored value other than that initial literal counts as a set password; the
            // prompt accepts at most 10 characters in password mode and replaces the canvas on
            // screen.
            if (text.compareTo("انجام نشد") != 0)
            {
                textBox = new TextBox("تغير پسورد", "انجام نشد", 10,
                        TextField.PASSWORD);
                okCommand = new Command("ورود", Command.OK, 1);
                backCommand = new Command("خروج", Command.BACK, 1);
                textBox.addCommand(okCommand);
                textBox.addCommand(backCommand);
                textBox.setCommandListener(this);
                RoyalFileExplorer.getDisplay(midlet)
                        .setCurrent(textBox);
                inDialog = true;
                // Moving passwordState off -1 keeps this block from running on later paints, and
                // inDialog eats the key release that follows the prompt.
                passwordState = -2;
            }
            else
            {
                passwordState = 1;
            }
        }

        try
        {
            g.setFont(font);
            // Pages 2000, 500 and 501 draw first; states under 300 draw the list; state 60 draws
            // the properties page over the list and stops; states 1 to 99 add the side menu and
            // sub menu on top of the list.
            if (state == 2000)
            {
                drawCopyProgress(g);
            }
            if (state == 500)
            {
                drawAbout(g);
            }
            if (state == 501)
            {
                drawHelp(g);
            }
            if (state < 300)
            {
                drawFileList(g);
            }
            if (state == 60)
            {
                drawProperties(g);
                return;
            }
            if (state > 0 && state < 100)
            {
                drawSideMenu(g);
                drawSubMenu(g);
                return;
            }
        }
        catch (NullPointerException e)
        {
        }
    }

    /**
     * Handles a key in two passes, first by game action (arrows and FIRE) and then by raw key code
     * (soft keys and digit shortcuts), so a key the device maps in both ways acts twice; it ends
     * by asking for a repaint.
     */
    public final void keyReleased(int keyCode)
    {
        // The first key release after a dialog only clears the dialog flag
        if (inDialog)
        {
            // State 400 keeps inDialog set, so key releases stay swallowed for as long as that
            // state lasts.
            if (state != 400)
            {
                inDialog = false;
            }
            return;
        }
        else if (state == 2000)
        {
            // During a copy (state 2000) keys are ignored; copyFile moves state back to 0 when the
            // copy completes or to 800 on an I/O failure.
            return;
        }
        switch (getGameAction(keyCode))
        {
        case Canvas.RIGHT:
            if (state == 0)
            {
                // Right pages down by one screen of 20-pixel rows: with getHeight() 200 there are
                // 8 rows, so index 3 jumps to min(entries.size() - 1, 11).
                selectedIndex = Math.min(entries.size() - 1,
                        selectedIndex + ((getHeight() - 40) / 20));
            }
            else if (state == 2)
            {
                // On a side menu item that owns a sub menu, Right opens the sub menu on its first
                // item: 2 to 11, 3 to 21, 4 to 31 and 7 to 41.
                state = 11;
            }
            else if (state == 3)
            {
                state = 21;
            }
            else if (state == 4)
            {
                state = 31;
            }
            else if (state == 7)
            {
                state = 41;
            }
            else if (state == 60 || state == 500 || state == 501)
            {
                // maxScroll is the index of the last page, ceil(contentHeight / page) - 1. With
                // contentHeight 180 and a page of 120, 180 / 120 is 1, the remainder bumps it to
                // 2, and the last page index becomes 1.
                int maxScroll = contentHeight / (getHeight() - 40);
                if ((contentHeight % (getHeight() - 40)) != 0)
                {
                    maxScroll++;
                }
                maxScroll--;
                scrollOffset = Math.min(scrollOffset + 1, maxScroll);
            }
            break;

        case Canvas.LEFT:
            if (state == 0)
            {
                // Left pages up by the same row count, clamped at 0; inside a sub menu it returns
                // to the parent item.
                selectedIndex = Math.max(0, selectedIndex
                        - ((getHeight() - 40) / 20));
            }
            else if (state > 10 && state < 20)
            {
                state = 2;
            }
            else if (state > 20 && state < 30)
            {
                state = 3;
            }
            else if (state > 30 && state < 40)
            {
                state = 4;
            }
            else if (state > 40 && state < 50)
            {
                state = 7;
            }
            else if (state == 60 || state == 500 || state == 501)
            {
                scrollOffset = Math.max(scrollOffset - 1, 0);
            }
            break;

        case Canvas.UP:
            // In the list, Up from the first entry wraps to the last and Down from the last wraps
            // to the first; the side menu wraps between 1 and 8, while sub menus clamp to their
            // two items.
            if (state == 0)
            {
                if (selectedIndex > 0)
                {
                    selectedIndex--;
                }
                else
                {
                    selectedIndex = entries.size() - 1;
                }
            }
            else if (state == 1)
            {
                state = 8;
            }
            else if (state > 0 && state <= 8)
            {
                state = Math.max(state - 1, 1);
            }
            else if (state > 10 && state <= 20)
            {
                state = Math.max(state - 1, 11);
            }
            else if (state > 20 && state <= 30)
            {
                state = Math.max(state - 1, 21);
            }
            else if (state > 30 && state <= 40)
            {
                state = Math.max(state - 1, 31);
            }
            else if (state > 40 && state <= 50)
            {
                state = Math.max(state - 1, 41);
            }
            else if (state == 60)
            {
                // attributeFocus cycles through 1 to 3 on the properties page, wrapping at both
                // ends.
                if (attributeFocus > 1)
                {
                    attributeFocus--;
                }
                else
                {
                    attributeFocus = 3;
                }
            }
            break;

        case Canvas.DOWN:
            if (state == 0)
            {
                if (selectedIndex == entries.size() - 1)
                {
                    selectedIndex = 0;
                }
                else
                {
                    selectedIndex = Math.min(selectedIndex + 1, entries.size() - 1);
                }
            }
            else if (state == 8)
            {
                state = 1;
            }
            else if (state > 0 && state <= 8)
            {
                state = Math.min(state + 1, 8);
            }
            else if (state > 10 && state <= 20)
            {
                state = Math.min(state + 1, 12);
            }
            else if (state > 20 && state <= 30)
            {
                state = Math.min(state + 1, 22);
            }
            else if (state > 30 && state <= 40)
            {
                state = Math.min(state + 1, 32);
            }
            else if (state > 40 && state <= 50)
            {
                state = Math.min(state + 1, 42);
            }
            else if (state == 60)
            {
                if (attributeFocus < 3)
                {
                    attributeFocus++;
                }
                else
                {
                    attributeFocus = 1;
                }
            }
            break;

        case Canvas.FIRE:

            // Item 1 returns to the list and calls setCurrent(null), which MIDP treats as a
            // request to move the application to the background.
            if (state == 1)
            {
                state = 0;
                RoyalFileExplorer.getDisplay(midlet)
                        .setCurrent(null);
            }

            else if (state == 21 && currentPath.compareTo("/") != 0
                    && !((String) entries.elementAt(selectedIndex)).equals(".."))
            {
                // Copy only records the directory and entry name; nothing is read until paste. The
                // root listing and the ".." row are refused.
                copySourcePath = currentPath;
                copyName = entries.elementAt(selectedIndex).toString();
                state = 0;
            }
            else if (state == 22 && copySourcePath != null
                    && currentPath.compareTo("/") != 0)
            {
                // Paste needs a recorded source and a real directory as target; it runs in a
                // PasteTask on a new thread, so this handler returns at once.
                Thread t = new Thread(new PasteTask(this));
                t.start();
                state = 0;
            }
            else if (state == 6)
            {
                // For a password change, inDialog and state 700 are set before the form appears so
                // commandAction's 700 branches handle its commands; the field starts with the
                // stored value.
                inDialog = true;
                state = 700;
                form = new Form("ايجاد پسورد");
                passwordField = new TextField("تغير پسورد", readPassword(), 10,
                        TextField.PASSWORD);
                form.append(passwordField);
                backCommand = new Command("برگشت", Command.BACK, 1);
                okCommand = new Command("ذخيره", Command.SCREEN, 1);
                form.addCommand(okCommand);
                form.addCommand(backCommand);
                form.setCommandListener(this);
                RoyalFileExplorer.getDisplay(midlet)
                        .setCurrent(form);
            }
            else if (state == 8)
            {
                main.exit();
            }
            else if (state == 42)
            {
                // The about page starts scrolled to the top, while the help page keeps whatever
                // scrollOffset was left from the last page.
                scrollOffset = 0;
                state = 500;
            }
            else if (state == 41)
            {
                state = 501;
            }
            else if (state == 500 || state == 501)
            {
                state = 0;
            }
            else if (state < 100)
            {
                if (state == 0 || state == 400)
                {
                    // FIRE on a directory, or on row 0 (the ".." row outside the root), opens it
                    // on a background thread; on a file it opens the properties page instead.
                    if (((String) entries.elementAt(selectedIndex)).endsWith("/")
                            || selectedIndex == 0)
                    {
                        startFileTask(0);
                    }
                    else
                    {
                        // Clearing attributes 0 to 2 and fileInfo before entering state 60 keeps
                        // the previous entry's values off the page until the new load fills them;
                        // attributes[3] is reset separately when the page is left.
                        for (int i = 0; i < 3; i++)
                        {
                            attributes[i] = false;
                            fileInfo[i] = "انجام نشد";
                        }
                        scrollOffset = 0;
                        state = 60;
                    }
                }
                else if (state == 5)
                {
                    // Properties from the side menu (state 5) are refused on the ".." row.
                    if (!((String) entries.elementAt(selectedIndex)).equals(".."))
                    {
                        for (int i = 0; i < 3; i++)
                        {
                            attributes[i] = false;
                            fileInfo[i] = "انجام نشد";
                        }
                        scrollOffset = 0;
                        state = 60;
                    }
                }
                else if (state == 12 && currentPath.compareTo("/") != 0
                        && !((String) entries.elementAt(selectedIndex)).equals(".."))
                {
                    // Rename (11), delete (12) and create (31, 32) need a real directory, and
                    // rename and delete also a real entry; inDialog eats the key release that
                    // follows the dialog.
                    inDialog = true;
                    showActionDialog();
                }
                else if (state == 11 && currentPath.compareTo("/") != 0
                        && !((String) entries.elementAt(selectedIndex)).equals(".."))
                {
                    inDialog = true;
                    showActionDialog();
                }
                else if ((state == 31 || state == 32)
                        && currentPath.compareTo("/") != 0)
                {
                    inDialog = true;
                    showActionDialog();
                }
                else if (state == 2)
                {
                    state = 11;
                }
                else if (state == 3)
                {
                    state = 21;
                }
                else if (state == 4)
                {
                    state = 31;
                }
                else if (state == 7)
                {
                    state = 41;
                }
                if (state == 60)
                {
                    // In state 60 FIRE flips the check box under attributeFocus; the change is
                    // only written when the left soft key moves to state 61. The test also runs in
                    // the same pass that has just entered state 60 from the list or the menu.
                    attributes[attributeFocus - 1] = !attributes[attributeFocus - 1];
                }
            }
            break;
        }

        switch (keyCode)
        {
        // right soft key
        case -7:
            if (state == 0)
            {
                // In the list, the right soft key goes up a directory when row 0 is "..", opening
                // entry 0 through startFileTask(1) whatever row is selected.
                if (((String) entries.elementAt(0)).equals(".."))
                {
                    startFileTask(1);
                }
            }
            else if (state > 10 && state < 20)
            {
                state = 2;
            }
            else if (state > 20 && state < 30)
            {
                state = 3;
            }
            else if (state > 30 && state < 40)
            {
                state = 4;
            }
            else if (state > 40 && state < 50)
            {
                state = 7;
            }
            else if (state == 60)
            {
                // Leaving the properties page clears attributes[3] so the next properties view
                // requests a fresh load.
                state = 0;
                attributes[3] = false;
            }
            else if (state < 100)
            {
                state = 0;
            }
            break;

        // left soft key
        case -6:
            if (state == 0)
            {
                state = 1;
            }
            else if (state == 60 && currentPath.compareTo("/") != 0)
            {
                // On the properties page the left soft key applies the check boxes: state 61
                // selects executeFileOp's write branch and runPendingOp starts the work. In the
                // root listing there is nothing to write, so the page just closes.
                state = 61;
                runPendingOp();
            }
            else if (state == 60)
            {
                state = 0;
                attributes[3] = false;
            }
            else if (state < 100)
            {
                state = 0;
            }
            break;

        // Digit and symbol keys are shortcuts into the same states the menus reach, with the same
        // root and ".." guards; key 1 sets 12, which showActionDialog turns into 13.
        case Canvas.KEY_NUM0:
            if (state == 0 && !((String) entries.elementAt(selectedIndex)).equals(".."))
            {
                for (int i = 0; i < 3; i++)
                {
                    attributes[i] = false;
                    fileInfo[i] = "انجام نشد";
                }
                scrollOffset = 0;
                state = 60;
            }
            break;

        case Canvas.KEY_NUM1:
            if (state == 0 && currentPath.compareTo("/") != 0
                    && !((String) entries.elementAt(selectedIndex)).equals(".."))
            {
                state = 12;
                inDialog = true;
                showActionDialog();
            }
            break;

        case Canvas.KEY_NUM3:
            if (state == 0 && currentPath.compareTo("/") != 0
                    && !((String) entries.elementAt(selectedIndex)).equals(".."))
            {

                state = 11;
                inDialog = true;
                showActionDialog();
            }
            break;

        case Canvas.KEY_NUM7:
            if (state == 0 && currentPath.compareTo("/") != 0)
            {
                state = 31;
                inDialog = true;
                showActionDialog();
            }
            break;

        case Canvas.KEY_NUM9:
            if (state == 0 && currentPath.compareTo("/") != 0)
            {
                state = 32;
                inDialog = true;
                showActionDialog();
            }
            break;

        case Canvas.KEY_STAR:
            if (state == 0 && currentPath.compareTo("/") != 0
                    && !((String) entries.elementAt(selectedIndex)).equals(".."))
            {
                copySourcePath = currentPath;
                copyName = entries.elementAt(selectedIndex).toString();
                state = 0;
            }
            break;

        case Canvas.KEY_POUND:
            if (state == 0 && copySourcePath != null
                    && currentPath.compareTo("/") != 0)
            {
                Thread t = new Thread(new PasteTask(this));
                t.start();
                state = 0;
            }
            break;
        }
        // Menu states on screens lower than 190 pixels repaint a region starting 9 pixels below
        // the top; every other case repaints the whole canvas.
        if (state > 0 && state < 50 && getHeight() < 190)
        {
            repaint(0, 9, getWidth(), getHeight() - 9);
        }
        else
        {
            repaint();
        }
    }

    /**
     * Draws the header and footer bars, soft key labels, a window of up to (getHeight() - 40) / 20
     * rows that keeps selectedIndex visible, and a scroll bar when the list is longer than the
     * window. Index errors from an empty or shrinking entries vector end the drawing silently.
     */
    private void drawFileList(Graphics g)
    {

        int yPosition = 30;
        try
        {
            // The four row icons are loaded from the JAR on each paint; a failed load keeps the
            // previous image, or null on the first paint.
            folderIcon = Image.createImage("/Folder.png");
            fileIcon = Image.createImage("/File.png");
            rootIcon = Image.createImage("/Root.png");
            musicIcon = Image.createImage("/MusicImg.png");
        }
        catch (Exception ex)
        {
        }
        try
        {
            g.setColor(200, 200, 200);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(255, 0, 0);
            g.drawImage(headerBar, getWidth() / 2, 10, Graphics.VCENTER
                    | Graphics.HCENTER);
            g.drawImage(headerBar, getWidth() / 2, getHeight() - 10, Graphics.VCENTER
                    | Graphics.HCENTER);
            int index, j;
            // The number at the top right is 1-based among real entries: the root listing has no
            // ".." row, so it is selectedIndex + 1; elsewhere row 0 is "..", so selectedIndex
            // already counts from 1. For "..", "a/", "b" with "b" selected it shows 2.
            if (currentPath.compareTo("/") == 0)
            {
                j = selectedIndex + 1;
            }
            else
            {
                j = selectedIndex;
            }

            if (!((String) entries.elementAt(selectedIndex)).equals(".."))
            {
                g.drawString(Integer.toString(j), getWidth() - 5
                        - font.stringWidth(Integer.toString(j)), 0, Graphics.TOP
                        | Graphics.LEFT);
            }
            // The full title is drawn only when it plus the number fits in getWidth() - 10;
            // otherwise the shorter title is used.
            if (font.stringWidth("مديريت فايل رويال" + Integer.toString(j)) < getWidth() - 10)
            {
                g.drawString("مديريت فايل رويال", 5, 0, Graphics.TOP
                        | Graphics.LEFT);
            }
            else
            {
                g.drawString("رويال فايل...", 5, 0, Graphics.TOP
                        | Graphics.LEFT);
            }
            g.drawString("منو", 5, getHeight() - 20, Graphics.TOP
                    | Graphics.LEFT);
            // The middle soft key label appears only when FIRE would open the selected row rather
            // than show its properties.
            if (((String) entries.elementAt(selectedIndex)).endsWith("/")
                    || selectedIndex == 0)
            {
                g.drawString("بازكردن", getWidth() / 2
                        - font.stringWidth("بازكردن") / 2, getHeight() - 20, Graphics.TOP
                        | Graphics.LEFT);
            }
            if (currentPath.compareTo("/") != 0)
            {
                g.drawString("برگشت", getWidth() - 5 - font.stringWidth("برگشت"),
                        getHeight() - 20, Graphics.TOP | Graphics.LEFT);
            }
            g.setColor(0, 0, 0);

            // dirName keeps the text after the last '/' that is not the final character, so
            // "E:/music/rock/" becomes "rock/"; it labels the ".." row.
            String dirName = currentPath;
            for (int i = 0; i < dirName.length() - 1; i++)
            {
                if (dirName.charAt(i) == '/')
                {
                    dirName = dirName.substring(i + 1);
                    i = 0;
                }
            }
            // When the selection lies beyond the first maxItems - 1 rows, the window ends at the
            // selection: with 8 rows and selectedIndex 10, rows 3 to 10 are drawn and the
            // selection sits at the bottom. Otherwise the window starts at row 0.
            int endIndex = 0, startIndex = 0, maxItems = (getHeight() - 40) / 20;
            if (entries.size() > maxItems - 1 && selectedIndex > maxItems - 1)
            {
                startIndex = selectedIndex - (maxItems - 1);
                endIndex = startIndex + maxItems;
            }
            else
            {
                endIndex = entries.size();
                if (endIndex > maxItems)
                {
                    endIndex = maxItems;
                }
            }
            // Rows are 20 pixels tall and centred at yPosition, which starts at 30 just below the
            // 20-pixel header; text is placed 10 pixels above the centre.
            for (index = startIndex; index < endIndex; index++)
            {
                if (index == selectedIndex)
                {
                    g.drawImage(selectedBar, getWidth() / 2, yPosition, Graphics.VCENTER
                            | Graphics.HCENTER);
                }
                else
                {
                    g.drawImage(itemBar, getWidth() / 2, yPosition, Graphics.VCENTER
                            | Graphics.HCENTER);
                }
                // Roots and directories lose their trailing '/'; names longer than three
                // characters ending in .MP3 or .WMA, in any letter case, get the music icon; ".."
                // shows the current directory name with the root icon.
                if (currentPath.compareTo("/") == 0)
                {
                    g.drawImage(driveIcon, 10, yPosition, Graphics.VCENTER
                            | Graphics.HCENTER);
                    g.drawString(((String) entries.elementAt(index)).substring(
                            0, ((String) entries.elementAt(index)).length() - 1), 20,
                            yPosition - 10, Graphics.TOP | Graphics.LEFT);
                }
                else if (((String) entries.elementAt(index)).charAt(((String) entries.elementAt(index)).length() - 1) == '/')
                {
                    g.drawImage(folderIcon, 10, yPosition, Graphics.VCENTER
                            | Graphics.HCENTER);
                    g.drawString(((String) entries.elementAt(index)).substring(
                            0, ((String) entries.elementAt(index)).length() - 1), 20,
                            yPosition - 10, Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    if (((String) entries.elementAt(index)).length() > 3)
                    {
                        String name = entries.elementAt(index).toString();
                        name = name.toUpperCase();
                        if (name.endsWith(".MP3") || name.endsWith(".WMA"))
                        {
                            g.drawImage(musicIcon, 10, yPosition, Graphics.VCENTER
                                    | Graphics.HCENTER);
                            g.drawString(((String) entries.elementAt(index)), 20,
                                    yPosition - 10, Graphics.TOP | Graphics.LEFT);
                        }
                        else
                        {
                            g.drawImage(fileIcon, 10, yPosition, Graphics.VCENTER
                                    | Graphics.HCENTER);
                            g.drawString(((String) entries.elementAt(index)), 20,
                                    yPosition - 10, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    else
                    {
                        if (((String) entries.elementAt(index)).equals(".."))
                        {
                            g.drawImage(rootIcon, 10, yPosition, Graphics.VCENTER
                                    | Graphics.HCENTER);
                            g.drawString(dirName, 20, yPosition - 10, Graphics.TOP
                                    | Graphics.LEFT);
                        }
                        else
                        {
                            g.drawImage(fileIcon, 10, yPosition, Graphics.VCENTER
                                    | Graphics.HCENTER);
                            g.drawString(((String) entries.elementAt(index)), 20,
                                    yPosition - 10, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                yPosition += 20;
            }

            // The 50-pixel thumb moves over getHeight() - 93 pixels, from y 21 at index 0 to
            // getHeight() - 72 at the last index, so its bottom stays inside the track ending at
            // getHeight() - 21. With height 200 and 21 entries the last index puts it at 128.
            if (entries.size() > (getHeight() - 40) / 20)
            {
                g.setColor(0, 180, 0);
                g.fillRect(getWidth() - 11, 19, 10, getHeight() - 40);
                g.setColor(0, 0, 0);
                g.drawRect(getWidth() - 11, 19, 10, getHeight() - 40);
                g.fillRect(getWidth() - 9, 21 + ((selectedIndex
                        * (getHeight() - 93)) / (entries.size() - 1)), 7, 50);
            }

        }
        catch (ArrayIndexOutOfBoundsException ex)
        {
        }
        catch (StringIndexOutOfBoundsException ex)
        {
        }
    }

    /**
     * Draws eight 20-pixel side menu buttons in a 100-pixel column from getHeight() - 190 down to
     * getHeight() - 30, highlighting the item matching state, then the frame and the footer
     * labels.
     */
    private void drawSideMenu(Graphics g)
    {
        int yPosition = getHeight() - 170, offset = 0;

        // On short screens the menu would start above the top edge, so it is shifted down until
        // the selected item, or the item owning the open sub menu, sits at y 10. For state 1 on a
        // 160-pixel screen the shift is 40, moving the top from -30 to 10.
        if (getHeight() < 190 && state == 1)
        {
            g.translate(0, 200 - getHeight());
            offset = 200 - getHeight();
        }
        else if (getHeight() < 170
                && (state == 2 || state == 11 || state == 12))
        {
            g.translate(0, 180 - getHeight());
            offset = 180 - getHeight();
        }
        else if (getHeight() < 150
                && (state == 3 || state == 21 || state == 22))
        {
            g.translate(0, 160 - getHeight());
            offset = 160 - getHeight();
        }
        else if (getHeight() < 130
                && (state == 4 || state == 31 || state == 32))
        {
            g.translate(0, 140 - getHeight());
            offset = 140 - getHeight();
        }
        else if (getHeight() < 110 && state == 5)
        {
            g.translate(0, 120 - getHeight());
            offset = 120 - getHeight();
        }
        else if (getHeight() < 90 && state == 6)
        {
            g.translate(0, 100 - getHeight());
            offset = 100 - getHeight();
        }
        // z runs over the item states 1 to 8, so the highlight here only follows a side menu item
        // itself; drawSubMenu re-highlights the parent while a sub menu item is selected.
        for (int z = 1; z <= 8; z++)
        {
            if (state == z)
            {
                g.drawImage(selectedButton, 60, yPosition - 10, Graphics.VCENTER
                        | Graphics.HCENTER);
                // items with a sub menu get an arrow
                if (z != 1 && z != 5 && z != 6 && z != 8)
                {
                    g.drawImage(goNextImage, 100, yPosition - 10, Graphics.VCENTER
                            | Graphics.HCENTER);
                }
            }
            else
            {
                g.drawImage(buttonBar, 60, yPosition - 10, Graphics.VCENTER
                        | Graphics.HCENTER);
            }

            yPosition += 20;
        }
        g.drawString("كوچك كردن", 15, getHeight() - 190, Graphics.TOP
                | Graphics.LEFT);
        g.drawString("كارها", 15, getHeight() - 170, Graphics.TOP
                | Graphics.LEFT);
        g.drawString("ويرايش", 15, getHeight() - 150, Graphics.TOP
                | Graphics.LEFT);
        g.drawString("ايجاد", 15, getHeight() - 130, Graphics.TOP
                | Graphics.LEFT);
        g.drawString(")0( خصوصيات", 15, getHeight() - 110, Graphics.TOP
                | Graphics.LEFT);
        g.drawString("ايجاد پسورد", 15, getHeight() - 90, Graphics.TOP
                | Graphics.LEFT);
        g.drawString("راهنمايى", 15, getHeight() - 70, Graphics.TOP
                | Graphics.LEFT);
        g.drawString("خروج", 15, getHeight() - 50, Graphics.TOP
                | Graphics.LEFT);
        g.drawRect(10, getHeight() - 190, 99, 159);
        g.translate(0, 0);
        // The footer is drawn at getHeight() - 10 - offset so that, under the shift applied above,
        // it still lands at the bottom of the screen.
        g.drawImage(headerBar, getWidth() / 2, getHeight() - 10 - offset, Graphics.VCENTER
                | Graphics.HCENTER);
        g.setColor(255, 0, 0);
        g.drawString("لغو", 5, getHeight() - 20 - offset, Graphics.TOP
                | Graphics.LEFT);
        g.drawString("انتخاب", getWidth() / 2 - font.stringWidth("انتخاب") / 2,
                getHeight() - 20 - offset, Graphics.TOP | Graphics.LEFT);
        g.drawString("برگشت", getWidth() - 5 - font.stringWidth("برگشت"),
                getHeight() - 20 - offset, Graphics.TOP | Graphics.LEFT);

    }

    /**
     * Draws the two-item sub menu for states 11-12, 21-22, 31-32 or 41-42 beside its parent,
     * redrawing the parent row selected with its arrow. Rows align with the parent: side menu item
     * n spans getHeight() - 210 + 20n to 20 pixels below, e.g. item 2 starts at getHeight() - 170.
     */
    private void drawSubMenu(Graphics g)
    {
        g.setColor(0, 0, 0);
        // xPos is the centre of the 100-pixel sub menu buttons; on screens narrower than 240
        // pixels it becomes getWidth() - 53, leaving the buttons' right edge 3 pixels inside the
        // screen.
        int xPos = 159;
        if (getWidth() < 240)
        {
            xPos = getWidth() - 50 - 3;
        }
        if (state > 10 && state <= 20)
        {
            int y = getHeight() - 150;
            g.drawImage(selectedButton, 61, y - 10, Graphics.VCENTER
                    | Graphics.HCENTER);
            g.drawImage(goNextImage, 100, y - 10, Graphics.VCENTER
                    | Graphics.HCENTER);
            g.drawString("كارها", 15, getHeight() - 170, Graphics.TOP
                    | Graphics.LEFT);
            for (int z = 11; z <= 12; z++)
            {
                if (state == z)
                {
                    g.drawImage(selectedButton, xPos, y - 10, Graphics.VCENTER
                            | Graphics.HCENTER);
                }
                else
                {
                    g.drawImage(buttonBar, xPos, y - 10, Graphics.VCENTER
                            | Graphics.HCENTER);
                }
                y += 20;
            }
            // Labels sit 5 pixels inside the frame's left edge at xPos - 50, and the 40-pixel
            // frame covers the two button rows.
            g
                    .drawString(")3( تغيرنام", xPos - 50 + 5, getHeight() - 170, Graphics.TOP
                            | Graphics.LEFT);
            g.drawString(")1( حذف", xPos - 50 + 5, getHeight() - 150, Graphics.TOP
                    | Graphics.LEFT);
            g.drawRect(xPos - 50, getHeight() - 171, 99, 40);
            return;
        }

        if (state > 20 && state <= 30)
        {
            int y = getHeight() - 130;
            g.drawImage(selectedButton, 61, y - 10, Graphics.VCENTER
                    | Graphics.HCENTER);
            g.drawImage(goNextImage, 100, y - 10, Graphics.VCENTER
                    | Graphics.HCENTER);
            g.drawString("ويرايش", 15, getHeight() - 150, Graphics.TOP
                    | Graphics.LEFT);
            for (int z = 21; z <= 22; z++)
            {
                if (state == z)
                {
                    g.drawImage(selectedButton, xPos, y - 10, Graphics.VCENTER
                            | Graphics.HCENTER);
                }
                else
                {
                    g.drawImage(buttonBar, xPos, y - 10, Graphics.VCENTER
                            | Graphics.HCENTER);
                }
                y += 20;
            }
            g.drawString(")*( كپى", xPos - 50 + 5,
                    getHeight() - 150, Graphics.TOP | Graphics.LEFT);
            g
                    .drawString(")#( چسباندن", xPos - 50 + 5, getHeight() - 130, Graphics.TOP
                            | Graphics.LEFT);
            g.drawRect(xPos - 50, getHeight() - 151, 99, 40);
            return;
        }

        if (state > 30 && state <= 40)
        {
            int y = getHeight() - 110;
            g.drawImage(selectedButton, 61, y - 10, Graphics.VCENTER
                    | Graphics.HCENTER);
            g.drawImage(goNextImage, 100, y - 10, Graphics.VCENTER
                    | Graphics.HCENTER);
            g.drawString("ايجاد", 15, getHeight() - 130, Graphics.TOP
                    | Graphics.LEFT);
            for (int z = 31; z <= 32; z++)
            {
                if (state == z)
                {
                    g.drawImage(selectedButton, xPos, y - 10, Graphics.VCENTER
                            | Graphics.HCENTER);
                }
                else
                {
                    g.drawImage(buttonBar, xPos, y - 10, Graphics.VCENTER
                            | Graphics.HCENTER);
                }
                y += 20;
            }
            g
                    .drawString(")7( فايل", xPos - 50 + 5, getHeight() - 130, Graphics.TOP
                            | Graphics.LEFT);
            g
                    .drawString(")9( پوشه", xPos - 50 + 5, getHeight() - 110, Graphics.TOP
                            | Graphics.LEFT);
            g.drawRect(xPos - 50, getHeight() - 131, 99, 40);
            return;
        }

        if (state > 40 && state <= 50)
        {
            int y = getHeight() - 50;
            g.drawImage(selectedButton, 61, y - 10, Graphics.VCENTER
                    | Graphics.HCENTER);
            g.drawImage(goNextImage, 100, y - 10, Graphics.VCENTER
                    | Graphics.HCENTER);
            g.drawString("راهنمايى", 15, getHeight() - 70, Graphics.TOP
                    | Graphics.LEFT);
            for (int z = 41; z <= 42; z++)
            {
                if (state == z)
                {
                    g.drawImage(selectedButton, xPos, y - 10, Graphics.VCENTER
                            | Graphics.HCENTER);
                }
                else
                {
                    g.drawImage(buttonBar, xPos, y - 10, Graphics.VCENTER
                            | Graphics.HCENTER);
                }
                y += 20;
            }
            g.drawString("كليدها", xPos - 50 + 5, getHeight() - 70, Graphics.TOP
                    | Graphics.LEFT);
            g.drawString("درباره", xPos - 50 + 5, getHeight() - 50, Graphics.TOP
                    | Graphics.LEFT);
            g.drawRect(xPos - 50, getHeight() - 71, 99, 40);
        }
    }

    /**
     * Performs the file operation selected by the current state
     */
    final void executeFileOp()
    {
        // One connection variable serves the branches, so the shared close after them and the
        // IOException handler can both release whatever was opened.
        FileConnection fc = null;
        try
        {
            if (state == 0)
            {
                entries.removeAllElements();
                Enumeration dirEnum = null;
                // For the root listing the roots come from FileSystemRegistry and no connection is
                // opened.
                if ("/".equals(currentPath))
                {
                    dirEnum = FileSystemRegistry.listRoots();
                }
                else
                {
                    fc = (FileConnection) Connector.open("file://localhost/"
                            + currentPath, Connector.READ);
                    // list("*", true) asks JSR-75 to include hidden entries; directories come back
                    // with a trailing '/', which the rest of the class uses to tell folders from
                    // files.
                    dirEnum = fc.list("*", true);

                    // Only include the ".." entry if this is
                    // not a root listing:
                    entries.addElement("..");
                    loadedCount++;
                }
                while (dirEnum.hasMoreElements())
                {
                    entries.addElement(dirEnum.nextElement());
                    loadedCount++;
                }
                selectedIndex = 0;
            }
            else if (state == 11)
            {
                fc = (FileConnection) Connector.open("file://localhost/"
                        + currentPath + entries.elementAt(selectedIndex),
                        Connector.READ_WRITE);
                // rename takes a bare name in the same directory; the entry is replaced at the
                // same index, with '/' appended for a directory so the list convention holds.
                fc.rename(newName);
                entries.removeElementAt(selectedIndex);
                if (fc.isDirectory())
                {
                    entries.insertElementAt(newName + "/", selectedIndex);
                }
                else
                {
                    entries.insertElementAt(newName, selectedIndex);
                }
                fc.close();
                state = 0;
            }
            else if (state == 13)
            {
                fc = (FileConnection) Connector.open("file://localhost/"
                        + currentPath + entries.elementAt(selectedIndex),
                        Connector.READ_WRITE);
                fc.delete();
                // The row is removed only when the entry no longer exists after delete.
                if (fc.exists() == false)
                {
                    entries.removeElementAt(selectedIndex);
                }
                fc.close();
                state = 0;
            }
            else if (state == 31 || state == 32)
            {
                // A new directory is opened with a trailing '/', as JSR-75 expects for directory
                // URLs, and made with mkdir; a file uses create. Either way the name is appended
                // to the end of entries, not sorted in.
                if (state == 31)
                {
                    fc = (FileConnection) Connector.open("file://localhost/"
                            + currentPath + newName, Connector.READ_WRITE);
                }
                else
                {
                    fc = (FileConnection) Connector.open("file://localhost/"
                            + currentPath + newName + "/", Connector.READ_WRITE);
                }
                if (state == 31)
                {
                    fc.create();
                    entries.addElement(newName);
                }
                else
                {
                    fc.mkdir();
                    entries.addElement(newName + "/");

                }
                state = 0;
            }
            else if (state == 60)
            {
                // In the root listing the drive name alone follows "file://localhost/".
                fc = (FileConnection) Connector.open("file://localhost/"
                        + ("/".equals(currentPath) ? "" : currentPath)
                        + entries.elementAt(selectedIndex), Connector.READ);
                // lastModified is milliseconds since the epoch, split by Calendar in the default
                // time zone. Fields are appended without zero padding, and Calendar.MONTH counts
                // from 0, matching the order of monthNames.
                long date = fc.lastModified();

                String[] monthNames =
                { "ژانويه", "فبريه", "مارس", "آپريل", "ماى", "ژوئن", "جولاى",
                        "آگوست", "سپتامبر", "اكتبر", "نوامبر", "دسامبر" };
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date(date));
                StringBuffer dateStr = new StringBuffer();
                dateStr.append(cal.get(Calendar.HOUR_OF_DAY));
                dateStr.append(':');
                dateStr.append(cal.get(Calendar.MINUTE));
                dateStr.append(':');
                dateStr.append(cal.get(Calendar.SECOND));
                dateStr.append(',');
                dateStr.append(' ');
                dateStr.append(cal.get(Calendar.DAY_OF_MONTH));
                dateStr.append(' ');
                dateStr.append(monthNames[cal.get(Calendar.MONTH)]);
                dateStr.append(' ');
                dateStr.append(cal.get(Calendar.YEAR));
                fileInfo[0] = dateStr.toString();

                long size;
                // A directory reports directorySize(true), which includes its subdirectories; a
                // file reports fileSize.
                if (fc.isDirectory())
                {
                    size = fc.directorySize(true);
                }
                else
                {
                    size = fc.fileSize();
                }
                // Values under 1024 are shown in bytes, under 1048576 in KB and above that in MB,
                // with formatSize supplying up to two truncated decimals; the same scale is
                // applied to availableSize, the free space on the entry's file system.
                if (size < 1024)
                {
                    fileInfo[1] = Long.toString(size) + " بايت";
                }
                else if (size < 1048576)
                {
                    fileInfo[1] = formatSize(size, 1024) + " Kb";
                }
                else
                {
                    fileInfo[1] = formatSize(size, 1048576) + " Mb";
                }

                size = fc.availableSize();
                if (size < 1024)
                {
                    fileInfo[2] = Long.toString(size) + " بايت";
                }
                else if (size < 1048576)
                {
                    fileInfo[2] = formatSize(size, 1024) + " Kb";
                }
                else
                {
                    fileInfo[2] = formatSize(size, 1048576) + " Mb";
                }

                // Attributes are read only outside the root listing; drive rows keep the false
                // values set when the page opened.
                if (currentPath.compareTo("/") != 0)
                {
                    attributes[0] = fc.canRead();
                    attributes[1] = fc.canWrite();
                    attributes[2] = fc.isHidden();
                }
            }
            else if (state == 61)
            {
                fc = (FileConnection) Connector.open("file://localhost/"
                        + currentPath + entries.elementAt(selectedIndex),
                        Connector.READ_WRITE);
                // The three check boxes are written to the entry in order readable, writable,
                // hidden.
                fc.setReadable(attributes[0]);
                fc.setWritable(attributes[1]);
                fc.setHidden(attributes[2]);
                state = 0;
                attributes[3] = false;
            }
            // close the connection
            if (fc != null)
            {
                fc.close();
            }
            // Any state other than 60 ends back on the list with the cursor on row 0 and the load
            // flag cleared; state 60 is left as it is so the properties page stays open.
            if (state != 60)
            {
                selectedIndex = 0;
                state = 0;
                attributes[3] = false;
            }
            repaint();
        }
        catch (IOException ioe)
        {
            try
            {
                if (fc != null)
                {
                    fc.close();
                }
            }
            catch (IOException ex)
            {
            }
            // Any I/O failure goes to state 800 with an Alert.FOREVER alert that
            // stays until its command. The command is typed BACK, but commandAction matches it by
            // identity with okCommand, so it takes the state 800 branch. inDialog swallows the
            // next key release on the canvas.
            selectedIndex = 0;
            // show error
            state = 800;
            alert = new Alert("خطا", ioe.getMessage(), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            okCommand = new Command("تأييد", Command.BACK, 1);
            alert.addCommand(okCommand);
            alert.setCommandListener(this);
            RoyalFileExplorer.getDisplay(midlet)
                    .setCurrent(alert);
            inDialog = true;
        }
        catch (SecurityException se)
        {
            // A SecurityException leads to state 1100, whose OK in commandAction restarts from the
            // root listing with rebuilt images.
            selectedIndex = 0;
            // show error
            state = 1100;
            alert = new Alert("استثناء امنيت",
                    "به برنامه اجازه دهيد در پوشه ها حركت كند و فايلها را بخواند و بنويسد.",
                    null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            okCommand = new Command("تأييد", Command.BACK, 1);
            alert.addCommand(okCommand);
            alert.setCommandListener(this);
            RoyalFileExplorer.getDisplay(midlet)
                    .setCurrent(alert);
            inDialog = true;
        }
    }

    /**
     * Enter the named subdirectory, building the full path name
     */
    final void enterDirectory(String name)
    {
        // From the root listing the chosen root name itself becomes the path; ".." there has
        // nothing above it and is ignored.
        if (currentPath.equals("/"))
        {
            if (name.equals(".."))
            {
                return;
            }
            currentPath = name;
        }
        else
        {
            if (name.equals(".."))
            {
                // We need to derive the parent path name
                int pos = currentPath.lastIndexOf('/', currentPath.length() - 2);
                // Searching from length - 2 skips the trailing '/': for "E:/a/b/" the '/' at index
                // 4 gives "E:/a/", and for "E:/" none is found, so the root listing returns.
                if (pos != -1)
                {
                    currentPath = currentPath.substring(0, pos + 1);
                }
                else
                {
                    currentPath = "/";
                }
            }
            else
            {
                currentPath = currentPath + name;
            }
        }
        // executeFileOp lists the new path only when state is 0.
        executeFileOp();
    }

    /**
     * Mode 0 opens the selected entry and any other mode opens entry 0, the ".." row; the work
     * runs in an OpenEntryTask on a new thread.
     */
    private void startFileTask(int mode)
    {
        String file;
        if (mode == 0)
        {
            file = (String) entries.elementAt(selectedIndex);
        }
        else
        {
            file = (String) entries.elementAt(0);
        }
        Thread t = new Thread(new OpenEntryTask(this, file));
        t.start();
    }

    /**
     * The tests are ordered because several overlap: any back press while passwordState is
     * negative exits before the state checks, and the plain okCommand case at the end only catches
     * the unlock prompt. NullPointerExceptions from fields not yet built are swallowed.
     */
    public final void commandAction(Command c, Displayable d)
    {
        try
        {
            if (c == backCommand && passwordState < 0)
            {
                main.exit();
            }
            else if (c == backCommand && state == 700)
            {
                // Back from the password form returns to the main screen without saving.
                state = 0;
                RoyalFileExplorer
                        .getDisplay(midlet).setCurrent(RoyalFileExplorer
                                .getMainScreen(midlet));
            }
            else if (c == backCommand && state != 900)
            {
                state = 0;
                RoyalFileExplorer.getDisplay(midlet)
                        .setCurrent(RoyalFileExplorer
                                .getMainScreen(midlet));
            }

            else if (c == backCommand && state == 900)
            {
                state = 100;
                RoyalFileExplorer.getDisplay(midlet)
                        .setCurrent(RoyalFileExplorer
                                .getMainScreen(midlet));
            }

            else if (state == 700 && c == okCommand)
            {
                // The password is written as modified UTF-8 over record 1, which the first paint
                // created; the store is closed in its own try so a failed write still closes it.
                String passWord = passwordField.getString();
                RecordStore rs = null;
                try
                {
                    rs = RecordStore.openRecordStore("ايجاد پسورد", true);
                }
                catch (Exception ex)
                {
                }
                try
                {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(os);
                    dos.writeUTF(passWord);
                    byte b[] = os.toByteArray();
                    rs.setRecord(1, b, 0, b.length);
                    os.reset();
                    os.close();
                    dos.close();
                }
                catch (Exception ex)
                {
                }
                try
                {
                    rs.closeRecordStore();
                }
                catch (Exception ex)
                {
                }
                RoyalFileExplorer
                        .getDisplay(midlet).setCurrent(RoyalFileExplorer
                                .getMainScreen(midlet));
                state = 0;
            }

            else if (state == 800 && c == okCommand)
            {
                state = 0;
                RoyalFileExplorer
                        .getDisplay(midlet).setCurrent(RoyalFileExplorer
                                .getMainScreen(midlet));
            }

            else if (state == 1100 && c == okCommand)
            {
                // After a security error, OK starts over: root path, rebuilt images and a new
                // FileOpTask thread in state 0.
                state = 0;
                selectedIndex = 0;
                createImages();
                currentPath = "/";
                Thread t = new Thread(new FileOpTask(this));
                t.start();
                RoyalFileExplorer
                        .getDisplay(midlet).setCurrent(RoyalFileExplorer
                                .getMainScreen(midlet));
            }

            else if (state == 1200 && c == okCommand)
            {
                main.exit();
            }

            else if (c == okCommand && state != 13 && passwordState >= 0)
            {
                // OK from the rename or new file and folder prompts stores the typed name before
                // runPendingOp starts its thread; requiring passwordState >= 0 keeps the unlock
                // prompt out of this branch.
                newName = textBox.getString();
                runPendingOp();
                RoyalFileExplorer
                        .getDisplay(midlet).setCurrent(RoyalFileExplorer
                                .getMainScreen(midlet));
            }

            else if (c == okCommand && state == 13)
            {
                runPendingOp();
                RoyalFileExplorer
                        .getDisplay(midlet).setCurrent(RoyalFileExplorer
                                .getMainScreen(midlet));
            }

            else if (c == okCommand)
            {

                // On a match passwordState becomes 1 and the main screen returns; on a mismatch a
                // timed alert is shown, after which MIDP returns to the prompt that was current.
                if (readPassword().compareTo(textBox.getString()) == 0)
                {
                    passwordState = 1;
                    RoyalFileExplorer.getDisplay(midlet)
                            .setCurrent(RoyalFileExplorer
                                    .getMainScreen(midlet));
                }
                else
                {
                    alert = new Alert("پسورد اشتباه است",
                            "پسورد صحيح را وارد كنيد", null, AlertType.INFO);
                    alert.setTimeout(alert.getDefaultTimeout());
                    RoyalFileExplorer.getDisplay(midlet)
                            .setCurrent(alert);
                }
            }
        }
        catch (NullPointerException nullE)
        {
        }
        return;
    }

    /**
     * executeFileOp branches on state, so callers set state, and newName or attributes where
     * needed, before this starts a FileOpTask on a new thread.
     */
    private void runPendingOp()
    {
        Thread t = new Thread(new FileOpTask(this));
        t.start();
    }

    /**
     * Builds the dialog for state 11 (rename), 12 (delete) or 31 and 32 (new file or folder) and
     * makes it current; any other state shows nothing.
     */
    private void showActionDialog()
    {
        if (state == 11)
        {
            if (((String) entries.elementAt(selectedIndex)).endsWith("/"))
            {
                // The text limit is min(260 - currentPath.length(), 255), so for "E:/docs/" it is
                // 252; a directory name is shown without its trailing '/'.
                textBox = new TextBox("تغيرنام:", ((String) entries.elementAt(selectedIndex)).substring(0, ((String) entries.elementAt(selectedIndex)).length() - 1), Math.min(260 - currentPath.length(), 255), TextField.ANY);
            }
            else
            {
                textBox = new TextBox("تغيرنام:", (String) entries.elementAt(selectedIndex), Math.min(260 - currentPath.length(), 255), TextField.ANY);
            }
            backCommand = new Command("برگشت", Command.BACK, 1);
            okCommand = new Command("تأييد", Command.SCREEN, 1);
            textBox.addCommand(backCommand);
            textBox.addCommand(okCommand);
            textBox.setCommandListener(this);
            RoyalFileExplorer.getDisplay(midlet)
                    .setCurrent(textBox);
        }
        else if (state == 12)
        {
            // State moves from 12 to 13 before the alert so OK reaches commandAction's state 13
            // branch instead of the rename branch, and executeFileOp then takes its delete branch.
            state = 13;
            if (((String) entries.elementAt(selectedIndex)).endsWith("/"))
            {
                alert = new Alert(")1( حذف", "براى حذف " + ((String) entries.elementAt(selectedIndex)).substring(0, ((String) entries.elementAt(selectedIndex)).length() - 1) + " مطمئن هستيد؟", null, AlertType.CONFIRMATION);
            }
            else
            {
                alert = new Alert(")1( حذف", "براى حذف " + entries.elementAt(selectedIndex) + " مطمئن هستيد؟", null, AlertType.CONFIRMATION);
            }
            alert.setTimeout(Alert.FOREVER);
            backCommand = new Command("لغو", Command.BACK, 1);
            okCommand = new Command("تأييد", Command.SCREEN, 1);
            alert.addCommand(backCommand);
            alert.addCommand(okCommand);
            alert.setCommandListener(this);
            RoyalFileExplorer.getDisplay(midlet)
                    .setCurrent(alert);
        }
        else
        {

            if (state == 31 || state == 32)
            {
                if (state == 31)
                {
                    textBox = new TextBox("فايل جديد:", "انجام نشد", Math.min(260 - currentPath.length(), 255), TextField.ANY);
                }
                else
                {
                    textBox = new TextBox("پوشه جديد:", "انجام نشد", Math.min(260 - currentPath.length(), 255), TextField.ANY);
                }

                backCommand = new Command("برگشت", Command.BACK, 1);
                okCommand = new Command("تأييد", Command.SCREEN, 1);
                textBox.addCommand(backCommand);
                textBox.addCommand(okCommand);
                textBox.setCommandListener(this);
                RoyalFileExplorer.getDisplay(midlet)
                        .setCurrent(textBox);

            }
            return;
        }
    }

    /**
     * Draws the properties page on a green background: name and type, then date, size and free
     * space from fileInfo, and outside the root listing three check boxes. Wrapped text can make
     * it taller than the screen, so it scrolls by pages and rebuilds contentHeight on each paint.
     */
    private void drawProperties(Graphics g)
    {
        String line;
        String rest = "انجام نشد";
        int offset = 0;
        g.setColor(0, 200, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(255, 0, 0);
        if (scrollOffset > 0)
        {
            // The shift is one page of getHeight() - 40 per scrollOffset, clamped so the end of
            // the content stays at the bottom. With height 160 and contentHeight 300, offset 1
            // gives -120 and offset 2 gives max(-180, -240) = -180. contentHeight here still holds
            // the previous paint's value.
            g.translate(0, Math.max(getHeight() - 40 - contentHeight,
                    -(scrollOffset * (getHeight() - 40))));
            offset = Math.max(getHeight() - 40 - contentHeight, -(scrollOffset
                    * (getHeight() - 40)));
        }
        contentHeight = 20;
        g.setColor(0, 0, 0);
        if (((String) entries.elementAt(selectedIndex)).endsWith("/"))
        {
            line = "نام: " + ((String) entries.elementAt(selectedIndex)).substring(0, ((String) entries.elementAt(selectedIndex)).length() - 1);
        }
        else
        {
            line = "نام: " + entries.elementAt(selectedIndex);
        }
        // wrap the text into lines that fit the screen width
        while (true)
        {
            // Characters move one at a time from the end of line to the front of rest until line
            // fits getWidth() - 6; each pass draws one 20-pixel row and carries rest on to the
            // next.
            while (font.stringWidth(line) > getWidth() - 6)
            {
                rest = line.substring(line.length() - 1) + rest;
                line = line.substring(0, line.length() - 1);
            }
            g.drawString(line, 5, contentHeight, Graphics.TOP | Graphics.LEFT);
            contentHeight += 20;
            line = rest;
            rest = "انجام نشد";
            if (font.stringWidth(line) <= getWidth() - 6)
            {
                break;
            }
        }
        // The leftover is drawn only when it differs from the literal rest is reset to.
        if (line.compareTo("انجام نشد") != 0)
        {
            g.drawString(line, 5, contentHeight, Graphics.TOP | Graphics.LEFT);
            contentHeight += 20;
        }

        if (((String) entries.elementAt(selectedIndex)).endsWith("/"))
        {
            g.drawString("نوع: پوشه", 5, contentHeight, Graphics.TOP
                    | Graphics.LEFT);
        }
        else
        {
            g.drawString("نوع: فايل", 5, contentHeight, Graphics.TOP
                    | Graphics.LEFT);
        }
        contentHeight += 20;

        // The load is requested once per view: attributes[3] stays true until the page is left, so
        // repaints while scrolling or toggling start no further threads. Until the load finishes,
        // the cleared values are shown.
        if (attributes[3] == false)
        {
            runPendingOp();
            attributes[3] = true;
        }

        line = "تاريخ: " + fileInfo[0];
        while (true)
        {
            while (font.stringWidth(line) > getWidth() - 6)
            {
                rest = line.substring(line.length() - 1) + rest;
                line = line.substring(0, line.length() - 1);
            }
            g.drawString(line, 5, contentHeight, Graphics.TOP | Graphics.LEFT);
            contentHeight += 20;
            line = rest;
            rest = "انجام نشد";
            if (font.stringWidth(line) <= getWidth() - 6)
            {
                break;
            }
        }
        if (line.compareTo("انجام نشد") != 0)
        {
            g.drawString(line, 5, contentHeight, Graphics.TOP | Graphics.LEFT);
            contentHeight += 20;
        }

        g.drawString("سايز: " + fileInfo[1], 5, contentHeight, Graphics.TOP
                | Graphics.LEFT);
        contentHeight += 20;

        g.drawString("فضاى خالى: " + fileInfo[2], 5, contentHeight, Graphics.TOP
                | Graphics.LEFT);

        if (currentPath.compareTo("/") != 0)
        {

            g.drawString("قابل خواندن", 25, contentHeight + 20, Graphics.TOP
                    | Graphics.LEFT);
            g.drawString("قابل نوشتن", 25, contentHeight + 40, Graphics.TOP
                    | Graphics.LEFT);
            g.drawString("مخفى", 25, contentHeight + 60, Graphics.TOP
                    | Graphics.LEFT);
            g.setColor(255, 255, 255);
            // Each check box row sits at contentHeight + 20, + 40 and + 60: a white square, a
            // black frame, a black fill when the attribute is set, and a red frame on the focused
            // one.
            for (int a = 1; a < 4; a++)
            {
                g.fillRect(5, contentHeight + 2 + (a * 20), 15, 15);
            }
            g.setColor(0, 0, 0);
            for (int a = 1; a < 4; a++)
            {
                g.drawRect(5, contentHeight + 2 + (a * 20), 15, 15);
            }
            for (int a = 1; a < 4; a++)
            {
                if (attributes[a - 1])
                {
                    g.fillRect(7, contentHeight + 4 + (a * 20), 12, 12);
                }
            }
            g.setColor(255, 0, 0);
            for (int a = 1; a < 4; a++)
            {
                if (attributeFocus == a)
                {
                    g.drawRect(6, contentHeight + 3 + (a * 20), 13, 13);
                }
            }
            contentHeight += 60;
        }

        g.setColor(255, 0, 0);
        // Header and footer are drawn at -offset so that, after the translate, they stay fixed at
        // the top and bottom of the screen.
        g.drawImage(headerBar, getWidth() / 2, 10 - offset, Graphics.VCENTER
                | Graphics.HCENTER);
        g.drawString(")0( خصوصيات", 5, 0 - offset,
                Graphics.TOP | Graphics.LEFT);
        g.drawImage(headerBar, getWidth() / 2, getHeight() - 10 - offset,
                Graphics.VCENTER | Graphics.HCENTER);
        g.drawString("تأييد", 5, getHeight() - 20 - offset, Graphics.TOP
                | Graphics.LEFT);
        g.drawString("برگشت", getWidth() - 5 - font.stringWidth("برگشت"),
                getHeight() - 20 - offset, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Loads the arrow and drive icons and paints five 20-pixel gradient bars: header, selected row
     * and plain row at screen width, and two menu buttons 100 pixels wide. Widths come from
     * getWidth() at call time.
     */
    private void createImages()
    {
        try
        {
            goNextImage = Image.createImage("/GoNext.png");
            driveIcon = Image.createImage("/Drive.png");
        }
        catch (IOException ioe)
        {
        }
        headerBar = Image.createImage(getWidth(), 20);
        Graphics g = headerBar.getGraphics();
        // The header fades from grey 50 down to 5 over rows 0 to 9, then from 0 back up to 45 over
        // rows 10 to 19, leaving a darker middle band.
        int shade = 50;
        for (int z = 0; z < 10; z++)
        {
            g.setColor(shade, shade, shade);
            shade -= 5;
            g.drawLine(0, z, getWidth(), z);
        }
        int row;
        for (row = 10; row < 20; row++)
        {
            g.setColor(shade, shade, shade);
            shade += 5;
            g.drawLine(0, row, getWidth(), row);
        }
        g.drawLine(0, row, getWidth(), row);
        g.drawLine(getWidth() - 1, 0, getWidth() - 1, 19);
        selectedBar = Image.createImage(getWidth(), 20);
        g = selectedBar.getGraphics();
        // The selected row fades green from 200 down to 155, then from 150 up to 190 over rows 10
        // to 18, with a black line on row 19 and at the right edge.
        int u = 200;
        for (int z = 0; z < 10; z++)
        {
            g.setColor(0, u, 0);
            u -= 5;
            g.drawLine(0, z, getWidth(), z);
        }
        for (int z = 10; z < 19; z++)
        {
            g.setColor(0, u, 0);
            u += 5;
            g.drawLine(0, z, getWidth(), z);
        }
        g.setColor(0, 0, 0);
        g.drawLine(0, 19, getWidth(), 19);

        g.drawLine(getWidth() - 1, 0, getWidth() - 1, 19);
        itemBar = Image.createImage(getWidth(), 20);
        g = itemBar.getGraphics();
        // Plain rows repeat the same pattern in grey starting at 245.
        int k = 245;
        for (int z = 0; z < 10; z++)
        {
            g.setColor(k, k, k);
            k -= 5;
            g.drawLine(0, z, getWidth(), z);
        }
        for (int z = 10; z < 19; z++)
        {
            g.setColor(k, k, k);
            k += 5;
            g.drawLine(0, z, getWidth(), z);
        }
        g.setColor(0, 0, 0);
        g.drawLine(0, 19, getWidth(), 19);
        g.drawLine(getWidth() - 1, 0, getWidth() - 1, 19);
        // The menu buttons repeat the plain and selected row patterns at a fixed 100-pixel width,
        // which the menus centre at x 60 and at xPos.
        buttonBar = Image.createImage(100, 20);
        g = buttonBar.getGraphics();
        k = 245;
        for (int z = 0; z < 10; z++)
        {
            g.setColor(k, k, k);
            k -= 5;
            g.drawLine(0, z, 100, z);
        }
        for (int z = 10; z < 19; z++)
        {
            g.setColor(k, k, k);
            k += 5;
            g.drawLine(0, z, 100, z);
        }
        g.setColor(0, 0, 0);
        g.drawLine(0, 19, 100, 19);
        selectedButton = Image.createImage(100, 20);
        g = selectedButton.getGraphics();
        u = 200;
        for (int z = 0; z < 10; z++)
        {
            g.setColor(0, u, 0);
            u -= 5;
            g.drawLine(0, z, 100, z);
        }
        for (int z = 10; z < 19; z++)
        {
            g.setColor(0, u, 0);
            u += 5;
            g.drawLine(0, z, 100, z);
        }
        g.setColor(0, 0, 0);
        g.drawLine(0, 19, 100, 19);
    }

    /**
     * Draws the about page: a background of nested bands, an image and centred text rows from y 80
     * to 180 in the medium font, with fixed header and footer. contentHeight is fixed at 180 so
     * the scroll clamp in keyReleased knows the page height.
     */
    private void drawAbout(Graphics g)
    {
        contentHeight = 180;
        int offset = 0;
        // Each pass fills a band one pixel further in from top and bottom, and the green rises
        // from 116 to 255 at i = 139, so the centre of the page is brightest.
        for (int i = 0; i < 140; i++)
        {
            g.setColor(0, i + 116, 0);
            g.fillRect(0, i + 20, getWidth(), getHeight() - 40 - (i * 2));
        }
        if (scrollOffset > 0)
        {
            g.translate(0, Math.max(getHeight() - 40 - contentHeight,
                    -(scrollOffset * (getHeight() - 40))));
            offset = Math.max(getHeight() - 40 - contentHeight, -(scrollOffset
                    * (getHeight() - 40)));
        }
        g.setColor(0, 0, 0);
        Image img = null;
        try
        {
            img = Image.createImage("/RoyalFileExplorer.png");
        }
        catch (IOException ioe)
        {
        }
        g.drawImage(img, getWidth() / 2, 46, Graphics.VCENTER | Graphics.HCENTER);
        g.setFont(Font
                .getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.drawString("مديريت فايل رويال", getWidth() / 2
                - Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                        Font.SIZE_MEDIUM).stringWidth("مديريت فايل رويال") / 2,
                80, Graphics.TOP | Graphics.LEFT);
        g.drawString("نسخه 3.2", getWidth() / 2
                - Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                        Font.SIZE_MEDIUM).stringWidth("نسخه 1.0") / 2, 100,
                Graphics.TOP | Graphics.LEFT);
        g.drawString("ترجمه شده در انجمن نمونه", getWidth() / 2
                - Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                        Font.SIZE_MEDIUM).stringWidth("ترجمه شده در انجمن نمونه") / 2, 140,
                Graphics.TOP | Graphics.LEFT);
        g.drawString("www.forum.example/forum", getWidth() / 2
                - Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                        Font.SIZE_MEDIUM).stringWidth("www.forum.example/forum") / 2, 160,
                Graphics.TOP | Graphics.LEFT);
        g.drawString("author@mail.example", getWidth() / 2
                - Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                        Font.SIZE_MEDIUM).stringWidth("author@mail.example") / 2,
                180, Graphics.TOP | Graphics.LEFT);
        g.setColor(255, 0, 0);
        // The small font is restored before the bars and labels so they match the other pages.
        g.setFont(font);
        g.drawImage(headerBar, getWidth() / 2, 10 - offset, Graphics.VCENTER
                | Graphics.HCENTER);
        g.drawImage(headerBar, getWidth() / 2, getHeight() - 10 - offset,
                Graphics.VCENTER | Graphics.HCENTER);
        g.drawString("درباره", getWidth() / 2 - font.stringWidth("درباره") / 2,
                0 - offset, Graphics.TOP | Graphics.LEFT);
        g.drawString("تأييد", getWidth() / 2 - font.stringWidth("تأييد") / 2,
                getHeight() - 20 - offset, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Lists the seven shortcut keys that keyReleased's raw key switch handles, one per 20-pixel
     * row, with the same background, scrolling and fixed bars as the about page; contentHeight is
     * fixed at 140.
     */
    private void drawHelp(Graphics g)
    {

        contentHeight = 140;
        int offset = 0;

        for (int i = 0; i < 140; i++)
        {
            g.setColor(0, i + 116, 0);

            g.fillRect(0, i + 20, getWidth(), getHeight() - 40 - (i * 2));
        }

        if (scrollOffset > 0)
        {

            g.translate(0, Math.max(getHeight() - 40 - contentHeight,
                    -(scrollOffset * (getHeight() - 40))));
            offset = Math.max(getHeight() - 40 - contentHeight, -(scrollOffset
                    * (getHeight() - 40)));
        }

        g.setColor(0, 0, 0);
        g.drawString("1 حذف", 10, 20, Graphics.TOP | Graphics.LEFT);
        g.drawString("3 تغيرنام", 10, 40, Graphics.TOP | Graphics.LEFT);
        g.drawString("7 ايجاد فايل", 10, 60, Graphics.TOP | Graphics.LEFT);
        g.drawString("9 ايجاد پوشه", 10, 80, Graphics.TOP | Graphics.LEFT);
        g.drawString("* كپى", 10, 100, Graphics.TOP | Graphics.LEFT);
        g.drawString("# چسباندن", 10, 120, Graphics.TOP | Graphics.LEFT);
        g.drawString("0 خصوصيات", 10, 140, Graphics.TOP | Graphics.LEFT);

        g.setColor(255, 0, 0);
        g.drawImage(headerBar, getWidth() / 2, 10 - offset, Graphics.VCENTER
                | Graphics.HCENTER);
        g.drawImage(headerBar, getWidth() / 2, getHeight() - 10 - offset,
                Graphics.VCENTER | Graphics.HCENTER);
        g.drawString("تأييد", getWidth() / 2 - font.stringWidth("تأييد") / 2,
                getHeight() - 20 - offset, Graphics.TOP | Graphics.LEFT);
        g.drawString("كليدها", getWidth() / 2
                - font.stringWidth("كليدها") / 2, 0 - offset, Graphics.TOP
                | Graphics.LEFT);
    }

    /**
     * Returns the string in record 1 of the password store, or the initial literal when the store
     * or the record cannot be read; it is static and keeps no state between calls.
     */
    private static String readPassword()
    {
        String pass = "انجام نشد";
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore("ايجاد پسورد", false);
        }
        catch (Exception y)
        {
        }
        byte[] b = null;
        try
        {
            b = new byte[400];
            // The DataInputStream wraps the array before getRecord fills it; ByteArrayInputStream
            // reads the array in place, so readUTF still sees the record's bytes. The 400-byte
            // buffer bounds the record size.
            ByteArrayInputStream bis = new ByteArrayInputStream(b);
            DataInputStream dis = new DataInputStream(bis);
            rs.getRecord(1, b, 0);
            pass = dis.readUTF();
            bis.reset();
        }
        catch (Exception ex2)
        {
        }
        try
        {
            rs.closeRecordStore();
        }
        catch (Exception y)
        {
        }
        return pass;
    }

    // Formats bytes / div with up to two truncated decimal digits
    private static String formatSize(long bytes, int div)
    {
        // Example, 1300 bytes in KB: 1300 / 1024 is 1, remainder 276 gives 2760 / 1024 = 2, then
        // 2760 % 1024 = 712 gives 7120 / 1024 = 6, so "1.26". For 1536 the second remainder is 0
        // and the result is "1.5".
        String s = Long.toString(bytes / div);
        long r = 0;
        if ((bytes % div) > 0)
        {
            r = (bytes % div) * 10;
            s = s + "." + Long.toString(r / div);
        }
        if ((r % div) > 0)
        {
            r = (r % div) * 10;
            s = s + Long.toString(r / div);
        }
        return s;
    }

    /**
     * Draws a 60-pixel panel centred vertically with a title, a 20-pixel bar frame and a
     * percentage, then fills the bar interior from x 21 to getWidth() - 21 with a grey gradient
     * and a green gradient barWidth pixels wide.
     */
    private void drawCopyProgress(Graphics g)
    {
        try
        {
            g.setColor(200, 200, 200);
            g.fillRect(10, getHeight() / 2 - 30, getWidth() - 20, 60);
            g.setColor(0, 0, 0);
            g.drawRect(10, getHeight() / 2 - 30, getWidth() - 20, 60);
            g.drawString("درحال كپى...", getWidth() / 2
                    - font.stringWidth("درحال كپى...") / 2,
                    getHeight() / 2 - 30, Graphics.LEFT | Graphics.TOP);
            g.drawRect(20, getHeight() / 2 - 10, getWidth() - 40, 20);
            g.drawString("" + (100 * copiedKb / totalKb) + "%",
                    getWidth() / 2
                            - font.stringWidth(""
                                    + (100 * copiedKb / totalKb)
                                    + "%") / 2, getHeight() / 2 + 10,
                    Graphics.LEFT | Graphics.TOP);
            // copiedKb is scaled from KB to pixels of the bar interior (width - 42).
            // Example: width 240, 25 of 50 KB draws "50%" and fills 99 px.
            int barWidth = (copiedKb * (getWidth() - 42)) / totalKb;
            if (barWidth < 0)
            {
                barWidth = 0;
            }
            int k = 245;
            for (int z = 0; z < 19; z++)
            {
                g.setColor(k, k, k);
                if (z < 10)
                {
                    k -= 5;
                }
                else
                {
                    k += 5;
                }
                g.drawLine(21, getHeight() / 2 - 9 + z, getWidth() - 21,
                        getHeight() / 2 - 9 + z);
            }
            int u = 200;
            for (int z = 0; z < 19; z++)
            {
                g.setColor(0, u, 0);
                if (z < 10)
                {
                    u -= 5;
                }
                else
                {
                    u += 5;
                }
                // Math.min keeps the green inside the frame when copiedKb passes totalKb, as with
                // a 1500-byte file: totalKb is 1 and two reads make copiedKb 2.
                g.drawLine(21, getHeight() / 2 - 9 + z,
                        Math.min(21 + barWidth, getWidth() - 21),
                        getHeight() / 2 - 9 + z);
            }
            g.drawImage(headerBar, getWidth() / 2, getHeight() - 10, Graphics.VCENTER
                    | Graphics.HCENTER);
            g.setColor(255, 0, 0);
            g.drawString("لطفا صبر كنيد", getWidth() / 2
                    - font.stringWidth("لطفا صبر كنيد") / 2, getHeight()
                    - 20, Graphics.LEFT | Graphics.TOP);
        }
        catch (NullPointerException nullE)
        {
        }
    }

    /**
     * Static accessors for the pending copy's source directory and entry name, both null until a
     * copy is made.
     */
    static String getCopySource(FileExplorerCanvas canvas)
    {
        return canvas.copySourcePath;
    }

    static String getCopyName(FileExplorerCanvas canvas)
    {
        return canvas.copyName;
    }

    /**
     * Copies name from sourcePath into the canvas's currentPath through two connections, streaming
     * 1 KB chunks and writing the canvas's progress and state fields directly.
     */
    static void copyFile(FileExplorerCanvas canvas, String sourcePath, String name)
    {
        InputStream is = null;
        OutputStream os = null;
        FileConnection fc1 = null, fc2 = null;
        try
        {
            fc1 = (FileConnection) Connector.open(
                    "file://localhost/" + sourcePath + name, Connector.READ);
            fc2 = (FileConnection) Connector.open(
                    "file://localhost/" + canvas.currentPath + name,
                    Connector.READ_WRITE);
            // An existing target stops the copy with a timed alert before anything is created or
            // written.
            if (fc2.exists())
            {
                canvas.alert = new Alert("خطا", "فايلى با اين نام از قبل وجود دارد",
                        null, AlertType.INFO);
                canvas.alert.setTimeout(canvas.alert.getDefaultTimeout());
                RoyalFileExplorer.getDisplay(canvas.midlet)
                        .setCurrent(canvas.alert);
                canvas.inDialog = true;
                try
                {
                    fc1.close();
                    fc2.close();
                    is.close();
                    os.close();
                }
                catch (IOException ex)
                {
                }
                return;
            }
            // The target file is created and added to entries before any data is copied.
            fc2.create();
            canvas.entries.addElement(name);
            is = fc1.openInputStream();
            os = fc2.openOutputStream();
            byte[] buffer = new byte[1024];
            // kbRead counts buffer reads of up to 1024 bytes each and is shown as KB.
            int length, kbRead = 0;
            // at least 1 so the progress bar never divides by zero
            canvas.totalKb = Math.max(1, (int) (fc1.fileSize() / 1024));
            // Each chunk sets state 2000 and asks for a repaint; repaint only queues the paint, so
            // it normally sees the copiedKb assigned just after.
            while ((length = is.read(buffer)) > 0)
            {
                os.write(buffer, 0, length);
                kbRead++;
                canvas.state = 2000;
                canvas.repaint();
                canvas.copiedKb = kbRead;
            }
            is.close();
            os.close();
            fc1.close();
            fc2.close();
            // state returns to 0 only after a complete copy, which lets keyReleased accept keys
            // again.
            canvas.state = 0;
            canvas.repaint();
        }
        catch (IOException ioe)
        {
            try
            {
                if (is != null)
                {
                    is.close();
                }
                if (os != null)
                {
                    os.close();
                }
                if (fc1 != null)
                {
                    fc1.close();
                }
                if (fc2 != null)
                {
                    fc2.close();
                }
            }
            catch (IOException ex)
            {
            }
            // The I/O failure path mirrors executeFileOp: state 800 and a FOREVER alert whose
            // okCommand leads back to the main screen.
            canvas.state = 800;
            canvas.alert = new Alert("خطا", ioe.getMessage(), null, AlertType.ERROR);
            canvas.alert.setTimeout(Alert.FOREVER);
            canvas.okCommand = new Command("تأييد", Command.BACK, 1);
            canvas.alert.addCommand(canvas.okCommand);
            canvas.alert.setCommandListener(canvas);
            RoyalFileExplorer.getDisplay(canvas.midlet)
                    .setCurrent(canvas.alert);
            canvas.inDialog = true;
        }
        catch (SecurityException se)
        {
            return;
        }
        catch (NullPointerException nullE)
        {
            return;
        }
    }
}
