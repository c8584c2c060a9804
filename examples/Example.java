import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;

import sign.signlink;

/**
 * A caller's part: sets up signlink for a host and player name, then loads one of the
 * project's own compiled classes through MemoryClassLoader.
 * Run after the build: java -cp target/classes examples/Example.java HOST NAME
 */
public final class Example {

    public static void main(final String[] args) throws Exception{
        signlink.init(0, 0, null, args[0], args[1], false);
        System.out.println("host: " + signlink.host);
        System.out.println("local host: " + signlink.isLocalHost);
        System.out.println("player name: " + signlink.name);
        System.out.println("platform code: " + signlink.platformCode);
        System.out.println("main cache file opened: " + (signlink.mainFile != null));

        final Hashtable<String, byte[]> table = new Hashtable<String, byte[]>();
        table.put("sign/fileondisk", Files.readAllBytes(Paths.get("target/classes/sign/fileondisk.class")));
        final Class klass = new MemoryClassLoader(table).loadClass("sign.fileondisk");
        System.out.println("loaded: " + klass + ", defined by " + klass.getClassLoader().getClass().getName());
    }
}
