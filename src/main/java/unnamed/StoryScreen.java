/*
 * Runs the story and level-select screens as a state machine over the state byte. State 0 scrolls
 * the intro text, 1 and 2 show the level prompt, 3 is a level chooser, 4 bounces and lifts off the
 * image at pieceX, 5 scrolls to the next level, and 6 rolls the ending text before
 * App.game.setState(GameScreen.STATE_EXIT). load must come before prepare, which reads sprites,
 * and prepare recomputes pieceY from a baseline that load does not yet know. Each frame, update
 * advances scrolling and paint draws 240 px background tiles from scroll and hiddenMask plus the
 * overlay for the current state.
 */
package unnamed;

import app.App;

public final class StoryScreen {

    private BitmapFont font;

    private SpriteSheet sprites;

    private short slideOffset;

    private byte blinkTimer;

    public byte state = 0;
    private boolean firstFrame = true;

    public String[] texts;

    private short[] charOffsets;

    private int scroll;

    private byte level;

    /**
     * Setting bit l stops tile l from drawing its sprite frame l + 1.
     */
    private int hiddenMask;

    private int textX;
    private int textIndex;
    /**
     * This is 960 px, four tiles of 240.
     */
    private int introScroll = 480 + 240 * 2;

    private int endY;
    private int[] pixels;
    private int[] scaledPixels;
    private byte scaleStep;
    private byte bounce;
    /**
     * scale starts at 100 and moves by 5 each frame; a bounce ends when scale equals its entry,
     * then scaleStep flips sign. 100 falls to 85, rises to 115, falls to 100, rises to 135, falls
     * to 120, rises to 150. Each entry must differ from the one before by a multiple of 5 and lie
     * in scaleStep's direction, or equality is never reached and the bounce never ends.
     */
    private short[] scaleTargets = {17 * 5, 23 * 5, 20 * 5, 27 * 5, 24 * 5, 30 * 5};
    private int pieceX;
    private int pieceY;
    private int scale;
    private String[] endLines;
    private int limit;
    private int baseline;
    private int travel;

    public StoryScreen() {
        scroll = introScroll;
        hiddenMask = 0;
    }

    public final boolean prepare() {
        font = App.mediumFont;

        travel = 0;
        // baseline sits four font heights above c.h(); if frame 0 standing on it would put limit
        // below 60, baseline moves down so that limit becomes exactly 61.
        baseline = javax.a.a.c.h() - (font.height << 2);

        limit = baseline - sprites.frames[0].height + 1;
        if (limit < 60) {

            baseline = 60 + sprites.frames[0].height;

            limit = baseline - sprites.frames[0].height + 1;
        }

        endY = baseline + font.height;
        // The level piece stands on baseline, which load() may not know yet.
        pieceY = baseline - 27;
        textX = javax.a.a.c.i();
        textIndex = 0;
        hiddenMask = 0;

        switch (state) {
            case 0:
                level = 4;
                break;
            case 3:
                level = 2;
                break;
            case 4:
                level = App.game.level;
                // Level 2 sets bits 0 to 2, a mask of 7, so tiles 0 to 2 draw only frame 0.
                for (int i = 0; i <= level; i++) {
                    hiddenMask |= 1 << i;
                }
                break;
            default:
                level = App.game.level;
                break;
        }

        // Puts tile number level at x = 0.
        scroll = 240 * level;

        firstFrame = true;
        return true;
    }

