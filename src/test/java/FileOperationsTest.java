/*
 * Drives the file list through the Phone helper on card E: and checks each result on the real disk
 * under Phone.card. Each test starts from openCardE's fixture and presses keys or soft buttons.
 * File work runs off the key thread, so a test polls the canvas with await or awaitEntry before
 * reading files or fields. Copy records a source for a later paste.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

/**
 * Rename, delete, copy and paste, create, properties and the error alert, each on the disk of
 * the emulated memory card E:.
 */
public class FileOperationsTest
{

    private static final byte[] HELLO = "hello".getBytes();
    /**
     * Numeric and star/pound key codes are their character codes, as in MIDP's KEY_NUM constants.
     */
    private static final int KEY_1 = '1', KEY_3 = '3', KEY_7 = '7', KEY_STAR = '*',
            KEY_POUND = '#';
    /**
     * The label of the soft button that confirms text boxes and delete prompts.
     */
    private static final String OK = "تأييد";

    /** E: holds a.txt, the empty folder Dir and the folder Full with one file; E: is open. */
    @Before
    public void openCardE() throws Exception
    {
        // Passing false also drops the record stores, so no stored password stops the start at a
        // password box.
        Phone.start(false);
        Phone.write("E:/a.txt", HELLO);
        Phone.card("E:/Dir").mkdirs();
        Phone.write("E:/Full/inner.txt", HELLO);
        // The 4 entries are "..", a.txt, Dir/ and Full/.
        Phone.open("E:/", "E:/", 4);
    }

    /**
     * Fills the text box now shown and confirms it with the OK button.
     */
    private static void type(String text) throws Exception
    {
        ((TextBox) Phone.current()).setString(text);
        Phone.fire(OK);
    }

    /**
     * Polls until the entry's presence matches listed, because the listing refreshes on the file
     * task's thread; sync then lets the queued repaint finish.
     */
    private static void awaitEntry(final String entry, final boolean listed) throws Exception
    {
        Phone.await(() -> Phone.entries().contains(entry) == listed);
        Phone.sync();
    }

    @Test
    public void renamesAFileWithKey3AndAFolderFromTheMenu() throws Exception
    {
        Phone.select("a.txt");
        // The rename box opens pre-filled with the current name, which the next line checks.
        Phone.keys(KEY_3);
        assertEquals("a.txt", ((TextBox) Phone.current()).getString());
        type("b.txt");
        awaitEntry("b.txt", true);
        assertFalse(Phone.entries().contains("a.txt"));
        assertArrayEquals(HELLO, Files.readAllBytes(Phone.card("E:/b.txt").toPath()));

        // Tasks > Rename
        Phone.select("Dir/");
        Phone.keys(Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE, Phone.FIRE);
        assertEquals("Dir", ((TextBox) Phone.current()).getString());
        type("Dir2");
        awaitEntry("Dir2/", true);
        assertTrue(Phone.card("E:/Dir2").isDirectory());
        assertFalse(Phone.card("E:/Dir").exists());
    }

