/*
 * Runs a draughts-style game on 8x8 dark squares stored in 12x12 arrays that have a two-cell
 * off-board border; each side has eight pieces that step or jump diagonally, and crowned pieces
 * slide. A human turn runs activate, then moveCursor and onSelect (state 1 picks a piece, state 2
 * picks the cells of a path), then startMove; autoPlay picks a piece and path by score and calls
 * startMove itself. buildPaths fills candidatePaths, pathMask and moveSequence, which the cursor,
 * select, move and penalty code all read, so it has to run for a piece before they are used. Each
 * frame, paint draws the board, and drawPiece slides the moving piece one step at a time. At the
 * end, flagSkippedCapture and state 4 may remove a piece before control passes back through
 * App.game.setState.
 */
package unnamed;

import app.App;

import java.util.Vector;

public final class PathGameCanvas extends BoardScreen {

    /**
     * occupancy holds 0 for empty, -1 for off board, and side+1 for a piece of that side (see
     * setOccupied). crownRows marks each side's far row with the value a moving piece compares
     * against side+1 to become a king.
     */
    private byte[][] crownRows, occupancy, pieceStates, frameOffsets, idleTimers, pieceSprites;
    /**
     * pieces[side][i] holds the x and y of piece i. Each entry of candidatePaths is a byte[3][]
     * from buildPaths: row 0 lists cell codes (y*11+x) starting at the piece's own cell, nonzero
     * entries of row 1 are codes of captured cells, and for kings row 2 holds a direction mask at
     * index 0.
     */
    private byte[][][] pieces, candidatePaths;
    /**
     * Cells chosen so far, with index 0 the start cell. buildPaths allocates it at the longest
     * path's length, and autoPlay replaces it with the chosen path's row 0.
     */
    private byte[] moveSequence;
    private javax.a.a.f[] selectors;
    /**
     * originX/originY give the pixel position of board cell (2,2); cell (x,y) draws at origin plus
     * (x-2)*26, (y-2)*26. Bit k of pathMask stays set while candidatePaths[k] still agrees with
     * the chosen cells.
     */
    private int originY, originX, pathMask;
    /**
     * slideX/slideY are the moving piece's pixel offset from its cell; they advance by stepX/stepY
     * each frame until they reach targetX/targetY.
     */
    private short slideX, slideY, targetX, targetY;
    /**
     * Together with dirY these give directions 0..3 as (-1,-1), (1,-1), (-1,1), (1,1); direction
     * 3-d is the reverse of d, which king masks use to forbid turning back.
     */
    private byte[] dirX = {-1, 1, -1, 1};
    private byte[] dirY = {-1, -1, 1, 1};
    /**
     * state is 0 idle, 1 choosing a piece, 2 choosing path cells, 3 sliding, 4 closing pause and
     * flash. cursorX/Y stay within 2..9. moveIndex is the last filled slot of moveSequence and
     * stepIndex the slot being animated. frameCounter cycles 0..frameLimit for blinking, and
     * movableMask/captureMask hold one bit per piece, set by activate.
     */
    private byte moveIndex, stepIndex, state, cursorX, cursorY, targetCell,
            selectedPiece, frameCounter, frameLimit = 16,
            stepX, stepY, movableMask, captureMask, flashFrame,
            flashX, flashY, delayTimer;
    /**
     * captureCounts[p] counts side p's pieces removed by capturePiece. lastSelected[p] is the
     * piece side p last picked; activate starts its search there.
     */
    private byte[] captureCounts, lastSelected;
    /**
     * hasCaptured turns true when moveToward takes a piece, or when flagSkippedCapture picks a
     * different piece to remove.
     */
    private boolean hintAvailable, movingKing, hasCaptured;
    /**
     * Indexed by a cell code; scorePath reads the entry for a path's last cell.
     */
    private byte[] scoreTable = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 5, 0, 5, 0, 5,
            0, 0, 0, 6, 0, -1, 0, -1, 0, 4, 0, 0, 0, 0, 0, 4, 0, 2, 0, 2, 0, 6, 0, 0, 0, 6, 0, 1, 0, 1, 0, 2, 0, 0, 0,
            0, 0, 4, 0, 1, 0, 1, 0, 6, 0, 0, 0, 7, 0, 3, 0, 3, 0, 4, 0, 0, 0, 0, 0, 5, 0, 5, 0, 5, 0, 8, 0, 0, 0, 10, 0,
            10, 0, 10, 0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public PathGameCanvas() {
        // Sets the inherited level, then calls reset so the arrays exist before any paint or input
        // call.
        level = 2;
        reset();
    }

    public final void loadAssets() {
        super.loadAssets();
        // Lifts the board by one pixel per pixel that its bottom lies past c.h() minus 18, by at
        // most 12. Example: an overflow of 5 moves offsetY up 5, and an overflow of 20 moves it up
        // 12.
        int bottom = this.offsetY + this.background.b();
        int overflow = bottom - javax.a.a.c.h() - 18;
        int steps = 12;
        while (overflow > 0 && steps > 0) {
            --overflow;
            --this.offsetY;
            --steps;
        }
        // selectors[side] is drawn when a movable piece of that side is under the cursor,
        // selectors[2] when there is none, and selectors[3] marks each chosen cell in state 2.
        selectors = new javax.a.a.f[4];
        this.selectors[0] = Assets.loadImage("/selector1b.png");
        this.selectors[1] = Assets.loadImage("/selector1a.png");
        this.selectors[2] = Assets.loadImage("/selector1c.png");
        this.selectors[3] = Assets.loadImage("/selector1.png");
        this.originY = this.offsetY + 44;
        // The -91 offset puts column 0 at 91 pixels left and column 7 at 91 pixels right of half
        // of i(), since 7*26=182.
        this.originX = (javax.a.a.c.i() >> 1) - 91;
    }

