/*
 * Runs a seven-by-six Connect Four board on top of BoardScreen, with the phase byte driving each
 * move. activate opens selection, and moveCursor and onSelect choose a column and start a drop.
 * paint then animates the falling piece, writes side + 1 into grid, counts down piecesLeft and
 * calls App.game.setState(GameScreen.STATE_AFTER_MOVE). checkResult and autoPlay both use
 * evaluate, which places a piece in a cell only for the length of the call and measures the
 * longest line through it. reset must create grid before moveCursor or autoPlay run.
 */
package unnamed;

import app.App;

import java.io.IOException;
import java.util.Random;

/**
 * grid[column][row] holds 0 for empty and 1 or 2 for a player's piece (side + 1). Row 0 is
 * the bottom and is drawn at baseY + 120, each row 24 px higher.
 */
public final class ConnectFourScreen extends BoardScreen {

    private static final byte GRID_COLUMNS = 7;
    private static final byte CONNECT_FOUR_ROWS = 6;

    private static final byte PHASE_WAITING = 0;
    private static final byte PHASE_SELECT_PIECE = 1;
    private static final byte PHASE_DROP_PIECE = 2;
    private static final byte PHASE_DECIDE_WINNER = 3;

    private int column;

    /**
     * dropY starts at startY and grows by 7 per paint until it passes targetY, the y of the
     * landing row.
     */
    private short dropY;
    private short startY;
    private short targetY;
    private short middleX;
    private Random random;
    private SpriteSheet animator;
    private javax.a.a.f[] selectorImages;
    private int baseY;
    private int centerX;
    private int centerY;
    /**
     * This is the lowest free row of column, or -1 when that column is full, as returned by
     * freeRow.
     */
    private int row;

    private byte[][] grid;

    private byte phase;

    private byte frame;

    private long lastTick;
    /**
     * flashType is the animator frame shown while flashTimer counts down, and flashCount is the
     * number of paints left for the highlight in lastColumn.
     */
    private byte flashType;
    private byte flashTimer;
    private byte lastColumn;
    private byte flashCount;

    public ConnectFourScreen() {
        level = 1;
        column = 3;
        random = new Random();
    }

    public void loadAssets() {
        super.loadAssets();

        int bottom = offsetY + background.b();

        // Worked case: offsetY 60, background.b() 200 and c.h() 240 give 260 - 250 = 10, so the
        // loop raises the board by 10 to offsetY 50; the rise is capped at 24.
        bottom -= javax.a.a.c.h() + 10;
        int steps = 24;

        // move the board up when it does not fit on screen
        while (bottom > 0 && steps > 0) {
            bottom--;
            offsetY--;
            steps--;
        }

        try {
            animator = new SpriteSheet().load("/forzudo.s");
        } catch (IOException ex) {
        }

        selectorImages = new javax.a.a.f[2];
        selectorImages[0] = Assets.loadImage("/selector1a.png");
        selectorImages[1] = Assets.loadImage("/selector1b.png");

        centerX = javax.a.a.c.i() >> 1;
        centerY = offsetY;
        baseY = offsetY + 72;
        startY = (short) (offsetY + 30);
        frame = 1;
        // Holds the x of column 3; columns sit 27 px apart, so column 0 is at middleX - 81.
        middleX = (short) ((javax.a.a.c.i() >> 1) - 2);
    }

    public void unload() {
        super.unload();
        for (int i = 0; i < selectorImages.length; i++) {
            selectorImages[i] = null;
        }
        animator.release();
        System.gc();
    }

