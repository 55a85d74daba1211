/*
 * Holds one field's display and edit settings as strings, plus a JSON format object and a decimal
 * count. Every field except buscar, campo_id, detalle, listado, seleccionado and usar starts
 * non-null.
 */
package com.selvaria.easy_database;

import org.json.JSONObject;

class Campo {
    String buscar;
    String campo_id;
    String detalle;
    String listado;
    boolean seleccionado;
    String usar;
    String presentador = "";
    String alias = "";
    String formato = "";
    String calculado = "";
    String editable = "";
    JSONObject jsonFormato = new JSONObject();
    String tipo = "";
    String numero_real_separadores = "";
    /**
     * Starts at zero decimals until something assigns a value.
     */
    int numero_real_decimales = 0;
    String moneda = "";
    String campo_sug = "";
    String nuevaLinea = "";
    String relacionado = "";
    String tabla_sug = "";
    String sugerencias = "";
    String varios = "";

}
