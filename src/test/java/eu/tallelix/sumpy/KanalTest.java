/*
 * Checks the channel ID screen. A saved ID lands in row 1 and lets the start screen's check reach
 * code 200. The back button leaves row 1 unchanged. Saving an empty field stores an empty string,
 * which MainActivity reports as a missing channel ID.
 */
package eu.tallelix.sumpy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J14: the channel ID screen, reached from the start screen. */
public class KanalTest extends Baza {

    @Test
    public void zapisujeIdKanaluAPusteDajeBladBrakuKanalu() throws Exception {
        // Only the server files are written here; row 1 stays unset until the screen saves it.
        kanal("j14");
        MainActivity main = urzadzenie.uruchom();
        urzadzenie.krok("click:ustawKanalBtn");
        urzadzenie.krok("type:idKanalu:j14");
        urzadzenie.krok("click:zapiszKanal");
        assertEquals("j14", wiersz("1"));
        assertTrue(urzadzenie.gora() instanceof MainActivity);
        assertTrue(urzadzenie.czekajAz(() -> main.kodStrony == 200, 5));

        urzadzenie.krok("click:ustawKanalBtn");
        urzadzenie.krok("type:idKanalu:inny");
        urzadzenie.krok("click:powrotKanal");
        assertEquals("j14", wiersz("1"));

        urzadzenie.krok("click:ustawKanalBtn");
        urzadzenie.krok("type:idKanalu:");
        urzadzenie.krok("click:zapiszKanal");
        assertEquals("", wiersz("1"));
        assertTrue(urzadzenie.czekajAz(() -> tekst(main, R.id.error_txt)
                .equals("Brak wpisanego ID kanału. Przejdź do \"Ustaw kanał\""), 3));
    }
}
