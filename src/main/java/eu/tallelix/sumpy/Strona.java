/*
 * Opens the saved channel as a local page. It reads the channel name from row id 1 of ustawienia,
 * closes the database, then points a JavaScript-enabled WebView at <name>.html inside the folder
 * that Synchronizacja.folderVideo picks for this database name.
 */
package eu.tallelix.sumpy;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/**
 * The channel (extra "dbVar"): a full-screen WebView showing &lt;channel&gt;.html of the Video
 * folder, the channel taken from row 1. Back returns to MainActivity.
 */
public class Strona extends AppCompatActivity {

    WebView stronaWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strona);
        String vDBName = this.getIntent().getExtras().getString("dbVar");

        // Stays empty when row 1 is missing, so the WebView gets a file URL ending in "/.html".
        String kanal = "";
        SQLiteDatabase db = openOrCreateDatabase(vDBName, MODE_PRIVATE, null);
        Cursor queryKanal = db.rawQuery("SELECT * FROM ustawienia WHERE id=1", null);
        try {
            if (queryKanal.moveToFirst()) {
                kanal = queryKanal.getString(1);
            }
        } finally {
            // The cursor and database close before the page loads, since nothing later in this
            // screen reads them.
            queryKanal.close();
            db.close();
        }

        stronaWebView = findViewById(R.id.stronaWebView);
        stronaWebView.getSettings().setJavaScriptEnabled(true);
        stronaWebView.setWebViewClient(new WebViewClient());
        stronaWebView.loadUrl(Uri.fromFile(new File(Synchronizacja.folderVideo(vDBName), kanal + ".html")).toString());
    }
}
