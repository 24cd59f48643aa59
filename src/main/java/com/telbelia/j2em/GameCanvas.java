/*
 * AWT canvas that shows the engine's screen image and also drives the engine loop. Each paint asks
 * Engine.consumeRepaint whether a frame was pending; if so, it scales the screen image into a back
 * buffer sized to the canvas, draws any overlay on top and copies the result to the screen. It
 * then runs one engine task step, which sleeps for the frame delay, and calls repaint() to
 * schedule the next paint, so painting and task processing go on for as long as AWT keeps
 * painting.
 */
package com.telbelia.j2em;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

public final class GameCanvas extends Canvas {

    BufferedImage backBuffer;

    private Image overlay;

    /** Handles key events for this canvas. */
    private final KeyListener keyListener = new CanvasKeyListener(this);

    /**
     * Construct a new canvas sized to the emulated screen.
     * @param suppressKeyEvents - Not used.
     */
    public GameCanvas(final boolean suppressKeyEvents) {
        // The first call builds the Engine, whose constructor sets ScreenConfig to 240x320 before
        // setBounds reads it.
        Engine.getInstance();
        setBounds(0, 0, ScreenConfig.width, ScreenConfig.height);

        addKeyListener(keyListener);
        
        addMouseListener(Engine.getInstance().inputHandler);

		addMouseMotionListener(Engine.getInstance().inputHandler);

    }

    public final void setOverlay(Image img) {
        overlay = img;
    }

    /** Update the screen buffer. */
    @Override
    public final void paint(final Graphics g) {
        // The back buffer is rebuilt and cleared to black whenever the canvas size changes, so the
        // scaled image always fills it.
        if (backBuffer == null || backBuffer.getWidth() != getWidth() || backBuffer.getHeight() != getHeight()) {
            backBuffer = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
            final Graphics2D g2d = backBuffer.createGraphics();
            g2d.setColor(Color.black);
            g2d.fillRect(0, 0, getWidth(), getHeight());
        }
        final Graphics backBufferGraphics = backBuffer.getGraphics();
        if (Engine.getInstance().consumeRepaint()) {
            // The screen image is stretched to the canvas size; the overlay is drawn unscaled at
            // its top-left corner.
            backBufferGraphics.drawImage(Engine.getInstance().getScreenImage(), 0, 0, getWidth(), getHeight(), null);
            if (overlay != null) {
                backBufferGraphics.drawImage(overlay, 0, 0, null);
            }
            g.drawImage(backBuffer, 0, 0, null);
        }
        Engine.getInstance().runTasksOnce();
        // Requesting another repaint from inside paint keeps the loop going without a separate
        // timer.
        repaint();
    }

    /** Update the screen buffer. */
    @Override
    public final void update(final Graphics g) {
        paint(g);
    }

    /** Saves the canvas contents as a time-stamped PNG in the working directory. */
    static void saveScreenshot(final GameCanvas canvas) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        File file = new File("screenshot_" + format.format(new Date()) + ".png");
        try {
            // Saves the last composed back buffer, including the overlay, not the raw engine
            // screen.
            ImageIO.write(canvas.backBuffer, "PNG", file);
            System.out.println("Screenshot saved: " + file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
