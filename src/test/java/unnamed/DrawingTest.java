/*
 * Checks the game's drawing helpers by rendering into off-screen images and counting or reading
 * their pixels. The helpers are bitmap text, palette-coloured sprite frames, the scrolling item
 * list and integer image scaling. lit() counts the pixels in a half-open rectangle whose low 24
 * bits of getRGB are nonzero. Most assertions compare those counts or exact colours.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.App;

import javax.a.a.e;
import javax.a.a.f;

import org.junit.jupiter.api.Test;

/** The game's own drawing over the platform: fonts, sprite sheets, the scrolling text and scaling. */
class DrawingTest {

    private static int lit(final f image, final int x0, final int y0, final int x1, final int y1) {
        int count = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                // The mask drops the alpha byte, so only the colour decides whether a pixel counts
                // as drawn.
                count += (image.a.getRGB(x, y) & 0xFFFFFF) != 0 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    void bitmapFontDrawsTextWithinItsWidthAccentsOverTheLetterAndRestoresTheClip() {
        final BitmapFont font = new BitmapFont("/fnt.f");
        final int width = font.stringWidth("Ab");
        // The width of "Ab" is A's charWidth plus b's width, read from metrics two entries past
        // b's glyph offset.
        assertEquals(font.charWidth('A') + font.metrics[font.glyphOffsets['b'] + 2], width);
        final f screen = f.a(100, 40);
        final e g = screen.a();
        g.c(0, 0, 90, 40);
        font.draw(g, "Ab", 50, 5, 1);
        // With anchor 1 the text is centred on x = 50, so it starts half its width to the left.
        // The shift right by one halves the width.
        final int left = 50 - (width >> 1);
        assertTrue(lit(screen, left, 5, left + width, 5 + font.height) > 0);
        // Every lit pixel of the whole image must fall inside the text's box, so the text never
        // spills past its width or height.
        assertEquals(lit(screen, 0, 0, 100, 40), lit(screen, left, 5, left + width, 5 + font.height));
        // The 90 passed to c before drawing is still what b reports afterwards.
        assertEquals(90, g.b());

        // The accent adds no width, yet drawing it over "a" adds lit pixels, so it lands on the
        // letter.
        assertEquals(font.stringWidth("a"), font.stringWidth("\u00b4a"));
        final f plain = f.a(20, 20);
        font.draw(plain.a(), "a", 0, 0, 0);
        final f accented = f.a(20, 20);
        font.draw(accented.a(), "\u00b4a", 0, 0, 0);
        assertTrue(lit(accented, 0, 0, 20, 20) > lit(plain, 0, 0, 20, 20));
    }

    @Test
    void spriteSheetFramesAreCentredOnTheirAnchorInTheChosenPalette() throws Exception {
        final SpriteSheet own = new SpriteSheet().load("/fic0.s");
        final SpriteSheet other = new SpriteSheet().loadSheet("/fic0.s", "/fic0.pal", -1, -1);
        assertEquals(7, own.frames.length);
        final f screen = f.a(100, 100);
        own.drawFrame(screen.a(), 1, 30, 50, 0);
        // The same frame drawn from the sheet with its own palette and from the sheet with the
        // separate palette gives different colours at its anchor point.
        other.drawFrame(screen.a(), 1, 70, 50, 0);
        own.drawFrame(screen.a(), 7, 50, 50, 0);
        assertEquals(0xD02020, screen.a.getRGB(30, 50) & 0xFFFFFF);
        assertEquals(0x2050E0, screen.a.getRGB(70, 50) & 0xFFFFFF);
        assertEquals(0, screen.a.getRGB(1, 21) & 0xFFFFFF, "transparent outside the piece");

        // With a null palette and ids 13 to 21, the sheet is expected to hold 9 frames, the first
        // carrying id 13.
        final SpriteSheet rival = new SpriteSheet().loadSheet("/rivales.s", null, 13, 21);
        assertEquals(9, rival.frames.length);
        assertEquals(13, rival.frames[0].id);
        assertEquals(85, rival.frames[1].width);
    }

    @Test
    void scrolledTextListMatchesOneDrawnAtThatOffset() {
        App.mediumFont = new BitmapFont("/fnt.f");
        final String[] lines = new String[20];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = "Line number " + i;
        }
        final f scrolled = f.a(240, 100);
        // Each setItems call gets its own copy of the lines.
        App.setItems(lines.clone(), 240, 100);
        App.drawItems(scrolled.a(), 0, 0, 0, 0);
        // The first image is drawn at offset 0 and then again at -25 without being cleared. The
        // second image is drawn once at -25. Equal pixels mean the offset draw leaves nothing of
        // the earlier one.
        App.drawItems(scrolled.a(), 0, 0, -25, 0);
        App.clearItems();
        final f direct = f.a(240, 100);
        App.setItems(lines.clone(), 240, 100);
        App.drawItems(direct.a(), 0, 0, -25, 0);
        App.clearItems();
        assertTrue(lit(direct, 0, 0, 240, 100) > 0);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 240; x++) {
                assertEquals(direct.a.getRGB(x, y), scrolled.a.getRGB(x, y), "pixel " + x + "," + y);
            }
        }
    }

    @Test
    void scalingAtFullSizeKeepsEveryPixelAndHalfSizeHalvesTheImage() {
        // The source image is laid out as [width, height, stride] followed by rows stride pixels
        // apart. Here that is 5 by 4 pixels with a stride of 256, and each pixel holds y * 10 + x
        // + 1.
        final int[] source = new int[3 + 256 * 4];
        source[0] = 5;
        source[1] = 4;
        source[2] = 256;
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 5; x++) {
                source[3 + y * 256 + x] = y * 10 + x + 1;
            }
        }
        final int[] scaled = new int[source.length];
        MainMenuScene.scaleImage(source, scaled, 100, true, 8);
        assertEquals(5, scaled[0]);
        assertEquals(4, scaled[1]);
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 5; x++) {
                // At 100% the output rows are packed at the image's own width of 5, so pixel (x,
                // y) sits at 3 + y * 5 + x.
                assertEquals(source[3 + y * 256 + x], scaled[3 + y * 5 + x]);
            }
        }
        MainMenuScene.scaleImage(source, scaled, 50, true, 8);
        assertEquals(2, scaled[0]);
        assertEquals(2, scaled[1]);
        // At 50%, 5 by 4 becomes 2 by 2. Output pixel (1, 1) at 3 + 1 * 2 + 1 takes source pixel
        // (2, 2), whose value is 2 * 10 + 2 + 1 = 23.
        assertEquals(source[3 + 2 * 256 + 2], scaled[3 + 2 + 1]);
    }
}
