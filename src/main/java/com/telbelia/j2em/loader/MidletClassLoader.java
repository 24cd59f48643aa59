package com.telbelia.j2em.loader;

/**
 * Loads MIDlet classes from the emulator's own class path.
 */
public final class MidletClassLoader extends ClassLoader {

    private static MidletClassLoader instance;

    private MidletClassLoader() {
        super(MidletClassLoader.class.getClassLoader());
    }

    public static MidletClassLoader getInstance() {
        if (instance == null) {
            instance = new MidletClassLoader();
        }
        return instance;
    }
}
