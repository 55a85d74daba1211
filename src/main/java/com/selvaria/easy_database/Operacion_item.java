/*
 * Pairs an id with a display name; the constructor takes the name first.
 */
package com.selvaria.easy_database;

class Operacion_item {
    String id;
    String presentador;

    Operacion_item(String p, String i) {
        id = i;
        presentador = p;
    }
}
