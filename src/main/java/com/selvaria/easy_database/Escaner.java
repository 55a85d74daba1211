/*
 * Barcode scanner screen. It first asks for the camera permission if it is missing, then replaces
 * its layout with a ZXingScannerView. On the first decoded code it shows the text in the action
 * bar, plays a short tone, sets Ser.activity, returns the text to the caller in the "SCAN_RESULT"
 * extra and closes. onResume and onPause start and stop the camera only once the scanner view
 * exists.
 */
package com.selvaria.easy_database;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class Escaner extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    /**
     * Stays null until escaner() runs, so the lifecycle methods skip the camera while the
     * permission is still pending or was denied.
     */
    private ZXingScannerView zXingScannerView;
    String entrada = "";
    /**
     * texto is the custom action bar title, which handleResult fills with the scanned text.
     */
    TextView texto; static String leido = "";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        P p = new P(); p.ini("Escaner (onCreate)"); D.debug(p.ci(),"", "<u>ENTRANDO</u>");

        // The theme follows the screen height, e.g. 1200 px passes the >1000 check but not >1280,
        // giving Estilo_1280; it is set before setContentView so the layout inflates with it.
        int resolution = getScreenResolution(this);
        setTheme(R.style.Estilo_400);
        if (resolution>1000) setTheme(R.style.Estilo_1280);
        if (resolution>1280) setTheme(R.style.Estilo_1920);

        setContentView(R.layout.escaner);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.escaner_superior);
        // Must follow setCustomView, because the title view only exists inside that custom layout.
        texto = (TextView) findViewById(R.id.action_bar_title); texto.setTextSize(30);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xff00aced));

        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (result != PackageManager.PERMISSION_GRANTED) { // Permiso NO concedido
            D.debug(p.ci(),"", "Permiso NO concedido");
            D.debug(p.ci(),"", "No mostrar explicación. Pedir el permiso");
            // Request code 29 must match the case in onRequestPermissionsResult; the scanner opens
            // from there if the user grants the permission.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 29);
            }
        else {D.debug(p.ci(),"", "Tiene el permiso");
            escaner();
            }
    }
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            P p = new P(); p.ini("Escaner (onRequestPermissionsResult)");
            switch (requestCode) {
                case 29: {
                    // An empty grantResults, as when the request is cancelled, counts as a denial:
                    // the scanner is not opened and the plain layout stays.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permiso concedido
                        D.debug(p.ci(),"", "Permiso concedido"); escaner();
                    } else {
                        // Permiso denegado
                        D.debug(p.ci(),"", "Permiso denegado");
                    }
                    return;
                }
            }
    }

    void escaner(){
        P p = new P(); p.ini("Escaner (escaner)");
        D.debug(p.ci(),"", "Abrir escanear");
        try {
            zXingScannerView = new ZXingScannerView(getApplicationContext());
            setContentView(zXingScannerView);
            // Routes each decoded barcode to handleResult.
            zXingScannerView.setResultHandler(this);
            } catch (Exception e) {D.error_Exception_void(p.c(),e);}
        }

    @Override public void handleResult(Result result) {
        P p = new P(); p.ini("Escaner (handResult)");
        try {
            String s = result.getText().trim();
            D.debug(p.ci(),"", "<u>ENTRANDO</u>. <b>Leido:</b> " + s + ". Vengo: " +Ser.barcode_desde_donde);
            texto.setText(s);
            // The tone plays on its own thread so the 200 ms sleep does not block the UI thread;
            // finally releases the generator even if the thread is interrupted.
            new Thread()  {
                public void run() {
                    ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
                    try {
                        tg.startTone(93,200); // 200 is duration in ms
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    } finally {
                        tg.release();
                    }
                }
            }.start();
            Ser.activity=true;
            // Reuses the launching intent as the result, so the caller reads the trimmed text
            // under "SCAN_RESULT".
            Intent intent = getIntent();  // Inicializar el intent, de vuelta a donde viniste.
            intent.putExtra("SCAN_RESULT", s);
            setResult(Activity.RESULT_OK, intent);
            zXingScannerView.resumeCameraPreview(this);
            } catch (Exception e) {	D.error_Exception_void(p.c(),e);}
        // Outside the try, so the screen closes even after an error; if the error comes before
        // setResult, the caller gets the default cancelled result.
        finish();
        }
    /**
     * Returns the display height in pixels, which onCreate compares with the theme thresholds.
     */
    private static int getScreenResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        @SuppressWarnings("unused")
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        return height;
    }

    @Override public void onResume() {
        super.onResume(); new P().donde("Escaner (onResume)");
        if (zXingScannerView != null) {
            zXingScannerView.setResultHandler(this);
            // The handler is set again before the camera restarts.
            zXingScannerView.startCamera();
        }
    }

    @Override protected void onPause() {
        super.onPause(); new P().donde("Escaner (onPause)");
        if (zXingScannerView != null) {
            zXingScannerView.stopCamera();
        }
    }
}
