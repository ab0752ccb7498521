/*
 * Checks the Download MIDlet end to end inside headless MicroEmulator. Each case points user.home
 * at a fresh temporary folder, writes an optional list file onto the emulated memory card and
 * starts a local HTTP server that answers every request with IMAGE. It then runs the MIDlet and
 * inspects the card. setUp must finish before run, because the card folder, the server port and
 * the list URL all come from it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/** Runs the MIDlet in MicroEmulator, as the README starts it, once a case. */
public class DownloadTest {

    /**
     * Starts with the GIF89a header and ends with 0xff, so a byte above 127 must also survive the
     * download unchanged.
     */
    private static final byte[] IMAGE = {'G', 'I', 'F', '8', '9', 'a', 0, 1, 2, (byte) 0xff};

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private HttpServer server;
    private String url;
    private File card;

    @Before
    public void setUp() throws Exception {
        // Moves MicroEmulator's filesystem into the temporary folder, so no case sees files left
        // by another.
        System.setProperty("user.home", home.getRoot().getPath());
        File fileSystem = new File(home.getRoot(), ".microemulator/filesystem");
        new File(fileSystem, "c").mkdirs();
        new File(fileSystem, "e").mkdirs();
        // The card is the second entry listed after creating the c and e roots, and every
        // assertion reads from it.
        card = fileSystem.listFiles()[1];
        // Port 0 lets the system pick a free port, which is read back for the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Any path, including the MIDlet's default URL when this server acts as proxy, gets the
        // same 200 reply with an exact content length.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, IMAGE.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(IMAGE);
            }
        });
        server.start();
        // The last path segment, 28411-30.GIF, is the name a bare URL is expected to be saved
        // under.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/28411-30.GIF";
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Clears the proxy set by the default-URL case so later cases connect directly.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void list(String name, String entry) throws Exception {
        Files.write(new File(card, name).toPath(), entry.getBytes(StandardCharsets.UTF_8));
    }

    /** The MIDlet ends itself in its constructor, so the emulator then logs that it can't start it. */
    private void run() {
        org.microemu.app.Headless.main(new String[] {
            "--impl", "org.microemu.cldc.file.FileSystem", "Download"});
    }

    private void assertSaved(String name) throws Exception {
        assertArrayEquals(IMAGE, Files.readAllBytes(new File(card, name).toPath()));
        // dwn.tmp is the marker the MIDlet leaves on the card after a run.
        assertTrue(new File(card, "dwn.tmp").exists());
    }

    @Test
    public void namedEntryIsSavedUnderItsName() throws Exception {
        // An entry has the form name||url, and the part before || becomes the saved file name.
        list("url2010.txt", "Picture.gif||" + url);
        run();
        assertSaved("Picture.gif");
    }

    @Test
    public void bareUrlIsSavedUnderItsLastPart() throws Exception {
        list("url2010.txt", url);
        run();
        assertSaved("28411-30.GIF");
    }

    @Test
    public void secondListIsUsedWithoutTheFirst() throws Exception {
        list("url2020.txt", "From2020.gif||" + url);
        run();
        assertSaved("From2020.gif");
    }

    @Test
    public void defaultUrlIsFetchedWithoutAList() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        // With the local server as HTTP proxy, the default URL is answered locally without a list
        // file.
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        run();
        assertSaved("Wheater.gif");
    }

    @Test
    public void failedDownloadSavesNothingButLeavesTheMarker() throws Exception {
        int port;
        // Binding and then closing a socket yields a port with nothing listening, so the
        // connection fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        list("url2010.txt", "Lost.gif||http://127.0.0.1:" + port + "/28411-30.GIF");
        run();
        assertFalse(new File(card, "Lost.gif").exists());
        assertTrue(new File(card, "dwn.tmp").exists());
    }
}
