/*
 * Holds the client's static startup settings and its cache file access. init cleans up the host
 * and player name, sets a platform code, records the cache folder through configure, opens the
 * data files, lowers the priority of some threads and detects Windows. Text constants are stored
 * XOR-encoded and are decoded into the strings table when the class loads. File names, directory
 * roots and host checks all read from that table by index. configure must run before locateFile or
 * openDataFile, because both throw until initialised is set. The open file handles live in public
 * static fields that the synchronized openFiles and closeFiles share.
 */
package sign;

import java.applet.Applet;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.util.Hashtable;

/**
 * Has only static members, and the private constructor stops anyone from creating an instance.
 */
public final class signlink {

    // Single-character strings get their only character flipped before the main decoding pass
    private static char[] decodeChars(String s) {

        char result[] = s.toCharArray();
        if (result.length == 1) {
            // 0x33 equals 51, the key that decodeString applies at every fifth position.
            result[0] ^= 0x33;
        }
        return result;
    }

    // Applies a repeating five-value XOR key to every character
    private static String decodeString(char encoded[]) {

        // The key depends on position % 5: remainders 0 to 3 use 89, 46, 107 and 119, and
        // remainder 4 keeps the default 51. For example, position 7 gives remainder 2 and is XORed
        // with 107.
        for (int position = 0; position < encoded.length; position++) {
            int xor = 51;
                switch (position % 5) {
                    case 0: {
                        xor = 89;
                        break;
                    }
                    case 1: {
                        xor = 46;
                        break;
                    }
                    case 2: {
                        xor = 107;
                        break;
                    }
                    case 3: {
                        xor = 119;
                        break;
                    }
                }
            encoded[position] ^= xor;
        }
        // Interning makes equal decoded strings share one canonical instance.
        return new String(encoded).intern();
    }

	public static final int ports[] = new int[] {

	};

    /**
     * Encoded strings used for file names, cache paths and host checks, decoded once at class load.
     */
    private static final String strings[] = new String[30];
    static {
        // Each entry is decoded exactly once. Other code reads entries by fixed index, so those
        // positions must not move.
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
        strings[2] = decodeString(decodeChars(""));
        strings[3] = decodeString(decodeChars(""));
        strings[4] = decodeString(decodeChars(""));
        strings[5] = decodeString(decodeChars(""));
        strings[6] = decodeString(decodeChars(""));
        strings[7] = decodeString(decodeChars(""));
        strings[8] = decodeString(decodeChars(""));
        strings[9] = decodeString(decodeChars(""));
        strings[10] = decodeString(decodeChars(""));
        strings[11] = decodeString(decodeChars(""));
        strings[12] = decodeString(decodeChars(""));
        strings[13] = decodeString(decodeChars(""));
        strings[14] = decodeString(decodeChars(""));
        strings[15] = decodeString(decodeChars(""));
        strings[16] = decodeString(decodeChars(""));
        strings[17] = decodeString(decodeChars(""));
        strings[18] = decodeString(decodeChars(""));
        strings[19] = decodeString(decodeChars(""));
        strings[20] = decodeString(decodeChars(""));
        strings[21] = decodeString(decodeChars(""));
        strings[22] = decodeString(decodeChars(""));
        strings[23] = decodeString(decodeChars(""));
        strings[24] = decodeString(decodeChars(""));
        strings[25] = decodeString(decodeChars(""));
        strings[26] = decodeString(decodeChars(""));
        strings[27] = decodeString(decodeChars(""));
        strings[28] = decodeString(decodeChars(""));
        strings[29] = decodeString(decodeChars(""));
    }

	/**
	 * Index 0 reuses strings[16], which init also uses in its local-host test. Index 1 is decoded
	 * on its own here.
	 */
	public static final String hosts[] = new String[] {
			strings[16], decodeString(decodeChars(""))
	};

	public static String host;
	private static int fileIndex;

	public static boolean oldgame = false;

