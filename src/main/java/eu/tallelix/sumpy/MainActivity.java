/*
 * Runs the start screen of a player app. onCreate seeds and reads a SQLite settings table (one row
 * per id) and a downloads table, and a Timer posts a fresh MyTask to the main Handler every five
 * seconds. Each MyTask queries the server about kanal and this device, applies the fields of its
 * '&'-separated reply, then calls wlaczUruchomButton on the UI thread. That method enables the
 * start button and starts a five-second CountDownTimer whose onFinish opens Synchronizacja or
 * Strona. Static fields, chiefly activeActivityByName, are shared with the other screens and gate
 * whether timers act; lifecycle exits cancel everything and onResume rebuilds it.
 */
package eu.tallelix.sumpy;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR;

public class MainActivity extends AppCompatActivity {

    /**
     * Every stop path cancels and nulls this Timer, so onResume can start a new one without
     * leaving the old schedule running.
     */
    Timer timer;
    TimerTask timerTask;
    Button uruchom_btn;
    Button sumpyButton;
    Button zobaczDemo;
    ImageButton ustawKanalBtn;
    ImageButton ustawieniaWifi_btn;
    ImageButton orientation_btn;
    ImageButton advanced_btn;

    /**
     * Language code mirrored from ustawienia row 7. Only "pl", "en", "de" or "fr" are copied in,
     * so any other stored value keeps the previous one, and the initial empty string matches no
     * case in zmienJezyk.
     */
    public static String jezyk = "";
    /**
     * Raw text of row 3. "0" selects TESTY_OFF as link and "1" selects TESTY_ON; any other text
     * leaves link and the label as they were.
     */
    public static String                 czyTesty = "0";
    /**
     * Server bases filled by setSumpyVars or setMonreVars; they must be set before row 3 is read,
     * because link is copied from one of them.
     */
    public static String TESTY_OFF;
    public static String TESTY_ON;
    /**
     * Body of the last successful MyTaskJSON fetch; a failed fetch leaves the previous body in
     * place.
     */
    public static String listaPlikowJSON = "";
    /**
     * While false, a version mismatch in the server reply opens Update; once true, mismatches do
     * nothing in this class.
     */
    public static Boolean                pobranoAktualizacje = false;
    public static String kanalHTML = "";
    /**
     * Orientation code "0" to "3", mirrored from row 6; zmienOrientacje and the display handling
     * in MyTask map it to a requested screen orientation.
     */
    public static String orientacja = "0";
    /**
     * Path of a logo file, read from row 8; only whether that file exists is checked before
     * decoding it, which decides between brandingLogo and the default logo.
     */
    public static String branding ="";
    public static boolean logoZmienione=false;
    /**
     * Latch set before a reboot command runs, so later control=2 or timezone replies in the same
     * process do not reboot again. A version mismatch that opens Update sets it too, which also
     * blocks those reboots.
     */
    public static boolean bedzieReboot;
    /**
     * Set by optional_update=1 in a reply. It makes MyTaskJSON fetch the fixed optional list and
     * makes the countdown's onFinish delete the video files before opening Synchronizacja.
     */
    public static boolean optionalUpdate = false;
    /**
     * Set when a reply changes kanal or sends control=1. The next qualifying wlaczUruchomButton
     * pass deletes the two kanal HTML files, forces synchronization and clears it; while it is
     * set, onCreate and onResume hide the settings controls.
     */
    public static boolean updatePoRefreshu;
    /**
     * Read only inside the updatePoRefreshu cleanup, where true also wipes the whole video
     * directory and is then cleared.
     */
    public static boolean resetZKanalu;
    public static boolean czyUsunacDownloady;

    private ImageView brandingLogo;

    public static Boolean getPobranoAktualizacje() {
        return pobranoAktualizacje;
    }

    public static void setPobranoAktualizacje(Boolean pobranoAktualizacje) {
        MainActivity.pobranoAktualizacje = pobranoAktualizacje;
    }


    private WifiManager   wifiManager;
    private LinearLayout  wierszPrzyciski;

    /**
     * Gate that is false after any pause, reset or departure from this screen. The first pass that
     * enables the start button flips it to true and clears error_txt, and in the offline branch
     * that same flip is what starts the countdown.
     */
    Boolean aktywneWlaczanie;
    /**
     * Mirrors row 4, where "1" means true. When true, both the start button and the end of the
     * countdown open Synchronizacja instead of the kanal page.
     */
    public static  boolean czySynchronizowac;
    /**
     * Set true in onResume and false before this screen opens Synchronizacja, Strona or Update.
     */
    static Boolean activityActive;
    /**
     * Mirrors row 5; when true, the start button and the countdown still work while the server
     * cannot be reached.
     */
    public static boolean kanalPobrany;
    TextView testyMessage;

    private String errBrakIDKanalu;
    private String errNiepoprawneIDKanalu;
    private String errBrakPolaczeniaZSerwerem;
    private String errNiepoprawnaKonfiguracja;

    public static String link;
    /**
     * Name stored by each navigation just before startActivity. The countdown and
     * wlaczUruchomButton only start or keep running while it equals "MainActivity", so changing it
     * is what stops them acting from the background.
     */
    static String activeActivityByName;
    /**
     * Set by MyTask: true when the server answered at all, false when the request or the parsing
     * threw. A kanal of one character or less skips the request, so the value stays as it was
     * (false after onCreate).
     */
    public static Boolean                polaczenie;
    TextView error_txt;
    /**
     * Consecutive offline passes without a downloaded kanal that remain before WiFi is cycled.
     * With the 5-second timer, 24 failing passes take roughly two minutes (24 × 5 s = 120 s) plus
     * request time.
     */
    int licznikAtywnegoPolaczenia=24;
    /**
     * When this file exists and the database is sumpyDB, onCreate and every wlaczUruchomButton
     * pass show errNiepoprawnaKonfiguracja and disable the buttons.
     */
    final File sprawdzeniePliku = new File("/system/android.prop");

    String kanal, idUrzadzenia;
    /**
     * Result of the last check: 200 for an "ok" reply, 111 for any other reply, and 0 after an
     * exception. Only 200 lets the start button be enabled while online.
     */
    int kodStrony;
    private String vTxtUruchom="Start";
    private String vDBName;
    private String wersja;
    private String model;
    private String rtc;
    private String strefaCzasowa;
    int orientation = 1;
    private boolean countDownTimerActive = false;
    /**
     * Matches the whole string: digits with at most one dot-and-digits tail. "1234" and "1234.56"
     * pass; "12.3.4", "1234." and "" fail.
     */
    private Pattern pattern = Pattern.compile("\\d+(\\.\\d+)?");
    /**
     * Filled from the downloads table (DownloadID, Link and Status columns); rows are only ever
     * appended to this list.
     */
    private List<DownloadItem> downloadItems = new ArrayList<>();

    /**
     * Static so a recreated activity can still cancel tasks that its previous instance started;
     * each start path cancels the old reference first.
     */
    private static AsyncTask mTask;
    private static AsyncTask mTaskTime;
    private static AsyncTask jsonTask;
    private static AsyncTask startTask;
    Boolean exitApp = false;

    SQLiteDatabase db;
    /**
     * Guards MyTaskTime, so only a purely numeric reply reaches the SQL update and the date
     * command. Null yields false instead of throwing.
     */
    public boolean jestLiczbami(String in)
    {
        if(in == null)
            return false;
        return pattern.matcher(in).matches();
    }
    /**
     * Must run before the database is opened and before row 3 is read, because it sets vDBName and
     * both server bases. It also hides sumpyButton and zobaczDemo.
     */
    private void setSumpyVars(){

        vTxtUruchom="Start";
        sumpyButton.setVisibility(View.INVISIBLE);
        zobaczDemo.setVisibility(View.INVISIBLE);
        vDBName = "sumpyDB";
        TESTY_ON = "https://test.player-a.example/";
        TESTY_OFF = "https://player-a.example/";

    }

    /**
     * Counterpart of setSumpyVars with the other database name and server bases. Any vDBName other
     * than "sumpyDB" also switches the video directory used by usunPliki, wKataloguVideo and
     * onFinish.
     */
    private void setMonreVars(){
        vTxtUruchom="Start";
        sumpyButton.setVisibility(View.INVISIBLE);
        zobaczDemo.setVisibility(View.INVISIBLE);
        TESTY_OFF = "https://player-b.example/";
        vDBName = "monreDB";
        TESTY_ON = "https://test.player-b.example/";

    }

    /**
     * Stores the task in the static mTaskTime so onBackPressed and onDestroy can cancel it. It is
     * called at the start of every MyTask run, so the clock is rechecked about every five seconds.
     */
    private void sprawdzCzasUrzadzenia(){

        mTaskTime = new MyTaskTime().execute();

    }
    public Boolean exitApp() {
        return exitApp;
    }

    public static boolean isActivityActive() {
        return activityActive;
    }
    public void setActivityActive(Boolean activityActive) {
        this.activityActive = activityActive;
    }
    public static void setActiveActivityByName(String activeActivityByName) {
        MainActivity.activeActivityByName = activeActivityByName;
    }

    public static String getActiveActivityByName() {
        return activeActivityByName;
    }

