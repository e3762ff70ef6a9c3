/*
 * Holds the whole game in static fields so it outlives any one view: positions, turn, settings and
 * win and quit counters, while the view instance only draws and handles input. A move, whether
 * dropped by a finger in onTouchEvent or chosen by best in the run loop, goes through move, which
 * updates positions, the position string and the turn, then checks for a win. best tries each
 * legal move with shift, scores it by the breadth-first distance the mouse still needs, and takes
 * it back. run reschedules itself while the view is attached and slides an Android move over ten
 * ticks before applying it.
 */
package com.seldafen.onileda.AOCatsAndMouse;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The board, its rules, Android's moves and the statistics. Pieces 0 to 3 are the cats, 4 the mouse;
 * side 0 the cats, 1 the mouse. Move m is piece m / 4 going diagonally in direction m % 4 (DC, DR).
 */
public class GameBoardView extends View implements Runnable {

    /**
     * selected and autoMovePlayer use 9 for none, matching pieceAt's empty value; winner 2 means
     * no winner yet.
     */
    static int lastRow, activePlayer, winner, autoMoveStep, autoMovePlayer, autoMoveDelay, selected;
    static int deltaX, deltaY, mouseImage, catToMove, boardColors, moveNumber, mouseCol, mouseRow;
    static int catsHumanVsRhWins, catsHumanVsRaWins, catsAndroidVsRhWins, catsAndroidVsRaWins;
    static int miceHumanVsGhWins, miceHumanVsGaWins, miceAndroidVsGaWins, miceAndroidVsGhWins;
    static int catsHumanVsRhQuits, catsHumanVsRaQuits, miceHumanVsGhQuits, miceHumanVsGaQuits;
    static boolean gameStarted, androidPlaysMice, androidPlaysCats, moveActive, initialized;
    static boolean finished, helpActive;
    static String statsStartDate, piecePositions;
    /**
     * Cat positions only; the mouse lives in mouseCol and mouseRow, and col and row hide that
     * split.
     */
    static int[] pieceCols = new int[4], pieceRows = new int[4];

    /**
     * Bit 0 of a direction picks right (+1 column), bit 1 picks down (+1 row), so directions 0 and
     * 1, the only ones cats may use, both go up.
     */
    static final int[] DC = {-1, 1, -1, 1}, DR = {-1, -1, 1, 1};
    /**
     * Three colour pairs; boardColors picks the pair, square parity the member.
     */
    static final int[] SCHEMES = {0xFFF0D9B5, 0xFFB58863, 0xFFEEEED2, 0xFF769656, 0xFFDEE3E6, 0xFF8CA2AD};

    private final Paint paint = new Paint();

    public GameBoardView(Context context) {
        super(context);
    }

    static boolean android() {
        return activePlayer == 0 ? androidPlaysCats : androidPlaysMice;
    }

    static int col(int p) {
        return p < 4 ? pieceCols[p] : mouseCol;
    }

    static int row(int p) {
        return p < 4 ? pieceRows[p] : mouseRow;
    }

    static int pieceAt(int c, int r) {
        for (int p = 0; p < 5; p++) {
            if (col(p) == c && row(p) == r) return p;
        }
        // 9 falls on side 9 / 4 = 2, which neither player owns, so an empty square never passes a
        // p / 4 == activePlayer test.
        return 9;
    }

    static boolean free(int c, int r) {
        return c >= 0 && c < 8 && r >= 0 && r < 8 && pieceAt(c, r) == 9;
    }

    static boolean legal(int m) {
        int p = m / 4, d = m % 4;
        // Example: m = 13 is cat 3 in direction 1, up and right, legal only on the cats' turn with
        // that square on the board and empty.
        return p / 4 == activePlayer && (p == 4 || d < 2) && free(col(p) + DC[d], row(p) + DR[d]);
    }

    /**
     * k = 1 applies move m and k = -1 takes it back; nothing is checked, so callers test legal
     * first or pair the calls.
     */
    static void shift(int m, int k) {
        int p = m / 4, dc = k * DC[m % 4], dr = k * DR[m % 4];
        if (p == 4) mouseCol += dc; else pieceCols[p] += dc;
        if (p == 4) mouseRow += dr; else pieceRows[p] += dr;
    }

    // Fewest mouse moves to the cats' rear row, 99 for none
    static int distance() {
        int rear = 0;
        for (int r : pieceRows) rear = Math.max(rear, r);
        // Each entry holds distance plus one, so 0 means unvisited; scanning layer k = 1, 2, ...
        // in order makes this a breadth-first search.
        int[] steps = new int[64];
        steps[mouseRow * 8 + mouseCol] = 1;
        for (int k = 1; k < 64; k++) {
            for (int s = 0; s < 64; s++) {
                if (steps[s] != k) continue;
                // Being level with the rearmost cat counts as arrival, so a mouse already on that
                // row gives 0.
                if (s / 8 >= rear) return k - 1;
                for (int d = 0; d < 4; d++) {
                    int c = s % 8 + DC[d], r = s / 8 + DR[d];
                    // Cats block squares; the mouse's own square is not free but is already marked
                    // as the start.
                    if (free(c, r) && steps[r * 8 + c] == 0) steps[r * 8 + c] = k + 1;
                }
            }
        }
        return 99;
    }

