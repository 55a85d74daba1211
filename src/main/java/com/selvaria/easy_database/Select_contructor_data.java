/*
 * Holds data fields and has no behaviour; strings start empty, icono_size at zero and
 * valores_posibles as null.
 */
package com.selvaria.easy_database;

class Select_contructor_data {
    String ayuda="";
    String caso="";
    String icono="";
    String presentador="";
    float icono_size=0;
    String id="";
    String peticion="";
    String valor_actual="";
    String valores_posibles[];
}
