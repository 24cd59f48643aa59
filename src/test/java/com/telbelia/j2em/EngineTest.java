package com.telbelia.j2em;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.time.Duration;

import org.junit.jupiter.api.Test;

/** The window's frames: what GameCanvas.paint shows of the MIDlet's current screen. */
class EngineTest {

    /** A screen that fills itself with rgb and asks for no repaint of its own. */
    private static javax.a.a.a_2 filled(final int rgb) {
        return new javax.a.a.a_2() {
            @Override
            public void b(final javax.a.a.e g) {
                g.a(rgb);
                g.b(0, 0, i(), h());
            }
        };
    }

    @Test
    void aScreenMadeCurrentIsPaintedOnTheNextFrame() {
        final GameCanvas canvas = new GameCanvas(false);
        final Graphics window = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB).getGraphics();
        new javax.a.a.b().a(filled(0x0000FF));
        canvas.paint(window);
        new javax.a.a.b().a(filled(0xFF0000));
        canvas.paint(window);
        assertEquals(0xFF0000, Engine.getInstance().getScreenImage().getRGB(10, 10) & 0xFFFFFF);
        new javax.a.a.b().a(null);
    }

    /** The AWT event thread paints the frames, so it must not wait for one, whatever its number. */
    @Test
    void waitingForAFrameReturnsAtOnceOnTheEventThread() throws Exception {
        final javax.a.a.a_2 screen = filled(0);
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> EventQueue.invokeAndWait(() -> {
            final String name = Thread.currentThread().getName();
            // The name a restarted event thread takes.
            Thread.currentThread().setName("AWT-EventQueue-1");
            try {
                screen.f();
            } finally {
                Thread.currentThread().setName(name);
            }
        }));
    }
}
