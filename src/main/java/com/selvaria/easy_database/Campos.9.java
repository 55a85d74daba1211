package com.selvaria.easy_database;

import android.database.Cursor;

public class Campos {

	static StringBuilder ver_campo_tipo_archivo(P p, Registro_info registro_info, int num_campo) {
		p.donde("Campos (ver_campo_tipo_archivo)");
		D.debug(p.ci(), "#caarch", "<u>ENTRANDO</u>");
		final Cli cli = Ser.cli[p.pd.cid];
		final Campo campo = registro_info.campo.get(num_campo);
		StringBuilder cad = new StringBuilder();
		String datos_temp = registro_info.reg.getString(registro_info.reg.getColumnIndex(campo.campo_id));
		if (datos_temp == null) datos_temp = "";
		String clase = "campo_presentador"; // También puede ser "campo_presentador_no_editable", miro más abajo.
		if (campo.editable.equals("false") || registro_info.modo.equals("listado"))  {
			clase = "campo_presentador_no_editable";
		}

		D.debug(p.ci(), "#archivos", "Campo de tipo archivos. <b>Campo presentador:</b> "+campo.presentador+". <b>Campo editable:</b> "+cli.g.memo("registro_editar"));

		String tabla;
		if (registro_info.modo.equals("listado"))
			tabla = "<table style='width:100%' class='campo' style='word-break:break-word;vertical-align:top' cellpadding=0 cellspacing=0>";
		else tabla = "<table class='campo' style='word-break:break-word;display:inline-block;vertical-align:top;' cellpadding=0 cellspacing=0>";
		cad.append(registro_info.salto+tabla+"<tr>"+
				  "<td style='align:left; word-wrap:break-word;' valign='middle'>\n"+
				  "<span class='"+clase+"' ");
		if ((!registro_info.modo.equals("listado")) && campo.editable.equals("true") && (!campo.calculado.equals("true"))) {
			if (cli.g.memo("registro_editar", "1").equals("1")) {
				String dato = datos_temp;
				cli.g.memo_in(campo.campo_id+"_editar", dato);
				cad.append("onClick='peticion(\"Campo editar dialogo mostrar.XXUIUXX.evento.==.*Pulsación botón CAMPO EDITAR."+  // Continuo más abajo
						"XXUIUXX.proCorto.==.true.XXUIUXX.campo_id.==."+campo.campo_id+
						".XXUIUXX.campo_pre.==."+campo.presentador+".XXUIUXX.donde.==."+p.donde+"\")'");
			}
		}
		if (campo.calculado.equals("true")) {
			cad.append("onClick='window.JsDevice.JsFormula_ver(\""+
				    campo.campo_id+"\", \""+cli.g.js_string(campo.presentador)+"\", \""+p.donde+"\")'");
		}
		cad.append(">"+campo.presentador+":</span> "+registro_info.calcu_aux+"&nbsp;&nbsp;&nbsp;&nbsp;");
		String archivo = "";
		if (!registro_info.modo.equals("listado") && p.pd.cliente.equals("Cliente web")) {
			cad.append("<img align='center' src='graficos/android_device_upload2.png?v=69' style='width:1.2em;cursor:pointer' title='"+
				cli.g.lg(p.c(), "Servidor")+": "+cli.g.memo("servidor_presentador")+"' "+
				"onClick='peticion(\"Pantalla subir archivos al servidor.XXUIUXX.evento.==.*Pulsación botón PANTALLA SUBIR ARCHIVOS AL SERVIDOR"+
				".XXUIUXX.tabla_id.==."+registro_info.tabla_id+".XXUIUXX.campo_id.==."+campo.campo_id+
				".XXUIUXX.reg_id.==."+registro_info.reg.getString(registro_info.reg.getColumnIndex("jesusid"))+
				".XXUIUXX.operacion.==.Incluir_archivo_campo"+
				".XXUIUXX.donde.==."+p.donde+"\")'><br>");
		}
		if (!datos_temp.equals(""))
			archivo = "<tr><td>"+cli.archivos.archivos_detectar(p.c(), datos_temp, registro_info, campo.campo_id)+"</td></tr>";
		cad.append("<span class='campo_valor' id='"+campo.campo_id+"'></span></td></tr>"+
				  archivo+
				  "<tr><td><span id='"+campo.campo_id+"_original' style='display:none'>"+cli.g.html_entities(datos_temp)+"</span>"+
				  registro_info.html_relacion+
				  "<img id='img_boton_mas_"+num_campo+"' src='graficos/mas_boton.png' style='display:none;cursor:pointer;width:1.5em;padding:0.5em' onClick='campo_altura_normal("+num_campo+")'>"+
				  "<img id='img_boton_menos_"+num_campo+"' src='graficos/menos_boton.png' style='display:none;cursor:pointer;width:1.5em;padding:0.5em' onClick='campo_altura_reducida("+num_campo+")'></td></tr></table>");

		return cad;
	}

