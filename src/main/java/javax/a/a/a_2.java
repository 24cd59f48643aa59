package javax.a.a;

import com.telbelia.j2em.Engine;

/**
 * Canvas: a displayable that paints itself and receives key and pointer events.
 */
public abstract class a_2 extends c {

    /**
     * Key codes in KeyMapper's keyCodeMap order: digits 0 to 9, up, down, left, right, fire, left
     * soft key, right soft key, star and pound.
     */
    public static final int[] a = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, -1, -2, -3, -4, -5, -6, -7, 42, 35};

    /** Action names, in the order of a. */
    private static final String[] names = {"NUM0", "NUM1", "NUM2", "NUM3", "NUM4", "NUM5", "NUM6", "NUM7",
            "NUM8", "NUM9", "UP", "DOWN", "LEFT", "RIGHT", "FIRE", "SOFT1", "SOFT2", "STAR", "POUND"};

    /**
     * The key code of an action name, or 0 when the name is unknown.
     */
    public static int a(final String action) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(action)) {
                return a[i];
            }
        }
        return 0;
    }

    /** Paints the canvas. */
    public abstract void b(e g);

    /** Called when the canvas has been made current. */
    public void g() {
    }

    /** Called when the canvas is no longer current. */
    public void b() {
    }

    /** Key pressed. */
    public void c(final int keyCode) {
    }

    /** Key released. */
    public void d(final int keyCode) {
    }

    /** Pointer pressed. */
    public void a(final int x, final int y) {
    }

    /** Pointer released. */
    public void b(final int x, final int y) {
    }

    /** Pointer dragged. */
    public void c(final int x, final int y) {
    }

    /** Asks for a repaint. */
    public final void e() {
        Engine.getInstance().requestRepaint();
    }

    /** Waits until the pending repaint has been painted. */
    public final void f() {
        Engine.getInstance().waitForRepaint();
    }
}
