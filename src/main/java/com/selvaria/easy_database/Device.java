/*
 * Gathers in one place the app's calls into the Android platform: storage paths and free space,
 * device, app and network facts, window and screen settings, toasts and dialogs, launches of other
 * apps through Intents, screenshots, and HTML screens for device info, a storage speed test and a
 * preferences CSV export and import. Most methods take a P and read the calling client's state
 * from Ser.cli[p.pd.cid], with request values fetched through cli.g.valor. Work that touches views
 * or the window is posted with runOnUiThread. Almost every launch of another app goes through
 * lanzar, which sets Ser.servicio_externo first. The inner JavascriptInterface receives calls from
 * page script and forwards them into these same methods.
 */
package com.selvaria.easy_database;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Lo que toca el dispositivo Android: almacenamiento, datos del dispositivo y la red, pantalla,
 * mensajes nativos, y lo que se pasa a otras apps con un Intent. Su JavascriptInterface es
 * "JsDevice", por donde llegan al Java todas las peticiones del WebView.
 */
public class Device {

    static AlertDialog editar;      // Diálogo nativo de edición abierto (NFC escribe en él)
    static EditText input2;         // Caja de texto de ese diálogo
    static SensorEventListener sensor_listener;    // Listener del acelerómetro registrado
    static ToneGenerator tono;      // Generador de tonos de beep

    static final String AUTORIDAD = "com.selvaria.easy_database.fileprovider";

    Device() {
    }

    //*****************************************  ALMACENAMIENTO  *****************************************

    static String almacenamiento_interno_compartido_path() {
        // Root of the shared external storage; the Easy_Database subfolders used for the update
        // download, the screenshot sent to the server, the speed test and the preferences CSV are
        // all built on this path.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    static String almacenamiento_interno_privado_path() {
        return A.aaa.getFilesDir().getAbsolutePath();
    }

    static String almacenamiento_interno_privado(P p) {
        p.donde("Device (almacenamiento_interno_privado)");
        return almacenamiento_interno_privado_path();
    }

    static String almacenamiento_tarjeta_SD_path(P p) {
        p.donde("Device (almacenamiento_tarjeta_SD_path)");
        // Stays "" when there is no removable volume, so callers can test for an empty string to
        // mean no SD card.
        String path = "";
        try {
            // La tarjeta SD es el almacenamiento externo extraíble. Su raíz es lo que va antes de /Android/
            for (File dir : A.aaa.getExternalFilesDirs(null)) {
                // getExternalFilesDirs can hold null entries for volumes that are not mounted,
                // hence the null check; if several removable volumes exist, the last one in the
                // array wins.
                if (dir != null && Environment.isExternalStorageRemovable(dir)) {
                    path = dir.getAbsolutePath();
                    // App-specific dirs look like <root>/Android/data/<package>/files, so cutting
                    // at "/Android/" gives the card root, e.g.
                    // "/storage/XXXX/Android/data/pkg/files" becomes "/storage/XXXX". If the
                    // marker were absent, indexOf returns -1, substring throws, and path keeps the
                    // full directory already assigned.
                    path = path.substring(0, path.indexOf("/Android/"));
                }
            }
        } catch (Exception e) {
            D.error_Exception(p.c(), e, true);
        }
        return path;
    }

    /**
     * Fills an Espacio with the free byte count as a raw string plus free and total sizes
     * formatted by bytes_2_GB. StatFs throws for a path that does not exist; then only error is
     * set to true and the other fields keep their defaults.
     */
    static Espacio espacio_disponible(P p, String path) {
        p.donde("Device (espacio_disponible)");
        Cli cli = Ser.cli[p.pd.cid];
        Espacio espacio = new Espacio();
        try {
            StatFs stat = new StatFs(path);
            espacio.disponible_bytes = "" + stat.getAvailableBytes();
            espacio.disponible = cli.archivos.bytes_2_GB(stat.getAvailableBytes());
            espacio.total = cli.archivos.bytes_2_GB(stat.getTotalBytes());
        } catch (Exception e) {
            espacio.error = true;
            D.debug(p.ci(), "#espacio", "<b>Path:</b> " + path + ". <b>Error:</b> " + e, "error");
        }
        return espacio;
    }

    //*****************************************  DATOS DEL DISPOSITIVO  *****************************************

    static String idioma_dispositivo() {
        return Locale.getDefault().getLanguage();
    }

    static String pais_dispositivo() {
        return Locale.getDefault().getCountry();
    }

    static String pais_dispositivo2() {
        // Segunda fuente: el país de la red móvil (o de la SIM)
        TelephonyManager tm = (TelephonyManager) A.aaa.getSystemService(Context.TELEPHONY_SERVICE);
        // getNetworkCountryIso returns a lowercase ISO code of the network the phone is registered
        // on, and an empty string when there is none, for example with no signal.
        String pais = tm.getNetworkCountryIso();
        if (pais == null || pais.equals("")) pais = tm.getSimCountryIso();
        // Codes come in lowercase, so "es" becomes "ES"; with neither network nor SIM country the
        // result is "".
        return pais == null ? "" : pais.toUpperCase();
    }