    /**
     * Hands over to Strona. It marks this screen inactive and stops the timer and both checks, so
     * no later check acts while Strona runs. The name change also makes any countdown tick still
     * in flight cancel itself. vDBName is passed as "dbVar".
     */
    public void odpalKanal() {
                if (!exitApp()) {

                    setActivityActive(false);
                    stoptimertask();
                    if (mTask != null) {
                        mTask.cancel(true);
                    }
                    if (startTask != null) {
                        startTask.cancel(true);
                    }
                    setActiveActivityByName("Strona");
                    Intent intent = new Intent(MainActivity.this, Strona.class);
                    intent.putExtra("dbVar", vDBName);

                    MainActivity.this.startActivity(intent);
                }
    }
    /**
     * Writes the shared static field through an instance method.
     */
    public void setPolaczenie(boolean polaczone) {
        this.polaczenie = polaczone;
    }

// ##CLOSE
    @Override
    public void onBackPressed () {
        // Stops what this screen runs and finishes it directly instead of calling
        // super.onBackPressed. mTask is cancelled only through stoptimertask, which cancels it
        // only while timer is non-null.
        db.close();
        stoptimertask();
        countDownTimerActive = false;
        countDownTimer.cancel();
        Log.d("playerapp","##### CountDownTimer.cancel -> onBackPressed()");
        if (startTask!=null){
            startTask.cancel(true);
        }
        if (mTaskTime!=null){
            mTaskTime.cancel(true);
        }
        MainActivity.this.finish();

    }

// ##RESUME
    @Override
    protected void onResume() {

        // Rebuilds what onPause tore down. It hides the bars again, reopens the database, cancels
        // any leftover startTask and timer so only one schedule exists, and empties the cache. It
        // then reapplies language and orientation from the statics, starts the timer, and runs an
        // immediate check.
        super.onResume();

        setActivityActive(true);
        Log.d("player","##### ##### Ukrywam menu");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs wm overscan through su with these values as they stand. waitFor blocks
                    // the UI thread until the command exits, and failures are only logged.
                    Runtime.getRuntime().exec(new String[] { "su", "-c","wm","overscan","0,-170,0,-170"}).waitFor();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Reset so that the next successful check is allowed to call countDownTimer.start() again.
        countDownTimerActive = false;

        setActiveActivityByName("MainActivity");

        // onPause closed this handle, so it is reopened under the same name.
        if (!db.isOpen()) {
            db = this.openOrCreateDatabase(vDBName, MODE_PRIVATE, null);
        }

        if (startTask!=null){
            startTask.cancel(true);
        }
        if (timer!=null){
            timer.cancel();
            timer=null;
        }
        try {
            clearApplicationData();
        }catch (Exception e){
            e.printStackTrace();
        }



        zmienJezyk(jezyk);
        zmienOrientacje();

        // Makes the next enabling pass clear error_txt and, when offline, start the countdown.
        aktywneWlaczanie=false;
        startTimer();
            if (startTask!=null){
                startTask = null;
            }
            // Runs one check immediately instead of waiting for the timer's first 500 ms delay.
            startTask = new MyTask().execute();

        // Same branding logic as at the end of onCreate. Here the branding logo is hidden whenever
        // updatePoRefreshu is false, even if czySynchronizowac is true.
        if (updatePoRefreshu==true){
            schowajPrzyciski(true);
            if(new File(branding).exists()) {
                brandingLogo.setImageBitmap(BitmapFactory.decodeFile(branding));
                brandingLogo.setVisibility(View.VISIBLE);
            }else{
                brandingLogo.setVisibility(View.INVISIBLE);
            }



        }else {
            schowajPrzyciski(false);
            brandingLogo.setVisibility(View.INVISIBLE);
        }

    }


//#TimerTask

    public void startTimer() {
        //set a new Timer
        timer = new Timer();

        //initialize the TimerTask's job
        initializeTimerTask();

        //schedule the timer: first run after 0.5 s, then every 5 seconds
        timer.schedule(timerTask, 500, 5000);
    }

    /**
     * Variant that takes a View; unlike the no-argument version, it leaves mTask and startTask
     * running.
     */
    public void stoptimertask(View v) {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    /**
     * The tasks are cancelled only when a timer was still set; once timer is null, a call here
     * leaves mTask and startTask running.
     */
    public void stoptimertask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            if (mTask != null) {
                mTask.cancel(true);
            }
            if (startTask!=null){
                startTask.cancel(true);
            }

        }
    }
    /**
     * Created during construction on the main thread, so it is bound to the main looper. The
     * posted runnables therefore run on the UI thread, which is where AsyncTask.execute is called.
     */
    final Handler handler = new Handler();

    /**
     * On each tick the previous check and the startup check are cancelled with interruption, and
     * then a new MyTask starts. A check still in progress when the next tick arrives is therefore
     * dropped in favour of a fresh one.
     */
    public void initializeTimerTask() {

        timerTask = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {

                        if(mTask!=null) {
                            mTask.cancel(true);
                        }
                        if (startTask!=null){
                            startTask.cancel(true);
                        }
                        mTask = new MyTask().execute();
                    }
                });
            }
        };
    }
