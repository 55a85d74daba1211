/*
 * Starts and stops GPS location updates for a record field and writes the coordinates into that
 * field. The permiso_y_ methods read campo_id and campo_pre, request location permission and
 * return when neither fine nor coarse access is granted, and otherwise post coordenadas_obtener or
 * coordenadas_obtener_track to the UI thread. Each of those creates a fresh listener and fetches
 * the LocationManager once into both Ser.locationManager and Ser.locationManager2. It then either
 * shows a GPS-unavailable message or registers for GPS updates. campo_rellenar stores coordinates
 * in column Ser.gps_campo_id of the current record, and detener_listener unregisters
 * Ser.gps_listener and clears the shared Ser state.
 */
package com.selvaria.easy_database;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

public class GPS {

    //Coordenadas. Apagar
    String detener_listener(P process) {
        // Closes the page dialogs, detaches Ser.gps_listener from both managers and clears the
        // four shared values; it always returns an empty string. Ser.gps_listener_track is left
        // untouched.
        process.donde("GPS (detener_listener)");
        D.debug(process.ci(), "#gps_apagar", "<u>ENTRANDO</u>."
                + " <b>GPS buscando:</b> " + Ser.gps_buscando
                + ". <b>Ser.gps_listener:</b> " + Ser.gps_listener
                + ". <b>Ser.locationManager:</b> " + Ser.locationManager
                + ". <b>Ser.locationManager2:</b> " + Ser.locationManager2
        );
        try {
            AA.aa.jrun(process.c(), "fg_dialogos_cerrar(" + 0 + ", '" + process.donde + "');");
            // When coordenadas_obtener set the managers, both point at one object, so both blocks
            // run and onProviderDisabled is called twice.
            if (Ser.gps_listener != null && Ser.locationManager != null) {
                D.debug(process.ci(), "#gps_apagar", "Ser.locationManager APAGANDO");
                Ser.gps_listener.onProviderDisabled("");
                Ser.locationManager.removeUpdates(Ser.gps_listener);
            }
            if (Ser.gps_listener != null && Ser.locationManager2 != null) {
                D.debug(process.ci(), "#gps_apagar", "Ser.locationManager2 APAGANDO");
                Ser.gps_listener.onProviderDisabled("");
                Ser.locationManager2.removeUpdates(Ser.gps_listener);
            }
            // Cleared even when a manager was null, so the next coordenadas_obtener fetches the
            // LocationManager again; an exception above leaves these values as they were.
            Ser.gps_listener = null;
            Ser.locationManager = null;
            Ser.locationManager2 = null;
            Ser.gps_buscando = false;
            D.debug(process.ci(), "#gps_apagar", "<b>Ser.gps_listener:</b> " + Ser.gps_listener);
        } catch (SecurityException e) {
            D.error_Exception(process.c(), e, false);
        } catch (Exception e) {
            D.error_Exception(process.c(), e, false);
        }
        D.debug(process.ci(), "#gps_apagar", "<u>SALIENDO</u>."
                + " <b>Ser.gps_buscando:</b> " + Ser.gps_buscando
                + ". <b>Ser.gps_listener:</b> " + Ser.gps_listener
                + ". <b>Ser.locationManager:</b> " + Ser.locationManager
                + ". <b>Ser.locationManager2:</b> " + Ser.locationManager2
        );
        return "";
    }

