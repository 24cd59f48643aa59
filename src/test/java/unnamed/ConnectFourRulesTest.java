/*
 * Plays two-player connect four through GameDriver. Key taps move the drop column and drop pieces,
 * and the board's and game's fields are read by name. Every test waits for game state 4 before it
 * drops a piece. Saved records are deleted before and after each test, so no earlier run can
 * change the start.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.App;

import java.awt.event.KeyEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Connect four between two players, as free play runs it. */
class ConnectFourRulesTest {

    private GameDriver d;

    static int pieces(final GameDriver d) {
        int count = 0;
        // The grid is indexed by column, then by cell, and any nonzero byte counts as a piece.
        for (final byte[] column : d.<byte[][]>get(d.board(), "grid")) {
            for (final byte piece : column) {
                count += piece != 0 ? 1 : 0;
            }
        }
        return count;
    }

    @BeforeEach
    void start() {
        GameDriver.deleteRecords();
        d = new GameDriver();
        d.freePlay(2, 1);
        d.until(() -> d.gameState() == 4);
    }

    @AfterEach
    void stop() {
        d.close();
        GameDriver.deleteRecords();
    }

    /** The side to move drops a piece into column; returns that side. */
    private int drop(final int column) {
        final ConnectFourScreen board = d.board();
        final int side = board.side;
        // Steps the cursor one column per tap until it reaches the wanted column, from either
        // side.
        while (d.<Integer>get(board, "column") < column) {
            d.tap(KeyEvent.VK_RIGHT);
        }
        while (d.<Integer>get(board, "column") > column) {
            d.tap(KeyEvent.VK_LEFT);
        }
        final int before = pieces(d);
        d.tap(KeyEvent.VK_ENTER);
        // Done once a piece has landed and the game is either back in play or has ended the round.
        d.until(() -> pieces(d) > before && (d.gameState() == 4 || d.<Boolean>get(App.game, "roundOver")));
        return side;
    }

    /** Plays a round of drops; the last one must win it for its side. */
    private void round(final int... columns) {
        int side = -1;
        for (final int column : columns) {
            assertEquals(4, d.gameState(), "the round is still on");
            side = drop(column);
        }
        assertTrue(d.<Boolean>get(App.game, "roundOver"));
        // The result is the winning side plus one: side 0 gives 1, side 1 gives 2.
        assertEquals(side + 1, d.board().result);
        d.tap(KeyEvent.VK_ENTER);
        d.until(() -> d.gameState() == 4);
    }

    @Test
    void fourInARowWinsInEachDirection() {
        // The first mover fills column 0 four high; the next round wins with 1, 2, 3 and 4 along
        // the bottom row, and the last two win on the two diagonals.
        round(0, 1, 0, 1, 0, 1, 0);
        round(0, 1, 0, 2, 6, 3, 6, 4);
        round(0, 1, 1, 2, 2, 3, 2, 3, 3, 6, 3);
        round(6, 5, 5, 4, 4, 3, 4, 3, 3, 0, 3);
    }

    @Test
    void aFullColumnTakesNoMorePieces() {
        // Six drops fill column 0.
        for (int i = 0; i < 6; i++) {
            drop(0);
        }
        // A seventh drop into the full column is refused: after 30 frames there are still six
        // pieces, row reads -1, and play goes on.
        d.tap(KeyEvent.VK_ENTER);
        d.frames(30);
        assertEquals(6, pieces(d));
        assertEquals(4, d.gameState());
        assertEquals(-1, d.<Integer>get(d.board(), "row"));
        drop(1);
        assertEquals(7, pieces(d));
    }

    @Test
    void theComputerTakesTheLastFreeColumnThoughItOpensAFourThere() {
        final ConnectFourScreen board = new ConnectFourScreen();
        board.reset();
        final byte[][] grid = GameDriver.get(board, "grid");
        // Columns 0 to 5 are full, so column 6 is the only move the computer has left.
        final byte[][] full = {{2, 2, 1, 1, 2, 1}, {2, 1, 1, 1, 2, 2}, {1, 2, 2, 2, 1, 1}, {2, 1, 1, 1, 2, 2},
                {2, 1, 2, 2, 1, 1}, {1, 1, 1, 2, 2, 2}};
        for (int column = 0; column < full.length; column++) {
            System.arraycopy(full[column], 0, grid[column], 0, 6);
        }
        board.difficulty = 2;
        board.activate();
        board.autoPlay();
        final int column = GameDriver.get(board, "column");
        final byte phase = GameDriver.get(board, "phase");
        assertEquals(6, column);
        // Phase 2 means the chosen piece has started to drop.
        assertEquals(2, phase, "the piece drops");
    }
}
