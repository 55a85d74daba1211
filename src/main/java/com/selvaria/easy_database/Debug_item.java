/*
 * Holds one debug log entry: time, process id, location, step, type, message, trace and tags.
 */
package com.selvaria.easy_database;

class Debug_item {
    long timestamp = 0;
    String pid = "";
    String donde = "";
    String paso = "";
    String tipo = "";
    String mensaje = "";
    String traza = "";
    String tags = "";
}
