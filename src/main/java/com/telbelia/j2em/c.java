package com.telbelia.j2em;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The emulator's window and the program's start: shows a GameCanvas at the screen size and runs
 * the MIDlet app.App in it.
 */
public final class c implements Lifecycle {

    private static c instance;

    private final Frame frame = new Frame("Emulator");

    public static c a() {
        return instance;
    }

    public static void main(final String[] args) {
        instance = new c();
        final GameCanvas canvas = new GameCanvas(false);
        instance.frame.add(canvas);
        instance.frame.pack();
        instance.frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent ev) {
                // Off the AWT thread, which must keep painting while the MIDlet waits for frames.
                new Thread(() -> {
                    Engine.getInstance().stopApp();
                    System.exit(0);
                }).start();
            }
        });
        instance.frame.setVisible(true);
        canvas.requestFocus();
        Engine.getInstance().setListener(instance);
        Engine.getInstance().startApp("app.App");
    }

    /** The MIDlet has ended: stop the loop, which closes the window. */
    public void j() {
        Engine.getInstance().stopLoop();
    }

    @Override
    public void onFrame() {
    }

    @Override
    public void onStop() {
        frame.dispose();
        System.exit(0);
    }
}
