/*
 * Drives Assets through a real GameCanvas. Key events go through the canvas's first key listener,
 * and a recording scene logs what the canvas calls on it. Each test attaches a fresh Assets to a
 * MIDlet with empty lifecycle methods. Afterwards the test shuts it down without notifying the
 * emulator, and keeps painting frames until its thread ends.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbelia.j2em.GameCanvas;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AssetsTest {

    /** Records what the canvas asks of it, and the key bits each update sees. */
    static final class RecordingScene extends Scene {
        final String name;
        final List<String> log;
        final List<Integer> keys = new ArrayList<>();
        final List<Integer> statesSeen = new ArrayList<>();

        RecordingScene(final String name, final List<String> log) {
            this.name = name;
            this.log = log;
        }

        public boolean enter() {
            log.add(name + ".enter");
            return true;
        }

        public void show() {
            super.show();
            log.add(name + ".show");
        }

        public void hide() {
            super.hide();
            log.add(name + ".hide");
        }

        public void keyPressed(final int k) {
            keys.add(k);
        }

        public void update() {
            // Each update records keyState before run clears the released bits, so a key pressed
            // and released between two updates still shows here once.
            statesSeen.add(Assets.instance.keyState);
        }

        public void paint(final javax.a.a.e g) {
        }
    }

    private final List<String> log = new ArrayList<>();

    private GameCanvas canvas;

    @BeforeEach
    void attach() {
        canvas = new GameCanvas(false);
        Assets.attach(new javax.a.c.a_2() {
            protected void c() {
            }

            protected void d() {
            }
        });
    }

    @AfterEach
    void stop() throws InterruptedException {
        Assets.instance.shutdown(false);
        // The Assets loop waits in f() for a painted frame, so without painting here it would
        // never come round to see running cleared.
        while (Assets.instance.thread.isAlive()) {
            frame();
        }
    }

    /** One frame of the window: paint, then the queued events. */
    private void frame() throws InterruptedException {
        canvas.paint(new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB).getGraphics());
        Thread.sleep(5);
    }

    private void key(final int id, final int keyCode) {
        final KeyListener listener = canvas.getKeyListeners()[0];
        final KeyEvent ev = new KeyEvent(canvas, id, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED);
        if (id == KeyEvent.KEY_PRESSED) {
            listener.keyPressed(ev);
        } else {
            listener.keyReleased(ev);
        }
    }

    @Test
    void keyFromTheWindowReachesTheSceneAndATapIsSeenByAnUpdate() throws InterruptedException {
        final RecordingScene scene = new RecordingScene("menu", log);
        Assets.instance.setScreen(scene);
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_UP);
        // Released before any update: the up bit moves into releasedState and is cleared only
        // after the next update has seen it.
        key(KeyEvent.KEY_RELEASED, KeyEvent.VK_UP);
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER);
        frame();
        // The mapper turns VK_UP into keyCodes[8] (up) and VK_ENTER into keyCodes[13] (the left
        // soft key); both reach the scene at press time, before any frame.
        assertEquals(List.of(Assets.instance.keyCodes[8], Assets.instance.keyCodes[13]), scene.keys);
        // Waits up to 20 frames for an update that clears up; enter was never released, so bit 13
        // stays set.
        for (int i = 0; i < 20 && Assets.instance.keyState != 1 << 13; i++) {
            frame();
        }
        assertTrue(scene.statesSeen.stream().anyMatch(s -> (s & 1 << 8) != 0), "the tap on up was seen");
        assertEquals(1 << 13, Assets.instance.keyState, "up is clear, select still held");
    }

    @Test
    void setScreenHidesTheOldSceneThenShowsAndEntersTheNew() {
        Assets.instance.setScreen(new RecordingScene("a", log));
        Assets.instance.setScreen(new RecordingScene("b", log));
        // setScreen shows before it enters, and hides the old scene before touching the new one.
        assertEquals(List.of("a.show", "a.enter", "a.hide", "b.show", "b.enter"), log);
    }

    @Test
    void recordIsSavedAndReadBack() {
        final File file = new File("TEST.rms");
        try {
            // No TEST.rms exists yet, so opening it fails and loadRecord returns null.
            assertNull(Assets.loadRecord("TEST"));
            // The empty record is written as a length of 0 and read back as an empty array.
            Assets.saveRecord("TEST", new byte[][] {{0, 1, 0, 3}, {}});
            final byte[][] read = Assets.loadRecord("TEST");
            assertEquals(2, read.length);
            assertArrayEquals(new byte[] {0, 1, 0, 3}, read[0]);
            assertEquals(0, read[1].length);
        } finally {
            file.delete();
        }
    }
}
