/*
 * Records a language and charset pair with flags for tested and invalid.
 */
package com.selvaria.easy_database;

class Codificacion {
    String idioma = "";
    String charset = "";
    boolean probado = false;
    boolean no_valida = false;
}
