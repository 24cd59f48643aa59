/*
 * Runs a tic-tac-toe game on BoardScreen's shared state (side, turn, difficulty, result,
 * piecesLeft, sprites). Cells are numbered 0 to 8 row by row; board holds 0 for empty or player +
 * 1, and history records each player's cells in move order. Both players move through a per-player
 * cursor and onSelect. autoPlay chooses side 1's cell by trying a winning cell, then a blocking
 * cell, then a scripted pattern, depending on difficulty. checkResult reports a completed line in
 * result, and reset must run before each game to clear the board, counters and pattern choice.
 */
package unnamed;

import app.App;

import java.util.Random;

public final class TicTacToeScreen extends BoardScreen {
    private byte[][] board;
    /**
     * Per-cell count of paints left for the current idle animation frame.
     */
    private byte[][] animTimers;
    /**
     * Per-cell idle frame drawn over the piece; 0 means none.
     */
    private byte[][] animFrames;
    private Random random;
    /**
     * Each player's cursor cell, 0 to 8.
     */
    private byte[] cursor;
    /**
     * Index of the pattern the computer opens with, rolled again on each reset.
     */
    private byte opening;
    /**
     * history[player][n] is that player's n-th cell, written by onSelect at turn >> 1.
     */
    private byte[][] history;
    private byte[][] patterns;
    /**
     * Left x of the board; cells sit 92 pixels apart.
     */
    private byte boardX;

    public TicTacToeScreen() {
        this.random = new Random();
        // three-cell move sequences the computer follows on hard levels
        this.patterns = new byte[][]{{0, 6, 8}, {0, 8, 6}, {0, 8, 2}, {0, 2, 8}, {2, 6, 0}, {2, 0, 6}, {2, 6, 8}, {2, 8, 6}, {6, 2, 0}, {6, 0, 2}, {6, 2, 8}, {6, 8, 2}, {8, 0, 2}, {8, 0, 6}, {8, 2, 0}, {8, 2, 6}, {6, 7, 4}, {0, 1, 4}, {2, 5, 4}, {8, 7, 4}, {6, 4, 7}, {0, 4, 1}, {2, 4, 5}, {8, 4, 7}};
        this.level = 0;
        this.cursor = new byte[2];
        // reset builds the board arrays, so it must run before paint or any move.
        this.reset();
    }

    @Override
    public final void loadAssets() {
        super.loadAssets();
        final int bottom = this.offsetY + this.background.b();
        // How far the background's bottom passes javax.a.a.c.h() less a 14-pixel margin.
        int overflow = bottom - javax.a.a.c.h() - 14;
        // Limits the shift: offsetY rises by the smaller of overflow and 24, so an overflow of 30
        // still moves it only 24.
        int steps = 24;
        // move the board up by at most 24 pixels so it fits on the screen
        while (overflow > 0 && steps > 0) {
            --overflow;
            --this.offsetY;
            --steps;
        }
        this.overlay = Assets.loadImage("/selector0.png");
        // Places the board 93 pixels left of half of javax.a.a.c.i(), with columns at boardX,
        // boardX + 92 and boardX + 184.
        this.boardX = (byte)((javax.a.a.c.i() >> 1) - 93);
    }

    @Override
    public final void paint(final javax.a.a.e g) {
        super.paint(g);
        // The first row sits 41 below offsetY, and rows step by 92.
        int y = this.offsetY + 41;
        // blinking selector over the current player's cursor cell
        if (this.awaitingMove && this.frameIndex > (this.frameCount >> 1)) {
            final byte pos = this.cursor[this.side];
            // pos 5 is column 2, row 1, so the selector goes to boardX + 184 and 92 pixels below
            // the first row, raised by half the overlay height less 2.
            g.a(this.overlay, this.boardX + pos % 3 * 92, this.offsetY + 41 + pos / 3 * 92 - (this.overlay.b() >> 1) + 2, 17);
        }
        for (int i = 0; i < 3; ++i) {
            int x = this.boardX;
            for (int j = 0; j < 3; ++j) {
                byte piece;
                // Empty cells give -1 and are skipped; 0 and 1 pick the sprite for player 0 or 1.
                if ((piece = (byte)(this.board[i][j] - 1)) >= 0) {
                    this.sprites[piece].drawFrame(g, 1, x, y, 0);
                    // result 1 is a line of player 0's marks, so player 0's pieces get frame 6 and
                    // player 1's get frame 5; result 2 swaps them.
                    if (this.result == 1) {
                        if (piece == 0) {
                            this.sprites[0].drawFrame(g, 6, x, y, 0);
                        }
                        else {
                            this.sprites[1].drawFrame(g, 5, x, y, 0);
                        }
                    }
                    else if (this.result == 2) {
                        if (piece == 0) {
                            this.sprites[0].drawFrame(g, 5, x, y, 0);
                        }
                        else {
                            this.sprites[1].drawFrame(g, 6, x, y, 0);
                        }
                    }
                    else {
                        // With no result yet, an idle frame, if any, is drawn over frame 1 until
                        // its timer runs out.
                        if (this.animFrames[i][j] > 0) {
                            this.sprites[piece].drawFrame(g, this.animFrames[i][j], x, y, 0);
                        }
                        if (this.animTimers[i][j] > 0) {
                            --this.animTimers[i][j];
                        }
                        else {
                            // occasionally start a short idle animation
                            byte frame;
                            // Only the low 8 bits survive the byte cast, so 3 values in 256 start
                            // frame 2, 3 or 4 for 10 paints; any other value ends the idle frame.
                            switch (frame = (byte)(this.random.nextInt() & 0x3FF)) {
                                case 2:
                                case 3:
                                case 4: {
                                    this.animFrames[i][j] = frame;
                                    this.animTimers[i][j] = 10;
                                    break;
                                }
                                default: {
                                    this.animFrames[i][j] = 0;
                                    break;
                                }
                            }
                        }
                    }
                }
                x += 92;
            }
            y += 92;
        }
    }

