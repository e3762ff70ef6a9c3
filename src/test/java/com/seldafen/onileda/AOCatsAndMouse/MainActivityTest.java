/*
 * Robolectric tests that start MainActivity, send touches to its first content child, the board
 * view, and read or stage positions and counters through the board's static fields. idle advances
 * the main looper so the run loop can make Android's moves, and drag presses a square's centre and
 * releases at a pixel point.
 */
package com.seldafen.onileda.AOCatsAndMouse;

import static android.view.MotionEvent.*;
import static com.seldafen.onileda.AOCatsAndMouse.GameBoardView.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Squares are 40 px; the panel's lines 15 px, from y 320. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final ActivityController<MainActivity> controller =
            Robolectric.buildActivity(MainActivity.class).setup();
    private final ViewGroup content = controller.get().findViewById(android.R.id.content);

    private void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private void touch(int action, int x, int y) {
        content.getChildAt(0).dispatchTouchEvent(obtain(0, 0, action, x, y, 0));
    }

    private void drag(int col, int row, int x, int y) {
        touch(ACTION_DOWN, col * 40 + 20, row * 40 + 20);
        touch(ACTION_MOVE, x, y);
        touch(ACTION_UP, x, y);
    }

    @Test
    public void showsTheBoardAndRestoresWhatPauseSaved() {
        assertTrue(content.getChildAt(0) instanceof GameBoardView);
        assertEquals("0,7,2,7,4,7,6,7,7,0,", piecePositions);
        piecePositions = "1,6,2,7,4,7,6,7,5,2,";
        catsHumanVsRaWins = 3;
        androidPlaysCats = true;
        // The test expects values set before pause and stop to return on start, positions
        // included.
        controller.pause().stop();
        catsHumanVsRaWins = 0;
        androidPlaysCats = false;
        controller.start();
        assertEquals(3, catsHumanVsRaWins);
        assertTrue(androidPlaysCats);
        assertEquals(1, pieceCols[0]);
        assertEquals(2, mouseRow);
    }

    @Test
    public void dragsMoveOnlyToLegalSquaresAndAndroidReplies() {
        idle(1);
        // Refused in turn: the mouse on the cats' turn, a two-column jump, and a downward cat
        // step.
        drag(6, 1, 100, 100);
        drag(0, 7, 100, 220);
        drag(0, 7, 60, 330);
        touch(ACTION_DOWN, 260, 300);
        touch(ACTION_MOVE, 305, 255);
        assertEquals(45, deltaX);
        touch(ACTION_UP, 305, 255);
        assertEquals("0,7,2,7,4,7,7,6,6,1,", piecePositions);
        // Android's mouse replies from (6,1).
        idle(1);
        assertEquals("0,7,2,7,4,7,7,6,5,2,", piecePositions);
        // Cats may not step back down, so nothing changes.
        drag(7, 6, 260, 300);
        assertEquals("0,7,2,7,4,7,7,6,5,2,", piecePositions);
    }

    @Test
    public void quitsAndWinsAreCountedByWhoPlayedEachSide() {
        idle(1);
        drag(0, 7, 60, 260);
        // New game while Android's mouse is to move counts as a quit by the human cats.
        touch(ACTION_DOWN, 100, 365);
        assertEquals(1, catsHumanVsRaQuits);
        assertEquals("0,7,2,7,4,7,6,7,7,0,", piecePositions);
        idle(1);
        // Cat 0 steps to (6,1), leaving the mouse on (7,0) with no move, so cats win.
        pieceCols[0] = 5;
        pieceRows[0] = 2;
        mouseCol = 7;
        mouseRow = 0;
        drag(5, 2, 260, 60);
        assertEquals(1, catsHumanVsRaWins);

        touch(ACTION_DOWN, 100, 350);
        touch(ACTION_DOWN, 100, 365);
        // The rear cat sits on row 6; the mouse's drop onto the cat at (5,6) is refused, and its
        // step to (7,6) reaches that row.
        pieceCols[3] = 5;
        pieceRows[0] = pieceRows[1] = pieceRows[2] = 5;
        pieceRows[3] = 6;
        mouseCol = 6;
        mouseRow = 5;
        drag(6, 5, 220, 260);
        drag(6, 5, 300, 260);
        assertEquals(1, miceHumanVsGhWins);
    }

    @Test
    public void androidAgainstAndroidPlaysToAnEnd() {
        touch(ACTION_DOWN, 100, 335);
        idle(60);
        assertTrue(finished);
        assertEquals(1, catsAndroidVsRaWins);
        assertEquals(44, moveNumber);
    }
}