	static StringBuilder ver_campo_tipo_fecha(P p, int num_campo, Registro_info registro_info) {
		p.donde("Campos (ver_campo_tipo_fecha)");
		Cli cli = Ser.cli[p.pd.cid];
		Campo campo = registro_info.campo.get(num_campo);
		StringBuilder cad = new StringBuilder();
		String clase = "campo_presentador";
		if (campo.editable.equals("false"))  {
			clase = "campo_presentador_no_editable";
		}
		String datos_temp = registro_info.reg.getString(registro_info.reg.getColumnIndex(campo.campo_id));
		if (datos_temp == null) datos_temp = "";
		D.debug(p.ci(), "#fecha", "Dato: "+datos_temp);
		cad.append(registro_info.salto+
				  "<table class='campo' style='word-break:break-word;display:inline-block;vertical-align:top;' cellpadding=0 cellspacing=0>"+
				  "<tr><td style='word-wrap:break-word;' valign='middle'>"+
				  "<span class='"+clase+"' ");
		Ser.calendario_abierto = false;
		String dato = Fecha.fecha_para_mostrar(p.c(), datos_temp);
		D.debug(p.ci(), "#fguardar", "Fecha: "+dato);
		if (cli.g.memo("registro_editar", "1").equals("1")) {
			cli.g.memo_in(campo.campo_id+"_editar", datos_temp);
			cad.append("onClick='peticion(\"Campo editar dialogo mostrar.XXUIUXX.evento.==.*Pulsación botón PRESENTADOR CAMPO PARA EDITAR."+  // Continuo más abajo
					"XXUIUXX.proCorto.==.true.XXUIUXX.campo_id.==."+campo.campo_id+
					".XXUIUXX.campo_pre.==."+campo.presentador+".XXUIUXX.donde.==."+p.donde+"\")'");
		}
		cad.append(">"+campo.presentador+":</span> <span class='campo_valor' id='fecha_"+campo.campo_id+"'>"+cli.g.html_entities(dato)+"</span>"+
				  registro_info.html_relacion+"</td></tr></table>");

		return cad;
	}

	static StringBuilder ver_campo_tipo_numero(P p, int num_columna, Registro_info registro_info, String tipo_dato) {
		p.donde("Campos (ver_campo_tipo_numero)");
		Cli cli = Ser.cli[p.pd.cid];
		Campo campo = registro_info.campo.get(num_columna);
		StringBuilder cad = new StringBuilder();
		try {
			String dato_string = registro_info.reg.getString(registro_info.reg.getColumnIndex(campo.campo_id));
			if (!"".equals(dato_string)) {
				if (tipo_dato.equals("entero")) {
					dato_string = entero_a_cadena(p.c(), registro_info.reg.getLong(registro_info.reg.getColumnIndex(campo.campo_id)), campo.formato, "");
				}
				if (tipo_dato.equals("real")) {
					dato_string = real_a_cadena(p.c(), registro_info.reg.getDouble(registro_info.reg.getColumnIndex(campo.campo_id)), campo.formato, "");
				}
			}
			float dato_float = registro_info.reg.getFloat(registro_info.reg.getColumnIndex(campo.campo_id));
			if (dato_string == null) dato_string = "";
			D.debug(p.ci(), "#formato #numero", "Presentador: "+campo.presentador+". Tipo: "+tipo_dato+". Dato string: "+dato_string+". Dato float: "+dato_float);
			String clase="campo_presentador";
			if (campo.editable.equals("false"))
				clase = "campo_presentador_no_editable";
			String tabla;
			if (registro_info.modo.equals("listado"))
				tabla = "<table style='width:100%' class='campo' style='word-break:break-word;vertical-align:top' cellpadding=0 cellspacing=0>";
			else tabla = "<table class='campo' style='word-break:break-word;display:inline-block;vertical-align:top;' cellpadding=0 cellspacing=0>";
			cad.append(registro_info.salto+tabla+
					  "<tr><td style='word-wrap:break-word;' valign='middle'>"+
					  "<span class='"+clase+"' ");

			if ((!registro_info.modo.equals("listado")) && campo.editable.equals("true") && campo.calculado.equals("false")) {
				if (cli.g.memo("registro_editar", "1").equals("1")) {
					cad.append("onClick='peticion(\"Campo editar dialogo mostrar.XXUIUXX.evento.==.*Pulsación botón CAMPO EDITAR TIPO NUMERO"+  // Continuo más abajo
								".XXUIUXX.proCorto.==.true"+
								".XXUIUXX."+"campo_id"+".==."+campo.campo_id+".XXUIUXX."+
								"campo_pre"+".==."+campo.presentador+".XXUIUXX."+
								"donde"+".==."+p.donde+"\")'");
				}
			}
			if (campo.calculado.equals("true")) {
				cad.append("onClick='window.JsDevice.JsFormula_ver(\""+
						    campo.campo_id+"\", \""+cli.g.js_string(campo.presentador)+"\", \""+p.donde+"\")'");
			}
			cad.append(">"+campo.presentador+":</span> "+registro_info.calcu_aux);
			String dato_html = cli.g.html_entities(dato_string);
			cad.append("<span class='campo_valor' id='"+campo.campo_id+"'>"+dato_html+"</span><span class='campo_valor_original' id='"+campo.campo_id+"_original' style='display:none'>"+dato_html+"</span>"+registro_info.html_relacion+
					  "</td></tr></table>");
		}
		catch (Exception e) {
			D.error_Exception(p.c(), e, false);
		}
		return cad;
	}

