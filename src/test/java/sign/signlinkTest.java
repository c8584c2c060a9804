/*
 * Tests signlink's static setup and its cache helpers. signlink keeps its state in static fields,
 * so each test first calls init or sets platformCode directly to avoid depending on earlier tests.
 * These tests expect init to map a first argument of 1 to platformCode 33, 2 to 34 and 3 to 32.
 */
package sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class signlinkTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every cache handle, each indexFiles slot included, must be null after an init with no cache
     * root or after closeFiles.
     */
    private static void assertNoFileOpen(){
        assertNull(signlink.mainFile);
        assertNull(signlink.masterIndexFile);
        assertNull(signlink.saveFile);
        assertNull(signlink.referenceFile);
        for (fileondisk indexFile : signlink.indexFiles){
            assertNull(indexFile);
        }
    }

    @Test
    public void initKeepsTheGivenHostAndName(){
        // Spaces around host and name are trimmed. isLocalHost stays false when a host is given,
        // even the text localhost, and only the blank-host test expects it true.
        signlink.init(1, 0, null, " localhost ", " Some Player ", true);
        assertEquals("localhost", signlink.host);
        assertFalse(signlink.isLocalHost);
        assertEquals("Some Player", signlink.name);
        assertTrue(signlink.oldgame);
        assertEquals(33, signlink.platformCode);
        assertNoFileOpen();
        // A second init overwrites platformCode and oldgame, so nothing carries over from the
        // earlier call.
        signlink.init(3, 0, null, "localhost", "Some Player", false);
        assertEquals(32, signlink.platformCode);
        assertFalse(signlink.oldgame);
    }

    @Test
    public void initWithoutHostUsesTheDefaults(){
        // A host of only spaces counts as no host, so hosts[0] is used, isLocalHost turns true and
        // the given name is cleared to an empty string.
        signlink.init(2, 7, null, " ", "Some Player", false);
        assertEquals(signlink.hosts[0], signlink.host);
        assertTrue(signlink.isLocalHost);
        assertEquals("", signlink.name);
        assertEquals(34, signlink.platformCode);
        assertNoFileOpen();
    }

    @Test
    public void cacheLookupsGiveNullWhenNoRootGivesAFile() throws Exception{
        // With a null third argument no root yields a file, so every lookup returns null.
        signlink.init(0, 0, null, "localhost", "Some Player", false);
        assertNull(signlink.getFile("main_file"));
        assertNull(signlink.findFile("main_file", null));
        assertNull(signlink.openDataFile("", "player", 33));
        // Handles are opened by hand so that closeFiles has something to close and must null them,
        // index slots included.
        signlink.mainFile = new fileondisk(folder.newFile(), "rw", 10);
        signlink.indexFiles[2] = new fileondisk(folder.newFile(), "rw", 10);
        signlink.closeFiles();
        assertNoFileOpen();
    }

    @Test
    public void debugPrintOnlyForPlatformCodes33And34(){
        // System.out is restored in the finally block so a failure can't leave output captured for
        // other tests.
        final PrintStream out = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // Codes 32 and 35 sit on either side of the two that should print, so exactly two
            // lines are expected.
            for (int code = 32; code <= 35; code++){
                signlink.platformCode = code;
                signlink.debugPrint("code " + code);
            }
        } finally {
            System.setOut(out);
        }
        // println ends each line with the platform separator, so the expected text uses it as
        // well.
        final String lineSeparator = System.getProperty("line.separator");
        assertEquals("code 33" + lineSeparator + "code 34" + lineSeparator, printed.toString());
    }

    @Test
    public void trimToNullTrimsAndGivesNullForBlanks(){
        assertNull(signlink.trimToNull(null));
        assertNull(signlink.trimToNull(""));
        assertNull(signlink.trimToNull(" \t "));
        assertEquals("a b", signlink.trimToNull(" a b "));
    }
}