    public final void unload() {
        super.unload();
        for (int i = 0; i < this.selectors.length; i++) {
            selectors[i] = null;
        }
        System.gc();
    }

    public final void paint(javax.a.a.e g) {
        super.paint(g);
        int i;
        byte frame;
        switch (state) {
            case 1: {
                // In state 1 the cursor is not drawn on side 1's turn while locked is set.
                if (!(locked) || (side == 0)) {
                    if (selectedPiece >= 0) {
                        frame = side;
                    } else {
                        frame = 2;
                    }

                    g.a(this.selectors[frame], (this.originX + ((cursorX - 2) * 26)), ((this.originY + ((cursorY - 2) * 26)) - 13), 17);
                }

                break;
            }

            case 2: {
                if (hintAvailable) {
                    frame = side;
                } else {
                    frame = 2;
                }

                g.a(this.selectors[frame],
                        (this.originX + ((cursorX - 2) * 26)),
                        ((this.originY + ((cursorY - 2) * 26)) - 13),
                        17);

                // Marks every chosen cell, moveSequence[0..moveIndex]. Example: code 92 gives row
                // 92/11-2=6 and col 92%11-2=2, which is cell (4,8).
                for (i = 0; i <= moveIndex; ++i) {
                    int row = moveSequence[i] / 11 - 2;
                    int col = moveSequence[i] % 11 - 2;
                    g.a(this.selectors[3],
                            (this.originX + (col * 26)),
                            ((this.originY + (row * 26)) - 13),
                            17);
                }

                break;
            }

            case 3: {
                // Plays the capture flash that moveToward starts, using sprite frames
                // 10,10,11,11,12,12 over six paints before flashFrame returns to -1.
                if (flashFrame >= 0) {
                    this.sprites[0].drawFrame(g
                            , 10 + (flashFrame >> 1),
                            (this.originX + ((flashX - 2) * 26)),
                            (this.originY + ((flashY - 2) * 26)),
                            0);

                    ++flashFrame;
                    if (flashFrame > 5) {
                        flashFrame = (-1);
                    }
                }

                break;
            }

            case 4: {
                // Waits until the countdown set by flagSkippedCapture (20 frames) or by the end of
                // the flash (30 frames) runs out.
                delayTimer--;
                if (delayTimer >= 0) {
                    break;
                }

                // A flash started by flagSkippedCapture removes the current side's piece at
                // flashX/flashY on its first frame.
                if (flashFrame == 0) {
                    capturePiece(this.side, this.flashX, this.flashY);
                }

                if (flashFrame >= 0) {
                    this.sprites[0].drawFrame(g
                            , 10 + (flashFrame >> 1),
                            (this.originX + ((flashX - 2) * 26)),
                            (this.originY + ((flashY - 2) * 26)),
                            0);

                    ++flashFrame;
                    if (flashFrame > 5) {
                        flashFrame = (-1);
                        // A second 30-frame pause follows the flash. Once it ends, the next pass
                        // hands control on via setState(STATE_AFTER_MOVE).
                        delayTimer = 30;
                    }
                } else {
                    // Reached after the pause once no flash is left to play; state 0 stops further
                    // handling here.
                    App.game.setState(GameScreen.STATE_AFTER_MOVE);
                    state = 0;
                }

                break;
            }

        }

        // Side 1 is drawn first and side 0 on top. In states 1 and 2, the selected piece of the
        // side to move is skipped while frameCounter is above 8 in its 0..16 cycle, so it blinks;
        // for side 1 this blinking is off while locked.
        for (i = 0; i < pieces[1].length; ++i) {
            if (!(frameCounter > (frameLimit >> 1))
                    || !(state == 1 || state == 2)
                    || !(side == 1)
                    || !(selectedPiece == i)
                    || locked) {
                drawPiece(g, 1, i);
            }
        }

        for (i = 0; i < pieces[0].length; ++i) {
            if (!(frameCounter > (frameLimit >> 1))
                    || !(state == 1 || state == 2)
                    || !(side == 0)
                    || !(selectedPiece == i)) {
                drawPiece(g, 0, i);
            }
        }

        ++this.frameCounter;
        if (this.frameCounter > this.frameLimit) {
            this.frameCounter = 0;
        }
    }