	static StringBuilder ver_campo_tipo_gps(P p, int num_campo, Registro_info registro_info) {
		p.donde("Campos (ver_campo_tipo_gps)");
		Cli cli = Ser.cli[p.pd.cid];
		Campo campo = registro_info.campo.get(num_campo);
		StringBuilder cad = new StringBuilder();
		String dato_string = registro_info.reg.getString(registro_info.reg.getColumnIndex(campo.campo_id));
		if (dato_string == null) dato_string = "";
		String clase="campo_presentador";
		if (campo.editable.equals("false"))
			clase = "campo_presentador_no_editable";
		String tabla="";
		String estilo;
		if (registro_info.modo.equals("listado")) {
			tabla = " width='100%'";
			estilo = "vertical-align:top";
		}
		else {
			tabla="";
			estilo = "display:inline-block;vertical-align:top;";
		}
		tabla += " class='campo' style='word-break:break-word;"+estilo+"' cellpadding=0 cellspacing=0";
		D.debug(p.ci(), "#gps", "<b>Campo ID:</b> "+campo.campo_id);
		cad.append(registro_info.salto+"<table"+tabla+"><tr><td style='word-wrap:break-word;' valign='middle'>"+
				  "<span class='"+clase+"' ");

		if ((!registro_info.modo.equals("listado")) && campo.editable.equals("true") && campo.calculado.equals("false")) {
			if (cli.g.memo("registro_editar", "1").equals("1")) {
				cli.g.memo_in(campo.campo_id+"_editar", dato_string);
				if (p.pd.cliente.equals("Cliente local"))
					cad.append("onClick='peticion(\"GPS. GPS campo editar dialogo menu.XXUIUXX.evento.==.*Pulsación NOMBRE CAMPO GPS -> DIALOGO GPS"+  // Continuo más abajo
							".XXUIUXX.campo_id.==."+campo.campo_id+
							".XXUIUXX.campo_pre.==."+campo.presentador+".XXUIUXX.donde.==."+p.donde+"\")'");
				else
					cad.append("onClick='editar_texto("+"\""+registro_info.tabla_id+"\", \""+registro_info.reg.getString(registro_info.reg.getColumnIndex("jesusid"))+"\", \""+campo.campo_id+"\", \""+cli.g.js_string(campo.presentador)+"\")'");
			}
		}
		if (campo.calculado.equals("true")) {
			cad.append("onClick='window.JsDevice.JsFormula_ver(\""+
				    campo.campo_id+"\", \""+cli.g.js_string(campo.presentador)+"\", \"Registro (subpantalla_registro_uno)\")'");
		}
		cad.append(">"+campo.presentador+":</span> "+registro_info.calcu_aux);
		if (!dato_string.equals("")) {
			if (dato_string.length() > 20) {
				cad.append("<br>");
			}
			dato_string = cli.g.html_entities(dato_string);
			dato_string = dato_string.replaceAll("\n", "<br>");
		}
		cad.append("<a id='"+campo.campo_id+"' href='#' onClick='mapa(\""+cli.g.js_string(campo.presentador)+"\", \""+campo.campo_id+"\")'>"+dato_string+"</a>&nbsp;&nbsp;");
		String tmp;
		if (dato_string.equals(""))
			tmp = " style='display:none'";
		else tmp = "";
		cad.append("<span id='"+campo.campo_id+"_maps_icon'"+tmp+"><img align='center' style='width:1.2em' src='graficos/google_maps_icon_color.png' onClick='mapa(\""+cli.g.js_string(campo.presentador)+"\", \""+campo.campo_id+"\")'></span>"+registro_info.html_relacion);
		cad.append("</td></tr></table>");

		return cad;
	}


