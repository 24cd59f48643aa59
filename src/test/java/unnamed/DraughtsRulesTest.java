/*
 * Exercises the draughts board in two-player free play through the same keys a player uses. Before
 * each test, any saved records are deleted and a fresh driver starts the game chosen after two
 * left turns of the spinner. It then waits for game state 4 and keeps the board. Helpers edit the
 * board's private arrays by reflection: pieces holds {x, y} per side and piece, pieceStates holds
 * a state per piece, and occupancy is indexed [y][x] and holds side + 1. only() rewrites the
 * position, and move() plays side 0's turn by cursor keys. The tests check steps, capture chains,
 * crowning, the removal of a piece that could have captured, and the computer's choice.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Draughts between two players, as free play runs it. Side 0 starts at the bottom. */
class DraughtsRulesTest {

    private GameDriver d;

    private PathGameCanvas board;

    @BeforeEach
    void start() {
        GameDriver.deleteRecords();
        d = new GameDriver();
        d.freePlay(2, 2);
        d.until(() -> d.gameState() == 4);
        board = d.board();
    }

    @AfterEach
    void stop() {
        d.close();
        GameDriver.deleteRecords();
    }

    private byte[][][] pieces() {
        return d.get(board, "pieces");
    }

    private byte[][] states() {
        return d.get(board, "pieceStates");
    }

    /** Leaves on the board only the listed pieces of each side, {side, piece, x, y}, as the turn starts. */
    private void only(final int[]... kept) {
        final byte[][] occupancy = d.get(board, "occupancy");
        for (int side = 0; side < 2; side++) {
            for (int i = 0; i < 8; i++) {
                // A piece's y comes from index 1 and its x from index 0, matching occupancy's
                // [y][x] order. This empties each of the first eight pieces' cells before state 3
                // takes the piece off the board.
                occupancy[pieces()[side][i][1]][pieces()[side][i][0]] = 0;
                states()[side][i] = 3;
            }
        }
        for (final int[] k : kept) {
            pieces()[k[0]][k[1]][0] = (byte) k[2];
            pieces()[k[0]][k[1]][1] = (byte) k[3];
            states()[k[0]][k[1]] = 0;
            // Side 0 writes 1 and side 1 writes 2, so a cell's value tells whose piece stands
            // there and 0 means empty.
            occupancy[k[3]][k[2]] = (byte) (k[0] + 1);
        }
        board.activate();
    }

    private void cursorTo(final int x, final int y) {
        // The cursor moves one key at a time, x first and then y, until the fields match the
        // target. The cursor is read again after each tap, so it never overshoots.
        while (d.<Byte>get(board, "cursorX") != x) {
            d.tap(d.<Byte>get(board, "cursorX") < x ? KeyEvent.VK_RIGHT : KeyEvent.VK_LEFT);
        }
        while (d.<Byte>get(board, "cursorY") != y) {
            d.tap(d.<Byte>get(board, "cursorY") < y ? KeyEvent.VK_DOWN : KeyEvent.VK_UP);
        }
    }

    /** Side 0 picks the piece on the first cell and moves it through the others. */
    private void move(final int... cells) {
        cursorTo(cells[0], cells[1]);
        d.tap(KeyEvent.VK_ENTER);
        for (int i = 2; i < cells.length; i += 2) {
            cursorTo(cells[i], cells[i + 1]);
            d.tap(KeyEvent.VK_ENTER);
        }
        // After the last cell, one more ENTER ends the move. The wait then holds until side 1 is
        // to move in state 4, so assertions see the finished turn.
        d.tap(KeyEvent.VK_ENTER);
        d.until(() -> d.gameState() == 4 && board.side == 1);
    }

