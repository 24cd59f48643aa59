package com.telbelia.j2em;

/**
 * Size of the emulated screen, set by Engine.setScreenSize.
 */
public final class ScreenConfig {

    public static int width;

    public static int height;

    public static boolean ready;
}
