/*
 * Plain data holder for one database's id, alias, paths and backup value, preset to empty or zero.
 */
package com.selvaria.easy_database;

class BD_datos {
    String archivo = "";
    int id = 0;
    String alias = "";
    String presentador = "";
    String path = "";
    String path_archivo = "";
    String path_archivo_copia = "";
    String path_fotos = "";
    String path_CSV = "";
    long ultimo_backup = 0;
}