    public final void reset() {
        this.board = new byte[3][3];
        this.animTimers = new byte[3][3];
        this.animFrames = new byte[3][3];
        this.piecesLeft = 9;
        this.result = 0;
        // Pattern for the computer's first move in this game.
        this.opening = (byte)App.randomInt(24);
        // Up to five cells per player, one slot per pair of turns.
        this.history = new byte[2][5];
    }

    public final void autoPlay() {
        // Difficulty 0 goes straight to a random cell; each higher level adds a step that is tried
        // first.
        if (this.difficulty > 0) {
            // take a cell that wins
            for (byte b = 0; b < 9; ++b) {
                if (this.board[b / 3][b % 3] == 0) {
                    // Probes the cell and clears it before acting, so the board changes only
                    // through onSelect; each probe also rewrites result through checkResult.
                    this.board[b / 3][b % 3] = 2;
                    final boolean wins = this.checkResult();
                    this.board[b / 3][b % 3] = 0;
                    if (wins) {
                        this.cursor[1] = b;
                        this.onSelect(1);
                        return;
                    }
                }
            }
            if (this.difficulty > 1) {
                // block a cell where the opponent would win
                for (byte b = 0; b < 9; ++b) {
                    if (this.board[b / 3][b % 3] == 0) {
                        // Same probe with player 0's mark: a cell that would complete their line
                        // is taken to block it.
                        this.board[b / 3][b % 3] = 1;
                        final boolean blocks = this.checkResult();
                        this.board[b / 3][b % 3] = 0;
                        if (blocks) {
                            this.cursor[1] = b;
                            this.onSelect(1);
                            return;
                        }
                    }
                }
                if (this.difficulty > 2) {
                    byte cell = -1;
                    // Turns 0, 2 and 4 follow a pattern: the opening cell, then the next cells
                    // after the computer's own earlier moves. At difficulty 4, turns 1 and 3
                    // answer the opponent's moves through matchOpponent. Other turns leave cell at
                    // -1.
                    switch (this.turn) {
                        case 0: {
                            cell = this.patterns[this.opening][0];
                            break;
                        }
                        case 1: {
                            if (this.difficulty == 4) {
                                cell = this.matchOpponent(0);
                                break;
                            }
                            break;
                        }
                        case 2: {
                            cell = this.continuePattern(0);
                            break;
                        }
                        case 3: {
                            if (this.difficulty == 4) {
                                cell = this.matchOpponent(1);
                                break;
                            }
                            break;
                        }
                        case 4: {
                            cell = this.continuePattern(1);
                            break;
                        }
                    }
                    if (cell >= 0) {
                        this.cursor[1] = cell;
                        // An occupied pattern cell makes onSelect fail, and play falls through to
                        // the print and the random choice.
                        if (this.onSelect(1)) {
                            return;
                        }
                    }
                    System.out.println("Tirada: " + this.turn + "   Casilla: " + cell);
                }
            }
        }
        // fall back to a random free cell
        int randomCell;
        // Retries until onSelect finds an empty cell, so at least one free cell is needed or the
        // loop never ends.
        do {
            randomCell = App.randomInt(9);
            this.cursor[1] = (byte)randomCell;
        } while (!this.onSelect(1));
    }

