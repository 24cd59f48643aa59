package com.telbelia.j2em;

import com.telbelia.j2em.event.EventDispatcher;
import com.telbelia.j2em.loader.MidletClassLoader;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.jar.Manifest;

/**
 * Singleton holding the emulated screen buffer, current MIDlet and screen, and the frame loop that
 * paints, dispatches events and runs queued tasks.
 */
public class Engine {
	
	private int frameCount=0;
	/**
	 * Target milliseconds per loop iteration; 0 means only yield.
	 */
	private long frameDelay=0;

	/** Indicates whether the application is currently running or not. */
	private boolean running=false;

	/** Provides the key codes and corresponding Action commands for this application. */
	KeyMapper keyMapper;

	/** Handles mouse input for the current displayable. */
	InputHandler inputHandler;

	/** Released each time a frame has been painted. */
	private final Semaphore renderSemaphore = new Semaphore(1);

	/** Tasks to be run on the UI thread. */
	private final LinkedList taskQueue = new LinkedList();

	/** Contains the screen image. */
	private javax.a.a.f screenBuffer;

	/** The contents of a manifest file if it has been set. */
	private Manifest manifest;

	/** The current MIDlet instance. */
	private javax.a.c.a_2 midlet;

	/** The current screen. */
	private javax.a.a.c currentScreen;

	/** The current screen, if it is a paintable displayable. */
	private javax.a.a.a_2 currentDisplayable;

	/** Whether a repaint has been requested since the last paint. */
	private boolean repaintPending;

	private Lifecycle listener;

	private String resourcePattern;

	private static Engine instance;

    /**
     * Guards painting; notifyAll on it each iteration wakes waitForRepaint callers.
     */
    private Object lock=new Object();

    /** The thread which deals with the UI. */
	private final Thread uiThread = new Thread(() -> { while(running) { try {
        // The deadline is taken before the work, so the sleep covers only the rest. For example,
        // 50 ms with 30 ms of work sleeps 20; an overrun sleeps 1.
        final long deadline = System.currentTimeMillis() + frameDelay;
        // Repaint if needed.
        synchronized (lock) {
            if (currentDisplayable != null && repaintPending) {
                repaintPending = false;
                paintFrame();
                renderSemaphore.release();
            }
            // Notifies even when nothing was painted, so waiters block for at most one iteration.
            lock.notifyAll();
        }

        EventDispatcher.dispatchEvents();

        // Run one queued task.
        synchronized (taskQueue) {
            Runnable r;
            // Only one task per iteration, so a burst of tasks spreads over several frames.
            if ((r = (Runnable) taskQueue.poll()) != null) {
                r.run();
            }
        }

        if (frameDelay != 0) {
            final long sleep = deadline - System.currentTimeMillis();
            Thread.sleep(sleep > 0 ? sleep : 1);
        } else {
            Thread.sleep(0);
        }
    } catch (final InterruptedException ex) {
        // An interrupt does not end the loop; only running going false does.
        ex.printStackTrace();
    }}}, "J2eM.UI-Thread");

	/**
	 * Get the current instance of this class.
	 * @return the instance of this class.
	 */
	public static Engine getInstance() {
		if (instance == null) {
			instance = new Engine();
		}
		return instance;
	}

	/** Construct a new instance with a 240x320 screen. */
	private Engine() {
		ScreenConfig.ready = false;
		System.setProperty("microedition.configuration", "cdc");
		System.setProperty("microedition.encoding", "UTF-8");
		System.setProperty("microedition.locale", Locale.getDefault().toLanguageTag());
		System.setProperty("microedition.platform", "J2eM");

		// The buffer exists before anything can paint.
		setScreenSize(240, 320);
		currentScreen = null;
		// Set so the first frame paints as soon as a displayable is set.
		repaintPending = true;

		keyMapper = new KeyMapper();
		inputHandler = new InputHandler();
	}

	/**
	 * Get the current key mapper in use.
	 * @return the current key mapper in use.
	 */
	public final KeyMapper getKeyMapper() {
		return keyMapper;
	}

	/**
	 * Get the current Manifest file object in use.
	 * @return the current Manifest file object in use.
	 */
	public final Manifest getManifest() {
		return manifest;
	}

	/**
	 * Set the manifest.
	 * @param manifest - The Manifest to set.
	 */
	public final void setManifest(final Manifest manifest) {
		this.manifest = manifest;
	}

