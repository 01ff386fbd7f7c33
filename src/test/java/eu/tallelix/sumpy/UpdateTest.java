/*
 * Checks the update path that starts when the check answer carries a version different from the
 * player's and an apk link. One test serves the apk and expects it saved under Downloads with the
 * version in its name, plus a view intent with the package-archive type, and no further Update
 * openings afterwards. The other test points at a missing apk and expects repeated attempts, with
 * the downloaded flag left false.
 */
package eu.tallelix.sumpy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;

import java.io.File;

/** J3's version command and J15: the update screen. */
public class UpdateTest extends Baza {

    @Test
    public void innaWersjaPobieraIInstalujeRaz() throws Exception {
        zapisz(new File(DANE, "app-j15.apk"), "apk");
        start("j15", "version=202301011", "apk=https://player-a.example/app-j15.apk");
        // The wait ends when no activity is on top, which happens once the install intent has been
        // handed off.
        assertTrue(urzadzenie.czekajAz(() -> urzadzenie.gora() == null, 5));
        assertTrue(MainActivity.getPobranoAktualizacje());
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "aktualizacja-202301011.apk");
        assertTrue(apk.exists());
        Intent instalacja = urzadzenie.otwarte.stream().filter(i -> Intent.ACTION_VIEW.equals(i.getAction())).findFirst().get();
        assertEquals(Uri.fromFile(apk), instalacja.getData());
        assertEquals("application/vnd.android.package-archive", instalacja.getType());

        urzadzenie.czekaj(2);
        // Pressing back up to four times returns to MainActivity. The count of Update openings
        // taken there must stay the same after six more seconds, so a finished update is not
        // downloaded again.
        for (int i = 0; i < 4 && !(urzadzenie.gora() instanceof MainActivity); i++) {
            urzadzenie.krok("back");
            urzadzenie.czekaj(1);
        }
        assertTrue(urzadzenie.gora() instanceof MainActivity);
        long otwarcia = otwarto(Update.class);
        urzadzenie.czekaj(6);
        assertEquals(otwarcia, otwarto(Update.class));
    }

    @Test
    public void nieudanePobranieProbujeZnowu() throws Exception {
        start("j15-brak", "version=202301011", "apk=https://player-a.example/brak.apk");
        // A 404 for the apk must make the player reopen the update screen, seen as at least two
        // openings.
        assertTrue(urzadzenie.czekajAz(() -> otwarto(Update.class) >= 2, 8));
        assertFalse(MainActivity.getPobranoAktualizacje());
    }
}