    /**
     * Sets bit i for every pattern that begins with the opponent's recorded moves, then returns
     * the cell after step of a matching pattern, or of a random pattern when none match. All 24
     * pattern bits fit in the int mask.
     */
    private byte matchOpponent(final int step) {
        int mask = 0;
        for (int i = this.patterns.length - 1; i >= 0; --i) {
            switch (step) {
                case 0:
                    if (this.history[0][0] == this.patterns[i][0]) {
                        mask |= 1 << i;
                        break;
                    }
                    break;
                case 1:
                    if (this.history[0][0] == this.patterns[i][0] && this.history[0][1] == this.patterns[i][1]) {
                        mask |= 1 << i;
                        break;
                    }
                    break;
            }
        }
        // With no match the random index is used as it is. Example: matches at 5 and 17 with a
        // start of 10 give 17; a start of 20 wraps past 23 to 0 and stops at 5.
        byte index = (byte)App.randomInt(24);
        if (mask != 0) {
            // from a random start, find the next matching pattern
            while ((mask & 1 << index) == 0x0) {
                if (++index > 23) {
                    index = 0;
                }
            }
        }
        return this.patterns[index][step + 1];
    }

    /**
     * Works like matchOpponent but matches the computer's own history[1] and also requires the
     * pattern's next cell to be empty, so a matched result is always playable; the random fallback
     * may not be.
     */
    private byte continuePattern(final int step) {
        int mask = 0;
        for (int i = this.patterns.length - 1; i >= 0; --i) {
            switch (step) {
                case 0:
                    if (this.history[1][0] == this.patterns[i][0] && this.board[this.patterns[i][1] / 3][this.patterns[i][1] % 3] == 0) {
                        mask |= 1 << i;
                        break;
                    }
                    break;
                case 1:
                    if (this.history[1][0] == this.patterns[i][0] && this.history[1][1] == this.patterns[i][1] && this.board[this.patterns[i][2] / 3][this.patterns[i][2] % 3] == 0) {
                        mask |= 1 << i;
                        break;
                    }
                    break;
            }
        }
        byte index = (byte)App.randomInt(24);
        if (mask != 0) {
            // from a random start, find the next matching pattern
            while ((mask & 1 << index) == 0x0) {
                if (++index > 23) {
                    index = 0;
                }
            }
        }
        return this.patterns[index][step + 1];
    }

    public final void moveCursor(final int dx, final int dy) {
        // Side 1's cursor ignores input while locked.
        if (this.locked && this.side == 1) {
            return;
        }
        this.cursor[this.side] += (byte)dx;
        // wrap around within the row
        if (dx > 0 && this.cursor[this.side] % 3 == 0) {
            this.cursor[this.side] -= 3;
        }
        else if (dx < 0 && (this.cursor[this.side] + 1) % 3 == 0) {
            this.cursor[this.side] += 3;
        }
        // Vertical moves wrap through the 9 cells: cell 7 moved down gives 10, then 1; cell 1
        // moved up gives -2, then 7.
        this.cursor[this.side] += (byte)(dy * 3);
        // wrap around within the column
        if (this.cursor[this.side] > 8) {
            this.cursor[this.side] -= 9;
        }
        if (this.cursor[this.side] < 0) {
            this.cursor[this.side] += 9;
        }
    }

    public final boolean onSelect(final int player) {
        final byte cell = this.cursor[player];
        // Only an empty cell is taken; otherwise nothing changes and false is returned. It neither
        // checks for a line nor advances turn; on turn 3 it writes history slot 1.
        if (this.board[cell / 3][cell % 3] == 0) {
            this.board[cell / 3][cell % 3] = (byte)(player + 1);
            --this.piecesLeft;
            this.history[player][this.turn >> 1] = cell;
            return true;
        }
        return false;
    }

    public final boolean checkResult() {
        return this.checkLine(this.board);
    }

    /**
     * Checks rows, then columns, then both diagonals through the centre; the > 0 tests keep empty
     * lines from counting. result is reset to 0 and then set by the first full line found.
     */
    private boolean checkLine(final byte[][] cells) {
        // A full board with no line returns false and leaves result at 0.
        this.result = 0;
        for (int i = 0; i < 3; ++i) {
            if (cells[i][0] == cells[i][1] && cells[i][1] == cells[i][2] && cells[i][0] > 0) {
                if (cells[i][0] == 1) {
                    this.result = 1;
                }
                else {
                    this.result = 2;
                }
                return true;
            }
        }
        for (int j = 0; j < 3; ++j) {
            if (cells[0][j] == cells[1][j] && cells[1][j] == cells[2][j] && cells[0][j] > 0) {
                if (cells[0][j] == 1) {
                    this.result = 1;
                }
                else {
                    this.result = 2;
                }
                return true;
            }
        }
        if (((cells[0][0] == cells[1][1] && cells[1][1] == cells[2][2]) || (cells[0][2] == cells[1][1] && cells[1][1] == cells[2][0])) && cells[1][1] > 0) {
            if (cells[1][1] == 1) {
                this.result = 1;
            }
            else {
                this.result = 2;
            }
            return true;
        }
        return false;
    }
}
