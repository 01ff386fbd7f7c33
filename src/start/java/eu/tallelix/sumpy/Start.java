package eu.tallelix.sumpy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The start: runs the app under Robolectric as a device would. It starts MainActivity as the
 * launcher does, runs in real time (the main looper's clock in step with the app's own threads),
 * starts each activity the app asks for, resumes the one below when the top one finishes, and
 * prints every screen as it changes and the app's log. Steps, from the system property kroki,
 * separated by spaces: click:&lt;id&gt;, type:&lt;id&gt;:&lt;text&gt;, back, wait:&lt;seconds&gt;.
 * After the steps it goes on until the screen has stayed the same for 15 s. The tests drive the
 * app through the same methods.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** The activity stack, bottom first; null stands for a screen of the system (settings, installer). */
    final List<ActivityController<? extends Activity>> stos = new ArrayList<>();
    /** Every activity the app asked for so far, in order. */
    final List<Intent> otwarte = new ArrayList<>();
    private String ekran = "";
    private String toast;

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        uruchom();
        czekaj(1);
        String kroki = System.getProperty("kroki", "").trim();
        for (String krok : kroki.isEmpty() ? new String[0] : kroki.split("\\s+")) {
            System.out.println("=== krok: " + krok);
            krok(krok);
            czekaj(1);
        }
        long zmiana = System.currentTimeMillis();
        String byl = ekran;
        for (long koniec = zmiana + 180_000; !stos.isEmpty() && System.currentTimeMillis() - zmiana < 15_000
                && System.currentTimeMillis() < koniec; ) {
            krokCzasu();
            if (!ekran.equals(byl)) {
                byl = ekran;
                zmiana = System.currentTimeMillis();
            }
        }
        zamknij();
    }

    /** Starts the app from the launcher. */
    public MainActivity uruchom() {
        return start(launcher()).get();
    }

    /** MainActivity as the launcher makes it, in a new process and as its task's root. */
    public ActivityController<MainActivity> launcher() {
        // a new process: the app's static state as its classes load
        MainActivity.jezyk = "";
        MainActivity.orientacja = "0";
        MainActivity.branding = "";
        MainActivity.listaPlikowJSON = "";
        MainActivity.pobranoAktualizacje = false;
        MainActivity.czySynchronizowac = false;
        MainActivity.kanalPobrany = false;
        MainActivity.bedzieReboot = false;
        MainActivity.optionalUpdate = false;
        MainActivity.updatePoRefreshu = false;
        MainActivity.resetZKanalu = false;
        MainActivity.czyUsunacDownloady = false;
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent);
        shadowOf(c.get()).setIsTaskRoot(true);
        return c;
    }

    /** Puts an activity on top of the stack as the system does when it is started. */
    public <T extends Activity> ActivityController<T> start(ActivityController<T> c) {
        ActivityController<?> pod = stos.isEmpty() ? null : stos.get(stos.size() - 1);
        if (pod != null) {
            pod.pause();
        }
        stos.add(c);
        c.setup();
        if (pod != null) {
            pod.stop();
        }
        obsluz();
        return c;
    }

    /** The activity on top, or null for a system screen or a closed app. */
    public Activity gora() {
        ActivityController<?> c = stos.isEmpty() ? null : stos.get(stos.size() - 1);
        return c == null ? null : c.get();
    }

    public void krok(String krok) {
        String[] czesci = krok.split(":", 3);
        switch (czesci[0]) {
            case "click":
                widok(czesci[1]).performClick();
                break;
            case "type":
                ((EditText) widok(czesci[1])).setText(czesci.length > 2 ? czesci[2] : "");
                break;
            case "back":
                if (gora() == null) {
                    stos.remove(stos.size() - 1);
                    wznow();
                } else {
                    gora().onBackPressed();
                }
                break;
            case "wait":
                czekaj(Double.parseDouble(czesci[1]));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + krok);
        }
        obsluz();
    }

    /** A view of the dialog on top, else of the top activity, by its id's name. */
    public View widok(String nazwa) {
        Activity a = gora();
        int id = a.getResources().getIdentifier(nazwa, "id", a.getPackageName());
        if (id == 0) {
            id = a.getResources().getIdentifier(nazwa, "id", "android");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        View v = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        v = v != null ? v : a.findViewById(id);
        if (v == null) {
            throw new IllegalArgumentException("no view " + nazwa + " on " + a.getClass().getSimpleName());
        }
        return v;
    }

    /** Runs the device for this long. */
    public void czekaj(double sekundy) {
        czekajAz(() -> false, sekundy);
    }

    /** Runs the device until the condition holds, at most this long; says whether it holds. */
    public boolean czekajAz(BooleanSupplier warunek, double sekundy) {
        for (long koniec = System.currentTimeMillis() + (long) (sekundy * 1000); !warunek.getAsBoolean(); ) {
            if (System.currentTimeMillis() >= koniec) {
                return false;
            }
            krokCzasu();
        }
        return true;
    }

    private void krokCzasu() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        obsluz();
    }

    /** The system's part: starts what the app asked for, ends what finished, shows the screen. */
    private void obsluz() {
        pokazEkran();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            otwarte.add(intent);
            ComponentName cel = intent.getComponent();
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                // the user allows what the app asks for
                String[] uprawnienia = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(uprawnienia);
                System.out.println("=== uprawnienia przyznane: " + String.join(", ", uprawnienia));
            } else if (cel != null && cel.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                try {
                    start(Robolectric.buildActivity(Class.forName(cel.getClassName()).asSubclass(Activity.class), intent));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                ActivityController<?> pod = stos.get(stos.size() - 1);
                if (pod != null) {
                    pod.pause().stop();
                }
                stos.add(null);
                System.out.println("=== ekran systemu: " + intent);
            }
        }
        for (int i = stos.size() - 1; i >= 0; i--) {
            ActivityController<?> c = stos.get(i);
            if (c != null && c.get().isFinishing()) {
                boolean naGorze = i == stos.size() - 1;
                if (naGorze) {
                    c.pause().stop();
                }
                c.destroy();
                stos.remove(i);
                if (naGorze) {
                    wznow();
                }
            }
        }
        pokazEkran();
    }

    private void wznow() {
        if (gora() != null) {
            stos.get(stos.size() - 1).restart().resume();
        }
    }

    /** Ends every activity, top first. */
    public void zamknij() {
        boolean naGorze = true;
        while (!stos.isEmpty()) {
            ActivityController<?> c = stos.remove(stos.size() - 1);
            if (c != null) {
                if (naGorze) {
                    c.pause().stop();
                }
                c.destroy();
            }
            naGorze = false;
        }
    }

    private void pokazEkran() {
        String t = ShadowToast.getTextOfLatestToast();
        if (t != null && !t.equals(toast)) {
            System.out.println("=== toast: " + t);
        }
        toast = t;
        Activity a = gora();
        String opis = a == null ? (stos.isEmpty() ? "(aplikacja zamknięta)" : "(ekran systemu)")
                : a.getClass().getSimpleName() + ": " + teksty(a.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (a != null && dialog != null && dialog.isShowing()) {
            opis += " || dialog: " + teksty(dialog.getWindow().getDecorView());
        }
        if (!opis.equals(ekran)) {
            ekran = opis;
            System.out.println("=== " + opis);
        }
    }

    /** The visible texts under a view: its text, an image button's description, a web view's address. */
    private static String teksty(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        String tekst = "";
        if (v instanceof TextView) {
            tekst = ((TextView) v).getText().toString();
        } else if (v instanceof ImageView && v.isClickable() && v.getContentDescription() != null) {
            tekst = "[" + v.getContentDescription() + "]";
        } else if (v instanceof WebView) {
            tekst = "<" + ((WebView) v).getUrl() + ">";
        }
        StringBuilder wynik = new StringBuilder(tekst.replace('\n', ' ').trim());
        if (v instanceof ViewGroup && !(v instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String dziecko = teksty(((ViewGroup) v).getChildAt(i));
                if (!dziecko.isEmpty()) {
                    wynik.append(wynik.length() > 0 ? " | " : "").append(dziecko);
                }
            }
        }
        return wynik.toString();
    }
}