    @Test
    public void deletesAfterTheConfirmationOnly() throws Exception
    {
        Phone.select("a.txt");
        Phone.keys(KEY_1);
        // Cancelling the prompt returns to the list and leaves the file.
        Phone.fire("لغو");
        assertTrue(Phone.current() instanceof FileExplorerCanvas);
        assertTrue(Phone.card("E:/a.txt").exists());

        // a.txt is still selected, so key 1 asks again.
        Phone.keys(KEY_1);
        Phone.fire(OK);
        awaitEntry("a.txt", false);
        assertFalse(Phone.card("E:/a.txt").exists());

        // Tasks > Delete on the empty folder
        Phone.select("Dir/");
        // Delete is the second item of the Tasks submenu.
        Phone.keys(Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        Phone.fire(OK);
        awaitEntry("Dir/", false);
        assertFalse(Phone.card("E:/Dir").exists());
    }

    @Test
    public void copiesAndPastesIntoAnotherFolder() throws Exception
    {
        // 300 * 1024 + 7 = 307207 bytes, so the progress total below is 307207 / 1024 = 300 KB
        // with the remainder dropped.
        byte[] big = new byte[300 * 1024 + 7];
        new Random(1).nextBytes(big);
        Phone.write("E:/big.bin", big);
        // E: gains big.bin after it was listed, so going back to the roots and reopening lists 5
        // entries.
        Phone.keys(Phone.RIGHT_SOFT);
        Phone.awaitListing("/", 2);
        Phone.open("E:/", "E:/", 5);

        // * copies, Edit > Paste pastes
        Phone.select("a.txt");
        Phone.keys(KEY_STAR);
        // The empty Dir lists only "..".
        Phone.open("Dir/", "E:/Dir/", 1);
        // Edit is the third menu item and Paste its second.
        Phone.keys(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        awaitEntry("a.txt", true);
        Phone.await(() -> Phone.state() == 0);
        assertArrayEquals(HELLO, Files.readAllBytes(Phone.card("E:/Dir/a.txt").toPath()));

        // Edit > Copy copies, # pastes, with the progress counted in KB
        Phone.keys(Phone.RIGHT_SOFT);
        Phone.awaitListing("E:/", 5);
        Phone.select("big.bin");
        Phone.keys(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE);
        Phone.open("Full/", "E:/Full/", 2);
        Phone.keys(KEY_POUND);
        final File copy = Phone.card("E:/Full/big.bin");
        // The copy runs on its own thread; state 0 marks the list screen again once it ends.
        Phone.await(() -> copy.length() == big.length && Phone.state() == 0);
        assertArrayEquals(big, Files.readAllBytes(copy.toPath()));
        assertEquals(300, ((Integer) Phone.canvas("totalKb")).intValue());
        assertTrue(Phone.entries().contains("big.bin"));
    }

    @Test
    public void pasteOntoAnExistingNameIsRefused() throws Exception
    {
        // The target name already exists with other content.
        Phone.write("E:/Dir/a.txt", "old".getBytes());
        Phone.select("a.txt");
        Phone.keys(KEY_STAR);
        Phone.open("Dir/", "E:/Dir/", 2);
        Phone.keys(KEY_POUND);
        Phone.await(() -> Phone.current() instanceof Alert);
        // The refused paste left the old bytes in place.
        assertArrayEquals("old".getBytes(), Files.readAllBytes(Phone.card("E:/Dir/a.txt").toPath()));
        // dismissing the alert leaves the list where it was
        Phone.fire("OK");
        assertEquals("E:/Dir/", Phone.canvas("currentPath"));
        assertEquals(2, Phone.entries().size());
    }

    @Test
    public void createsAFileWithKey7AndAFolderFromTheMenu() throws Exception
    {
        // Key 7 opens a name box for a new file.
        Phone.keys(KEY_7);
        type("new.txt");
        awaitEntry("new.txt", true);
        assertTrue(Phone.card("E:/new.txt").isFile());

        // Create > Folder
        Phone.keys(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN,
                Phone.FIRE);
        type("NewDir");
        awaitEntry("NewDir/", true);
        assertTrue(Phone.card("E:/NewDir").isDirectory());
    }

    @Test
    public void propertiesShowTheFileAndWriteItsFlags() throws Exception
    {
        Phone.select("a.txt");
        Phone.keys(Phone.FIRE);
        // FIRE on a file shows the properties screen at once; its details and flags load on the
        // file task, hence the wait on flags[1].
        assertEquals(60, Phone.state());
        final boolean[] flags = (boolean[]) Phone.canvas("attributes");
        Phone.await(() -> flags[1]);
        String[] info = (String[]) Phone.canvas("fileInfo");
        assertTrue(info[0], info[0].endsWith(" " + java.util.Calendar.getInstance().get(
                java.util.Calendar.YEAR)));
        // The size line counts the five bytes of HELLO.
        assertEquals("5 بايت", info[1]);
        assertTrue(info[2], info[2].endsWith(" Mb") || info[2].endsWith(" Kb"));
        assertTrue(flags[0]);
        assertFalse(flags[2]);

        // FIRE toggles the focused box, Down moves the focus to "writable"
        Phone.keys(Phone.DOWN, Phone.FIRE);
        assertFalse(flags[1]);
        Phone.keys(Phone.LEFT_SOFT);
        final File a = Phone.card("E:/a.txt");
        // The flag reaches the disk only as the POSIX owner-write bit, so this needs a POSIX file
        // system.
        Phone.await(() -> !Files.getPosixFilePermissions(a.toPath()).contains(
                PosixFilePermission.OWNER_WRITE));
        Phone.await(() -> Phone.state() == 0);
    }

    @Test
    public void aFailedDeleteShowsTheErrorAlertWhoseOkReturnsToTheList() throws Exception
    {
        // Full still holds inner.txt, which makes this delete fail and brings up the error alert.
        Phone.select("Full/");
        Phone.keys(KEY_1);
        Phone.fire(OK);
        Phone.await(() -> Phone.state() == 800);
        Phone.sync();
        assertTrue(Phone.current() instanceof Alert);
        Phone.fire(OK);
        assertTrue(Phone.current() instanceof FileExplorerCanvas);
        assertEquals(0, Phone.state());
        assertTrue(Phone.card("E:/Full/inner.txt").exists());
        // One DOWN lands on index 1, so the list takes keys again after the alert.
        Phone.keys(Phone.DOWN);
        assertEquals(1, Phone.selected());
    }
}