//#onPause

    public void onConfigurationChanged(Configuration newConfig)
    {
        // Stops the countdown, both checks and the timer without restarting any of them here.
        // aktywneWlaczanie is reset so that a later enabling pass clears the error text again.
        if (countDownTimer!=null){
            countDownTimer.cancel();
            Log.d("playerapp","##### CountDownTimer.cancel -> onConfigurationChanged");
        }
        aktywneWlaczanie=false;
        if(mTask!=null) {
            mTask.cancel(true);
        }
        if (startTask!=null){
            startTask.cancel(true);
        }
        if (timer!=null){
            timer.cancel();
            timer=null;
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Tears down everything onResume sets up. The database is closed last, which is why every
     * later reader checks isOpen and reopens it.
     */
    @Override
    protected void onPause() {

        super.onPause();


        if (countDownTimer!=null){
            countDownTimer.cancel();
            Log.d("playerapp","##### CountDownTimer.cancel -> onPause");
        }
         aktywneWlaczanie=false;
        countDownTimerActive=false;

        if(mTask!=null) {
            mTask.cancel(true);
        }
        if (startTask!=null){
            startTask.cancel(true);
        }
        if (timer!=null){
            timer.cancel();
            timer=null;
        }
        db.close();

    }

    /**
     * Besides what onPause stops, this also cancels the time task, which onPause leaves running,
     * and empties the cache as onResume does.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer!=null) {
            countDownTimer.cancel();
            Log.d("playerapp","##### CountDownTimer.cancel -> onDestroy");
        }
        if (mTaskTime!=null){
            mTaskTime.cancel(true);
        }


        aktywneWlaczanie = false;


        if(mTask!=null) {
            mTask.cancel(true);
        }
        if (startTask!=null){
            startTask.cancel(true);
        }
        if (timer!=null){
            timer.cancel();
            timer=null;
        }
        countDownTimerActive = false;
        try {
            clearApplicationData();
        }catch (Exception e){
                e.printStackTrace();
        }

        // db is still null when onCreate finished early
        if (db != null) {
            db.close();
        }


    }
    /**
     * Deletes every entry directly under the cache directory except one named "lib", each
     * recursively through deleteDir. The log text is fixed and is not the real path.
     */
    public void clearApplicationData() {
        File cacheDirectory = getCacheDir();
        if (cacheDirectory.exists()) {
            String[] fileNames = cacheDirectory.list();
            for (String fileName : fileNames) {
                if (!fileName.equals("lib")) {
                    deleteDir(new File(cacheDirectory, fileName));
                    Log.i("TAG", "**************** File /data/data/APP_PACKAGE/" + fileName + " DELETED *******************");
                }
            }
        }
    }
    /**
     * Works depth-first, deleting children before their directory. The first failure returns false
     * at once, leaving the remaining siblings and all parents in place. Example: dir/a/b.txt
     * deletes b.txt, then a, then dir; a plain file goes straight to delete().
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

// ##CREATE
    @Override
    protected void onCreate(Bundle savedInstanceState){

        // Order matters below: setContentView precedes every findViewById, setSumpyVars precedes
        // opening the database and reading row 3, and the tables are created before any rawQuery.
        super.onCreate(savedInstanceState);
        // Přesvědč se, že jsou skryté tlačítka
        // NAV bar a status bar.
       getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
               | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
               | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
               | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
               | View.SYSTEM_UI_FLAG_FULLSCREEN
               | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Keep the screen on

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);

        setActiveActivityByName("MainActivity");

        Log.d("player","##### ##### Ukrywam menu");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Runtime.getRuntime().exec(new String[] { "su", "-c","wm","overscan","0,-170,0,-170"}).waitFor();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });


        if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            // Activity was brought to front and not created,
            // Thus finishing this will get us to the last viewed activity
            MainActivity.this.finish();
            return;
        }


        // These static references can still hold tasks from an earlier instance, so they are
        // cancelled before this instance starts its own.
        if (mTask!=null){
            mTask.cancel(true);
        }
        if (startTask!=null){
            startTask.cancel(true);
        }
        if (timer!=null){
            timer.cancel();
            timer=null;
        }

        sumpyButton = findViewById(R.id.sumpyButton);
        error_txt = findViewById(R.id.error_txt);
        testyMessage = findViewById(R.id.testyMessage);
        uruchom_btn = findViewById(R.id.uruchom_btn);
        zobaczDemo = findViewById(R.id.zobaczDemo);
        ustawieniaWifi_btn = findViewById(R.id.ustawieniaWifi_btn);
        ustawKanalBtn = findViewById(R.id.ustawKanalBtn);
        orientation_btn = findViewById(R.id.orientation_btn);
        advanced_btn = findViewById(R.id.advanced_btn);
        textUstawKanal = findViewById(R.id.textUstawKanal);
        textUstawWiFi = findViewById(R.id.textUstawWiFi);
        sumpyLogo =findViewById(R.id.imageView);
        wierszPrzyciski=findViewById(R.id.wierszPrzyciski);
        brandingLogo=findViewById(R.id.brandingLogo);
        brandingLogo.setVisibility(View.INVISIBLE);

        // Sent as VER with every check and compared with field 1 of the reply; any difference
        // opens Update unless pobranoAktualizacje is set.
        wersja="202209141";
            setSumpyVars();

        orientation_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                cycleScreenOrientation();
            }
        });


        // Stops the countdown, the timer and both checks before opening Ustawienia, so nothing
        // here fires while it is shown; onResume restarts them on return.
        advanced_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setActiveActivityByName("Ustawienia");
                aktywneWlaczanie=false;
                if (countDownTimer!=null){
                    countDownTimer.cancel();
                    Log.d("playerapp","##### CountDownTimer.cancel -> onCreate -> advanced_btnClick");
                }
                stoptimertask();
                if(mTask!=null) {
                    mTask.cancel(true);
                }
                if (startTask!=null){
                    startTask.cancel(true);
                }

                Intent intent = new Intent(MainActivity.this, Ustawienia.class);
                intent.putExtra("dbVar", vDBName);
                MainActivity.this.startActivity(intent);
            }
        });
        uruchom_btn.setText(vTxtUruchom);
        uruchom_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // When czySynchronizowac is set, the button opens Synchronizacja directly.
                // Otherwise it calls onFinish at once, skipping the remaining seconds, and
                // onFinish re-checks the flags and the two HTML files.
                if (czySynchronizowac){
                    setActivityActive(false);
                    if (countDownTimer!=null){
                        countDownTimer.cancel();
                    }
                    setActiveActivityByName("Synchronizacja");
                    Intent intent = new Intent(MainActivity.this, Synchronizacja.class);
                    intent.putExtra("dbVar", vDBName);
                    MainActivity.this.startActivity(intent);

                }else {

                    countDownTimer.onFinish();
                }
            }
        });
        zobaczDemo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                    // Demo receives no dbVar extra, and only the timer is stopped here. The
                    // countdown cancels itself on its next tick because the activity name is no
                    // longer MainActivity.
                    setActiveActivityByName("Demo");
                    stoptimertask();
                    Intent intent = new Intent(MainActivity.this, Demo.class);
                    MainActivity.this.startActivity(intent);

            }
        });
        ustawieniaWifi_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The countdown is cancelled here; openWifiSettings then stops the timer and both
                // checks.
                if (countDownTimer!=null){
                    countDownTimer.cancel();
                }
                openWifiSettings();
            }
        });

        aktywneWlaczanie = false;
        // Stays false until MyTask actually reaches the server.
        polaczenie = false;

        ustawKanalBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    aktywneWlaczanie=false;
                    countDownTimer.cancel();
                    setActiveActivityByName("Kanal");
                    stoptimertask();
                    Intent intent = new Intent(MainActivity.this, Kanal.class);
                    intent.putExtra("dbVar", vDBName);
                    MainActivity.this.startActivity(intent);
            }
        });

        // Opened under the name chosen in setSumpyVars. onPause closes this handle, and later
        // readers reopen it under the same name.
        db = this.openOrCreateDatabase(vDBName, MODE_PRIVATE, null);


        // ustawienia is a key/value table: id is the key, and the Kanal column holds every value,
        // not only kanal. UNIQUE(id) together with INSERT OR IGNORE seeds defaults on the first
        // run and leaves stored values untouched afterwards. Rows read here: 1 kanal, 2
        // idUrzadzenia, 3 czyTesty, 4 czySynchronizowac, 5 kanalPobrany, 6 orientacja, 7 jezyk, 8
        // branding, 10 flags, 11 model, 12 rtc.
        db.execSQL("CREATE TABLE IF NOT EXISTS ustawienia(id VARCHAR, Kanal VARCHAR, UNIQUE(id))");
        db.execSQL("INSERT OR IGNORE INTO ustawienia(id, Kanal) VALUES('1', '')");
        db.execSQL("INSERT OR IGNORE INTO ustawienia(id, Kanal) VALUES('2', '')");
        db.execSQL("INSERT OR IGNORE INTO ustawienia(id, Kanal) VALUES('3', '0')"); //czyTesty
        db.execSQL("INSERT OR IGNORE INTO ustawienia(id, Kanal) VALUES('4', '0')"); //czySynchronizowac
        db.execSQL("INSERT OR IGNORE INTO ustawienia(id, Kanal) VALUES('5', '0')"); //kanalPobrany
        db.execSQL("INSERT OR IGNORE INTO ustawienia(id, Kanal) VALUES('6', '0')"); // orientacja
        db.execSQL("INSERT OR IGNORE INTO ustawienia(id, Kanal) VALUES('7', 'pl')"); // jezyk
        db.execSQL("INSERT OR IGNORE INTO ustawienia(id, Kanal) VALUES('8', '')"); //branding
        db.execSQL("INSERT OR IGNORE INTO ustawienia(id, Kanal) VALUES('9', '0')");
        db.execSQL("INSERT OR IGNORE INTO ustawienia(id, Kanal) VALUES('10', '')"); //flags
        db.execSQL("INSERT OR IGNORE INTO ustawienia(id, Kanal) VALUES('11', '')"); //model
        // Default for row 12, in the MMddHHmmyyyy.ss layout that the fallback in MyTaskTime
        // parses.
        db.execSQL("INSERT OR IGNORE INTO ustawienia(id, Kanal) VALUES('12', '072018172021.15')"); // data z serwera czasu
        // One row per download. It is read into downloadItems and deleted wholesale by usunPliki,
        // or by Link in wlaczUruchomButton.
        db.execSQL("CREATE TABLE IF NOT EXISTS downloads(id INTEGER PRIMARY KEY AUTOINCREMENT, DownloadID, Link VARCHAR, Status VARCHAR, UNIQUE(id))");

        // An empty row 1 leaves kanal as an empty string, which wlaczUruchomButton reports with
        // errBrakIDKanalu.
        Cursor queryKanal = db.rawQuery("SELECT * FROM ustawienia WHERE id=1", null);
        try {
            if (queryKanal.moveToFirst())
            {
                kanal = queryKanal.getString(1);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            queryKanal.close();
        }

        // Columns 1 to 3 hold DownloadID, Link and Status; column 0 is the autoincrement id.
        Cursor queryDownloads = db.rawQuery("SELECT * FROM downloads", null);
        try {
            if (queryDownloads.moveToFirst()) {
                do {
                    DownloadItem downloadItem = new DownloadItem(queryDownloads.getString(1),queryDownloads.getString(2),queryDownloads.getString(3));
                    downloadItems.add(downloadItem);
                } while (queryDownloads.moveToNext());
            }
        } catch (Exception e) {
                e.printStackTrace();
        }finally {
                queryDownloads.close();
        }


        Cursor queryTesty = db.rawQuery("SELECT * FROM ustawienia WHERE id=3", null);
        try {
            if (queryTesty.moveToFirst())
            {
                czyTesty = queryTesty.getString(1);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            queryTesty.close();
        }

        // These are two separate ifs, so any value other than "0" or "1" leaves link and the label
        // unchanged.
        if (czyTesty.equals("0")) {
            link = TESTY_OFF;
            testyMessage.setText("");
        }
        if (czyTesty.equals("1")) {
            link = TESTY_ON;
            testyMessage.setText("TRYB TESTOWY");
        }


        // Any row 4 value other than "1" also schedules resetDownloadManagera, which clears the
        // system download provider's data 500 ms later.
        Cursor querySynchronizacja = db.rawQuery("SELECT * FROM ustawienia WHERE id=4", null);
        try {
            if (querySynchronizacja.moveToFirst())
            {
                if (querySynchronizacja.getString(1).equals("1")){
                    czySynchronizowac=true;
                }else{
                    czySynchronizowac=false;
                    resetDownloadManagera();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            querySynchronizacja.close();
        }
        Cursor queryKanalPobrany = db.rawQuery("SELECT * FROM ustawienia WHERE id=5", null);
        try {
            if (queryKanalPobrany.moveToFirst())
            {
                if (queryKanalPobrany.getString(1).equals("1")){
                    kanalPobrany=true;
                }else {
                    kanalPobrany = false;
                }

            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            queryKanalPobrany.close();
        }
        // Only the four known codes are copied; anything else keeps orientacja at its previous
        // value ("0" on a first start).
        Cursor queryOrientacja = db.rawQuery("SELECT * FROM ustawienia WHERE id=6", null);
        try {
            if (queryOrientacja.moveToFirst())
            {
                if (queryOrientacja.getString(1).equals("0")){
                    orientacja="0";
                }
                if (queryOrientacja.getString(1).equals("1")){
                    orientacja="1";
                }
                if (queryOrientacja.getString(1).equals("2")){
                    orientacja="2";
                }
                if (queryOrientacja.getString(1).equals("3")){
                    orientacja="3";
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            queryOrientacja.close();
        }
        // The seeded default is 'pl'; an unknown code leaves jezyk unchanged.
        Cursor queryJezyk = db.rawQuery("SELECT * FROM ustawienia WHERE id=7", null);
        try {
            if (queryJezyk.moveToFirst())
            {
                switch (queryJezyk.getString(1)) {
                    case "pl":
                        jezyk="pl";
                        break;
                    case "en":
                        jezyk="en";
                        break;
                    case "de":
                        jezyk="de";
                        break;
                    case "fr":
                        jezyk="fr";
                        break;
                }

            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            queryJezyk.close();
        }
        Cursor queryBranding = db.rawQuery("SELECT * FROM ustawienia WHERE id=8", null);
        try {
            if (queryBranding.moveToFirst())
            {
                branding = queryBranding.getString(1);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            queryBranding.close();
        }
        Cursor queryModel = db.rawQuery("SELECT * FROM ustawienia WHERE id=11", null);
        try {
            if (queryModel.moveToFirst())
            {
                model = queryModel.getString(1);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            queryModel.close();
        }
        Cursor queryRTC = db.rawQuery("SELECT * FROM ustawienia WHERE id=12", null);
        try {
            if (queryRTC.moveToFirst())
            {
                rtc = queryRTC.getString(1);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            queryRTC.close();
        }


        // The default logo is shown only when no file exists at the branding path.
        if (!new File(branding).exists()){
            sumpyLogo.setVisibility(View.VISIBLE);
        }else{
            sumpyLogo.setVisibility(View.INVISIBLE);
        }



        zmienJezyk(jezyk);
        zmienOrientacje();

        // Runtime permission request on API 23 and later. The answer is not awaited, so startup
        // continues either way.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
            if(this.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED){

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        }

        // Taken from the application context and used only to cycle WiFi after repeated offline
        // checks.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);


        // Configuration error state: the timer and both checks are stopped and start and demo are
        // disabled. wlaczUruchomButton repeats this same check on every later pass.
        if (sprawdzeniePliku.exists() && vDBName.equals("sumpyDB")) {
            Log.d("player","________________________________________ NIEPOPRAWNA KONFIGURACJA _______________________________");
            stoptimertask();
            error_txt.setText(errNiepoprawnaKonfiguracja);
            countDownTimer.cancel();
            Log.d("playerapp","##### CountDownTimer.cancel -> onCreate brak pliku konfiguracyjnego");

            wylaczButton(uruchom_btn);
            wylaczButton(zobaczDemo);
            if(mTask!=null) {
                mTask.cancel(true);
            }
            if (startTask!=null){
                startTask.cancel(true);
            }
            if (timer!=null){
                timer.cancel();
                timer=null;
            }
        }else{

            Log.d("player","________________________________________ POPRAWNA KONFIGURACJA _______________________________");
            // First check. onResume runs right after onCreate, cancels this task and starts its
            // own check and timer.
            startTask = new MyTask().execute();
        }


        // An empty builder installs a VM policy with no checks enabled, replacing any earlier one.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // The final button visibility is decided by the updatePoRefreshu block below, because both
        // blocks call schowajPrzyciski. For example, with czySynchronizowac true and
        // updatePoRefreshu false, the controls are hidden and then shown again, while the branding
        // logo set here stays visible.
        if (czySynchronizowac){
            schowajPrzyciski(true);
            if(new File(branding).exists()) {
                brandingLogo.setImageBitmap(BitmapFactory.decodeFile(branding));
                brandingLogo.setVisibility(View.VISIBLE);
            }else{
                brandingLogo.setVisibility(View.INVISIBLE);
            }



        }else {
            schowajPrzyciski(false);
        }

        if (updatePoRefreshu==true){
            schowajPrzyciski(true);
            if(new File(branding).exists()) {
                brandingLogo.setImageBitmap(BitmapFactory.decodeFile(branding));
                brandingLogo.setVisibility(View.VISIBLE);
            }else{
                brandingLogo.setVisibility(View.INVISIBLE);
            }



        }else {
            schowajPrzyciski(false);
        }

    }

    /**
     * Re-reads every setting that onCreate reads, plus idUrzadzenia from row 2, and logs each
     * value. The downloads rows are appended to downloadItems again.
     */
    private void przeladujBaze() {
        Log.d("playerapp", "##### PrzeladujBaze");

        if (!db.isOpen()) {
            db = this.openOrCreateDatabase(vDBName, MODE_PRIVATE, null);
        }

        Cursor queryKanal = db.rawQuery("SELECT * FROM ustawienia WHERE id=1", null);
        try {
            if (queryKanal.moveToFirst())
            {
                kanal = queryKanal.getString(1);
                Log.d("player", "Dane z bazy - kanal: "+kanal);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            queryKanal.close();
        }
        Cursor queryID = db.rawQuery("SELECT * FROM ustawienia WHERE id=2", null);
        try {
            if (queryID.moveToFirst())
            {
                idUrzadzenia = queryID.getString(1);
                Log.d("player", "Dane z bazy - ID: "+idUrzadzenia);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            queryID.close();
        }
        Cursor queryDownloads = db.rawQuery("SELECT * FROM downloads", null);
        try {
            if (queryDownloads.moveToFirst()) {
                do {
                    DownloadItem downloadItem = new DownloadItem(queryDownloads.getString(1),queryDownloads.getString(2),queryDownloads.getString(3));
                    downloadItems.add(downloadItem);
                } while (queryDownloads.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            queryDownloads.close();
        }
        Cursor queryTesty = db.rawQuery("SELECT * FROM ustawienia WHERE id=3", null);
        try {
            if (queryTesty.moveToFirst())
            {
                czyTesty = queryTesty.getString(1);
                Log.d("player", "Dane z bazy - TrybTestowy: "+czyTesty);

            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            queryTesty.close();
        }
        if (czyTesty.equals("0")) {
            link = TESTY_OFF;
            testyMessage.setText("");
        }
        if (czyTesty.equals("1")) {
            link = TESTY_ON;
            testyMessage.setText("TRYB TESTOWY");
        }

        Cursor querySynchronizacja = db.rawQuery("SELECT * FROM ustawienia WHERE id=4", null);
        try {
            if (querySynchronizacja.moveToFirst())
            {
                if (querySynchronizacja.getString(1).equals("1")){
                    czySynchronizowac=true;
                }else{
                    czySynchronizowac=false;
                    resetDownloadManagera();
                }

                Log.d("player", "Dane z bazy - czySynchronizowac: "+czySynchronizowac);

            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            querySynchronizacja.close();
        }
        Cursor queryKanalPobrany = db.rawQuery("SELECT * FROM ustawienia WHERE id=5", null);
        try {
            if (queryKanalPobrany.moveToFirst())
            {
                if (queryKanalPobrany.getString(1).equals("1")){
                    kanalPobrany=true;
                }else {
                    kanalPobrany = false;
                }

                Log.d("player", "Dane z bazy - kanalPobrany: "+ kanalPobrany);

            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
          queryKanalPobrany.close();
        }

        Cursor queryOrientacja = db.rawQuery("SELECT * FROM ustawienia WHERE id=6", null);
        try {
            if (queryOrientacja.moveToFirst())
            {
                if (queryOrientacja.getString(1).equals("0")){
                    orientacja="0";
                }
                if (queryOrientacja.getString(1).equals("1")){
                    orientacja="1";
                }
                if (queryOrientacja.getString(1).equals("2")){
                    orientacja="2";
                }
                if (queryOrientacja.getString(1).equals("3")){
                    orientacja="3";
                }

                Log.d("player", "Dane z bazy - orientacja: "+ orientacja);

            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            queryOrientacja.close();
        }
        Cursor queryJezyk = db.rawQuery("SELECT * FROM ustawienia WHERE id=7", null);
        try {
            if (queryJezyk.moveToFirst())
            {
                switch (queryJezyk.getString(1)) {
                    case "pl":
                        jezyk="pl";
                        break;
                    case "en":
                        jezyk="en";
                        break;
                    case "de":
                        jezyk="de";
                        break;
                    case "fr":
                        jezyk="fr";
                        break;
                }

                Log.d("player", "Dane z bazy - jezyk: "+ jezyk);

            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            queryJezyk.close();
        }
        Cursor queryBranding = db.rawQuery("SELECT * FROM ustawienia WHERE id=8", null);
        try {
            if (queryBranding.moveToFirst())
            {
                branding = queryBranding.getString(1);
                Log.d("player", "Dane z bazy - branding: "+ branding);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            queryBranding.close();
        }
        Cursor queryModel = db.rawQuery("SELECT * FROM ustawienia WHERE id=11", null);
        try {
            if (queryModel.moveToFirst())
            {
                model = queryModel.getString(1);
                Log.d("player", "Dane z bazy - model: "+ model);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            queryModel.close();
        }
        Cursor queryRTC = db.rawQuery("SELECT * FROM ustawienia WHERE id=12", null);
        try {
            if (queryRTC.moveToFirst())
            {
                rtc = queryRTC.getString(1);
                Log.d("player", "Dane z bazy - RTC: "+ rtc);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            queryRTC.close();
        }
    }
    /**
     * Posts to a Handler on the calling thread's looper (the main one when called from onCreate).
     * After 500 ms, pm clear runs through su on the system downloads provider package, erasing its
     * stored data, and waits for it on that thread. Failures are only logged.
     */
    private void resetDownloadManagera(){
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Runtime.getRuntime().exec(new String[]{"su", "-c", "pm", "clear", "com.android.providers.downloads"}).waitFor();
                        Log.d("player","##### ##### Wyczyszczono Download Managera");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * true hides the settings controls, their labels and the default logo. false shows them, and
     * shows the default logo only when no branding file exists, matching onCreate.
     */
    private void schowajPrzyciski(boolean tylkoDemo){
        if (tylkoDemo){
            ustawieniaWifi_btn.setVisibility(View.INVISIBLE);
            ustawKanalBtn.setVisibility(View.INVISIBLE);
            orientation_btn.setVisibility(View.INVISIBLE);
            advanced_btn.setVisibility(View.INVISIBLE);
            textUstawKanal.setVisibility(View.INVISIBLE);
            textUstawWiFi.setVisibility(View.INVISIBLE);
            sumpyLogo.setVisibility(View.INVISIBLE);
        }else {
            ustawieniaWifi_btn.setVisibility(View.VISIBLE);
            ustawKanalBtn.setVisibility(View.VISIBLE);
            orientation_btn.setVisibility(View.VISIBLE);
            advanced_btn.setVisibility(View.VISIBLE);
            textUstawKanal.setVisibility(View.VISIBLE);
            textUstawWiFi.setVisibility(View.VISIBLE);
            if (!new File(branding).exists()){
                sumpyLogo.setVisibility(View.VISIBLE);
            }else{
                sumpyLogo.setVisibility(View.INVISIBLE);
            }

        }
    }
    /**
     * Four independent checks; any value other than "0" to "3" leaves the requested orientation
     * unchanged.
     */
    private void zmienOrientacje() {
        if (orientacja.equals("0")) {
            setRequestedOrientation(SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (orientacja.equals("1")) {
            setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
        }
        if (orientacja.equals("2")) {
            setRequestedOrientation(SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
        if (orientacja.equals("3")) {
            setRequestedOrientation(SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
    }
    /**
     * Sets the two button labels and the four error texts that wlaczUruchomButton and onCreate
     * display, so it must run before those are shown. An unknown code changes nothing, so on a
     * first run with such a code the error fields stay null.
     */
    private void zmienJezyk(String jezyk) {
        switch (jezyk) {
            case "pl":
                    textUstawKanal.setText("Ustaw ID\nkanału");
                    textUstawWiFi.setText("Ustaw sieć\nbezprzewodową");
                    errBrakIDKanalu = "Brak wpisanego ID kanału. Przejdź do \"Ustaw kanał\"";
                    errNiepoprawneIDKanalu = "Niepoprawne ID kanału. Przejdź do \"Ustaw kanał\"";
                    errBrakPolaczeniaZSerwerem = "Brak połączenia z serwerem lub niepoprawne ID kanału";
                    errNiepoprawnaKonfiguracja = "Niepoprawna konfiguracja urządzenia!";
                    break;
            case "en":
                    textUstawKanal.setText("Channel ID");
                    textUstawWiFi.setText("Set up WiFi");
                    errBrakIDKanalu = "No channel ID provided. Please go to \"Channel ID\"";
                    errNiepoprawneIDKanalu = "Invalid channel ID. Please go to \"Channel ID\"";
                    errBrakPolaczeniaZSerwerem = "No connection or incorrect channel ID";
                    errNiepoprawnaKonfiguracja = "Incorrect device settings!";
                    break;
            case "de":
                    textUstawKanal.setText("Kanal-ID");
                    textUstawWiFi.setText("WiFi einstellen");
                    errBrakIDKanalu = "Keine Kanal-ID angegeben. Bitte gehe zu \"Channel ID\"";
                    errNiepoprawneIDKanalu = "Ungültige Kanal-ID Bitte gehe zu \"Channel ID\"";
                    errBrakPolaczeniaZSerwerem = "Keine Verbindung oder falsche Kanal-ID";
                    errNiepoprawnaKonfiguracja = "Falsche Geräteeinstellungen!";
                    break;
            case "fr":
                    textUstawKanal.setText("ID de canal");
                    textUstawWiFi.setText("Définir\nle WiFi");
                    errBrakIDKanalu = "Aucun identifiant de canal fourni. S'il vous plaît aller à \"Channel ID\"";
                    errNiepoprawneIDKanalu = "Identifiant de canal invalide. S'il vous plaît aller à \"Channel ID\"";
                    errBrakPolaczeniaZSerwerem = "Pas de connexion ou identifiant de canal incorrect";
                    errNiepoprawnaKonfiguracja = "Paramètres de périphérique incorrects!";
                    break;
        }
    }
    public void ustawTekst (Button someBtn, String tekst){

        someBtn.setText(tekst);
    }
    /**
     * Deletes the whole video directory under external storage, including the directory itself,
     * and then every downloads row, so the next synchronization starts from nothing. vDBName
     * decides which directory is used.
     */
    private void usunPliki(){
        String catalog = "/Download/Sumpy/Video";
        if (!vDBName.equals("sumpyDB")) {
            catalog = "/Download/Monre/Video";
            }
        deleteRecursive(new File(Environment.getExternalStorageDirectory()+catalog));
        db.delete("downloads", null, null);

    }
    /**
     * Post-order: children first, then the entry itself. The results of delete() are ignored, and
     * the log line appears even when deletion fails. listFiles is null for a plain file, so files
     * go straight to delete.
     */
    void deleteRecursive(File fileOrDirectory) {
        File[] children = fileOrDirectory.listFiles();
        if (fileOrDirectory.isDirectory() && children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }

        fileOrDirectory.delete();
        Log.d("player","!!!!!!!!! Usunięto " +fileOrDirectory.getPath());
    }

    /**
     * Resolves both paths canonically (collapsing "..", following links) and requires the file to
     * sit below the video directory. Because the prefix is the base plus a separator, a sibling
     * such as Video2/x.html, or the directory itself, fails. Any IOException returns false. The
     * file names checked here are built from kanal, which a server reply can change.
     */
    private boolean wKataloguVideo(File plik) {
        String catalog = "/Download/Sumpy/Video";
        if (!vDBName.equals("sumpyDB")) {
            catalog = "/Download/Monre/Video";
        }
        try {
            String base = new File(Environment.getExternalStorageDirectory().getPath() + catalog).getCanonicalPath();
            return plik.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Grey text marks the disabled state; wlaczButton restores white text.
     */
    public void wylaczButton(Button someBtn){
        someBtn.setEnabled(false);
        someBtn.setTextColor(Color.parseColor("#555555"));
    }
    public void wlaczButton(Button someBtn){
        someBtn.setEnabled(true);
        someBtn.setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * Runs on the UI thread after each MyTask. Online, it reloads kanal and then either shows
     * errBrakIDKanalu or errNiepoprawneIDKanalu, or enables start; in that last case, while this
     * screen is current, it finishes any refresh cleanup, fetches the file list and starts the
     * countdown once. Offline, it enables start only when a kanal was already downloaded;
     * otherwise it disables both buttons and counts towards a WiFi restart. The configuration
     * check at the end overrides all of this.
     */
    public void wlaczUruchomButton(){
        // Reapplies link and the test label from the static czyTesty on every pass.
        if (czyTesty.equals("0")) {
            link = TESTY_OFF;
            testyMessage.setText("");
        }
        if (czyTesty.equals("1")) {
            link = TESTY_ON;
            testyMessage.setText("TRYB TESTOWY");
        }

        Log.d("player","#####   wlaczUruchomButton START  #####");


        Log.d("player","__ POLACZENIE: "+polaczenie.toString() );

        if (polaczenie==true) {
            // A successful contact resets the count of failures towards the WiFi restart.
            licznikAtywnegoPolaczenia=24;
            Log.d("player","____----____ licznik Aktywnego Polaczenia: "+licznikAtywnegoPolaczenia+" Polaczenie TRUE");

            if (!db.isOpen()) {
                db = this.openOrCreateDatabase(vDBName, MODE_PRIVATE, null);
            }
            // Re-read because MyTask may have replaced kanal in row 1 after an idchannel change.
            Cursor queryKanal = db.rawQuery("SELECT * FROM ustawienia WHERE id=1", null);
            try {
                if (queryKanal.moveToFirst()) {
                    kanal = queryKanal.getString(1);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }finally {
                queryKanal.close();
            }

            // Demo is enabled as soon as the server is reachable, whatever kanal holds.
            wlaczButton(zobaczDemo);

            Log.d("player","#####   wlaczUruchomButton: kanal.isEmpty(): "+kanal.isEmpty() );
            Log.d("player","#####   wlaczUruchomButton: kodStrony: "+kodStrony );
            Log.d("player","#####   wlaczUruchomButton: aktywneWlaczanie: "+aktywneWlaczanie.toString() );
            Log.d("player","#####   wlaczUruchomButton: czySynchronizowac: "+czySynchronizowac );

            if (kanal.isEmpty()) {
                error_txt.setText(errBrakIDKanalu);
                countDownTimer.cancel();
                Log.d("playerapp","##### CountDownTimer.cancel -> wlaczUruchom_btn kanal.isEmpty");
                // The countdown is cancelled and start stays disabled until a later pass finds a
                // kanal.
                wylaczButton(uruchom_btn);
                uruchom_btn.setText(vTxtUruchom);
            }
            else if (kodStrony!=200){

                // Reached when kodStrony is not 200, for example 111 after a reply whose first
                // field is not "ok".
                error_txt.setText(errNiepoprawneIDKanalu);
                countDownTimer.cancel();
                Log.d("playerapp","##### CountDownTimer.cancel -> wlaczUruchom_btn kodStrony!=200");
                wylaczButton(uruchom_btn);
                uruchom_btn.setText(vTxtUruchom);

            }
            else {
                wlaczButton(uruchom_btn);
                // Only the first enabling pass clears error_txt. The flag is reset by the
                // lifecycle callbacks and by the reset paths in MyTask.
                if (!aktywneWlaczanie){
                    aktywneWlaczanie=true;
                error_txt.setText("");
                }

                if (MainActivity.getActiveActivityByName()=="MainActivity") {

                    // Runs once after a kanal change or control=1. It deletes the kanal's .html
                    // and _ss.html files, only when they resolve inside the video directory,
                    // together with their downloads rows. It then stores czySynchronizowac as 1 in
                    // row 4 and clears updatePoRefreshu.
                    if (updatePoRefreshu==true){
                        File test;
                        File test2;
                        String catalog = "/Download/Sumpy/Video/"+kanal +".html";
                        String catalogIndex = "/Download/Sumpy/Video/"+kanal +"_ss.html";
                        if (!vDBName.equals("sumpyDB")) {
                            catalog = "/Download/Monre/Video/"+kanal +".html";
                            catalogIndex = "/Download/Monre/Video/"+kanal +"_ss.html";
                        }

                                test = new File(Environment.getExternalStorageDirectory().getPath()+catalog);
                                test2 = new File(Environment.getExternalStorageDirectory().getPath()+catalogIndex);

                                if (test.exists() && wKataloguVideo(test)){
                                    test.delete();
                                    Log.d("playerdb","___====___====___====___====___ USUNIĘTO PLIK index kanalu po REFRESHu: " +test.getPath());
                                    // Parameterized delete matching Link against the file name;
                                    // for example, kanal "abc" removes rows whose Link is
                                    // "abc.html".
                                    db.delete("downloads", "Link = ?", new String[]{kanal + ".html"});
                                    Log.d("playerdb","___====___====___====___====___ USUNIĘTO z bazy link do kanalu po REFRESHu: " +test.getPath());
                                }
                        if (test2.exists() && wKataloguVideo(test2)){
                            test2.delete();
                            Log.d("playerdb","___====___====___====___====___ USUNIĘTO PLIK ss kanalu po REFRESHu: " +test2.getPath());
                            db.delete("downloads", "Link = ?", new String[]{kanal + "_ss.html"});
                            Log.d("playerdb","___====___====___====___====___ USUNIĘTO z bazy link do ss po REFRESHu: " +test2.getPath());
                        }
                        czySynchronizowac=true;
                        db.execSQL("UPDATE ustawienia SET Kanal='1' WHERE id='4'");
                        updatePoRefreshu=false;
                        if (resetZKanalu==true){

                            usunPliki();
                            resetZKanalu=false;

                        }
                    }

                    Log.d("player","__ uruchamiam JsonTask");
                    // Started on every enabling pass while this screen is current. With the timer,
                    // the list is refetched about every five seconds until the countdown hands
                    // over.
                    jsonTask = new MyTaskJSON().execute();

                    // Calling start on a CountDownTimer begins again from five seconds, so the
                    // flag keeps repeated passes from resetting it.
                    if (!countDownTimerActive) {
                        countDownTimer.start();
                        countDownTimerActive = true;
                    }
                    }

                    if (MainActivity.getActiveActivityByName()!="MainActivity"){

                    countDownTimer.cancel();
                        Log.d("playerapp","##### CountDownTimer.cancel -> wlaczUruchom_btn activity != MainActivity");
                }

            }
        }
        else {
            Log.d("playerapp", "##### else w wlaczUruchomButton na polaczenie = true. POLACZENIE: "+polaczenie.toString() );
            // Offline but with a kanal already downloaded, start stays usable. The countdown
            // starts only on the pass that flips aktywneWlaczanie to true.
            if (kanalPobrany) {
                    wlaczButton(uruchom_btn);
                    if (!aktywneWlaczanie){
                        aktywneWlaczanie=true;
                        if (MainActivity.getActiveActivityByName()=="MainActivity")
                        {
                                countDownTimer.start();
                            countDownTimerActive=true;
                        }
                        error_txt.setText("");
                    }
            }
            else {
                countDownTimer.cancel();
                countDownTimerActive=false;
                Log.d("playerapp", "##### CountDownTimer.cancel -> wlaczUruchom_btn -> else drugi: polaczenie=false i kanalPobrany=false");
                wylaczButton(uruchom_btn);
                wylaczButton(zobaczDemo);
                error_txt.setText(errBrakPolaczeniaZSerwerem);
                aktywneWlaczanie=false;
                uruchom_btn.setText(vTxtUruchom);
                // after repeated connection failures turn WiFi off and on again
                licznikAtywnegoPolaczenia=licznikAtywnegoPolaczenia-1;
                Log.d("player","____----____ licznik Aktywnego Polaczenia: "+licznikAtywnegoPolaczenia);
                // Example: starting from 24, the 24th consecutive failing pass reaches 0 and turns
                // WiFi off; 5000 ms later WiFi is turned back on and the counter set back to 24. A
                // pass during that gap drives the counter below 0, which does not trigger again.
                if (licznikAtywnegoPolaczenia==0){
                    wifiManager.setWifiEnabled(false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() { wifiManager.setWifiEnabled(true); licznikAtywnegoPolaczenia=24;}
                        },5000);
                }
            }
        }

        // Runs after either branch, so the configuration error wins over whatever state this pass
        // set, and it stops further checks until onResume.
        if (sprawdzeniePliku.exists() && vDBName.equals("sumpyDB")) {
            Log.d("player","________________________________________ NIEPOPRAWNA KONFIGURACJA _______________________________");
            error_txt.setText(errNiepoprawnaKonfiguracja);
            countDownTimer.cancel();
            Log.d("playerapp","##### CountDownTimer.cancel -> wlaczUruchom_btn NIEPOPRAWNA KONFIGURACJA");
            wylaczButton(uruchom_btn);
            wylaczButton(zobaczDemo);
            if(mTask!=null) {
                mTask.cancel(true);
            }
            if (startTask!=null){
                startTask.cancel(true);
            }
            if (timer!=null){
                timer.cancel();
                timer=null;
            }
        }

    }
    // toggles between portrait and landscape
    private void changeScreenOrientation() {
        // Decides from the current configuration rather than from orientacja, and writes nothing
        // to row 6.
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE){
            setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
        }
        else{
            setRequestedOrientation(SCREEN_ORIENTATION_LANDSCAPE);
        }

            if (android.provider.Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1)
            {
                // auto-rotation is enabled: hand control back to the sensor after 4 sec
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRequestedOrientation(SCREEN_ORIENTATION_SENSOR);
                    }
                }, 4000);
            }


    }
    /**
     * Reads row 6 afresh, then stores and requests the next code in the cycle 0→1→2→3→0; for
     * example, a stored "2" becomes "3" and reverse portrait. orientacja itself keeps the value
     * read here.
     */
    private void cycleScreenOrientation() {

        if (!db.isOpen()) {
            db = this.openOrCreateDatabase(vDBName, MODE_PRIVATE, null);
        }
        Cursor queryOrientacja = db.rawQuery("SELECT * FROM ustawienia WHERE id=6", null);
        try {
            if (queryOrientacja.moveToFirst())
            {
                if (queryOrientacja.getString(1).equals("0")){
                    orientacja="0";
                }
                if (queryOrientacja.getString(1).equals("1")){
                    orientacja="1";
                }
                if (queryOrientacja.getString(1).equals("2")){
                    orientacja="2";
                }
                if (queryOrientacja.getString(1).equals("3")){
                    orientacja="3";
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            queryOrientacja.close();
        }
        // 0 = landscape; 1 = portrait; 2 = reverse landscape; 3 = reverse portrait;
        if (orientacja.equals("0")){
            // The ifs are not chained with else, yet only one runs, because each branch updates
            // row 6 and leaves orientacja unchanged.
            db.execSQL("UPDATE ustawienia SET Kanal='1' WHERE id='6'");
            setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
            Log.d("player", orientacja+"____ było LANDSCAPE zmieniam na PORTRAIT _______");
        }
        if (orientacja.equals("1")){
            db.execSQL("UPDATE ustawienia SET Kanal='2' WHERE id='6'");
            setRequestedOrientation(SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            Log.d("player", orientacja+"_____ było PORTRAIT zmieniam na REVERSED LANDSCAPE  _______");
        }
        if (orientacja.equals("2")){
            db.execSQL("UPDATE ustawienia SET Kanal='3' WHERE id='6'");
            setRequestedOrientation(SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            Log.d("player", orientacja+"_____ było REVERSED LANDSCAPE zmieniam na REVERSED PORTRAIT  _______");
        }
        if (orientacja.equals("3")){
            db.execSQL("UPDATE ustawienia SET Kanal='0' WHERE id='6'");
            setRequestedOrientation(SCREEN_ORIENTATION_LANDSCAPE);
            Log.d("player", orientacja+"_____ było REVERSED PORTRAIT zmieniam na LANDSCAPE   _______");
        }


    }
    /**
     * Takes a View but only performs the same action as the orientation button.
     */
    public void goToSumpy(View view) {
        cycleScreenOrientation();
    }
    /**
     * Marks the screen as "URL" so the countdown and checks stop acting, then opens the address
     * with ACTION_VIEW.
     */
    private void goToUrl (String url) {
        Uri uriUrl = Uri.parse(url);
        setActiveActivityByName("URL");
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        startActivity(launchBrowser);
    }
    TextView textUstawKanal;
    TextView textUstawWiFi;
    private ImageView sumpyLogo;

    /**
     * Undoes the overscan hiding, then opens the system WiFi settings by explicit component in a
     * new task; onResume hides the bars again on return. The timer and both checks are stopped so
     * none acts while the settings are open.
     */
    public void openWifiSettings() {
        Log.d("player","##### ##### Odkrywam menu");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Runtime.getRuntime().exec(new String[] { "su", "-c","wm","overscan","0,0,0,0"}).waitFor();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        setActiveActivityByName("WiFi");
        stoptimertask();
        if (mTask!=null){
            mTask.cancel(true);
        }
        if (startTask!=null){
            startTask.cancel(true);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        final ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
        intent.setComponent(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);



    }
    @Override
    public void onWindowFocusChanged (boolean hideBar) {
        // hideBar is the window-focus flag. Each time focus returns on KitKat or later, sticky
        // immersive mode and the fullscreen layout flags are reapplied.
        super.onWindowFocusChanged(hideBar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            if (hideBar)
            {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }

    //#MyAsyncTask

   private class MyTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the UI thread. It triggers the time check and reloads kanal, idUrzadzenia and
         * model. When kanal is longer than one character, it requests link + kanal with check=1
         * plus ID, VER, model, pid and timezone. The reply is split on '&' and read by position: 0
         * status, 1 version, 2 update link, 3 display, 4 idchannel, 5 control, 6 flags, 7
         * timezone, 8 optional_update.
         */
        @Override
        protected Void doInBackground(Void... params) {
            sprawdzCzasUrzadzenia();

            if (!db.isOpen()) {
                db = MainActivity.this.openOrCreateDatabase(vDBName, MODE_PRIVATE, null);
            }
            Cursor queryKanal = db.rawQuery("SELECT * FROM ustawienia WHERE id=1", null);
            try {
                if (queryKanal.moveToFirst()) {
                    kanal = queryKanal.getString(1);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }finally {
                queryKanal.close();
            }

            if (!db.isOpen()) {
                db = MainActivity.this.openOrCreateDatabase(vDBName, MODE_PRIVATE, null);
            }
            Cursor queryID = db.rawQuery("SELECT * FROM ustawienia WHERE id=2", null);
            try {
                if (queryID.moveToFirst()) {
                    idUrzadzenia = queryID.getString(1);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }finally {
                queryID.close();
            }

            if (!db.isOpen()) {
                db = MainActivity.this.openOrCreateDatabase(vDBName, MODE_PRIVATE, null);
            }


            Cursor queryModel = db.rawQuery("SELECT * FROM ustawienia WHERE id=11", null);
            try {
                if (queryModel.moveToFirst())
                {
                    model = queryModel.getString(1);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }finally {
                queryModel.close();
            }

            StringBuilder sb = new StringBuilder();
            String pid= String.valueOf(android.os.Process.myPid());

            strefaCzasowa = TimeZone.getDefault().getID();
            Log.d("player", "____ strefa czasowa urządzenia to: "+strefaCzasowa);

            // A kanal of one character or less skips the request, leaving kodStrony and polaczenie
            // as they were.
            if (kanal.length()>1) {
                try {
                    URL url = new URL(link + kanal + "?check=1&ID=" + idUrzadzenia + "&VER=" + wersja+ "&model=" + model+ "&pid=" + pid+"&timezone="+strefaCzasowa);
                    InputStream in = url.openStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String inputLine;
                    Log.d("player", "____"+link + kanal + "   ID urzadzenia: " + idUrzadzenia+" wersja:"+ wersja+" model:"+model+" pid:"+pid+" timezone: "+strefaCzasowa);
                    while ((inputLine = reader.readLine()) != null) {
                        sb.append(inputLine);
                    }
                    reader.close();
                                       String check = sb.toString();
                    Log.d("player", "____odpowiedz z servera "+check);

                    // Example:
                    // "ok&202209141&u&display=h&idchannel=&control=0&flags=a&timezone=&optional_update=0"
                    // gives kodStrony 200 and landscape (row 6 set to 0 if it held another code).
                    // It keeps kanal, finds matching versions, takes no control action, stores
                    // "flags=a" in row 10 and leaves the timezone alone.
                    String[] split = check.split("&");


                    if (split[0].equals("ok")) {
                        kodStrony = 200;
                        polaczenie = true;
                        Log.d("player", "!!!!!!!!!!!!!!!!!!!!   Otrzymałem status OK z servera   !!!!!!!!!!!!!!!!!!!!!!!!!!");


                        // Orientation is written and requested only when it differs. For example,
                        // display=v with orientacja "2" stores 1 and requests portrait; unknown
                        // display values change nothing.
                        if (split[3].equals("display=v")){
                                        if (orientacja.equals("0") || orientacja.equals("2") || orientacja.equals("3") ){
                                            db.execSQL("UPDATE ustawienia SET Kanal='1' WHERE id='6'");
                                            orientacja="1";
                                            setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
                                        }

                                    }
                                    else if (split[3].equals("display=h")) {
                                        if (orientacja.equals("1") || orientacja.equals("2") || orientacja.equals("3") ){
                                            db.execSQL("UPDATE ustawienia SET Kanal='0' WHERE id='6'");
                                            orientacja="0";
                                            setRequestedOrientation(SCREEN_ORIENTATION_LANDSCAPE);
                                        }
                                    }
                                    else if (split[3].equals("display=vr")) {
                                        if (orientacja.equals("0") || orientacja.equals("1") || orientacja.equals("2") ){
                                            db.execSQL("UPDATE ustawienia SET Kanal='3' WHERE id='6'");
                                            orientacja="3";
                                            setRequestedOrientation(SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                                        }
                                    }
                                    else if (split[3].equals("display=hr")) {
                                        if (orientacja.equals("0") || orientacja.equals("1") || orientacja.equals("3") ){
                                            db.execSQL("UPDATE ustawienia SET Kanal='2' WHERE id='6'");
                                            orientacja="2";
                                            setRequestedOrientation(SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                                        }
                                    }
                        // An empty idchannel keeps the current kanal. A different value, such as
                        // idchannel=abc, makes "abc" the new kanal in memory and in row 1. It also
                        // sets row 4 to 1 and row 5 to 0, wipes the video directory, and sets
                        // czySynchronizowac and updatePoRefreshu for the cleanup in
                        // wlaczUruchomButton.
                        if (!split[4].equals("idchannel=")){



                                    if (split[4].equals("idchannel="+kanal)) {
                                        Log.d("player", "!!!!!!!!!!!!!!!!!!!!   Kanal w odpowiedzi jest taki sam   !!!!!!!!!!!!!!!!!!!!!!!!!!");
                                    } else{
                                        Log.d("player", "!!!!!!!!!!!!!!!!!!!!   Kanal w odpowiedzi NIE jest taki sam   !!!!!!!!!!!!!!!!!!!!!!!!!!");
                                        // kanał inny

                                        czySynchronizowac=true;
                                        updatePoRefreshu=true;
                                        String splitOdp[] = split[4].split("=");
                                        String kanalNowy=splitOdp[1];
                                        kanal=kanalNowy;


                                        db.execSQL("UPDATE ustawienia SET Kanal=? WHERE id='1'", new Object[]{kanalNowy});


                                            db.execSQL("UPDATE ustawienia SET Kanal='1' WHERE id='4'");

                                            db.execSQL("UPDATE ustawienia SET Kanal='0' WHERE id='5'");

                                            usunPliki();
                                            aktywneWlaczanie = false;

                                        Log.d("player", "!!!!!!!!!  Kanal w odpowiedzi to "+kanal+"   !!!!!!!!!");
                                    }

                        }



                        // Read only when the reply has at least seven fields and field 6 is longer
                        // than six characters. "flags=clearflags" empties row 10; anything else is
                        // stored whole, prefix included.
                        if (split.length>6){
                            if (split[6].length()>6){
                                Log.d("player", "!!!!!!!!!   Otrzymałem FLAGS: "+split[6]+" !!!!!!!!!");

                                if (split[6].equals("flags=clearflags")){
                                    db.execSQL("UPDATE ustawienia SET Kanal='' WHERE id='10'");
                                }else{
                                    db.execSQL("UPDATE ustawienia SET Kanal=? WHERE id='10'", new Object[]{split[6]});
                                }
                            }

                        }
                        // A reply version different from wersja opens Update with the reply's link
                        // and version, unless pobranoAktualizacje is already true. This also stops
                        // the timer and cancels the countdown.
                        if (!split[1].equals(wersja) ) {
                            if (pobranoAktualizacje==false) {
                                bedzieReboot=true;
                                        setActivityActive(false);
                                        countDownTimer.cancel();
                                Log.d("playerapp","##### CountDownTimer.cancel -> myTask -> inna wersja aplikacji");
                                        stoptimertask();
                                        setActiveActivityByName("Update");
                                        Intent intent = new Intent(MainActivity.this, Update.class);
                                        intent.putExtra("dbVar",vDBName);
                                        intent.putExtra("link",split[2]);
                                        intent.putExtra("wersja",split[1]);
                                        MainActivity.this.startActivity(intent);
                            }


                        }else{
                            Log.d("player","!!!!!!!!!   Numery wersji zgodne   !!!!!!!!!");
                        }
                        // control=1 performs the same reset as a kanal change but keeps the
                        // current kanal.
                        if (split[5].equals("control=1")){
                            // Reset ustawien
                            Log.d("player","!!!!!!!!!  CONTROL=1 RESET  !!!!!!!!!");
                                czySynchronizowac=true;
                                updatePoRefreshu=true;
                                db.execSQL("UPDATE ustawienia SET Kanal='1' WHERE id='4'");
                                db.execSQL("UPDATE ustawienia SET Kanal='0' WHERE id='5'");
                                usunPliki();
                                aktywneWlaczanie=false;
                        }
                        if (split[5].equals("control=2")){
                            // Rebot Urzadzenia
                            Log.d("player","!!!!!!!!!   CONTROL=2 REBOOT  !!!!!!!!!");
                                    // On the UI thread: closes the database, then, unless a reboot
                                    // is already pending, sets bedzieReboot and runs the guard
                                    // command and a power reboot through su, waiting for each.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (db.isOpen()) {
                                                    db.close();
                                                }
                                                if (bedzieReboot==false) {
                                                    bedzieReboot=true;
                                                    Runtime.getRuntime().exec(new String[] { "su", "-c","guard"}).waitFor();
                                                    Runtime.getRuntime().exec(new String[] { "su", "-c","svc","power","reboot"}).waitFor();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                        }

                        // Nothing happens when the timezone field is empty, "Neutral", or equal to
                        // the device's current zone.
                        if (split[7].equals("timezone=")||split[7].equals("timezone=Neutral")||split[7].equals("timezone="+strefaCzasowa)){
                            Log.d("player","_____   TimeZone puste, Neutral lub zgodne _____");
                            // nie rób nic
                        }else{
                            // Wraps the name in single quotes and turns each embedded quote into
                            // '\'' so it stays one shell word; for example, timezone=Europe/Paris
                            // gives 'Europe/Paris'.
                            String timeZoneToSet = "'"+split[7].split("=")[1].replace("'", "'\\''")+"'";
                            Log.d("player","_____   TimeZone "+timeZoneToSet+" _____");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Stores the value as the persistent system timezone
                                        // property, then reboots under the same bedzieReboot latch
                                        // as control=2.
                                        Runtime.getRuntime().exec(new String[] { "su", "-c","setprop","persist.sys.timezone",timeZoneToSet}).waitFor();
                                        Log.d("player", "_____   Zmienilem timezone i robię reboot _____");
                                        if (db.isOpen()) {
                                            db.close();
                                        }
                                        if (bedzieReboot==false) {
                                            bedzieReboot=true;
                                            Runtime.getRuntime().exec(new String[] { "su", "-c","guard"}).waitFor();
                                            Runtime.getRuntime().exec(new String[] { "su", "-c","svc","power","reboot"}).waitFor();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                       // optional_update=1 switches the next MyTaskJSON to the fixed optional list
                       // and forces synchronization when the countdown ends.
                       if (split[8].equals("optional_update=1")){
                        // Jest dostępna aktualizacja ACTIVITY OPTIONAL_UPDATE
                       Log.d("player","!!!!!!!!!   OPTIONAL UPDATE   !!!!!!!!!");
                                optionalUpdate=true;
                                czySynchronizowac=true;

                        }

                    } else{

                        // Any reply whose first field is not "ok" still counts as a connection, so
                        // wlaczUruchomButton shows errNiepoprawneIDKanalu.
                        kodStrony = 111;
                        polaczenie = true;
                    }

                } catch (Exception e) {
                    // Network errors and replies with too few fields both land here; fields
                    // already applied before the failing index stay applied.
                    kodStrony = 0;
                    polaczenie = false;
                    e.printStackTrace();

            }
         }
            // Hands control to onProgressUpdate on the UI thread, so wlaczUruchomButton runs after
            // every check, whether or not the server was contacted.
            publishProgress();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            Log.d("player","!!!!!!!!!   MyTask: onProgressUpdate -> odpalam wlaczUruchomButton   !!!!!!!!!");
            wlaczUruchomButton();
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            super.onPostExecute(aVoid);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    private class MyTaskJSON extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * With optionalUpdate set, this fetches the fixed optional-update list and forces
         * czySynchronizowac; otherwise it requests link + kanal with app=1, files=1 and ID. The
         * lines of the body are joined without line breaks into listaPlikowJSON. On any error the
         * old value remains and the failure is only logged.
         */
        @Override
        protected Void doInBackground(Void... params) {
            Log.d("player","##### MyTaskJSON  -  START #####");

            StringBuilder sb = new StringBuilder();

                try {
                    URL url;
                    if (optionalUpdate){
                        Log.d("player","##### pytam o listę plików OPTIONAL UPDATE do ściągnięcia #####");
                        url = new URL("https://player-a.example/optional_update/optional_update.json");
czySynchronizowac=true;
                    }else{
                        Log.d("player","##### pytam o listę plików do ściągnięcia #####" +link +kanal+"?app=1&files=1");
                        url = new URL("" + link + kanal + "?app=1&files=1&ID=" + idUrzadzenia);
                    }
                    InputStream in = url.openStream();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String inputLine;

                    while ((inputLine = reader.readLine()) != null) {
                        sb.append(inputLine);
                    }
                    reader.close();


                    listaPlikowJSON = sb.toString();


                    Log.d("player", "##### lista plikow z JSON Task:"+listaPlikowJSON);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("player", "##### ##### error przy pobieraniu listy plików: "+Log.getStackTraceString(e));
                }

            publishProgress();
            return null;
        }



        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(Void aVoid) {

            super.onPostExecute(aVoid);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
    private class MyTaskTime extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Asks the time server for the current time. A numeric reply becomes rtc, is saved to row
         * 12, and is set as the UTC system clock through date -u. If the request fails, the device
         * clock and the stored rtc are compared: a later clock is saved, and an earlier clock is
         * moved forward to rtc.
         */
        @Override
        protected Void doInBackground(Void... params) {
            Log.d("player","_________ Początek funkcji ustawiania czasu");

            StringBuilder sb = new StringBuilder();

            try {
                URL url = new URL("http://time.player-a.example/");

                InputStream in = url.openStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String inputLine;



                while ((inputLine = reader.readLine()) != null) {
                    sb.append(inputLine);
                }
                reader.close();
                    // readLine drops line breaks, so a reply spread over several lines is joined
                    // before the number check.
                    final String serverResponse = sb.toString();

                if (jestLiczbami(serverResponse)){
                    rtc=serverResponse;
                    if (!db.isOpen()) {
                        db = MainActivity.this.openOrCreateDatabase(vDBName, MODE_PRIVATE, null);
                    }
                    // Reached only after jestLiczbami, so the reply consists of digits with at
                    // most one dot when it is put into the SQL text.
                    db.execSQL("UPDATE ustawienia SET Kanal='" + serverResponse + "' WHERE id='12'");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Runtime.getRuntime().exec(new String[] { "su", "-c","date","-u",serverResponse}).waitFor();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    Log.d("player","@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
                    Log.d("player","@@@@@@@@@@@@@@@@@@@@@@@@@@@ Data z serwera czasu zapisana w bazie i urzadzeniu: " + rtc);
                    Log.d("player","@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
                }else{
                    Log.d("player","@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
                    Log.d("player","@@@@@@@@@@@@@@@@@@@@@@@@@@@ Data z serwera nie jest w oczekiwanym formacie! @@@@@@@@@@@@@@@@@@@@@@@@");
                    Log.d("player","@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");



                }


            } catch (Exception e) {
                Log.d("player","_________ BŁĄD KOMUNIKACJI Z SERWEREM CZASU !!!!!!!! ");
                Log.d("player","_________ USTAWIAM CZAS ZAPISANY W BAZIE JESLI JEST PRZED : "+rtc+" !!!!!!!! ");
                // Same MMddHHmmyyyy.ss layout as row 12 and the date -u argument, read and written
                // in UTC.
                SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmyyyy.ss");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date dateThisDevice = new Date(System.currentTimeMillis());
                String currentTime = sdf.format(dateThisDevice);

                Date dateFromDB = null;
                try {
                    dateFromDB = sdf.parse(rtc);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
                sdf.setTimeZone(TimeZone.getDefault());


                Log.d("player", "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
                Log.d("player", "@@@@@@@@@@@@@@@@@@@@@@@@@@@ Data urzadzenia: " + currentTime);
                Log.d("player", "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
                Log.d("player", "@@@@@@@@@@@@@@@@@@@@@@@@@@@ Data z bazy: " + rtc);
                Log.d("player", "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
                // Example: if rtc is one hour behind the device clock, row 12 and rtc become the
                // device time; if the device clock is one hour behind rtc, date -u sets it to rtc.
                if(dateThisDevice.after(dateFromDB)){
                    Log.d("player", "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
                    Log.d("player", "@@@@@@@@@@@@@@@@@@@@@@@@@@@ Data w urzadzeniu jest nowsza niż w bazie - uaktualniam bazę");
                    Log.d("player", "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");


                        if (!db.isOpen()) {
                            db = MainActivity.this.openOrCreateDatabase(vDBName, MODE_PRIVATE, null);
                        }
                        db.execSQL("UPDATE ustawienia SET Kanal='" + currentTime + "' WHERE id='12'");
                        rtc=currentTime;


                }else{
                    Log.d("player", "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
                    Log.d("player", "@@@@@@@@@@@@@@@@@@@@@@@@@@@ Data w urzadzeniu jest starsza niż w bazie - uaktualniam czas urzadzenia");
                    Log.d("player", "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Runtime.getRuntime().exec(new String[] { "su", "-c","date","-u",rtc}).waitFor();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                e.printStackTrace();
            }


            publishProgress();
            return null;
        }



        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(Void aVoid) {

            super.onPostExecute(aVoid);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
    // ##START COUNTDOWN

    private void sprawdzCzyHTMLIstnieje() {
    }

    /**
     * Created at construction, before onCreate, so every path can cancel it without a null check.
     * It runs for five seconds with one-second ticks; onTick labels the start button and onFinish
     * performs the hand-over, both on the main thread.
     */
    CountDownTimer countDownTimer = new CountDownTimer(5000, 1000) {


        public void onTick(long millisUntilFinished) {
            // Shows whole seconds by integer division: 4980 ms shows "(4)" and 3010 ms shows
            // "(3)".
            uruchom_btn.setText(vTxtUruchom+" (" + millisUntilFinished / 1000 + ") >");
            countDownTimerActive=true;
            if(millisUntilFinished /1000==5){
                Log.d("playerapp","##### CountDownTimer == 5");
            }
            if(millisUntilFinished /1000==4){
                Log.d("playerapp","##### CountDownTimer == 4");
            }

            // A last tick with under a second left (for example 980 ms, which gives 0) cancels the
            // timer and calls onFinish at once, so the timer's own onFinish does not fire as well.
            if (millisUntilFinished /1000<1){
                countDownTimer.cancel();
                countDownTimer.onFinish();
                Log.d("playerapp","##### CountDownTimer == 0");
            }
            if(!aktywneWlaczanie) {
                aktywneWlaczanie = true;
            }
            // If another screen has become current, the countdown stops itself on this tick.
            if (getActiveActivityByName()!="MainActivity"){

                countDownTimer.cancel();
                Log.d("playerapp","##### CountDownTimer.cancel -> CountDownTimer if acrivityName!=MainActivity");
            }
        }


    // Chooses the next screen. With czySynchronizowac set it opens Synchronizacja. Otherwise it
    // opens Strona through odpalKanal when both kanal HTML files lie inside the video directory
    // and are non-empty; if not, it wipes the downloads, stores czySynchronizowac as 1 and opens
    // Synchronizacja. Each branch ends with the countdown and the timer cancelled.
    public void onFinish() {
        Log.d("playerapp","##### CountDownTimer.onFinish START");

        sprawdzCzyHTMLIstnieje();
        countDownTimerActive=false;

        if (exitApp()) {
            countDownTimer.cancel();
            Log.d("playerapp","##### CountDownTimer.cancel -> CountDownTimer ->onFinish exitApp=1");
            if (mTask != null) {
                mTask.cancel(true);
            }
            if (startTask!=null){
                startTask.cancel(true);
            }
            if (timer!=null){
                timer.cancel();
                timer=null;
            }
            MainActivity.this.finish();



        } else {

            if (czySynchronizowac) {
                // ma dac synchronizacje

                if (optionalUpdate){
                    // ustawiam synchronizacje jeśli właćzam OPTIONAL UPDATE
                    Log.d("player","##### CountDownTimer.onFinish -> czySynchronizowac:1 optionalUpdate:1 -> odpalam usunPliki()");
                    // The optional update downloads its files from an empty video directory and an
                    // empty downloads table.
                    usunPliki();
                }
                setActivityActive(false);
                countDownTimer.cancel();
                Log.d("playerapp","##### CountDownTimer.cancel -> CountDownTimer.onFinish exitApp=0 czySynchronizowac = true");
                stoptimertask();

                setActiveActivityByName("Synchronizacja");

                Intent intent = new Intent(MainActivity.this, Synchronizacja.class);
                intent.putExtra("dbVar", vDBName);
                MainActivity.this.startActivity(intent);



            } else {


                File myFile;
                File myFileSS;

                String catalog = "/Download/Sumpy/Video/"+kanal +".html";
                String catalogIndex = "/Download/Sumpy/Video/"+kanal +"_ss.html";
                if (!vDBName.equals("sumpyDB")) {
                    catalog = "/Download/Monre/Video/"+kanal +".html";
                    catalogIndex = "/Download/Monre/Video/"+kanal +"_ss.html";
                }

                myFile = new File(Environment.getExternalStorageDirectory().getPath()+catalog);
                myFileSS = new File(Environment.getExternalStorageDirectory().getPath()+catalogIndex);

                // File.length() returns 0 for a missing file, so a missing file and an empty one
                // both fail; for example, a 0-byte kanal.html sends the device back to
                // synchronization.
                if (wKataloguVideo(myFile) && wKataloguVideo(myFileSS) && (myFile.length()>0)&&(myFileSS.length()>0)){
                    countDownTimer.cancel();
                    Log.d("playerapp","##### CountDownTimer.cancel -> CountDownTimer.onFinish myFile i myFileSS length>0");
                    stoptimertask();
                odpalKanal();


                }
                else {

                    Toast.makeText(getBaseContext(), "Błędny plik startowy. Ponowna synchronizacja.", Toast.LENGTH_LONG).show();
                    // Besides the toast, this wipes the video directory and the downloads rows,
                    // and stores row 4 as 1 so that later starts also synchronize.
                    usunPliki();
                    setActivityActive(false);
                    czySynchronizowac = true;
                    db.execSQL("UPDATE ustawienia SET Kanal='1' WHERE id='4'");
                    countDownTimer.cancel();
                    Log.d("playerapp","##### CountDownTimer.cancel -> CountDownTimer.onFinish myFile i myFileSS length<0");
                    stoptimertask();

                    setActiveActivityByName("Synchronizacja");

                    Intent intent = new Intent(MainActivity.this, Synchronizacja.class);
                    intent.putExtra("dbVar", vDBName);
                    MainActivity.this.startActivity(intent);

                }

            }
        }

            // Repeated after whichever branch ran; cancelling an already cancelled countdown or
            // calling stoptimertask with a null timer does nothing.
            countDownTimer.cancel();
            Log.d("playerapp","##### CountDownTimer.cancel -> onFinish koniec");
            stoptimertask();
    }



    };





}
