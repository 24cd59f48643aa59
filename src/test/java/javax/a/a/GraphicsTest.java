/*
 * Checks the image wrapper f and the graphics e against real BufferedImage pixels. One test draws
 * images with anchors and a moved origin. The other reads and writes pixel arrays with offsets,
 * scan lengths and alpha.
 */
package javax.a.a;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The image and pixel calls of the menu, the boards and the story map. */
class GraphicsTest {

    private static final int RED = 0xFF0000;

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
    void imagesLandWhereTheAnchorAndTheOriginSay() {
        final f dot = filled(4, 2, RED);
        final f screen = filled(30, 10, 0);
        final e g = screen.a();
        g.a(dot, 10, 0, 0);
        // Anchor 17 has bit 1, so the 4-wide dot is centred on x: 10 - 2 puts it in columns 8 to
        // 11, and column 7 stays black.
        g.a(dot, 10, 4, 17);
        // Anchor 24 has bit 8, so the right edge sits at x: 10 - 4 gives columns 6 to 9, and
        // column 10 stays black.
        g.a(dot, 10, 7, 24);
        assertEquals(RED, pixel(screen, 10, 0));
        assertEquals(0, pixel(screen, 9, 0));
        assertEquals(RED, pixel(screen, 8, 4));
        assertEquals(0, pixel(screen, 7, 4));
        assertEquals(RED, pixel(screen, 9, 7));
        assertEquals(0, pixel(screen, 10, 7));

        // After translating by (0, -5), y 5 lands on row 0.
        g.a(0, -5);
        g.a(dot, 20, 5, 0);
        assertEquals(RED, pixel(screen, 20, 0));
        g.a(0, 5);
        // The clip bounds are read in the translated space, so translating back returns the clip's
        // y to 0.
        assertEquals(0, g.d());
    }

    @Test
    void pixelsAreReadAndDrawnWithOrWithoutAlpha() {
        final f image = filled(2, 2, 0x0000FF);
        final int[] rgb = new int[3 + 4];
        // With offset 3 and scan 2, pixel (0,0) goes to rgb[3] and (1,1) to rgb[6]; alpha reads
        // back as 0xFF because the image has no alpha channel.
        image.a(rgb, 3, 2, 0, 0, 2, 2);
        assertEquals(0xFF0000FF, rgb[3]);
        assertEquals(0xFF0000FF, rgb[6]);

        final f screen = filled(4, 1, RED);
        // From offset 1 the pixels are 0x0000FF00, which has zero alpha and leaves the red
        // showing, and 0xFF00FF00, which is opaque green.
        screen.a().a(new int[] {0, 0x0000FF00, 0xFF00FF00}, 1, 2, 0, 0, 2, 1, true);
        assertEquals(RED, pixel(screen, 0, 0));
        assertEquals(0x00FF00, pixel(screen, 1, 0));
        // Drawn without alpha, the same zero-alpha value comes out opaque green.
        screen.a().a(new int[] {0x0000FF00}, 0, 1, 3, 0, 1, 1, false);
        assertEquals(0x00FF00, pixel(screen, 3, 0));
    }
}