    public final void reset() {
        // Sets the inherited piecesLeft to 1. activate and autoPlay set it to 0 when the side to
        // move has no legal move.
        piecesLeft = 1;
        crownRows = new byte[12][12];
        pieces = new byte[2][8][2];
        pieceStates = new byte[2][8];
        occupancy = new byte[12][12];
        captureCounts = new byte[2];
        lastSelected = new byte[2];
        idleTimers = new byte[8][2];
        flashFrame = (-1);

        byte x, y;
        byte count1 = 0, count0 = 0;
        for (y = 0; y < 12; ++y) {
            for (x = 0; x < 12; ++x) {
                // Only cells 2..9 on both axes are on the board. The -1 border two cells wide
                // keeps lookups up to two cells past an edge inside the arrays.
                if (y >= 2 && y <= 9 && x >= 2 && x <= 9) {
                    occupancy[y][x] = 0;
                } else {
                    crownRows[y][x] = -1;
                    occupancy[y][x] = -1;
                }

                // Playable squares are those with x+y odd.
                if (!(isEven(y) && isEven(x) || !isEven(y) && !isEven(x))) {
                    // Side 1 starts on x=3,5,7,9 of row 2 and x=2,4,6,8 of row 3. Row 2 is marked
                    // 1, which equals side 0's side+1, so side 0 is crowned there; likewise row 9
                    // is marked 2 for side 1.
                    if ((y == 2 || y == 3) && x > 1 && x < 10) {
                        pieces[1][count1][0] = x;
                        pieces[1][count1++][1] = y;
                        if (y == 2) {
                            crownRows[y][x] = 1;
                        }
                    }

                    if ((y == 8 || y == 9) && x > 1 && x < 10) {
                        pieces[0][count0][0] = x;
                        pieces[0][count0++][1] = y;
                        if (y == 9) {
                            crownRows[y][x] = 2;
                        }
                    }
                } else {
                    crownRows[y][x] = -1;
                }
            }
        }

        pieceSprites = new byte[2][8];
        frameOffsets = new byte[2][8];
        // Ordinary sprites are 1 for side 0 and 2 for side 1, and crowning sets 3+side.
        // frameOffsets is added only to crowned sprites.
        for (x = 0; x < 8; ++x) {
            setOccupied(true, 0, x);
            setOccupied(true, 1, x);
            pieceSprites[0][x] = 1;
            pieceSprites[1][x] = 2;
            frameOffsets[0][x] = 10;
            frameOffsets[1][x] = 0;
        }
    }

    /**
     * Skips captured pieces (state 3), whose old coordinates stay in pieces, so returns -1 when no
     * live piece of player is on the cell.
     */
    private byte findPiece(int player, int x, int y) {
        byte i;
        for (i = 0; i < pieces[player].length; ++i) {
            if (pieces[player][i][0] == x
                    && pieces[player][i][1] == y
                    && pieceStates[player][i] != 3) {
                return i;
            }
        }

        return -1;
    }

    public final void moveCursor(int dx, int dy) {
        switch (state) {
            // In state 1 the cursor wraps within 2..9, and a piece of the side to move under it is
            // kept only if buildPaths finds at least one path for it.
            case 1: {
                cursorX += dx;
                cursorY += dy;
                if (cursorX > 9) {
                    cursorX = 2;
                }
                if (cursorX < 2) {
                    cursorX = 9;
                }
                if (cursorY > 9) {
                    cursorY = 2;
                }
                if (cursorY < 2) {
                    cursorY = 9;
                }
                selectedPiece = findPiece(side, cursorX, cursorY);
                if (selectedPiece >= 0) {
                    this.clearPaths();
                    // Running buildPaths here also resets pathMask and reallocates moveSequence,
                    // and onSelect writes moveSequence[0] right after.
                    candidatePaths = buildPaths(side, selectedPiece);
                    if (candidatePaths == null
                            || candidatePaths.length == 0) {
                        selectedPiece = (-1);
                    }
                }
                break;
            }

            case 2: {
                cursorX += dx;
                if (cursorX > 9) {
                    cursorX = 2;
                }
                if (cursorX < 2) {
                    cursorX = 9;
                }
                cursorY += dy;
                if (cursorY > 9) {
                    cursorY = 2;
                }
                if (cursorY < 2) {
                    cursorY = 9;
                }
                // Sets hintAvailable when some still-allowed path has the cursor cell as its next
                // cell. Example: with moveIndex 0 and the cursor on (5,7), code 82 is compared
                // with index 1 of each path.
                int stepIdx = moveIndex + 1;
                byte cellVal = (byte) (cursorY * 11 + cursorX);
                int i = candidatePaths.length - 1;
                while (true) {
                    if (i >= 0) {
                        if (!((pathMask & (1 << i)) != 0)
                                || !(stepIdx < candidatePaths[i][0].length)
                                || !(candidatePaths[i][0][stepIdx] == cellVal)) {
                            --i;
                            continue;
                        }
                        hintAvailable = true;
                    } else {
                        hintAvailable = false;
                    }

                    break;
                }

                break;
            }

        }

        // targetCell is refreshed in every state and is what onSelect acts on.
        targetCell = (byte) (cursorY * 11 + cursorX);
    }

    private void clearPaths() {
        if (candidatePaths != null) {
            for (int i = candidatePaths.length - 1; i >= 0; i--) {
                candidatePaths[i] = null;
            }
        }
        candidatePaths = null;
    }

    private static boolean isEven(int v) {
        if ((v & 1) != 0) {
            return false;
        }
        return true;
    }

