/*
 * Shows the phone number passed in the "numero" intent extra and lists matching records from the
 * app's tables. onCreate first records the number in a "####"-separated history stored under the
 * "historial" memo. It then walks every table in "tablas", and for each one resultados_en_tabla
 * builds a LIKE query from that table's descriptor rows and adds result rows to a TableLayout. A
 * 60-second Timer, also stored in Ser.T_salir_pantalla_ID_llamada, sends the task to the back and
 * finishes the screen. onColgar and onDestroy cancel that timer.
 */
package com.selvaria.easy_database;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class Numero_identificar extends Activity {
    /**
     * Set to true once any field row is added for a matched record.
     */
    boolean hay_resultados = false;
    String buscar;
    String numero;
    /**
     * rs1 stays open while it walks the table list, and resultados_en_tabla and tabla_hal reuse rs
     * in the meantime, so the two cursors must stay separate.
     */
    public Cursor rs1;
    public Cursor rs;
    TableRow oper;
    TextView linea;
    /**
     * Shared by every query in this class and overwritten each time; the debug output reads its
     * latest value.
     */
    public String sql;
    Timer temporizador;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before the searches run, because resultados_en_tabla reads the default
        // SharedPreferences through Ser.contexto.
        Ser.contexto = Numero_identificar.this;
        P p = new P();
        p.ini("Numero_identificar (onCreate)");
        Cli cli = Ser.cli[p.pd.cid];

        Intent intent = getIntent();
        numero = intent.getStringExtra("numero");

        D.debug(p.ci(), "#tele1", "<u>ENTRANDO</u>. <b>Teléfono llamada entrante:</b> " + numero);

        // requestWindowFeature has to come before setContentView, or Android throws when the
        // window feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.numero_identificar);

        if (numero != null) {
            // Historial de números (máximo 120), el más reciente primero
            String historial = cli.g.memo("historial");
            String nuevo;
            String[] partes;
            boolean encontrado;
            // An empty history becomes "####" + numero, so the stored string starts with the
            // separator; for example 600 gives "####600".
            if (historial.equals("")) {
                nuevo = "####" + numero;
            } else {
                if (!numero.equals("")) {
                    // Because of the leading separator, the first piece is empty: "####600####700"
                    // splits into "", "600" and "700".
                    partes = historial.split("\\#\\#\\#\\#");
                    encontrado = false;
                    for (int i = 0; i < partes.length; i++) {
                        if (partes[i].equals(numero))
                            encontrado = true;
                    }
                    // Only unseen numbers are prepended. A number already in the history keeps its
                    // old position.
                    if (encontrado == false)
                        historial = numero + "####" + historial;
                    // Re-split after prepending: "800" + "####" + "####600####700" gives "800",
                    // "", "600", "700". The empty pieces count toward limite but are dropped at
                    // the check below.
                    partes = historial.split("\\#\\#\\#\\#");
                    int limite = 120;
                    if (partes.length < limite)
                        limite = partes.length;
                    nuevo = "";
                    for (int i = 0; i < limite; i++) {
                        if (!partes[i].equals("")) {
                            Log.d("basura", "CCCC2: " + i + ": " + partes[i]);
                            nuevo = nuevo + "####" + partes[i];
                        }
                    }
                } else
                    nuevo = historial;
            }
            cli.g.memo_in("historial", nuevo);

            TextView titulo = (TextView) findViewById(R.id.titulo);
            titulo.setText(numero);

            // Result blocks appear in table-name order, compared without regard to case.
            sql = "SELECT * FROM tablas ORDER BY presentador COLLATE NOCASE";
            rs1 = Ser.bd.sql_res(p.c(), sql);

            while (rs1.moveToNext()) {
                // Skips the table whose id equals the "cargando" memo.
                if (!cli.g.memo("cargando").equals(rs1.getString(rs1.getColumnIndex("tabla_id")))) {
                    resultados_en_tabla(p.c(), rs1.getString(rs1.getColumnIndex("tabla_id")));
                }
            }

            rs1.close();

            // Cierra la pantalla al cabo de un minuto
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    moveTaskToBack(true);
                    finish();
                }
            };

            // Kept both in the field and in the static, so onDestroy can tell whether the static
            // still refers to this screen's timer.
            temporizador = Ser.T_salir_pantalla_ID_llamada = new Timer();
            Ser.T_salir_pantalla_ID_llamada.schedule(task, 60000);
        } else {
            D.debug(p.ci(), "#tele2", "Numero ES NULL");
        }
    }

    /**
     * Reads tabla_<id>_des to find the searchable fields (buscar='true') and the displayed fields
     * (listado='true'). It then queries tabla_<id> for the number and appends, for each match, a
     * heading row, one label:value row per listed field, and a spacer row.
     */
    public void resultados_en_tabla (P p, String tabla_id) {
        p.donde("Numero_identificar (resultados_en_tabla)");

        TableLayout layout1;
        layout1 = (TableLayout) findViewById(R.id.tableLayoutResultados);
        String hal = tabla_hal(p.c(), tabla_id);
        if (!hal.equals("")) {
        }
        sql = "SELECT campo_id, presentador FROM tabla_" + tabla_id + "_des WHERE (buscar='true') AND (campo_id!='')";
        rs = Ser.bd.sql_res(p.c(), sql);
        String campos_buscar = "";
        // Stays false when the table has no searchable field, and then nothing at all is shown for
        // this table.
        boolean hay = false;
        while (rs.moveToNext()) {
            campos_buscar = campos_buscar + "," + rs.getString(rs.getColumnIndex("campo_id"));
            hay = true;
        }
        rs.close();

        D.debug(p.ci(), "#tele1", "<b>Campos en los que buscar:</b> " + campos_buscar + ". <b>SQL:</b> " + sql);

        if (hay) {
            sql = "SELECT campo_id, presentador, listado FROM tabla_" + tabla_id + "_des WHERE (listado='true') AND (campo_id!='')";
            rs = Ser.bd.sql_res(p.c(), sql);
            String campos_listado = "";
            String campos_boton = "";
            String campos_presentador = "";
            while (rs.moveToNext()) {
                // Column 0 is campo_id and column 1 is presentador. The label falls back to
                // campo_id when presentador is empty, so campos_presentador never gets an empty
                // entry.
                campos_listado = campos_listado + "," + rs.getString(0);
                campos_boton = campos_boton + "," + rs.getString(1);
                if (rs.getString(1).equals(""))
                    campos_presentador = campos_presentador + "," + rs.getString(0);
                else
                    campos_presentador = campos_presentador + "," + rs.getString(1);
            }
            rs.close();

            D.debug(p.ci(), "#tele2", "SQL: " + sql + ". Campos listado: " + campos_listado + ". Campos botón: " + campos_boton + ". Campos presentador: " + campos_presentador);

            // The table's presenter name becomes the heading of every matched record.
            sql = "SELECT presentador FROM tablas WHERE (tabla_id='" + tabla_id + "')";
            rs = Ser.bd.sql_res(p.c(), sql);
            rs.moveToFirst();
            String presentador = rs.getString(0);
            rs.close();


            // "etiquetas" is always searched as well; substring(1) drops the leading comma, so
            // ",tel,movil" becomes "tel,movil,etiquetas".
            campos_buscar = (campos_buscar + ",etiquetas").substring(1);
            if (!campos_boton.equals(""))
                campos_boton = campos_boton.substring(1);
            if (!campos_presentador.equals(""))
                campos_presentador = campos_presentador.substring(1);
            if (!campos_listado.equals(""))
                campos_listado = campos_listado.substring(1);
            String[] campos_buscar_array = campos_buscar.split(",");
            String[] campos_listado_array = campos_listado.split(",");
            // The -1 limit keeps trailing empty strings, so this array has one entry per listed
            // field even when the last presenters are empty.
            String[] campos_boton_array = campos_boton.split(",", -1);
            String[] campos_presentador_array = campos_presentador.split(",");

            String array_valores[] = {
                numero
            };

            // Builds one LIKE clause per search field and joins them with OR, doubling single
            // quotes in the value. For fields tel and etiquetas and number 600 it gives "(tel LIKE
            // '%600%') OR (etiquetas LIKE '%600%')".
            String where = "(";
            for (int per = 0; per < array_valores.length; per++) {
                for (int campo1 = 0; campo1 < campos_buscar_array.length; campo1++) {
                    if (!where.equals("(")) {
                        where = where + ") OR (";
                    }
                    where = where + campos_buscar_array[campo1] + " LIKE '%" + array_valores[per].replace("'", "''") + "%'";
                }
            }
            where = where + ")";
            sql = "SELECT * FROM tabla_" + tabla_id + " WHERE " + where;
            rs = Ser.bd.sql_res(p.c(), sql);
            // This count is used only in the debug line.
            int regs = rs.getCount();

            D.debug(p.ci(), "#tele", "<b>Resultados en la tabla " + tabla_id + ":</b> " + regs + ". <b>SQL buscar:</b> " + sql);
            rs.close();

            // With no listed fields the search still runs and logs, but no rows are added.
            if (campos_listado.equals(""))
                return;
            // LIMIT 0,50 caps the displayed matches at 50 per table. Columns come back in
            // campos_listado order, which lets getString(campo) below use the loop index.
            sql = "SELECT " + campos_listado + " FROM tabla_" + tabla_id + " WHERE " + where + " LIMIT 0,50";
            rs = Ser.bd.sql_res(p.c(), sql);

            while (rs.moveToNext()) {

                D.debug(p.ci(), "", "<b>Presentador de la tabla:</b> " + presentador);

                oper = new TableRow(Numero_identificar.this);
                linea = new TextView(Numero_identificar.this);

                linea.setTextSize(18);
                linea.setText(Html.fromHtml("<b><font color='#69D0F1'>" + presentador + "</font></b>"));

                oper.addView(linea);
                layout1.addView(oper);
                String color_titulo;

                // The "fondo" preference defaults to "Negro". Labels are yellow on that theme and
                // dark brown on any other.
                SharedPreferences Preferencias = PreferenceManager.getDefaultSharedPreferences(Ser.contexto);
                String tema = Preferencias.getString("fondo", "Negro");
                if (tema.equals("Negro"))
                    color_titulo = "#ffff00";
                else
                    color_titulo = "#8B6914";

                for (int campo = 0; campo < campos_listado_array.length; campo++) {
                    D.debug(p.ci(), "#tele", "Array " + campo + ": " + campos_boton_array[campo]);
                    oper = new TableRow(Numero_identificar.this);
                    linea = new TextView(Numero_identificar.this);
                    linea.setText(Html.fromHtml("<font color='" + color_titulo + "'>" + campos_presentador_array[campo] + ": </font><font color='#ffffff'>" + rs.getString(campo) + "</font>"));
                    linea.setTextSize(20);
                    oper.addView(linea);
                    layout1.addView(oper);

                    hay_resultados = true;

                }

                for (int campo = 0; campo < campos_listado_array.length; campo++) {
                    if (!campos_boton_array[campo].equals("true")) {
                        oper = new TableRow(Numero_identificar.this);
                        linea = new TextView(Numero_identificar.this);
                        linea.setTextSize(20);
                        oper.addView(linea);
                        layout1.addView(oper);

                        hay_resultados = true;
                    }
                }


                oper = new TableRow(Numero_identificar.this);
                linea = new TextView(Numero_identificar.this);
                // A long run of spaces makes a blank separator row between records.
                linea.setText("                                                                                               ");
                linea.setTextSize(15);
                oper.addView(linea);
                layout1.addView(oper);

            }
            rs.close();
        }

    }

    /**
     * Cancels and purges the shared timer and clears the static before finishing, so the scheduled
     * task does not fire afterwards.
     */
    public void onColgar(View view) {
        Log.d("selvaria", "#tele2. Colgando...");
        if (Ser.T_salir_pantalla_ID_llamada != null) {
            Ser.T_salir_pantalla_ID_llamada.cancel();
            Ser.T_salir_pantalla_ID_llamada.purge();
            Ser.T_salir_pantalla_ID_llamada = null;
        }
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("selvaria", "#tele2. onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static only if it still holds this screen's timer, so a timer scheduled by a
        // newer instance is left in place.
        if (temporizador != null) {
            temporizador.cancel();
            if (Ser.T_salir_pantalla_ID_llamada == temporizador)
                Ser.T_salir_pantalla_ID_llamada = null;
        }
    }

    /**
     * Reads column index 4 of this table's row in tablas, so the result depends on that table's
     * column order. A null value is returned as "".
     */
    String tabla_hal (P p, String tabla_id) {
        p.donde("Numero_identificar (tabla_hal)");

        sql = "SELECT * FROM tablas WHERE (tabla_id='" + tabla_id + "')";
        rs = Ser.bd.sql_res(p.c(), sql);
        rs.moveToFirst();
        String hal = rs.getString(4);
        rs.close();
        if (hal == null)
            hal = "";
        D.debug(p.ci(), "", "<b>Tabla:</b> " + tabla_id + ". <b>Hal</b>: " + hal);

        return hal;
    }

}
