/*
 * SQLite open helper that creates a database file at the given location with no tables: the
 * constructor logs the working database id and path, and onCreate only logs its exit.
 */
package com.selvaria.easy_database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Data_vacia extends SQLiteOpenHelper {

	P ps;
	
    public Data_vacia(P p, String ubicacion) {
        super(Ser.contexto, ubicacion, null, 1);

		p.donde("Data_vacia (Data)");
		Cli cli = Ser.cli[p.pd.cid];
		D.debug(p.ci(), "#data", "<u>ENTRANDO</u>. <b>BD ID:</b> "+cli.bd_id_trabajo+". <b>BD path fichero:</b> "+ubicacion);
		ps = p.ci();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
		ps.donde("Data_vacia (onCreate)");
		// Any exception from the logging is caught and its stack trace written to the Android log
		// under tag selvaria, so creation still completes.
		try {

			D.debug(ps.ci(), "#data", "<u>SALIENDO</u>");
		} catch (Exception e) {
			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter( writer );
			e.printStackTrace( printWriter );
			Log.d("selvaria", "Error: "+writer.toString());
		}
	}

	public void onUpgrade(SQLiteDatabase db, int v_vieja, int v_nueva) {
	}

}