    public void paint(javax.a.a.e g) {
        super.paint(g);

        try {
            if (grid != null) {
                int initialX = middleX - 81;
                for (int col = 0; col < GRID_COLUMNS; col++) {
                    int initialY = baseY + 120;

                    int numberPieces = 0;
                    // Pieces only stack upward from row 0, so the loop can stop at the first empty
                    // cell; a value of 1 or 2 picks sprites[0] or sprites[1].
                    for (; numberPieces < CONNECT_FOUR_ROWS && grid[col][numberPieces] != 0; ++numberPieces) {
                        sprites[grid[col][numberPieces] - 1].drawFrame(g, frame, initialX, initialY, 0);
                        initialY -= 24;
                    }

                    // highlight the piece dropped last
                    if (col == lastColumn && flashCount > 0) {
                        // Only the lastColumn pass decrements, so flashCount falls by one per
                        // paint and a highlight set to 30 lasts 30 paints.
                        flashCount--;
                        if (numberPieces > 0) {
                            // The loop has already moved initialY one row above the top piece, so
                            // adding 24 returns to it.
                            sprites[grid[lastColumn][numberPieces - 1] - 1].drawFrame(g, 6, initialX, initialY + 24, 0);
                        }
                    }

                    initialX += 27;
                }

                if (phase == PHASE_DECIDE_WINNER) {
                    initialX = middleX - 81;

                    int spriteIndex1 = 4;
                    int spriteIndex2 = 4;

                    // Result 1 draws player 1's pieces with frame 5 and player 2's with frame 3,
                    // result 2 swaps them, and any other result draws both with frame 4.
                    switch (result) {
                        case 1:
                            spriteIndex1 = 5;
                            spriteIndex2 = 3;
                            break;
                        case 2:
                            spriteIndex1 = 3;
                            spriteIndex2 = 5;
                            break;
                    }

                    for (int col = 0; col < GRID_COLUMNS; col++) {
                        int initialY = baseY + 120;

                        for (int i = 0; i < CONNECT_FOUR_ROWS && grid[col][i] != 0; ++i) {
                            if (grid[col][i] == 1) {
                                sprites[0].drawFrame(g, spriteIndex1, initialX, initialY, 0);
                            } else {
                                sprites[1].drawFrame(g, spriteIndex2, initialX, initialY, 0);
                            }

                            initialY -= 24;
                        }

                        initialX += 27;
                    }
                }
            }
        } catch (Exception ex) {
        }

        animator.drawFrame(g, 1, centerX, centerY, 0);

        if (flashTimer > 0) {
            animator.drawFrame(g, flashType, centerX, centerY, 0);
            flashTimer--;
        }

        // Column 0 gives middleX - 81 and column 6 gives middleX + 81.
        int selectorX = middleX + (column - 0x03) * 0x1b;

        // idle animation every ten seconds without a move
        if (System.currentTimeMillis() - lastTick > 10000) {
            flashType = 4;
            flashTimer = 25;

            lastTick = System.currentTimeMillis();
        }

        switch (phase) {
            case PHASE_SELECT_PIECE:
                drawStack(g, selectorX, column);

                animator.drawFrame(g, 7, selectorX, startY, 0);

                if (row >= 0) {
                    // Row 0 gives y = baseY + 120, the bottom row, minus half of
                    // selectorImages[0].b().
                    g.a(selectorImages[side], selectorX, baseY + (CONNECT_FOUR_ROWS - 1 - row) * 0x18 - (selectorImages[0].b() >> 1), 17);
                }
                break;

            case PHASE_DROP_PIECE:
                drawStack(g, selectorX, column);
                animator.drawFrame(g, 6, selectorX, startY, 0);
                sprites[side].drawFrame(g, frame, selectorX, dropY, 0);

                // For row 0, targetY is startY + 162, so the piece lands on the 24th paint, when
                // dropY reaches startY + 168; row 5 is startY + 42 and takes 7 paints.
                dropY += 7;
                if (dropY > targetY) {
                    grid[column][row] = (byte) (side + 1);
                    piecesLeft--;

                    // With piecesLeft starting at 42, the first test holds at 32, 22, 12 and 2 and
                    // the second at 37, 27, 17 and 7. So every fifth piece starts a flash,
                    // alternating between frame 2 and frame 3, and frame 3 also shifts centerY by
                    // 1 px.
                    if (((piecesLeft + 8) % 10) == 0) {
                        centerY++;
                        flashType = 3;
                        flashTimer = 35;
                    } else if (((piecesLeft + 8) % 5) == 0) {
                        flashType = 2;
                        flashTimer = 35;
                    }

                    phase = PHASE_WAITING;

                    App.game.setState(GameScreen.STATE_AFTER_MOVE);

                    row = freeRow(column);

                    lastColumn = (byte) column;
                    flashCount = 30;
                }
                break;
        }

        frame = frame == 1 ? (byte) 2 : (byte) 1;
    }

