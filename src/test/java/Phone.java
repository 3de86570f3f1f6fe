import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.Vector;
import java.util.stream.Stream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;

/**
 * Test helper: runs RoyalFileExplorer in MicroEmulator's headless mode and drives it as the
 * emulator's keypad and soft buttons do. The screen is painted after every action, as the
 * emulator's window would.
 */
final class Phone
{
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6,
            RIGHT_SOFT = -7;

    /** The memory cards: each folder here is one root, e.g. E: */
    static final File CARDS = new File("target/phone/.microemulator/filesystem").getAbsoluteFile();

    private static boolean emulatorUp = false;

    private Phone()
    {
    }

    /**
     * Empties the cards, makes the roots C: and E:, and starts the MIDlet anew; keepStores keeps
     * the record stores of the previous start.
     */
    static void start(boolean keepStores) throws Exception
    {
        if (CARDS.exists())
        {
            try (Stream<java.nio.file.Path> walk = Files.walk(CARDS.toPath()))
            {
                walk.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile)
                        .forEach(File::delete);
            }
        }
        card("C:/").mkdirs();
        card("E:/").mkdirs();
        if (!emulatorUp)
        {
            System.setProperty("java.awt.headless", "true");
            System.setProperty("user.home", CARDS.getParentFile().getParent());
            emulatorUp = true;
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "--impl", "org.microemu.cldc.file.FileSystem", "RoyalFileExplorer"});
        }
        else
        {
            if (!keepStores)
            {
                MIDletBridge.getRecordStoreManager().deleteStores();
            }
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        await(() -> MIDletBridge.getCurrentMIDlet() instanceof RoyalFileExplorer
                && current() != null);
        sync();
    }

    static File card(String path)
    {
        return new File(CARDS, path);
    }

    static File write(String path, byte[] data) throws IOException
    {
        File f = card(path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current()
    {
        return display().getCurrent();
    }

    /** Presses and releases each key, then waits until the MIDlet has handled them. */
    static void keys(int... codes) throws Exception
    {
        for (int code : codes)
        {
            display().keyPressed(code);
            display().keyReleased(code);
        }
        sync();
    }

    /**
     * Clicks the soft button that holds the command with this label, as the emulator does: the
     * command fires on the press, and the release reaches the screen shown a moment later.
     */
    static void fire(String label) throws Exception
    {
        Vector buttons = DeviceFactory.getDevice().getSoftButtons();
        for (int i = 0; i < buttons.size(); i++)
        {
            SoftButton button = (SoftButton) buttons.elementAt(i);
            Command c = button.getCommand();
            if (c != null && c.getLabel().equals(label))
            {
                display().commandAction(c, current());
                // a finger lets go of the button a moment later
                sync();
                Thread.sleep(100);
                display().keyReleased("SOFT1".equals(button.getName()) ? LEFT_SOFT : RIGHT_SOFT);
                sync();
                return;
            }
        }
        throw new AssertionError("no soft button " + label + " on " + current());
    }

    /**
     * Waits until the MIDlet's event queue has run everything posted before, and what that
     * posted in turn (a new screen is shown through the queue), then paints the screen shown.
     */
    static void sync() throws Exception
    {
        for (int round = 0; round < 2; round++)
        {
            paintInQueue();
        }
    }

    private static void paintInQueue() throws Exception
    {
        final boolean[] done = new boolean[1];
        // a MIDlet that exits drops what is still queued for it
        final Object midlet = MIDletBridge.getCurrentMIDlet();
        display().getDisplay().callSerially(new Runnable()
        {
            public void run()
            {
                try
                {
                    display().paint(Image.createImage(176, 220).getGraphics());
                }
                finally
                {
                    done[0] = true;
                }
            }
        });
        await(() -> done[0] || MIDletBridge.getCurrentMIDlet() != midlet);
    }

    interface Condition
    {
        boolean holds() throws Exception;
    }

    /** Waits up to 10 s for the condition. */
    static void await(Condition condition) throws Exception
    {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static Vector entries() throws Exception
    {
        return (Vector) canvas("entries");
    }

    static int state() throws Exception
    {
        return ((Integer) canvas("state")).intValue();
    }

    static int selected() throws Exception
    {
        return ((Integer) canvas("selectedIndex")).intValue();
    }

    /** Moves the selection down, wrapping, to the entry. */
    static void select(String entry) throws Exception
    {
        for (int i = 0; !entries().elementAt(selected()).equals(entry); i++)
        {
            assertTrue(entry + " not in " + entries(), i < entries().size());
            keys(DOWN);
        }
    }

    /** Opens the entry with FIRE and waits until its folder path is listed with size entries. */
    static void open(String entry, String path, int size) throws Exception
    {
        select(entry);
        keys(FIRE);
        awaitListing(path, size);
    }

    /** Waits until the file task has listed size entries of path. */
    static void awaitListing(final String path, final int size) throws Exception
    {
        await(() -> path.equals(canvas("currentPath")) && entries().size() == size);
        sync();
    }

    /** Reads a field of the canvas, for the assertions. */
    static Object canvas(String field) throws Exception
    {
        Field f = FileExplorerCanvas.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(RoyalFileExplorer.getMainScreen(
                (RoyalFileExplorer) MIDletBridge.getCurrentMIDlet()));
    }
}
