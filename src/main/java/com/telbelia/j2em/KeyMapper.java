/*
 * Translates AWT key events into engine input events. The constructor maps each of 19 fixed key
 * codes (number pad, arrows, space, enter, escape, multiply and subtract) to the value at the same
 * index of javax.a.a.a_2.a, so that table needs at least 19 entries. bindKey can add or replace
 * mappings by key-stroke name. Every press and every release is posted to EventDispatcher as an
 * InputEvent of type 1 or 2 with the mapped value.
 */
package com.telbelia.j2em;

import com.telbelia.j2em.event.EventDispatcher;
import com.telbelia.j2em.event.InputEvent;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;

import javax.swing.KeyStroke;

public final class KeyMapper implements KeyListener {

	private static int[] keyCodeMap = { 
        KeyEvent.VK_NUMPAD0,        KeyEvent.VK_NUMPAD1, KeyEvent.VK_NUMPAD2, KeyEvent.VK_NUMPAD3,
        KeyEvent.VK_NUMPAD4,        KeyEvent.VK_NUMPAD5, KeyEvent.VK_NUMPAD6, KeyEvent.VK_NUMPAD7,
        KeyEvent.VK_NUMPAD8,        KeyEvent.VK_NUMPAD9, KeyEvent.VK_UP,      KeyEvent.VK_DOWN,
        KeyEvent.VK_LEFT,           KeyEvent.VK_RIGHT,   KeyEvent.VK_SPACE,   KeyEvent.VK_ENTER,
        KeyEvent.VK_ESCAPE,         KeyEvent.VK_MULTIPLY, KeyEvent.VK_SUBTRACT,
    };

	private final HashMap keyMap;

	public KeyMapper() {
		ScreenConfig.ready = false;
                keyMap = new HashMap();

		for (int action = 0; action < keyCodeMap.length; action++) {
			mapKey(keyCodeMap[action], javax.a.a.a_2.a[action]);
		}
	}

    private int lookupKey(final int keyCode) {
        final Integer i;
        // Key codes are autoboxed to Integer keys; a key that was never mapped gives 0.
        if ((i = (Integer) keyMap.get(keyCode)) != null) {
            return i.intValue();
        } else {
            return 0;
        }
    }

    private void mapKey(final int keyCode, final int mappedAction) {
        // A later mapping for the same key code replaces the earlier one.
        keyMap.put(keyCode, mappedAction);
    }

	public final void bindKey(final String keyStroke, final String action) {
                // An unparseable stroke string makes KeyStroke.getKeyStroke return null, so
                // getKeyCode then throws NullPointerException.
                mapKey(KeyStroke.getKeyStroke(keyStroke).getKeyCode(), javax.a.a.a_2.a(action));
	}

	@Override
	public final void keyTyped(final KeyEvent ke) {}

    @Override
    public final void keyPressed(final KeyEvent ke) {
        // Unmapped keys are still posted, with the value 0.
        final int mappedAction = lookupKey(ke.getKeyCode());
        EventDispatcher.post(new InputEvent(1, mappedAction));
    }

    @Override
    public final void keyReleased(final KeyEvent ke) {
        final int mappedAction = lookupKey(ke.getKeyCode());
        EventDispatcher.post(new InputEvent(2, mappedAction));
    }

}
