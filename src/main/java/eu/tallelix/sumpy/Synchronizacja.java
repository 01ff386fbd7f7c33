/*
 * Copies every path in the JSON array MainActivity.listaPlikowJSON from MainActivity.link into the
 * Video folder on an AsyncTask. Each newly fetched path is recorded in table downloads. onCreate
 * opens the database and starts the task; onDestroy cancels it and closes the database. Update and
 * Strona reuse the static helpers.
 */
package eu.tallelix.sumpy;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sync screen (extra "dbVar"). Fetches each path of MainActivity.listaPlikowJSON from
 * MainActivity.link into the Video folder and lists it in table downloads. When all are down it
 * sets rows 4 = 0 and 5 = 1 and returns to MainActivity, which then opens the channel; when the
 * list or a file fails it says so and returns, and MainActivity tries again.
 */
public class Synchronizacja extends AppCompatActivity {

    SQLiteDatabase db;
    TextView statusSynchronizacji;
    private String vDBName;
    private AsyncTask pobieranie;

    /**
     * "sumpyDB" maps to Download/Sumpy/Video and any other name to Download/Monre/Video, both
     * under external storage.
     */
    static File folderVideo(String dbName) {
        String catalog = "/Download/Sumpy/Video";
        if (!dbName.equals("sumpyDB")) {
            catalog = "/Download/Monre/Video";
        }
        return new File(Environment.getExternalStorageDirectory() + catalog);
    }

    /**
     * Streams the URL into plik through an 8 KB buffer, creating parent folders first. An
     * IOException propagates and can leave a partial file, which both callers delete.
     */
    static void pobierz(String adres, File plik) throws IOException {
        plik.getParentFile().mkdirs();
        try (InputStream in = new URL(adres).openStream(); OutputStream out = new FileOutputStream(plik)) {
            byte[] bufor = new byte[8192];
            int ile;
            while ((ile = in.read(bufor)) > 0) {
                out.write(bufor, 0, ile);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synchronizacja);
        vDBName = this.getIntent().getExtras().getString("dbVar");
        statusSynchronizacji = findViewById(R.id.statusSynchronizacji);
        db = openOrCreateDatabase(vDBName, MODE_PRIVATE, null);
        pobieranie = new MyTaskPobierz().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) also interrupts the worker. The loop's isCancelled test stops it before the
        // next file, and onPostExecute is skipped, so rows 4 and 5 are not written.
        pobieranie.cancel(true);
        db.close();
    }

    private class MyTaskPobierz extends AsyncTask<Void, String, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            JSONArray lista;
            try {
                lista = new JSONArray(MainActivity.listaPlikowJSON);
            } catch (Exception e) {
                Log.d("player", "##### Synchronizacja: brak listy plików: " + MainActivity.listaPlikowJSON);
                publishProgress("Brak listy plików do synchronizacji");
                return false;
            }
            File folder = folderVideo(vDBName);
            for (int i = 0; i < lista.length() && !isCancelled(); i++) {
                String sciezka = lista.optString(i);
                // Each entry is relative to both the server base and the Video folder; for
                // example, "upload/j2.css" is fetched from MainActivity.link + "upload/j2.css"
                // into Video/upload/j2.css.
                File plik = new File(folder, sciezka);
                publishProgress("Synchronizacja " + (i + 1) + " / " + lista.length() + ": " + sciezka);
                boolean wBazie;
                Cursor queryDownloads = db.rawQuery("SELECT * FROM downloads WHERE Link = ?", new String[]{sciezka});
                try {
                    wBazie = queryDownloads.moveToFirst();
                } finally {
                    queryDownloads.close();
                }
                // A path is skipped only when both its downloads row and its file exist. A row
                // without a file, or a file without a row, is fetched again.
                if (wBazie && plik.exists()) {
                    Log.d("player", "##### Synchronizacja: plik już pobrany " + sciezka);
                    continue;
                }
                try {
                    pobierz(MainActivity.link + sciezka, plik);
                } catch (Exception e) {
                    // Deleting the partial file stops a later run from skipping it on an existing
                    // row. Returning false ends the sync at the first failure.
                    plik.delete();
                    Log.d("player", "##### Synchronizacja: błąd pobierania " + sciezka + " " + e);
                    publishProgress("Błąd pobierania pliku: " + sciezka);
                    return false;
                }
                if (!wBazie) {
                    db.execSQL("INSERT INTO downloads(Link, Status) VALUES(?, ?)", new Object[]{sciezka, "pobrany"});
                }
            }
            return !isCancelled();
        }

        @Override
        protected void onProgressUpdate(String... tekst) {
            statusSynchronizacji.setText(tekst[0]);
        }

        @Override
        protected void onPostExecute(Boolean udane) {
            // Runs on the main thread after the loop. Rows 4 and 5 keep the result for later
            // starts, and the static fields pass it to the running MainActivity.
            if (udane) {
                db.execSQL("UPDATE ustawienia SET Kanal='0' WHERE id='4'");
                db.execSQL("UPDATE ustawienia SET Kanal='1' WHERE id='5'");
                MainActivity.czySynchronizowac = false;
                MainActivity.kanalPobrany = true;
                MainActivity.optionalUpdate = false;
                statusSynchronizacji.setText("Synchronizacja zakończona");
            }
            finish();
        }
    }
}
