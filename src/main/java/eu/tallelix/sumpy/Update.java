/*
 * Fetches the APK named by extra "link" on an AsyncTask into the public Download folder as
 * aktualizacja-<wersja>.apk. On success it marks the download in MainActivity and starts an
 * ACTION_VIEW intent with the package-archive MIME type, so the system installer opens the file.
 * On failure the partial file is deleted and an error is shown. Either way the screen finishes.
 */
package eu.tallelix.sumpy;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/**
 * Update screen (extras "dbVar", "link", "wersja"): fetches the APK at link into the Download
 * folder and hands it to the package installer. A failed fetch is shown and the screen returns,
 * so the next server check tries again.
 */
public class Update extends AppCompatActivity {

    TextView statusAktualizacji;
    private String link, wersja;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        link = this.getIntent().getExtras().getString("link");
        wersja = this.getIntent().getExtras().getString("wersja");
        statusAktualizacji = findViewById(R.id.statusAktualizacji);
        statusAktualizacji.setText("Pobieranie aktualizacji " + wersja);
        new MyTaskUpdate().execute();
    }

    private class MyTaskUpdate extends AsyncTask<Void, Void, File> {

        @Override
        protected File doInBackground(Void... params) {
            // Fetching the same version again overwrites this file; different versions get
            // separate files.
            File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "aktualizacja-" + wersja + ".apk");
            try {
                Synchronizacja.pobierz(link, apk);
                return apk;
            } catch (Exception e) {
                Log.d("player", "##### Update: błąd pobierania " + link + " " + e);
                apk.delete();
                return null;
            }
        }

        @Override
        protected void onPostExecute(File apk) {
            // A null result is the only failure signal; the exception itself is only logged.
            if (apk == null) {
                statusAktualizacji.setText("Błąd pobierania aktualizacji " + wersja);
            } else {
                MainActivity.setPobranoAktualizacje(true);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            finish();
        }
    }
}
