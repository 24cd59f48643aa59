/*
 * Runs each job a user can reach from the main menu, on a fresh game with no saved records, by
 * sending keys through the driver. The jobs covered are the story with its rivals and hidden
 * level-skip keys, the ending, a lost match, free play for one and two players, continue after
 * back and after a restart, music, help, about and exit. Private state of the menu, the game and
 * the story screen is read or forced by reflection. decided() sets a match's result directly so
 * the tests after it need not play whole games. Tests that restart close the driver and build a
 * new one, which reads the records the first run saved.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.App;

import java.awt.event.KeyEvent;
import java.io.File;

import javax.sound.midi.Sequencer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each job of the game, from the start, with keys as a user sends them. */
class GameJobsTest {

    private GameDriver d;

    @BeforeEach
    void start() {
        GameDriver.deleteRecords();
        d = new GameDriver();
    }

    @AfterEach
    void stop() {
        d.close();
        GameDriver.deleteRecords();
    }

    private byte selection() {
        return d.get(App.mainMenu, "selection");
    }

    private StoryScreen story() {
        return d.get(App.game, "story");
    }

    private boolean humanToMove() {
        // The player moves when the game is in state 4 and its side counter is even.
        return d.gameState() == 4 && (d.<Integer>get(App.game, "side") & 1) == 0;
    }

    private void cheat() {
        // In the story test this sequence sets the story to state 4 and brings up the next rival's
        // dialog one level on.
        for (final int vk : new int[] {KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_UP, KeyEvent.VK_DOWN,
                KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_NUMPAD5}) {
            d.tap(vk);
        }
    }

    /** The first round against the rival whose dialog shows, the player to move. */
    private void toRound() {
        d.tap(KeyEvent.VK_ENTER);
        d.until(this::humanToMove);
    }

    /** The match at game stands decided at scores, its result showing; select goes on from it. */
    private void decided(final byte game, final byte[] scores) {
        // Fields are written directly to make the match look decided: the game type, the scores, a
        // finished round and state 5. ENTER then lets the game act on the result.
        App.game.gameType = game;
        d.set(App.game, "scores", scores);
        d.set(App.game, "roundOver", true);
        d.set(App.game, "state", (byte) 5);
        d.tap(KeyEvent.VK_ENTER);
    }

    /** From the intro of a new story to its first round. */
    private void newStory() {
        d.choose(0);
        d.tap(KeyEvent.VK_ENTER);
        // State 8 is when the rival's dialog shows, and toRound leaves it with ENTER.
        d.until(() -> d.gameState() == 8);
        toRound();
    }

    @Test
    void startShowsTheMenuWhoseSelectionWrapsAndOpensItems() {
        assertEquals(0, selection());
        // UP from item 0 wraps to 6 and DOWN from 6 wraps back to 0.
        d.tap(KeyEvent.VK_UP);
        d.until(() -> selection() == 6);
        // Ten frames pass before the next key.
        d.frames(10);
        d.tap(KeyEvent.VK_DOWN);
        d.until(() -> selection() == 0);
        d.choose(1);
        // Item 1 opens a list starting at 11, the same numbering freePlay uses as 10 + players.
        d.until(() -> d.<Byte>get(App.mainMenu, "firstItem") == 11);
        assertEquals(11, selection());
    }