    public final boolean onSelect(int d) {
        switch (state) {
            case 1: {
                // Enters path selection with the cursor on the piece; moveSequence[0] becomes its
                // start cell.
                if (selectedPiece >= 0) {
                    state = 2;
                    cursorX = pieces[side][selectedPiece][0];
                    cursorY = pieces[side][selectedPiece][1];
                    lastSelected[side] = selectedPiece;
                    movingKing = pieceSprites[side][selectedPiece] == 3 || pieceSprites[side][selectedPiece] == 4;
                    moveSequence[0] = (byte) (cursorY * 11 + cursorX);
                    moveIndex = 0;
                }
                break;
            }

            case 2: {
                // Choosing the start cell again drops the path so far and goes back to piece
                // selection through activate.
                if (targetCell == moveSequence[0]) {
                    if (state == 2) {
                        activate();
                    }
                    return false;
                } else {
                    byte cell = targetCell;
                    boolean found = false;
                    // Searches slots 1 and up. Unfilled slots hold 0, and no board cell has that
                    // code because the smallest is 2*11+2=24.
                    int k = moveSequence.length - 1;
                    while (true) {
                        if (k > 0) {
                            if (!(moveSequence[k] == cell)) {
                                --k;
                                continue;
                            }
                            found = true;
                        } else {
                            found = false;
                        }

                        break;
                    }

                    // Choosing a cell already in the sequence commits the move, and the animation
                    // runs from step 0 through moveIndex.
                    if (found) {
                        stepIndex = 0;
                        startMove();
                    } else if (!hintAvailable) {
                        if (moveIndex > 0) {
                            stepIndex = 0;
                            startMove();
                        }
                    } else {
                        if (moveIndex > 0 || targetCell != moveSequence[0]) {
                            moveSequence[++moveIndex] = targetCell;
                            int step = moveIndex;
                            cell = targetCell;
                            // Appends the cell and then prunes pathMask so that only paths passing
                            // through it at this step stay allowed.
                            k = candidatePaths.length - 1;
                            // drop every candidate path that does not pass through the chosen cell
                            while (k >= 0) {
                                if ((pathMask & (1 << k)) != 0
                                        && candidatePaths[k][0].length > step
                                        && candidatePaths[k][0][step] != cell) {
                                    pathMask ^= (pathMask & (1 << k));
                                }

                                --k;
                            }
                        }
                    }

                    return false;
                }
            }

        }

        return false;
    }

    public final boolean checkResult() {
        // A side that has lost all 8 pieces ends the game; result is 1 when side is 0 and 2
        // otherwise. When both sides are down to 7 losses, result becomes 3 but the game goes on.
        if (captureCounts[0] == 8
                || captureCounts[1] == 8) {
            result = !(side == 0) ? (byte) 2 : (byte) 1;
            return true;
        }

        if (captureCounts[0] == 7
                && captureCounts[1] == 7) {
            result = 3;
        }
        return false;
    }

