package com.selvaria.easy_database;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import org.json.JSONObject;

public class Campos {

	String dialogo_campo_gps_editar(P processContext) {

		processContext.donde("Archivos (dialogo_campo_gps_editar)");
		Cli cli = Ser.cli[processContext.pd.cid];

		Ser.gps_campo_id = cli.g.valor(processContext.c(),"campo_id");
    String campo_pre = cli.g.valor(processContext.c(),"campo_pre");

		D.debug(processContext.ci(), "#gps", "Campo ID: "+Ser.gps_campo_id+". Campo pre: "+campo_pre);

		String resultado = "DIALOGO:\n<div id='dialogo_campo_gps_editar' class='modal0' onClick='fg_dialogos_cerrar(0, \""+processContext.donde+"\")'>\n"
		+ "<table onClick='fg_no_propagar_click(event)' cellpadding=13 cellspacing=0 class='modal0-content-mensaje' style='color:"+Ser.menu_color_letra+";background-color:"+Ser.menu_color_fondo+"'>"
		+ "<tr><td align='center'colspan=2><b>"+campo_pre+"</b></td></tr>\n"
		+ "<tr onClick='peticion(\"Campo editar dialogo mostrar.XXUIUXX.evento.==.*Pulsación icono lápiz CAMPO EDITAR TIPO GPS.XXUIUXX.proCorto.==.true.XXUIUXX.campo_id.==."+Ser.gps_campo_id+".XXUIUXX.campo_pre.==."+campo_pre+".XXUIUXX.donde.==."+processContext.donde+"\")' class='tr_boton'>"
		+ "<td align='right'><img src='graficos/lapiz_negro.png' style='width:1.2em'></td><td>"+cli.g.lg(processContext.c(),"Editar")+"</td></tr>\n"
		+ "<tr onClick='peticion(\"GPS. Coordenadas obtener.XXUIUXX.evento.==.*Pulsación botón GPS COORDENADAS OBTENER. <b>Campo:</b> "+Ser.gps_campo_id+".XXUIUXX.donde.==."+processContext.donde+"\")' class='tr_boton'>"
		+ "<td align='right'><img src='graficos/antena.png' style='width:1.4em'></td><td>GPS</td></tr>\n"
		+ "</table>"
		+ "</div>\n\n<script id='javascript_dialogo'>\n"
		+ "function dialogo_inicio() {\n"
		+ "	document.getElementById('dialogo_campo_gps_editar').style.display = 'block';\n"
		+ "	g_dialogo_abierto_cual = 'dialogo campo gps editar';\n";

		if (processContext.pd.cliente.equals("Cliente local")) {
			resultado += "   	window.JsDevice.JsDialogo_normal_abierto('Abriendo dialogo', '"+processContext.donde+"', g_dialogo_abierto_cual);\n";
		}

		resultado += "}\n\n\n</script>\n\n";

		return resultado;
  }


  static String entero_a_cadena(P processContext, long entero, String formato, String separador_miles) {

		processContext.donde("Campos (entero_a_cadena)");
		Cli cli = Ser.cli[processContext.pd.cid];

		String resultado = "";
		if (formato.equals("")) formato = "{}";
		resultado = entero+"";
		String moneda= "";

		try {
				JSONObject jso = new JSONObject(formato);
				cli.g.json(jso, "numero_decimales");
				moneda = cli.g.json(jso, "numero_moneda");
				if (!"".equals(moneda)) moneda = moneda.replace("AMP", "&");
				resultado += " "+moneda;
				D.debug(processContext.ci(), "#reca1" , "ENTRADA. Número: "+entero+". Moneda: "+moneda+". Formato JSON: "+jso+". Formato: "+formato+". Salida: "+resultado);
		} catch(Exception exception) { D.error_Exception(processContext.c(), exception, false); }

		return resultado;
	}


