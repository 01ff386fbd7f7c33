/*
 * Settings screen that reads and writes rows of the ustawienia table in a database named by the
 * launching intent, and mirrors some of those values into static fields of MainActivity. onCreate
 * opens the database, loads the device identifier and language code, relabels every control
 * through zmienJezyk, wires the buttons and applies the stored orientation code. The language and
 * orientation buttons update the table, MainActivity and the screen together. The clear-cache
 * button asks for confirmation through alertDialog, which resets flags and then calls usunPliki to
 * delete the video folder tree through deleteRecursive and empty the downloads table. The database
 * handle and player created in onCreate are released in onDestroy.
 */
package eu.tallelix.sumpy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;

public class Ustawienia extends AppCompatActivity {

    /**
     * Opened in onCreate and closed in onDestroy; every click handler and the confirmation dialog
     * write through this one handle.
     */
    SQLiteDatabase db;
    SimpleExoPlayer player;
    PlayerView playerView;

    Button buttonZatwierdz, buttonPowrot, btnUstawCzas, btnPL, btnEN, btnDE, btnFR, btnPozioma, btnPionowa, btnTak, btnNie;
    Button btnWyczyscCache;

    /**
     * Copied from MainActivity when the activity is constructed; the orientation buttons update
     * both this copy and the static field so they stay equal. Codes are 0 landscape, 1 portrait, 2
     * reverse landscape, 3 reverse portrait.
     */
    private String orientacja = MainActivity.orientacja;
    /**
     * The dialog title and button labels (areYouSure, tak, nie) stay null until zmienJezyk matches
     * a language code, and alertDialog reads them from here.
     */
    private String areYouSure, jezyk, tak, nie;

    TextView txtID, textJezyk, textOrientacja, textUstawReboot, txtIDUrzadzenia, textZezwalajNaAutoZmianeKanalu;
    /**
     * Taken from the intent extra "dbVar"; it chooses both the database file and the video folder
     * that usunPliki deletes.
     */
    private String vDBName;

    private static AsyncTask mTaskTime;

