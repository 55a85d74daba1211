/*
 * Pairs a field id with a column type that defaults to TEXT.
 */
package com.selvaria.easy_database;

class Campo_def {
    String campo_id = "";
    String tipo = "TEXT";
}
