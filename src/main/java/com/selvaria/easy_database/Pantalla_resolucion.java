/*
 * Holds x and y resolution values, both starting at zero.
 */
package com.selvaria.easy_database;

class Pantalla_resolucion {
    int resol_x;
    int resol_y;

    Pantalla_resolucion () {
        resol_x = 0;
        resol_y = 0;
    }
}
