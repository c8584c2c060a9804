/*
 * Defines classes from byte arrays held in a Hashtable keyed by slash-separated path plus a fixed
 * suffix, caches each class it defines under its dotted name, and falls back to the system loader
 * for names not in the table. Resources come from the same table before system resources are
 * tried. Classes it defines get a protection domain with all permissions and a code source with no
 * location or certificates. registerClass seeds the cache so loadClass can return a given class
 * without defining it.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.Permissions;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.Hashtable;

public final class MemoryClassLoader extends ClassLoader {

	public static boolean toggled;
    public static boolean enabled;

    private final ProtectionDomain protectionDomain;
    /**
     * Maps a binary class name to the Class already defined or registered, and loadClass checks it
     * before looking for bytes.
     */
    private final Hashtable loadedClasses;
    /**
     * Maps resource paths to raw bytes, and class bytes are stored under their path plus
     * nameSuffix.
     */
    private final Hashtable resources;
    
    private static final String nameSuffix;

    static {
        // the suffix is stored XOR-encoded with a repeating five-value key
        final char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++){
            final int key;
            switch (i % 5){
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        nameSuffix = new String(chars).intern();
    }
    
    public MemoryClassLoader(final Hashtable resources){
        super();
        final Permissions permissions = new Permissions();
        permissions.add(new AllPermission());
        protectionDomain = new ProtectionDomain(new CodeSource(null, (Certificate[]) null), permissions);
        // When loader.controlFlag is clear and no table is passed, an empty table is used so later
        // lookups never run against null.
        this.resources = (loader.controlFlag || resources != null) ? resources : new Hashtable();
        loadedClasses = new Hashtable();
        if (loader.controlFlag) toggled = !toggled;
    }

    protected synchronized Class loadClass(final String name, final boolean resolve) throws ClassNotFoundException{
        final boolean flag = loader.controlFlag;
        Class klass = (Class) loadedClasses.get(name);
        if (flag || klass == null){
            // The name has its dots turned into slashes and the suffix appended, so "a.b.C" is
            // looked up as "a/b/C" + nameSuffix.
            final byte[] data = (byte[]) (flag ? klass : resources.get(name.replace('.', '/') + nameSuffix));
            try {
                if (!flag && data != null){
                    klass = defineClass(name, data, 0, data.length, protectionDomain);
                    if (resolve){
                        resolveClass(klass);
                    }
                    loadedClasses.put(name, klass);
                }
            } catch (LinkageError e){
                throw e;
            } catch (Exception e){
            }
        }
        // A null klass means the table held no bytes, so the system loader is asked, and it throws
        // ClassNotFoundException if it also fails.
        return flag || (klass != null) ? klass : findSystemClass(name);
    }
    
    public InputStream getResourceAsStream(final String name){
        final byte[] data = (byte[]) resources.get(name);
        // Table bytes take precedence, and each call returns a fresh stream over the whole array.
        return (data != null) ? new ByteArrayInputStream(data, 0, data.length) : ClassLoader.getSystemResourceAsStream(name);
    }
    
    public void registerClass(final Class klass){
        loadedClasses.put(klass.getName(), klass);
    }
    
}