  void formula(P processContext, String cadena) {

  	processContext.donde("Campos (formula)");
  	Cli cli = Ser.cli[processContext.pd.cid];

		Formula formula = new Formula();
		if (formula.correcta(processContext.c(), cli.editar_tabla_id, cadena)) {
			String sql = "UPDATE tabla_"+cli.editar_tabla_id+"_des SET formula='"+cadena.replace("'", "''")+"' WHERE (campo_id='"+literal_sql(cli.editar_campo_id)+"')";
			D.debug(processContext.ci(), "" , "Cadena correcta. <b>cadena:</b> "+cadena+". <b>f.cadena_guardar:</b> "+formula.cadena_guardar+". <b>f.cadena_legible:</b> "+formula.cadena_legible+". <b>SQL:</b> "+sql);
			Ser.bd.sql(processContext.c(), sql);
			AA.aa.jrun(processContext.c(), "fg_id_ver('boton_hecho', '"+processContext.donde+"');");
			Ser.boton_atras=false; Ser.boton_menu = false;
		} else {
			D.debug(processContext.ci(), "" , "Cadena incorrecta. <b>cadena:</b> "+cadena+". <b>f.cadena_guardar:</b> "+formula.cadena_guardar+". <b>f.cadena_legible:</b> "+formula.cadena_legible);
			AA.aa.jrun(processContext.c(), "fg_id_ocultar('boton_hecho');");
			Ser.boton_atras=true; Ser.boton_menu = true;
		}
		String formula_legible = formula.cadena_legible;
		AA.aa.jrun(processContext.c(), "fg_id_html(\"formula\", \""+formula_legible+"\")");

	}



