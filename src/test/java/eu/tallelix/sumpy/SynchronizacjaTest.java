/*
 * Drives the Synchronizacja screen directly with a chosen file list and checks what it downloads,
 * skips and records. The helper puts the list in MainActivity's static field and starts the screen
 * with only the database name as an extra. It then waits until the screen destroys itself, so
 * every assertion runs after the sync has ended, whether it succeeded or failed.
 */
package eu.tallelix.sumpy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.junit.Test;

import java.nio.file.Files;

/** J12: the sync's rules, the screen started over the start screen as MainActivity starts it. */
public class SynchronizacjaTest extends Baza {

    private Synchronizacja synchronizuj(String lista) {
        urzadzenie.uruchom();
        // The list goes in MainActivity's static field before start because the intent carries
        // only the database name.
        MainActivity.listaPlikowJSON = lista;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Synchronizacja.class).putExtra("dbVar", "sumpyDB");
        ActivityController<Synchronizacja> c = urzadzenie.start(Robolectric.buildActivity(Synchronizacja.class, intent));
        // Both success and failure end with the screen closing; if it is still open after 10, the
        // test fails here.
        assertTrue(urzadzenie.czekajAz(() -> c.get().isDestroyed(), 10));
        return c.get();
    }

    @Test
    public void plikJuzPobranyNieJestPobieranyPonownie() throws Exception {
        kanal("s1");
        ustaw("4", "1");
        MainActivity.czySynchronizowac = true;
        zapisz(video("upload/s1.css"), "lokalny");
        sql("CREATE TABLE IF NOT EXISTS downloads(id INTEGER PRIMARY KEY AUTOINCREMENT, DownloadID, Link VARCHAR, Status VARCHAR, UNIQUE(id))");
        // This row, with status pobrany, marks the css as already fetched, so the sync must keep
        // the local contents. The count of 2 afterwards means only the html got a new row.
        sql("INSERT INTO downloads(Link, Status) VALUES('upload/s1.css', 'pobrany')");
        synchronizuj("[\"s1.html\",\"upload/s1.css\"]");
        assertEquals("lokalny", new String(Files.readAllBytes(video("upload/s1.css").toPath())));
        assertTrue(video("s1.html").exists());
        assertEquals("2", wiersz("downloads", "COUNT(*)", "1"));
        // On success, key 4 goes from 1 to 0, key 5 becomes 1, the sync flag clears and the
        // channel counts as downloaded.
        assertEquals("0", wiersz("4"));
        assertEquals("1", wiersz("5"));
        assertFalse(MainActivity.czySynchronizowac);
        assertTrue(MainActivity.kanalPobrany);
    }

    @Test
    public void bladPlikuLubBrakListyZostawiaSynchronizacje() throws Exception {
        kanal("s2");
        ustaw("4", "1");
        // brak/s2.css has no file on the server, so its fetch gets a 404. The status names that
        // path, and keys 4 and 5 keep their values from before the sync.
        Synchronizacja s = synchronizuj("[\"s2.html\",\"brak/s2.css\"]");
        assertEquals("Błąd pobierania pliku: brak/s2.css", tekst(s, R.id.statusSynchronizacji));
        assertFalse(video("brak/s2.css").exists());
        assertEquals("1", wiersz("4"));
        assertEquals("0", wiersz("5"));
        urzadzenie.zamknij();

        // A null list fails before any download and also leaves key 4 at 1.
        s = synchronizuj(null);
        assertEquals("Brak listy plików do synchronizacji", tekst(s, R.id.statusSynchronizacji));
        assertEquals("1", wiersz("4"));
    }
}