    /**
     * Hides the view, releases the player and closes this activity's database handle.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        playerView.setVisibility(View.INVISIBLE);
        player.release();
        player = null;
        db.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ustawienia);

        // The launching intent must carry extras, since getExtras returns null when it has none.
        vDBName = this.getIntent().getExtras().getString("dbVar");

        txtID = findViewById(R.id.txtID);
        txtIDUrzadzenia = findViewById(R.id.txtIDUrzadzenia);
        textJezyk = findViewById(R.id.textJezyk);

        btnPL = findViewById(R.id.btnPL);
        btnEN = findViewById(R.id.btnEN);
        btnDE = findViewById(R.id.btnDE);
        btnFR = findViewById(R.id.btnFR);
        textOrientacja = findViewById(R.id.textOrientacja);
        btnPozioma = findViewById(R.id.btnPozioma);
        btnPionowa = findViewById(R.id.btnPionowa);

        btnWyczyscCache = findViewById(R.id.btnWyczyscCache);

        buttonZatwierdz = findViewById(R.id.buttonZatwierdz);
        buttonPowrot = findViewById(R.id.buttonPowrot);
        btnUstawCzas = findViewById(R.id.btnUstawCzas);

        textUstawReboot = findViewById(R.id.textUstawReboot);
        textZezwalajNaAutoZmianeKanalu = findViewById(R.id.textZezwalajNaAutoZmianeKanalu);

        btnNie = findViewById(R.id.btnNie);
        btnTak = findViewById(R.id.btnTak);

        txtID.setText("202209141");

        // Inicjalizacja wideo
        playerView = findViewById(R.id.player_view);
        // Built here and released in onDestroy; the layout must contain player_view, because
        // onDestroy calls setVisibility on it.
        player = new SimpleExoPlayer.Builder(this).build();

        String path = Environment.getExternalStorageDirectory()+"//Download/Sumpy/Video/upload/files/53/saysomething.mp4/";
        File mFile = new File(path);

        // Build the media item.
        Uri videoURL = Uri.fromFile(mFile);
        MediaItem mediaItem = MediaItem.fromUri(videoURL);
        Log.d("sivy", "******** ścieżka URI exoPlayer: " + videoURL.getPath());

        Log.d("sivy", "******** Activity Ustawienia: onCreate");

        db = openOrCreateDatabase(vDBName, MODE_PRIVATE, null);

        // SELECT * with getString(1) reads the second column, so this depends on the table's
        // column order rather than on a column name.
        Cursor queryID = db.rawQuery("SELECT * FROM ustawienia WHERE id=2", null);
        try{
            // With no matching row the label keeps its layout text.
            if (queryID.moveToFirst()) {
                txtIDUrzadzenia.setText(queryID.getString(1));
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            queryID.close();
        }

        // Row 7 holds the language code that the language buttons write; if the row is missing,
        // jezyk keeps its previous value.
        Cursor queryJezyk = db.rawQuery("SELECT * FROM ustawienia WHERE id=7", null);
        try{
            if (queryJezyk.moveToFirst()) {
                jezyk = queryJezyk.getString(1);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            queryJezyk.close();
        }

        // Runs before any button can be pressed, so the dialog strings are set before alertDialog
        // can read them.
        zmienJezyk(jezyk);

        Log.d("sivy", "##### ##### Ukrywam menu");

        // Called from onCreate, which is already on the UI thread, so the action runs at once and
        // waitFor blocks the UI until the root shell command exits. A failure to start su or a
        // wait interruption is only printed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Process suProcess = Runtime.getRuntime().exec(new String[]{"su", "-c", "wm", "overscan", "0,-170,0,-170"});
                    suProcess.waitFor();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Closing the screen triggers onDestroy, which releases the player and closes the
        // database.
        buttonPowrot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        buttonZatwierdz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        btnUstawCzas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system date and time settings screen; nothing is written to the table.
                startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
            }
        });

        btnPL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each language button writes its code into row 7, relabels this screen at once
                // and sets MainActivity's static copy so other screens see the change without
                // rereading the table.
                db.execSQL("UPDATE ustawienia SET Kanal='pl' WHERE id='7'");
                zmienJezyk("pl");
                MainActivity.jezyk = "pl";
            }
        });

        btnEN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                db.execSQL("UPDATE ustawienia SET Kanal='en' WHERE id='7'");
                zmienJezyk("en");
                MainActivity.jezyk = "en";
            }
        });

        btnDE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the id of the media item built in onCreate and opens the exoStrona player
                // screen instead of changing the language.
                Log.d("sivy", "******** MediItem ID: " + mediaItem.mediaId);

                Intent intent = new Intent(Ustawienia.this, exoStrona.class);
                // Start the new activity.
                startActivity(intent);
            }
        });

        btnFR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                db.execSQL("UPDATE ustawienia SET Kanal='fr' WHERE id='7'");
                zmienJezyk("fr");
                MainActivity.jezyk = "fr";
            }
        });

        btnPozioma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only from a portrait code. For example, with orientacja "1", pressing here
                // stores '0' in row 6, sets both copies to "0" and requests landscape; with "0" or
                // "2" the press does nothing.
                if (orientacja.equals("1") || orientacja.equals("3")) {
                    db.execSQL("UPDATE ustawienia SET Kanal='0' WHERE id='6'");
                    MainActivity.orientacja = "0";
                    orientacja = "0";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });

        btnPionowa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the landscape button: only a landscape code ("0" or "2") is switched,
                // and it is always stored as plain portrait "1", never reverse portrait.
                if (orientacja.equals("0") || orientacja.equals("2")) {
                    db.execSQL("UPDATE ustawienia SET Kanal='1' WHERE id='6'");
                    MainActivity.orientacja = "1";
                    orientacja = "1";
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });

        btnWyczyscCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog();
            }
        });

        // Applies the stored code at start-up; a value outside 0 to 3 leaves the system's default
        // orientation in place.
        if (orientacja.equals("0")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (orientacja.equals("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (orientacja.equals("2")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
        if (orientacja.equals("3")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
    }

    /**
     * Confirmation for clearing the cache; title and button labels come from the strings that
     * zmienJezyk last set.
     */
    private void alertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(areYouSure);