	String pantalla_campo_calculado_modificar_contenido(P processContext) {

  	processContext.donde("Campos (pantalla_calculado_modificar_contenido)");
  	Cli cli = Ser.cli[processContext.pd.cid];

		Campo campo = campo_datos(processContext.c(),cli.editar_tabla_id, cli.editar_campo_id);

		D.debug(processContext.ci(), "" , "<b>Campo ID:</b> "+cli.editar_campo_id+". <b>Campo presentador:</b> "+campo.presentador+". <b>Tabla ID:</b> "+cli.editar_tabla_id+". <b>Tipo:</b> "+campo.tipo);

		valores_actuales(processContext.c());

  	String resultado ="<script id='javascript_local'>\n"
  	+"var formula = '';\n"
		+"function inicio() {\thtml_cargado(0, '"+processContext.donde+"');}\n\n\n"
  	+"function clase_aqui(id, clase) {\tdocument.getElementById(id).className = clase;}\n\n\n"
		+"function formula_borrar() {\twindow.JsCampos.JsFormula_borrar();}\n\n\n"
		+"function formula_borrar_ultimo() {\twindow.JsCampos.JsFormula_borrar_ultimo();}\n\n\n"
  	+"function numero_entero() {\twindow.JsCampos.JsInput('entero');}\n\n\n"
  	+"function numero_real() {\twindow.JsCampos.JsInput('real');}\n\n\n"
  	+"function poner(que) {\twindow.JsCampos.JsFormula(que);}\n\n\n"
  	+"function poner_select() {\tvar obj = document.getElementById('variables');\tvar valor = obj.value;\tobj.selectedIndex = 0;\tponer(valor);}\n\n\n"
  	+"function texto() {\twindow.JsCampos.JsInput('texto');}\n\n\n"
  	+"</script>\n\n\n"
  	+cli.pant.cab(processContext.c(),cli.g.lg(processContext.c(),"Campo")+": <font color='#ffbc5e'>"+campo.presentador+"</font>", true)
  	+"<br><div align='center'>"+cli.g.lg(processContext.c(),"Tipo_campo")+": <span class='editable'>"+cli.g.lg(processContext.c(),campo.tipo)+"</span>&nbsp;&nbsp;</div>";


		// Traer la formula actual y ponerla en un array CSV
		String sql = "SELECT * FROM tabla_"+cli.editar_tabla_id+"_des WHERE (campo_id='"+literal_sql(cli.editar_campo_id)+"')";
		Cursor cursor = Ser.bd.sql_res(processContext.c(),sql);
		cursor.moveToFirst();
		String formula_actual = cursor.getString(cursor.getColumnIndex("formula"));
		D.debug(processContext.ci(), "" , "<b>Formula actual:</b> "+formula_actual);
		if (!"".equals(formula_actual)) {
			cli.csv.formula = new ArrayList<>(Arrays.asList(formula_actual.split(";")));
		} else {
			cli.csv.formula.clear();
		}
		cursor.close();

		Formula formula = new Formula();
		formula.correcta(processContext.c(),cli.editar_tabla_id,formula_actual);
		resultado+="<br><table align='center' width='95%'><tr><td align='center'>"+campo.presentador+" = <span id='formula'>"+formula.cadena_legible+"</td></tr></table><br>";

		// Texto
		if ("area,email,checkbox,texto,telefono,ficheros,gps,web,select,url".contains(campo.tipo)) {
			resultado+= "<font size='+2'><table align='center' cellpadding='0'><tr><td><input type='button' value='ABC' onClick='texto()'></td><td><input type='button' onClick='poner(\"s||\")' value='+'></td><td><input type='button' value='<---' onClick='formula_borrar_ultimo()'></td><td><input type='button' value='C' onClick='formula_borrar()'></td></tr></table><br></font>";
			resultado+="<div align='center'><select id='variables' onChange='poner_select()'><option value=''></option>";
			boolean separador= false;
			sql = "SELECT * FROM tabla_"+cli.editar_tabla_id+"_des WHERE ((tipo='texto') OR (tipo='ficheros') OR (tipo='gps') OR (tipo='telefono')) AND (presentador!='') ORDER BY presentador";
			cursor = Ser.bd.sql_res(processContext.c(),sql);
			if (cursor.getCount()>0) {
				while (cursor.moveToNext()) {
					resultado+= "<option value='r"+cursor.getString(cursor.getColumnIndex("campo_id"))+"'>"+cursor.getString(cursor.getColumnIndex("presentador"))+"</option>";
					separador=true;
				}
			}
			cursor.close();
			sql = "SELECT * FROM variables WHERE (tipo='texto') ORDER BY presentador";
			cursor = Ser.bd.sql_res(processContext.c(),sql);
			if (cursor.getCount()>0) {
				if (separador) resultado+= "<option value=''>----</option>";
				while (cursor.moveToNext()) {
					resultado+= "<option value='v"+cursor.getString(cursor.getColumnIndex("tabla_id"))+","+cursor.getString(cursor.getColumnIndex("campo_id"))+","+cursor.getString(cursor.getColumnIndex("reg_id"))+"'>"+cursor.getString(cursor.getColumnIndex("presentador"))+"</option>";
				}
			}
			cursor.close();
			resultado+="</select></div>\n";
		}

		// Numérico
		if (campo.tipo.equals("real")) {
			resultado+= "<font size='+2'><table align='center' cellpadding='0'><tr><td><input type='button' onClick='poner(\"p(\")' value='('></td><td><input type='button' onClick='poner(\"s"+"+\")' value='+'></td><td><input type='button' onClick='poner(\"s-\")' value='-'></td><td><input type='button' onClick='poner(\"s*\")' value='*'></td><td><input type='button' onClick='poner(\"s/\")' value='/'></td><td><input type='button' onClick='poner(\"p)\")' value=')'></td></tr></table>"
			+"<table align='center' cellpadding='0'><tr><td><input type='button' value='123' onClick='numero_real()'></td><td><input type='button' value='<---' onClick='formula_borrar_ultimo()'></td><td><input type='button' value='C' onClick='formula_borrar()'></td></tr></table><br></font>";
			resultado+="<div align='center'><select id='variables' onChange='poner_select()'><option value=''></option>";
			boolean separador= false;
			sql = "SELECT * FROM tabla_"+cli.editar_tabla_id+"_des WHERE ((tipo='entero') OR (tipo='real')) AND (presentador!='') ORDER BY presentador";
			cursor = Ser.bd.sql_res(processContext.c(),sql);
			if (cursor.getCount()>0) {
				while (cursor.moveToNext()) {
					resultado+= "<option value='r"+cursor.getString(cursor.getColumnIndex("campo_id"))+"'>"+cursor.getString(cursor.getColumnIndex("presentador"))+"</option>";
					separador=true;
				}
			}
			cursor.close();
			if (separador) resultado+= "<option value=''>----</option>";
			sql = "SELECT * FROM variables WHERE (tipo='texto') ORDER BY presentador";
			cursor = Ser.bd.sql_res(processContext.c(),sql);
			if (cursor.getCount()>0) {
				while (cursor.moveToNext()) {
					resultado+= "<option value='v"+cursor.getString(cursor.getColumnIndex("tabla_id"))+","+cursor.getString(cursor.getColumnIndex("campo_id"))+","+cursor.getString(cursor.getColumnIndex("reg_id"))+"'>"+cursor.getString(cursor.getColumnIndex("presentador"))+"</option>";
				}
			}
			cursor.close();
			resultado+="</select></div>\n";
		}

		// Numérico y monedas
		if (campo.tipo.equals("entero")) {
				resultado+= "<font size='+2'><table align='center' cellpadding='0'><tr><td><input type='button' onClick='poner(\"p(\")' value='('></td><td><input type='button' onClick='poner(\"s"+"+\")' value='+'></td><td><input type='button' onClick='poner(\"s-\")' value='-'></td><td><input type='button' onClick='poner(\"s*\")' value='*'></td><td><input type='button' onClick='poner(\"s/\")' value='/'></td><td><input type='button' onClick='poner(\"p)\")' value=')'></td></tr></table>"
				+"<table align='center' cellpadding='0'><tr><td><input type='button' value='123' onClick='numero_entero()'></td><td><input type='button' value='<---' onClick='formula_borrar_ultimo()'></td><td><input type='button' value='C' onClick='formula_borrar()'></td></tr></table><br></font>";
				resultado+="<div align='center'><select id='variables' onChange='poner_select()'><option value=''></option>";
				boolean separador= false;
				sql = "SELECT * FROM tabla_"+cli.editar_tabla_id+"_des WHERE ((tipo='entero') OR (tipo='real')) AND (presentador!='') ORDER BY presentador";
				cursor = Ser.bd.sql_res(processContext.c(),sql);
				if (cursor.getCount()>0) {
					while (cursor.moveToNext()) {
						resultado+= "<option value='r"+cursor.getString(cursor.getColumnIndex("campo_id"))+"'>"+cursor.getString(cursor.getColumnIndex("presentador"))+"</option>";
						separador=true;
					}
				}
				cursor.close();
				if (separador) resultado+= "<option value=''>----</option>";
				sql = "SELECT * FROM variables ORDER BY presentador";
				cursor = Ser.bd.sql_res(processContext.c(),sql);
				if (cursor.getCount()>0) {
					while (cursor.moveToNext()) {
						resultado+= "<option value='v"+cursor.getString(cursor.getColumnIndex("tabla_id"))+","+cursor.getString(cursor.getColumnIndex("campo_id"))+","+cursor.getString(cursor.getColumnIndex("reg_id"))+"'>"+cursor.getString(cursor.getColumnIndex("presentador"))+"</option>";
					}
				}
				cursor.close();
				resultado+="</select></div>\n";
		}

		resultado+= "<br><table align='center' id='boton_hecho' style='display:none'><tr><td class='boton b_azul' align='center' onClick='peticion(\"Recalcular.XXUIUXX.evento.==.*Pulsación botón Recalcular.XXUIUXX.donde.==."+processContext.donde+"\")'>"+cli.g.lg(processContext.c(),"Hecho")+"</td></tr></table>";
		return resultado;
	}


	private static String literal_sql(Object valor) {
		return String.valueOf(valor).replace("'", "''");
	}

}
