package com.selvaria.easy_database;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.FileOutputStream;

// FUNCIONES DE GENERACIÓN DE QR
public class QR{
    void qr_generar(P p, String dato) {

        p.donde("QR (qr_generar)");
        if (!dato.equals("")) {

            //Crear un thread porque puede tardar demasiado y que se bloquee el programa y se congele todo
            new Thread() {
                public void run() {
                    QRCodeWriter writer = new QRCodeWriter();
                    String fichero = Device.almacenamiento_interno_compartido_path()+"/Easy_Database/qr.bmp";

                    //---- LÓGICA MAIN
                    try {
                        BitMatrix matrix = writer.encode(dato, BarcodeFormat.QR_CODE, 1, 1);

                        int ancho = matrix.getWidth();
                        int alto = matrix.getHeight();
                        D.debug(p.ci(), "#qr", "<b>Contenido:</b> " + dato + ". <b>Path fichero:</b> " + fichero + ". <b>Ancho:</b> " + ancho + ". <b>Alto:</b> " + alto);
                        int multiplicador = 5;

                        Bitmap bmp = Bitmap.createBitmap(ancho * multiplicador, alto * multiplicador, Bitmap.Config.RGB_565);
                        for (int x = 0; x < ancho; x++) {
                            for (int y = 0; y < alto; y++) {
                                for (int x_m = 0; x_m < multiplicador; x_m++) {
                                    for (int y_m = 0; y_m < multiplicador; y_m++) {
                                        //Negro si el punto está activo, blanco si no
                                        bmp.setPixel(x * multiplicador + x_m, y * multiplicador + y_m, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                                    }
                                }
                            }
                        }

                        try (FileOutputStream fichero_salida = new FileOutputStream(fichero)) {
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, fichero_salida);
                        }

                        //Mostrar la imagen en pantalla mediante una petición
                        p.pd.variables = "peticion.==.ARCHIVOS. Archivo local ver." +
                                "XXUIUXX." +
                                "evento.==.*Pulsando sobre un QR para mostrarlo." +
                                "XXUIUXX." +
                                "proCorto.==.true" +
                                ".XXUIUXX." +
                                "path_archivo.==." + fichero +
                                ".XXUIUXX." + //Todo: plan alternativo si no se muestra, elegir aplicación para mostrarla
                                "tipo.==.imagen" +
                                ".XXUIUXX." +
                                "donde.==." + p.donde;

                        SO h = new SO();
                        h.peticion(p.c()); //No necesito responder a nada

                    } catch (Exception e) {
                        D.error_Exception(p.c(), e, false);
                    }
                } //Fin de function run(
            }.start();
        } //Fin if dato
    } //fin qr_generar
}
