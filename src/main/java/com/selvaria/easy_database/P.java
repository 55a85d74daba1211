/*
 * Process context passed down through calls. It carries a trace string, a step count and a PDD
 * that all copies share. c() makes the copy for a nested call (paso + 1) and ci() makes a
 * same-level copy, the one handed to D.debug. Because both copy the pd reference, a change to pd
 * through any copy is seen by all. ini marks and logs the start of a process, and fin logs its
 * elapsed time.
 */
package com.selvaria.easy_database;

import android.util.Log;

public class P {
    PDD pd;
    String tipo = "";
    String color_fondo;
    String donde = "";
    boolean atras = false;
    String inicio = "";
    String info = "";
    String traza;
    int paso = 1;
    String tid = "";
    String vengo;
    boolean cancelable;

    /**
     * Creates a new PDD, which takes the next pid.
     */
    P () {
        tipo = "";
        atras = false;
        donde = "";
        info = "";
        inicio = "";
        paso = 1;
        tid = "";
        traza = "";
        vengo = "";
        pd = new PDD();
    }

    /**
     * Fills the fields, logs, and then delegates to ini, which replaces the empty donde and stores
     * the event details in pd.
     */
    P (String evento, String promotor, String operacion, String proceso, String donde) {
        this.donde = "";
        atras = false;
        info = "";
        inicio = "";
        paso = 1;
        tid = "";
        traza = "";
        vengo = "";
        pd = new PDD();
        Log.d("selvaria", "#kik P()2. PID cont: " + Config.pid_cont + ". Donde: " + donde);
        ini (evento, promotor, operacion, proceso, donde);
    }

    /**
     * Leaves pd null and ignores its argument; c() and ci() use it and then assign pd themselves.
     */
    P(boolean b) {
        traza = "";
        vengo = "";
        pd = null;
    }

    /**
     * Copies the tracing fields and increments paso. tipo and cancelable are not copied.
     */
    P c () {
        P p = new P(true);
        p.atras = this.atras;
        p.donde = this.donde;
        p.info = this.info;
        p.inicio = this.inicio;
        p.paso = this.paso + 1;


        p.tid = this.tid;
        p.traza = this.traza;
        p.vengo = this.vengo;
        p.pd = this.pd;

        p.color_fondo = this.color_fondo;

        return p;
    }

    P ci () {
        P p = new P(true);
        p.atras = this.atras;
        p.donde = this.donde;
        p.info = this.info;
        p.inicio = this.inicio;
        p.paso = this.paso;
        p.tid = this.tid;
        p.traza = this.traza;
        p.vengo = this.vengo;
        p.pd = this.pd;

        p.color_fondo = this.color_fondo;

        return p;
    }

    /**
     * Prepends the new location to the trace: with traza "A", donde("B") gives "B << A".
     */
    void donde (String _donde) {
        donde = _donde;
        traza = _donde + " << " + traza;
    }

    void fin () {
        fin ("");
    }

    void fin (String donde) {
        // Divides the timestamp difference by 10, rounds, then divides by 100. A difference of
        // 12345 gives 1234.5, then 1235, then 12.35.
        double t = (double) Math.round((((double) Fecha.timestamp()) - pd.tiempo_ini) / 10) / 100;
        D.debug(this.ci(), "#profin", "<font color='#e242f4'><b>======= PROCESO FIN =======</b></font>. " +
                "<b>Proceso:</b> " + pd.proceso + ". " +
                "<b>Evento:</b> " + pd.evento + ". " +
                "<b>Donde:</b> " + donde + ". " +
                "<b>Tiempo proceso:</b> " + t + " seg", "log");
    }

    /**
     * Leaves pd's event and operation as they are. An empty proceso falls back to operacion.
     */
    void ini (String donde) {
        this.donde = donde;
        inicio = donde;
        traza = donde;
        pd.inicio = donde;
        pd.cliente = "Cliente local";

        if (pd.proceso.equals(""))
            pd.proceso = pd.operacion;

        D.debug(this.ci(), "#pro88", "<font color='#e242f4'><b>==== PROCESO INICIO ====</b></font>. <b>Donde:</b> " + donde + ".", "evento");
    }

    void ini(String evento, String promotor, String operacion, String proceso, String donde) {
        this.donde = donde;
        inicio = donde;
        traza = donde;
        pd.evento = evento;
        pd.inicio = donde;
        pd.cliente = "Cliente local";
        pd.operacion = operacion;
        pd.proceso = proceso;

        if (proceso.equals(""))
            pd.proceso = operacion;

        pd.promotor = promotor;

        D.debug(this.ci(), "#pro889", "<font color='#e242f4'><b>==== PROCESO INICIO ====</b></font>. <b>Proceso:</b> " + proceso + ". <b>Donde:</b> " + donde, "evento");
    }

    /**
     * Increments the shared Config counter and returns it as text, so a counter of 41 yields "42".
     */
    static String pid() {
        Config.pid_cont = Config.pid_cont + 1;
        String pid = "" + Config.pid_cont;
        return pid;
    }
}
