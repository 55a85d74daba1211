package com.selvaria.easy_database;

import android.database.Cursor;

import java.util.ArrayList;

class Registro_info {
    String calcu_aux="";
    Cursor reg; //Cursor del registro
    int reg_punt; //Puntero que indica en que campo estoy (cursor)
    ArrayList<Campo> campo=new ArrayList<Campo>();
    String html_relacion="";
    String modo="";
    String salto="";
    int ancho_total;
    String reg_id="";
    String tabla_id="";
    String tabla_pre="";
}