    /**
     * Breadth-first search over vNew. Paths that can still continue are queued there, and finished
     * ones go to vResult. Returns null for a captured piece. Side 0 moves toward lower y (forward
     * 1) and side 1 toward higher y.
     */
    private byte[][][] buildPaths(int player, int piece) {
        // enemy and own are the occupancy codes (side+1). forward is subtracted from y, so side 0
        // moves toward lower y and side 1 toward higher y.
        byte enemy = (byte) (player == 0 ? 2 : 1);
        byte own = (byte) (player + 1);
        byte forward = (byte) (player == 0 ? 1 : -1);
        byte doubleStep = (byte) (forward << 1);
        if (pieceStates[player][piece] == 3) {
            return null;
        }

        byte posX = pieces[player][piece][0];
        byte posY = pieces[player][piece][1];

        Vector vNew = new Vector();
        Vector vResult = new Vector();

        boolean isKing = false;
        // Sprites 3 and 4 are crowned pieces, which take the sliding branch below.
        if (!(pieceSprites[player][piece] != 3)
                || !(pieceSprites[player][piece] != 4)) {
            isKing = true;
        }

        // A man's mask stays 0 because it is never read. A king starts with 15, which allows all
        // four directions.
        byte[][] start;
        if (!isKing) {
            start = new byte[3][1];
            start[0][0] = (byte) (posY * 11 + posX);
            start[1][0] = 0;
        } else {
            start = new byte[3][1];
            start[0][0] = (byte) (posY * 11 + posX);
            start[1][0] = 0;
            start[2][0] = 15;
        }

        vNew.addElement(start);

        // Each pass reads the head and removes it at the end, while new paths join the tail, so
        // shorter paths are expanded first.
        while (vNew.size() > 0) {
            byte[][] path = (byte[][]) vNew.elementAt(0);
            int last = path[0].length - 1;
            byte cellY = (byte) (path[0][last] / 11);
            byte cellX = (byte) (path[0][last] % 11);
            if (!(isKing)) {
                // A plain one-cell step is allowed only as the first move (last == 0), and it ends
                // the path at once.
                if (!(occupancy[cellY - forward][cellX + 1] == 0)
                        || !(last == 0)) {
                    // A jump needs an enemy on the adjacent forward diagonal and an empty cell
                    // beyond it. Example: a side 0 man on (4,8) (code 92), with an enemy on (5,7)
                    // (82) and (6,6) empty, queues {92,72} with row 1 {0,82}.
                    if ((occupancy[cellY - forward][cellX + 1] == enemy)
                            && (occupancy[cellY - doubleStep][cellX + 2] == 0)) {
                        vNew.addElement(extendPath(path, (cellY - doubleStep) * 11 + cellX + 2,
                                (cellY - forward) * 11 + cellX + 1));
                    } else if (path[0].length > 1) {
                        // Any direction that cannot continue records a path that has already moved
                        // as finished, so results can hold a chain's shorter prefixes and the same
                        // path twice.
                        vResult.addElement(path);
                    }
                } else {
                    vResult.addElement(extendPath(path, (cellY - forward) * 11 + cellX + 1, 0));
                }

                if (!(occupancy[cellY - forward][cellX - 1] == 0)
                        || !(last == 0)) {
                    if ((occupancy[cellY - forward][cellX - 1] == enemy)
                            && (occupancy[cellY - doubleStep][cellX - 2] == 0)) {
                        vNew.addElement(extendPath(path, (cellY - doubleStep) * 11 + cellX - 2,
                                (cellY - forward) * 11 + cellX - 1));
                    } else if (path[0].length > 1) {
                        vResult.addElement(path);
                    }
                } else {
                    vResult.addElement(extendPath(path, (cellY - forward) * 11 + cellX - 1, 0));
                }

                vNew.removeElementAt(0);
            } else {
                int dir;
                for (dir = 0; dir < 4; ++dir) {
                    // Only directions still set in the mask are tried.
                    if ((path[2][0] & (1 << dir)) != 0) {
                        byte dx = dirX[dir];
                        byte dy = dirY[dir];
                        // 0: sliding before a capture, 1: sliding after a capture, 2: done
                        int phase = 0;
                        // Walks the ray one cell at a time. Phase 0 is before a capture on this
                        // ray, phase 1 is after one, and 2 stops the walk.
                        while (phase < 2) {
                            byte cell = (byte) ((cellY + dy) * 11 + cellX + dx);
                            byte content = occupancy[cellY + dy][cellX + dx];
                            // On the first leg every empty cell along the ray is a finished single
                            // move. On later legs, empty cells in phase 0 are passed over without
                            // being recorded.
                            if ((content == 0)
                                    && (phase == 0)
                                    && (last == 0)) {
                                vResult.addElement(extendPath(path, cell, 0));
                            } else if ((content == 0) && (phase == 1)) {
                                // After a capture, each empty landing cell further along is queued
                                // as its own continuation, with the reverse direction blocked.
                                byte[][] branch = extendPath(path, cell, 0);
                                branch[2][0] = (byte) (15 ^ (1 << (3 - dir)));
                                vNew.addElement(branch);
                            } else if (content == own || content == -1) {
                                if (last > 0) {
                                    vResult.addElement(path);
                                }

                                phase = 2;
                                continue;
                            } else if (content == enemy) {
                                // Looks at the cell past the enemy. A non-empty landing, or a
                                // second enemy after one was already jumped on this ray, ends the
                                // ray.
                                dy = (byte) (dy + dirY[dir]);
                                dx = (byte) (dx + dirX[dir]);
                                if (!(occupancy[cellY + dy][cellX + dx] == 0)
                                        || !(phase <= 0)) {
                                    phase = 2;
                                    continue;
                                } else if (App.containsByte(path[1], cell)) {
                                    // If App.containsByte reports this cell in row 1, the path is
                                    // recorded as finished at that point.
                                    vResult.addElement(path);
                                    phase = 2;
                                    continue;
                                } else {
                                    // Branches made later from path copy its row 1, so writing the
                                    // captured cell here makes them record the capture too.
                                    path[1][last] = cell;
                                    byte[][] jump = extendPath(path, (cellY + dy) * 11 + cellX + dx, cell);
                                    // Clears the reverse direction's bit; for example a jump in
                                    // direction 0 gives 15^8=7.
                                    jump[2][0] = (byte) (15 ^ (1 << (3 - dir)));
                                    vNew.addElement(jump);
                                    phase = 1;
                                }
                            }

                            dy = (byte) (dy + dirY[dir]);
                            dx = (byte) (dx + dirX[dir]);
                        }
                    }
                }

                vNew.removeElementAt(0);
            }
        }

        // copyInto replaces each inner array with the stored path.
        byte[][][] result = new byte[vResult.size()][3][];
        vResult.copyInto(result);
        pathMask = -1;

        int maxLen = 0;
        for (int k = 0; k < result.length; k++) {
            if (result[k][0] != null && result[k][0].length > maxLen) {
                maxLen = result[k][0].length;
            }
        }

        vNew.removeAllElements();
        vResult.removeAllElements();

        // moveSequence is sized to hold the longest path found.
        moveSequence = new byte[maxLen];
        return result;
    }

    private static byte[][] extendPath(byte[][] path, int cellIndex, int stepFlag) {
        byte len = (byte) path[0].length;
        // Rows 0 and 1 are copied and the new cell and flag appended. Row 2 gets the old mask only
        // in its new last slot, so its index 0 is 0 unless a king caller overwrites it before
        // queuing.
        byte[][] extended = new byte[3][len + 1];

        int i;
        for (i = 0; i < len; ++i) {
            extended[0][i] = path[0][i];
            extended[1][i] = path[1][i];
        }

        extended[0][len] = (byte) cellIndex;
        extended[1][len] = (byte) stepFlag;
        extended[2][len] = path[2][0];
        return extended;
    }

    private boolean hasNextStep(int stepIndex) {
        // Returns true if any allowed path has a cell after stepIndex, meaning the move stopped
        // short of it.
        for (int i = candidatePaths.length - 1; i >= 0; i--) {
            if ((pathMask & (1 << i)) != 0
                    && stepIndex + 1 < candidatePaths[i][0].length) {
                return true;
            }
        }

        return false;
    }