	static StringBuilder ver_campo_tipo_select_registro(P p, int num_columna, Registro_info registro_info) {
		p.donde("Campos (ver_campo_tipo_select_registro");
		Cli cli = Ser.cli[p.pd.cid];
		Campo campo = registro_info.campo.get(num_columna);
		StringBuilder cad = new StringBuilder();
		String dato = registro_info.reg.getString(registro_info.reg.getColumnIndex(campo.campo_id));
		if (dato == null) dato = "";
		String clase="campo_presentador";
		if (campo.editable.equals("false"))
			clase = "campo_presentador_no_editable";
		String tabla="";
		String estilo;
		if (registro_info.modo.equals("listado")) {
			tabla = " width='100%'";
			estilo = "vertical-align:top";
		}
		else {
			tabla="";
			estilo = "display:inline-block;vertical-align:top;";
		}
		tabla += " class='campo' style='word-break:break-word;"+estilo+"' cellpadding=0 cellspacing=0";
		cad.append(registro_info.salto+"<table"+tabla+"><tr><td style='word-wrap:break-word;' valign='middle'>"+
				  "<span class='"+clase+"' ");

		if ((!registro_info.modo.equals("listado")) && campo.editable.equals("true") && campo.calculado.equals("false")) {
			if (cli.g.memo("registro_editar", "1").equals("1")) {
				cli.g.memo_in(campo.campo_id+"_editar", dato);
			}
		}
		cad.append(" onClick='document.getElementById(\"span_"+campo.campo_id+"\").style.display=\"\"'");
		cad.append(">"+campo.presentador+":</span> "+registro_info.calcu_aux);
		if (campo.buscar.equals("true")) {
			new Registro();
			dato = Registro.texto_buscado_poner_rojo(p.c(), cli.f_res.buscar, dato, campo.campo_id);
		}

		String sql = "SELECT * FROM tabla_"+cli.f_res.tabla_id[cli.f_res.nivel]+"_des WHERE (campo_id='"+campo.campo_id+"')";
		Cursor desc = Ser.bd.sql_res(p.c(), sql);
		desc.moveToFirst();
		String Svarios = desc.getString(desc.getColumnIndex("varios"));
		Svarios = cli.g.html_entities2(Svarios);  // Se quitan las entidades html de los valores del campo.
		desc.close();
		String[] varios = Svarios.split(",");
		String option_list = "<option value=''></option>";
		if (!"".equals(Svarios))
			for (int cont=0; cont<varios.length; cont++) {
				String selected = "";
				if (dato.equals(varios[cont].trim())){
					selected = " selected";
				}
				option_list += "<option value='"+varios[cont].trim()+"'"+selected+">"+varios[cont].trim()+"</option>";
			}

		cad.append("<span class='campo_valor' id='"+campo.campo_id+"'>"+cli.g.html_entities(dato)+"<span id='span_"+campo.campo_id+"' style='display:none'><br>"+
				  "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<select id='select_"+campo.campo_id+"' onChange='guardar_select_multiple(\""+registro_info.tabla_id+"\", \""+registro_info.reg.getString(registro_info.reg.getColumnIndex("jesusid"))+"\", \""+campo.campo_id+"\", \""+cli.g.js_string(campo.presentador)+"\")'>\n"+option_list+
				  "</select>\n&nbsp;<span id='por_si_no_existe_"+campo.campo_id+"'></span>\n");
		cad.append("</span></span>\n<span class='campo_valor_original' id='"+campo.campo_id+"_original' "+
				  "style='display:none'>"+cli.g.html_entities(dato)+"</span>");
		// Consulta de las variables del campo en el registro actual.
		String sentencia_sql = "SELECT * FROM variables WHERE (tabla_id='"+cli.f_res.tabla_id[cli.f_res.nivel]+"') AND (campo_id='"+campo.campo_id+
				               "') AND (reg_id='"+cli.f_res.reg_id[cli.f_res.nivel]+"')";
		Cursor variable = Ser.bd.sql_res(p.c(), sentencia_sql);
		if (variable.moveToFirst()) {
			variable.getString(variable.getColumnIndex("presentador"));

			variable.close();
		}
		cad.append("&nbsp;&nbsp;"+registro_info.html_relacion+"</td></tr></table>");
		return cad;
	}


}
