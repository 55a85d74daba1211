/*
 * Holds a name, a path, a count and a last-modified value, defaulting to empty or zero.
 */
package com.selvaria.easy_database;

class Archivo_datos {
    String nombre = "";
    String path = "";
    int cantidad = 0;
    long ultima_modificacion = 0;
}