    public final void load() {
        try {
            sprites = new SpriteSheet().load("/interfase.s");
        } catch (Exception ex) {
        }

        try {
            texts = App.loadTextLines("/interfase.txt", null, 0, null);

            charOffsets = new short[texts[0].length()];
            // charOffsets[0] stays 0 and each later entry adds the width of its own character, so
            // entry i sums the widths of characters 1 to i.
            for (int i = 1, l = charOffsets.length; i < l; i++) {
                charOffsets[i] = (short) (App.mediumFont.charWidth(texts[0].charAt(i)) + charOffsets[i - 1]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (state == 4) {
            scale = 100;
            try {
                javax.a.a.f image = sprites.frames[App.game.level + 1].image;

                // Three header ints, then room for image.b() rows of 256 ints; the a() call writes
                // from offset 3 with pixels[2] as its row stride.
                pixels = new int[256 * image.b() + 3];
                pixels[0] = image.c();
                pixels[1] = image.b();
                pixels[2] = 256;
                image.a(pixels, 3, pixels[2], 0, 0, image.c(), image.b());

                // Same length as pixels, because scaleImage writes its result here and paint()
                // reads scaledPixels[0] and scaledPixels[1] as the header.
                scaledPixels = new int[pixels.length];

                scaleStep = -5;
                bounce = 0;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // pieceX is 168.
        pieceX = 28 * 6;
        pieceY = baseline - 27;
    }

    //----- Release screen data -----//
    public final void unload() {

        if (texts != null) {
            for (int i = texts.length - 1; i >= 0; --i) {
                texts[0] = null;
            }
        }
        texts = null;

        if (endLines != null) {
            for (int i = endLines.length - 1; i >= 0; --i) {
                endLines[0] = null;
            }
        }
        endLines = null;

        pixels = null;
        scaledPixels = null;

        if (sprites != null) {
            sprites.release();
        }
        sprites = null;
    }

    //----- Update screen -----//
    public final void update() {
        switch (state) {
            case 0:
                // scroll falls by 2 per update until it reaches 0 and textX by 3; state 1 begins
                // once drawScrollText has moved textIndex past the end of the text.
                scroll -= 2;
                if (scroll < 0) {
                    scroll = 0;
                }

                textX -= 3;
                if (textIndex >= texts[0].length()) {
                    state = 1;
                    App.playMusic("/ingame", 1);
                }
                break;

            case 3:
                // A slideOffset of ±240 is consumed at 32 per update: seven steps cover 224 and
                // the eighth overshoots to ±16, so the offset is zeroed and scroll snaps to level
                // * 240.
                if (slideOffset > 0) {
                    scroll += 32;
                    slideOffset -= 32;
                    if (slideOffset < 0) {
                        slideOffset = 0;
                        scroll = level * 240;
                    }
                } else if (slideOffset < 0) {
                    scroll -= 32;
                    slideOffset += 32;
                    if (slideOffset > 0) {
                        slideOffset = 0;
                        scroll = level * 240;
                    }
                }
                break;

            case 5:
                // level was already raised in state 4, so this scrolls 4 px per update to the next
                // tile, then returns to state 1 with blinkTimer cleared.
                if (scroll < 240 * level) {
                    scroll += 4;
                } else {
                    scroll = 240 * level;
                    blinkTimer = 0;
                    state = 1;
                }
                break;

            default:
                break;
        }
    }

    //----- Key pressed event handler -----//
    public final void keyPressed(int key) {
        // In state 0 this skips the intro and jumps to App.game.level's tile; in state 3 it
        // releases this screen's data before starting a match at the chosen level.
        if (key == Assets.instance.keyCodes[13]) {
            switch (state) {
                case 0:
                    scroll = 240 * App.game.level;
                    state = 1;
                    App.playMusic("/ingame", 1);
                    break;

                case 1:
                    App.game.setState(GameScreen.STATE_RIVAL_INTRO);
                    break;

                case 3:
                    unload();
                    App.game.level = level;
                    App.game.dialog.load(level);
                    App.game.fullRedraw = true;
                    App.playMusic("/ingame", 1);
                    App.game.setState(GameScreen.STATE_NEW_MATCH);
                    break;
            }
        }


        // This runs only when no slide is in progress, so presses during a slide are ignored; the
        // bounds checks keep level between 0 and 4.
        if (state == 3 && slideOffset == 0) {
            if (key == Assets.instance.keyCodes[11] && level < 4) {
                slideOffset = 240;
                level = (byte) (++level % 5);
            } else if (key == Assets.instance.keyCodes[10] && level > 0) {
                slideOffset = -240;
                level--;
                if (level < 0) {
                    level += 5;
                }
            }
        }
    }

    //----- Paint screen -----//
    public final void paint(javax.a.a.e g) {
        g.c(0, 0, javax.a.a.c.i(), javax.a.a.c.h());

        // Runs only on the first paint after prepare.
        if (firstFrame) {
            g.a(42731);
            g.b(0, 0, javax.a.a.c.i(), baseline);

            firstFrame = false;
        }

        g.a(0);
        g.b(0, baseline, javax.a.a.c.i(), javax.a.a.c.h() - baseline);
        g.a(42731);
        g.b(0, 0, javax.a.a.c.i(), limit);

        // Worked example: scroll 300 starts at x = -60 with tile 1, then x = 180 with tile 2, and
        // continues while x is below c.i().
        for (int i = -(scroll % 240), l = scroll / 240; i < javax.a.a.c.i(); i += 240, l++) {
            sprites.drawFrame(g, 0, i, baseline, 0);
            if ((hiddenMask & 1 << l) == 0) {
                sprites.drawFrame(g, l + 1, i, baseline, 0);
            }
        }

        switch (state) {
            case 0:
                drawScrollText(g, textX);
                break;
            case 1:
                // blinkTimer cycles from 16 down to 0; shifted right by 3 it is nonzero for 8 to
                // 16, so the prompt is drawn on 9 of every 17 paints.
                blinkTimer--;

                if (blinkTimer < 0) {
                    blinkTimer = 0x10;
                }

                int blinkAnimation = blinkTimer >> 0x03;

                if (blinkAnimation > 0) {
                    // The level number is shown counting from 1.
                    font.draw(g, texts[1] + " " + (App.game.level + 1), javax.a.a.c.i() >> 1, endY, 17);
                }

                state = 2;
                break;

            case 3:
                String text = texts[3 + level];
                // Arrows mark the directions in which another level exists, so level 0 gets only >
                // and level 4 only <.
                if (level < 4) {
                    text += " >";
                }
                if (level > 0) {
                    text = "< " + text;
                }

                font.draw(g, text, javax.a.a.c.i() >> 1, endY, 17);
                break;

            case 4:
                if (bounce < 6) {
                    System.out.println("PASA " + bounce);
                    try {
                        MainMenuScene.scaleImage(pixels, scaledPixels, scale, true, 7);
                        System.out.println(" 123");
                        // The scaled image is centred on pieceX with its bottom edge at pieceY.
                        g.a(scaledPixels, 3, scaledPixels[0], pieceX - (scaledPixels[0] >> 1), pieceY - scaledPixels[1],
                                scaledPixels[0], scaledPixels[1], true);
                        System.out.println(" 456");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    System.out.println("PASA 1" + bounce + "   " + scale + "   " + scaleTargets[bounce]);
                    // scale moves by 5 per paint toward scaleTargets[bounce]; the step flips at
                    // each match, and after six matches the else branch takes over.
                    scale += scaleStep;
                    if (scale == scaleTargets[bounce]) {
                        scaleStep = (byte) -scaleStep;
                        // pixels is dropped once the last bounce ends; scaledPixels keeps the final
                        // scaled image for the lift-off.
                        if (++bounce >= 6) {
                            pixels = null;
                            System.gc();
                        }
                    }
                } else {
                    g.a(0, -travel);
                    g.a(scaledPixels, 3, scaledPixels[0], pieceX - (scaledPixels[0] >> 1), pieceY - scaledPixels[1],
                            scaledPixels[0], scaledPixels[1], true);
                    g.a(0, travel);
                    travel += 7;
                    // The piece rises 7 px per frame while pieceX shifts by App.randomInt(5) - 2.
                    pieceX += App.randomInt(5) - 2;

                    // Lift-off ends once travel exceeds pieceY; with pieceY 200 that takes 29
                    // paints. App.game.level is then raised: below 5, state 5 scrolls on, and at 5
                    // both pixel buffers are dropped and the ending text is loaded.
                    if (travel > pieceY) {
                        if (++App.game.level < 5) {
                            state = 5;
                            level++;
                            return;
                        }

                        scaledPixels = null;
                        pixels = null;
                        System.gc();

                        state = 6;
                        endLines = App.loadTextLines("/end.txt", font, javax.a.a.c.i() - 20, null);
                        // The ending text starts at y = c.h(), and endY decreases by 2 on each
                        // paint.
                        endY = javax.a.a.c.h();
                    }
                }
                break;

            case 6:
                int remainder = endY;
                int row = 0;
                if (endY < 0) {
                    remainder %= font.height;
                    row = -endY / font.height;
                }

                for (int y = remainder, h = javax.a.a.c.h(); y < h && row < endLines.length; y += font.height) {
                    font.draw(g, endLines[row++], javax.a.a.c.i() >> 1, y, 1);
                }

                endY -= 2;
                // Ends when the last line's y drops below 0: with three lines of height 10, that
                // is when endY falls below -20.
                if (endY < -(font.height * (endLines.length - 1))) {
                    App.game.setState(GameScreen.STATE_EXIT);
                }
                break;
        }
    }

    //----- Draw scrolling intro text -----//
    private void drawScrollText(javax.a.a.e g, int startX) {
        // accents collects marks that come before a character so they are drawn in the same string
        // as it, and posX advances only by the width of the base character.
        String accents = "";
        int posX = startX;
        int limitX = javax.a.a.c.i();

        int index = textIndex;
        // Drawing stops at the first character that would start at or beyond c.i().
        while (posX < limitX && index < texts[0].length()) {
            switch (texts[0].charAt(index)) {
                // accent marks are drawn together with the following character
                case '^':
                case '`':
                case '~':
                case '\u00a8':
                case '\u00b4':
                    accents += texts[0].charAt(index);
                    break;

                default:
                    String t = accents + texts[0].charAt(index);
                    font.draw(g, t, posX, endY, 16);

                    accents = "";
                    posX += font.charWidth(texts[0].charAt(index));

                    // characters that scrolled off the left edge are skipped from now on
                    if (posX < 0) {
                        textIndex = index + 1;
                        // textX takes the left edge of the next character, so skipping leaves its
                        // screen position unchanged.
                        textX = posX;
                    }
            }
            index++;
        }
    }
}
