package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequencer;

/**
 * The game's canvas. Its thread updates the current Scene every frameDelay ms and repaints it;
 * key handling, update and paint hold the canvas's lock, so they never run at the same time. It
 * also reads images, keeps records in files and plays music.
 */
public final class Assets extends javax.a.a.a_2 implements Runnable {

    public static Assets instance;

    /**
     * The codes the scenes compare keys with: 0..3 the digits 2, 8, 4, 6, 4 the digit 5, 5..7 the
     * digit 0, star and pound, 8..11 up, down, left, right, 12 fire, 13 the left soft key (select),
     * 14 the right soft key (back).
     */
    public final int[] keyCodes = {a[2], a[8], a[4], a[6], a[5], a[0], a[17], a[18], a[10], a[11], a[12], a[13],
            a[14], a[15], a[16]};

    /** Bit i is set while keyCodes[i] is down. */
    public int keyState;

    /** Keys released since the last update; their bits clear after it, so a tap is still seen. */
    private int releasedState;

    public int frameDelay;

    /** While set, the scene is not updated. */
    public boolean paused;

    public Thread thread;

    private volatile boolean running;

    private Scene scene;

    /** Creates the canvas, makes it current and starts its thread. */
    public static void attach(final javax.a.c.a_2 midlet) {
        instance = new Assets();
        midlet.i.a(instance);
        instance.running = true;
        instance.thread = new Thread(instance, "Assets");
        instance.thread.start();
    }

    @Override
    public void run() {
        while (running) {
            final long deadline = System.currentTimeMillis() + frameDelay;
            synchronized (this) {
                if (!paused && scene != null) {
                    scene.update();
                }
                keyState &= ~releasedState;
                releasedState = 0;
            }
            // Repaints, and waits for the frame outside the lock, which paint takes.
            e();
            f();
            try {
                Thread.sleep(Math.max(1, deadline - System.currentTimeMillis()));
            } catch (InterruptedException ex) {
                return;
            }
        }
    }

    /** Hides the current scene, then shows and enters the next one. */
    public synchronized void setScreen(final Scene next) {
        if (scene != null) {
            scene.hide();
        }
        scene = next;
        next.show();
        next.enter();
    }

    /** Stops the loop; with notify, also tells the emulator that the MIDlet has ended. */
    public void shutdown(final boolean notify) {
        running = false;
        if (notify) {
            javax.a.c.a_2.f();
        }
    }

    @Override
    public synchronized void b(final javax.a.a.e g) {
        if (scene != null) {
            scene.paint(g);
        }
    }

    @Override
    public synchronized void g() {
        if (scene != null) {
            scene.onForeground(true);
        }
    }

    @Override
    public synchronized void b() {
        if (scene != null) {
            scene.onForeground(false);
        }
    }

    @Override
    public synchronized void c(final int keyCode) {
        keyState |= bits(keyCode);
        releasedState &= ~bits(keyCode);
        if (scene != null) {
            scene.keyPressed(keyCode);
        }
    }

    @Override
    public synchronized void d(final int keyCode) {
        releasedState |= bits(keyCode);
    }

    /** The keyState bits of a key code. */
    private int bits(final int keyCode) {
        int bits = 0;
        for (int i = 0; i < keyCodes.length; i++) {
            if (keyCodes[i] == keyCode) {
                bits |= 1 << i;
            }
        }
        return bits;
    }

    /** The image at a classpath path, or null when it can't be read. */
    public static javax.a.a.f loadImage(final String path) {
        try {
            return javax.a.a.f.a(path);
        } catch (IOException ex) {
            return null;
        }
    }

    public static void readFully(final DataInputStream in, final byte[] buffer, final int offset, final int length)
            throws IOException {
        in.readFully(buffer, offset, length);
    }

    /** Keeps the records under name, in a file of the working directory. */
    public static void saveRecord(final String name, final byte[][] records) {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(name + ".rms"))) {
            out.writeInt(records.length);
            for (final byte[] record : records) {
                out.writeInt(record.length);
                out.write(record);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /** The records saved under name, or null when there are none. */
    public static byte[][] loadRecord(final String name) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(name + ".rms"))) {
            final byte[][] records = new byte[in.readInt()][];
            for (int i = 0; i < records.length; i++) {
                readFully(in, records[i] = new byte[in.readInt()], 0, records[i].length);
            }
            return records;
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * A sequencer holding the MIDI resource at path (type is its content type, always MIDI here), or
     * null when it can't be read. It is not connected to a synthesizer where none can be opened, as
     * on machines with no sound device.
     */
    public Object openMidi(final String path, final String type) {
        try {
            Sequencer sequencer;
            try {
                sequencer = MidiSystem.getSequencer();
                sequencer.open();
            } catch (Exception ex) {
                sequencer = MidiSystem.getSequencer(false);
                sequencer.open();
            }
            sequencer.setSequence(getClass().getResourceAsStream(path));
            return sequencer;
        } catch (Exception ex) {
            return null;
        }
    }

    /** Plays the sequence count times. */
    public void playMidi(final Object handle, final int count) {
        if (handle != null) {
            ((Sequencer) handle).setLoopCount(count - 1);
            ((Sequencer) handle).start();
        }
    }

    public static void releaseMidi(final Object handle) {
        ((Sequencer) handle).close();
    }
}
