/*
 * Holds per-record working state and has no methods: cursors, layout strings, table ids and field
 * metadata.
 */
package com.selvaria.easy_database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

class Registro1 {
    String calcu_aux="";
    Cursor reg; //Cursor del registro
    int reg_punt;
    Cursor rs_reg;
    String html_relacion="";
    String modo="";
    String salto="";
    int ancho_total;
    Tablas tablas;
    String tabla_id="";
    String tabla_pre="";

    /**
     * Each field description is an untyped Hashtable, so its keys and values carry no compile-time
     * type.
     */
    ArrayList<Hashtable> campos_des;
    JSONObject[] jsonObjects;
    String arrayCampos[], arrayCamposBuscar[], arrayCamposListado[];
}
