/*
 * Tests the FilesSystem wrapper against MicroEmulator's file connection implementation, with
 * user.home moved to a temporary folder so each case starts with an empty card. Each path is built
 * on the second root that listRoots returns.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** FilesSystem on MicroEmulator's memory card, registered as --impl registers it. */
public class FilesSystemTest {

    /**
     * Contains 0 and 0xff, so the round trip has to keep raw bytes rather than text.
     */
    private static final byte[] DATA = {1, 2, 3, 0, (byte) 0xff};

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private String root;

    @Before
    public void setUp() {
        System.setProperty("user.home", home.getRoot().getPath());
        // Registers the file implementation with an empty property map, as --impl does, and this
        // must happen before listRoots can return the card.
        new org.microemu.cldc.file.FileSystem().registerImplementation(new HashMap());
        root = FilesSystem.listRoots()[1];
    }

    @Test
    public void writtenBytesReadBackAndCreateEmptiesTheFile() {
        FilesSystem file = new FilesSystem(root + "data.bin");
        assertTrue(file.write(DATA));
        assertArrayEquals(DATA, file.read());
        assertEquals(DATA.length, file.fileSize());
        // create on an existing file still returns true and truncates it to zero bytes.
        assertTrue(file.create());
        assertTrue(file.exists());
        assertEquals(0, file.fileSize());
    }

    @Test
    public void missingFileNeitherExistsNorReads() {
        FilesSystem file = new FilesSystem(root + "missing.bin");
        assertFalse(file.exists());
        // A missing file reads as null, not as an empty array.
        assertNull(file.read());
    }

    @Test
    public void folderListsItsEntriesWithItsPath() {
        // The trailing slash marks the path as a folder for mkdir and list.
        FilesSystem folder = new FilesSystem(root + "dir/");
        folder.mkdir();
        assertTrue(folder.isDirectory());
        new FilesSystem(root + "dir/a.txt").write(DATA);
        // list returns each entry with the folder's full path in front, not the bare name.
        assertArrayEquals(new String[] {root + "dir/a.txt"}, folder.list());
    }

    @Test
    public void renameKeepsTheFolderAndDeleteRemoves() {
        new FilesSystem(root + "dir/").mkdir();
        new FilesSystem(root + "dir/old.txt").write(DATA);
        // Only the last part of the new name counts: the file stays in dir as new.txt and
        // elsewhere is never created.
        new FilesSystem(root + "dir/old.txt").rename("elsewhere/new.txt");
        FilesSystem renamed = new FilesSystem(root + "dir/new.txt");
        assertArrayEquals(DATA, renamed.read());
        assertFalse(new FilesSystem(root + "dir/old.txt").exists());
        renamed.delete();
        assertFalse(renamed.exists());
    }

    @Test
    public void streamsWriteAndReadTheFile() throws Exception {
        FilesSystem file = new FilesSystem(root + "stream.bin");
        DataOutputStream out = file.openDataOutputStream();
        out.writeInt(2010);
        out.writeUTF("url2020.txt");
        // The stream is closed through the same FilesSystem that opened it before reading, and the
        // reads follow the order of the writes.
        file.closeOutputStream(out);
        DataInputStream in = file.openDataInputStream();
        assertEquals(2010, in.readInt());
        assertEquals("url2020.txt", in.readUTF());
        file.closeInputStream(in);
    }
}
