package serwer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.conscrypt.Conscrypt;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the player's content server and time server, for the tests and the start only.
 * HTTPS on 127.0.0.1:443 answers for the content server's names, HTTP on 127.0.0.1:80 for the
 * time server (stubs/hosts points the names here). Every answer is computed from the data folder
 * named by the system property serwer.dane, laid out like the server's web root: a channel exists
 * when &lt;channel&gt;.html does, and &lt;channel&gt;.properties may set the values of its check
 * answer (version, apk, display, idchannel, control, flags, timezone, optional_update).
 * Surefire starts it once per test JVM as a JUnit listener. While the system property
 * serwer.niedostepny is "true" it drops every connection, as an unreachable server would.
 */
public class SerwerTresci extends RunListener {

    private static final char[] HASLO = "stand-in".toCharArray();

    @Override
    public void testRunStarted(Description opis) throws Exception {
        File dane = new File(System.getProperty("serwer.dane"));
        KeyStore klucze = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("serwer.klucz"))) {
            klucze.load(in, HASLO);
        }
        KeyManagerFactory menedzer = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        menedzer.init(klucze, HASLO);
        // Conscrypt, as Robolectric makes it the first provider of this JVM
        SSLContext ssl = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        ssl.init(menedzer.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", w -> tresc(w, dane));
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", w -> odpowiedz(w, 200, czas()));
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    private static String czas() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmyyyy.ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static void tresc(HttpExchange w, File dane) throws IOException {
        String sciezka = w.getRequestURI().getPath().substring(1);
        Map<String, String> parametry = new HashMap<>();
        String zapytanie = w.getRequestURI().getQuery();
        for (String para : zapytanie == null ? new String[0] : zapytanie.split("&")) {
            String[] kv = para.split("=", 2);
            parametry.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        File strona = new File(dane, sciezka + ".html");
        if ("1".equals(parametry.get("check"))) {
            odpowiedz(w, 200, strona.isFile() ? sprawdzenie(dane, sciezka, parametry.get("VER")) : "error");
        } else if ("1".equals(parametry.get("files"))) {
            if (strona.isFile()) {
                odpowiedz(w, 200, listaPlikow(dane, sciezka, strona));
            } else {
                odpowiedz(w, 404, "not found");
            }
        } else {
            File plik = new File(dane, sciezka.isEmpty() ? "index.html" : sciezka);
            if (plik.isFile()) {
                odpowiedz(w, 200, Files.readAllBytes(plik.toPath()));
            } else {
                odpowiedz(w, 404, "not found");
            }
        }
    }

    private static String sprawdzenie(File dane, String kanal, String wersja) throws IOException {
        Properties p = new Properties();
        File ustawienia = new File(dane, kanal + ".properties");
        if (ustawienia.isFile()) {
            try (InputStream in = new FileInputStream(ustawienia)) {
                p.load(in);
            }
        }
        return "ok&" + p.getProperty("version", wersja) + "&" + p.getProperty("apk", "")
                + "&display=" + p.getProperty("display", "h")
                + "&idchannel=" + p.getProperty("idchannel", kanal)
                + "&control=" + p.getProperty("control", "0")
                + "&flags=" + p.getProperty("flags", "")
                + "&timezone=" + p.getProperty("timezone", "")
                + "&optional_update=" + p.getProperty("optional_update", "0");
    }

    /** The channel's two pages and each file of the data folder that its page names. */
    private static String listaPlikow(File dane, String kanal, File strona) throws IOException {
        Set<String> pliki = new LinkedHashSet<>();
        pliki.add(kanal + ".html");
        pliki.add(kanal + "_ss.html");
        Matcher odnosnik = Pattern.compile("(?:src|href)\\s*=\\s*[\"']([^\"'#?]+)")
                .matcher(new String(Files.readAllBytes(strona.toPath()), StandardCharsets.UTF_8));
        while (odnosnik.find()) {
            if (new File(dane, odnosnik.group(1)).isFile()) {
                pliki.add(odnosnik.group(1));
            }
        }
        return "[\"" + String.join("\",\"", pliki) + "\"]";
    }

    private static void odpowiedz(HttpExchange w, int kod, String tekst) throws IOException {
        odpowiedz(w, kod, tekst.getBytes(StandardCharsets.UTF_8));
    }

    private static void odpowiedz(HttpExchange w, int kod, byte[] tresc) throws IOException {
        if (Boolean.getBoolean("serwer.niedostepny")) {
            throw new IOException("stand-in: server unreachable");
        }
        w.sendResponseHeaders(kod, tresc.length);
        try (OutputStream out = w.getResponseBody()) {
            out.write(tresc);
        }
    }
}