        builder.setPositiveButton(tak, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Rows 4 and 5 and the static MainActivity flags are reset before any file is
                // touched, so the flags are already changed even if the deletion stops partway.
                db.execSQL("UPDATE ustawienia SET Kanal='1' WHERE id='4'");
                db.execSQL("UPDATE ustawienia SET Kanal='0' WHERE id='5'");
                MainActivity.czyUsunacDownloady = true;
                MainActivity.czySynchronizowac = true;
                MainActivity.kanalPobrany = false;
                MainActivity.listaPlikowJSON = null;
                Log.d("sivy", "******** Activity Ustawienia: alertDialog (Wyczysc pamiec podreczna)");
                Log.d("sivy", "### " + "Czyszczę pamięć podręczną, zostawiam kanał, ID i pozostałe ustawienia");
                // Runs inside the dialog's click handler on the UI thread, so the screen stays
                // blocked until the whole folder tree is deleted.
                usunPliki();
            }
        });

        // The negative button has no action of its own; pressing it simply closes the dialog.
        builder.setNegativeButton(nie, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void zmienJezyk(String pJezyk){
        // A code other than pl, en, de or fr matches no case, so the labels and dialog strings
        // keep whatever they held before.
        switch (pJezyk) {
            case ("pl"):
                textJezyk.setText("Język:");
                textOrientacja.setText("Orientacja:");
                btnPozioma.setText("Pozioma");
                btnPionowa.setText("Pionowa");
                btnWyczyscCache.setText("Wyczyść pamięć podręczną");
                btnUstawCzas.setText("Ustaw datę i czas");
                textUstawReboot.setText("Ustaw reboot urządzenia:");
                textZezwalajNaAutoZmianeKanalu.setText("Zezwalaj na automatyczną zmianę kanału (tylko dla urządzeń Sumpy Connect):");
                btnNie.setText("NIE");
                btnTak.setText("TAK");
                buttonZatwierdz.setText("Zatwierdź >");
                buttonPowrot.setText("< Powrót");
                areYouSure="Jesteś pewien?";
                tak="Tak";
                nie="Nie";
                break;
            case ("en"):
                textJezyk.setText("Language:");
                textOrientacja.setText("Screen orientation:");
                btnPozioma.setText("Landscape");
                btnPionowa.setText("Portrait");
                btnWyczyscCache.setText("Clear cache");
                btnUstawCzas.setText("Date and Time");
                textUstawReboot.setText("Set reboot time:");
                textZezwalajNaAutoZmianeKanalu.setText("Automatic channel change (Sumpy Connect only)");
                btnNie.setText("NO");
                btnTak.setText("YES");
                buttonZatwierdz.setText("Submit >");
                buttonPowrot.setText("< Back");
                areYouSure="Are you sure?";
                tak="Yes";
                nie="No";
                break;
            case ("de"):
                textJezyk.setText("Sprache:");
                textOrientacja.setText("Bildschirmausrichtung:");
                btnPozioma.setText("Landschaft");
                btnPionowa.setText("Vertikale");
                btnWyczyscCache.setText("Leeren Sie den Cache");
                btnUstawCzas.setText("Datum und Uhrzeit");
                textUstawReboot.setText("Gerät neu starten:");
                textZezwalajNaAutoZmianeKanalu.setText("Automatischer Kanalwechsel (nur Sumpy Connect)");
                btnNie.setText("NEIN");
                btnTak.setText("JA");
                buttonZatwierdz.setText("Einreichen >");
                buttonPowrot.setText("< Rückkehr");
                areYouSure="Bist du sicher?";
                tak="Ja";
                nie="Nicht";
                break;
            case ("fr"):
                textJezyk.setText("Langue:");
                textOrientacja.setText("Orientation de l'écran:");
                btnPozioma.setText("Horizontale");
                btnPionowa.setText("Verticale");
                btnWyczyscCache.setText("Vider le cache");
                btnUstawCzas.setText("Date et heure");
                textUstawReboot.setText("Redémarrer l'appareil:");
                textZezwalajNaAutoZmianeKanalu.setText("Changement automatique de canal (Sumpy Connect uniquement)");
                btnNie.setText("NON");
                btnTak.setText("OUI");
                buttonZatwierdz.setText("Soumettre >");
                buttonPowrot.setText("< Retour");
                areYouSure="Êtes-vous sûr?";
                tak="Oui";
                nie="Non";
                break;
        }
    }

    private void usunPliki() {
        String folderVideo;
        // The video folder is chosen by the database name: one fixed folder under Download for the
        // first name, another for any other name.
        if (vDBName.equals("sumpyDB")) {
            folderVideo = "/Download/Sumpy/Video";
        } else {
            folderVideo = "/Download/Monre/Video";
        }

        File Video = new File(Environment.getExternalStorageDirectory() + folderVideo);

        Log.d("sivy", "******** Activity Ustawienia: deleteRecursive START");
        // Removes the folder itself along with everything in it.
        deleteRecursive(Video);
        Log.d("sivy", "******** Activity Ustawienia: deleteRecursive END");

        // A null where clause deletes every row of the downloads table while keeping the table.
        db.delete("downloads", null, null);

        Log.d("sivy", "******** Activity Ustawienia: db.delete downloads");
        Log.d("sivy", "******** Activity Ustawienia: usunPliki END");
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. A directory
     * that cannot be read (listFiles returns null) has no children to delete, and the return value
     * of delete is not checked: the log line prints even when deletion failed.
     */
    void deleteRecursive(File fileOrDirectory) {
        File[] children = fileOrDirectory.listFiles();
        if (fileOrDirectory.isDirectory() && children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
        Log.d("sivy", "!!!!!!!!! Usunięto plik / katalog " + fileOrDirectory.getAbsolutePath());
    }
}
