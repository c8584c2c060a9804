/*
 * Tests that fileondisk caps its file at the maxLength given to its constructor. Writes or seeks
 * past that cap throw IOException, and an existing longer file comes back empty when opened. Each
 * test uses a fresh temporary file with a limit of 4.
 */
package sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class fileondiskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesStayWithinMaxLength() throws Exception{
        final fileondisk file = new fileondisk(folder.newFile(), "rw", 4);
        // Filling the file exactly up to the limit of 4 is allowed.
        file.write(new byte[] {1, 2, 3, 4}, 0, 4);
        assertEquals(4, file.length());
        try {
            // One more byte would take the length to 5, past the limit.
            file.write(new byte[] {5}, 0, 1);
            fail();
        } catch (IOException expected){
        }
        file.close();
    }

    @Test
    public void seeksOutsideZeroToMaxLengthThrow() throws Exception{
        final fileondisk file = new fileondisk(folder.newFile(), "rw", 4);
        // Position 4 equals the limit and is accepted, while 5 lies past it and -1 is negative.
        file.seek(4);
        for (long pos : new long[] {5, -1}){
            try {
                file.seek(pos);
                fail();
            } catch (IOException expected){
            }
        }
        file.close();
    }

    @Test
    public void aFileLongerThanMaxLengthIsDeletedWhenOpened() throws Exception{
        final File onDisk = folder.newFile();
        final FileOutputStream out = new FileOutputStream(onDisk);
        // Ten zero bytes are more than the limit of 4.
        out.write(new byte[10]);
        out.close();
        final fileondisk file = new fileondisk(onDisk, "rw", 4);
        // Length 0 shows that the ten bytes were discarded, not cut down to 4.
        assertEquals(0, file.length());
        file.close();
    }
}
