/*
 * Checks how the player acts on each command in the content server's check answer. Each test
 * starts a channel whose properties set one command, then checks stored values, files in the video
 * folder, the screens opened or the root commands issued. SerwerTresci rebuilds the check answer
 * from the channel's properties file on every check, so a test can change a command mid-run by
 * rewriting that file, as the flags test does.
 */
package eu.tallelix.sumpy;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;

/** J3: the commands in the server's check answer. */
public class PoleceniaSerweraTest extends Baza {

    @Test
    public void displayUstawiaOrientacje() throws Exception {
        // The server's default display is h, so v is the value that must switch the running screen
        // to portrait.
        MainActivity main = start("j3-display", "display=v");
        assertEquals("1", wiersz("6"));
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }

    @Test
    public void innyKanalUsuwaPlikiIWymuszaSynchronizacje() throws Exception {
        kanal("j3-nowy");
        // The old channel's page is planted before start; its deletion shows that switching
        // channels clears the video folder.
        File stary = video("stary.html");
        zapisz(stary, "stary");
        start("j3-stary", "idchannel=j3-nowy");
        assertEquals("j3-nowy", wiersz("1"));
        assertFalse(stary.exists());
        // The sync screen opens asynchronously, so the test polls with a limit instead of
        // asserting at once.
        assertTrue(urzadzenie.czekajAz(() -> otwarto(Synchronizacja.class) > 0, 8));
    }

    @Test
    public void flagiZapisaneIWyczyszczone() throws Exception {
        start("j3-flagi", "flags=ekran");
        assertEquals("flags=ekran", wiersz("10"));
        // The server rereads this file on every check, so later checks answer flags=clearflags.
        // That value must empty the stored flags rather than be stored itself.
        zapisz(new File(DANE, "j3-flagi.properties"), "flags=clearflags");
        assertTrue(urzadzenie.czekajAz(() -> "".equals(wiersz("10")), 6));
    }

    @Test
    public void control1UsuwaPlikiIWymuszaSynchronizacje() throws Exception {
        File plik = video("upload/plik.css");
        zapisz(plik, "x");
        start("j3-control1", "control=1");
        assertFalse(plik.exists());
        assertEquals("1", wiersz("4"));
        // control=1 sets keys 4 and 5 to the reverse of what a finished sync leaves
        // (SynchronizacjaTest expects 0 and 1 there), which marks the player as needing a sync.
        assertEquals("0", wiersz("5"));
        assertTrue(urzadzenie.czekajAz(() -> otwarto(Synchronizacja.class) > 0, 8));
    }

    @Test
    public void control2Restartuje() throws Exception {
        start("j3-control2", "control=2");
        // su() collects the root commands, one per -c line; the guard command must come right
        // before the reboot.
        assertTrue(su().contains("-c guard\n-c svc power reboot\n"));
    }

    @Test
    public void strefaCzasowaUstawionaIRestart() throws Exception {
        start("j3-strefa", "timezone=Pacific/Tahiti");
        // The time zone is quoted and set before guard and reboot, all as one unbroken block.
        assertTrue(su().contains("-c setprop persist.sys.timezone 'Pacific/Tahiti'\n-c guard\n-c svc power reboot\n"));
    }

    @Test
    public void opcjonalnaAktualizacja() throws Exception {
        // Seeds the list file for the optional update. After start, the player's list must equal
        // it and a sync must open. Only the listed css is fetched, and the channel page is not.
        zapisz(new File(DANE, "optional_update/optional_update.json"), "[\"upload/j3-opcja.css\"]");
        start("j3-opcja", "optional_update=1");
        assertTrue(MainActivity.optionalUpdate);
        assertTrue(urzadzenie.czekajAz(() -> "[\"upload/j3-opcja.css\"]".equals(MainActivity.listaPlikowJSON), 6));
        assertTrue(urzadzenie.czekajAz(() -> otwarto(Synchronizacja.class) > 0, 8));
        assertTrue(urzadzenie.czekajAz(() -> video("upload/j3-opcja.css").exists(), 3));
        assertFalse(video("j3-opcja.html").exists());
    }
}