    // Android's move for the side to move, -1 for none
    static int best() {
        int choice = -1, bestScore = -1;
        for (int m = 0; m < 20; m++) {
            if (!legal(m)) continue;
            shift(m, 1);
            int s = distance();
            shift(m, -1);
            // The mouse prefers a smaller distance, then a downward direction (m % 4 / 2 is 1 for
            // directions 2 and 3): s = 3 going down scores 193. Cats prefer a larger distance,
            // then the cat on the higher row, read after the undo and so its starting row; rows
            // stay below 8, so s * 8 dominates.
            int score = m / 4 == 4 ? (99 - s) * 2 + m % 4 / 2 : s * 8 + row(m / 4);
            // Every score is at least 0, so the first legal move replaces -1, and the strict
            // comparison keeps the lowest move number among equal scores.
            if (score > bestScore) {
                choice = m;
                bestScore = score;
            }
        }
        return choice;
    }

    /**
     * Recomputes lastRow, the rear cat row that move tests for a mouse win, and piecePositions,
     * col,row pairs for cats 0 to 3 then the mouse; both go stale if positions change without it.
     */
    static void place() {
        lastRow = 0;
        piecePositions = "";
        for (int i = 0; i < 4; i++) {
            lastRow = Math.max(lastRow, pieceRows[i]);
            piecePositions += pieceCols[i] + "," + pieceRows[i] + ",";
        }
        piecePositions += mouseCol + "," + mouseRow + ",";
    }

    static void move(int m) {
        shift(m, 1);
        // The mouse's last direction, which onDraw uses to place its red dot.
        if (m / 4 == 4) mouseImage = m % 4;
        place();
        moveNumber++;
        gameStarted = true;
        // The turn passes first, so best() below searches the side now to move.
        activePlayer = 1 - activePlayer;
        // The mouse wins on reaching lastRow; otherwise a side to move with no legal move loses.
        // Example: mouse on (7,0) with a cat on (6,1) has no move, so cats win.
        if (mouseRow >= lastRow || best() < 0) win(mouseRow >= lastRow ? 1 : 1 - activePlayer);
    }

    static void win(int side) {
        winner = side;
        finished = true;
        if (side == 0) {
            if (androidPlaysCats) {
                if (androidPlaysMice) catsAndroidVsRaWins++; else catsAndroidVsRhWins++;
            } else if (androidPlaysMice) catsHumanVsRaWins++; else catsHumanVsRhWins++;
        } else if (androidPlaysMice) {
            if (androidPlaysCats) miceAndroidVsGaWins++; else miceAndroidVsGhWins++;
        } else if (androidPlaysCats) miceHumanVsGaWins++; else miceHumanVsGhWins++;
    }

    static void newGame() {
        if (gameStarted && !finished && !(androidPlaysCats && androidPlaysMice)) {
            // True exactly when the cats are human: either Android's mouse is to move, so the cats
            // are not Android, or human cats are to move. With two humans the side to move is
            // charged.
            if (android() == (activePlayer == 1)) {
                if (androidPlaysMice) catsHumanVsRaQuits++; else catsHumanVsRhQuits++;
            } else if (androidPlaysCats) miceHumanVsGaQuits++; else miceHumanVsGhQuits++;
        }
        // Cats on columns 0, 2, 4, 6 and the mouse on (7,0) all sit where column plus row is odd,
        // and diagonal steps keep that parity.
        for (int i = 0; i < 4; i++) {
            pieceCols[i] = 2 * i;
            pieceRows[i] = 7;
        }
        mouseCol = 7;
        mouseRow = 0;
        place();
        // The mouse moves first, facing direction 2, down and left.
        activePlayer = 1;
        winner = 2;
        moveNumber = 0;
        mouseImage = 2;
        gameStarted = finished = false;
        // Stops onAttachedToWindow from resetting a game kept in the static fields.
        initialized = true;
        release();
    }

    static void release() {
        selected = autoMovePlayer = 9;
        // At 100 onDraw adds deltaX and deltaY in full, so a dragged piece follows the finger.
        autoMoveStep = 100;
        deltaX = deltaY = 0;
        moveActive = false;
    }