    static String dispositivo_nombre() {
        // Joins maker and model with one space, the same text shown on the user screen and sent in
        // the support email.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    String dispositivo_ID() {
        return Settings.Secure.getString(A.aaa.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    String ID() {
        // Unlike dispositivo_ID, which asks the platform for ANDROID_ID, this returns the value
        // stored under the key "id_device" through G.memo.
        return G.memo("id_device");
    }

    static String android_version_get() {
        // Gives both the human release and the API level, e.g. "14 (API 34)".
        return Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    static String ed_version_get_nombre(P p) {
        p.donde("Device (ed_version_get_nombre)");
        try {
            // getPackageInfo on the app's own package returns versionName; on any failure the
            // error is reported and "" is returned.
            return A.aaa.getPackageManager().getPackageInfo(A.aaa.getPackageName(), 0).versionName;
        } catch (Exception e) {
            D.error_Exception(p.c(), e, true);
        }
        return "";
    }

    /**
     * Stores versionCode and versionName as strings under "version_numero" and "version_nombre",
     * then logs them together with device and Android version.
     */
    static void app_info(P p) {
        p.donde("Device (app_info)");
        Cli cli = Ser.cli[p.pd.cid];
        try {
            PackageInfo info = A.aaa.getPackageManager().getPackageInfo(A.aaa.getPackageName(), 0);
            cli.g.memo_in("version_numero", "" + info.versionCode);
            cli.g.memo_in("version_nombre", info.versionName);
            D.debug(p.ci(), "#app_info", "<b>Versión número:</b> " + info.versionCode + ". <b>Versión nombre:</b> " + info.versionName + ". <b>Dispositivo:</b> " + dispositivo_nombre() + ". <b>Android:</b> " + android_version_get());
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }
    }

    /**
     * Only NameNotFoundException means "not installed" and yields false; any other exception is
     * not caught here and reaches the caller.
     */
    static boolean app_instalada(P p, String paquete) {
        p.donde("Device (app_instalada)");
        try {
            A.aaa.getPackageManager().getPackageInfo(paquete, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    static String whatsapp_telegram(P p) {
        p.donde("Device (whatsapp_telegram)");
        // Returns the text "true" when either of the two messaging packages is installed,
        // otherwise "false"; the second lookup is skipped when the first succeeds.
        return "" + (app_instalada(p.c(), "com.whatsapp") || app_instalada(p.c(), "org.telegram.messenger"));
    }

    static boolean telefono_es(P p) {
        p.donde("Device (telefono_es)");
        TelephonyManager tm = (TelephonyManager) A.aaa.getSystemService(Context.TELEPHONY_SERVICE);
        // Devices without telephony hardware, such as many tablets, report PHONE_TYPE_NONE and get
        // false.
        return tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    static boolean NFC_disponible(P p) {
        p.donde("Device (NFC_disponible)");
        // getDefaultAdapter returns null when the device has no NFC hardware; a device whose NFC
        // is present but switched off still counts as available.
        return NfcAdapter.getDefaultAdapter(A.aaa) != null;
    }

    static boolean permiso_tiene(P p, String permiso) {
        p.donde("Device (permiso_tiene)");
        return ContextCompat.checkSelfPermission(A.aaa, permiso) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Lists every permission the app requests, each on its own indented line with its granted
     * state from permiso_tiene. requestedPermissions is null when the app requests none, which
     * leaves only the header. On an exception the header and closing tag are still returned.
     */
    static String permisos(P p) {
        p.donde("Device (permisos)");
        Cli cli = Ser.cli[p.pd.cid];
        StringBuilder sb = new StringBuilder("<b>Permisos:</b><br><font size=-1>");
        try {
            String[] lista = A.aaa.getPackageManager().getPackageInfo(A.aaa.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (lista != null) {
                for (String permiso : lista) {
                    sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + permiso + ": " + cli.g.tf_sino(permiso_tiene(p.c(), permiso)) + "<br>");
                }
            }
        } catch (Exception e) {
            D.error_Exception(p.c(), e, true);
        }
        return sb.append("</font>").toString();
    }

    /**
     * Logs the full sensor list, then, if there is an accelerometer, replaces any listener from an
     * earlier call so just one stays registered. Each reading is written into the div_info element
     * through jrun at the SENSOR_DELAY_UI rate; values[0..2] are the X, Y and Z accelerations.
     */
    static void sensores_detectar(final P p) {
        p.donde("Device (sensores_detectar)");
        SensorManager sm = (SensorManager) A.aaa.getSystemService(Context.SENSOR_SERVICE);
        Sensor acelerometro = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        D.debug(p.ci(), "#sensores", "<b>Sensores:</b> " + sm.getSensorList(Sensor.TYPE_ALL) + ". <b>Acelerómetro:</b> " + acelerometro);
        if (acelerometro == null) return;
        if (sensor_listener != null) sm.unregisterListener(sensor_listener);
        sensor_listener = new SensorEventListener() {
            public void onSensorChanged(SensorEvent event) {
                AA.aa.jrun(p.c(), "fg_id_html('div_info', '<b>X:</b> " + event.values[0] + "<br><b>Y:</b> " + event.values[1] + "<br><b>Z:</b> " + event.values[2] + "')");
            }

            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        sm.registerListener(sensor_listener, acelerometro, SensorManager.SENSOR_DELAY_UI);
    }

    //*****************************************  RED  *****************************************

    static InetAddress getInetAddress() {
        try {
            // La IP de la WiFi (entero en orden little-endian); 0 sin conexión
            int ip = ((WifiManager) A.aaa.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress();
            if (ip != 0) return InetAddress.getByAddress(new byte[]{(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
        } catch (Exception e) {
            D.error_Exception(new P(), e, true);
        }
        return null;
    }

    static String IP_red_local(P p) {
        p.donde("Device (IP_red_local)");
        InetAddress direccion = getInetAddress();
        // Empty string when there is no WiFi address, since getInetAddress returns null for ip 0
        // or on error.
        return direccion == null ? "" : direccion.getHostAddress();
    }

    static String getSSID(P p) {
        p.donde("Device (getSSID)");
        WifiManager wm = (WifiManager) A.aaa.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wm.getConnectionInfo().getSSID();
        // The platform wraps a known SSID in double quotes, so "\"Casa\"" becomes Casa; a null
        // SSID is reported as "unknown ssid".
        return ssid == null ? "unknown ssid" : ssid.replace("\"", "");
    }

    String get_tipo_red(P p) {
        p.donde("Device (get_tipo_red)");
        Cli cli = Ser.cli[p.pd.cid];
        NetworkInfo info = ((ConnectivityManager) A.aaa.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo is null with no active connection; then nothing is added to the
        // page.
        if (info == null) return "";
        // Returns an HTML fragment with a translated label and the type name, e.g. WIFI or MOBILE.
        return "&nbsp;&nbsp;<b>" + cli.g.lg(p.c(), "Red") + ":</b> " + info.getTypeName();
    }

    //*****************************************  PANTALLA  *****************************************

    static String pantalla_orientacion(P p) {
        p.donde("Device (pantalla_orientacion)");
        // Only landscape counts as horizontal; portrait and an undefined orientation both give
        // "vertical".
        if (A.aaa.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) return "horizontal";
        return "vertical";
    }

    void resolucion_pantalla(P p) {
        p.donde("Device (resolucion_pantalla)");
        Cli cli = Ser.cli[p.pd.cid];
        DisplayMetrics dm = A.aaa.getResources().getDisplayMetrics();
        // Width, height and density are kept as strings; density is the dp-to-pixel scale, so 3.0
        // means one dp is drawn as three pixels.
        cli.g.memo_in("ancho_pantalla", "" + dm.widthPixels);
        cli.g.memo_in("alto_pantalla", "" + dm.heightPixels);
        cli.g.memo_in("densidad", "" + dm.density);
        D.debug(p.ci(), "#resolucion", "<b>Resolución:</b> " + dm.widthPixels + "x" + dm.heightPixels + ". <b>Densidad:</b> " + dm.density);
    }

    static void modo_oscuro_check(P p) {
        p.donde("Device (modo_oscuro_check)");
        Cli cli = Ser.cli[p.pd.cid];
        // The mask keeps only the night bits of uiMode, so other mode flags do not affect the
        // comparison; UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED both end up as "false".
        int modo = A.aaa.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        cli.modo_oscuro = "" + (modo == Configuration.UI_MODE_NIGHT_YES);
        D.debug(p.ci(), "#oscuro", "<b>Modo oscuro:</b> " + cli.modo_oscuro);
    }

    static void sdk_version_adaptar(P p) {
        p.donde("Device (sdk_version_adaptar)");
        // Desde Android 7 una URI file:// entregada a otra app da error. Se admite (reserva de FileProvider).
        if (Build.VERSION.SDK_INT >= 24) StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    static void navigation_bar(P p, String color) {
        p.donde("Device (navigation_bar)");
        // The color comes without the leading hash, e.g. "1E88E5" becomes "#1E88E5";
        // Color.parseColor throws IllegalArgumentException on a malformed value, which is not
        // caught here.
        AA.aa.getWindow().setNavigationBarColor(Color.parseColor("#" + color));
    }

    static void status_bar_poner(P p) {
        p.donde("Device (status_bar_poner)");
        // Clearing FLAG_FULLSCREEN makes the status bar visible again.
        AA.aa.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    static void status_bar_color(P p) {
        p.donde("Device (status_bar_color)");
        // The parsed header background color is kept in Ser.color_X as well as being applied to
        // the status bar.
        Ser.color_X = Color.parseColor(Ser.CABECERA_COLOR_FONDO);
        AA.aa.getWindow().setStatusBarColor(Ser.color_X);
    }

    static void titulo_app_quitar() {
        // getActionBar returns null when the theme has no action bar, so the check avoids a
        // NullPointerException.
        if (AA.aa.getActionBar() != null) AA.aa.getActionBar().hide();
    }

    void pantalla_mantener_encendida(P p, final boolean encendida) {
        p.donde("Device (pantalla_mantener_encendida)");
        // The wanted state is stored in Ser.pantalla_mantener_encendida right away, while the
        // window flag change is posted to the UI thread.
        Ser.pantalla_mantener_encendida = encendida;
        AA.aa.runOnUiThread(new Runnable() {
            public void run() {
                if (encendida) AA.aa.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                else AA.aa.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    static void pantalla_encender() {
        try {
            // Llega una petición web: si la pantalla está apagada se enciende unos segundos
            PowerManager pm = (PowerManager) A.aaa.getSystemService(Context.POWER_SERVICE);
            // isInteractive is false while the screen is off; an already lit screen is left alone.
            if (!pm.isInteractive()) {
                // The timeout of 10000 ms makes the wake lock release itself after ten seconds
                // without any release call; ACQUIRE_CAUSES_WAKEUP is what actually turns the
                // screen on.
                pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "easy_database:servidor").acquire(10000);
            }
        } catch (Exception e) {
            D.error_Exception(new P(), e, true);
        }
    }

    void pantalla_home_dispositivo(P p) {
        p.donde("Device (pantalla_home_dispositivo)");
        // The HOME intent brings up the launcher, sending this app to the background without
        // finishing it.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AA.aa.startActivity(intent);
    }

    /**
     * Installs one touch listener on the WebView that feeds every event to a gesture detector; the
     * listener returns false, so the WebView still scrolls and receives taps as usual.
     */
    void gestos_listener(final P p) {
        p.donde("Device (gestos_listener)");
        final GestureDetector detector = new GestureDetector(AA.aa, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocidadX, float velocidadY) {
                // Uses client 0 rather than p.pd.cid, since the listener runs later and outside
                // any request.
                Cli cli = Ser.cli[0];
                // e1 can be null when the down event of the fling was not delivered to the
                // detector.
                if (e1 == null) return false;
                float dx = e2.getX() - e1.getX();
                // Deslizar a izquierda o derecha en los resultados: siguiente o anterior
                if (Ser.swipe && !Ser.swipe_no && cli.pantalla_actual.startsWith("Resultados")
                        && Math.abs(dx) > 200 && Math.abs(dx) > Math.abs(e2.getY() - e1.getY())) {
                    final String dire = dx < 0 ? "1" : "-1";
                    // The page request runs on a new thread so the UI thread that delivered the
                    // touch is not blocked; the string uses the key.==.value pairs joined by
                    // .XXUIUXX. that pre_peticion receives.
                    new Thread() {
                        public void run() {
                            P pg = new P();
                            pg.ini("Device (gestos_listener)");
                            new SO().pre_peticion(pg.c(), "peticion.==.Resultados pagina.XXUIUXX.evento.==.*Gesto deslizar.XXUIUXX.dire.==." + dire + ".XXUIUXX.donde.==." + pg.donde);
                        }
                    }.start();
                    // Returning true marks the fling as consumed by the detector.
                    return true;
                }
                return false;
            }
        });
        Ser.mWebView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return false;
            }
        });
    }

    //****  Scroll de cada pantalla: Cli.scroll_pantallas (nombre) y Cli.scroll_pantallas_scrollTop (px)

    static void pantalla_scroll_set(P p, String pantalla, String scrollTop) {
        p.donde("Device (pantalla_scroll_set)");
        Cli cli = Ser.cli[p.pd.cid];
        if (scrollTop.equals("")) return;   // Peticiones de Java: no traen scroll
        // scroll_pantallas and scroll_pantallas_scrollTop are parallel lists: index i of one
        // belongs to index i of the other. A new screen appends to both, a known one only updates
        // its value, so each screen name appears at most once.
        int i = cli.scroll_pantallas.indexOf(pantalla);
        if (i == -1) {
            cli.scroll_pantallas.add(pantalla);
            cli.scroll_pantallas_scrollTop.add(scrollTop);
        } else {
            cli.scroll_pantallas_scrollTop.set(i, scrollTop);
        }
    }

    /**
     * Returns one tab-indented script line that restores the saved scroll of the current screen,
     * e.g. "window.scrollTo(0, 480);", or "" when that screen has none saved.
     */
    static String pantalla_scrollTo(P p) {
        p.donde("Device (pantalla_scrollTo)");
        Cli cli = Ser.cli[p.pd.cid];
        int i = cli.scroll_pantallas.indexOf(cli.pantalla_actual);
        if (i == -1) return "";
        return "\twindow.scrollTo(0, " + cli.scroll_pantallas_scrollTop.get(i) + ");\n";
    }

    static void pantallas_scroll_remove(P p, String pantalla) {
        p.donde("Device (pantallas_scroll_remove)");
        Cli cli = Ser.cli[p.pd.cid];
        int i = cli.scroll_pantallas.indexOf(pantalla);
        if (i != -1) {
            // Both lists lose the same index so the pairing of names and offsets stays aligned.
            cli.scroll_pantallas.remove(i);
            cli.scroll_pantallas_scrollTop.remove(i);
        }
    }

    //*****************************************  MENSAJES Y TECLADO  *****************************************

    static void mensaje(P p, String texto) {
        // Long toast; mensaje_corto is the same with the short duration.
        toast(p, texto, Toast.LENGTH_LONG);
    }

    static void mensaje_corto(P p, String texto) {
        toast(p, texto, Toast.LENGTH_SHORT);
    }

    /**
     * Logs the text, then posts the toast to the UI thread, because a Toast must be created on a
     * thread with a Looper and these methods are called from request and script threads.
     */
    private static void toast(P p, final String texto, final int duracion) {
        p.donde("Device (mensaje)");
        D.debug(p.ci(), "#mensaje", "<b>Mensaje:</b> " + texto);
        AA.aa.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(AA.aa, texto, duracion).show();
            }
        });
    }

    /**
     * Html.fromHtml lets the text carry tags such as <b>; the dialog is shown later on the UI
     * thread, so "" is returned before the user has seen it, and the OK button with a null
     * listener just dismisses it.
     */
    static String aviso_ok(final P p, final String texto) {
        p.donde("Device (aviso_ok)");
        AA.aa.runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(AA.aa).setMessage(Html.fromHtml(texto)).setPositiveButton(android.R.string.ok, null).show();
            }
        });
        return "";
    }

    static void beep(int milis) {
        try {
            // One ToneGenerator on the alarm stream at volume 100 is created on the first call and
            // reused afterwards; creating it can throw RuntimeException, which is reported.
            if (tono == null) tono = new ToneGenerator(AudioManager.STREAM_ALARM, 100);
            // milis is the beep length in milliseconds.
            tono.startTone(ToneGenerator.TONE_PROP_BEEP, milis);
        } catch (Exception e) {
            D.error_Exception(new P(), e, true);
        }
    }

    void copy2clipboard(P p) {
        p.donde("Device (copy2clipboard)");
        final Cli cli = Ser.cli[p.pd.cid];
        // The page sends line breaks as the xSALTO_LINEAx placeholder, turned back into newlines
        // before copying.
        final String texto = cli.g.valor(p.c(), "mensaje").replace("xSALTO_LINEAx", "\n");
        AA.aa.runOnUiThread(new Runnable() {
            public void run() {
                ClipboardManager cm = (ClipboardManager) AA.aa.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip label is the app name; the clipboard is set on the UI thread and the
                // confirmation toast is posted after it.
                cm.setPrimaryClip(ClipData.newPlainText(cli.g.app_nombre(), texto));
            }
        });
        mensaje_corto(p.c(), cli.g.lg(p.c(), "Copy_clipboard"));
    }

    void teclado_mostrar_orden(P p) {
        p.donde("Device (teclado_mostrar_orden)");
        AA.aa.runOnUiThread(new Runnable() {
            public void run() {
                // The soft keyboard only opens for a focused view, so the WebView is focused
                // first.
                Ser.mWebView.requestFocus();
                ((InputMethodManager) AA.aa.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(Ser.mWebView, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    void teclado_tipo(P p) {
        p.donde("Device (teclado_tipo)");
        Cli cli = Ser.cli[p.pd.cid];
        // Alterna el teclado de la caja de búsqueda entre letras (ABC) y números (123)
        String tipo = cli.g.memo("teclado_numerico", "ABC").equals("ABC") ? "123" : "ABC";
        cli.g.memo_in("teclado_numerico", tipo);
        AA.aa.jrun(p.c(), "f_texto_tipo('" + tipo + "')");
    }

    //*****************************************  APP  *****************************************

    static void restart(P p) {
        p.donde("Device (restart)");
        AA.aa.runOnUiThread(new Runnable() {
            public void run() {
                // recreate rebuilds the activity in the same task, reloading its layout and
                // resources.
                AA.aa.recreate();
            }
        });
    }

    void app_reiniciar(P p) {
        p.donde("Device (app_reiniciar)");
        Intent intent = new Intent(AA.aa, AA.class);
        // NEW_TASK with CLEAR_TASK empties the current task and starts a fresh AA activity in it;
        // finish then closes the calling instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        AA.aa.startActivity(intent);
        AA.aa.finish();
    }

    void app_salir(P p) {
        p.donde("Device (app_salir)");
        AA.aa.runOnUiThread(new Runnable() {
            public void run() {
                // finishAffinity closes every activity of this task; the process itself is not
                // ended here.
                AA.aa.finishAffinity();
            }
        });
    }

    static void memo_in(P p, boolean avisar) {
        p.donde("Device (memo_in)");
        Cli cli = Ser.cli[p.pd.cid];
        // Stores the request's "valor" under the key given in "id"; with avisar the pair is also
        // shown as a short toast, e.g. "tema: oscuro".
        String id = cli.g.valor(p.c(), "id");
        String valor = cli.g.valor(p.c(), "valor");
        cli.g.memo_in(id, valor);
        D.debug(p.ci(), "#memo", "<b>ID:</b> " + id + ". <b>Valor:</b> " + valor);
        if (avisar) mensaje_corto(p.c(), id + ": " + valor);
    }

    void noticias_comprobar(P p, String tipo) {
        p.donde("Device (noticias_comprobar)");
        // Only passes tipo on to HTTP.noticias_obtener_del_servidor_th.
        new HTTP().noticias_obtener_del_servidor_th(p.c(), tipo);
    }

    static void actualizacion_descargar(final P p) {
        p.donde("Device (actualizacion_descargar)");
        Cli cli = Ser.cli[p.pd.cid];
        final String url = cli.g.valor(p.c(), "url");
        D.debug(p.ci(), "#newsapk", "<b>URL:</b> " + url);
        // The download runs on its own thread, since network access on the main thread throws
        // NetworkOnMainThreadException.
        new Thread() {
            public void run() {
                try {
                    // The file name is the text after the last slash of the URL, e.g.
                    // ".../files/app.apk" gives app.apk; the Download folder is not created here,
                    // so if it is missing FileOutputStream throws and the error is reported.
                    File apk = new File(almacenamiento_interno_compartido_path() + "/Easy_Database/Download", url.substring(url.lastIndexOf('/') + 1));
                    try (InputStream in = new URL(url).openStream();
                         FileOutputStream out = new FileOutputStream(apk)) {
                        byte[] datos = new byte[8192];
                        int n;
                        while ((n = in.read(datos)) > 0) out.write(datos, 0, n);
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The APK is offered through a content URI with a read grant, as the installer
                    // cannot read a file path inside app storage by itself.
                    intent.setDataAndType(FileProvider.getUriForFile(AA.aa, AUTORIDAD, apk), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    lanzar(p.c(), intent, 0);
                } catch (Exception e) {
                    D.error_Exception(p.c(), e, false);
                }
            }
        }.start();
    }

    //*****************************************  OTRAS APPS  *****************************************

    // Lanza el Intent en el hilo de la UI. Con request_code 0 no se espera resultado (AA.onActivityResult)
    private static void lanzar(final P p, final Intent intent, final int request_code) {
        p.donde("Device (lanzar)");
        D.debug(p.ci(), "#intent", "<b>Intent:</b> " + intent + ". <b>Request code:</b> " + request_code);
        // Set on every launch, before the activity starts and also when starting it later fails.
        Ser.servicio_externo = true;
        AA.aa.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // the Intent; it is caught and reported on the UI thread instead of crashing.
                    if (request_code == 0) AA.aa.startActivity(intent);
                    else AA.aa.startActivityForResult(intent, request_code);
                } catch (Exception e) {
                    D.error_Exception(p.c(), e, false);
                }
            }
        });
    }

    // Texto ("mensaje") y archivos adjuntos ("archivos", separados por .ZZUIUZZ.) del diálogo compartir registro
    private static Intent intent_enviar(P p, String tipo) {
        Cli cli = Ser.cli[p.pd.cid];
        ArrayList<Uri> uris = new ArrayList<Uri>();
        // Pattern.quote is needed because split takes a regex and "." would match any character.
        // An empty "archivos" value splits into one empty name, which is skipped.
        for (String archivo : cli.g.valor(p.c(), "archivos").split(Pattern.quote(".ZZUIUZZ."))) {
            // Names that archivo_get_pathFile cannot resolve come back as "" and add no
            // attachment.
            String path = archivo.equals("") ? "" : cli.archivos.archivo_get_pathFile(p.c(), archivo);
            if (!path.equals("")) uris.add(FileProvider.getUriForFile(AA.aa, AUTORIDAD, new File(path)));
        }
        // The action depends on the attachment count: 0 sends only the text with ACTION_SEND, 1
        // puts a single Uri in EXTRA_STREAM, 3 uses ACTION_SEND_MULTIPLE with an ArrayList of
        // URIs.
        Intent intent = new Intent(uris.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        intent.setType(tipo);
        intent.putExtra(Intent.EXTRA_TEXT, cli.g.valor(p.c(), "mensaje").replace("xSALTO_LINEAx", "\n"));
        if (uris.size() == 1) intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        if (uris.size() > 1) intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // The read grant lets the receiving app open the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    String compartir_enviar(P p) {
        p.donde("Device (compartir_enviar)");
        Cli cli = Ser.cli[p.pd.cid];
        try {
            // The chat mode saves prefix, number and sender for the next use and opens the chat
            // URL; any other mode opens the system chooser with all attachments.
            if (cli.g.valor(p.c(), "modo").equals("Whatsapp")) {
                String prefijo = cli.g.valor(p.c(), "prefijo"), numero = cli.g.valor(p.c(), "numero"), remite = cli.g.valor(p.c(), "remite");
                cli.g.memo_in("prefijo_internacional", prefijo);
                cli.g.memo_in("whatsapp_numero", numero);
                cli.g.memo_in("whatsapp_remite", remite);
                // A non-empty sender is put first between asterisks on its own line; the phone is
                // prefix and number joined with no separator, and Uri.encode escapes the text for
                // the query string.
                String texto = (remite.equals("") ? "" : "*" + remite + "*\n") + cli.g.valor(p.c(), "mensaje").replace("xSALTO_LINEAx", "\n");
                lanzar(p.c(), new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + prefijo + numero + "&text=" + Uri.encode(texto))), 0);
            } else {
                lanzar(p.c(), Intent.createChooser(intent_enviar(p.c(), "*/*"), cli.g.lg(p.c(), "Compartir_informacion")), 0);
            }
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }
        return "";
    }

    void email_enviar(P p) {
        p.donde("Device (email_enviar)");
        Cli cli = Ser.cli[p.pd.cid];
        try {
            // The message/rfc822 type narrows the chooser to apps that handle email.
            lanzar(p.c(), Intent.createChooser(intent_enviar(p.c(), "message/rfc822"), cli.g.lg(p.c(), "Email_enviar_por")), 0);
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }
    }

    void email_enviar_html(P p) {
        p.donde("Device (email_enviar_html)");
        Cli cli = Ser.cli[p.pd.cid];
        try {
            Intent intent = intent_enviar(p.c(), "text/html");
            // Replaces the plain EXTRA_TEXT set by intent_enviar with HTML rendered by
            // Html.fromHtml; here the placeholder becomes <br> instead of a newline.
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(cli.g.valor(p.c(), "mensaje").replace("xSALTO_LINEAx", "<br>")));
            lanzar(p.c(), Intent.createChooser(intent, cli.g.lg(p.c(), "Email_enviar_por")), 0);
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }
    }

    private static void email(P p, String direccion, String asunto, String texto) {
        // ACTION_SENDTO with a mailto: URI restricts the choice to email apps and fills the
        // recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + direccion));
        intent.putExtra(Intent.EXTRA_SUBJECT, asunto);
        intent.putExtra(Intent.EXTRA_TEXT, texto);
        lanzar(p.c(), intent, 0);
    }

    void email_abrir(P p) {
        p.donde("Device (email_abrir)");
        Cli cli = Ser.cli[p.pd.cid];
        String direccion = cli.g.valor(p.c(), "email");
        // With no address in the request the message goes to the fixed support address.
        if (direccion.equals("")) direccion = "support@mail.example";
        // The body arrives as HTML and is reduced to plain text, since a mailto Intent carries
        // plain EXTRA_TEXT.
        email(p.c(), direccion, cli.g.valor(p.c(), "subject"), Html.fromHtml(cli.g.valor(p.c(), "body")).toString());
    }

    void email_abrir_datos_basicos(P p) {
        p.donde("Device (email_abrir_datos_basicos)");
        Cli cli = Ser.cli[p.pd.cid];
        // The three leading newlines leave empty space above the technical data for the user to
        // write in.
        String datos = "\n\n\n" + cli.g.app_nombre() + " " + ed_version_get_nombre(p.c()) +
                "\nAndroid: " + android_version_get() +
                "\n" + dispositivo_nombre() +
                "\nID: " + cli.g.memo("id_device") +
                "\n" + idioma_dispositivo() + "-" + pais_dispositivo();
        email(p.c(), "support@mail.example", cli.g.app_nombre() + " " + ed_version_get_nombre(p.c()), datos);
    }

    static String llamar_opciones(P p) {
        p.donde("Device (llamar_opciones)");
        Cli cli = Ser.cli[p.pd.cid];
        // Returns a "JS: " command rather than acting itself; the number goes through cli.g.js
        // before being placed between single quotes.
        return "JS: fg_dialogo_llamar_mostrar('" + cli.g.js(cli.g.valor(p.c(), "numero")) + "')";
    }

    static String llamar_directo(P p) {
        p.donde("Device (llamar_directo)");
        Cli cli = Ser.cli[p.pd.cid];
        // Uri.encode escapes characters such as # (as %23) that would otherwise cut the tel: URI.
        Uri numero = Uri.parse("tel:" + Uri.encode(cli.g.valor(p.c(), "numero")));
        // Sin el permiso CALL_PHONE se abre el marcador con el número
        String accion = permiso_tiene(p.c(), android.Manifest.permission.CALL_PHONE) ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
        lanzar(p.c(), new Intent(accion, numero), 0);
        return "";
    }

    String sms_enviar_permiso(P p) {
        p.donde("Device (sms_enviar_permiso)");
        Cli cli = Ser.cli[p.pd.cid];
        // Despite the name, nothing is sent from here: the smsto: URI opens the messaging app with
        // prefix and number as recipient and the text in sms_body, and the user sends it.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + cli.g.valor(p.c(), "prefijo") + cli.g.valor(p.c(), "numero")));
        intent.putExtra("sms_body", cli.g.valor(p.c(), "mensaje").replace("xSALTO_LINEAx", "\n"));
        lanzar(p.c(), intent, 0);
        return "";
    }

    void mensajeria(P p) {
        p.donde("Device (mensajeria)");
        Cli cli = Ser.cli[p.pd.cid];
        // Unlike compartir_enviar, the number is not stored here, only prefix and sender.
        String prefijo = cli.g.valor(p.c(), "prefijo"), numero = cli.g.valor(p.c(), "numero"), remite = cli.g.valor(p.c(), "remite");
        cli.g.memo_in("prefijo_internacional", prefijo);
        cli.g.memo_in("whatsapp_remite", remite);
        String url = "https://api.whatsapp.com/send?phone=" + prefijo + numero + "&text=" + Uri.encode("*" + remite + "* ");
        // When tipo is telegram, in any letter case, the link with a leading + replaces the chat
        // URL built above.
        if (cli.g.valor(p.c(), "tipo").equalsIgnoreCase("telegram")) url = "https://t.me/+" + prefijo + numero;
        lanzar(p.c(), new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 0);
    }

    String navegador_abrir(P p, String url) {
        p.donde("Device (navegador_abrir)");
        Cli cli = Ser.cli[p.pd.cid];
        // An empty url argument, as from a page request, falls back to the request's "url" value.
        if (url.equals("")) url = cli.g.valor(p.c(), "url");
        // For a "Cliente web" request, returns JS that opens the URL in a new tab of that browser
        // instead of launching an Intent on the device.
        if (p.pd.cliente.equals("Cliente web")) return "JS: window.open(\"" + cli.g.js_string2(url) + "\", \"_blank\")";
        lanzar(p.c(), new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 0);
        return "";
    }

    void play_store_resena_dejar(P p) {
        p.donde("Device (play_store_resena_dejar)");
        // The market: scheme needs a store app; without one lanzar catches
        // ActivityNotFoundException.
        lanzar(p.c(), new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + A.aaa.getPackageName())), 0);
    }

    void google_maps(P p) {
        p.donde("Device (google_maps)");
        Cli cli = Ser.cli[p.pd.cid];
        String buscar = cli.g.valor(p.c(), "mensaje").replace("xSALTO_LINEAx", " ");
        // geo:0,0?q= runs a text search in the maps app; line break placeholders become spaces.
        lanzar(p.c(), new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(buscar))), 0);
    }

    static void mapa_ver(P p) {
        p.donde("Device (mapa_ver)");
        Cli cli = Ser.cli[p.pd.cid];
        // Spaces are removed, so "40.4, -3.7" becomes "40.4,-3.7"; the same pair centers the map
        // and drops a pin labeled with campo_pre in parentheses.
        String coordenadas = cli.g.valor(p.c(), "coordenadas").replace(" ", "");
        lanzar(p.c(), new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + coordenadas + "?q=" + coordenadas + "(" + Uri.encode(cli.g.valor(p.c(), "campo_pre")) + ")")), 0);
    }

    void camara_abrir(P p) {
        p.donde("Device (camara_abrir)");
        Cli cli = Ser.cli[p.pd.cid];
        try {
            // AA.onActivityResult (25) trata la foto con cli.f_archivo
            cli.f_archivo.path = cli.archivos.carpeta_defecto(p.c(), "fotos");
            cli.f_archivo.archivo = "IMG_" + Fecha.fecha_hora_archivo() + ".jpg";
            // mkdirs makes sure the folder exists before the camera app tries to write there.
            new File(cli.f_archivo.path).mkdirs();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT the camera app writes the full-size JPEG to that file through a
            // content URI with a write grant, instead of returning a thumbnail.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(AA.aa, AUTORIDAD, new File(cli.f_archivo.path, cli.f_archivo.archivo)));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            lanzar(p.c(), intent, 25);
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }
    }

    void escaner_documentos_abrir(P p) {
        p.donde("Device (escaner_documentos_abrir)");
        Cli cli = Ser.cli[p.pd.cid];
        // La app de cámara/escáner del dispositivo hace el escaneo; se importa como una foto
        cli.operaciones.foto_importar_oi(p.c());
    }

    String escaner_documentos_escanear(P p) {
        p.donde("Device (escaner_documentos_escanear)");
        // Same action as escaner_documentos_abrir, returning "" for callers that expect a
        // response.
        escaner_documentos_abrir(p.c());
        return "";
    }

    void escaner_documentos_cerrar(P p) {
        p.donde("Device (escaner_documentos_cerrar)");
        // finishActivity(25) closes an activity this one started with request code 25, the code
        // camara_abrir uses.
        AA.aa.finishActivity(25);
    }

    String lector_codigos(P p) {
        p.donde("Device (lector_codigos)");
        Cli cli = Ser.cli[p.pd.cid];
        // AA.onActivityResult (897) decide qué hacer con el código según desde dónde se pidió
        F_qr.barcode_desde_donde = cli.g.valor(p.c(), "donde");
        lanzar(p.c(), new Intent(AA.aa, Escaner_QR.class), 897);
        return "";
    }

    String boton_hablar(P p) {
        p.donde("Device (boton_hablar)");
        Cli cli = Ser.cli[p.pd.cid];
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The request may pass its own request code, so the result can be routed to the caller;
        // 1234 when none is given.
        lanzar(p.c(), intent, cli.g.valor_int(p.c(), "request_code", 1234));
        return "";
    }

    //*****************************************  CAPTURA DE PANTALLA  *****************************************

    void captura_de_pantalla(P p) {
        p.donde("Device (captura_de_pantalla)");
        Cli cli = Ser.cli[p.pd.cid];
        // Saved as Screenshot_<timestamp>.png in the default image folder, and announced with a
        // toast.
        captura(p.c(), cli.archivos.carpeta_defecto(p.c(), "imagen") + "/Screenshot_" + Fecha.fecha_hora_archivo() + ".png", false);
    }

    String pantalla_enviar_al_servidor(P p) {
        p.donde("Device (pantalla_enviar_al_servidor)");
        // The server copy is always written to the same file, overwriting the previous capture.
        captura(p.c(), almacenamiento_interno_compartido_path() + "/Easy_Database/System/pantalla.png", true);
        return "";
    }

    // Dibuja el WebView en un PNG; con enviar, lo sube al servidor (HTTP.archivo_enviar_a_servidor_PHP)
    private void captura(final P p, final String path, final boolean enviar) {
        final Cli cli = Ser.cli[p.pd.cid];
        AA.aa.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // The bitmap matches the WebView's current size, so only the visible area is
                    // captured; a WebView not yet laid out has width 0 and createBitmap throws,
                    // which is reported.
                    Bitmap bitmap = Bitmap.createBitmap(Ser.mWebView.getWidth(), Ser.mWebView.getHeight(), Bitmap.Config.ARGB_8888);
                    Ser.mWebView.draw(new Canvas(bitmap));
                    try (FileOutputStream out = new FileOutputStream(path)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    D.debug(p.ci(), "#screen", "<b>Captura:</b> " + path);
                    // The upload runs on its own thread, after the PNG stream has been closed, so
                    // the whole file is sent and the UI thread is not blocked.
                    if (enviar) {
                        new Thread() {
                            public void run() {
                                new HTTP().archivo_enviar_a_servidor_PHP(p.c(), path);
                            }
                        }.start();
                    } else {
                        mensaje(p.c(), cli.archivos.path_humanizar(p.c(), path));
                    }
                } catch (Exception e) {
                    D.error_Exception(p.c(), e, false);
                }
            }
        });
    }

    //*****************************************  PANTALLAS  *****************************************

    private static String script_inicio(P p) {
        // Every screen's script defines inicio(), which calls html_cargado with 0 and the p.donde
        // of the builder, placed between single quotes.
        return "<script id='javascript_local'>\nfunction inicio() {\n\thtml_cargado(0, '" + p.donde + "');\n}\n\n\n</script>\n\n\n";
    }

    private static String boton(P p, String peticion, String texto) {
        // Each button row sends peticion with its request name, a "*Pulsación botón" event
        // carrying the label and the donde of the building method.
        return "<tr><td class='boton b_azul' onClick='peticion(\"" + peticion + ".XXUIUXX.evento.==.*Pulsación botón " + texto +
                ".XXUIUXX.donde.==." + p.donde + "\")'>" + texto + "</td></tr>\n";
    }

    String pantalla_usuario(P p) {
        p.donde("Device (pantalla_usuario)");
        Cli cli = Ser.cli[p.pd.cid];
        // pantalla_actual is set before the HTML is built, so the scroll restore and swipe checks
        // see this screen.
        cli.pantalla_actual = "Pantalla usuario";
        String html = "";
        try {
            html = script_inicio(p.c()) + cli.pant.cab(p.c(), cli.g.lg(p.c(), "Usuario"), false) +
                    "<br><table align='center' width='90%' cellpadding='7'>\n" +
                    "<tr><td><b>" + cli.g.lg(p.c(), "Usuario") + ":</b></td><td>" + TextUtils.htmlEncode(cli.g.memo("usuario_id")) + "</td></tr>\n" +
                    "<tr><td><b>" + cli.g.lg(p.c(), "Organizacion") + ":</b></td><td>" + TextUtils.htmlEncode(cli.g.memo("organizacion_id")) + "</td></tr>\n" +
                    "<tr><td><b>" + cli.g.lg(p.c(), "Dispositivo") + ":</b></td><td>" + TextUtils.htmlEncode(dispositivo_nombre()) + "</td></tr>\n" +
                    "<tr><td><b>Alias:</b></td><td>" + TextUtils.htmlEncode(cli.g.memo("dispositivo_alias")) + "</td></tr>\n" +
                    "<tr><td><b>ID:</b></td><td>" + TextUtils.htmlEncode(cli.g.memo("id_device")) + "</td></tr>\n" +
                    "<tr><td><b>" + cli.g.app_nombre() + ":</b></td><td>" + ed_version_get_nombre(p.c()) + "</td></tr>\n" +
                    "</table><br><table align='center' width='90%' cellpadding='15'>\n" +
                    boton(p.c(), "Pantalla personalizar", cli.g.lg(p.c(), "Personalizar")) +
                    "</table>";
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }
        return html;
    }

    String test_velocidad_1(P p) {
        p.donde("Device (test_velocidad_1)");
        Cli cli = Ser.cli[p.pd.cid];
        cli.pantalla_actual = "Test velocidad 1";
        String html = "";
        try {
            // Escribir y leer 10 MB en el almacenamiento compartido
            File file = new File(almacenamiento_interno_compartido_path() + "/Easy_Database/System/test_velocidad.tmp");
            // A 1 MB buffer written 10 times makes 10 MB; its zero contents do not matter for the
            // timing.
            byte[] datos = new byte[1024 * 1024];
            long t0, t1, t2;
            try {
                t0 = System.nanoTime();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    for (int i = 0; i < 10; i++) out.write(datos);
                    // sync forces the data to storage before t1 is taken, so the write time is not
                    // just copying into cache.
                    out.getFD().sync();
                }
                t1 = System.nanoTime();
                try (FileInputStream in = new FileInputStream(file)) {
                    // Reads the whole file back into the same buffer; read returns -1 at the end.
                    while (in.read(datos) > 0) {
                    }
                }
                t2 = System.nanoTime();
            } finally {
                // The temporary file is deleted in finally even when writing or reading fails.
                file.delete();
            }
            // Speed is 10 MB divided by the elapsed seconds, kept to one decimal: a write of 0.8 s
            // gives 100 / 0.8 = 125, rounded and divided by 10 as 12.5 MB/s.
            double escritura = Math.round(10 * 10 / ((t1 - t0) / 1e9)) / 10.0;
            double lectura = Math.round(10 * 10 / ((t2 - t1) / 1e9)) / 10.0;
            D.debug(p.ci(), "#velocidad", "<b>Escritura:</b> " + escritura + " MB/s. <b>Lectura:</b> " + lectura + " MB/s");
            html = script_inicio(p.c()) + cli.pant.cab(p.c(), cli.g.lg(p.c(), "Test_velocidad"), false) +
                    "<br><div align='center'>10 MB<br><br>" +
                    "<b>" + cli.g.lg(p.c(), "Escritura") + ":</b> " + escritura + " MB/s<br><br>" +
                    "<b>" + cli.g.lg(p.c(), "Lectura") + ":</b> " + lectura + " MB/s</div>";
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }
        return html;
    }

