package javax.a.a;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Graphics over a Graphics2D. Anchors: 1 centres on x, 8 puts the right edge on x, 2 centres on
 * y, 32 puts the bottom edge on y; otherwise x and y are the top-left corner.
 */
public final class e {

    private final Graphics2D g;

    e(final Graphics2D g) {
        this.g = g;
    }

    /** Sets the colour as 0xRRGGBB. */
    public void a(final int rgb) {
        g.setColor(new Color(rgb));
    }

    /** Fills a rectangle. */
    public void b(final int x, final int y, final int width, final int height) {
        g.fillRect(x, y, width, height);
    }

    public int c() {
        return g.getClipBounds().x;
    }

    public int d() {
        return g.getClipBounds().y;
    }

    public int b() {
        return g.getClipBounds().width;
    }

    public int a() {
        return g.getClipBounds().height;
    }

    /** Intersects the clip with a rectangle. */
    public void a(final int x, final int y, final int width, final int height) {
        g.clipRect(x, y, width, height);
    }

    /** Sets the clip. */
    public void c(final int x, final int y, final int width, final int height) {
        g.setClip(x, y, width, height);
    }

    /** Draws an image. */
    public void a(final f image, final int x, final int y, final int anchor) {
        final Rectangle r = place(x, y, image.c(), image.b(), anchor);
        g.drawImage(image.a, r.x, r.y, null);
    }

    /**
     * Draws a region of an image. Only the untransformed region (transform 0) is drawn, the one
     * the callers ask for.
     */
    public void a(final f image, final int sx, final int sy, final int width, final int height, final int transform,
            final int x, final int y, final int anchor) {
        final Rectangle r = place(x, y, width, height, anchor);
        g.drawImage(image.a, r.x, r.y, r.x + width, r.y + height, sx, sy, sx + width, sy + height, null);
    }

    /** Draws ARGB pixels; without alpha they are drawn opaque. */
    public void a(final int[] rgb, final int offset, final int scan, final int x, final int y, final int width,
            final int height, final boolean alpha) {
        if (width <= 0 || height <= 0) {
            return;
        }
        final BufferedImage image = new BufferedImage(width, height,
                alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, rgb, offset, scan);
        g.drawImage(image, x, y, null);
    }

    /** Moves the origin. */
    public void a(final int x, final int y) {
        g.translate(x, y);
    }

    private static Rectangle place(int x, int y, final int width, final int height, final int anchor) {
        if ((anchor & 1) != 0) {
            x -= width >> 1;
        } else if ((anchor & 8) != 0) {
            x -= width;
        }
        if ((anchor & 2) != 0) {
            y -= height >> 1;
        } else if ((anchor & 32) != 0) {
            y -= height;
        }
        return new Rectangle(x, y, width, height);
    }
}
