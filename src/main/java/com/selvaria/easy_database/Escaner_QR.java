package com.selvaria.easy_database;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class Escaner_QR extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    public static ZXingScannerView mScannerView;
    TextView texto;
    String codigo_leido, codigo_tipo;
    boolean permiso_pedido; // la camara se pide una sola vez: tras negarla, volver a la pantalla no la pide de nuevo

    @Override
    protected void onCreate(Bundle state) {


        super.onCreate(state);

        Device.status_bar_color(new P());
        Device.titulo_app_quitar();
        setContentView(R.layout.escaner_qr);
        texto = findViewById(R.id.texto);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Ser.color_X));

        //Si la version de Android es la 23 o mayor (nivel de version de Android con las normas de controles de permiso mas estricto),
        // se piden en tiempo de ejecucion los diferentes permisos necesarios, para
        // evitar que se cierre la app en el momento que se accede a una función que requiere verificación
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 5);
            permiso_pedido = true;

        }

        Device.status_bar_color(new P());

        // Coloreamos la barra de navegacion inferior, si estamos en version 21 o superior
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setNavigationBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
        }

        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
        mScannerView = new ZXingScannerView(this);
        contentFrame.addView(mScannerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.

        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            if (!permiso_pedido) {
                permiso_pedido = true;
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        29);
            }
        }
        else {

            mScannerView.setAutoFocus(true);

            mScannerView.startCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
        mScannerView.clearFocus();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        P ctx = new P();
        ctx.ini("Escaner (onRequestPermissionsResult)");

        switch (requestCode) {
            case 5:
            case 29: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    D.debug(ctx.ci(),"", "Permiso concedido");

                    mScannerView.startCamera();

                }
                else {

                    D.debug(ctx.ci(),"", "Permiso denegado");

                }
            }
        }
    }

    @Override
    public void handleResult(Result rawResult) {

        codigo_leido = rawResult.getText();
        codigo_tipo = rawResult.getBarcodeFormat().toString();


        Intent dataBack = new Intent();

        texto.setText(codigo_leido);
        dataBack.putExtra("SCAN_RESULT", codigo_leido);
        setResult(Activity.RESULT_OK, dataBack);


        // Generar pitido en hilo
        Thread triggerSound = new Thread() {
            @Override
            public void run() {

                ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_ALARM, 50);
                try {
                    toneG.startTone(93, 200);
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } finally {
                    toneG.release();
                }

            }
        };
        triggerSound.start();


        finish();

    }


}