    public static boolean isLocalHost = false;
	private static Hashtable fileCache = new Hashtable(10);
	private static String userHome;
	private static boolean initialised = false;
	private static String cacheSubdir;

	public static EventQueue eventQueue = null;
	public static int platformCode = 32;
	public static fileondisk mainFile = null;
	public static fileondisk masterIndexFile = null;
	public static final fileondisk indexFiles[] = new fileondisk[5];
	public static fileondisk saveFile = null;
	public static fileondisk referenceFile = null;

	public static boolean isWindows = false;
	public static String name;
	public static Applet applet = null;
	public static int loadCount = 0;
	public static int reservedCounter = 0;
	public static int clientVersion = 0;
	public static int worldId;

	public static void init(int server, int world, Applet applet, String host, String name, boolean old) {


		signlink.applet = applet;
		host = trimToNull(host);
		name = trimToNull(name);
        // Clamp the host index and the server type to their valid ranges
        int hostIndex = ((world >= 0) && (world < hosts.length)) ? world : 0;
        // For example, world 5 with two hosts gives host index 0. Server 3 falls back to type 0,
        // and server 2 stays 2.
        int serverType = ((server >= 0) && (server <= 2)) ? server : 0;
        host = (host != null) ? host : hosts[hostIndex];
        signlink.host = host;
        isLocalHost = false;
		try {
        // The host counts as local if, in lower case, it matches one of three table entries or it
        // resolves to the address in strings[19]. A lookup failure is swallowed and isLocalHost
        // stays false.
        isLocalHost = host.toLowerCase().equals(strings[20]) || host.toLowerCase().equals(strings[16])
                || host.toLowerCase().equals(strings[14])
                || InetAddress.getByName(host).getHostAddress().equals(strings[19]);
        } catch (Exception ignored) {
        }

        // A missing name, or any local host, replaces the player name with a fixed table entry.
        if (name == null || isLocalHost) {
            name = strings[21];
        }
        signlink.oldgame = old;
        signlink.name = name;
        // Gives 32, 33 or 34. debugPrint and openDataFile branch on 33 and 34.
        platformCode = 32 + serverType;
        // configure has to come before openFiles, which depends on initialised, userHome and
        // cacheSubdir.
        configure(strings[17], platformCode);
		openFiles();


        try {
            // If the toolkit throws, eventQueue stays null.
            eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        } catch (Throwable t) {
        }


        try {
            ThreadGroup currentGroup = Thread.currentThread().getThreadGroup();

            // Walk up to the root thread group
            for (ThreadGroup g = currentGroup; (g = currentGroup.getParent()) != null; currentGroup = g) {}

            // activeCount is only an estimate. enumerate returns how many slots it actually
            // filled, and the loop uses that count, so it also checks for null entries.
            int activeCount = currentGroup.activeCount();
            if (activeCount > 0) {
                Thread[] enumeratedThreads = new Thread[activeCount];
                int activeThreads = currentGroup.enumerate(enumeratedThreads);
                if (activeThreads > 0) {
                    for (int i = 0; i < activeThreads; i++) {
                        Thread currentThread = enumeratedThreads[i];
                        if (currentThread != null) {
                            try {
                                String threadName = currentThread.getName();
                                if (threadName != null
                                        && threadName.startsWith(strings[12])) {
                                    // Only threads whose names start with strings[12] are lowered.
                                    // A refusal on any one thread is swallowed, and the loop goes
                                    // on.
                                    currentThread.setPriority(Thread.MIN_PRIORITY);
                                }
                            } catch (Throwable t) {
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
        }
        isWindows = false;


        try {
            String osName = System.getProperty(strings[18]);
            if (osName == null) {
                // Returning here leaves isWindows false.
                return;
            }
            osName = osName.toLowerCase();
            // The non-short-circuit | evaluates both indexOf calls. Matching either table entry
            // sets the flag.
            isWindows = osName.indexOf(strings[15]) != -1 | osName.indexOf(strings[13]) != -1;
        } catch (Throwable t) {
        }
    }

	/**
	 * Returns null for null, empty or all-blank input, and otherwise the trimmed text. For
	 * example, "  " gives null and " a " gives "a".
	 */
	public static String trimToNull(String s) {
		if (null == s) {
			return null;
		}
		int length = s.length();
		if (0 == length) {
			return null;
		}
		s = s.trim();
		length = s.length();
		return 0 == length ? null : s;
	}

	private signlink() {
	}

	/**
	 * Releases every handle. Close errors are ignored, so every slot still ends up null.
	 */
	public static synchronized void closeFiles() {
		if (mainFile != null) {
			try {
				mainFile.close();
			} catch (Exception ignored) {
			}
			mainFile = null;
		}
		for (int file = 0; file != indexFiles.length; file++) {
			final fileondisk indexFile = indexFiles[file];
			if (indexFile != null) {
				// The slot is cleared before close, so a close that throws still leaves no stale
				// handle.
				indexFiles[file] = null;
				try {
					indexFile.close();
				} catch (Exception ignored) {
				}
			}
		}

        final fileondisk masterIndex = masterIndexFile;
        if (masterIndex != null) {
            masterIndexFile = null;
            try {
                masterIndex.close();
            } catch (Exception ignored) {
            }
        }

        final fileondisk save = saveFile;
        if (save != null) {
            saveFile = null;
            try {
                save.close();
            } catch (Exception ignored) {
            }
        }

        final fileondisk reference = referenceFile;
        if (reference != null) {
            referenceFile = null;
            try {
                reference.close();
            } catch (Exception ignored) {
            }
        }

    }


        public static void print(String message) {
        System.out.println(message);
    }

    public static void debugPrint(String message) {
            // Prints only when init chose server type 1 or 2.
            if (platformCode == 33 || platformCode == 34) {
                    System.out.println(message);
            }
        }

	/**
	 * Reopens everything from scratch. Each file has its own try, so one failure leaves only that
	 * field null while the rest still open.
	 */
	public static synchronized void openFiles() {
        closeFiles();
        try {
            mainFile = new fileondisk(getFile(strings[24]),
                    strings[0], 0x200_0000L);
        } catch (Exception ignored) {
        }

        for (int i = 0; i < indexFiles.length; i++) {
            try {
                // The index files are named strings[27] followed by 0 to 4, one for each slot.
                indexFiles[i] = new fileondisk(getFile(strings[27] + i),
                        strings[0], 0x10_0000L);
            } catch (Exception ignored) {
            }
        }

        try {
            masterIndexFile = new fileondisk(getFile(strings[25]), strings[0],  10_000L);

        } catch (Exception ignored) {
        }

        try {
            // findFile is called with a null path, so this file is looked up directly under the
            // numbered folder and not under cacheSubdir.
            referenceFile = new fileondisk(findFile(strings[26], null),
                    strings[0], 10_000L);
        } catch (Exception ignored) {
        }


        try {
            // The save file's path comes from the player name. For example, " Foo Bar " becomes
            // "foo_bar".
            saveFile = openDataFile("", name.trim().replace(' ', '_').toLowerCase(),
                    platformCode);
        } catch (Exception e) {
        }
    }

	/**
	 * Finds a readable and writable file by trying each folder against each root in turn. Once
	 * found, the file is cached by name alone, so later calls with the same name return it
	 * whatever path or fileIndex they pass.
	 */
	public static synchronized File locateFile(int fileIndex, String name,
			String path) {
		if (!initialised) {
			throw new RuntimeException("");
		}

		// A cache hit skips every disk check.
		File file = (File) fileCache.get(name);
		if (file != null) {
			return file;
		}

		String[] roots = new String[] { strings[11], strings[10], strings[4],
				strings[8], strings[1], userHome, strings[5], "" };
				String[] folders = new String[] { strings[28] + fileIndex,
				strings[29] + fileIndex };

		// First pass only accepts existing files, second pass creates them
		for (int pass = 0; pass < 2; pass++) {
			for (String folder : folders) {
				for (String root : roots) {
					String fullName = root + folder + "" + (null == path ? "" : path + "") + name;
					RandomAccessFile randomAccessFile = null;
					try {
						File candidate = new File(fullName);
						if (0 != pass || candidate.exists()) {
							if (1 == pass) {
								// In the creating pass, roots that do not exist are skipped rather
								// than created. The empty root resolves against the working
								// directory.
								if (root.length() > 0) {
									File rootFolder = new File(root);
									if (!rootFolder.exists()) {
										continue;
									}
								}
							}
							new File(root + folder).mkdir();
							if (null != path) {
								new File(root + folder + "" + path).mkdir();
							}
							// Check that the file can be read and written
							randomAccessFile = new RandomAccessFile(candidate,
									strings[0]);
							// Reading the first byte and writing it back proves both access modes.
							// Any exception sends control to the catch, which closes the handle
							// and moves on to the next candidate.
							int i = randomAccessFile.read();
							randomAccessFile.seek(0L);
							randomAccessFile.write(i);
							randomAccessFile.seek(0L);
							randomAccessFile.close();
							fileCache.put(name, candidate);
							return candidate;
						}
					} catch (Exception e) {
						try {
							if (randomAccessFile != null) {
								randomAccessFile.close();
								randomAccessFile = null;
							}
						} catch (Exception ignored) {
						}
					}
				}
			}
		}

		// Reached only when no candidate worked in either pass. getFile and findFile turn this
		// into null.
		throw new RuntimeException();
	}

	/**
	 * Records the numbered-folder suffix and the cache subfolder, reads the home folder from a
	 * system property, and marks the class as initialised.
	 */
	public static void configure(String cacheSubdir, int fileIndex) {
		signlink.fileIndex = fileIndex;
		signlink.cacheSubdir = cacheSubdir;
		try {
			userHome = System.getProperty(strings[23]);
			if (null != userHome) {
				userHome = userHome + "";
			}
		} catch (Exception ignored) {
		}
		// Set even if reading the property failed, so the fallback below always supplies a home
		// folder.
		initialised = true;
		if (null == userHome) {
			userHome = strings[22];
		}
	}


	public static File resolveFile(String name, String path) {
			return locateFile(fileIndex, name, path);
		}

	/**
	 * Looks the name up under cacheSubdir. Any failure, including a call before configure, returns
	 * null.
	 */
	public static File getFile(String name) {
		try {

            return resolveFile(name, cacheSubdir);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Same as getFile, except the caller chooses the subfolder.
	 */
	public static File findFile(String name, String path) {
		try {
			return resolveFile(name, path);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Opens a per-player data file. Its file name is built from the path and the name, with a
	 * suffix chosen by type: 33 and 34 each have their own ending, and every other value shares a
	 * third.
	 */
	public static final fileondisk openDataFile(String name, String path, int type) {

		if (!initialised) {
			throw new RuntimeException("");
		}

		String fileName;
		if (33 == type) {
			fileName = strings[6] + path + strings[2] + name + strings[3];
		} else if (type == 34) {
			fileName = strings[6] + path + strings[2] + name + strings[9];
		} else {
			fileName = strings[6] + path + strings[2] + name + strings[7];
		}
		// Uses the same roots as locateFile, but here userHome is tried third rather than sixth.
		String[] roots = new String[] { strings[11], strings[10], userHome, strings[4],
				strings[8], strings[1], strings[5], "" };
		for (String root : roots) {
			// A missing root is skipped. The first existing root where fileondisk opens wins.
			if (root.length() > 0) {
				final File fileRoot = new File(root);
				if (!fileRoot.exists()) {
					continue;
				}
			}
			try {
				return new fileondisk(new File(root, fileName),
						strings[0], 10_000L);
			} catch (Exception e) {
			}
		}

		// Null means no root could hold the file.
		return null;
	}
}