    private void drawPiece(javax.a.a.e g, int player, int piece) {
        byte posX = (byte) (pieces[player][piece][0] - 2);
        byte posY = (byte) (pieces[player][piece][1] - 2);
        int drawX = originX + (posX * 26);
        int drawY = originY + (posY * 26);
        // Piece state 1 shows only in the second half of each frame cycle, state 2 slides, and
        // state 3 (captured) is not drawn.
        byte state = pieceStates[player][piece];

        switch (state) {
            case 1:
                if (frameCounter <= (frameLimit >> 1)) {
                    return;
                }

                break;

            case 2:
                // Draws at the current offset and then advances it. Each axis stops once it
                // reaches or passes its target; a one-cell step of 26 pixels at 3 per frame takes
                // 9 frames.
                drawX += slideX;
                drawY += slideY;
                slideX += stepX;
                slideY += stepY;
                if (!(stepX > 0)
                        || !(slideX >= targetX)) {
                    if (!(stepX < 0)
                            || !(slideX <= targetX)) {
                    } else {
                        stepX = 0;
                    }
                } else {
                    stepX = 0;
                }

                if (!(stepY > 0)
                        || !(slideY >= targetY)) {
                    if (!(stepY < 0)
                            || !(slideY <= targetY)) {
                    } else {
                        stepY = 0;
                    }
                } else {
                    stepY = 0;
                }

                if (stepX == 0
                        && stepY == 0) {
                    // Case 2 uses side and selectedPiece, not the parameters, because only the
                    // selected piece of the side to move slides. Occupancy is cleared before the
                    // cell changes and set again after.
                    setOccupied(false, side, selectedPiece);
                    pieces[side][selectedPiece][0] = (byte) (moveSequence[stepIndex] % 11);
                    pieces[side][selectedPiece][1] = (byte) (moveSequence[stepIndex] / 11);
                    setOccupied(true, side, selectedPiece);
                    // Continues with the next chosen cell until moveIndex is reached.
                    if (stepIndex < moveIndex) {
                        stepIndex++;
                        startMove();
                    } else {
                        // The piece is crowned only if its final cell is marked with its side+1;
                        // cells passed earlier in the chain do not count.
                        if (crownRows[pieces[side][selectedPiece][1]][pieces[side][selectedPiece][0]] == side + 1) {
                            pieceSprites[side][selectedPiece] = (byte) (3 + side);
                        }
                        pieceStates[side][selectedPiece] = 0;
                        flagSkippedCapture();
                    }
                }

                break;

            case 3:
                return;
        }

        boolean isKing = pieceSprites[player][piece] >= 3;
        if (!(isKing)) {
            this.sprites[0].drawFrame(g, pieceSprites[player][piece], drawX, drawY, 0);
            // Ordinary side 1 pieces show an overlay frame while idleTimers[piece][0] counts down.
            // When it runs out, a roll of 5 to 8 from App.randomInt(1500) starts a 10-frame
            // overlay using that roll as the frame.
            if (player == 1) {
                --idleTimers[piece][0];
                if (idleTimers[piece][0]
                        > 0) {
                    this.sprites[0].drawFrame(g, idleTimers[piece][1], drawX, drawY, 0);
                } else {
                    int roll;
                    switch (roll = App.randomInt(1500)) {
                        case 5:
                        case 6:
                        case 7:
                        case 8: {
                            idleTimers[piece][1] = (byte) roll;
                            idleTimers[piece][0] = 10;
                            break;
                        }

                        default:
                            idleTimers[piece][0] = 0;
                            break;
                    }
                }
            }
        } else {
            // A crowned sprite's frame is its sprite number plus the offset that startMove picks
            // from the vertical direction.
            this.sprites[0].drawFrame(g, pieceSprites[player][piece] + frameOffsets[player][piece], drawX, drawY, 0);
        }
    }

    private void flagSkippedCapture() {
        // Sets the 20-frame pause that state 4 waits out before any removal flash.
        delayTimer = 20;
        byte posX = pieces[side][selectedPiece][0];
        byte posY = pieces[side][selectedPiece][1];

        // If the moved piece was not one that could capture, the first piece in captureMask
        // becomes selectedPiece and is flashed and removed in state 4. When captureMask is 0,
        // nothing is removed.
        if (!((captureMask & (1 << selectedPiece)) != 0)) {
            for (byte k = 0; k < pieces[0].length; ++k) {
                if ((captureMask & (1 << k)) != 0) {
                    selectedPiece = k;
                    hasCaptured = true;
                    flashX = pieces[side][selectedPiece][0];
                    flashY = pieces[side][selectedPiece][1];
                    flashFrame = 0;
                    break;
                }
            }
        } else if (!(hasCaptured) || hasNextStep(stepIndex)) {
            // A piece that could capture is flashed and removed if it captured nothing, or if it
            // stopped while an allowed path went further.
            flashFrame = 0;
            flashX = posX;
            flashY = posY;
        }

        state = 4;
    }

