/*
 * Routes the canvas's AWT key presses and releases, by key code, to the engine's key mapper,
 * except F12.
 */
package com.telbelia.j2em;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Hands the GameCanvas's keys to Engine's KeyMapper; F12 saves a screenshot instead.
 */
final class CanvasKeyListener implements KeyListener {

    private final GameCanvas canvas;

    CanvasKeyListener(final GameCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Typed characters carry no key code to map, so they are ignored.
     */
    @Override
    public void keyTyped(final KeyEvent ke) {
    }

    @Override
    public void keyPressed(final KeyEvent ke) {
        if (ke.getKeyCode() == KeyEvent.VK_F12) {
            GameCanvas.saveScreenshot(canvas);
        } else {
            Engine.getInstance().getKeyMapper().keyPressed(ke);
        }
    }

    @Override
    public void keyReleased(final KeyEvent ke) {
        // F12's release is dropped as its press was, so the mapper never sees a release without
        // the matching press.
        if (ke.getKeyCode() != KeyEvent.VK_F12) {
            Engine.getInstance().getKeyMapper().keyReleased(ke);
        }
    }
}
