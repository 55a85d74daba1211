/*
 * Builds the HTML for the values screen from the variables table. A script and header come first,
 * then one row per variable with its label, the current value of the referenced field read from
 * that table's data table, and an edit icon. Variables with an empty tabla_id are listed first.
 * Those with a tabla_id are checked against existing data tables and deleted when their table is
 * gone; otherwise their row gets a click handler that requests the record view. Each stage catches
 * its own exception, logs it and returns the HTML built so far.
 */
package com.selvaria.easy_database;

import android.database.Cursor;
import android.database.DatabaseUtils;

public class Valores {

	static String pantalla_valores(P p) {
		p.donde("Valores (pantalla_valores)");
		Cli cli = Ser.cli[p.pd.cid];

		String html = "";
		// Cleared before anything is built, so it stays empty even if a later stage fails.
		cli.pantalla_actual = "";

		Cursor res = null;

		try {
			D.debug(p.ci(), "", "<u>ENTRANDO</u>");

			html = "<script id='javascript_local'>"
					+ "\nfunction inicio() {"
					+ "\n	html_cargado(0, '" + p.donde + "');"
					+ "\n}"
					+ "\n\n"
					+ "\n</script>"
					+ "\n"
					+ "\n\n" + cli.pant.cab(p.c(), cli.g.lg(p.c(),"Variables"), false)
					+ "<br>";
		} catch (Exception e) {
			D.error_Exception(p.c(),e, false);
			return html;
		}

		try {
			res = Ser.bd.sql_res(p.c(),"SELECT * FROM variables WHERE (tabla_id='')");

			if (res.getCount() > 0) {
				html = html + "<div align='center'>*Valores individuales</div>";

				html = html + "<table align='center'>";

				while (res.moveToNext()) {
					Cursor res2;

					// rowid is aliased as jesusid so the WHERE can match reg_id, which is escaped
					// as a SQL string literal while nombre_tabla quotes the table name.
					String sql = "SELECT rowid AS jesusid, * FROM " + nombre_tabla(res.getString(res.getColumnIndex("tabla_id"))) + " WHERE (jesusid=" + DatabaseUtils.sqlEscapeString(res.getString(res.getColumnIndex("reg_id"))) + ")";
					res2 = Ser.bd.sql_res(p.c(),sql);

					String dato = "";

					// If the record no longer exists, dato stays empty and the row still appears
					// with a blank value.
					if (res2.moveToFirst()) {
						D.debug(p.ci(), "", "<b>SQL:</b> " + sql + ". " + res.getString(res.getColumnIndex("campo_id")));
						// campo_id names the column whose value is shown for this variable.
						dato = res2.getString(res2.getColumnIndex(res.getString(res.getColumnIndex("campo_id"))));
					}
					// Closed on every pass, so each record's cursor is released before the next
					// query.
					res2.close();

					html = html + "<tr>";
					html = html + "<td class='variable'>";
					html = html + res.getString(res.getColumnIndex("presentador"));
					html = html + "</td>";

					html = html + "<td>";
					html = html + dato;
					html = html + "</td>";
					html = html + "<td>";
					html = html + Ser.lapiz_icono;
					html = html + "</td>";

					html = html + "</tr>";
				}
			}

			res.close();
		} catch (Exception e) {
			D.error_Exception(p.c(),e, false);
			// The cursor may still be open if the failure came mid-loop, so it is closed before
			// returning.
			if (res != null) res.close();
			return html;
		}

		try {
			res = Ser.bd.sql_res(p.c(),"SELECT * FROM variables WHERE (tabla_id!='')");
			if (res.getCount() > 0) {
				html = html + "<table align='center' cellpadding='6'>";

				while (res.moveToNext()) {
					// Vemos si la tabla existe:
					if(!cli.tb.tabla_datos_existe_realmente(p.c(), cli.bd_id_trabajo, res.getString(res.getColumnIndex("tabla_id")))) {
						// Si no existe, tengo que borrar la entrada:
						String sql = "DELETE FROM variables WHERE (tabla_id=" + DatabaseUtils.sqlEscapeString(res.getString(res.getColumnIndex("tabla_id"))) + ")";
						D.debug(p.ci(), "", "<b>Borrar las variables que estuviesen en esta tabla:</b> " + sql);
						Ser.bd.sql(p.c(),sql);
						continue;
					}

					Cursor res2;

					String sql = "SELECT rowid AS jesusid, * FROM " + nombre_tabla(res.getString(res.getColumnIndex("tabla_id"))) + " WHERE (jesusid=" + DatabaseUtils.sqlEscapeString(res.getString(res.getColumnIndex("reg_id"))) + ")";
					res2 = Ser.bd.sql_res(p.c(),sql);

					String dato = "";

					if (res2.moveToFirst()) {
						D.debug(p.ci(), "", "Valores (pantalla_valores). <b>SQL:</b> " + sql + ". " + res.getString(res.getColumnIndex("campo_id")));
						dato = res2.getString(res2.getColumnIndex(res.getString(res.getColumnIndex("campo_id"))));
					}
					res2.close();

					html = html + "<tr>";
					html = html + "<td class='variable'>";
					html = html + res.getString(res.getColumnIndex("presentador"));
					html = html + "</td>";

					html = html + "<td>";
					html = html + dato;
					html = html + "</td>";
					// Fields are joined by .XXUIUXX. and each key is separated from its value by
					// .==.; for tabla_id 5 and reg_id 12, the argument contains
					// tabla_id.==.5.XXUIUXX.reg_id.==.12.
					html = html + "<td onClick='peticion(" + '"' + "Resultados: Ver" + ".XXUIUXX." + "evento" + ".==." + "Pulsación botón Ver registro" + ".XXUIUXX." + "tabla_id" + ".==." + res.getString(res.getColumnIndex("tabla_id")) + ".XXUIUXX." + "reg_id" + ".==." + res.getString(res.getColumnIndex("reg_id")) + ".XXUIUXX." + "donde" + ".==." + p.donde + '"' + ")'" + ">";
					html = html + Ser.lapiz_icono;
					html = html + "</td>";

					html = html + "</tr>";
				}

			} else {
				// Shown only when no variable has a table id, even if individual values were
				// listed above.
				html = html + "<br><div align='center'>" + cli.g.lg(p.c(),"Valores_no_hay") + "</div>";
			}

			res.close();
		} catch (Exception e) {
			D.error_Exception(p.c(),e, false);
			if (res != null) res.close();
			return html;
		}

		// Appended after both sections whether or not either produced rows.
		html = html + "</td></tr></table>";

		return html;
	}

	private static String nombre_tabla(String tabla_id) {
		// Wraps the id in double quotes and doubles any inner quote, so id 7 gives "tabla_7" and
		// a"b gives "tabla_a""b".
		return "\"tabla_" + tabla_id.replace("\"", "\"\"") + "\"";
	}


}