    public final boolean activate() {
        state = 1;
        stepIndex = 0;
        moveIndex = 0;
        // The search starts from the piece this side picked last time.
        selectedPiece = lastSelected[side];
        cursorX = pieces[side][selectedPiece][0];
        cursorY = pieces[side][selectedPiece][1];

        movableMask = 0;
        captureMask = 0;

        byte i;
        // Builds paths for each live piece. A piece gets a movableMask bit if it has any path, and
        // a captureMask bit if any of its paths has a nonzero row 1 entry.
        for (i = 0; i < pieces[0].length; ++i) {
            if (pieceStates[side][i] != 3) {
                this.clearPaths();
                candidatePaths = buildPaths(side, i);
                if (candidatePaths != null && candidatePaths.length > 0) {
                    movableMask |= (1 << i);
                    for (int path = candidatePaths.length - 1; path >= 0; path--) {
                        for (int step = candidatePaths[path][1].length - 1; step >= 0; step--) {
                            if (candidatePaths[path][1][step]
                                    != 0) {
                                captureMask |= (1 << i);
                                break;
                            }
                        }
                    }
                }
            }
        }

        // No legal move: piecesLeft drops to 0, state goes idle, and false is returned.
        if (movableMask == 0) {
            piecesLeft = 0;
            state = 0;
            selectedPiece = 0;

            if (pieceStates[side][selectedPiece] != 3) {
                pieceStates[side][selectedPiece] = (0);
            }
            return false;
        }

        // Moves cyclically to the next movable piece; this ends because movableMask has at least
        // one of bits 0..7 set.
        while ((movableMask & (1 << selectedPiece)) == 0) {
            ++selectedPiece;
            if (selectedPiece > 7) {
                selectedPiece = 0;
            }
            cursorX = pieces[side][selectedPiece][0];
            cursorY = pieces[side][selectedPiece][1];
        }

        // The scan left candidatePaths, pathMask and moveSequence set for the last piece it looked
        // at, so they are rebuilt for the selected one.
        this.clearPaths();
        candidatePaths = buildPaths(side, selectedPiece);
        hasCaptured = false;
        return true;
    }

    private void startMove() {
        state = 3;
        // The offset from the current cell to the target cell. Example: step 0 targets the start
        // cell, so dx=dy=0, stepX=stepY=-3, and drawPiece finishes that step on its first frame.
        byte dx = (byte) (moveSequence[stepIndex] % 11 - pieces[side][selectedPiece][0]);
        byte dy = (byte) (moveSequence[stepIndex] / 11 - pieces[side][selectedPiece][1]);
        targetX = (short) (dx * 26);
        targetY = (short) (dy * 26);
        slideX = 0;
        slideY = 0;
        pieceStates[side][selectedPiece] = 2;
        if (targetX > 0) {
            stepX = 3;
        } else {
            stepX = -3;
        }
        if (targetY > 0) {
            stepY = 3;
        } else {
            stepY = -3;
        }
        // The capture is done when the slide starts, so the enemy's occupancy is cleared before
        // the piece passes over it.
        moveToward(dx, dy);
        // The king frame offset depends on the step's vertical direction and the side.
        if (dy > 0) {
            frameOffsets[side][selectedPiece] = (byte) (side == 0 ? 10 : 0);
        } else {
            frameOffsets[side][selectedPiece] = (byte) (side == 0 ? 0 : 10);
        }
    }

    private void moveToward(int dx, int dy) {
        byte posX = pieces[side][selectedPiece][0];
        byte posY = pieces[side][selectedPiece][1];
        // Walks the diagonal toward the target and takes the first enemy met, then stops. Example:
        // a jump from (4,8) to (6,6) has dx=2, dy=-2 and checks (5,7) and then (6,6).
        byte stepX = (byte) (dx > 0 ? 1 : -1);
        byte stepY = (byte) (dy > 0 ? 1 : -1);
        byte enemy = (byte) (side == 0 ? 2 : 1);

        while (dx != 0) {
            posX += stepX;
            posY += stepY;
            if (occupancy[posY][posX] == enemy) {
                // A step that captures counts as having captured for flagSkippedCapture.
                hasCaptured = true;
                flashFrame = 0;
                flashX = posX;
                flashY = posY;
                capturePiece(enemy - 1, posX, posY);
                return;
            }

            if (dx > 0) {
                --dx;
            } else {
                ++dx;
            }
        }
    }

    private void capturePiece(int player, int x, int y) {
        for (int k = 0; k < 8; ++k) {
            // Every live piece of player on (x,y) is marked captured, counted and cleared from
            // occupancy.
            if (pieces[player][k][0] == x && pieces[player][k][1] == y && pieceStates[player][k] != 3) {
                ++captureCounts[player];
                pieceStates[player][k] = 3;
                setOccupied(false, player, k);
            }
        }
    }

    private void setOccupied(boolean occ, int player, int piece) {
        // Writes side+1 or 0 at the piece's current cell, so it has to be called before
        // coordinates change when clearing and after when setting.
        occupancy[pieces[player][piece][1]][pieces[player][piece][0]] = (byte) (occ ? player + 1 : 0);
    }

    private int scorePath(byte[][] path, boolean king, int piece) {
        int total = 0;
        int last = path[1].length - 1;
        int k = last;
        // Each nonzero row 1 entry adds 2000, so captures outweigh position.
        while (k >= 0) {
            if (path[1][k] != 0) {
                total += 2000;
            }

            --k;
        }

        if(difficulty > 0) {
            // At difficulty 1 and above, the table value at the last cell is added, times 2 for a
            // king and times 100 for a man.
            total += king ? scoreTable[path[0][last]] * 2 : scoreTable[path[0][last]] * 100;
        }

        if(difficulty >= 2) {
            byte cell = path[0][last];
            byte cellX = (byte) (cell % 11);
            byte cellY = (byte) (cell / 11);
            // Side 1's piece is lifted while its destination is tested, so its old square neither
            // blocks nor counts in the rays.
            setOccupied(false, 1, piece);
            boolean trapped = isTrapped(cellX, cellY);
            setOccupied(true, 1, piece);
            if(trapped) {
                total -= 1000;
            }
        }

        return total;
    }

