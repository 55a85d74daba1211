/*
 * Holds an id and presentador pair; the constructor takes presentador first, then id.
 */
package com.selvaria.easy_database;

class Proceso_item {
    String id;
    String presentador;

    Proceso_item(String extra_pres, String extra_id) {
        this.id=extra_id;
        this.presentador=extra_pres;
    }
}