    @Test
    void aManStepsOneSquareForwardOnTheDiagonal() {
        // The piece at (3, 8) first tries (3, 7), straight up, and then (2, 9), backwards on the
        // diagonal. Neither may end the turn.
        cursorTo(3, 8);
        d.tap(KeyEvent.VK_ENTER);
        cursorTo(3, 7);
        d.tap(KeyEvent.VK_ENTER);
        cursorTo(2, 9);
        d.tap(KeyEvent.VK_ENTER);
        // Twenty frames give a wrongly accepted move time to pass the turn before side is checked.
        d.frames(20);
        assertEquals(0, board.side, "no move to a square off the diagonal or backwards");
        cursorTo(4, 7);
        d.tap(KeyEvent.VK_ENTER);
        d.tap(KeyEvent.VK_ENTER);
        d.until(() -> d.gameState() == 4 && board.side == 1);
        assertArrayEquals(new byte[] {4, 7}, pieces()[0][0]);
        // Row 7, column 4 now holds side 0's 1 and the old cell at row 8, column 3 is empty.
        assertEquals(1, d.<byte[][]>get(board, "occupancy")[7][4]);
        assertEquals(0, d.<byte[][]>get(board, "occupancy")[8][3]);
    }

    @Test
    void capturesChainAndTakeEveryJumpedPiece() {
        // The man at (3, 8) can jump (4, 7) to land on (5, 6) and then jump (6, 5) to land on (7,
        // 4). Both side-1 pieces on that path must go.
        only(new int[] {0, 0, 3, 8}, new int[] {0, 1, 9, 8}, new int[] {1, 0, 4, 7}, new int[] {1, 1, 6, 5},
                new int[] {1, 2, 3, 2});
        move(3, 8, 5, 6, 7, 4);
        assertArrayEquals(new byte[] {7, 4}, pieces()[0][0]);
        assertEquals(3, states()[1][0]);
        assertEquals(3, states()[1][1]);
        // Index 1 counts side 1's two lost pieces. In the later tests, index 0 counts side 0's
        // single removed piece.
        assertArrayEquals(new byte[] {0, 2}, d.get(board, "captureCounts"));
    }

    @Test
    void aManReachingTheFarRowIsCrowned() {
        only(new int[] {0, 0, 4, 3}, new int[] {1, 0, 9, 2});
        move(4, 3, 5, 2);
        assertArrayEquals(new byte[] {5, 2}, pieces()[0][0]);
        // The man steps from row 3 onto row 2, and the test expects its sprite to become 3.
        assertEquals(3, d.<byte[][]>get(board, "pieceSprites")[0][0]);
    }

    @Test
    void aPieceThatCouldHaveCapturedIsRemovedWhenAnotherMoves() {
        // Piece 0 at (3, 8) could jump (4, 7), but side 0 instead moves piece 1 from (9, 8) to (8,
        // 7).
        only(new int[] {0, 0, 3, 8}, new int[] {0, 1, 9, 8}, new int[] {1, 0, 4, 7}, new int[] {1, 1, 3, 2});
        move(9, 8, 8, 7);
        assertArrayEquals(new byte[] {8, 7}, pieces()[0][1]);
        assertEquals(3, states()[0][0]);
        assertArrayEquals(new byte[] {1, 0}, d.get(board, "captureCounts"));
    }

    @Test
    void aKingThatCouldHaveCapturedButSlidIsRemoved() {
        only(new int[] {0, 0, 5, 8}, new int[] {1, 0, 6, 7}, new int[] {1, 1, 9, 2});
        // Sprite 3 is the value the crowning test expects. Setting it and calling activate again
        // makes piece 0 start the turn as a king.
        d.<byte[][]>get(board, "pieceSprites")[0][0] = 3;
        board.activate();
        // The king at (5, 8) could jump the piece at (6, 7). Instead it slides two squares the
        // other way to (3, 6).
        move(5, 8, 3, 6);
        assertEquals(3, states()[0][0]);
        assertArrayEquals(new byte[] {1, 0}, d.get(board, "captureCounts"));
    }

    @Test
    void fromLevelThreeTheComputerMovesAPieceThreatenedWhereItStands() {
        // Side 0's piece at (9, 4) stands diagonally next to side 1's piece 0 at (8, 3), with (7,
        // 2) free beyond it.
        only(new int[] {0, 0, 9, 4}, new int[] {1, 0, 8, 3}, new int[] {1, 1, 4, 5});
        board.difficulty = 3;
        board.turn = 4;
        board.side = 1;
        // autoPlay is called directly with the turn, side and difficulty set by hand, without
        // going through the keys.
        board.autoPlay();
        final byte moved = d.get(board, "selectedPiece");
        assertEquals(0, moved);
    }
}
