/*
 * Tests MemoryClassLoader against a table keyed by slash-separated names, where a class entry has
 * no .class suffix and any other entry is a raw resource. Each test builds a fresh table from the
 * compiled fileondisk bytes plus a three-byte resource. The tests then check defining, caching,
 * rejecting bad bytes, falling back to the system loader and preferring registered classes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import org.junit.Test;

public class MemoryClassLoaderTest {

    /**
     * Reads in 4096-byte chunks until read returns -1, then closes the stream, so a missing
     * resource fails here on the null stream.
     */
    private static byte[] readAll(final InputStream in) throws Exception{
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;){
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static Hashtable table() throws Exception{
        final Hashtable table = new Hashtable();
        // The bytes come from the test classpath, so the memory loader defines its own copy of a
        // class that the application loader also has.
        table.put("sign/fileondisk", readAll(ClassLoader.getSystemResourceAsStream("sign/fileondisk.class")));
        table.put("data.bin", new byte[] {1, 2, 3});
        return table;
    }

    @Test
    public void definesClassesAndServesResourcesFromTheTable() throws Exception{
        final MemoryClassLoader memory = new MemoryClassLoader(table());
        final Class klass = memory.loadClass("sign.fileondisk");
        assertSame(memory, klass.getClassLoader());
        // A different Class object from the application's one proves the table bytes were defined
        // rather than the lookup being delegated.
        assertNotSame(sign.fileondisk.class, klass);
        // A second lookup must hand back the cached class, since one loader may define a name only
        // once.
        assertSame(klass, memory.loadClass("sign.fileondisk"));
        assertArrayEquals(new byte[] {1, 2, 3}, readAll(memory.getResourceAsStream("data.bin")));
    }

    @Test(expected = ClassFormatError.class)
    public void reportsBytesThatAreNoClass() throws Exception{
        final Hashtable table = table();
        // Replaces the class entry with three bytes that are not a class file.
        table.put("sign/fileondisk", new byte[] {1, 2, 3});
        new MemoryClassLoader(table).loadClass("sign.fileondisk");
    }

    @Test
    public void fallsBackToTheSystem() throws Exception{
        final MemoryClassLoader memory = new MemoryClassLoader(table());
        // loader is not in the table, so both lookups must reach the system loader.
        assertSame(loader.class, memory.loadClass("loader"));
        assertNotNull(memory.getResourceAsStream("loader.class"));
    }

    @Test
    public void returnsARegisteredClass() throws Exception{
        final MemoryClassLoader memory = new MemoryClassLoader(table());
        // A registered class must win over the bytes held in the table.
        memory.registerClass(sign.fileondisk.class);
        assertSame(sign.fileondisk.class, memory.loadClass("sign.fileondisk"));
    }
}
