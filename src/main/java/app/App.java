/*
 * Static helpers and lifecycle hooks for a menu-driven game. c() runs once, while Assets.instance
 * is still null: it loads the two fonts and the soft-key labels, builds the menu and game screens,
 * restores the four-byte settings record and shows the menu. saveSettings writes that same record
 * back in the same order. The scrolling item list keeps its state in static fields: setItems must
 * come before drawItems, and clearItems drops the strings and both off-screen buffers. Music,
 * random numbers, colour scaling and text wrapping are separate utilities that share only the
 * static fonts and the engine instance.
 */
package app;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.a.a.e;
import javax.a.a.f;
import javax.a.c.a_2;

import unnamed.Assets;
import unnamed.BitmapFont;
import unnamed.GameScreen;

public class App extends a_2 {
    public static boolean musicEnabled = true;
    public static unnamed.MainMenuScene mainMenu;
    public static GameScreen game;
    public static BitmapFont mediumFont, smallFont;
    /**
     * Set by c() only when a saved, non-practice game was restored into the rival intro state.
     */
    public static boolean savedGameLoaded = false;
    private static Random rng = new Random(System.currentTimeMillis());
    private static Object midiHandle = null;
    private static String midiName = null;
    public static boolean fastMode = false;
    /**
     * Base colour components for brightnessColor; blue is a short because 129 does not fit in a
     * byte, and at 100 percent the three give 0x352F81, the background colour used elsewhere in
     * this class.
     */
    private static byte redBase = 53, greenBase = 47;
    private static short blueBase = 129;
    private static int softKeyMask;
    private static String[] commands;
    public static short itemCount = 0;
    private static short[] itemOffsets = null;
    private static String[] items = null;
    /**
     * scrollPos is the offset the list image was last drawn at; viewWidth and viewHeight size both
     * list buffers.
     */
    private static int viewWidth, viewHeight,
            scrollPos;
    private static f bufferA = null;
    private static e graphicsA = null;
    private static f bufferB = null;
    private static e graphicsB = null;

    public static final void playMusic(String path, int looping) {
        // Asking for the track that is already playing is a no-op, so callers can request music
        // every frame without restarting it.
        if (!musicEnabled || path.equals(midiName)) {
            return;
        }
        stopMusic();
        System.gc();
        midiName = path;
        midiHandle = Assets.instance.openMidi(path, "audio/midi");
        Assets.instance.playMidi(midiHandle, looping);
    }

    public static final void stopMusic() {
        if (midiHandle == null) {
            return;
        }
        // Clearing the name lets a later playMusic with the same path start the track again.
        midiName = null;
        Assets.releaseMidi(midiHandle);
        midiHandle = null;
    }

    public static final void drawLoadingScreen(e g) {
        int w = javax.a.a.c.i();
        int h = javax.a.a.c.h();
        g.a(0x352F81);
        g.b(0, 0, w, h);
        mediumFont.draw(g, "Loading", w >> 1, h >> 1, 17);
    }

    public static int sign(int number) {
        if (number < 0) {
            return -1;
        } else if (number > 0) {
            return 1;
        } else {
            return 0;
        }
    }

    public static int clamp(int number, int min, int max) {
        if (min > max) {
            int swap = min;
            min = max;
            max = swap;
        }
        if (number < min) {
            number = min;
        }
        if (number > max) {
            number = max;
        }
        return number;
    }

    /**
     * Steps by a fixed 3 and never overshoots: from 10 towards 12 gives 12, not 13, and from 20
     * towards 0 gives 17.
     */
    public static int moveTowards(int from, int to, int speed) {
        int step = 3;
        if (from != to) {
            if (from < to) {
                from += step;
                if (from > to) {
                    from = to;
                }
            } else {
                from -= step;
                if (from < to) {
                    from = to;
                }
            }
        }
        return from;
    }