    @Test
    void storyPlaysTheRivalsGamesInTurnAndTheHiddenKeysJumpToTheNextRival() {
        d.choose(0);
        assertSame(App.game, d.scene());
        assertEquals(0, story().state);
        d.tap(KeyEvent.VK_ENTER);
        d.until(() -> d.gameState() == 8);
        assertTrue(App.game.dialog.texts[0].startsWith("I am Rufus"));
        toRound();
        assertEquals(0, d.board().difficulty);

        // Never losing at tic-tac-toe, the player takes the match once three rounds are won.
        while (d.gameState() != 6) {
            // Each pass waits for the player's turn or a finished round. In state 5, ENTER starts
            // the next round. The loop ends in state 6, once the match is decided.
            d.until(() -> humanToMove() || d.<Boolean>get(App.game, "roundOver") && d.gameState() == 5);
            if (d.gameState() == 5) {
                d.tap(KeyEvent.VK_ENTER);
                d.frames(2);
                continue;
            }
            final TicTacToeScreen t = d.board();
            // bestMove marks the player as 1 and restores every cell it tries, so it can read the
            // game's live board.
            final int cell = TicTacToeRulesTest.bestMove(d.get(t, "board"));
            final byte[] cursor = d.get(t, "cursor");
            // The cursor is a cell index 0 to 8, with column = index % 3 and row = index / 3. For
            // example, going from cell 0 to cell 5 takes two RIGHT taps and one DOWN tap.
            for (int i = cursor[0] % 3; i < cell % 3; i++) {
                d.tap(KeyEvent.VK_RIGHT);
            }
            for (int i = cursor[0] % 3; i > cell % 3; i--) {
                d.tap(KeyEvent.VK_LEFT);
            }
            for (int i = cursor[0] / 3; i < cell / 3; i++) {
                d.tap(KeyEvent.VK_DOWN);
            }
            for (int i = cursor[0] / 3; i > cell / 3; i--) {
                d.tap(KeyEvent.VK_UP);
            }
            d.tap(KeyEvent.VK_ENTER);
            // Waiting for state to leave 4 lets the computer's reply or the round's end start
            // before the next check.
            d.until(() -> d.gameState() != 4);
        }
        // Three won rounds for the player end the first match, and the next game is connect four.
        assertEquals(3, d.<byte[]>get(App.game, "scores")[0]);
        d.tap(KeyEvent.VK_ENTER);
        d.until(() -> d.gameState() == 4);
        assertTrue(d.board() instanceof ConnectFourScreen);

        cheat();
        assertEquals(4, story().state);
        d.until(() -> d.gameState() == 8);
        // One cheat moves the story from level 0 to level 1, whose rival is Marta playing
        // tic-tac-toe at difficulty 1.
        assertEquals(1, App.game.level);
        assertTrue(App.game.dialog.texts[0].startsWith("Marta"));
        toRound();
        assertTrue(d.board() instanceof TicTacToeScreen);
        assertEquals(1, d.board().difficulty);
    }

    @Test
    void winningTheFifthRivalsDraughtsMatchPlaysTheLevelAnimationThenTheEndRollThenTheMenu() {
        newStory();
        // Four cheats take the story from level 0 to level 4.
        for (int level = 1; level < 5; level++) {
            cheat();
            d.until(() -> d.gameState() == 8);
            toRound();
        }
        assertEquals(4, App.game.level);
        assertTrue(App.game.dialog.texts[0].startsWith("I am the Master"));
        // Game type 2 with scores {1, 0} is taken as the player's win. State 9 and story state 4
        // follow, then story state 6 with the end lines, then the menu.
        decided((byte) 2, new byte[] {1, 0});
        assertEquals(9, d.gameState());
        assertEquals(4, story().state);
        d.until(() -> story().state == 6);
        // The end text is expected wrapped to a width of 220 in the medium font.
        assertArrayEquals(App.loadTextLines("/end.txt", App.mediumFont, 220, null), d.get(story(), "endLines"));
        d.until(() -> d.scene() == App.mainMenu);
        assertFalse(App.game.started);
    }

    @Test
    void aLostMatchReturnsToTheMenu() {
        newStory();
        for (final byte game : new byte[] {0, 2}) {
            // The rival gets exactly the wins needed for this game type, so the match is lost.
            // After ENTER from state 6 the menu returns and a new story begins for the next game
            // type.
            decided(game, new byte[] {0, d.<byte[]>get(App.game, "winsNeeded")[game]});
            assertEquals(6, d.gameState());
            d.tap(KeyEvent.VK_ENTER);
            assertSame(App.mainMenu, d.scene());
            assertFalse(App.game.started);
            newStory();
        }
    }

    @Test
    void freePlayForOnePlayerGoesFromTheGameChoiceAndTheMapToRoundsAgainstTheComputer() {
        d.freePlay(1, 1);
        // One left turn of the spinner picks this game. The wait then holds for state 1 with story
        // state 3.
        d.until(() -> d.gameState() == 1 && story().state == 3);
        d.tap(KeyEvent.VK_RIGHT);
        // RIGHT starts a slide, and ENTER only counts once slideOffset is back at 0.
        d.until(() -> d.<Short>get(story(), "slideOffset") == 0);
        d.tap(KeyEvent.VK_ENTER);
        d.until(this::humanToMove);
        assertTrue(App.game.practice);
        assertEquals(3, App.game.level);
        final ConnectFourScreen board = d.board();
        assertEquals(3, board.difficulty);

        d.tap(KeyEvent.VK_ENTER);
        d.until(() -> d.<Integer>get(App.game, "side") == 1);
        d.until(this::humanToMove);
        // The player's piece and the computer's reply make two pieces on the board.
        assertEquals(2, ConnectFourRulesTest.pieces(d));
    }

    @Test
    void freePlayForTwoPlayersTakesTurnsOnTheSameKeys() {
        d.freePlay(2, 0);
        d.until(() -> d.gameState() == 4);
        final TicTacToeScreen t = d.board();
        d.tap(KeyEvent.VK_ENTER);
        d.until(() -> d.gameState() == 4 && t.side == 1);
        d.tap(KeyEvent.VK_RIGHT);
        d.tap(KeyEvent.VK_ENTER);
        d.until(() -> d.gameState() == 4 && t.side == 0);
        // Side 0 marked cell 0 and side 1 marked the cell to its right, so the top row holds each
        // side's number + 1.
        assertArrayEquals(new byte[] {1, 2, 0}, d.<byte[][]>get(t, "board")[0]);
    }