    //****  Preferencias (las de G.memo): ver, exportar a un fichero CSV "clave;valor" e importar

    private static SharedPreferences preferencias() {
        return PreferenceManager.getDefaultSharedPreferences(A.aaa);
    }

    private static String preferencias_archivo() {
        return almacenamiento_interno_compartido_path() + "/Easy_Database/System/sharedpreferences.csv";
    }

    String pantalla_sharedpreferences_ver(P p) {
        p.donde("Device (pantalla_sharedpreferences_ver)");
        Cli cli = Ser.cli[p.pd.cid];
        cli.pantalla_actual = "Pantalla Sharedpreferences ver";
        StringBuilder html = new StringBuilder();
        try {
            // The TreeMap sorts keys alphabetically so the list is stable between views;
            // prefs.size() gives the count in the header.
            Map<String, ?> prefs = new TreeMap<String, Object>(preferencias().getAll());
            html.append(script_inicio(p.c()) + cli.pant.cab(p.c(), "SharedPreferences (" + prefs.size() + ")", false) +
                    "<br><table align='center' width='90%' cellpadding='10'>\n" +
                    boton(p.c(), "Sharedpreferences shared 2 file", cli.g.lg(p.c(), "Exportar")) +
                    boton(p.c(), "Sharedpreferences file 2 shared", cli.g.lg(p.c(), "Importar")) +
                    boton(p.c(), "Pantalla Sharedpreferences fichero csv ver", "CSV") +
                    "</table><br><table align='center' width='96%' cellpadding='3'>\n");
            for (Map.Entry<String, ?> e : prefs.entrySet()) {
                // String.valueOf also shows booleans, numbers and string sets; keys and values are
                // HTML-encoded.
                html.append("<tr><td><b>" + TextUtils.htmlEncode(e.getKey()) + "</b></td><td>" + TextUtils.htmlEncode(String.valueOf(e.getValue())) + "</td></tr>\n");
            }
            html.append("</table>");
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }
        return html.toString();
    }

