/*
 * Edits the channel ID kept in row id '1' of table ustawienia, in the database named by extra
 * "dbVar". The database opens in onCreate and closes in onDestroy. The save button writes the
 * field's text and finishes; the other button only finishes.
 */
package eu.tallelix.sumpy;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Channel ID screen (extra "dbVar"): Zapisz stores the typed ID in row 1, as it is, and returns;
 * Powrót returns without storing.
 */
public class Kanal extends AppCompatActivity {

    SQLiteDatabase db;
    EditText idKanalu;
    Button zapiszKanal, powrotKanal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kanal);
        db = openOrCreateDatabase(this.getIntent().getExtras().getString("dbVar"), MODE_PRIVATE, null);

        idKanalu = findViewById(R.id.idKanalu);
        zapiszKanal = findViewById(R.id.zapiszKanal);
        powrotKanal = findViewById(R.id.powrotKanal);

        zapiszKanal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound parameter stores the text verbatim, so an empty field stores an empty
                // string, which the start screen then reports as a missing channel ID.
                db.execSQL("UPDATE ustawienia SET Kanal=? WHERE id='1'", new Object[]{idKanalu.getText().toString()});
                finish();
            }
        });
        powrotKanal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        db.close();
    }
}