	/**
	 * Start the execution of the MIDlet.
	 * @param midletName - The fully qualified name of the MIDlet class to start.
	 */
	public final void startApp(final String midletName) {
		// One MIDlet at a time; later calls are ignored until stopApp clears it.
		if (midlet != null) {
			return;
		}
		try {
			midlet = (javax.a.c.a_2) MidletClassLoader.getInstance().loadClass(midletName).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (midlet != null) {
			try {
				// Set before g() so the loop sees it while the MIDlet starts. If loading failed,
				// running stays false.
				running = true;
				midlet.g();
			} catch (javax.a.c.b e) {
				e.printStackTrace();
			}
		}
	}

	/** Stop the execution of the MIDlet and dispose of resources. */
	public final void stopApp() {
		if (running) {
			running = false;

			try {
				midlet.a(true);
			} catch (javax.a.c.b e) {
				e.printStackTrace();
			}

			midlet = null;
		}
	}

	/**
	 * Set the visible screen size the MIDlet has access to.
	 * @param width - The screen width in pixels.
	 * @param height - The screen height in pixels.
	 */
	public final void setScreenSize(final int width, final int height) {
		// Replaces the buffer with a black one; earlier contents are lost.
		ScreenConfig.width = width;
                ScreenConfig.height = height;
		screenBuffer = javax.a.a.f.a(ScreenConfig.width, ScreenConfig.height);
		final Graphics2D g = screenBuffer.a.createGraphics();
		g.setColor(Color.black);
		g.fillRect(0, 0, width, height);
	}

	/**
	 * Get the backbuffer BufferedImage which will be painted to the display area on the next call to <code>paint()</code>.
	 * @return the backbuffer which will be painted to the display area on the next call to paint().
	 */
	public final BufferedImage getScreenImage() {
		return screenBuffer.a;
	}

	/**
	 * Paint the current Displayable to the backbuffer ready to be displayed by <code>getScreenImage()</code>.
	 */
	private void paintFrame() {
		if (currentDisplayable != null) {
			currentDisplayable.b(screenBuffer.a());
			if (listener != null) {
				listener.onFrame();
			}
		}
	}

	/**
	 * Set the current screen for the display area.
	 * @param nextDisplayable - The screen to be shown.
	 */
	public final void setDisplayable(final javax.a.a.c nextDisplayable) {
		// The new screen's g() runs before the previous screen's b(). A screen that is not an a_2
		// leaves nothing to paint.
		final javax.a.a.a_2 prevDisplayable = currentDisplayable;
		currentScreen = nextDisplayable;
		currentDisplayable = (nextDisplayable instanceof javax.a.a.a_2) ? (javax.a.a.a_2) nextDisplayable : null;
		repaintPending = true;
		inputHandler.displayable = currentDisplayable;
		if (currentDisplayable != null) {
			currentDisplayable.g();
		}
		if (prevDisplayable != null) {
			prevDisplayable.b();
		}
	}

	/**
	 * Get the currently active Displayable.
	 * @return the currently active Displayable.
	 */
	public final javax.a.a.a_2 getDisplayable() {
		return currentDisplayable;
	}

	/**
	 * Get the current FontMetrics object from the screen buffer.
	 * @return the current FontMetrics object from the screen buffer.
	 */
	@SuppressWarnings("deprecation")
	public final FontMetrics getFontMetrics() {
		return screenBuffer.a.getGraphics().getFontMetrics();
	}

	/** Marks the current screen as needing a repaint. */
	public final void requestRepaint() {
		repaintPending = true;
	}

	/** Block the calling thread until the UI thread has finished its next frame. Returns at once on the UI thread or the AWT event thread. */
	public final void waitForRepaint() {
		// Waiting on the UI thread or the AWT event thread, which drives frames through
		// GameCanvas.paint, would block the frame that must wake it.
		synchronized (lock) {
			if (Thread.currentThread() == uiThread || EventQueue.isDispatchThread()) {
				return;
			}
			try {
				lock.wait();
			} catch (final InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Sets the resource pattern to use when looking for files.
	 * @param nextPattern - The new pattern to use as the path to resource files: a String.format pattern into which the resource name is inserted.
	 */
	public final void setResourcePattern(final String nextPattern) {
		resourcePattern = nextPattern;
	}

	/**
	 * Get the location of the resource file represented by the specified name.
	 * The path returned is dependent on the supplied name and the current resource location pattern.
	 * This method does not check for the actual existence of the resource.
	 * @param resourceName the resource filename.
	 * @return the resource file with the search pattern applied.
	 */
	public final File resourceFile(final String resourceName) {
		// The pattern must be set first, e.g. "res/%s" with "a.png" gives res/a.png.
		// Locale.ENGLISH keeps formatted numbers in ASCII digits.
		return new File(String.format(Locale.ENGLISH, resourcePattern, resourceName));
	}

	/**
	 * Sets a listener that is notified after each painted frame and when the loop stops.
	 * @param nextListener - The new listener to be used for callbacks.
	 */
	public final void setListener(final Lifecycle nextListener) {
		listener = nextListener;
	}

	/** Set the current state as not running, which will effectively stop the loop. */
	public final void stopLoop() {
		// The listener runs before running is cleared.
		if (listener != null) {
			listener.onStop();
		}
		running = false;
	}

	/**
	 * Dispatch pending events, run one queued task and wait for the frame delay.
	 */
	final void runTasksOnce() {
		try {
			final long deadline = System.currentTimeMillis() + frameDelay;
			EventDispatcher.dispatchEvents();
			synchronized (taskQueue) {
				final Runnable r;
				if ((r = (Runnable) taskQueue.poll()) != null) {
					r.run();
				}
			}
			if (frameDelay != 0) {
				final long sleep = deadline - System.currentTimeMillis();
				Thread.sleep(sleep > 0 ? sleep : 1);
			} else {
				Thread.sleep(0);
			}
		} catch (final InterruptedException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns whether a repaint was pending; GameCanvas only copies the screen image when this is
	 * true.
	 */
	final boolean consumeRepaint() {
		boolean ret = repaintPending;
		synchronized (lock) {
			if (currentDisplayable != null && repaintPending) {
				repaintPending = false;
				paintFrame();
				renderSemaphore.release();
			}
			lock.notifyAll();
		}
		return ret;

	}

}