    //Coordenadas. Campo rellenar
    String campo_rellenar(P process, String coordenadas2) {
        // Saves coordinates into the current record and then refreshes the results page. A
        // non-empty "coordenadas" entry read through cli.g.valor takes priority over coordenadas2.
        process.donde("GPS (campo_rellenar)");
        try {
            String coordenadas1 = "";
            Cli cli = Ser.cli[process.pd.cid];
            coordenadas1 = cli.g.valor(process.c(), "coordenadas");
            String coordenadas = coordenadas2;
            if (coordenadas1.equals("") == false) coordenadas = coordenadas1;
            cli.f_res.cambios = true;
            AA.aa.jrun(process.c(), "fg_dialogos_cerrar(" + 0 + ", '" + process.donde + "');");
            // The target is table tabla_id and row reg_id at the current nivel. The column name is
            // double-quoted with inner quotes doubled, as SQL identifiers require, and the value
            // goes through BD.BDst.
            String sql = "UPDATE tabla_" + cli.f_res.tabla_id[cli.f_res.nivel] + " SET \"" + Ser.gps_campo_id.replace("\"", "\"\"") + "\"='" + BD.BDst(process.c(), coordenadas) + "' WHERE (rowid='" + cli.f_res.reg_id[cli.f_res.nivel] + "')";
            D.debug(process.ci(), "", "Registro guardar cambios. <b>Campo ID:</b> " + Ser.gps_campo_id + ". <b>Coordenadas:</b> " + coordenadas + ". <b>SQL:</b> " + sql);
            Ser.bd.sql(process.c(), sql);
        } catch (Exception e) {
            D.error_Exception(process.c(), e, false);
        }
        // Reset after the try, so the search flag ends even when saving failed.
        Ser.gps_buscando = false;
        AA.aa.jrun(process.c(), "peticion('Resultados: Ver.XXUIUXX.evento.==.*JAVA.XXUIUXX.donde.==." + process.donde + "')");
        return "";
    }

