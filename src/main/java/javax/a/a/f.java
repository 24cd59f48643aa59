package javax.a.a;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Image over a BufferedImage.
 */
public final class f {

    public final BufferedImage a;

    private f(final BufferedImage image) {
        a = image;
    }

    /** A new mutable image. */
    public static f a(final int width, final int height) {
        return new f(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB));
    }

    /** Decodes PNG bytes; throws IllegalArgumentException when they are not an image. */
    public static f a(final byte[] data, final int offset, final int length) {
        try {
            return read(new ByteArrayInputStream(data, offset, length));
        } catch (IOException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    /** Reads an image from a classpath resource. */
    public static f a(final String name) throws IOException {
        final InputStream in = f.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("no resource " + name);
        }
        try (in) {
            return read(in);
        }
    }

    private static f read(final InputStream in) throws IOException {
        final BufferedImage image = ImageIO.read(in);
        if (image == null) {
            throw new IOException("not an image");
        }
        return new f(image);
    }

    /** A new graphics for drawing on this image, clipped to it. */
    public e a() {
        final Graphics2D g = a.createGraphics();
        g.setClip(0, 0, c(), b());
        return new e(g);
    }

    public int b() {
        return a.getHeight();
    }

    public int c() {
        return a.getWidth();
    }

    /** Copies ARGB pixels of a region into rgb, row after row scan apart. */
    public void a(final int[] rgb, final int offset, final int scan, final int x, final int y, final int width,
            final int height) {
        a.getRGB(x, y, width, height, rgb, offset, scan);
    }
}
