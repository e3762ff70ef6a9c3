/*
 * Hosts the game board and keeps its state across pauses. The activity shows a GameBoardView,
 * copies that view's static game and statistics fields into private SharedPreferences when it
 * pauses, and reads them back each time it starts. Saving and loading both work directly on those
 * static fields, so the view sees restored values without any reference being passed. Piece
 * positions are stored as one comma-separated string and parsed back into the column and row
 * arrays.
 */
package com.seldafen.onileda.AOCatsAndMouse;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

public class MainActivity extends AppCompatActivity {

    /**
     * Each key written here must match the key read in loadPreferences; a mismatched key silently
     * falls back to that field's default on the next start.
     */
    private void savePreferences() {
        SharedPreferences.Editor preferences = getPreferences(MODE_PRIVATE).edit();

        preferences.putInt("ultimaLinha", GameBoardView.lastRow);
        preferences.putInt("jogadorAtivo", GameBoardView.activePlayer);
        preferences.putInt("vencedor", GameBoardView.winner);
        preferences.putInt("movimAutomaticoPasso", GameBoardView.autoMoveStep);
        preferences.putInt("movimAutomaticoJogador", GameBoardView.autoMovePlayer);
        preferences.putInt("saltoMovimentoAutomatico", GameBoardView.autoMoveDelay);
        preferences.putInt("selecionado", GameBoardView.selected);
        preferences.putInt("deltaX", GameBoardView.deltaX);
        preferences.putInt("deltaY", GameBoardView.deltaY);
        preferences.putInt("imagemRato", GameBoardView.mouseImage);
        preferences.putInt("gatoMover", GameBoardView.catToMove);
        preferences.putInt("coresTabuleiro", GameBoardView.boardColors);
        preferences.putInt("vitoriasGatosHumanoVsRh", GameBoardView.catsHumanVsRhWins);
        preferences.putInt("vitoriasGatosHumanoVsRa", GameBoardView.catsHumanVsRaWins);
        preferences.putInt("vitoriasGatosAndroidVsRh", GameBoardView.catsAndroidVsRhWins);
        preferences.putInt("vitoriasGatosAndroidVsRa", GameBoardView.catsAndroidVsRaWins);
        preferences.putInt("vitoriasRatosHumanoVsGh", GameBoardView.miceHumanVsGhWins);
        preferences.putInt("vitoriasRatosHumanoVsGa", GameBoardView.miceHumanVsGaWins);
        preferences.putInt("vitoriasRatosAndroidVsGa", GameBoardView.miceAndroidVsGaWins);
        preferences.putInt("vitoriasRatosAndroidVsGh", GameBoardView.miceAndroidVsGhWins);
        preferences.putInt("desistenciasGatosHumanoVsRh", GameBoardView.catsHumanVsRhQuits);
        preferences.putInt("desistenciasGatosHumanoVsRa", GameBoardView.catsHumanVsRaQuits);
        preferences.putInt("desistenciasRatosHumanoVsGh", GameBoardView.miceHumanVsGhQuits);
        preferences.putInt("desistenciasRatosHumanoVsGa", GameBoardView.miceHumanVsGaQuits);
        preferences.putInt("numJogada", GameBoardView.moveNumber);
        preferences.putBoolean("jogoIniciado", GameBoardView.gameStarted);
        preferences.putString("dataInicioEstatisticas", GameBoardView.statsStartDate);
        // Only the position string is written, not the pieceCols, pieceRows, mouseCol or mouseRow
        // values, so restored positions come solely from whatever this string holds at pause time.
        preferences.putString("posicoesPecas", GameBoardView.piecePositions);
        preferences.putBoolean("JogRatoAndr", GameBoardView.androidPlaysMice);
        preferences.putBoolean("JogGatoAndr", GameBoardView.androidPlaysCats);
        preferences.putBoolean("jogadaAtiva", GameBoardView.moveActive);
        preferences.putBoolean("inicializado", GameBoardView.initialized);
        preferences.putBoolean("terminado", GameBoardView.finished);
        preferences.putBoolean("ajudaActiva", GameBoardView.helpActive);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following loadPreferences in the same process already sees these values.
        preferences.apply();
    }