    @Test
    void continueResumesTheGameAfterBackAndTheStoryAfterExitAndANewStart() {
        newStory();
        cheat();
        d.until(() -> d.gameState() == 8);
        d.tap(KeyEvent.VK_ESCAPE);
        assertSame(App.mainMenu, d.scene());
        // Back from the game leaves the menu's selection on item 2, and ENTER there returns to the
        // same game scene.
        assertEquals(2, selection());
        d.tap(KeyEvent.VK_ENTER);
        assertSame(App.game, d.scene());
        d.tap(KeyEvent.VK_ESCAPE);
        // Item 6 is exit, state 6, which saves before the driver closes.
        d.choose(6);
        assertEquals(6, d.menuState());
        d.close();

        d = new GameDriver();
        // The new run starts with item 2 selected and resumes level 1 against Marta.
        assertEquals(2, selection());
        d.tap(KeyEvent.VK_ENTER);
        d.until(this::humanToMove);
        assertEquals(1, App.game.level);
        assertTrue(App.game.dialog.texts[0].startsWith("Marta"));

        // The level piece stands on the map's line, though this run showed no story screen yet.
        cheat();
        assertEquals(4, story().state);
        // The level piece is expected 27 pixels above the map's baseline.
        assertEquals(d.<Integer>get(story(), "baseline") - 27, d.<Integer>get(story(), "pieceY"));
    }

    @Test
    void musicIsSwitchedOffAndOnAndTheChoiceIsKeptAcrossRuns() {
        // Item 3 switches music off. Each ENTER while it stays selected switches it again: on,
        // with the sequencer running, then off.
        d.choose(3);
        assertFalse(App.musicEnabled);
        assertNull(d.get(new App(), "midiHandle"));
        d.tap(KeyEvent.VK_ENTER);
        assertTrue(App.musicEnabled);
        assertTrue(((Sequencer) d.get(new App(), "midiHandle")).isRunning());
        d.tap(KeyEvent.VK_ENTER);
        d.choose(6);
        d.close();

        d = new GameDriver();
        // The driver's constructor sets musicEnabled to true, so false here comes from what exit
        // saved in the first run.
        assertFalse(App.musicEnabled);
    }

    @Test
    void helpScrollsWithTheKeysAboutRollsByItselfAndBackReturnsToTheMenu() {
        d.choose(4);
        assertEquals(3, d.menuState());
        assertEquals(App.loadTextLines("/help.txt", App.mediumFont, 235, null).length, App.itemCount);
        // A press without a release holds DOWN, so the help text keeps scrolling until textScroll
        // passes -20. The tap that follows sends the release.
        d.canvas.getKeyListeners()[0].keyPressed(
                new KeyEvent(d.canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
        d.until(() -> d.<Integer>get(App.mainMenu, "textScroll") < -20);
        d.tap(KeyEvent.VK_DOWN);
        d.tap(KeyEvent.VK_ESCAPE);
        assertEquals(2, d.menuState());
        // Leaving help clears the items, so itemCount is 0.
        assertEquals(0, App.itemCount);
        d.choose(5);
        assertEquals(4, d.menuState());
        assertEquals(App.loadTextLines("/about.txt", App.mediumFont, 235, null).length, App.itemCount);
        assertTrue(d.<Integer>get(App.mainMenu, "textScroll") > 300, "the text starts below the screen");
        // The about text rolls up until only its last four lines remain. For example, 30 lines
        // give -(30 - 4) * height.
        final int lastLines = -(App.itemCount - 4) * App.mediumFont.height;
        d.until(() -> d.<Integer>get(App.mainMenu, "textScroll") == lastLines);
        // Ten more frames show the scroll has stopped at that value.
        d.frames(10);
        assertEquals(lastLines, d.<Integer>get(App.mainMenu, "textScroll"));
        d.tap(KeyEvent.VK_ESCAPE);
        assertEquals(2, d.menuState());
    }

    @Test
    void exitSavesAndShowsTheExitImage() {
        d.choose(3);
        d.choose(6);
        assertEquals(6, d.menuState());
        assertNotNull(d.get(App.mainMenu, "picture"));
        final File[] records = GameDriver.records();
        assertEquals(1, records.length);
        final String name = records[0].getName();
        // The record's name is the file name without its four-character ".rms" ending.
        assertArrayEquals(new byte[] {1, 0, 0, 0}, Assets.loadRecord(name.substring(0, name.length() - 4))[0]);
    }
}
