package com.telbelia.j2em;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Turns mouse input on the GameCanvas into pointer events, in screen coordinates, for the current
 * displayable.
 */
final class InputHandler extends MouseAdapter {

    /** Set by Engine.setDisplayable. */
    javax.a.a.a_2 displayable;

    @Override
    public void mousePressed(final MouseEvent ev) {
        if (displayable != null) {
            displayable.a(x(ev), y(ev));
        }
    }

    @Override
    public void mouseReleased(final MouseEvent ev) {
        if (displayable != null) {
            displayable.b(x(ev), y(ev));
        }
    }

    @Override
    public void mouseDragged(final MouseEvent ev) {
        if (displayable != null) {
            displayable.c(x(ev), y(ev));
        }
    }

    /** The canvas shows the screen scaled to its size. */
    private static int x(final MouseEvent ev) {
        return ev.getX() * ScreenConfig.width / ev.getComponent().getWidth();
    }

    private static int y(final MouseEvent ev) {
        return ev.getY() * ScreenConfig.height / ev.getComponent().getHeight();
    }
}
