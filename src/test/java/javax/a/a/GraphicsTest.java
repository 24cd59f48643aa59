package javax.a.a;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** The drawing calls that BitmapFont, SpriteSheet and App.drawItems make. */
class GraphicsTest {

    private static final int RED = 0xFF0000, BLUE = 0x0000FF;

    private static f filled(final int w, final int h, final int rgb) {
        final f image = f.a(w, h);
        final e g = image.a();
        g.a(rgb);
        g.b(0, 0, w, h);
        return image;
    }

    private static int pixel(final f image, final int x, final int y) {
        return image.a.getRGB(x, y) & 0xFFFFFF;
    }

    @Test
    void clipIsReadIntersectedAndRestoredAsBitmapFontDoes() {
        final f screen = filled(20, 20, 0);
        final e g = screen.a();
        g.c(2, 3, 10, 12);
        final int x = g.c(), y = g.d(), w = g.b(), h = g.a();
        assertEquals(2, x);
        assertEquals(3, y);
        assertEquals(10, w);
        assertEquals(12, h);
        g.a(8, 0, 10, 5);
        assertEquals(8, g.c());
        assertEquals(4, g.b());
        assertEquals(2, g.a());
        g.a(RED);
        g.b(0, 0, 20, 20);
        assertEquals(RED, pixel(screen, 8, 3));
        assertEquals(0, pixel(screen, 7, 3));
        assertEquals(0, pixel(screen, 8, 5));
        g.c(x, y, w, h);
        assertEquals(12, g.a());
    }

    @Test
    void imagesAndRegionsLandWhereTheAnchorSays() {
        final f dot = filled(4, 2, RED);
        final f screen = filled(30, 10, 0);
        final e g = screen.a();
        g.a(dot, 10, 0, 0);
        g.a(dot, 10, 4, 17);
        g.a(dot, 10, 7, 24);
        assertEquals(RED, pixel(screen, 10, 0));
        assertEquals(0, pixel(screen, 9, 0));
        assertEquals(RED, pixel(screen, 8, 4));
        assertEquals(0, pixel(screen, 7, 4));
        assertEquals(RED, pixel(screen, 9, 7));
        assertEquals(0, pixel(screen, 10, 7));

        final f sheet = filled(6, 2, RED);
        final e s = sheet.a();
        s.a(BLUE);
        s.b(3, 0, 3, 2);
        g.a(sheet, 3, 0, 3, 2, 0, 20, 0, 0);
        assertEquals(BLUE, pixel(screen, 20, 0));
        assertEquals(BLUE, pixel(screen, 22, 1));
        assertEquals(0, pixel(screen, 23, 0));

        // Drawing a buffer onto a copy shifted up, as drawItems scrolls.
        g.a(0, -5);
        g.a(dot, 0, 5, 0);
        assertEquals(RED, pixel(screen, 0, 0));
    }

    @Test
    void pixelsAreReadAndDrawnWithOrWithoutAlpha() throws Exception {
        final f image = filled(2, 2, BLUE);
        final int[] rgb = new int[3 + 4];
        image.a(rgb, 3, 2, 0, 0, 2, 2);
        assertEquals(0xFF0000FF, rgb[3]);
        assertEquals(0xFF0000FF, rgb[6]);

        final f screen = filled(4, 1, RED);
        screen.a().a(new int[] {0, 0x0000FF00, 0xFF00FF00}, 1, 2, 0, 0, 2, 1, true);
        assertEquals(RED, pixel(screen, 0, 0));
        assertEquals(0x00FF00, pixel(screen, 1, 0));
        screen.a().a(new int[] {0x0000FF00}, 0, 1, 3, 0, 1, 1, false);
        assertEquals(0x00FF00, pixel(screen, 3, 0));

        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {9, 9});
        ImageIO.write(image.a, "PNG", png);
        final f decoded = f.a(png.toByteArray(), 2, png.size() - 2);
        assertEquals(2, decoded.c());
        assertEquals(BLUE, pixel(decoded, 1, 1));
    }
}