    public static int randomInt(int max) {
        // Masking the sign bit makes the value non-negative before the modulo, so the result is in
        // 0..max-1; for example nextInt() = -5 masks to 2147483643, which gives 3 for max 10. A
        // max of 0 throws ArithmeticException.
        return (rng.nextInt() & Integer.MAX_VALUE) % max;
    }

    /**
     * The record layout is music, started, practice, level, and must match what c() reads back.
     */
    public static void saveSettings() {
        byte[] data = new byte[4];
        // Music is stored inverted (0 means on), matching the == 0 test in c().
        data[0] = (byte) (musicEnabled ? 0 : 1);
        data[1] = (byte) (game.started ? 1 : 0);
        data[2] = (byte) (game.practice ? 1 : 0);
        data[3] = game.level;
        Assets.saveRecord("TRESENUNO", new byte[][] { data });
    }

    /** Loads fonts, commands and saved settings, then shows the main menu. */
    @Override
    public final void c() {
        if (Assets.instance == null) {
            try {
                mediumFont = new BitmapFont("/fnt.f");
                smallFont = new BitmapFont("/micro.fnt");
            } catch (Exception e) {
            }
            Assets.attach(this);
            Assets.instance.frameDelay = 50;
            // Each line of the file becomes one soft-key label, indexed by drawSoftKeys.
            commands = loadTextLines("/commands.txt", null, 0, null);
            mainMenu = new unnamed.MainMenuScene();
            game = new GameScreen();
            byte[][] record;
            // Practice games come back as not started. Other started games resume in the saved
            // level with one player.
            if ((record = Assets.loadRecord("TRESENUNO")) != null) {
                byte[] data;
                // Only the first record is read, and its byte order must match saveSettings.
                musicEnabled = (data = record[0])[0] == 0;
                game.started = data[1] == 1;
                if (game.started) {
                    game.practice = data[2] == 1;
                    if (game.practice) {
                        game.started = false;
                    } else {
                        game.level = data[3];
                        game.setState(GameScreen.STATE_RIVAL_INTRO);
                        savedGameLoaded = true;
                        game.playerCount = 1;
                    }
                }
            }
            Assets.instance.setScreen(mainMenu);
        }
    }

