/*
 * Receives phone-state broadcasts. When memo "id_llamada" is "true", the permissions are granted
 * and the phone is ringing, it counts the records in every table of the active database that
 * contain the incoming number. If any are found, it opens Numero_identificar with that number one
 * second later. contar_en_tabla builds the count query over each table's searchable fields and
 * etiquetas, trying three spellings of the number. The numero field is shared state: onReceive
 * sets it before calling contar_en_tabla, and the timer task reads it.
 */
package com.selvaria.easy_database;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Timer;
import java.util.TimerTask;

public class Numero_coger extends BroadcastReceiver {
	public Cursor rs, rs1;

	String sql;
	String numero = null;

	@Override
	public void onReceive(Context contexto, Intent intent) {
		try {
			P p = new P();
			p.ini("Numero_coger (onReceive)");
			Cli cli = Ser.cli[p.pd.cid];
			// The global context and both databases are set up anew before any query, because the
			// system calls this receiver directly.
			Ser.contexto = contexto;
			Ser.bd = new BD();
			Ser.bd_sys = new BD_SYS(p.c());
			// Falls back to database id 0 when no active database is stored.
			int bdActiva_id = cli.g.memo_int("BD_activa_id", "0");


			D.debug(p.ci(),"#tele", "<u>ENTRANDO</u>. <b>BD ID activa:</b> " + bdActiva_id + ". <b>Identificar llamada:</b> " + cli.g.memo("id_llamada"));
			if (cli.g.memo("id_llamada").equals("true")) {

				// Without call-log permission the receiver returns without doing anything.
				if (ContextCompat.checkSelfPermission(AA.aa, "android.permission.READ_CALL_LOG") != PackageManager.PERMISSION_GRANTED) {
					D.debug(p.ci(),"#tele", "READ_CALL_LOG. Permiso NO concedido");
					return;
				}

				// Everything after this point runs only with READ_PHONE_STATE; READ_PHONE_NUMBERS
				// is only reported, not required.
				if (ContextCompat.checkSelfPermission(AA.aa, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
					D.debug(p.ci(),"#tele", "READ_PHONE_STATE. Permiso concedido");

				if (ContextCompat.checkSelfPermission(AA.aa,
						"android.permission.READ_PHONE_NUMBERS") == PackageManager.PERMISSION_GRANTED) {
					D.debug(p.ci(),"#tele", "READ_PHONE_NUMBERS. Permiso concedido");
				}

				String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
				D.debug(p.ci(),"#tele1", "<b>Estado:</b> " + state);
				// Only the ringing state is acted on; every other state passes through untouched.
				if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
					// Client slot 0 is replaced by a fresh Cli and the request is pointed at it,
					// so the lookups below run against client 0.
					cli = new Cli();
					Ser.cli[0] = cli;
					p.pd.cid = 0;
						numero = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
						D.debug(p.ci(),"#tele1", "<b>Teléfono llamada entrante:</b> " + numero+". <b>BD activa ID:</b> " + bdActiva_id);
						// The incoming number can be absent from the intent; in that case nothing
						// is counted.
						if (numero == null) {
							D.debug(p.ci(),"#tele1", "Número NULL");
							return;
						}

					sql = "SELECT * FROM tablas" +
							" ORDER BY presentador COLLATE NOCASE";
					rs1 = Ser.bd.sql_res(p.c(), sql, bdActiva_id);

					int total = 0;

					// Sums the matches over every table of the active database. A single match
					// anywhere is enough to open the identification screen.
					while (rs1.moveToNext()) {
						total = total + contar_en_tabla(p.c(), rs1.getString(rs1.getColumnIndex("tabla_id")));
					}
					rs1.close();

					D.debug(p.ci(),"#tele11", "<b>Total registros encontrados:</b> " + total);

					if (total != 0) {
							// The task runs one second later on the Timer's own thread. NEW_TASK
							// together with CLEAR_TASK starts Numero_identificar in a fresh task,
							// replacing any task it already had.
							TimerTask task = new TimerTask() {
								@Override
								public void run() {
									D.debug(p.ci(),"#tele1", "Llamando intent Numero_identificar");
									Intent intent = new Intent(AA.aa, Numero_identificar.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									intent.putExtra("numero", numero);
									AA.aa.startActivity(intent);
								}
							};
							Timer timer = new Timer();
							timer.schedule(task, 1000);
					}

				}
				}

			}
		} catch (Exception e) {
			// Any failure is only written to the Android log under the tag "selvaria", with its
			// stack trace.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			Log.d("selvaria", "ERROR: " + sw.toString());

		}
	}


	/**
	 * Returns the number of rows of tabla_<tabla_id> whose searchable fields or etiquetas contain
	 * the incoming number in any of three spellings. Returns 0 when the table has no field marked
	 * buscar and usar.
	 */
	int contar_en_tabla(P p, String tabla_id) {
		p.donde("Numero_coger (contar_en_tabla)");
		Cli cli = Ser.cli[p.pd.cid];
		int bdActiva_id = cli.g.memo_int("BD_activa_id", "0");
		String tabla_pre = cli.tb.tabla_datos(p.c(), bdActiva_id, tabla_id).presentador;

		int res=0;

		D.debug(p.ci(),"#coger", "<b>BD ID activa:</b> "+bdActiva_id+". <b>Tabla ID:</b> "+tabla_id+". <b>Presentador:</b> "+tabla_pre);

		// Column 0 of each row, taken from tabla_<id>_des, is used directly as a column name in
		// the count query.
		sql = "SELECT " + cli.tb.tabla_hal_es(p.c(), tabla_id) + ", presentador FROM tabla_" + tabla_id + "_des" +
				" WHERE (buscar='true')" +
				" AND (campo_id!='')" +
				" AND (usar='true')";

		rs = Ser.bd.sql_res(p.c(), sql, bdActiva_id);
		D.debug(p.ci(),"","<b>SQL:</b> "+sql);

		String campos = "";
		boolean tengo_campos=false;

		while (rs.moveToNext()) {
			D.debug(p.ci(),"#coger", "<b>Número llama:</b> " + numero +
					". <b>Tabla ID:</b> " + tabla_id +
					". <b>Tabla presentador:</b> " + tabla_id +
					". <b>Campo presentador:</b> " + rs.getString(1) +
					". <b>Campo ID:</b> " + rs.getString(0));
			campos = campos + "," + rs.getString(0);
			tengo_campos=true;
		}
		rs.close();


		if(tengo_campos) {
				campos += ",etiquetas";

				// Drops the leading comma left by the loop above.
				campos = campos.substring(1);

				String[] parts = campos.split(",");


				String numero_a_buscar = numero;
				// A number shorter than 9 characters is used as is. Otherwise only its first 9
				// characters are spaced: "612345678" gives "612 345 678" and "612 34 56 78", while
				// "+34612345678" gives "+34 612 345".
				String numero_espacios = numero.length() < 9 ? numero : numero.substring(0, 3)+" "+numero.substring(3, 6)+" "+numero.substring(6, 9);
				String numero_espacios_dobles = numero.length() < 9 ? numero : numero.substring(0, 3)+" "+numero.substring(3, 5)+" "+numero.substring(5, 7)+" "+numero.substring(7, 9);

				String[] variaciones = {numero_a_buscar, numero_espacios, numero_espacios_dobles};
				String where2 = "(";

				// Produces one LIKE term for every spelling and every column. Two fields plus
				// etiquetas make 9 terms. Single quotes are doubled for SQL.
				for (int i = 0; i < 3; i++) {
					for (int z = 0; z < parts.length; z++) {

						// A separator is added before every term except the first, which gives "(a
						// LIKE ...) OR (b LIKE ...)".
						if(!where2.equals("(")) where2 += ") OR (";
						where2 += parts[z] + " LIKE '%" + variaciones[i].replace("'", "''") + "%'";
					}
				}
				where2 += ")";

				res = cli.tb.tabla_nu_resultados(p.c(), bdActiva_id, "tabla_" + tabla_id, where2, "");
				D.debug(p.ci(),"#coger1","<b>Total:</b> "+res);
		}
		return res;
	}
}