    @Override
    public void run() {
        int square = Math.min(getWidth(), getHeight()) / 8;
        // Rescheduled before any early return, so ticks continue every autoMoveDelay ms until
        // detach.
        postDelayed(this, autoMoveDelay);
        if (autoMovePlayer == 9) {
            // Waits while the game is over, a human is dragging, or a human is to move.
            if (finished || moveActive || !android()) return;
            int m = best();
            autoMovePlayer = activePlayer;
            selected = m / 4;
            if (selected < 4) catToMove = selected;
            // The full one-square step; autoMoveStep then grows by 10 per tick, so the piece
            // slides across in ten ticks.
            deltaX = DC[m % 4] * square;
            deltaY = DR[m % 4] * square;
            autoMoveStep = 0;
        } else if ((autoMoveStep += 10) >= 100) {
            // Rebuilds the move from the signs: right adds 1, down adds 2. Cat 3 with deltaX > 0
            // and deltaY < 0 gives 13.
            move(selected * 4 + (deltaX > 0 ? 1 : 0) + (deltaY > 0 ? 2 : 0));
            release();
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!initialized) newGame();
        // Starts the run loop.
        post(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the run loop, which would otherwise keep posting itself.
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int size = Math.min(getWidth(), getHeight()), square = size / 8;
        int x = (int) event.getX(), y = (int) event.getY();
        int c = Math.floorDiv(x, square), r = Math.floorDiv(y, square), p = pieceAt(c, r);
        boolean down = event.getAction() == MotionEvent.ACTION_DOWN;
        if (down && y >= size) {
            switch ((y - size) * 10 / (getHeight() - size)) {
                case 1: androidPlaysCats = !androidPlaysCats; break;
                case 2: androidPlaysMice = !androidPlaysMice; break;
                case 3: newGame(); break;
                case 4: boardColors = (boardColors + 1) % 3; break;
                case 5: helpActive = !helpActive; break;
            }
        } else if (down && p / 4 == activePlayer && !android() && !finished && autoMovePlayer == 9) {
            selected = p;
            moveActive = true;
        } else if (moveActive && event.getAction() == MotionEvent.ACTION_UP) {
            int dc = c - col(selected), dr = r - row(selected);
            int m = selected * 4 + (dc > 0 ? 1 : 0) + (dr > 0 ? 2 : 0);
            // Only a drop one diagonal square away that legal accepts counts; any other drop, off
            // the board too, just returns the piece through release.
            if (Math.abs(dc) == 1 && Math.abs(dr) == 1 && legal(m)) move(m);
            release();
        }
        if (moveActive) {
            // Finger offset from the square centre. Cat on column 6, 40 px squares, finger at x
            // 305: 305 - 240 - 20 = 45.
            deltaX = x - col(selected) * square - square / 2;
            deltaY = y - row(selected) * square - square / 2;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // line is a tenth of the space below the board.
        int size = Math.min(getWidth(), getHeight()), square = size / 8, line = (getHeight() - size) / 10;
        for (int s = 0; s < 64; s++) {
            int x = s % 8 * square, y = s / 8 * square;
            paint.setColor(SCHEMES[boardColors * 2 + (s % 8 + s / 8) % 2]);
            canvas.drawRect(x, y, x + square, y + square, paint);
        }
        paint.setColor(0xFFFFFF00);
        for (int m = 0; m < 20; m++) {
            // Help dots each legal destination when a human is to move.
            if (helpActive && !finished && !android() && legal(m)) {
                canvas.drawCircle((col(m / 4) + DC[m % 4]) * square + square / 2,
                        (row(m / 4) + DR[m % 4]) * square + square / 2, square / 6, paint);
            }
        }
        for (int p = 0; p < 5; p++) {
            // Only the selected piece is offset: fully during a drag, by a growing share during an
            // Android move.
            int offset = p == selected ? autoMoveStep : 0;
            int x = col(p) * square + square / 2 + deltaX * offset / 100;
            int y = row(p) * square + square / 2 + deltaY * offset / 100;
            paint.setColor(p < 4 ? 0xFF000000 : 0xFFFFFFFF);
            canvas.drawCircle(x, y, square * 0.4f, paint);
            if (p == 4) {
                paint.setColor(0xFFFF0000);
                x += DC[mouseImage] * square / 3;
                canvas.drawCircle(x, y + DR[mouseImage] * square / 3, square / 10, paint);
            }
        }
        String[] lines = {
                (activePlayer == 0 ? "Cats" : "Mouse") + (android() ? " (Android)" : "") + " to play, move "
                        + (moveNumber + 1),
                "Cats: " + (androidPlaysCats ? "Android" : "Human"),
                "Mouse: " + (androidPlaysMice ? "Android" : "Human"),
                "New game",
                "Board colours",
                "Help: " + (helpActive ? "on" : "off"),
                "Statistics since " + statsStartDate,
                "Cats won HH " + catsHumanVsRhWins + " HA " + catsHumanVsRaWins + " AH " + catsAndroidVsRhWins
                        + " AA " + catsAndroidVsRaWins,
                "Mouse won HH " + miceHumanVsGhWins + " HA " + miceHumanVsGaWins + " AH "
                        + miceAndroidVsGhWins + " AA " + miceAndroidVsGaWins,
                "Quits: cats vs H " + catsHumanVsRhQuits + " A " + catsHumanVsRaQuits + ", mouse vs H "
                        + miceHumanVsGhQuits + " A " + miceHumanVsGaQuits};
        if (finished) lines[0] = winner == 0 ? "Cats won" : "Mouse won";
        paint.setColor(0xFF000000);
        paint.setTextSize(line * 0.8f);
        for (int i = 0; i < 10; i++) {
            // Each baseline sits a fifth of a line above that line's bottom.
            canvas.drawText(lines[i], 4, size + (i + 1) * line - line / 5, paint);
        }
    }
}
