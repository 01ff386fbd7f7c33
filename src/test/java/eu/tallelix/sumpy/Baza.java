package eu.tallelix.sumpy;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Drives the app through Start against the stand-in server; each test starts a new device. */
@RunWith(RobolectricTestRunner.class)
public abstract class Baza {

    static final File DANE = new File(System.getProperty("serwer.dane"));
    final Start urzadzenie = new Start();
    private final File suLog = new File(System.getenv("SU_LOG"));
    private long suOd;

    @Before
    public void przed() {
        suOd = suLog.length();
    }

    @After
    public void po() {
        System.clearProperty("serwer.niedostepny");
        urzadzenie.zamknij();
    }

    /** Sets a row of ustawienia before the app reads it. */
    static void ustaw(String id, String wartosc) {
        sql("CREATE TABLE IF NOT EXISTS ustawienia(id VARCHAR, Kanal VARCHAR, UNIQUE(id))");
        sql("INSERT OR REPLACE INTO ustawienia(id, Kanal) VALUES(?, ?)", id, wartosc);
    }

    static void sql(String sql, Object... wartosci) {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("sumpyDB", 0, null);
        db.execSQL(sql, wartosci);
        db.close();
    }

    /** How many times the app asked for this activity. */
    long otwarto(Class<?> klasa) {
        return urzadzenie.otwarte.stream()
                .filter(i -> i.getComponent() != null && i.getComponent().getClassName().equals(klasa.getName())).count();
    }

    static String wiersz(String tabela, String kolumna, String warunek) {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("sumpyDB", 0, null);
        try (Cursor c = db.rawQuery("SELECT " + kolumna + " FROM " + tabela + " WHERE " + warunek, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    static String wiersz(String id) {
        return wiersz("ustawienia", "Kanal", "id='" + id + "'");
    }

    /** A channel of the stand-in whose page names the given file; each property sets its check answer. */
    static void kanal(String nazwa, String... wlasciwosci) throws IOException {
        zapisz(new File(DANE, nazwa + ".html"), "<html><link href=\"upload/" + nazwa + ".css\"></html>");
        zapisz(new File(DANE, nazwa + "_ss.html"), "<html>ss</html>");
        zapisz(new File(DANE, "upload/" + nazwa + ".css"), "body{}");
        zapisz(new File(DANE, nazwa + ".properties"), String.join("\n", wlasciwosci));
    }

    static void zapisz(File plik, String tresc) throws IOException {
        plik.getParentFile().mkdirs();
        Files.write(plik.toPath(), tresc.getBytes(StandardCharsets.UTF_8));
    }

    static File video(String sciezka) {
        return new File(Environment.getExternalStorageDirectory(), "Download/Sumpy/Video/" + sciezka);
    }

    /** Starts the app on this channel of the stand-in and waits for its first check. */
    MainActivity start(String nazwa, String... wlasciwosci) throws IOException {
        kanal(nazwa, wlasciwosci);
        ustaw("1", nazwa);
        MainActivity main = urzadzenie.uruchom();
        urzadzenie.czekajAz(() -> main.kodStrony == 200, 10);
        urzadzenie.czekaj(0.5);
        return main;
    }

    /** What the su stand-in ran since the test began. */
    String su() throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(suLog, "r")) {
            f.seek(suOd);
            byte[] b = new byte[(int) (f.length() - suOd)];
            f.readFully(b);
            return new String(b, StandardCharsets.UTF_8);
        }
    }

    static String tekst(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