    //Coordenadas. Obtener. Entrada: campo_id. Si llega vacio se usa la
    //variable global gps_campo_id
    void coordenadas_obtener(P process) {
        process.donde("GPS (coordenadas_obtener)");
        Cli cli = Ser.cli[process.pd.cid];
        String campo_id = cli.g.valor(process.c(), "campo_id");
        String campo_pre = cli.g.valor(process.c(), "campo_pre");
        if (campo_id.equals("") == false) Ser.gps_campo_id = campo_id;
        // Cleared first and set true only once updates are registered, so it stays false when GPS
        // is off or an exception occurs.
        Ser.gps_buscando = false;

        // Detaches the previous listener before it is replaced, so the old one stops receiving
        // updates from that manager.
        if (Ser.gps_listener != null && Ser.locationManager2 != null) Ser.locationManager2.removeUpdates(Ser.gps_listener);
        Ser.gps_listener = new GPS_listener();
        try {
            // Fetched once and shared by both fields; later calls reuse it until detener_listener
            // clears them.
            if (Ser.locationManager == null) {
                Ser.locationManager = (LocationManager) A.aaa.getSystemService(Context.LOCATION_SERVICE);
                Ser.locationManager2 = Ser.locationManager;
            }
            D.debug(process.ci(), "#gps1", "<u>ENTRANDO</u>. <b>Campo presentador:</b> " + campo_pre + ". <b>Campo ID:</b> " + campo_id + ". <b>Ser.locationManager:</b> " + Ser.locationManager);
            // With the GPS provider off, a translated message dialog is shown and no updates are
            // requested.
            if (Ser.locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) == false) {
                D.debug(process.ci(), "#gps", "GPS NO disponible");
                //Mostramos una ventana avisando de que el GPS no esta disponible
                AA.aa.jrun(process.c(), "dialogo_mensaje_mostrar('" + cli.g.js_string(cli.g.lg(process.c(), "gps_no_disponible")) + "')");
            } else {
                Ser.locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 2000, 8, Ser.gps_listener); //2 segundos y no menos de 8 metros
                // Opens the page's GPS waiting dialog, labelled with the field's presentador text
                // passed through cli.g.js_string.
                AA.aa.jrun(process.c(), "dialogo_gps_mostrar('<b>" + cli.g.js_string(campo_pre) + "</b><br><br>')");
                D.debug(process.ci(), "#gps", "<b>GPS SI disponible</b>. Buscando coordenadas... <b>Ser.gps_listener:</b> " + Ser.gps_listener + ". <b>Ser.locationManager:</b> " + Ser.locationManager);
                Ser.gps_buscando = true;
            }
        } catch (SecurityException e) {
            D.error_Exception(process.c(), e, false);
        } catch (Exception e) {
            D.error_Exception(process.c(), e, false);
        }

    }

    //Coordenadas. Obtener trackings
    void coordenadas_obtener_track(P process) {
        // Same flow as coordenadas_obtener but with the track listener and a 1 metre minimum
        // distance. It neither removes an earlier listener nor sets Ser.gps_buscando to true.
        process.donde("GPS (coordenadas_obtener_track)");
        Cli cli = Ser.cli[process.pd.cid];
        Ser.gps_buscando = false;
        Ser.gps_listener_track = new GPS_listener_track();
        try {

            if (Ser.locationManager == null) {
                Ser.locationManager = (LocationManager) A.aaa.getSystemService(Context.LOCATION_SERVICE);
                Ser.locationManager2 = Ser.locationManager;
            }

            D.debug(process.ci(), "#gps1", "<u>ENTRANDO</u>. <b>Ser.locationManager:</b> " + Ser.locationManager);
            if (Ser.locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) == false) {
                //Mostramos una ventana avisando de que el GPS no esta disponible
                D.debug(process.ci(), "#gps1", "GPS NO disponible");
                AA.aa.jrun(process.c(), "dialogo_mensaje_mostrar('" + cli.g.js_string(cli.g.lg(process.c(), "gps_no_disponible")) + "')");

            } else {
                Ser.locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 2000, 1, Ser.gps_listener_track); //2 segundos y no menos de 1 metros
                D.debug(process.ci(), "#gps1", "<b>GPS SI disponible</b>. Buscando coordenadas..." + " <b>Ser.gps_listener_track:</b> " + Ser.gps_listener_track + ". <b>Ser.locationManager:</b> " + Ser.locationManager);
            }
        } catch (SecurityException e) {
            D.error_Exception(process.c(), e, false);
        } catch (Exception e) {
            D.error_Exception(process.c(), e, false);
        }
    }

    void permiso_y_coordenadas_obtener(P process) {
        process.donde("GPS (permiso_y_coordenadas_obtener)");
        Cli cli = Ser.cli[process.pd.cid];
        String campo_id = cli.g.valor(process.c(), "campo_id");
        String campo_pre = cli.g.valor(process.c(), "campo_pre");
        if (campo_id.equals("") == false) Ser.gps_campo_id = campo_id;
        D.debug(process.ci(), "#gps2", "<u>ENTRANDO</u>. <b>Campo presentador:</b> " + campo_pre + ". <b>Campo ID in:</b> " + campo_id + ". <b>Ser.gps_campo_id:</b> " + Ser.gps_campo_id);
        // Coordinates are fetched only if fine or coarse location is already granted.
        // Activity.requestPermissions exists only from API 23, so on older versions the method
        // just returns; the request uses code 10.
        if (ActivityCompat.checkSelfPermission(AA.aa, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(AA.aa, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //Sin permiso: se pide y se sale
            if (Build.VERSION.SDK_INT >= 23)
                AA.aa.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.INTERNET}, 10);
            return;
        }
        D.debug(process.ci(), "#gps", "<b>Tengo permiso para acceder al GPS</b>");
        // Posted to the UI thread, because requestLocationUpdates without a Looper argument must
        // run on a thread that has one.
        AA.aa.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                coordenadas_obtener(process.c());
            }
        });
    }

    void permiso_y_coordenadas_obtener_track(P process) {
        process.donde("GPS (permiso_y_coordenadas_obtener_track)");
        Cli cli = Ser.cli[process.pd.cid];
        String campo_id = cli.g.valor(process.c(), "campo_id");
        String campo_pre = cli.g.valor(process.c(), "campo_pre");
        D.debug(process.ci(), "#gps2", "<u>ENTRANDO</u>. <b>Campo presentador:</b> " + campo_pre + ". <b>Campo ID:</b> " + campo_id);
        // Unlike permiso_y_coordenadas_obtener, this assigns Ser.gps_campo_id even when campo_id
        // is empty.
        Ser.gps_campo_id = campo_id;
        // Same permission gate as the single-field variant.
        if (ActivityCompat.checkSelfPermission(AA.aa, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(AA.aa, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //Sin permiso: se pide y se sale
            if (Build.VERSION.SDK_INT >= 23)
                AA.aa.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.INTERNET}, 10);
            return;
        }
        D.debug(process.ci(), "#gps", "<b>Tengo permiso para acceder al GPS</b>");
        AA.aa.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                coordenadas_obtener_track(process.c());
            }
        });
    }
}
