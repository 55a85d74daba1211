/*
 * Declares a public class with no members.
 */
package com.selvaria.easy_database;

public class Var {

}