    String pantalla_sharedpreferences_archivo_csv_ver(P p) {
        p.donde("Device (pantalla_sharedpreferences_archivo_csv_ver)");
        Cli cli = Ser.cli[p.pd.cid];
        cli.pantalla_actual = "Pantalla Sharedpreferences fichero csv ver";
        StringBuilder html = new StringBuilder();
        try {
            html.append(script_inicio(p.c()) + cli.pant.cab(p.c(), "CSV", false) +
                    "<br><div align='center'>" + TextUtils.htmlEncode(cli.archivos.path_humanizar(p.c(), preferencias_archivo())) + "</div><br>" +
                    "<table align='center' width='96%' cellpadding='3'>\n");
            // With no exported file yet, an empty table is shown.
            if (new File(preferencias_archivo()).exists()) {
                for (String linea : cli.archivos.archivo_a_cadena(p.c(), preferencias_archivo()).split("\n")) {
                    // Lines are cut at the first ';', so a value may contain ';'; lines without
                    // any are skipped.
                    int i = linea.indexOf(';');
                    if (i == -1) continue;
                    html.append("<tr><td><b>" + TextUtils.htmlEncode(linea.substring(0, i)) + "</b></td><td>" + TextUtils.htmlEncode(linea.substring(i + 1)) + "</td></tr>\n");
                }
            }
            html.append("</table>");
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }
        return html.toString();
    }

