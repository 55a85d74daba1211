/*
 * Plain holder of six string fields, each starting as empty text instead of null.
 */
package com.selvaria.easy_database;

class Empresa_memo {
    String pantalla = "";
    String tabla_id = "";
    String record_id = "";
    String parent_id = "";
    String condi = "";
    String buscar = "";
}
