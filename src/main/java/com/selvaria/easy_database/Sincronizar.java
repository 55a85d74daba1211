package com.selvaria.easy_database;

import android.database.Cursor;

public class Sincronizar {
	//Var globales de los programas
	String accion = "";
	String error_men = "";

	
	//FUNCIONES EN LOCAL
	void bd_reset(P p) {
        // Resets the local data. It sets timestamp_update to '0', empties tablas and
        // tablas_relaciones, and drops every table whose name starts with "tabla_". The flags
        // below are cleared even if a step throws.
        p.donde("Sincronizar (bd_reset)");
        Cli cli = Ser.cli[p.pd.cid];
	    
		try {
	    	D.debug(p.ci(), "", "<u>ENTRANDO</u>");
			
			//Cursor y String
			Cursor cursor;
			String tabla;

			//Ponemos timestamp_update a "0"
			String SQL = "UPDATE memo SET valor='0' WHERE (variable='timestamp_update')";
			Ser.bd.sql(p.c(), SQL);

            //Se borran las tablas y las relaciones
            SQL = "DELETE FROM tablas";
            Ser.bd.sql(p.c(), SQL);
            SQL = "DELETE FROM tablas_relaciones";
            Ser.bd.sql(p.c(), SQL);

            //Buscamos las tablas existentes
			SQL = "SELECT name FROM sqlite_master WHERE (type='table')";
			cursor = Ser.bd.sql_res(p.c(), SQL);
			
			//Borramos las tablas que empiezan por "tabla_"
			try {
			while (cursor.moveToNext()) {
   				tabla = cursor.getString(cursor.getColumnIndex("name"));
                // The length check keeps substring(0, 6) from throwing on short names. A table
                // named exactly "tabla_" is kept.
                if (tabla.length() > 6) {
                    if (tabla.substring(0, 6).equals("tabla_")) {
                        SQL = "DROP TABLE IF EXISTS " + tabla;
                        Ser.bd.sql(p.c(), SQL);
                        D.debug(p.ci(), "", "Sincronizar (bd_reset). <b>Borrando tabla:</b> " + tabla + ".");
                    }
                }
			}
			} finally {
				cursor.close();
			}
			
		} catch(Exception e) {
            D.error_Exception(p.c(), e, false);
		}

		//La BD ya no esta ocupada
		Ser.bd_ocupada = false;
		Ser.sincronizando = false;
		cli.f_res.cambios = true;
	    	
       	D.debug(p.ci(), "", "Sincronizar (bd_reset). <b>FIN</b>");
	}

}