    String sharedpreferences_shares_2_file(P p) {
        p.donde("Device (sharedpreferences_shares_2_file)");
        Cli cli = Ser.cli[p.pd.cid];
        StringBuilder csv = new StringBuilder();
        for (Map.Entry<String, ?> e : new TreeMap<String, Object>(preferencias().getAll()).entrySet()) {
            // Newlines in values become the xSALTO_LINEAx placeholder so every entry stays on one
            // line, e.g. key a with value "x\ny" is written as "a;xxSALTO_LINEAxy".
            csv.append(e.getKey() + ";" + String.valueOf(e.getValue()).replace("\n", "xSALTO_LINEAx") + "\n");
        }
        cli.archivos.texto_a_archivo(p.c(), preferencias_archivo(), csv.toString());
        return pantalla_sharedpreferences_archivo_csv_ver(p.c());
    }

    String sharedpreferences_file_2_shares(P p) {
        p.donde("Device (sharedpreferences_file_2_shares)");
        Cli cli = Ser.cli[p.pd.cid];
        int total = 0;
        for (String linea : cli.archivos.archivo_a_cadena(p.c(), preferencias_archivo()).split("\n")) {
            int i = linea.indexOf(';');
            if (i == -1) continue;
            // Reverses the export: the key before the first ';', the value after it with
            // placeholders turned back into newlines, each stored through memo_in.
            cli.g.memo_in(linea.substring(0, i), linea.substring(i + 1).replace("xSALTO_LINEAx", "\n"));
            total++;
        }
        D.debug(p.ci(), "#prefs", "<b>Preferencias importadas:</b> " + total);
        // After import the preferences screen is rebuilt, showing the new values.
        return pantalla_sharedpreferences_ver(p.c());
    }

