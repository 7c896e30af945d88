package nl.sydetia.flub;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Instellingen en de verbinding met de scoreserver
class Config {
    static final int intAantalSpelers = 5;

    // daemon threads: de verzoeken houden het programma niet in leven na Stoppen
    private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    });

    private static Preferences getPreferences() {
        return Gdx.app.getPreferences("nl.sydetia.flub");
    }

    static String getName() {
        // "Leeg" is returned while no name has been stored.
        return getPreferences().getString("naam", "Leeg");
    }

    static void setName(String naam) {
        getPreferences().putString("naam", naam).flush();
    }

    // ruimte onderaan voor een advertentie; hier wordt er geen getoond
    static int getIntAdsHeight() {
        return 0;
    }

    // getal als tekst voor het scorebord, niets voor een lege plaats
    static String getString(Number getal) {
        return getal == null ? "" : getal.toString();
    }

    /**
     * Blocks the calling thread until the request ends. Any failure gives null after the stack
     * trace, and ConfigTest expects a 500 reply to give null too.
     */
    static String http_request(String method, String url) {
        try {
            return executor.submit(new RequestHandler(method, url)).get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // meld dit apparaat bij de scoreserver
    void getDevice(int os, String method) {
        String speler;
        try {
            // Encoding makes "Dora Dijk" go out as "Dora+Dijk". Java always supports UTF-8, so the
            // fallback is not reached.
            speler = URLEncoder.encode(getName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            speler = getName();
        }

        http_request(method.toUpperCase(), "http://scores.example:9484/set_device.php?speler=" + speler + "&os=" + os);
    }
}
