package unnamed;

/**
 * One frame of a SpriteSheet: its image, the region of it that the frame shows, the anchor
 * offset, and the collision boxes of each part.
 */
public final class Frame {
    public int id;
    public int offsetX;
    public int offsetY;
    public int srcX;
    public int srcY;
    public int width;
    public int height;
    public javax.a.a.f image;
    public short[][] parts;
}