    /** Stops the engine and waits for its thread to end. */
    @Override
    public final void d() {
        Assets.instance.shutdown(false);
        try {
            // Join only while the thread is alive, so shutting down an engine whose loop has
            // already ended does not block.
            if (Assets.instance.thread.isAlive()) {
                Assets.instance.thread.join();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads text either from the resource at path or, when textString is non-null, from that
     * string, and splits it into lines at '\n'. When width is non-zero it also wraps at the last
     * space whose line still fits in font widths. Example with 6-pixel glyphs and width 40: "hello
     * world" reaches 36 pixels after "hello ", the 'w' would make 42, so "hello" is emitted and
     * 'w' is read again as the first character of "world". A width of 0 never wraps and never
     * calls font.
     */
    public static String[] loadTextLines(String path, BitmapFont font,
            int width, String textString) {
        char[] buffer = new char[256];
        Vector lines = new Vector();
        int length = 0, space = 0, lineWidth = 0, glyphWidth = 0;
        char character = ' ';
        String[] result = null;
        DataInputStream textReader = null;
        int index = 1;
        boolean utf16 = false,
                advance = false;
        InputStream in = null;
        if (path != null) {
            in = Assets.instance.getClass().getResourceAsStream(path);
        }
        if (in != null && textString == null) {
            textReader = new DataInputStream(in);
            try {
                int first = textReader.readByte() & 0xFF;
                if (first == 0xFE) // byte order mark
                {
                    textReader.readByte(); // skip second byte of the mark
                    utf16 = true;
                    character = textReader.readChar(); // first character
                } else {
                    character = (char) first;
                }
            } catch (Exception e) {
            }
        } else {
            character = textString.charAt(0);
        }
        try {
            while (true) {
                // When a line is broken before the current character, advance becomes false, so
                // the loop stores that character again at the start of the new line instead of
                // losing it.
                advance = true; // advance unless a wrapped character must go on the new line
                buffer[length] = character;
                if (character == ' ' || character == '\n') {
                    space = length;
                }
                glyphWidth = (width != 0) ? font.charWidth(character) : 0;
                if (character == '\n' || (lineWidth + glyphWidth > width)) {
                    // A '\n' (or an overflowing space) sets space equal to length, so the emitted
                    // line ends just before it.
                    if ((width == 0) || (space >= length)) {
                        lines.addElement(new String(buffer,
                                0,
                                space));
                        lineWidth = length = 0;
                        space = 0;
                        advance = (character == '\n');
                    } else {
                        int z = 0;
                        lineWidth = 0;
                        // A break space exists: emit the text before it, then slide the characters
                        // after it to the front and re-measure their width.
                        if (space > 0) {
                            lines.addElement(new String(buffer,
                                    0,
                                    space));
                            space++;
                            while (space < length) {
                                lineWidth += font.charWidth(buffer[z++] = buffer[space++]);
                            }
                            length = z;
                        } else {
                            // No space to break at, so the whole buffered run becomes a
                            // hard-broken line.
                            lines.addElement(new String(buffer,
                                    0,
                                    length));
                            length = 0;
                        }
                        space = 0;
                        advance = (character == '\n');
                    }
                } else {
                    lineWidth += glyphWidth;
                    length++;
                }
                if (advance) {
                    if (textString == null) {
                        // Without a byte order mark, each byte maps straight to a char from 0 to
                        // 255.
                        character = utf16 ? textReader.readChar(): (char) (textReader.readByte() & 0xFF);
                    } else {
                        // Reading past the end of the string throws
                        // StringIndexOutOfBoundsException, and the generic catch below turns that
                        // into the end of input.
                        character = textString.charAt(index++);
                    }
                }
            }
        } catch (EOFException eof) {
            // File input ends at EOFException, and the partly filled last line is kept.
            lines.addElement(new String(buffer, 0, length));
            result = new String[lines.size()];
            lines.copyInto(result);
        } catch (Exception exc) {
            // For file input, any other failure leaves result null.
            if (textString != null) {
                lines.addElement(new String(buffer, 0, length));
                result = new String[lines.size()];
                lines.copyInto(result);
            }
        }
        try {
            textReader.close();
        } catch (Exception e) {
        }
        lines.removeAllElements();
        return result;
    }

    public static int brightnessColor(int brightness) {
        // The sign of brightness is ignored, so -50 and 50 both give components 26, 23 and 64
        // (integer division of each base times 50 by 100).
        if (brightness > 0) {
            return ((redBase * brightness) / 100) << 16
                    | ((greenBase * brightness) / 100) << 8
                    | ((blueBase * brightness) / 100);
        } else {
            brightness = -brightness;
            return ((redBase * brightness) / 100) << 16
                    | ((greenBase * brightness) / 100) << 8
                    | ((blueBase * brightness) / 100);
        }
    }

    public static void setSoftKeyMask(int softKeyMask) {
        App.softKeyMask = softKeyMask;
    }

    public static void drawSoftKeys(e graphics) {
        // Bits 1 and 4 place commands[0] or commands[2] one pixel from the left edge; bits 2 and 8
        // place commands[1] or commands[3] one pixel from the right edge.
        if ((softKeyMask & 1) != 0) {
            smallFont.draw(graphics, commands[0], 1, javax.a.a.c.h()-1,
                    32);
        }
        if ((softKeyMask & 2) != 0) {
            smallFont.draw(graphics, commands[1], javax.a.a.c.i() - 1,
                    javax.a.a.c.h()-1, 34);
        }
        if ((softKeyMask & 4) != 0) {
            smallFont.draw(graphics, commands[2], 1, javax.a.a.c.h()-1,
                    32);
        }
        if ((softKeyMask & 8) != 0) {
            smallFont.draw(graphics, commands[3], javax.a.a.c.i() - 1,
                    javax.a.a.c.h()-1, 34);
        }
    }

    public static void setItems(String[] newItems, int w, int h) {
        // Sentinel so the next drawItems call sees a changed offset; for a typical offset the
        // distance exceeds viewHeight, so delta becomes the whole view and every visible row is
        // drawn.
        scrollPos = Integer.MAX_VALUE;
        viewWidth = w;
        viewHeight = h;
        items = newItems;
        itemCount = (short) items.length;
        // The offsets array is only reallocated when it is too short, so a longer array can be
        // reused with stale tail entries beyond itemCount.
        if (itemOffsets == null || itemOffsets.length < newItems.length) {
            itemOffsets = new short[itemCount];
        }
        for (int i = 0; i < itemCount; i++) {
            // Left x that centres each item; with w 176 and a 60-pixel string this gives 58.
            itemOffsets[i] = (short) ((w - mediumFont.stringWidth(items[i])) >> 1);
        }
    }

    public static void clearItems() {
        if (itemCount == 0) {
            return;
        }
        for (int i = 0; i < itemCount; i++) {
            items[i] = null;
        }
        items = null;
        bufferB = null;
        // Dropping the buffers makes the next drawItems after setItems allocate them again at the
        // new view size.
        bufferA = null;
        graphicsB = null;
        graphicsA = null;
        itemCount = 0;
    }

    /**
     * Offset is the list's vertical position on screen, so content row y appears at screen y +
     * offset. After any offset change only the rows that scrolled in are repainted.
     */
    public static void drawItems(final e graphics, final int x, final int y,
            final int offset, int paintLevel) {
        if (itemCount == 0) {
            return;
        }
        if (offset != scrollPos) {
            if (bufferA == null) {
                bufferA = f.a(viewWidth, viewHeight);
                graphicsA = bufferA.a();
                bufferB = f.a(viewWidth, viewHeight);
                graphicsB = bufferB.a();
            }
            // shift the previous image and redraw only the rows that scrolled into view
            int delta = Math.min(Math.abs(scrollPos - offset), viewHeight);
            int min, max;
            // Rows are in content coordinates. With viewHeight 100, row height 20, scrollPos 0 and
            // offset -10, delta is 10, min is 109 and max is 100, so item 5 is drawn in the strip
            // at screen y 90 with height 10. Scrolling back from -10 to 0 gives rows 0 to 9 at the
            // top instead.
            if (offset < scrollPos) {
                min = -offset + viewHeight - 1;
                max = min - delta + 1;
            } else {
                max = -offset;
                min = max + delta - 1;
            }
            // Clamping keeps the index range inside the list even when the strip lies above or
            // below the items.
            int first = clamp(max / mediumFont.height, 0, itemCount - 1);
            int last = clamp(min / mediumFont.height, 0, itemCount - 1);
            graphicsB.a(bufferA, 0, offset - scrollPos, 0);
            scrollPos = offset;
            graphicsB.a(0x352F81);
            graphicsB.b(0,
                    max + offset,
                    viewWidth,
                    min - max + 1);
            int py = offset + first * mediumFont.height;
            for (int i = first; i <= last; i++) {
                mediumFont.draw(graphicsB,
                        items[i],
                        itemOffsets[i],
                        py,
                        0);
                py += mediumFont.height;
            }
            // The pair is swapped so the one just drawn into becomes bufferA, which the last line
            // hands to graphics even when the offset has not changed.
            f swap = bufferA;
            bufferA = bufferB;
            bufferB = swap;
            e gt = graphicsA;
            graphicsA = graphicsB;
            graphicsB = gt;
        }
        graphics.a(bufferA, 0, 0, 0);
    }

    public static final boolean containsByte(byte[] array, int v) {
        // Each byte is widened with its sign before the comparison, so v must be given in
        // -128..127; for example 200 never matches the stored byte (byte) 200, which is -56.
        for (int i = array.length - 1; i >= 0; i--) {
            if (array[i] == v) {
                return true;
            }
        }
        return false;
    }
}
