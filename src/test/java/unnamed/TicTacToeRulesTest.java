/*
 * Checks tic-tac-toe's rules and computer moves by calling TicTacToeScreen's methods directly,
 * without the game loop. Cells are numbered row * 3 + column, and a mark is the player's number +
 * 1, so the computer's mark is 2. place() steers a side's cursor with moveCursor and then calls
 * onSelect. computerMove() runs autoPlay and finds the one cell that changed to 2. bestMove is a
 * full game-tree search, also used by the story test to play without losing.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TicTacToeRulesTest {

    /**
     * These are the eight winning triples of cell numbers: three rows, three columns and two
     * diagonals.
     */
    private static final int[][] LINES = {{0, 1, 2}, {3, 4, 5}, {6, 7, 8}, {0, 3, 6}, {1, 4, 7}, {2, 5, 8},
            {0, 4, 8}, {2, 4, 6}};

    /** The cell where player 1 does best against any answer. */
    static int bestMove(final byte[][] board) {
        // A starting bestScore of -2 is below any outcome, so the first free cell is always taken.
        // Ties keep the lowest cell, and a full board returns -1.
        int best = -1, bestScore = -2;
        for (int cell = 0; cell < 9; cell++) {
            if (board[cell / 3][cell % 3] == 0) {
                board[cell / 3][cell % 3] = 1;
                // The value is scored for player 2 to move and negated to get player 1's outcome.
                // For example, with 1s at cells 0 and 1, trying cell 2 completes the top row, so
                // value returns -1 and the score is 1.
                final int score = -value(board, 2);
                // Each trial mark is cleared again, so the caller's board ends as it started.
                board[cell / 3][cell % 3] = 0;
                if (score > bestScore) {
                    bestScore = score;
                    best = cell;
                }
            }
        }
        return best;
    }

    /** The outcome for the player to move: 1 a win, 0 a draw, -1 a loss. */
    private static int value(final byte[][] board, final int player) {
        for (final int[] line : LINES) {
            final byte a = board[line[0] / 3][line[0] % 3];
            if (a != 0 && a == board[line[1] / 3][line[1] % 3] && a == board[line[2] / 3][line[2] % 3]) {
                // A finished line decides before any move is tried. It is a loss for the player to
                // move when the line belongs to the other player.
                return a == player ? 1 : -1;
            }
        }
        int best = -2;
        for (int cell = 0; cell < 9; cell++) {
            if (board[cell / 3][cell % 3] == 0) {
                board[cell / 3][cell % 3] = (byte) player;
                best = Math.max(best, -value(board, 3 - player));
                board[cell / 3][cell % 3] = 0;
            }
        }
        // -2 remaining means no free cell and no line, which is a draw.
        return best == -2 ? 0 : best;
    }

    /** Moves player's cursor to cell with the cursor keys' moves, then places the mark. */
    private static boolean place(final TicTacToeScreen t, final int player, final int cell) {
        t.side = (byte) player;
        final byte[] cursor = GameDriver.get(t, "cursor");
        // The cursor first steps sideways until its column matches, then moveCursor(0, 1) changes
        // the row until the index equals cell.
        while (cursor[player] % 3 != cell % 3) {
            t.moveCursor(1, 0);
        }
        while (cursor[player] != cell) {
            t.moveCursor(0, 1);
        }
        return t.onSelect(player);
    }

    /** The computer moves at turn; returns the cell it took. */
    private static int computerMove(final TicTacToeScreen t, final int turn) {
        final byte[][] board = GameDriver.get(t, "board");
        int free = 0;
        for (int cell = 0; cell < 9; cell++) {
            // Each free cell sets its bit. For example, with cells 0 and 4 taken, free is 494,
            // binary 111101110. After autoPlay, only a cell whose bit was set can be the
            // computer's new mark.
            free |= board[cell / 3][cell % 3] == 0 ? 1 << cell : 0;
        }
        t.turn = turn;
        t.autoPlay();
        for (int cell = 0; cell < 9; cell++) {
            if ((free & 1 << cell) != 0 && board[cell / 3][cell % 3] == 2) {
                return cell;
            }
        }
        throw new AssertionError("the computer took no cell");
    }

    /** Whether some pattern of the computer's goes from cell first to cell second. */
    private static boolean follows(final int first, final int second) {
        // The patterns are read from a fresh screen. The pairs compared are a pattern's first and
        // second cells.
        for (final byte[] pattern : GameDriver.<byte[][]>get(new TicTacToeScreen(), "patterns")) {
            if (pattern[0] == first && pattern[1] == second) {
                return true;
            }
        }
        return false;
    }

    @Test
    void everyRowColumnAndDiagonalWinsForItsOwnerAndNothingElseDoes() {
        for (final int[] line : LINES) {
            for (int player = 0; player < 2; player++) {
                final TicTacToeScreen t = new TicTacToeScreen();
                for (final int cell : line) {
                    // No result may show before the third mark of the line. After it, result is
                    // player + 1 and 9 - 3 = 6 pieces are left.
                    assertFalse(t.checkResult());
                    assertTrue(place(t, player, cell));
                }
                assertTrue(t.checkResult());
                assertEquals(player + 1, t.result);
                assertEquals(6, t.piecesLeft);
            }
        }
        // Player 0 ends with marks on cells 0, 2 and 4, which form no line, so the board has no
        // result.
        final TicTacToeScreen mixed = new TicTacToeScreen();
        place(mixed, 0, 0);
        place(mixed, 1, 1);
        place(mixed, 0, 2);
        place(mixed, 0, 4);
        assertFalse(place(mixed, 1, 4), "a taken cell is refused");
        assertFalse(mixed.checkResult());
        assertEquals(0, mixed.result);
    }

    @Test
    void theComputerTakesAWinningCellFirstThenBlocksFromLevelTwo() {
        final TicTacToeScreen win = new TicTacToeScreen();
        win.difficulty = 1;
        // At difficulty 1, player 1 holds cells 3 and 4, so the computer completes that row on
        // cell 5 and result becomes 2.
        place(win, 0, 0);
        place(win, 0, 1);
        place(win, 1, 3);
        place(win, 1, 4);
        win.autoPlay();
        assertTrue(win.checkResult());
        assertEquals(2, win.result);
        assertFalse(place(win, 1, 5), "the computer took cell 5");

        final TicTacToeScreen block = new TicTacToeScreen();
        block.difficulty = 2;
        // At difficulty 2, player 0 holds cells 0 and 1, so the computer must block cell 2 instead
        // of moving elsewhere.
        place(block, 0, 0);
        place(block, 0, 1);
        place(block, 1, 4);
        block.autoPlay();
        assertFalse(block.checkResult());
        assertFalse(place(block, 0, 2), "the computer blocked cell 2");
    }

    @Test
    void fromLevelThreeTheComputerGoesOnWithItsPatternAndAtFourTakesTheOpponentsNextPatternCell() {
        // Twenty fresh games repeat each check.
        for (int game = 0; game < 20; game++) {
            final TicTacToeScreen own = new TicTacToeScreen();
            own.difficulty = 3;
            // At difficulty 3 the computer moves first, at turn 0, and player 0 takes the centre.
            // Its second move must follow a pattern from its first cell.
            final int first = computerMove(own, 0);
            place(own, 0, 4);
            assertTrue(follows(first, computerMove(own, 2)));

            final TicTacToeScreen answer = new TicTacToeScreen();
            answer.difficulty = 4;
            place(answer, 0, 0);
            // At difficulty 4, after player 0 takes cell 0, the reply must be a cell that some
            // pattern reaches from cell 0.
            assertTrue(follows(0, computerMove(answer, 1)));
        }
    }
}
