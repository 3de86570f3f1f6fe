/*
 * Checks the start, the roots and folder list keys, the password kept in record stores between
 * starts, the help screens, and minimize and exit. Each test begins with Phone.start; start(true)
 * keeps the stores so a set password is asked on the next start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.junit.Test;

/**
 * Start, browse, set the password, help, minimize and exit.
 */
public class StartAndBrowseTest
{

    @Test
    public void startsOnTheRootsWithoutAPassword() throws Exception
    {
        // Clearing the stores means no password, so the canvas opens on the roots; the set compare
        // ignores their order.
        Phone.start(false);
        assertTrue(Phone.current() instanceof FileExplorerCanvas);
        assertEquals(new HashSet(Arrays.asList("C:/", "E:/")), new HashSet(Phone.entries()));
    }

    @Test
    public void passwordSetFromTheMenuIsAskedAtTheNextStart() throws Exception
    {
        Phone.start(false);
        // menu item 6: Up from item 1 wraps to 8, then 7, 6
        Phone.keys(Phone.LEFT_SOFT, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
        ((TextField) ((Form) Phone.current()).get(0)).setString("1234");
        // Saving returns to the list; the password stays in the record store for the next start.
        Phone.fire("ذخيره");
        assertTrue(Phone.current() instanceof FileExplorerCanvas);

        // Keeping the stores brings up the password box instead of the list.
        Phone.start(true);
        final TextBox box = (TextBox) Phone.current();
        box.setString("999");
        Phone.fire("ورود");
        assertTrue(Phone.current() instanceof Alert);
        // the alert's own OK returns to the password box
        Phone.fire("OK");
        // The same box instance is shown again, so the typed text can be replaced and retried.
        assertSame(box, Phone.current());
        box.setString("1234");
        Phone.fire("ورود");
        assertTrue(Phone.current() instanceof FileExplorerCanvas);
        assertEquals(2, Phone.entries().size());

        Phone.start(true);
        assertTrue(Phone.current() instanceof TextBox);
        // The exit button on the password box ends the MIDlet.
        Phone.fire("خروج");
        Phone.await(() -> !(MIDletBridge.getCurrentMIDlet() instanceof RoyalFileExplorer));
    }

    @Test
    public void browsesRootsAndFolders() throws Exception
    {
        Phone.start(false);
        Phone.card("E:/Music").mkdirs();
        for (int i = 1; i <= 12; i++)
        {
            // E: now holds Music and f1..f12, 13 entries, and ".." makes 14.
            Phone.write("E:/f" + i + ".txt", new byte[] {(byte) i});
        }
        // Up and Down wrap around the two roots
        Phone.keys(Phone.UP);
        assertEquals(1, Phone.selected());
        Phone.keys(Phone.DOWN);
        assertEquals(0, Phone.selected());
        Phone.open("E:/", "E:/", 14);
        assertEquals("..", Phone.entries().elementAt(0));

        // Right and Left page by the 9 rows that fit between the bars
        Phone.keys(Phone.RIGHT);
        // Right steps 9 rows: 0 to 9, then 18 stops at the last index 13, and Left gives 13 - 9 =
        // 4.
        assertEquals(9, Phone.selected());
        Phone.keys(Phone.RIGHT);
        assertEquals(13, Phone.selected());
        Phone.keys(Phone.LEFT);
        assertEquals(4, Phone.selected());
        Phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN,
                Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        // Ten DOWNs from 4 reach 14, which wraps to 0.
        assertEquals(0, Phone.selected());

        Phone.open("Music/", "E:/Music/", 1);
        assertEquals("..", Phone.entries().elementAt(0));
        // FIRE on ".." returns to E:.
        Phone.keys(Phone.FIRE);
        Phone.awaitListing("E:/", 14);
        // The right soft key goes back to the roots listing "/".
        Phone.keys(Phone.RIGHT_SOFT);
        Phone.awaitListing("/", 2);
    }

    @Test
    public void helpShowsTheKeysAndAboutScreens() throws Exception
    {
        Phone.start(false);
        // Two UPs from item 1 land on item 7, whose submenu Right opens.
        Phone.keys(Phone.LEFT_SOFT, Phone.UP, Phone.UP, Phone.RIGHT);
        assertEquals(41, Phone.state());
        Phone.keys(Phone.FIRE);
        assertEquals(501, Phone.state());
        Phone.keys(Phone.RIGHT, Phone.LEFT);
        // Right and Left leave this screen and its scroll offset unchanged.
        assertEquals(501, Phone.state());
        assertEquals(0, ((Integer) Phone.canvas("scrollOffset")).intValue());
        Phone.keys(Phone.FIRE);
        assertEquals(0, Phone.state());

        // FIRE opens item 7's submenu, and DOWN then FIRE picks its second item.
        Phone.keys(Phone.LEFT_SOFT, Phone.UP, Phone.UP, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals(500, Phone.state());
        Phone.keys(Phone.FIRE);
        assertEquals(0, Phone.state());
    }

    @Test
    public void minimizesAndExitsFromTheMenu() throws Exception
    {
        Phone.start(false);
        Object midlet = MIDletBridge.getCurrentMIDlet();
        // Minimize is the first menu item.
        Phone.keys(Phone.LEFT_SOFT, Phone.FIRE);
        // MicroEmulator keeps the screen on setCurrent(null); the list stays usable
        assertEquals(0, Phone.state());
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());

        // One UP wraps to the last item, which exits; the emulator then holds a different MIDlet.
        Phone.keys(Phone.LEFT_SOFT, Phone.UP, Phone.FIRE);
        Phone.await(() -> !(MIDletBridge.getCurrentMIDlet() instanceof RoyalFileExplorer));
        assertFalse(MIDletBridge.getCurrentMIDlet() == midlet);
    }
}
