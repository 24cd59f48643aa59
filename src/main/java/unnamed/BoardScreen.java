/*
 * Base board screen: loadAssets picks a background image and sprite sheets by the level number and
 * places the background, paint draws it and steps a frame counter, and the remaining methods are
 * empty hooks with fixed results that ConnectFourScreen overrides.
 */
package unnamed;

public class BoardScreen {

    public javax.a.a.f background;
    public byte level;
    private short offsetX;
    public short offsetY;
    public byte difficulty;
    public byte result;
    public byte piecesLeft;
    public byte frameCount = 16;
    public byte frameIndex;
    public SpriteSheet[] sprites;
    public byte side;
    public javax.a.a.f overlay;
    public boolean awaitingMove;
    public boolean locked;
    public int turn;

    public BoardScreen() {
        this.sprites = new SpriteSheet[2];
        this.sprites[0] = new SpriteSheet();
        this.sprites[1] = new SpriteSheet();
    }

    public void loadAssets() {
        // For level 1 this loads "/tab1.png", "/fic1.s" and "/fic1.pal".
        this.background = Assets.loadImage("/tab" + level + ".png");
        System.gc();
        // Subtraction binds tighter than the shift, so this is half the difference: 240 and 200
        // give 20.
        this.offsetX = (short) (javax.a.a.c.i() - this.background.c() >> 1);
        this.offsetY = 60;

        try {
            this.sprites[0].load("/fic" + level + ".s");
            // From level 2 on, sprites[1] is never loaded.
            if (level < 2) {
                this.sprites[1].loadSheet("/fic" + level + ".s", "/fic" + level + ".pal", -1, -1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void unload() {
        this.background = null;
        this.overlay = null;
        for (int i = 0; i < this.sprites.length; i++) {
            this.sprites[i].release();
        }
    }

    public void paint(javax.a.a.e g) {
        g.a(this.background, this.offsetX, this.offsetY, 0);

        // frameIndex cycles from 0 to frameCount - 1, one step per paint.
        ++this.frameIndex;
        if (this.frameIndex >= this.frameCount) {
            this.frameIndex = 0;
        }
    }

    public void reset() {
    }

    public boolean activate() {
        return true;
    }

    public void autoPlay() {
    }

    public void moveCursor(int dx, int dy) {
    }

    public boolean onSelect(int key) {
        return false;
    }

    public boolean checkResult() {
        return false;
    }
}