    //*****************************************  JsDevice  *****************************************

    public class JavascriptInterface {

        /**
         * The WebView calls these methods on its own background thread, not the UI thread, which
         * is why the methods they reach post any view work with runOnUiThread.
         */
        @android.webkit.JavascriptInterface
        public void JsPeticion_cliente_local(String variables) {
            P p = new P();
            p.ini("Device (JsPeticion_cliente_local)");
            // Como el AJAX del cliente web: las variables de la página van al camino de las peticiones
            Ser.proceso_cliente_local_en_curso = true;
            // pre_peticion runs synchronously here, so the flag is true exactly while this local
            // request is being processed.
            new SO().pre_peticion(p.c(), variables);
            Ser.proceso_cliente_local_en_curso = false;
        }

        @android.webkit.JavascriptInterface
        public void JsDebug(String que, String donde) {
            P p = new P();
            p.donde("Device (JsDebug)");
            D.debug(p.ci(), "#js", "<b>JS:</b> " + que + ". <b>Donde:</b> " + donde);
        }

        @android.webkit.JavascriptInterface
        public void JsDialogo_normal_abierto(String evento, String donde, String cual) {
            P p = new P();
            p.donde("Device (JsDialogo_normal_abierto)");
            // The page reports opening and closing each kind of dialog in pairs, and these flags
            // in Ser mirror that state for the Java side.
            Ser.dialogo_normal_abierto = true;
            D.debug(p.ci(), "#dialogo", "<b>Evento:</b> " + evento + ". <b>Donde:</b> " + donde + ". <b>Cual:</b> " + cual);
        }

