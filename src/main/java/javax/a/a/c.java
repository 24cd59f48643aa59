package javax.a.a;

import com.telbelia.j2em.ScreenConfig;

/**
 * Displayable: something the display can make current. Gives the size of the emulated screen.
 */
public abstract class c {

    /** The screen width in pixels. */
    public static int i() {
        return ScreenConfig.width;
    }

    /** The screen height in pixels. */
    public static int h() {
        return ScreenConfig.height;
    }
}
