/*
 * Per-process data shared by a P and all its copies. The constructor sets defaults, draws a new
 * pid from P.pid() and records the start timestamp that P.fin measures from. debug_pasos is
 * wrapped with Collections.synchronizedList, so each individual add or get on it is synchronized.
 */
package com.selvaria.easy_database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class PDD {
    String proceso_id;
    String proceso;
    String inicio;
    String operacion;
    String cliente;
    String evento;
    String evento_donde;
    String promotor;
    String pid;
    String esNavegadorMovil;
    String peticion;
    int plid;
    int cid;
    String lenguaje;
    List<Debug_item> debug_pasos;
    String bd_path_activa;
    long tiempo_ini;
    String variables;

    PDD () {
        debug_pasos = Collections.synchronizedList(new ArrayList<Debug_item>());
        bd_path_activa = "";
        proceso_id = "";
        proceso = "";
        esNavegadorMovil = "false";
        peticion = "";
        cid = 0;
        inicio = "";
        plid = 0;
        operacion = "";
        cliente = "Cliente local";
        evento = "";
        evento_donde = "";
        promotor = "Usuario";
        lenguaje = "Javascript";
        pid = P.pid();
        tiempo_ini = (Fecha.timestamp());
        variables = "";
    }

}