        @android.webkit.JavascriptInterface
        public void JsDialogo_normal_cerrado() {
            Ser.dialogo_normal_abierto = false;
        }

        @android.webkit.JavascriptInterface
        public void JsDialogo_fijo_abierto(String donde) {
            Ser.dialogo_fijo_abierto = true;
        }

        @android.webkit.JavascriptInterface
        public void JsDialogo_fijo_cerrado(String donde) {
            Ser.dialogo_fijo_abierto = false;
        }

        @android.webkit.JavascriptInterface
        public void JsDialogo_edicion_abierto() {
            Ser.dialogo_edicion_abierto = true;
        }

        @android.webkit.JavascriptInterface
        public void JsDialogo_edicion_cerrado() {
            Ser.dialogo_edicion_abierto = false;
        }

        @android.webkit.JavascriptInterface
        public void JsTeclado_mostrar() {
            P p = new P();
            p.ini("Device (JsTeclado_mostrar)");
            // Can be called directly from this thread because teclado_mostrar_orden posts its work
            // to the UI thread.
            teclado_mostrar_orden(p.c());
        }

        @android.webkit.JavascriptInterface
        public void JsFuente(float px) {
            P p = new P();
            p.ini("Device (JsFuente)");
            // Tamaño de letra que calcula el WebView para el body
            Ser.cli[p.pd.cid].g.memo_in("webview_font_size", "" + px);
        }