    /**
     * Draws animator frame 8 column + 1 times, stepping 34 px left from x; column 3 draws at x, x
     * - 34, x - 68 and x - 102.
     */
    private void drawStack(javax.a.a.e g, int x, int column) {
        while (column >= 0) {
            animator.drawFrame(g, 8, x, startY, 0);
            x -= 0x22;
            column--;
        }
    }

    public boolean activate() {
        phase = PHASE_SELECT_PIECE;
        return true;
    }

    /**
     * Sets up an empty grid and 42 pieces, seven times six; phase and result are left for activate
     * and checkResult to set.
     */
    public void reset() {
        grid = new byte[GRID_COLUMNS][CONNECT_FOUR_ROWS];

        flashCount = 0;

        column = 3;

        piecesLeft = 42;

        lastTick = System.currentTimeMillis();

        row = 0;
    }

    public void moveCursor(int dx, int dy) {
        if (phase != PHASE_SELECT_PIECE) {
            return;
        }
        // Cursor input is ignored while locked and side is 1.
        if (locked && side == 0x1) {
            return;
        }
        // Movimiento Izquierda, Derecha por el eje X

        if (dx > 0 || dy > 0) {
            column++;
            if (column > GRID_COLUMNS - 0x1) {
                column = (GRID_COLUMNS - 0x1);
            }
        }

        if (dx < 0 || dy < 0) {
            column--;
            if (column < 0) {
                column = 0x0;
            }
        }

        row = freeRow(column);

    }

    /**
     * key is not read and the result is always false; a full column (row -1) is refused and the
     * phase stays unchanged.
     */
    public boolean onSelect(int key) {

        if (phase != PHASE_SELECT_PIECE) {
            return false;
        }
        if (row == -1) {
            return false;
        }
        phase = PHASE_DROP_PIECE;

        dropY = startY;
        targetY = (short) (baseY + (CONNECT_FOUR_ROWS - 1 - row) * 0x18);

        lastTick = System.currentTimeMillis();

        return false;
    }

    private byte freeRow(int column) {
        for (byte i = 0; i < CONNECT_FOUR_ROWS; ++i) {
            if (grid[column][i] == 0) {
                return i;
            }
        }
        return -1;
    }

    public boolean checkResult() {
        // On a win the phase stays PHASE_DECIDE_WINNER so that paint draws the result frames;
        // otherwise it returns to PHASE_WAITING.
        phase = PHASE_DECIDE_WINNER;

        result = 0;
        // A line of 4 or more through the cell ends the game; side 0 wins as 1, any other
        // value as 2.
        if (evaluate(side + 1, column, row) >= 4) {
            flashCount = 0;
            result = ((side == 0) ? (byte) 1 : (byte) 2);
            return true;
        }

        phase = PHASE_WAITING;
        return false;
    }

