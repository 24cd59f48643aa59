package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import app.App;

import com.telbelia.j2em.Engine;
import com.telbelia.j2em.GameCanvas;

import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Runs the game as the emulator does: app.App started as the MIDlet, keys through the window's key
 * listener, frames through the window's paint while the canvas's own thread updates the scenes.
 */
final class GameDriver {

    /** The records the game wrote: the .rms files in the working directory. */
    static File[] records() {
        return new File(".").listFiles((dir, name) -> name.endsWith(".rms"));
    }

    static void deleteRecords() {
        for (final File f : records()) {
            f.delete();
        }
    }

    final GameCanvas canvas = new GameCanvas(false);

    private final Graphics screen = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB).getGraphics();

    /** Starts the MIDlet as a new run of the program would, and waits for the main menu. */
    GameDriver() {
        Assets.instance = null;
        App.savedGameLoaded = false;
        App.musicEnabled = true;
        new App().c();
        Assets.instance.frameDelay = 1;
        until(() -> this.<Byte>get(App.mainMenu, "state") != 0);
        tap(KeyEvent.VK_ENTER);
        tap(KeyEvent.VK_ENTER);
        until(() -> menuState() == 2);
    }

    /** Stops the canvas's thread and hides it, as the emulator does when its window closes. */
    void close() {
        Assets.instance.shutdown(false);
        until(() -> !Assets.instance.thread.isAlive());
        Engine.getInstance().setDisplayable(null);
    }

    void frame() {
        canvas.paint(screen);
        try {
            Thread.sleep(1);
        } catch (InterruptedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    void frames(final int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    void until(final BooleanSupplier condition) {
        for (int i = 0; i < 5000 && !condition.getAsBoolean(); i++) {
            frame();
        }
        assertTrue(condition.getAsBoolean(), "the game never got there");
    }

    /** A quick press and release. */
    void tap(final int vk) {
        final KeyListener listener = canvas.getKeyListeners()[0];
        listener.keyPressed(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, vk, KeyEvent.CHAR_UNDEFINED));
        listener.keyReleased(new KeyEvent(canvas, KeyEvent.KEY_RELEASED, 0, 0, vk, KeyEvent.CHAR_UNDEFINED));
        frames(2);
    }

    Scene scene() {
        return get(Assets.instance, "scene");
    }

    byte menuState() {
        return get(App.mainMenu, "state");
    }

    byte gameState() {
        return get(App.game, "state");
    }

    /** Moves the main menu's selection down to item once it stands still, then selects it. */
    void choose(final int item) {
        final BooleanSupplier still = () -> this.<Integer>get(App.mainMenu, "scrollY")
                .equals(this.<Integer>get(App.mainMenu, "targetY"));
        until(still);
        while (this.<Byte>get(App.mainMenu, "selection") != item) {
            tap(KeyEvent.VK_DOWN);
            until(still);
        }
        tap(KeyEvent.VK_ENTER);
    }

    /** Free play for players on the game the spinner shows after turning left game times. */
    void freePlay(final int players, final int game) {
        choose(1);
        choose(10 + players);
        until(() -> menuState() == 10);
        for (int i = 0; i < game; i++) {
            tap(KeyEvent.VK_LEFT);
            until(() -> this.<Byte>get(App.mainMenu, "spinDirection") == 0);
        }
        tap(KeyEvent.VK_ENTER);
    }

    /** The board the game screen plays. */
    <T extends BoardScreen> T board() {
        return get(App.game, "board");
    }

    @SuppressWarnings("unchecked")
    static <T> T get(final Object o, final String name) {
        try {
            return (T) field(o, name).get(o);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    void set(final Object o, final String name, final Object value) {
        try {
            field(o, name).set(o, value);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static Field field(final Object o, final String name) throws NoSuchFieldException {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                final Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ex) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