    private boolean isTrapped(int x, int y) {
        for (int dir = 0; dir < 4; ++dir) {
            byte dx = 0;
            byte dy = 0;
            // Returns false at once when (x,y) is occupied, since this test does not change
            // between directions.
            if (occupancy[y][x] == 0) {
                byte steps = 0;
                byte content;
                // Walks each ray to the first non-empty cell. The border's -1 ends the walk.
                do {
                    dx += dirX[dir];
                    dy += dirY[dir];
                    content = occupancy[y + dy][x + dx];
                    steps++;
                } while (content == 0);
                // A side 0 piece right next to the square in direction 2 or 3 (larger y) returns
                // true.
                if (steps == 1 && content == 1 && dir > 1) {
                    return true;
                }
                // A side 0 piece further along any ray returns true only if its sprite is 3, a
                // crowned side 0 piece.
                if (steps > 1 && content == 1
                        && pieceSprites[0][this.findPiece(0, x + dx, y + dy)] == 3) {
                    return true;
                }
            }
        }

        return false;
    }

    private int bestPathIndex(boolean king, int piece) {
        int bestScore = 0;
        int bestIndex = 0;
        int k = candidatePaths.length - 1;
        // Scans from the last path down with a strict comparison, so among equal scores the
        // highest index wins. If no score is above 0, index 0 is returned.
        while (k >= 0) {
            int value = this.scorePath(candidatePaths[k], king, piece);
            if (value > bestScore) {
                bestIndex = k;
                bestScore = value;
            }

            --k;
        }

        return bestIndex;
    }

    public final void autoPlay() {
        int[] scores = new int[8];
        int best = -20000;
        for (int piece = 0; piece < 8; ++piece) {
            boolean isKing = false;
            if (pieceSprites[side][piece] == 3 || pieceSprites[side][piece] == 4) {
                isKing = true;
            }
            movingKing = isKing;

            // The state check, setOccupied and the neighbour test use side 1, while buildPaths and
            // the sprites use side.
            if (pieceStates[1][piece] != 3) {
                this.clearPaths();
                candidatePaths = buildPaths(side, piece);

                int bestIdx = -1;
                // bestIdx only records that the piece has at least one path; the path actually
                // scored comes from bestPathIndex.
                if (candidatePaths != null && candidatePaths.length != 0) {
                    int longest = 0;
                    for (int k = candidatePaths.length - 1; k >= 0; k--) {
                        if (candidatePaths[k][0].length > longest) {
                            longest = candidatePaths[k][0].length;
                            bestIdx = k;
                        }
                    }
                }

                if (bestIdx >= 0) {
                    scores[piece] += this.scorePath(this.candidatePaths[this.bestPathIndex(movingKing, piece)], movingKing, piece);

                    setOccupied(false, 1, piece);
                    // At difficulty 3 and above, a piece whose current square passes isTrapped
                    // gets +1000, which favours moving it.
                    if (difficulty >= 3 && isTrapped(pieces[side][piece][0], pieces[side][piece][1])) {
                        scores[piece] += 1000;
                    }
                    setOccupied(true, 1, piece);

                    // At difficulty 4, each diagonal neighbour holding side 1's code is tested
                    // with both pieces lifted, and a hit adds 1000.
                    if (difficulty == 4) {
                        byte px = pieces[side][piece][0];
                        byte py = pieces[side][piece][1];
                        boolean danger = false;
                        setOccupied(false, 1, piece);
                        for (int d = 0; d < 4; d++) {
                            if (occupancy[py + dirY[d]][px + dirX[d]] == 2) {
                                // The neighbour is lifted too while its square is tested.
                                occupancy[py + dirY[d]][px + dirX[d]] = 0;
                                danger |= isTrapped(px + dirX[d], py + dirY[d]);
                                occupancy[py + dirY[d]][px + dirX[d]] = 2;
                            }
                        }
                        setOccupied(true, 1, piece);
                        if (danger) {
                            scores[piece] += 1000;
                        }
                    }
                    // Before turn 4 every movable piece scores exactly 1000, so the random pick
                    // below chooses evenly among them.
                    if (turn < 4) {
                        scores[piece] = 1000;
                        best = 1000;
                    }
                } else {
                    // Pieces without a path, or already captured, get -10000 and so can never be
                    // picked.
                    scores[piece] = -10000;
                }
            } else {
                scores[piece] = -10000;
            }

            if (best < scores[piece]) {
                best = scores[piece];
            }
        }

        // best stays below -9000 only when no piece can move, and the turn then ends with
        // piecesLeft at 0.
        if (best < -9000) {
            piecesLeft = 0;
            state = 0;
            App.game.setState(GameScreen.STATE_AFTER_MOVE);
            return;
        }

        // Starts at a random piece and moves cyclically to the first one whose score equals best.
        int pick = App.randomInt(8);
        while (scores[pick] < best) {
            ++pick;
            if (pick > 7) {
                pick = 0;
            }
        }

        selectedPiece = (byte) pick;
        movingKing = pieceSprites[side][selectedPiece] == 3 || pieceSprites[side][selectedPiece] == 4;
        // Rebuilds the chosen piece's paths, because the loop left candidatePaths set for the last
        // piece it scanned.
        candidatePaths = buildPaths(side, selectedPiece);
        int pathIndex = bestPathIndex(movingKing, selectedPiece);
        moveSequence = candidatePaths[pathIndex][0];
        // stepIndex 1 skips the start cell. Because pathMask keeps only the chosen path,
        // hasNextStep finds nothing beyond it when the move ends.
        stepIndex = 1;
        moveIndex = (byte) (moveSequence.length - 1);
        pathMask = (1 << pathIndex);
        startMove();
    }
}
