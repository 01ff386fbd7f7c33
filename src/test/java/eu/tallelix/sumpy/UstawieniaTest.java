/*
 * Exercises the settings screen reached through the start screen's advanced button. It covers
 * language switches, the orientation buttons, the date settings shortcut, the return button,
 * clearing of stored videos behind a confirmation dialog, and the DE button that opens the video
 * player. Each change is checked both in the stored values and in the visible labels. The player
 * test also checks that leaving the player screen stops its playback thread.
 */
package eu.tallelix.sumpy;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;

import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** J10, J11: the settings screen, reached from the start screen's advanced button. */
public class UstawieniaTest extends Baza {

    private Activity ustawienia() {
        urzadzenie.uruchom();
        urzadzenie.krok("click:advanced_btn");
        return urzadzenie.gora();
    }

    @Test
    public void jezykOrientacjaIData() {
        // The device id is stored before the screen opens so its label can show it.
        ustaw("2", "URZ-7");
        Activity u = ustawienia();
        assertEquals("202209141", tekst(u, R.id.txtID));
        assertEquals("URZ-7", tekst(u, R.id.txtIDUrzadzenia));
        assertEquals("Pozioma", tekst(u, R.id.btnPozioma));

        // Switching to English stores en under key 7 and in MainActivity.jezyk, and relabels
        // buttons already on screen without reopening it.
        urzadzenie.krok("click:btnEN");
        assertEquals("en", wiersz("7"));
        assertEquals("en", MainActivity.jezyk);
        assertEquals("Landscape", tekst(u, R.id.btnPozioma));

        // Pozioma stores 0 and Pionowa stores 1 under key 6. The last click proves that landscape
        // is restored, not only that portrait can be set.
        urzadzenie.krok("click:btnPozioma");
        assertEquals("0", wiersz("6"));
        urzadzenie.krok("click:btnPionowa");
        assertEquals("1", wiersz("6"));
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, u.getRequestedOrientation());
        urzadzenie.krok("click:btnPozioma");
        assertEquals("0", wiersz("6"));
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, u.getRequestedOrientation());

        u.findViewById(R.id.btnUstawCzas).performClick();
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(u).getNextStartedActivity().getAction());

        // After returning, the start screen's label is in English too, so the language choice
        // carries over to MainActivity.
        urzadzenie.krok("click:buttonPowrot");
        assertTrue(urzadzenie.gora() instanceof MainActivity);
        assertEquals("Channel ID", tekst(urzadzenie.gora(), R.id.textUstawKanal));
    }

    @Test
    public void wyczyszczeniePamieciPoPotwierdzeniu() throws Exception {
        // French is stored beforehand, so the confirmation dialog's title and negative button
        // appear in French.
        ustaw("7", "fr");
        File plik = video("upload/files/53/clip.mp4");
        zapisz(plik, "x");
        Activity u = ustawienia();
        urzadzenie.krok("click:btnWyczyscCache");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Êtes-vous sûr?", shadowOf(dialog).getTitle().toString());
        assertEquals("Non", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // button2 is the dialog's negative button, here Non, and must leave the files alone;
        // button1 is the positive button that confirms.
        urzadzenie.krok("click:button2");
        urzadzenie.czekaj(0.3);
        assertTrue(plik.exists());

        urzadzenie.krok("click:btnWyczyscCache");
        urzadzenie.krok("click:button1");
        urzadzenie.czekaj(0.3);
        // Confirming removes the whole video folder and empties downloads. It also resets keys 4
        // and 5 and the static flags, so the next start syncs from scratch with a fresh list.
        assertFalse(video("").exists());
        assertEquals("1", wiersz("4"));
        assertEquals("0", wiersz("5"));
        assertEquals("0", wiersz("downloads", "COUNT(*)", "1"));
        assertTrue(MainActivity.czyUsunacDownloady);
        assertTrue(MainActivity.czySynchronizowac);
        assertNull(MainActivity.listaPlikowJSON);
    }

    @Test
    public void deOtwieraOdtwarzacz() throws Exception {
        ustawienia();
        urzadzenie.krok("click:btnDE");
        // DE opens exoStrona, which plays kura.mp4 from the video folder.
        assertTrue(urzadzenie.gora() instanceof exoStrona);
        PlayerView odtwarzacz = urzadzenie.gora().findViewById(R.id.player_view);
        assertEquals(video("kura.mp4").getPath(),
                odtwarzacz.getPlayer().getCurrentMediaItem().localConfiguration.uri.getPath());

        // The playback thread is taken before leaving the screen. Closing the screen must release
        // the player, so this thread has to end within 2000 ms.
        Thread odtwarzanie = ((exoStrona) urzadzenie.gora()).player.getPlaybackLooper().getThread();
        urzadzenie.krok("back");
        assertTrue(urzadzenie.gora() instanceof Ustawienia);
        odtwarzanie.join(2000);
        assertFalse("odtwarzacz zwolniony po zamknięciu ekranu", odtwarzanie.isAlive());
    }
}
