/*
 * Loads a bitmap font from a resource holding one image plus per-glyph metrics, then measures and
 * draws strings with it. The constructor fills metrics and glyphOffsets, which maps the low 8 bits
 * of a character to its glyph's start in metrics; charWidth, stringWidth and draw all read through
 * that map. draw treats five accent characters as overlays: each is held until the next ordinary
 * character and drawn on top of it. stringWidth gives no width to characters that map to the acute
 * glyph.
 */
package unnamed;

import java.io.DataInputStream;

public final class BitmapFont {
    public javax.a.a.f image;
    // six bytes per glyph: source x, source y, width, height, y offset, advance
    public byte[] metrics;
    public short[] glyphOffsets;
    public int acuteGlyph;
    private int diaeresisGlyph;
    private int graveGlyph;
    private int circumflexGlyph;
    private int tildeGlyph;
    public int height;

    /**
     * Reads the resource in order: one ignored byte, a 4-byte image length and that many image
     * bytes, the glyph count minus one, then for each glyph a character code and its six metric
     * bytes. Any exception is swallowed, leaving the fields as far as they had been set.
     */
    public BitmapFont(final String path) {
        try {
            final DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(path));
            in.readByte();
            final int size = in.readInt();
            final byte[] data = new byte[size];
            Assets.readFully(in, data, 0, size);
            this.image = javax.a.a.f.a(data, 0, size);
            // Stored minus one, so a byte of 0 means one glyph and 255 means 256.
            final int count = (in.readByte() & 0xFF) + 1;
            this.metrics = new byte[count * 6];
            // Codes never listed keep offset 0 and so share the first glyph's metrics; a repeated
            // code keeps its last record.
            this.glyphOffsets = new short[256];
            this.height = 0;
            for (int i = 0; i < count; ++i) {
                final int offset = i * 6;
                final int code = in.readByte() & 0xFF;
                this.metrics[offset] = in.readByte();
                this.metrics[offset + 1] = in.readByte();
                this.metrics[offset + 2] = in.readByte();
                this.metrics[offset + 3] = in.readByte();
                // height ends as the tallest glyph height, which draw uses for vertical anchoring.
                if (this.metrics[offset + 3] > this.height) {
                    this.height = this.metrics[offset + 3];
                }
                this.metrics[offset + 4] = in.readByte();
                this.metrics[offset + 5] = in.readByte();
                this.glyphOffsets[code] = (short)offset;
            }
            in.close();
            // Offsets of the five accent glyphs, looked up by their Latin-1 codes, for draw's
            // overlay handling.
            this.acuteGlyph = this.glyphOffsets[180];
            this.diaeresisGlyph = this.glyphOffsets[168];
            this.graveGlyph = this.glyphOffsets[96];
            this.circumflexGlyph = this.glyphOffsets[94];
            this.tildeGlyph = this.glyphOffsets[126];
        }
        catch (Exception ex) {}
    }

    public final int charWidth(final char c) {
        // Returns the advance byte; only the low 8 bits of c are used, so U+0141 is measured as
        // 'A' (0x41).
        return this.metrics[this.glyphOffsets[c & '\u00ff'] + 5];
    }

    public final int stringWidth(final String s) {
        int width = 0;
        int length = s.length();
        int index = 0;
        while (length != 0) {
            final int glyph;
            // Characters whose glyph is the acute accent add no width, since draw lays that accent
            // over the next glyph.
            if ((glyph = this.glyphOffsets[s.charAt(index) & '\u00ff']) != this.acuteGlyph) {
                // Every glyph but the last adds its advance; the last adds its pixel width, so the
                // total ends at the last ink column. Example: advances 7 and 6 with a last width
                // of 5 give 12 for a two-letter string.
                width += ((length > 1) ? this.metrics[glyph + 5] : this.metrics[glyph + 2]);
            }
            ++index;
            --length;
        }
        return width;
    }

    public final void draw(final javax.a.a.e g, final String s, int x, int y, final int anchor) {
        int accent = 0;
        if ((anchor & 0xF) != 0) {
            // The low nibble of anchor picks horizontal placement in half-width steps: with width
            // 40, 1 moves x left by 20 (centred) and 2 moves it by 40 (right-aligned).
            x -= (this.stringWidth(s) >> 1) * (anchor & 0xF);
        }
        if ((anchor & 0xF0) != 0) {
            // The high nibble does the same vertically with the font height: height 12 and a high
            // nibble of 1 move y up by 6.
            y -= (this.height >> 1) * (anchor >> 4 & 0xF);
        }
        // These values are written back to g before each glyph and at the end, so one glyph's
        // setting never carries over to the next.
        final int clipX = g.c();
        final int clipY = g.d();
        final int clipWidth = g.b();
        final int clipHeight = g.a();
        int length = s.length();
        int index = 0;
        while (length != 0) {
            final char c = s.charAt(index);
            // accent characters are remembered and drawn over the next glyph
            switch (c) {
                case 168: {
                    accent = this.diaeresisGlyph;
                    break;
                }
                case 96: {
                    accent = this.graveGlyph;
                    break;
                }
                case 94: {
                    accent = this.circumflexGlyph;
                    break;
                }
                case 126: {
                    accent = this.tildeGlyph;
                    break;
                }
                case 180: {
                    accent = this.acuteGlyph;
                    break;
                }
                default: {
                    final int glyph = this.glyphOffsets[c & '\u00ff'];
                    g.c(clipX, clipY, clipWidth, clipHeight);
                    // Passes g the glyph's cell, width by height at (x, y + y offset), then the
                    // whole image shifted back by the glyph's source position so the glyph's
                    // pixels land in that cell.
                    g.a(x, y + this.metrics[glyph + 4], this.metrics[glyph + 2], this.metrics[glyph + 3]);
                    g.a(this.image, x - this.metrics[glyph], y + this.metrics[glyph + 4] - this.metrics[glyph + 1], 0);
                    if (accent != 0) {
                        // Right-aligns the accent's advance with the base glyph's: a base advance
                        // of 8 and an accent advance of 4 place the accent at x + 4, at the
                        // accent's own y offset.
                        final int accentX = x + this.metrics[glyph + 5] - this.metrics[accent + 5];
                        final int accentY = y + this.metrics[accent + 4];
                        g.c(clipX, clipY, clipWidth, clipHeight);
                        g.a(accentX, accentY, this.metrics[accent + 2], this.metrics[accent + 3]);
                        g.a(this.image, accentX - this.metrics[accent], accentY - this.metrics[accent + 1], 0);
                        // Cleared so one accent marks only one glyph; an accent with nothing after
                        // it is never drawn.
                        accent = 0;
                    }
                    // Only ordinary characters move x; accents take no horizontal space.
                    x += this.metrics[glyph + 5];
                    break;
                }
            }
            ++index;
            --length;
        }
        g.c(clipX, clipY, clipWidth, clipHeight);
    }
}
