/*
 * Scans the field formulas of every table listed in tablas to find where a given record or value
 * is referenced, and records the result in three flags. For each table it reads the rows marked
 * usar='true' from that table's _des descriptor table and checks each non-empty formula for tokens
 * built from the given ids. The method never resets the flags to false, so calling it again on the
 * same object adds to earlier results.
 */
package com.selvaria.easy_database;

import android.database.Cursor;

class Valores2 {
	boolean esta_en_esta_tabla = false;
	boolean esta_en_otras_tablas = false;
	boolean esta_en_un_registro = false;

	void valor_en_formula(P p, String id_tabla, String id_campo, String id_registro) {
		p.donde("Valores. Valores2 (valor_en_formula)");
		// For record 12 this gives "r12;", and for table 3, record 12, field 4 the value token is
		// "v3,12,4;".
		String r = "r" + id_registro + ";";
		String v = "v" + id_tabla + "," + id_registro + "," + id_campo + ";";

		String id_tabla_en_formula;

		Cursor res;
		res = Ser.bd.sql_res(p.c(), "SELECT * FROM tablas");

		while (res.moveToNext()) {
			id_tabla_en_formula = res.getString(res.getColumnIndex("tabla_id"));

			Cursor res_campos;

			String sql = "SELECT * FROM " + nombre_tabla_des(id_tabla_en_formula) + " WHERE (usar='true')";

			res_campos = Ser.bd.sql_res(p.c(), sql);

			while (res_campos.moveToNext()) {
				if (!"".equals(res_campos.getString(res_campos.getColumnIndex("formula")))) {

					// Within the given table both tokens count; in other tables only the value
					// token is checked.
					if (id_tabla_en_formula.equals(id_tabla)) {
						if (res_campos.getString(res_campos.getColumnIndex("formula")).contains(r)) {
							esta_en_un_registro = true;
						}

						if (res_campos.getString(res_campos.getColumnIndex("formula")).contains(v)) {
							esta_en_esta_tabla = true;
						}
					} else {
						if (res_campos.getString(res_campos.getColumnIndex("formula")).contains(v)) {
							esta_en_otras_tablas = true;
						}

						D.debug(p.ci(), "", "<b>En otra tabla.</b> <b>Fórmula:</b> " + (res_campos.getString(res_campos.getColumnIndex("formula"))));
					}
				}
			}
			res_campos.close();
		}
		res.close();
	}

	private static String nombre_tabla_des(String tabla_id) {
		// Uses the same quoting as the data-table name, with a _des suffix, so id 3 gives
		// "tabla_3_des".
		return "\"tabla_" + tabla_id.replace("\"", "\"\"") + "_des\"";
	}

}
