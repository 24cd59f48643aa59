package com.telbelia.j2em.event;

import com.telbelia.j2em.Engine;

import java.util.LinkedList;

/**
 * Queues input events posted from the AWT thread and hands them to the current displayable.
 */
public final class EventDispatcher {

    private static final LinkedList queue = new LinkedList();

    public static void post(final InputEvent event) {
        synchronized (queue) {
            queue.add(event);
        }
    }

    /** Hands every queued event, in order, to Engine's current displayable. */
    public static void dispatchEvents() {
        while (true) {
            final InputEvent event;
            synchronized (queue) {
                if ((event = (InputEvent) queue.poll()) == null) {
                    return;
                }
            }
            final javax.a.a.a_2 displayable = Engine.getInstance().getDisplayable();
            if (displayable == null) {
                continue;
            }
            if (event.type == 1) {
                displayable.c(event.action);
            } else if (event.type == 2) {
                displayable.d(event.action);
            }
        }
    }
}
