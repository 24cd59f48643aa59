/*
 * Holds one stage's sprite frames, its text lines and a numbered state that picks which frame to
 * show. load swaps in the stage's frame range and texts file. changeState sets the state and
 * timer, puts the matching text in App.game.panel and marks the stage dirty. paint draws only
 * while dirty, so each load or state change leads to one redraw.
 */
package unnamed;

import app.App;

import java.io.IOException;

public final class Stage {
    private byte stageIndex;
    private byte[][] frameRanges;
    public byte state;
    private SpriteSheet sheet;
    public boolean dirty;
    public byte timer;
    public String[] texts;

    public Stage() {
        // First and last frame numbers in /rivales.s for each of the five stages; load indexes
        // this with the stage number, so only 0 to 4 are valid.
        this.frameRanges = new byte[][]{{1, 6}, {7, 12}, {13, 21}, {22, 27}, {28, 34}};
        this.sheet = new SpriteSheet();
    }

    public final void load(final int index) {
        this.stageIndex = (byte)index;
        this.state = 1;
        try {
            // Releases the previous stage's frames before loading the next range; a failed load is
            // printed, and the stage still marks itself dirty and loads its texts.
            if (this.sheet != null) {
                this.sheet.release();
            }
            System.gc();
            this.sheet.loadSheet("/rivales.s", null, this.frameRanges[this.stageIndex][0],
                    this.frameRanges[this.stageIndex][1]);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        this.dirty = true;
        // Stage 2 reads /texts2.txt; changeState later picks lines from this array by index.
        this.texts = App.loadTextLines("/texts" + this.stageIndex + ".txt", null, 0, null);
    }

    public final void paint(final javax.a.a.e g, final int x, final int y, final boolean flag) {
        // Clearing dirty first means later calls draw nothing until load or changeState sets it
        // again.
        if (this.dirty) {
            this.dirty = false;
            // The state number is also the frame drawn; stages 2 and 4 add extra frames on top in
            // states 4 and 5.
            this.sheet.drawFrame(g, this.state, 0, 0, 0);
            if (this.stageIndex == 2) {
                if (this.state == 4) {
                    this.sheet.drawFrame(g, 7, 0, 0, 0);
                }
                else if (this.state == 5) {
                    this.sheet.drawFrame(g, 6, 0, 0, 0);
                    this.sheet.drawFrame(g, 8, 0, 0, 0);
                }
            }
            if (this.stageIndex == 4 && this.state == 5) {
                this.sheet.drawFrame(g, 6, 0, 0, 0);
            }
        }
    }

    public final void changeState(final byte newState) {
        byte variant;
        // picks one of five text lines from the clock
        if ((variant = (byte)(System.currentTimeMillis() % 5L)) < 0) {
            // Keeps variant in 0 to 4, so states 4 and 5 use texts 1 to 5 and 6 to 10.
            variant = (byte)(-variant);
        }
        switch (newState) {
            case 1: {
                App.game.panel.clear();
                this.timer = 0;
                break;
            }
            case 2: {
                // Each text is wrapped to the panel width less 10 before it is shown.
                App.game.panel.setItems(App.loadTextLines(null, App.game.panel.font, App.game.panel.width - 10, this.texts[14]));
                break;
            }
            case 3: {
                // Texts from index 11 are chosen by game type; type 1 shows texts[12].
                App.game.panel.setItems(App.loadTextLines(null, App.game.panel.font, App.game.panel.width - 10, this.texts[11 + App.game.gameType]));
                break;
            }
            case 4: {
                this.timer = 30;
                App.game.panel.setItems(App.loadTextLines(null, App.game.panel.font, App.game.panel.width - 10, this.texts[variant + 1]));
                break;
            }
            case 5: {
                App.game.panel.setItems(App.loadTextLines(null, App.game.panel.font, App.game.panel.width - 10, this.texts[variant + 6]));
                this.timer = 30;
                break;
            }
        }
        // Stored after the switch, so a value with no case still changes the frame that paint
        // draws.
        this.state = newState;
        this.dirty = true;
        App.game.fullRedraw = true;
    }
}
