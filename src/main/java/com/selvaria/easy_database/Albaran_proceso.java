/*
 * Holds an article name, a price and a discount, all defaulting to empty or zero.
 */
package com.selvaria.easy_database;

class Albaran_proceso{
    String articulo = "";
    long precio = 0;
    int descuento = 0;
}
