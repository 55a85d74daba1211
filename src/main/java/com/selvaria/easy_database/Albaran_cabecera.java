/*
 * Empty package-level class with no fields or methods.
 */
package com.selvaria.easy_database;

class Albaran_cabecera{
}
