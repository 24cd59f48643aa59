package com.telbelia.j2em.event;

/**
 * A key event for the current displayable: type 1 is a press, 2 a release.
 */
public final class InputEvent {

    public final int type;

    public final int action;

    public InputEvent(final int type, final int action) {
        this.type = type;
        this.action = action;
    }
}