        @android.webkit.JavascriptInterface
        public void JsIP_servidor_control(String ip) {
            P p = new P();
            p.ini("Device (JsIP_servidor_control)");
            // The address is stored as the page sends it, without checking its format.
            Ser.cli[p.pd.cid].g.memo_in("ip_servidor_control", ip);
        }

        @android.webkit.JavascriptInterface
        public void JsFormula_ver(String campo_id, String presentador, String donde) {
            P p = new P();
            p.ini("Device (JsFormula_ver)");
            Cli cli = Ser.cli[p.pd.cid];
            try {
                // The field belongs to the table on the current results level; correcta checks the
                // field's formula and fills cadena_legible, shown after the bold presentador
                // label.
                String tabla_id = cli.f_res.tabla_id[cli.f_res.nivel];
                Formula formula = new Formula();
                formula.correcta(p.c(), tabla_id, Campos.campo_formula(p.c(), tabla_id, campo_id));
                AA.aa.jrun(p.c(), "dialogo_mensaje_mostrar('" + cli.g.js("<b>" + presentador + "</b> = " + formula.cadena_legible) + "')");
            } catch (Exception e) {
                D.error_Exception(p.c(), e, false);
            }
        }

        @android.webkit.JavascriptInterface
        public void JsWeb(String url) {
            P p = new P();
            p.ini("Device (JsWeb)");
            // The string navegador_abrir returns is not used here.
            navegador_abrir(p.c(), url);
        }

        @android.webkit.JavascriptInterface
        public void JsEmail(String direccion, String asunto, String texto) {
            P p = new P();
            p.ini("Device (JsEmail)");
            // Subject and text go to the mail app as given, without the HTML conversion
            // email_abrir applies.
            email(p.c(), direccion, asunto, texto);
        }

        @android.webkit.JavascriptInterface
        public void JsEmail_simple(String direccion) {
            P p = new P();
            p.ini("Device (JsEmail_simple)");
            email(p.c(), direccion, "", "");
        }

        @android.webkit.JavascriptInterface
        public void JsURL_borrar(String url) {
            P p = new P();
            p.ini("Device (JsURL_borrar)");
            Cli cli = Ser.cli[p.pd.cid];
            try {
                // URL usada antes para importar un CSV (tablas_url de la BD de trabajo)
                Ser.bd.BD_ini(p.c());
                // The URL is a bound argument to "url=?", so every row of tablas_url with exactly
                // that URL is deleted before the page is reloaded.
                BD.db[cli.bd_id_trabajo].delete("tablas_url", "url=?", new String[]{url});
                A.aaa.reload(p.c());
            } catch (Exception e) {
                D.error_Exception(p.c(), e, false);
            }
        }

        @android.webkit.JavascriptInterface
        public void JsPaste(final String id) {
            final P p = new P();
            p.ini("Device (JsPaste)");
            final Cli cli = Ser.cli[p.pd.cid];
            AA.aa.runOnUiThread(new Runnable() {
                public void run() {
                    // The clipboard is read on the UI thread; with no clip or an empty one the
                    // field receives an empty string.
                    ClipData clip = ((ClipboardManager) AA.aa.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
                    // coerceToText turns a non-text item, such as a URI, into text so it can still
                    // be pasted.
                    String texto = (clip == null || clip.getItemCount() == 0) ? "" : clip.getItemAt(0).coerceToText(AA.aa).toString();
                    // The text goes through cli.g.js before being placed between single quotes in
                    // the assignment to the element's value.
                    AA.aa.jrun(p.c(), "document.getElementById('" + id + "').value = '" + cli.g.js(texto) + "'");
                }
            });
        }
    }
}