    private void loadPreferences() {
        // The formatted current time is used only as the default for the statistics start date, so
        // a first run with no saved value records the moment of that start.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
        String currentDate = dateFormat.format(Calendar.getInstance().getTime());

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        // Each second argument is the value used when no key has been saved yet, such as on first
        // launch.
        GameBoardView.lastRow = preferences.getInt("ultimaLinha", 7);
        GameBoardView.activePlayer = preferences.getInt("jogadorAtivo", 1);
        GameBoardView.winner = preferences.getInt("vencedor", 2);
        GameBoardView.autoMoveStep = preferences.getInt("movimAutomaticoPasso", 100);
        GameBoardView.autoMovePlayer = preferences.getInt("movimAutomaticoJogador", 9);
        GameBoardView.selected = preferences.getInt("selecionado", 9);
        GameBoardView.autoMoveDelay = preferences.getInt("saltoMovimentoAutomatico", 40);
        GameBoardView.deltaX = preferences.getInt("deltaX", 0);
        GameBoardView.deltaY = preferences.getInt("deltaY", 0);
        GameBoardView.mouseImage = preferences.getInt("imagemRato", 2);
        GameBoardView.catToMove = preferences.getInt("gatoMover", 0);
        GameBoardView.boardColors = preferences.getInt("coresTabuleiro", 0);
        GameBoardView.statsStartDate = preferences.getString("dataInicioEstatisticas", currentDate);
        GameBoardView.catsHumanVsRhWins = preferences.getInt("vitoriasGatosHumanoVsRh", 0);
        GameBoardView.catsHumanVsRaWins = preferences.getInt("vitoriasGatosHumanoVsRa", 0);
        GameBoardView.catsAndroidVsRhWins = preferences.getInt("vitoriasGatosAndroidVsRh", 0);
        GameBoardView.catsAndroidVsRaWins = preferences.getInt("vitoriasGatosAndroidVsRa", 0);
        GameBoardView.miceHumanVsGhWins = preferences.getInt("vitoriasRatosHumanoVsGh", 0);
        GameBoardView.miceHumanVsGaWins = preferences.getInt("vitoriasRatosHumanoVsGa", 0);
        GameBoardView.miceAndroidVsGhWins = preferences.getInt("vitoriasRatosAndroidVsGh", 0);
        GameBoardView.miceAndroidVsGaWins = preferences.getInt("vitoriasRatosAndroidVsGa", 0);
        GameBoardView.catsHumanVsRhQuits = preferences.getInt("desistenciasGatosHumanoVsRh", 0);
        GameBoardView.catsHumanVsRaQuits = preferences.getInt("desistenciasGatosHumanoVsRa", 0);
        GameBoardView.miceHumanVsGhQuits = preferences.getInt("desistenciasRatosHumanoVsGh", 0);
        GameBoardView.miceHumanVsGaQuits = preferences.getInt("desistenciasRatosHumanoVsGa", 0);
        GameBoardView.moveNumber = preferences.getInt("numJogada", 0);
        GameBoardView.gameStarted = preferences.getBoolean("jogoIniciado", false);
        // The default places the four cats at columns 0, 2, 4 and 6 on row 7 and the mouse at
        // column 7, row 0. The trailing comma produces no extra token.
        GameBoardView.piecePositions = preferences.getString("posicoesPecas", "0,7,2,7,4,7,6,7,7,0,");

        // Coordinate pairs of the four cats, followed by the mouse
        StringTokenizer tokens = new StringTokenizer(GameBoardView.piecePositions, ",");

        // Exactly ten numbers are consumed: eight for the cats, then two for the mouse. Fewer
        // tokens make nextToken throw NoSuchElementException, a non-numeric token makes parseInt
        // throw NumberFormatException, and any extra tokens are ignored.
        for (int i = 0; i < 4; i++) {
            GameBoardView.pieceCols[i] = Integer.parseInt(tokens.nextToken());
            GameBoardView.pieceRows[i] = Integer.parseInt(tokens.nextToken());
        }

        GameBoardView.mouseCol = Integer.parseInt(tokens.nextToken());
        GameBoardView.mouseRow = Integer.parseInt(tokens.nextToken());
        // By default Android plays the mouse and the human plays the cats.
        GameBoardView.androidPlaysMice = preferences.getBoolean("JogRatoAndr", true);
        GameBoardView.androidPlaysCats = preferences.getBoolean("JogGatoAndr", false);
        GameBoardView.moveActive = preferences.getBoolean("jogadaAtiva", false);
        GameBoardView.initialized = preferences.getBoolean("inicializado", false);
        GameBoardView.finished = preferences.getBoolean("terminado", false);
        GameBoardView.helpActive = preferences.getBoolean("ajudaActiva", false);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The inflated layout is replaced straight away by the board view, which becomes the whole
        // content.
        setContentView(R.layout.activity_main);
        setContentView(new GameBoardView(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving here captures state whenever the activity leaves the foreground, which also
        // happens before it is destroyed.
        savePreferences();
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        // Only the superclass runs here; game state is restored from preferences rather than from
        // the Bundle.
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // No game fields are put in the Bundle; persistence relies entirely on savePreferences.
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading on every start, not just in onCreate, overwrites the static fields with the
        // values saved at the last pause each time the activity becomes visible.
        loadPreferences();
    }
}