    // Da la maquina para que juegue
    public void autoPlay() {
        // Plays as piece 2 and scores each column: a full one gets -1000, its own four 10000,
        // otherwise its run length times 100. From difficulty 1 it adds 3000 to block a four, or
        // else 120 times the opponent's run there. From difficulty 2 it subtracts 1000 or 50 when
        // the cell above would give the opponent four or three, and from difficulty 3 it subtracts
        // 20 for a two. Example: an own run of 3 and an opponent run of 2 at difficulty 1 score
        // 300 + 240 = 540.
        int[] scores = new int[GRID_COLUMNS];
        // count is the number of later columns tied with the current best, and it resets when a
        // higher score appears.
        int maxScore = Integer.MIN_VALUE, bestColumn = 0, count = 0;
        for (int col = 0; col < GRID_COLUMNS; ++col) {
            row = freeRow(col);
            scores[col] = 0;
            if (row < 0) {
                scores[col] = -1000;
            } else {
                byte score = evaluate(2, col, row);
                if (score >= 4) {
                    scores[col] = 10000;
                } else {
                    scores[col] = (score * 100);
                }
                if (difficulty > 0) {
                    byte enemyScore = evaluate(1, col, row);
                    if (enemyScore >= 4) {
                        scores[col] += 3000;
                    } else {
                        scores[col] += (enemyScore * 120);
                    }
                    if (difficulty > 1) {
                        if (row < 5) {
                            // The piece at row is placed so that the check one row up sees that
                            // cell supported, and it is removed again afterwards.
                            grid[col][row] = 2;
                            enemyScore = evaluate(1, col, row + 1);
                            if (enemyScore >= 4) {
                                scores[col] -= 1000;
                            }
                            if (enemyScore == 3) {
                                scores[col] -= 50;
                            }
                            grid[col][row] = 0;
                        }
                        // When row is 5 the check above is skipped, and enemyScore keeps the
                        // opponent's value for this cell.
                        if (difficulty > 2 && enemyScore == 2) {
                            scores[col] -= 20;
                        }
                    }
                }
            }
            if (scores[col] > maxScore) {
                maxScore = scores[col];
                bestColumn = col;
                count = 0;
            } else if (scores[col] == maxScore) {
                ++count;
            }
        }
        if (count == 0) {
            column = bestColumn;
            row = freeRow(column);
            onSelect(bestColumn);
            return;
        }
        // nextInt() % (count + 1) lies in -count..count and is made non-negative, then the loop
        // takes the rand-th tied column; with three tied columns (count 2), a rand of 1 picks the
        // second.
        int rand = random.nextInt() % (count + 1);
        if (rand < 0) {
            rand = -rand;
        }
        for (int col = 0; col < GRID_COLUMNS; ++col) {
            if (scores[col] == maxScore) {
                if (--rand < 0) {
                    column = col;
                    row = freeRow(column);
                    onSelect(col);
                    return;
                }
            }
        }
    }

    /**
     * Stores piece in the cell for the duration of the call. For each of the four directions it
     * walks back to the start of the run of piece and counts forward, then restores the old value
     * and returns the longest run. Example: piece 2 in columns 1 and 2 of row 0, evaluated at
     * column 3 row 0, walks back to column 1 and counts 3. row must be 0 to 5.
     */
    private byte evaluate(int piece, int column, int row) {
        int rowIndex, columnIndex;

        byte oldPiece = grid[column][row];
        grid[column][row] = (byte) piece;

        // horizontal
        byte maxConnections = 0;
        columnIndex = column;

        while (columnIndex > 0 && grid[columnIndex - 1][row] == piece) {
            columnIndex--;
        }
        int connected = 0;
        while (columnIndex < GRID_COLUMNS && grid[columnIndex][row] == piece) {
            columnIndex++;
            connected++;
        }
        maxConnections = (byte) connected;

        // vertical
        connected = 0;
        rowIndex = row;
        columnIndex = column;
        while (rowIndex > 0 && grid[columnIndex][rowIndex - 1] == piece) {
            rowIndex--;
        }
        while (rowIndex < CONNECT_FOUR_ROWS && grid[columnIndex][rowIndex] == piece) {
            rowIndex++;
            connected++;
        }
        if (connected > maxConnections) {
            maxConnections = (byte) connected;
        }

        // diagonal \
        connected = 0;
        rowIndex = row;
        columnIndex = column;

        while (rowIndex > 0 && columnIndex > 0 && grid[columnIndex - 1][rowIndex - 1] == piece) {
            rowIndex--;
            columnIndex--;
        }
        while (columnIndex < GRID_COLUMNS && rowIndex < CONNECT_FOUR_ROWS && grid[columnIndex][rowIndex] == piece) {
            rowIndex++;
            columnIndex++;
            connected++;
        }
        if (connected > maxConnections) {
            maxConnections = (byte) connected;
        }

        // diagonal /
        connected = 0;
        rowIndex = row;
        columnIndex = column;

        while (columnIndex > 0 && rowIndex < CONNECT_FOUR_ROWS - 1 && grid[columnIndex - 1][rowIndex + 1] == piece) {
            rowIndex++;
            columnIndex--;
        }
        while (columnIndex < GRID_COLUMNS && rowIndex >= 0 && grid[columnIndex][rowIndex] == piece) {
            rowIndex--;
            columnIndex++;
            connected++;
        }
        if (connected > maxConnections) {
            maxConnections = (byte) connected;
        }

        grid[column][row] = oldPiece;
        return maxConnections;
    }
}
