/*
 * Drives MainActivity and the screens it opens through Baza's Start device. Rows of ustawienia and
 * server channel files are preset before launch; afterwards the tests read rows, views, toasts,
 * started intents and the su log. They cover first-start defaults, saved settings and test mode,
 * and the path from check through Synchronizacja to Strona. They also cover check errors and Wi-Fi
 * restarts, the clock, buttons, the device check and branding. Rows set before uruchom are the
 * first values the app reads.
 */
package eu.tallelix.sumpy;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

public class MainActivityTest extends Baza {

    @Test
    public void pierwszyStartTworzyUstawieniaDomyslne() {
        MainActivity main = urzadzenie.uruchom();
        // With nothing preset, the first start writes defaults: 'pl' in row 7, '0' in rows 6 and
        // 4, and an empty downloads table.
        assertEquals("pl", wiersz("7"));
        assertEquals("0", wiersz("6"));
        assertEquals("0", wiersz("4"));
        assertEquals("0", wiersz("downloads", "COUNT(*)", "1"));
        assertEquals("Ustaw ID\nkanału", tekst(main, R.id.textUstawKanal));
        assertEquals("", tekst(main, R.id.testyMessage));
        assertEquals("https://player-a.example/", MainActivity.link);
        // Orientation '0' maps to landscape, and the first permission request is for external
        // storage writes.
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void startWedlugZapisanychUstawienITrybTestowy() {
        // Row 3 '1' turns on test mode, showing the banner and switching MainActivity.link to the
        // test server. Row 6 '3' gives reverse portrait, and row 7 'fr' gives the French label.
        ustaw("3", "1");
        ustaw("6", "3");
        ustaw("7", "fr");
        MainActivity main = urzadzenie.uruchom();
        assertEquals("TRYB TESTOWY", tekst(main, R.id.testyMessage));
        assertEquals("https://test.player-a.example/", MainActivity.link);
        assertEquals("ID de canal", tekst(main, R.id.textUstawKanal));
        assertEquals(SCREEN_ORIENTATION_REVERSE_PORTRAIT, main.getRequestedOrientation());
    }

    /** J2, J5, J6, J12, J13: check, countdown, sync of the files, the channel, back. */
    @Test
    public void kanalOdSprawdzeniaDoStrony() throws Exception {
        MainActivity main = start("j2");
        Button uruchom = main.findViewById(R.id.uruchom_btn);
        assertTrue(urzadzenie.czekajAz(() -> uruchom.getText().toString().equals("Start (4) >"), 5));
        assertTrue(uruchom.isEnabled());
        // The check stores the channel's three paths as a JSON array, which the sync later fetches
        // in this order.
        assertEquals("[\"j2.html\",\"j2_ss.html\",\"upload/j2.css\"]", MainActivity.listaPlikowJSON);

        // With nothing yet in the Video folder, the countdown ends in the toast asserted next and
        // opens Synchronizacja rather than Strona.
        assertTrue(urzadzenie.czekajAz(() -> otwarto(Synchronizacja.class) > 0, 8));
        assertEquals("Błędny plik startowy. Ponowna synchronizacja.", ShadowToast.getTextOfLatestToast());
        // Strona appears only after the sync succeeds. By then all three files are on disk, each
        // listed once in downloads, with row 4 at '0' and row 5 at '1'.
        assertTrue(urzadzenie.czekajAz(() -> urzadzenie.gora() instanceof Strona, 20));
        assertEquals("body{}", new String(java.nio.file.Files.readAllBytes(video("upload/j2.css").toPath())));
        assertEquals("3", wiersz("downloads", "COUNT(*)", "Link IN ('j2.html','j2_ss.html','upload/j2.css')"));
        assertEquals("0", wiersz("4"));
        assertEquals("1", wiersz("5"));
        WebView strona = urzadzenie.gora().findViewById(R.id.stronaWebView);
        // Strona loads the local copy by file URL, not the server address.
        assertEquals("file://" + video("j2.html").getPath(), strona.getUrl());
        assertTrue(strona.getSettings().getJavaScriptEnabled());

        // Back finishes Strona, and Start resumes MainActivity beneath it.
        urzadzenie.krok("back");
        assertTrue(urzadzenie.gora() instanceof MainActivity);
    }

    @Test
    public void bledySprawdzenia() throws Exception {
        // An unknown channel ID makes the check end with code 111 and this error text, and the
        // Start button stays disabled.
        ustaw("1", "nieznany");
        MainActivity main = urzadzenie.uruchom();
        assertTrue(urzadzenie.czekajAz(() -> main.kodStrony == 111, 5));
        urzadzenie.czekaj(0.3);
        assertEquals("Niepoprawne ID kanału. Przejdź do \"Ustaw kanał\"", tekst(main, R.id.error_txt));
        assertFalse(main.findViewById(R.id.uruchom_btn).isEnabled());
        urzadzenie.zamknij();

        // The property makes the server unreachable until po clears it, so it still holds for the
        // third start below.
        System.setProperty("serwer.niedostepny", "true");
        MainActivity offline = urzadzenie.uruchom();
        urzadzenie.czekaj(1.5);
        assertEquals("Brak połączenia z serwerem lub niepoprawne ID kanału", tekst(offline, R.id.error_txt));
        assertFalse(offline.findViewById(R.id.uruchom_btn).isEnabled());
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Setting licznikAtywnegoPolaczenia to 1 makes the app turn Wi-Fi off and then on again,
        // each seen within 6 s.
        offline.licznikAtywnegoPolaczenia = 1;
        assertTrue(urzadzenie.czekajAz(() -> !wifi.isWifiEnabled(), 6));
        assertTrue(urzadzenie.czekajAz(wifi::isWifiEnabled, 6));
        urzadzenie.zamknij();

        // Row 5 '1' lets the countdown run with the button enabled and no error, even though the
        // server is still unreachable.
        ustaw("5", "1");
        MainActivity pobrany = urzadzenie.uruchom();
        Button uruchom = pobrany.findViewById(R.id.uruchom_btn);
        assertTrue(urzadzenie.czekajAz(() -> uruchom.getText().toString().startsWith("Start ("), 3));
        assertTrue(uruchom.isEnabled());
        assertEquals("", tekst(pobrany, R.id.error_txt));
    }

    @Test
    public void czasZSerweraIZBazy() throws Exception {
        urzadzenie.uruchom();
        urzadzenie.czekaj(1.5);
        String czas = wiersz("12");
        // Row 12 holds twelve digits, a dot and two digits, the same text the app passes to date
        // -u through su.
        assertTrue(czas, czas.matches("\\d{12}\\.\\d{2}"));
        assertTrue(su().contains("-c date -u " + czas + "\n"));
        urzadzenie.zamknij();

        // Offline, the first stored value is kept and passed to date. The second is overwritten in
        // row 12 and never passed to su.
        System.setProperty("serwer.niedostepny", "true");
        ustaw("12", "010100002099.00");
        urzadzenie.uruchom();
        urzadzenie.czekaj(1.5);
        assertEquals("010100002099.00", wiersz("12"));
        assertTrue(su().contains("-c date -u 010100002099.00\n"));
        urzadzenie.zamknij();

        ustaw("12", "010100002000.00");
        urzadzenie.uruchom();
        urzadzenie.czekaj(1.5);
        assertNotEquals("010100002000.00", wiersz("12"));
        assertFalse(su().contains("-c date -u 010100002000.00"));
    }

    @Test
    public void przyciskStartOtwieraSynchronizacjeGdyJestNalezna() throws Exception {
        // Row 4 '1' makes the Start button open Synchronizacja. After it returns with row 5 '1', a
        // second press opens Strona directly.
        ustaw("4", "1");
        MainActivity main = start("j6");
        urzadzenie.krok("click:uruchom_btn");
        assertTrue(otwarto(Synchronizacja.class) > 0);
        assertTrue(urzadzenie.czekajAz(() -> urzadzenie.gora() instanceof MainActivity, 10));
        assertEquals("1", wiersz("5"));

        urzadzenie.krok("click:uruchom_btn");
        assertTrue(urzadzenie.gora() instanceof Strona);
    }

    @Test
    public void przyciski() throws Exception {
        MainActivity main = urzadzenie.uruchom();
        urzadzenie.krok("click:ustawKanalBtn");
        assertTrue(urzadzenie.gora() instanceof Kanal);
        urzadzenie.krok("back");
        urzadzenie.krok("click:advanced_btn");
        assertTrue(urzadzenie.gora() instanceof Ustawienia);
        urzadzenie.krok("back");
        urzadzenie.krok("click:zobaczDemo");
        WebView demo = urzadzenie.gora().findViewById(R.id.demoWebView);
        assertEquals("https://player-a.example/", demo.getUrl());
        urzadzenie.krok("back");

        // This click bypasses Start's step handling, so the started intent is read from the
        // activity's shadow. The su log shows the overscan reset the button runs.
        main.findViewById(R.id.ustawieniaWifi_btn).performClick();
        Intent wifi = shadowOf(main).getNextStartedActivity();
        assertEquals("com.android.settings.wifi.WifiSettings", wifi.getComponent().getClassName());
        assertTrue(su().contains("-c wm overscan 0,0,0,0\n"));

        // Each press advances row 6 by one modulo 4 from the default '0': 1 portrait, 2 reverse
        // landscape, 3 reverse portrait, then 0 landscape.
        int[] orientacje = {SCREEN_ORIENTATION_PORTRAIT, SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
                SCREEN_ORIENTATION_REVERSE_PORTRAIT, SCREEN_ORIENTATION_LANDSCAPE};
        for (int i = 0; i < 4; i++) {
            main.findViewById(R.id.orientation_btn).performClick();
            assertEquals(String.valueOf((i + 1) % 4), wiersz("6"));
            assertEquals(orientacje[i], main.getRequestedOrientation());
        }

        // Back on the root MainActivity finishes it, leaving nothing on the stack.
        urzadzenie.krok("back");
        assertTrue(main.isFinishing());
        assertNull(urzadzenie.gora());
    }

    @Test
    public void niepoprawneUrzadzenie() throws Exception {
        ustaw("7", "en");
        ActivityController<MainActivity> c = urzadzenie.launcher();
        // The private sprawdzeniePliku field is set on the built but not yet created activity. An
        // empty temporary file there makes the device check fail, and the message is in English
        // because row 7 is 'en'.
        Field plik = MainActivity.class.getDeclaredField("sprawdzeniePliku");
        plik.setAccessible(true);
        plik.set(c.get(), File.createTempFile("android", ".prop"));
        MainActivity main = urzadzenie.start(c).get();
        urzadzenie.czekaj(1);
        assertEquals("Incorrect device settings!", tekst(main, R.id.error_txt));
        assertFalse(main.findViewById(R.id.uruchom_btn).isEnabled());
    }

    /** A sync forced by the server while another screen was open shows the branding on return. */
    @Test
    public void brandingPodczasSynchronizacji() throws Exception {
        // Row 8 holds the logo path. While the file exists the logo shows and the advanced button
        // hides; once the file is deleted, the logo stays invisible.
        File logo = File.createTempFile("logo", ".png");
        ustaw("8", logo.getPath());
        ActivityController<MainActivity> c = urzadzenie.launcher();
        // Set after launcher, because launcher resets MainActivity's static fields.
        MainActivity.updatePoRefreshu = true;
        MainActivity main = urzadzenie.start(c).get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.brandingLogo).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.advanced_btn).getVisibility());
        logo.delete();
        urzadzenie.zamknij();
        c = urzadzenie.launcher();
        MainActivity.updatePoRefreshu = true;
        urzadzenie.start(c);
        assertEquals(View.INVISIBLE, urzadzenie.gora().findViewById(R.id.brandingLogo).getVisibility());
    }
}
