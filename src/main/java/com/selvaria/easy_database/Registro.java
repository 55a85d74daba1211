package com.selvaria.easy_database;

import android.database.Cursor;

import java.util.ArrayList;

public class Registro {
    public String registro_texto;

    public char separador = '\u0000';

    int aux_count;

    String dialogo_registro_compartir_escoger_pre_campos(P p) {
	// Menú para marcar los presentadores de los campos que queremos compartir
	
	p.donde("Registro (dialogo_registro_compartir_escoger_pre_campos)");
	Cli c = Ser.cli[p.pd.cid];

	String var_modo = c.g.valor(p.c(), "modo");
	D.debug(p.ci(), "#dialogo1 #email", "<u>ENTRANDO</u>. <b>Modo:</b> " + var_modo + ". <b>Archivos:</b> " + c.f_res.reg_archivos.size() + ". " + D.variables_debug(p.c()));
	String ancho_dialogo = (p.pd.cliente.equals("Cliente web") ? " width=\'" + (100 - Cli.cliente_web_ancho_franja_lateral * 2 - 4) + "%\'" : " width=\'100%\'");	// 4 más de margen total (los 2 de cada lado)
	c.pant.dialogo_normal_abierto_set(p.c(), true);
	try {
	    String html = "<div id=\'dialogo_registro_compartir\' class=\'modal0\' onClick=\'fg_dialogos_cerrar(" + 0 + ", \"" + p.donde + "\")\'>\n" +
		"<table class=\'modal0-content\'" + ancho_dialogo + " onClick=\'fg_no_propagar_click(event)\'>\n" +
		"<tr><td id=\'dialogo_registro_compartir_in\'>\n";

	    // Cargamos el array campos_pre y campos_id
	    ArrayList<String> campos_pre = new ArrayList<String>();
	    ArrayList<String> campos_id = new ArrayList<String>();

	    int aux_count = 0;
	    String sql2 = "SELECT * FROM tabla_" + c.f_res.tabla_id[c.f_res.nivel] + "_des WHERE (presentador != \'\') AND (usar=\'true\') AND (tipo!=\'fecha\')";
	    Cursor regs2 = Ser.bd.sql_res(p.c(), sql2);

	    String aux_campo_id = c.tb.tabla_hal_es(p.c(), c.f_res.tabla_id[c.f_res.nivel]);
	    while (regs2.moveToNext()) {
		campos_id.add(regs2.getString(regs2.getColumnIndex(aux_campo_id)));
		campos_pre.add(regs2.getString(regs2.getColumnIndex("presentador")));
		aux_count++;
	    }
	    regs2.close();

	    
	    // Cargamos el registro en reg
	    String sql = "SELECT * FROM tabla_" + c.f_res.tabla_id[c.f_res.nivel] + " WHERE (rowid=" + c.f_res.reg_id[c.f_res.nivel] + ")";
	    D.debug(p.ci(), "", "<b>aux_campo_id:</b> " + aux_campo_id + ". <b>SQL:</b> " + sql2 + ". <b>SQL cont:</b> " + aux_count + ". <b>SQL 2:</b> " + sql);
	    Cursor reg = Ser.bd.sql_res(p.c(), sql);
	    reg.moveToFirst();

	    ArrayList<String> lista_botones = new ArrayList<>();
	    lista_botones.add("<td valign=\'middle\' class=\'boton b_azul\' onClick=\'dialogo_registro_compartir_peticion()\'><table align=\'center\' width=\'100%\'><tr><td align=\'center\' style=\'width:1.6em\'><img src=\'graficos/checkbox_on_blanco.png\' style=\'width:1.4em\'></td><td class=\'b_interior_bl\' align=\'center\'>&nbsp;&nbsp;OK</td></tr></table></td>\n\n");
	    if (p.pd.cliente.equals("Cliente web")) lista_botones.add("<td valign=\'middle\' class=\'boton b_negro\' onClick=\'fg_dialogos_cerrar(" + 0 + ", \"" + p.donde + "\")\'><table align=\'center\'  width=\'100%\'><tr><td align=\'center\' style=\'width:1.6em\'><img src=\'graficos/delete_blanco.png\' style=\'width:1.4em\'></td><td class=\'b_interior_bl\' align=\'center\'>" + c.g.lg(p.c(), "cerrar") + "</td></tr></table></td>\n\n");
	    html = html + c.g.tabla_html_botones(p.c(), 0, lista_botones, 5, 5, "") + "<br>";



	    // Un caso específico para Whatsapp
	    String ast1 = "<b>";
	    String ast2 = "</b>";		// A veces se quiere poner en negrita con asterisco el nombre del presentador
	    if (var_modo.equals("Whatsapp")) {
		html = html + "<div align=\'center\'><img src=\'graficos/sender.png\' align=\'absmiddle\' style=\'width:1.8em\'>&nbsp; <input type=\'text\' id=\'dialogo_registro_menu_llamar_remite\' value=\'" + c.g.memo("whatsapp_remite") + "\' style=\'width:9.5em\'><br><br><img src=\'graficos/mundo.png\' align=\'absmiddle\' style=\'width:1.7em\'>&nbsp;&nbsp;<b>+</b> <input type=\'number\' id=\'dialogo_registro_menu_llamar_prefijo\' value=\'" + c.g.memo("prefijo_internacional") + "\' max=\'999\' style=\'width:3.5em\'>&nbsp;&nbsp;&nbsp;<img align=\'absmiddle\' onClick=\'peticion(\"AYUDA. Pagina web ver" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación botón Ayuda" + ".XXUIUXX." + "ancla" + ".==." + "Whatsapp" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")\' src=\'graficos/help2.png\' style=\'width:1.7em\'><br><img align=\'absmiddle\' src=\'graficos/telefono.png\' style=\'width:1.1em\'>&nbsp;<input type=\'number\' id=\'dialogo_registro_menu_llamar_numero\' value=\'" + c.g.memo("whatsapp_numero") + "\' style=\'width:8.5em\'>&nbsp;<img src=\'graficos/paste2.png\' align=\'absmiddle\' style=\'width:1.4em\' onClick=\'window.JsDevice.JsPaste(\"dialogo_registro_compartir_escoger_campos\")\'>&nbsp;&nbsp;&nbsp;<img src=\'graficos/borrar_negro.png\' align=\'absmiddle\' style=\'width:1.3em\' onClick=\'numero_borrar()\'><br><br></div><br>";

		ast1 = "*";
		ast2 = "*";
	    }
	    // Fin del caso para Whatsapp


	    html = html + "<table align=\'center\' width=\'100%\' cellspacing=\'6\' ><tr><td id=\'presentadores_on_off\' align=\'center\' onClick=\'cambiar_presentadores()\' class=\'presentador_on\'>" + c.g.lg(p.c(), "Todos") + "</td><td id=\'datos_on_off\' align=\'center\' onClick=\'cambiar_datos()\' class=\'dato_on\'>" + c.g.lg(p.c(), "Todos") + "</td></tr>" + "<tr><td>" + "<font size=\'50%\'>&nbsp;</font>" + "</td><td></td></tr>";
	    int contador = 0;
	    int i = 0;
	    while (i < campos_pre.size()) {
		D.debug(p.ci(), "#jesus", "<b>i:</b> " + i + ". <b>campos_id.get(" + i + "):</b> " + campos_id.get(i));
		String dato = reg.getString(reg.getColumnIndex(campos_id.get(i)));

		if (dato != null && !"".equals(dato)) {
		    // Tenemos presentador y marcamos para usar
		    contador++;
		    String aux_pre = campos_pre.get(i);
		    String dato_completo = reg.getString(reg.getColumnIndex(campos_id.get(i)));
		    String aux_dato = dato_completo.replaceAll("\r", " ");
		    aux_dato = aux_dato.replaceAll("\n", " ");

		    if (aux_pre.length() > 25) aux_pre = aux_pre.substring(0, 25) + "...<span style=\'font-size:70%\'>(+" + (aux_pre.length() - 25) + ")</span>";
		    if (aux_dato.length() > 40) aux_dato = aux_dato.substring(0, 40) + "...<span style=\'font-size:70%\'>(+" + (aux_dato.length() - 40) + ")</span>";
		    html = html + "<tr><td onClick=\'cambiar_pre(" + contador + ")\' class=\'presentador_off\' id=\'pre_" + contador + "\'>" + aux_pre + ":</td><td onClick=\'cambiar_dato(" + contador + ")\' class=\'dato_off\' id=\'dato_" + contador + "\'>" + aux_dato + "</td></tr>";
		    html = html + "<span id=\'pre_completo_" + contador + "\' style=\'display:none\'>" + campos_pre.get(i) + "</span>";
		    html = html + "<span id=\'dato_completo_" + contador + "\' style=\'display:none\'>" + dato_completo.replaceAll("\n", "xSALTO_LINEAx") + "</span>";
		}
		i++;
	    }

	    if (var_modo.equals("") || var_modo.equals("email") || var_modo.equals("email_html") || var_modo.equals("Whatsapp")) {

		// Los ficheros adjuntos
		D.debug(p.ci(), "#fi", "Archivos: " + c.f_res.reg_archivos.size());
		for (i = 0; i < c.f_res.reg_archivos.size(); i++) {
		    contador++;

		    html = html + "<tr><td onClick=\'cambiar_pre(" + contador + ")\' class=\'presentador_off\' id=\'pre_" + contador + "\'>[" + c.g.lg(p.c(), "Archivo") + "]</td><td onClick=\'cambiar_dato(" + contador + ")\' class=\'dato_off\' id=\'dato_" + contador + "\'>" + c.f_res.reg_archivos.get(i) + "</td></tr>";

		    html = html + "<span id=\'pre_completo_" + contador + "\' style=\'display:none\'>" + "****FICHERO****" + "</span>";
		    html = html + "<span id=\'dato_completo_" + contador + "\' style=\'display:none\'>" + c.f_res.reg_archivos_path.get(i) + "</span>";

		    String tipo = (String)c.f_res.reg_archivos_tipo.get(i);
		    html = html + "<span id=\'fichero_tipo_" + contador + "\' style=\'display:none\'>" + tipo + "</span>";
		}
	    }


	    html = html + "</table></td></tr></table><br><br><br>";
	    html = html + "</div>";


	    String llamada_peticion = "";
	    reg.close();

	    llamada_peticion = "DIALOGO:\n" +
		"<script id=\'javascript_dialogo\'>\n" +
		"var camposRegistro = " + contador + ";\n" +
		"function dialogo_inicio() {\n" +
		"\tdocument.getElementById(\'dialogo_registro_compartir\').style.display = \'block\';\n" +
		"}\n" +
		"\n\n" +
		"function cambiar_dato(cual) {\n" +
		"   obj = document.getElementById(\'dato_\'+cual);\n" +
		"   if (obj.className == \'dato_on\') {\n" +
		"      \tobj.className = \'dato_off\';\n" +
		"   } else {\n" +
		"      \tobj.className = \'dato_on\';\n" +
		"   }\n" +
		"}\n" +
		"\n\n" +
		"function cambiar_datos() {\n" +
		"   obj = document.getElementById(\'datos_on_off\');\n" +
		"   if (obj.className == \'dato_on\') {\n" +
		"      \tponer = \'dato_on\';\n" +
		"      \tobj.className = \'dato_off\';\n" +
		"   } else {\n" +
		"      \tponer = \'dato_off\';\n" +
		"      \tobj.className = \'dato_on\';\n" +
		"   }\n" +
		"   for (i=1; i<=camposRegistro; i++) {\n" +
		"      \tdocument.getElementById(\'dato_\'+i).className = poner;\n" +
		"   }\n" +
		"}\n" +
		"\n\n" +
		"function cambiar_pre(cual) {\n" +
		"   obj = document.getElementById(\'pre_\'+cual);\n" +
		"   obj_dato = document.getElementById(\'dato_\'+cual);\n" +
		"   if (obj.className == \'presentador_on\') {\n" +
		"      \tobj.className = \'presentador_off\';\n" +
		"   } else {\n" +
		"      \tobj.className = \'presentador_on\';\n" +
		"      \tobj_dato.className = \'dato_on\';\n" +
		"   }\n" +
		"}\n" +
		"\n\n" +
		"function cambiar_presentadores() {\n" +
		"   obj = document.getElementById(\'presentadores_on_off\');\n" +
		"   if (obj.className == \'presentador_on\') {\n" +
		"      \tponer = \'presentador_on\';\n" +
		"      \tobj.className = \'presentador_off\';\n" +
		"   } else {\n" +
		"      \tponer = \'presentador_off\';\n" +
		"      \tobj.className = \'presentador_on\';\n" +
		"   }\n" +
		"   for (i=1; i<=camposRegistro; i++) {\n" +
		"      \tdocument.getElementById(\'pre_\'+i).className = poner;\n" +
		"\t\tif (poner == \'presentador_on\') {\n" +
		"\t\t\tdocument.getElementById(\'dato_\'+i).className = \'dato_on\';\n" +
		"   \t\tobj_pre_datos = document.getElementById(\'datos_on_off\');\n" +
		"      \t\tobj_pre_datos.className = \'dato_off\';\n" +
		"\t\t}\n" +
		"   }\n" +
		"}\n" +
		"\n\n" +
		"function dialogo_registro_compartir_peticion() {\n" +
		"  \tfg_dialogos_cerrar(" + 0 + ", \'" + p.donde + "\');\n" +
		"  \tvar archivos = \'\';\n" +
		"  \tvar archivos_tipos = \'\';\n" +
		"  \tvar mensaje = \'\';\n" +
		"  \tvar modo = \'" + var_modo + "\';\n" +
		"  \tvar numero = \'\';\n" +
		"  \tvar prefijo = \'\';\n" +
		"  \tvar remite = \'\';\n" +
		"  \tvar peti = \'Compartir enviar\';\n" +
		"  \tfor (i=1; i<=camposRegistro; i++) {\n" +
		"      \tvar presentador = document.getElementById(\'pre_completo_\'+i).innerHTML;\n" +
		"      \tarchivo_es = false;\n" +
		"      \tif (presentador == \'****FICHERO****\') {\n" +
		"          \tarchivo_es = true;\n" +
		"      \t} else {\n" +
		"          \tif (document.getElementById(\'pre_\'+i).className == \'presentador_on\') {\n" +
		"              \tmensaje += \'" + ast1 + "\'" + "+presentador +\':" + ast2 + " \';\n" +
		"          \t}\n" +
		"      \t}\n" +
		"      \tdato_completo = document.getElementById(\'dato_completo_\'+i).innerHTML;\n" +
		"      \tif (document.getElementById(\'dato_\'+i).className == \'dato_on\') {\n" +
		"          \tif (archivo_es) {\n" +
		"              \tarchivos += \'" + ".ZZUIUZZ." + "\'+dato_completo;\n" +
		"              \tarchivos_tipos += \'" + ".ZZUIUZZ." + "\'+document.getElementById(\'fichero_tipo_\'+i).innerHTML;\n" +
		"          \t} else {\n" +
		"\t\t\t\tmensaje += dato_completo +\'" + "xSALTO_LINEAx" + "\';\n" +
		"          \t}\n" +
		"      \t}\n" +
		"  \t}\n" +
		"  \tif (modo == \'clipboard\') peti = \'Copy 2 clipboard\';\n" +
		"  \tif (modo == \'email\') peti = \'Email enviar\';\n" +
		"  \tif (modo == \'email_html\') peti = \'Email enviar HTML\';\n" +
		"  \tif (modo == \'impresora_tickets\') peti = \'Impresora tickets enviar\';\n" +
		"  \tif (modo == \'mapa\') peti = \'Google Maps\';\n" +
		"  \tif (modo == \'sms\') peti = \'SMS enviar\';\n" +
		"  \tif (modo == \'Whatsapp\') {" + "prefijo = id_valor(\'dialogo_registro_menu_llamar_prefijo\');\n" + "numero = id_valor(\'dialogo_registro_menu_llamar_numero\');\n" + "remite = id_valor(\'dialogo_registro_menu_llamar_remite\');\n" + "\t}\n" +
		"  \tpeticion(peti+\"" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación botón OK" + ".XXUIUXX." + "proCorto" + ".==." + "true" + ".XXUIUXX." + "archivos" + ".==." + "\"+archivos+\"" + ".XXUIUXX." + "archivos_tipos" + ".==." + "\"+archivos_tipos+\"" + ".XXUIUXX." + "mensaje" + ".==." + "\"+mensaje.trim()+\"" + ".XXUIUXX." + "modo" + ".==." + "\"+modo+\"" + ".XXUIUXX." + "numero" + ".==." + "\"+numero+\"" + ".XXUIUXX." + "prefijo" + ".==." + "\"+prefijo+\"" + ".XXUIUXX." + "remite" + ".==." + "\"+remite+\"" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\");\n" +
		"}\n" +
		"\n\n" +
		"function numero_borrar() {\n" +
		"\tdocument.getElementById(\'dialogo_registro_menu_llamar_numero\').value=\'\';\n" +
		"}\n" +
		"\n\n" +
		"</script>\n" + "\n\n" + html;
	    D.debug(p.ci(), "#menu", "Diálogo normal abierto: " + Ser.dialogo_normal_abierto);
	    return llamada_peticion;

	} catch (Exception e) {
	    D.error_Exception(p.c(), e, false);
	}

	return "";
    }

    String dialogo_sup_dcha_menu_registro(P p) {
	// Menú de opciones al pulsar sobre el botón del icono de menú
	
	p.donde("Registro (dialogo_sup_dcha_menu_registro)");
	Cli c = Ser.cli[p.pd.cid];

	String ancho_dialogo = (p.pd.cliente.equals("Cliente web") ? ";max-width:" + (98 - Cli.cliente_web_ancho_franja_lateral * 2) + "%" : "");
	D.debug(p.ci(), "", "<u>ENTRANDO</u>" + new Cli().res_debug(p.c()));

	// Las tablas a las que se puede copiar o mover el registro
	String tablas = "<option value=\'vacio\'>" + c.g.lg(p.c(), "Tablas") + "</option>";
	String sql3 = "SELECT * FROM tablas ORDER BY presentador COLLATE NOCASE";
	Cursor tabla3 = Ser.bd.sql_res(p.c(), sql3);
	while (tabla3.moveToNext()) {
	    if (!(tabla3.getString(tabla3.getColumnIndex("tabla_id")).equals(c.f_res.tabla_id[c.f_res.nivel]))) {
		tablas = tablas + "<option value=\'" + tabla3.getString(tabla3.getColumnIndex("tabla_id")) + "\'>" + tabla3.getString(tabla3.getColumnIndex("presentador")) + "</option>";
	    }
	}
	tabla3.close();

	String m1 = "<table cellpadding=11 cellspacing=0 class=\'dialogo_esq_sup_dcha\' onClick=\'fg_no_propagar_click(event)\' style=\'color:" + Ser.menu_color_letra + ";background-color:" + Ser.menu_color_fondo + ancho_dialogo + "\'>";

	m1 = m1 + "<tr onClick=\'peticion(\"" + "Pantalla tabla menu" + ".XXUIUXX." + "evento" + ".==." + "Pulsación opción TABLA MENU" + ".XXUIUXX." + "tabla_id" + ".==." + c.f_res.tabla_id[c.f_res.nivel] + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")\' class=\'tr_boton\'><td align=\'center\' style=\'border-bottom:1px solid #cccccc\'><img src=\'graficos/tabla_" + Ser.icono_coletilla + ".png\' style=\'width:1.2em\'></td><td style=\'border-bottom:1px solid #cccccc\'>" + c.f_res.tabla_pre[c.f_res.nivel] + "</td></tr>\n" +
	    "<tr onClick=\'peticion(\"" + "Anadir registro" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación opción AÑADIR REGISTRO" + ".XXUIUXX." + "desde_menu" + ".==." + "true" + ".XXUIUXX." + "tabla_id" + ".==." + c.f_res.tabla_id[c.f_res.nivel] + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")\' class=\'tr_boton\'><td align=\'center\' style=\'width:1.7em\'><img src=\'graficos/plus_" + Ser.icono_coletilla + ".png\' style=\'width:1.2em\'></td><td>" + c.g.lg(p.c(), "anadir_registro") + "</td></tr>\n" +
	    "<tr onClick=\'peticion(\"BA. Pantalla form" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación opción BUSQUEDA AVANZADA EN ESTA TABLA" + ".XXUIUXX." + "reset" + ".==." + "true" + ".XXUIUXX." + "resultados" + ".==." + "true" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")\' class=\'tr_boton\'><td align=\'center\'><img src=\'graficos/lupa_filtro_" + Ser.icono_coletilla + ".png\' style=\'width:1.7em\'></td><td>" + c.f_res.tabla_pre[c.f_res.nivel] + "</td></tr>\n" +
	    "<tr onClick=\'peticion(\"" + "Registro borrar" + ".XXUIUXX." + "evento" + ".==." + "Pulsación opción BORRAR REGISTRO" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")\' class=\'tr_boton\'><td align=\'center\'><img src=\'graficos/delete1_" + Ser.icono_coletilla + ".png\' style=\'width:1em\'></td><td>" + c.g.lg(p.c(), "borrar") + "</td></tr>\n" +
	    "<tr onClick=\'peticion(\"Pantalla PDF ajustes.XXUIUXX.evento.==.Pulsación opción PDF.XXUIUXX.pdf_listado.==.false.XXUIUXX.inicio.==.true.XXUIUXX.donde.==." + p.donde + "\")\' class=\'tr_boton\'><td align=\'center\'><img src=\'graficos/pdf_" + Ser.icono_coletilla + ".png\' style=\'width:1.2em\'></td><td>PDF</td></tr>" +
	    "<tr onClick=\'peticion(\"" + "Registro clonar" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación opción CLONAR REGISTRO" + ".XXUIUXX." + "desde_menu" + ".==." + "true" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")\' class=\'tr_boton\'><td align=\'center\'><img src=\'graficos/copiar_" + Ser.icono_coletilla + ".png\' style=\'width:1.2em\'></td><td>" + c.g.lg(p.c(), "Clonar") + "</td></tr>\n";

	m1 = m1 + "<tr onClick=\'peticion(\"" + "Pantalla etiquetas registro" + ".XXUIUXX." + "evento" + ".==." + "Pulsación opción ETIQUETAS GESTIONAR" + ".XXUIUXX." + "desde_menu" + ".==." + "true" + ".XXUIUXX." + "modo" + ".==." + "registro" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")\' class=\'tr_boton\'><td align=\'center\'><img src=\'graficos/tag_" + Ser.icono_coletilla + ".png\' style=\'width:1.2em\'></td><td>" + c.g.lg(p.c(), "Etiquetas") + "</td></tr>\n" +
	    "<tr onClick=\'peticion(\"" + "Pantalla imprimir registro ajustes" + ".XXUIUXX." + "evento" + ".==." + "Pulsación botón REGISTRO IMPRIMIR" + ".XXUIUXX." + "modo" + ".==." + "impresora_tickets" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")\' class=\'tr_boton\'><td align=\'center\'><img src=\'graficos/ticket_" + Ser.icono_coletilla + ".png\' style=\'width:1.2em\'></td><td>Ticket</td></tr>\n";

	if (Device.whatsapp_telegram(p.c()).equals("true")) {
	    m1 = m1 + "<tr onClick=\'peticion(\"" + "Dialogo registro escoger pre_campos" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación opción REGISTRO COMPARTIR WHATSAPP" + ".XXUIUXX." + "modo" + ".==." + "Whatsapp" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")\' style=\'cursor:pointer\' class=\'tr_boton\'><td align=\'center\'><img src=\'graficos/whatsapp_" + Ser.icono_coletilla + ".png\' style=\'width:1.4em\'></td><td>WhatsApp</td></tr>\n";
	}

	m1 = m1 + "<tr onClick=\'peticion(\"" + "Dialogo registro escoger pre_campos" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación opción REGISTRO COMPARTIR INFO" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")\' class=\'tr_boton\'><td align=\'center\'><img src=\'graficos/enviar_" + Ser.icono_coletilla + ".png\' style=\'width:1.5em\'></td><td>" + c.g.lg(p.c(), "Compartir_informacion") + "</td></tr>\n";
	m1 = m1 + "<tr onClick=\'peticion(\"" + "Dialogo registro escoger pre_campos" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación opción COPIAR AL PORTAPAPELES" + ".XXUIUXX." + "modo" + ".==." + "clipboard" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")\' class=\'tr_boton\'><td align=\'center\'><img src=\'graficos/clipboard_" + Ser.icono_coletilla + ".png\' style=\'width:1em\'></td><td>" + c.g.lg(p.c(), "Copy_clipboard") + "</td></tr>\n";
	m1 = m1 + "<tr onClick=\'peticion(\"" + "Dialogo registro escoger pre_campos" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación opción GOOGLE MAPS" + ".XXUIUXX." + "desde_menu" + ".==." + "true" + ".XXUIUXX." + "modo" + ".==." + "mapa" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")\' class=\'tr_boton\'><td align=\'center\'><img src=\'graficos/google_maps_icon_" + Ser.icono_coletilla + ".png\' style=\'width:0.9em\'></td><td>Google Maps</td></tr>\n";

	if (!Cli.tabla_id_relacion_origen.equals("")) {					// Podemos venir de campo relacionado

	    m1 = m1 + "<tr onClick=\'peticion(\"" + "Anadir registro" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación opción AÑADIR REGISTRO relacionado menú contextual" + ".XXUIUXX." + "desde_menu" + ".==." + "true" + ".XXUIUXX." + "tabla_id" + ".==." + c.f_res.tabla_id[c.f_res.nivel] + ".XXUIUXX." + "modo" + ".==." + "relacionado" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")\' class=\'tr_boton\'><td align=\'center\'><img src=\'graficos/anadir_relaciones_" + Ser.icono_coletilla + ".png\' style=\'width:1.2em\'></td><td>" + c.g.lg(p.c(), "anadir_registro_relacionado") + "</td></tr>\n";
	    
	}

	m1 = m1 + "<tr onClick=\'peticion(\"" + "Dialogo input textarea mostrar" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación opción TABLA NUEVA CREAR CON ESTE REGISTRO</b>" + ".XXUIUXX." + "proCorto" + ".==." + "true" + ".XXUIUXX." + "peticion_sig" + ".==." + "Resultados a tabla nueva" + ".XXUIUXX." + "presentador" + ".==." + c.g.lg(p.c(), "Nuevo_nombre") + ".XXUIUXX." + "variable" + ".==." + "tabla_nombre" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")\' class=\'tr_boton\'><td align=\'center\'><img src=\'graficos/plus_" + Ser.icono_coletilla + ".png\' style=\'width:1.3em\'></td><td>" + c.g.lg(p.c(), "Crear_nueva_tabla_registro") + "</td></tr>\n";
	m1 = m1 + "<tr class=\'tr_boton\'><td align=\'center\'><img src=\'graficos/copiar_" + Ser.icono_coletilla + ".png\' style=\'width:1.3em\'></td><td>" + c.g.lg(p.c(), "Copiar_a_tabla_registro") + ": <select style=\'width:6em\' onChange=\'regs_copiar_mover(this, \"copiar\")\'>" + tablas + "</select>\n";


	m1 = m1 + "</td></tr>\n";
	m1 = m1 + "<tr class=\'tr_boton\'><td align=\'center\'><img src=\'graficos/next_" + Ser.icono_coletilla + ".png\' style=\'width:0.7em\'></td><td>" + c.g.lg(p.c(), "Mover_a_tabla_registro") + ": <select style=\'width:6em\' onChange=\'regs_copiar_mover(this, \"mover\")\'>" + tablas + "</select>\n";


	return m1 + "</td></tr>\n</table>\n";
    }

    String guardar_texto_cli_web(P p) {
	// El texto modificado lo guardamos en la BD
	
	p.donde("Registro (guardar_texto_cli_web)");
	Cli c = Ser.cli[p.pd.cid];

	String campo_id = c.g.valor(p.c(), "campo_id");		// Del campo que queremos guardar
	String dato = c.g.valor(p.c(), "dato");
	String tipo = c.g.valor(p.c(), "tipo");

	D.debug(p.ci(), "#update", "<u>ENTRANDO</u>. <b>Dato:</b> " + dato + ". <b>Tabla ID:</b> " + c.f_res.tabla_id[c.f_res.nivel] + ". <b>Campo ID:</b> " + campo_id + ". <b>Tipo:</b> " + tipo + ". <b>Reg. ID:</b> " + c.f_res.reg_id[c.f_res.nivel]);

	try {
	    if (columna_existe(p.c(), c.f_res.tabla_id[c.f_res.nivel], campo_id)) {
		String sql_update = "UPDATE tabla_" + c.f_res.tabla_id[c.f_res.nivel] +
		    " SET " + campo_id + "=\'" + Ser.bd.BDst(p.c(), dato) + "\'" +
		    " WHERE (rowid=\'" + c.f_res.reg_id[c.f_res.nivel] + "\')";
		D.debug(p.ci(), "#update", "<b>SQL:</b> " + sql_update);
		Ser.bd.sql(p.c(), sql_update);
	    } else {
		D.debug(p.ci(), "#update", "<b>Campo ID desconocido:</b> " + campo_id);
	    }
	} catch (Exception e) {
	    D.error_Exception(p.c(), e, false, "Error SQL");
	}

	p.pd.variables = "peticion.==.Resultados: Ver" + ".XXUIUXX." + "evento" + ".==." + "*????" + ".XXUIUXX." + "donde" + ".==." + p.donde;
	
	return new SO().peticion(p.c());
    }

    private static boolean columna_existe(P p, String tabla_id, String columna) {
	// Comprueba que la columna pertenece a la tabla
	if (columna == null || columna.equals("")) return false;
	Cursor cur = Ser.bd.sql_res(p.c(), "SELECT * FROM tabla_" + tabla_id + " LIMIT 0");
	if (cur == null) return false;
	try {
	    for (String nombre : cur.getColumnNames()) {
		if (columna.equals(nombre)) return true;
	    }
	    return false;
	} finally {
	    cur.close();
	}
    }

    String pantalla_registro(P p) {
	// Muestra todos los campos de un registro
	// Devuelve el HTML

	p.donde("Registro (pantalla_registro)");
	Cli c = Ser.cli[p.pd.cid];

	StringBuilder html = new StringBuilder();
	String sql;
	Cursor regs;
	String favoritos;

	try {
	    c.f_res.bd_id_ultima = c.bd_id_activa;
	    c.f_res.tabla_id_ultima = c.f_res.tabla_id[c.f_res.nivel];
	    c.f_res.visor[c.f_res.nivel] = "registro";

	    D.debug(p.ci(), "#vr11 #reg_uno1", "<u>ENTRANDO</u>. " + D.variables_debug(p.c()));

	    c.pantalla_actual = "Resultados registro";


	    html.append("<script id=\'javascript_local\'>\n" +
			"var altura_max_campo = 230;\n" +    // Altura máxima para un campo recortado
			"var altura_recortar_campo = 400;\n" + // Altura a partir de la cual cortamos el campo
			"function inicio() {\n" +
			"\thtml_cargado(0, \'" + p.donde + "\');\n" +
			"\tpdf_archivo_nombre = \'\';\n" +
			"\tpdf_titulo = \'\';\n" +
			"\tfor (i=0; i<35; i++) {\n" +
			"\t\tif (obj_existe(\'div_campo_\'+i)) {\n" +
			"\t\t\tvar ci = document.getElementById(\'div_campo_\'+i);" +
			"\t\t\tif (ci != null) {\n" +
			"\t\t\t\tif (ci.offsetHeight > altura_recortar_campo) {\n" +
			"\t\t\t\t\tci.style.height = altura_max_campo+\'px\';\n" +
			"\t\t\t\t\tdocument.getElementById(\'img_boton_mas_\'+i).style.display=\'\';\n" +
			"\t\t\t\t}\n" +
			"\t\t\t}\n" +
			"\t\t}\n" +
			"\t}\n" +
			"}\n" +
			"\n\n" +
			"function campo_altura_normal(cual) {\n" +
			"\tdocument.getElementById(\'img_boton_mas_\'+cual).style.display=\'none\';\n" +
			"\tdocument.getElementById(\'img_boton_menos_\'+cual).style.display=\'\';\n" +
			"\tvar ci = document.getElementById(\'div_campo_\'+cual);" +
			"\tif (ci != null) {\n" +
			"\t\tci.style.height = \'100%\';\n" +
			"\t}\n" +
			"}\n" +
			"\n\n" +
			"function campo_altura_reducida(cual) {\n" +
			"\tdocument.getElementById(\'img_boton_mas_\'+cual).style.display=\'\';\n" +
			"\tdocument.getElementById(\'img_boton_menos_\'+cual).style.display=\'none\';\n" +
			"\tvar ci = document.getElementById(\'div_campo_\'+cual);" +
			"\tif (ci != null) {\n" +
			"\t\tci.style.height = altura_max_campo+\'px\';\n" +
			"\t}\n" +
			"}\n" +
			"\n\n" +
			"function f_dialogo_ir_a_resultados_ver() {\n" +
			"\tfg_dialogos_cerrar(1, \'" + p.donde + "\');\n" +
			"\tg_dialogo_abierto_cual = \'dialogo ir a resultados\';\n");
	    if (p.pd.cliente.equals("Cliente local")) html.append("   \twindow.JsDevice.JsDialogo_normal_abierto(\'DIALOGO IR A\', \'" + p.donde + "\',  g_dialogo_abierto_cual);\n");
	    html.append("\tvar menu = document.getElementById(\'dialogo_ir_a_resultados\');\n" +
			"\tmenu.style.display=\'block\';\n" +
			"\tmenu.scrollTop = 0;\n" +
			"\tvar input = document.getElementById(\'dialogo_ir_a_input\');\n" +
			"\tinput.value = \'\';\n" +
			// Escuchamos la tecla ENTER en ese cuadro de texto
			"\tinput.focus();\n" +
			"\tinput.addEventListener(\'keyup\', function(event) {\n" +
			"\t\tif (event.keyCode === 13) {\n" +
			"\t\t\tfg_ir_a(input.value);\n" +
			"\t\t}\n" +
			"\t});\n" +
			"}\n" +
			"\n\n" +
			"function menu_ver() {\n" +
			"\tfg_dialogos_cerrar(1, \'JavaScrip (basico) menu_ver\');\n" +
			"\tg_dialogo_abierto_cual = \'menu_registro\';\n");
	    if (p.pd.cliente.equals("Cliente local")) html.append("\twindow.JsDevice.JsDialogo_normal_abierto(\'\', \'" + p.donde + "\',  g_dialogo_abierto_cual);\n");
	    html.append("\tvar menu = document.getElementById(\'dialogo_registro_menu\');\n" +
			"\tmenu.style.display=\'block\';\n" +
			"\tmenu.scrollTop = 0;\n" +
			"}\n" +
			"\n\n" +
			"function poner_valor_fecha(valor, dia_semana, pos) {\n" +
			"\tdocument.getElementById(\'valor_\'+pos).innerHTML = valor;\n" +
			"}\n" +
			"\n\n" +
			"</script>\n" + "\n\n");


	    String donde_llego = "";
	    // Relación con otro registro desde el origen
	    if (c.f_res.nivel > 1 && c.f_res.relacionado[c.f_res.nivel]) {
		donde_llego = "<font size=\'-1\'>" + c.f_res.tabla_pre[c.f_res.nivel-1] + ": " + "</font>" + "<font size=\'-1\' color=\'#ffbc5e\'>" + c.f_res.reg_pre[c.f_res.nivel-1] + "</font>" + " <font size=\'-1\'> --></font>" + "<br>";
	    }

	    String texto_buscado = "";
	    if (!c.f_res.buscar.equals("") && c.f_ba.condicion_modular.equals("")) texto_buscado = "<span class=\'resaltado_arriba\'>" + c.f_res.buscar + "</span><br>";

	    c.f_res.condi[c.f_res.nivel] = c.g.url_decodificar(c.f_res.condi[c.f_res.nivel]);
	    sql = "SELECT rowid AS jesusid, * FROM tabla_" + c.f_res.tabla_id[c.f_res.nivel] + " WHERE (jesusid=\'" + c.f_res.reg_id[c.f_res.nivel] + "\')";
	    D.debug(p.ci(), "#jesusloco", "Ver un registro. <b>SQL:</b> " + sql + ". " + D.variables_debug(p.c()));
	    regs = Ser.bd.sql_res(p.c(), sql);
	    D.debug(p.ci(), "#jesusloco", "Ver un registro. <b>Total resultados:</b> " + regs.getCount() + ". <b>SQL:</b> " + sql);
	    if (regs.getCount() != 1) { regs.close(); return A.aaa.atras(p.c()); }
	    regs.moveToFirst();
	    c.f_res.reg_id[c.f_res.nivel] = regs.getString(regs.getColumnIndex("jesusid"));
	    c.f_res.reg_id_vengo[c.f_res.nivel] = c.f_res.reg_id[c.f_res.nivel];

	    String pre;
	    if (c.operaciones.operacion.equals("Registro añadir")) {
		pre = c.g.lg(p.c(), "Registro_nuevo");
	    } else {
		D.debug(p.ci(), "", D.variables_debug(p.c()));
		pre = Campos.registro_presentador(p.c(), c.f_res.tabla_id[c.f_res.nivel], c.f_res.reg_id[c.f_res.nivel]);
	    }

	    String entre_parentesis = "";
	    if (c.f_res.resultados[c.f_res.nivel] > 1 && !c.operaciones.operacion.equals("Registro añadir")) entre_parentesis = " <span style=\'display:inline;white-space:nowrap;\'>(" + (c.f_res.reg_punt[c.f_res.nivel]+1) + " - <font style=\'font-size:80%\'>" + c.f_res.resultados[c.f_res.nivel] + "</font>)</span>\n";
	    if (pre.length() > 30) pre = pre.substring(0, 30) + "...";		// Los nombres largos agrandan demasiado el título

	    String titulo = texto_buscado + donde_llego;
	    String pre_escapado = c.g.html_escape(pre);
	    html.append(c.pant.cab(p.c(), titulo + "<b><font color=\'#ffffff\'>" + c.g.url_decodificar(c.f_res.tabla_pre[c.f_res.nivel]) + ":</font></b>", pre_escapado + entre_parentesis, ",menu,buscar_en_tabla,submenu_res,resultados,", true));
	    
	    c.f_res.reg_pre[c.f_res.nivel] = pre_escapado;

	    // Ayuda del scroll horizontal si hay más de un registro
	    if (p.pd.cliente.equals("Cliente local") && c.f_res.resultados[c.f_res.nivel] > 1) {
		html.append(c.g.ayuda_popup(p.c(), "finger_scroll_h", c.g.lg(p.c(), "finger_scroll_h"), 3, true));
	    }

	    if (c.operaciones.operacion.equals("Registro añadir")) {
		html.append(c.g.ayuda_popup(p.c(), "Registro_nuevo_ayuda", c.g.lg(p.c(), "Registro_nuevo_ayuda"), 0, true));
	    } else {
		html.append(c.g.ayuda_popup(p.c(), "Ayuda_pulse", c.g.lg(p.c(), "Ayuda_pulse"), 0, true));
	    }

	    // Los gráficos de menú y favoritos
	    favoritos = "favorito_gris.png";
	    if (regs.getString(regs.getColumnIndex("etiquetas")).contains("[**Favoritos**]")) favoritos = "favorito.png";
	    html.append("\n" +
			"<table align='center' cellpadding=10><tr>\n" +
			subpantalla_flechas_registro(p.c()));

	    // Botón del filtro negro si hay condición modular
	    if (!c.f_ba.condicion_modular.equals("")) {
		if (c.f_res.nivel == 1) {
		    html.append("<td><img src=\'graficos/filtro_negro.png\' style=\'width:1.4em\'onClick=\'peticion(\"BA. Pantalla form" + ".XXUIUXX." + "evento" + ".==." + "Pulsación icono EMBUDO NEGRO BA" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")\'" + " class=\'tr_boton\'></td>\n");
		}
	    }

	    // Para marcarlo en checkbox o dejar de estarlo
	    String img_siempre = "checkbox_off_negro.png";
	    if (regs.getString(regs.getColumnIndex("etiquetas")).contains("[**Checkbox_checked**]")) {
		img_siempre = "checkbox_on_negro.png";
	    }
	    html.append("<td style=\'cursor:pointer\' onClick=\'peticion(\"" + "Etiqueta favorito" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación icono FAVORITO" + ".XXUIUXX." + "proCorto" + ".==." + "true" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")\'><img id=\'favorito\' src=\'graficos/" + favoritos + "\' style=\'width:1.5em;cursor:pointer\'></td>\n" +
		"<td style=\'cursor:pointer\' onClick=\'peticion(\"" + "Checkbox check" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación CHECKBOX en registro" + ".XXUIUXX." + "proCorto" + ".==." + "true" + ".XXUIUXX." + "reg_id" + ".==." + c.f_res.reg_id[c.f_res.nivel] + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")\'><img id=\'checkbox_" + c.f_res.reg_id[c.f_res.nivel] + "\' src=\'graficos/" + img_siempre + "\' style=\'width:1.2em;padding-top:0.1em;cursor:pointer\'></td>\n" +
		"</tr></table>\n\n\n");

	    // Las etiquetas del registro si las hay
	    if (!regs.getString(regs.getColumnIndex("etiquetas")).equals("") && !(regs.getString(regs.getColumnIndex("etiquetas")).equals("[**Favoritos**]"))) {
		String[] etiquetas = regs.getString(regs.getColumnIndex("etiquetas")).split("\\]\\[");
		D.debug(p.ci(), "#eti99", "<b>Etiquetas:</b> " + regs.getString(regs.getColumnIndex("etiquetas")) + ". <b>Etiquetas número:</b> " + etiquetas.length);
		html.append("<table align=\'center\' cellspacing=\'3\' cellpadding=\'6\' width=\'" + c.g.ancho_maximo(p.c()) + "%\'><tr>\n");
		html.append("<td>");
		int cont = 0;
		for (String etiqueta : etiquetas) {
		    D.debug(p.ci(), "#eti99", "<b>Etiqueta:</b> " + etiqueta);
		    etiqueta = etiqueta.replace("[", "");
		    etiqueta = etiqueta.replace("]", "");
        
		    // No ponemos favoritos ni el checkbox como una etiqueta más
		    if (!etiqueta.equals("**Favoritos**") && !etiqueta.equals("**Checkbox_checked**")) {
			html.append("<span id=\'etiqueta_" + cont + "\' style=\'display:inline-block;cursor:pointer\'>\n" +
				    "<table cellpadding=\'0\' cellspacing=\'0\'>\n" +
				    "<tr><td class=\'etiqueta\'>" + etiqueta + "</td><td class=\'etiqueta\' onClick=\'peticion(\"" + "Etiqueta quitar" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación icono FAVORITO" + ".XXUIUXX." + "proCorto" + ".==." + "true" + ".XXUIUXX." + "etiqueta" + ".==." + etiqueta + ".XXUIUXX." + "etiqueta_id" + ".==." + cont + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")\'>&nbsp;&nbsp;x&nbsp;" + "</td></tr>\n" +
				    "</table></span>&nbsp;\n");
		    }
		    cont++;
		}
		html.append("</td></tr></table><br>");
	    }

	    // Vaciamos los archivos del registro
	    c.f_res.reg_archivos.clear();
	    c.f_res.reg_archivos_path.clear();
	    c.f_res.reg_archivos_tipo.clear();
	    D.debug(p.ci(), "#memos_ver", "Tabla ID: " + c.f_res.tabla_id[c.f_res.nivel]);
	    D.debug(p.ci(), "#memos_ver", "Registro ID: " + c.f_res.reg_id[c.f_res.nivel]);

	    // Business. Botón para ir a la pantalla de la empresa del cliente
	    if (Ser.bd.BD_tipo(p.c(), c.bd_id_activa).equals("business")) {
		if (c.f_res.tabla_id[c.f_res.nivel].equals("Customers") && !regs.getString(regs.getColumnIndex("customer_id")).equals("")) {
		    ArrayList<String> lista_botones = new ArrayList<>();
		    lista_botones.add("<td valign=\'middle\' class=\'boton b_tablas\' onClick=\'peticion(\"EMPRESA. Pantalla menu old" + ".XXUIUXX." + "evento" + ".==." + "Pulsación botón Pantalla business menu" + ".XXUIUXX." + "reg_id" + ".==." + c.f_res.reg_id[c.f_res.nivel] + ".XXUIUXX." + "reset" + ".==." + "true" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")\'><table align=\'center\'><tr><td align=\'center\' style=\'width:1.4em\'><img src=\'graficos/business.png\' style=\'width:1.3em\'></td><td class=\'b_interior_bl\' align=\'center\'>Empresa</td></tr></table>\n");
		    html.append(c.g.tabla_html_botones(p.c(), 80, lista_botones, 1, 5, "Botones menú Empresa cliente"));
		    html.append("<hr>");
		}
	    }
	    D.debug(p.ci(), "#business", "<b>Es business:</b> " + Ser.bd.BD_memo(p.c(), "BD_business"));


	    ArrayList<Campo> campos;
	    campos = c.tb.tabla_des_get_datos(p.c(), c.f_res.tabla_id[c.f_res.nivel]);
	    Registro_info r = new Registro_info();
	    r.tabla_id = c.f_res.tabla_id[c.f_res.nivel];
	    r.tabla_pre = c.f_res.tabla_pre[c.f_res.nivel];
	    r.campo = campos;
	    r.reg = regs;
	    r.reg_punt = c.f_res.listado_punt[c.f_res.nivel] + aux_count-1;
	    r.ancho_total = 96;
	    if (Device.pantalla_orientacion(p.c()).equals("vertical")) {
		r.ancho_total = 96;
	    }

	    html.append(new Registro().subpantalla_registro_uno(p.c(), r));
	    html.append("<div id=\'dialogo_registro_menu\' class=\'dialogo_fondo\' onClick=\'fg_dialogos_cerrar(0, \"" + p.donde + "\")\'>\n" + dialogo_sup_dcha_menu_registro(p.c()) + "<br><br>\n</div>\n");

	    // Diálogo Ir A en Resultados también
	    html.append(new Resultados().dialogo_ir_a_resultados(p.c(), "registro"));

	    // Añadir registro
	    html.append("<br><br>");
	    ArrayList<String> lista_botones = new ArrayList<>();
	    if (c.operaciones.operacion.equals("Registro añadir")) {
		// Sólo si el registro es nuevo
		if (!Cli.tabla_id_relacion_origen.equals("")) {					// Podemos venir de campo relacionado
		    lista_botones.add("<td valign=\'middle\' class=\'boton b_azul\' onClick=\'peticion(\"Anadir registro" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación botón AÑADIR REGISTRO RELACIONADO" + ".XXUIUXX." + "tabla_id" + ".==." + c.f_res.tabla_id[c.f_res.nivel] + ".XXUIUXX." + "modo" + ".==." + "relacionado" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")\'><table align=\'center\' width=\'100%\'><tr><td align=\'center\' style=\'width:1.6em\'><img src=\'graficos/anadir_relaciones_blanco.png\' style=\'width:1.3em\'></td><td class=\'b_azul\' align=\'center\'>" + c.g.lg(p.c(), "anadir_registro_relacionado") + "</td></tr></table></td>\n");
		    lista_botones.add("<td>&nbsp;</td>");
		}

		String orientacion_horizontal = "false";
		if (Device.pantalla_orientacion(p.c()).equals("horizontal")) {
		    orientacion_horizontal = "true";
		}

		html.append(c.g.tabla_html_botones(p.c(), 80, lista_botones, 1, 5, "Botones añadir registro"));
	    }


	    D.debug(p.ci(), "", "<b>Cierro</b> el cursor reg");
	    regs.close();
	    D.debug(p.ci(), "", "<u>SALIENDO</u>. <b>HTML tamaño:</b> " + html.length());

	    return html.toString() + c.g.boton_flotante_anadir_reg(p.c(), true);

	} catch (Exception e) {
	    D.error_Exception(p.c(), e, false);
	}

	return "";
    }

    static int registro_anadir(P p, String tabla_id, String pre) {
	// Añadimos un nuevo registro y devolvemos su ID

	p.donde("Registro (registro_anadir)");
	Cli c = Ser.cli[p.pd.cid];

	int id = 0;
	String columnas = "";
	String valores = "";
	String defecto;
	try {
	    D.debug(p.ci(), "#add", "Añadimos un nuevo registro. <b>Tabla ID:</b> " + tabla_id + ". <b>Tabla presentador:</b> " + pre + ". <b>Var.tabla_id_relacion_origen:</b> " + Cli.tabla_id_relacion_origen);

	    // Campos
	    String sql = "SELECT * FROM tabla_" + tabla_id + "_des WHERE (presentador != \'\') AND (usar=\'true\')";
	    Cursor regs = Ser.bd.sql_res(p.c(), sql);
	    while (regs.moveToNext()) {
		String campo_id = regs.getString(regs.getColumnIndex("campo"));
		columnas = columnas + ", " + campo_id;
		defecto = "\'\'";
		if (!(regs.getString(regs.getColumnIndex("valor_defecto")) == null) && !regs.getString(regs.getColumnIndex("valor_defecto")).equals("")) {
		    defecto = "\'" + Ser.bd.BDst(p.c(), regs.getString(regs.getColumnIndex("valor_defecto"))) + "\'";
		    D.debug(p.ci(), "", "<b>Campo ID tratando:</b> " + campo_id + ". <b>Valor por defecto:</b> " + defecto);
		}

		// Si es de tipo entero y siguiente es true coge el mayor valor y le suma uno
		if (regs.getString(regs.getColumnIndex("tipo")).equals("entero")) {
		    if (regs.getString(regs.getColumnIndex("siguiente")).equals("true")) {
			int mayor = 0;
			String sql_mayor = "SELECT max(" + campo_id + ") AS mayor FROM tabla_" + tabla_id + " WHERE (" + campo_id + "!=\'\')";
			Cursor regs2 = Ser.bd.sql_res(p.c(), sql_mayor);
			if (!(regs2 == null)) {
			    regs2.moveToFirst();
			    mayor = regs2.getInt(0);		// Posición en el cursor
			    D.debug(p.ci(), "", "<b>Campo ID tratando:</b> " + campo_id + ". <b>Mayor antes de añadir:</b> " + mayor + ". <b>SQL:</b> " + sql_mayor);
			    regs2.close();
			}
			mayor = mayor + 1;
			defecto = "\'" + mayor + "\'";
		    }
		}

		// Hay una tabla origen así que buscamos si el campo a añadir tiene alguna relación con el campo origen
		if (!Cli.tabla_id_relacion_origen.equals("")) {			// Porque lo añadimos desde una tabla relacionada
		    String sql_rel_ori = "SELECT * FROM tabla_" + Cli.tabla_id_relacion_origen + " WHERE (rowid=\'" + Cli.reg_id_relacion_origen + "\')";
		    Cursor regs_relacion_origen = Ser.bd.sql_res(p.c(), sql_rel_ori);
		    regs_relacion_origen.moveToFirst();
		    String sql1 = "SELECT * FROM tablas_relaciones WHERE (tabla1_id=\'" + tabla_id + "\') AND (campo1_id=\'" + campo_id + "\') AND (tabla2_id=\'" + Cli.tabla_id_relacion_origen + "\')";
		    D.debug(p.ci(), "", "Vengo de tabla relacionada. <b>Tabla ID donde añado:</b> " + tabla_id + ". <b>Campo ID tratando del registro añadido:</b> " + campo_id + ". <b>SQL_rel_ori:</b> " + sql_rel_ori + ". <b>SQL 1:</b> " + sql1);
		    Cursor regs_relacion_tablas_1 = Ser.bd.sql_res(p.c(), sql1);
		    String informe = "";
		    while (regs_relacion_tablas_1.moveToNext()) {
			D.debug(p.ci(), "", "Tabla relacionada 1. <b>Campo2 ID:</b> " + regs_relacion_tablas_1.getString(regs_relacion_tablas_1.getColumnIndex("campo2_id")));
			defecto = "\'" + Ser.bd.BDst(p.c(), regs_relacion_origen.getString(regs_relacion_origen.getColumnIndex(regs_relacion_tablas_1.getString(regs_relacion_tablas_1.getColumnIndex("campo2_id"))))) + "\'";
			informe = "Encontrado_1";
		    }
		    regs_relacion_tablas_1.close();

		    String sql2 = "SELECT * FROM tablas_relaciones WHERE (tabla2_id=\'" + tabla_id + "\') AND (campo2_id=\'" + campo_id + "\') AND (tabla1_id=\'" + Cli.tabla_id_relacion_origen + "\')";
		    D.debug(p.ci(), "", "Vengo de tabla relacionada. <b>Tabla ID donde añado:</b> " + tabla_id + ". <b>Campo ID tratando del registro anadido:</b> " + campo_id + ". <b>SQL_rel_ori:</b> " + sql_rel_ori + ". <b>SQL 2:</b> " + sql2);
		    Cursor regs_relacion_tablas_2 = Ser.bd.sql_res(p.c(), sql2);
		    while (regs_relacion_tablas_2.moveToNext()) {
			D.debug(p.ci(), "", "Tabla relacionada 2. <b>Campo1 ID:</b> " + regs_relacion_tablas_2.getString(regs_relacion_tablas_2.getColumnIndex("campo1_id")));
			defecto = "\'" + Ser.bd.BDst(p.c(), regs_relacion_origen.getString(regs_relacion_origen.getColumnIndex(regs_relacion_tablas_2.getString(regs_relacion_tablas_2.getColumnIndex("campo1_id"))))) + "\'";
			informe = informe + "Encontrado_2";
		    }
		    regs_relacion_tablas_2.close();
		    regs_relacion_origen.close();
		    D.debug(p.ci(), "", "Vengo de un registro relacionado. <b>Var.tabla_id_relacion_origen:</b> " + Cli.tabla_id_relacion_origen + ". <b>Campo ID tratando:</b> " + campo_id + ". <b>Campo valor:</b> " + defecto + ". <b>SQL 1:</b> " + sql1 + ". <b>SQL 2:</b> " + sql2 + ". <b>Informe:</b> " + informe);
		}

		// Acumulo los campos y valores
		valores = valores + ", " + defecto;
	    }
	    regs.close();

	    // Añadimos el registro con una marca temporal en etiquetas para luego recuperar el ID al hacer la consulta
	    String etiqueta = "" + (Fecha.timestamp() + c.g.randInt(0, 9999999));

	    String sql_anadir = "INSERT INTO tabla_" + tabla_id + " (etiquetas" + columnas + ") VALUES (\'" + etiqueta + "\'" + valores + ")";
	    D.debug(p.ci(), "#anadir", "<b>Inserto el nuevo registro</b>: " + sql_anadir);
	    Ser.bd.sql(p.c(), sql_anadir);

	    // Cargamos el registro recién añadido
	    sql = "SELECT rowid AS jesusid, * FROM tabla_" + tabla_id + " WHERE etiquetas=\'" + etiqueta + "\'";
	    regs = Ser.bd.sql_res(p.c(), sql);
	    regs.moveToFirst();
	    id = regs.getInt(regs.getColumnIndex("jesusid"));
	    D.debug(p.ci(), "#anadir", "Total: " + regs.getCount() + ". Rowid: " + id + ". SQL: " + sql);

	    // Borramos la marca de las etiquetas
	    sql = "UPDATE tabla_" + tabla_id + " SET etiquetas=\'\' WHERE etiquetas=\'" + etiqueta + "\'";
	    Ser.bd.sql(p.c(), sql);
	    regs.close();

	    return id;
	} catch (Exception e) {
	    D.error_Exception(p.c(), e, false, "Error al añadir un registro");
	}

	
	return (Integer)null;
    }

    String registro_anadir_pre(P p, String tabla_id_ultima) {
	// Desde donde llamamos conocemos la tabla así que sólo la pasamos como parámetro

	p.donde("Registro (registro_anadir_pre)");
	Cli c = Ser.cli[p.pd.cid];

	try {
	    D.debug(p.ci(), "#anadir", "<u>ENTRANDO</u>. <b>Tabla ID:</b> " + tabla_id_ultima);
	    c.f_res.ini(p.c());
	    c.f_ba.ini();

	    // Cargamos el presentador de la tabla
	    Tabla tabla = c.tb.tabla_datos(p.c(), tabla_id_ultima);
	    String pre = tabla.presentador;

	    // Si la tabla no tiene campos no añadimos nada
	    if (c.tb.tabla_tiene_campos(p.c(), tabla_id_ultima)) {

		int reg_id = registro_anadir(p.c(), tabla_id_ultima, pre);
		D.debug(p.ci(), "#anadir", "<b>ID del registro añadido:</b> " + reg_id);
		if (c.f_res.resultados[c.f_res.nivel] == 0) c.f_res.resultados[c.f_res.nivel] = 1;
		c.f_res.reg_id[c.f_res.nivel] = reg_id + "";
		c.operaciones.operacion = "Registro añadir";
		
		c.f_res.tabla_id[c.f_res.nivel] = tabla_id_ultima;
		c.f_res.bd_id_ultima = c.bd_id_activa;
		c.f_res.tabla_id_ultima = tabla_id_ultima;
		
		c.f_res.tabla_pre[c.f_res.nivel] = c.g.url_codificar(pre);

		D.debug_evento(p.ci(), "Llegamos aquí. Petición iniciada por Java", "Java");

		p.pd.variables = "";
		D.debug(p.ci(), "#busto4 #resver22", "<u>AÑADIENDO</u>. " + D.variables_debug(p.c()));
		return new Resultados().resultados_ver(p.c());

	    } else {
		String ap = c.g.dialogo_alerta(p.c(), c.g.lg(p.c(), "tabla") + ": " + pre, c.g.lg(p.c(), "tabla_sin_campos") + ".");
		return ap;
	    }
	} catch (Exception e) {
	    D.error_Exception(p.c(), e, false);
	}

	return "";
    }

    String registro_borrar(P p) {
	// Se borra el registro en curso después de preguntar

	p.donde("Resgistro (registro_borrar)");
	Cli c = Ser.cli[p.pd.cid];

	D.debug(p.ci(), "#borro", "<u>ENTRANDO</u>" + c.res_debug(p.c()));

	// La funcionalidad puede estar restringida
	if (c.g.memo("ui_funcionalidad_registro_borrar", "true").equals("false")) return "ALERTA:" + c.g.lg(p.c(), "Operacion_restringida_ajustable");

	try {

	    if (c.p_dialogo_confirmar == null) {
		AA.aa.jrun(p.c(), "dialogo_confirmar_mostrar(\'" + c.g.lg(p.c(), "Registro_borrar_pregunta") + "\');");
		c.p_dialogo_confirmar = p.c();
	    } else {
		p = c.p_dialogo_confirmar.c();
		c.p_dialogo_confirmar = null;

		c.pant.dialogo_normal_abierto_set(p.c(), false);
		D.debug(p.ci(), "#ma", "<b>Menú abierto:</b> false");


		String sql = "SELECT * FROM tabla_" + c.f_res.tabla_id[c.f_res.nivel] + " WHERE (rowid=\'" + c.f_res.reg_id[c.f_res.nivel] + "\')";
		Cursor tabla = Ser.bd.sql_res(p.c(), sql);

		int filas = tabla.getCount();
		tabla.close();
		D.debug(p.ci(), "#borro", "<b>ID del registro a borrar:</b> " + c.f_res.reg_id[c.f_res.nivel] + ". <b>Registros con ese ID:</b> " + filas);

		// Sólo se borra si el registro sigue existiendo
		if (filas == 1) {

		    sql = "DELETE FROM tabla_" + c.f_res.tabla_id[c.f_res.nivel] + " WHERE (rowid=\'" + c.f_res.reg_id[c.f_res.nivel] + "\')";
		    D.debug(p.ci(), "#borro", "<b>SQL:</b> " + sql);
		    Ser.bd.sql(p.c(), sql);
			
		    // Reescribimos el número de registros de la tabla
		    Cursor cuenta = Ser.bd.sql_res(p.c(), "SELECT * FROM tabla_" + c.f_res.tabla_id[c.f_res.nivel]);
		    sql = "UPDATE tablas SET registros=\'" + cuenta.getCount() + "\' WHERE tabla_id=\'" + c.f_res.tabla_id[c.f_res.nivel] + "\'";
		    cuenta.close();
		    Ser.bd.sql(p.c(), sql);

		    // Luego borramos ese registro de los visitados
		    sql = "DELETE FROM reg_visitados WHERE (bd_id=\'" + c.bd_id_trabajo + "\') AND (tabla_id=\'" + c.f_res.tabla_id[c.f_res.nivel] + "\') AND (reg_id=\'" + c.f_res.reg_id[c.f_res.nivel] + "\')";
		    D.debug(p.ci(), "#historial", "Borro el registro de los visitados. <b>SQL:</b> " + sql);
		    Ser.bd_sys.sql(p.c(), sql);

		    c.f_res.reg_id[c.f_res.nivel] = "";
		    c.f_res.reg_punt[c.f_res.nivel] = 0;

		    c.f_res.cambios = true;
		    Ser.bd.BD_modificacion_timestamp(p.c());

		    A.aaa.memoria_quitar_ultimo(p.c());
		    p.pd.variables = "";

		    String tb = new Resultados().resultados_ver(p.c());
		    return tb;
		}
	    }
	} catch (Exception e) {
	    D.error_Exception(p.c(), e, false, "Error al borrar un registros");
	}
	return "";
    }

    String registro_clonar(P p) {
	// Se clona el registro en curso y nos situamos en el clonado

	p.donde("Registro (registro_clonar)");
	Cli c = Ser.cli[p.pd.cid];

	try {
	    String reg_id_original = c.f_res.reg_id[c.f_res.nivel];
	    if (!reg_id_original.equals("")) {

		// Creamos la tabla temporal con el registro original
		String tabla_temporal = "tmp_" + (int)(Math.random() * 1000);
		String sql = "CREATE TEMPORARY TABLE " + tabla_temporal + " AS SELECT * FROM tabla_" + c.f_res.tabla_id[c.f_res.nivel] + " WHERE rowid=\'" + reg_id_original + "\'";
		Ser.bd.sql(p.c(), sql);
		D.debug(p.ci(), "#clonar", "<b>Tabla temporal:</b>: " + tabla_temporal + ". <b>ID del registro original:</b> " + reg_id_original);

		// Duplicamos el registro original según la tabla temporal
		sql = "INSERT INTO tabla_" + c.f_res.tabla_id[c.f_res.nivel] + " SELECT * FROM " + tabla_temporal;
		Ser.bd.sql(p.c(), sql);

		// Capturamos el rowid del último registro insertado
		sql = "SELECT last_insert_rowid() AS last_reg_rowid FROM tabla_" + c.f_res.tabla_id[c.f_res.nivel];
		Cursor rs = Ser.bd.sql_res(p.c(), sql);
		rs.moveToFirst();
		int nuevo_rowid = rs.getInt(rs.getColumnIndex("last_reg_rowid"));
		rs.close();

		// Borramos la tabla temporal
		sql = "DROP TABLE IF EXISTS " + tabla_temporal;
		Ser.bd.sql(p.c(), sql);

		// Actualizamos el rowid en el listado y cambiamos a "Registro a\u00f1adir"
		c.f_res.reg_id[c.f_res.nivel] = nuevo_rowid + "";
		c.f_res.reg_punt[c.f_res.nivel] = 0;
		c.operaciones.operacion = "Registro a\u00f1adir";
		c.f_res.resultados[c.f_res.nivel] = 1;

		p.pd.variables = "peticion.==.Resultados: Ver" + ".XXUIUXX." + "evento" + ".==." + "*JAVA. Ir al registro clonado" + ".XXUIUXX." + "donde" + ".==." + p.donde;
		return new SO().peticion(p.c());
	    }	    
	} catch (Exception e) {
	    D.error_Exception(p.c(), e, false, "Error al Clonar");
	}
	return "";
    }

    String registros_borrar(P p) {
	// Se borran todos los registros del listado después de preguntar

	p.donde("Registro (registros_borrar)");
	Cli c = Ser.cli[p.pd.cid];

	D.debug(p.ci(), "", "<u>ENTRANDO</u>", new String[0]);
	String ap = "";
	
	// La funcionalidad puede estar restringida
	if (c.g.memo("ui_funcionalidad_tabla_borrar", "true").equals("false")) return "ALERTA:" + c.g.lg(p.c(), "Operacion_restringida_ajustable");

	try {

	    if (c.p_dialogo_confirmar == null) {
		AA.aa.jrun(p.c(), "dialogo_confirmar_mostrar(\'" + c.g.lg(p.c(), "Registros_borrar") + ": <b>" + c.f_res.resultados[c.f_res.nivel] + "</b><br><br>" + c.g.lg(p.c(), "Desea_continuar") + "\')");
		c.p_dialogo_confirmar = p.c();
	    } else {
		p = c.p_dialogo_confirmar.c();
		c.p_dialogo_confirmar = null;
		c.pant.dialogo_normal_abierto_set(p.c(), false);
		c.g.decir(p.c(), "", false);

		D.debug(p.ci(), "", "<b>Condición de los registros a borrar:</b> " + c.f_res.condi[c.f_res.nivel]);
		String sql = "DELETE FROM tabla_" + c.f_res.tabla_id[c.f_res.nivel] + " WHERE " + c.f_res.condi[c.f_res.nivel];
		D.debug(p.ci(), "", "<b>SQL:</b> " + sql);
		Ser.bd.sql(p.c(), sql);

			    
		// Reescribimos el número de registros de la tabla
		Cursor cuenta = Ser.bd.sql_res(p.c(), "SELECT * FROM tabla_" + c.f_res.tabla_id[c.f_res.nivel]);
		sql = "UPDATE tablas SET registros=\'" + cuenta.getCount() + "\' WHERE tabla_id=\'" + c.f_res.tabla_id[c.f_res.nivel] + "\'";
		cuenta.close();
		Ser.bd.sql(p.c(), sql);

		c.f_res.cambios = true;
		Ser.bd.BD_modificacion_timestamp(p.c());
		A.aaa.memoria_quitar_ultimo(p.c());
		p.pd.variables = "";
		ap = new Resultados().resultados_ver(p.c());
	    }
	} catch (Exception e) {
	    D.error_Exception(p.c(), e, false);
	}
	return ap; 
    }

    String subpantalla_flechas_registro(P p) {
	// Botones para avanzar al registro anterior o siguiente

	p.donde("Registro (subpantalla_flechas_registro)");
	Cli c = Ser.cli[p.pd.cid];

	D.debug(p.ci(), "#flechareg", "<u>ENTRANDO</u>. " + D.variables_debug(p.c()));
	String html = "";

	try {
	    if (c.f_res.resultados[c.f_res.nivel] <= 1 || c.operaciones.operacion.equals("Registro añadir")) {
		return html;
	    }

	    String fd = "hidden";
	    if (c.f_res.reg_punt[c.f_res.nivel] > 0) fd = "visible";
	    D.debug(p.ci(), "#flechareg", "c.res.listado_punt[c.res.nivel]: " + c.f_res.listado_punt[c.f_res.nivel] + ". c.res.resultados[c.res.nivel]: " + c.f_res.resultados[c.f_res.nivel]);
	    
	    String fi = "hidden";
	    if (c.f_res.reg_punt[c.f_res.nivel] < c.f_res.resultados[c.f_res.nivel]-1 && c.f_res.listado_punt[c.f_res.nivel] > -1) fi = "visible";

	    html = "<td valign=\'middle\' style=\'cursor:pointer;visibility:" + fd + "\' onClick=\'peticion(\"" + "Resultados pagina" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación flecha" + ".XXUIUXX." + "dire" + ".==." + "-1" + ".XXUIUXX." + "random" + ".==." + Math.random() + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")\'><img src=\'graficos/flecha_izq_boton.png\' style=\'width:1.5em\'></td>\n" +
		"<td style=\'width:1.5em;cursor:pointer\' valign=\'top\' align=\'center\' onClick=\'f_dialogo_ir_a_resultados_ver()\'><img src=\'graficos/menu_ir_a.png\' style=\'width:1.5em\'></td>\n" +
		"<td valign=\'middle\' style=\'cursor:pointer;visibility:" + fi + "\' onClick=\'peticion(\"" + "Resultados pagina" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación botón FLECHA ADELANTE" + ".XXUIUXX." + "dire" + ".==." + "1" + ".XXUIUXX." + "random" + ".==." + Math.random() + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")\'><img src=\'graficos/flecha_dcha_boton.png\' style=\'width:1.5em\'></td>\n";
	} catch (Exception e) {
	    D.error_Exception(p.c(), e, false);
	}

	return html;
    }

    String subpantalla_registro_listado(P p, Registro_info r) {
	// Muestra un registro enmarcado dentro de un listado de resultados

	p.donde("Registro (subpantalla_registro_listado)");
	Cli c = Ser.cli[p.pd.cid];

	StringBuilder html = new StringBuilder();
	Campo campo;
	String dato;
	String entrecomillado;

	int reg_id = r.reg.getInt(r.reg.getColumnIndex("jesusid"));
	D.debug(p.ci(), "#check8", "<u>ENTRANDO</u>. <b>Tabla ID:</b> " + r.tabla_id + ". <b>Reg ID in:</b> " + reg_id + ". <b>Checkboxes:</b> " + c.g.memo("checkboxes_listado_ver"));

	// Cargamos el presentador
	Tabla tabla = c.tb.tabla_datos(p.c(), r.tabla_id);
	String pre = Campos.registro_presentador(p.c(), r.tabla_id, reg_id + "");
	int max = 70;

	if (Device.pantalla_orientacion(p.c()).equals("horizontal")) {
	    max = 110;
	}
	if (pre.length() > max) pre = pre.substring(0, max) + "...";

	if (p.pd.cliente.equals("Cliente web")) pre = c.g.html_escape(pre);

	// Puede estar la opción de los checkbox oculta
	String checkbox_estilo = c.g.memo("checkboxes_listado_ver", "false").equals("true") ? "" : ";display:none";

	String img_siempre = "checkbox_off_negro.png";
	if (r.reg.getString(r.reg.getColumnIndex("etiquetas")).contains("[**Checkbox_checked**]")) {
	    tabla.color_fondo = Ser.COLOR_FONDO_CHECKED;
	    img_siempre = "checkbox_on_negro.png";
	}
        
	html.append("<table width=\'" + 96 + "%\' style=\'table-layout:fixed;\' cellpading=0 cellspacing=0>");
	html.append("<tr><td>");

	String id_boton = "boton_reg_" + reg_id;


	html.append("<span id=\'ancla_" + r.reg_id + "\'></span><table cellpading=0 cellspacing=0 width=\'100%\'><tr><td class=\'boton\' id=\'" + id_boton + "\' bgcolor=\'" + tabla.color_fondo + "\'>\n" +
		    "<table align=\'center\' width=\'100%\' cellpadding=3 cellspacing=0>\n" +
		    "<tr>\n" +
		    "<td width=\'10%\' style=\'color:#dddddd;font-size:0.6em;\'>" + (r.reg_punt+1) + "</td>\n" +
		    "<td width=\'100%\' align=\'center\'" +
		    "onClick=\'" + "peticion(\"" + "Resultados: Ver" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación botón REGISTRO VER en un listado de resultados" + ".XXUIUXX." + "origen" + ".==." + "listado" + ".XXUIUXX." + "reg_id" + ".==." + reg_id + ".XXUIUXX." + "reg_pre" + ".==." + c.g.url_codificar(pre) + ".XXUIUXX." + "reg_punt" + ".==." + r.reg_punt + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")\'" + ">\n" +
		    "<span class=\'letra_blanca\' style=\'color:" + tabla.color_texto + "\'>" + c.g.html_entities(pre) + "</span>\n" +
		    "</td>\n" +
		    // Checkbox
		    "<td style=\'width:2.2em" + checkbox_estilo + "\' align=\'right\' valign=\'middle\' class=\'checkbox_td\' onClick=\'peticion(\"" + "Checkbox check" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación CHECKBOX en listado" + ".XXUIUXX." + "reg_id" + ".==." + reg_id + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")\'>\n");

	html.append("<img id=\'checkbox_" + reg_id + "\' src=\'graficos/" + img_siempre + "\' style=\'width:1.4em\'>\n");

	html.append("</td>\n");

	html.append("</tr></table>\n" +	  		    
		    "</td></tr></table>\n" +
		    "\n\n");

	int i = 1;			// El 0 es el presentador por defecto
	while (i < r.campo.size()) {
	    campo = r.campo.get(i);

	    if (!"true".equals(campo.usar)) {
		i++;
		continue;
	    }
	    if (!("true".equals(campo.listado))) {
		i++;
		continue;
	    }

	    dato = r.reg.getString(r.reg.getColumnIndex(campo.campo_id));
	    if (dato == null) dato = "";
	    D.debug(p.ci(), "#gri #reg112", "<b>Tabla ID:</b> " + r.tabla_id + ". <b>I:</b> " + i + ". <b>Presentador:</b> " + pre + ". <b>Campo pre:</b> " + campo.presentador + ". <b>Campo ID:</b> " + campo.campo_id + ". <b>Dato:</b> " + dato + ". <b>Tipo:</b> " + campo.tipo);

	    if (dato.length() > 150) dato = dato.substring(0, 149) + ".....";

	    if (campo.tipo.equals("fecha")) {
		// El dato está en milisegundos
		if (c.g.cadena_es_entero(dato)) {
		    dato = Fecha.mili2fecha(p.c(), Long.parseLong(dato), c.g.memo("cf_formato_fecha_tipo"));
		} else {
		    dato = "";
		}
	    }

	    entrecomillado = "";
	    if (campo.tipo.equals("ficheros")) {
		html.append(Campos.ver_campo_tipo_archivo(p.c(), r, i));
		entrecomillado = "si";
	    }

	    if (campo.tipo.equals("real")) {
		if (!"".equals(dato)) {
		    dato = Campos.real_a_cadena(p.c(), r.reg.getDouble(r.reg.getColumnIndex(campo.campo_id)), campo.formato, "");
		}
	    }

	    if (campo.tipo.equals("telefono")) {
		html.append(Campos.ver_campo_tipo_telefono(p.c(), i, r));
		entrecomillado = "si";

	    }

	    if (campo.tipo.equals("texto")) {
		html.append(Campos.ver_campo_tipo_texto(p.c(), i, r));
		entrecomillado = "si";
	    }

	    if (campo.tipo.equals("url")) {
		html.append(Campos.ver_campo_tipo_url(p.c(), i, r));
		entrecomillado = "si";
	    }

	    if (entrecomillado.equals("")) {
		html.append("<table class=\'campo\' width=\'100%\' style=\'word-break:break-word;\' cellpadding=0 cellspacing=0><tr><td style=\'word-wrap:break-word;\' valign=\'middle\'>" +
			    "<span class=\'campo_presentador_no_editable\'>" + campo.presentador + ":</span> <span class=\'campo_valor\'>" + dato + "</span>" +
			    "</td></tr></table>\n" +
			    "\n");
	    }
	    i++;
	}

	html.append("</td></tr></table>\n" +	  		    
		    "\n");


	D.debug(p.ci(), "#check8", "<u>SALIENDO</u>. <b>Tabla ID:</b> " + r.tabla_id + ". <b>Reg ID in:</b> " + reg_id + ". <b>Checkboxes:</b> " + c.g.memo("checkboxes_listado_ver"));
	return html.toString();
    }

    StringBuilder subpantalla_registro_uno(P p, Registro_info r) {
	// Visualiza los campos de un registro
	
	p.donde("Registro (subpantalla_registro_uno)");
	Cli c = Ser.cli[p.pd.cid];

	Campo campo_0 = r.campo.get(0);
	long timestamp = Fecha.timestamp();
	StringBuilder html = new StringBuilder();
	Campo campo;

	String dato;

	try {

	    if (c.operaciones.operacion.equals("Registro añadir")) {
		Cli.campos_vacios_ver = true;				// Para añadir no ocultamos ninguno
	    }

	    D.debug(p.ci(), "#jes #regi #vr8", "<u>ENTRANDO</u>. <b>Tabla ID:</b> " + r.tabla_id + ". <b>Tamaño del cursor reg:</b> " + r.reg.getCount() + ". <b>Cliente tipo:</b> " + p.pd.cliente + ". <b>Donde:</b> " + p.donde);

	    String dato_0 = r.reg.getString(r.reg.getColumnIndex(campo_0.campo_id));
	    if (dato_0 == null) dato_0 = "";
	    if ("".equals(dato_0)) dato_0 = c.g.lg(p.c(), "Registro");

	    if ("real".equals(campo_0.tipo)) dato_0 = Campos.real_signo(p.c(), dato_0);
	    if ("fecha".equals(campo_0.tipo)) {
		if (c.g.cadena_es_entero(dato_0)) {
		    dato_0 = Fecha.mili2fecha(p.c(), Long.parseLong(dato_0), c.g.memo("cf_formato_fecha_tipo"));
		} else {
		    dato_0 = "";
		}
	    }

	    if (dato_0.equals("")) dato_0 = c.g.lg(p.c(), "Registro");

	    // Guardamos en el historial la tabla y el id. Si ya existe lo borramos primero
	    String sql_borrado = "DELETE FROM reg_visitados WHERE (bd_id=\'" + c.bd_id_trabajo + "\') AND (tabla_id=\'" + r.tabla_id + "\') AND (reg_id=\'" + r.reg.getString(r.reg.getColumnIndex("jesusid")) + "\')";
	    D.debug(p.ci(), "#historial", "Borramos el registro si está entre los visitados. <b>SQL:</b> " + sql_borrado);
	    Ser.bd_sys.sql(p.c(), sql_borrado);
	    String sql_anadir = "INSERT INTO reg_visitados (bd_id, tabla_id, reg_id) VALUES (\'" + c.bd_id_trabajo + "\', \'" + r.tabla_id + "\', \'" + r.reg.getString(r.reg.getColumnIndex("jesusid")) + "\')";
	    D.debug(p.ci(), "#historial", "Añadimos el recién visitado. <b>SQL:</b> " + sql_anadir);
	    Ser.bd_sys.sql(p.c(), sql_anadir);
	    D.debug(p.ci(), "#historial", "Registros visitados. <b>SQL borrar si visitado:</b> " + sql_borrado + ". <b>SQL añadimos el actual:</b> " + sql_anadir);

	    // Si hay más de 30 borramos el más antiguo
	    Cursor reg_historial = Ser.bd_sys.sql_res(p.c(), "SELECT rowid AS jesusid, * FROM reg_visitados");
	    int total_regs_historial = reg_historial.getCount();
	    D.debug(p.ci(), "#historial", "<b>Registros en historial:</b> " + total_regs_historial);
	    if (total_regs_historial > 0) {
		reg_historial.moveToFirst();
		String primero_jesus = reg_historial.getString(reg_historial.getColumnIndex("jesusid"));
		if (total_regs_historial > 30) {
		    String sql2 = "DELETE FROM reg_visitados WHERE (rowid=\'" + primero_jesus + "\')";
		    Ser.bd_sys.sql(p.c(), sql2);
		}
	    }
	    reg_historial.close();

	    Device.pantalla_orientacion(p.c()).equals("vertical");
	    p.pd.cliente.equals("Cliente web");

	    html.append("<table align=\'center\' width=\'" + 96 + "%\' cellpadding=0 cellspacing=0><tr><td>");

	    D.debug(p.ci(), "#ancla1", "Ancla: " + r.reg_id);

	    String html_relacion;
	    String varios;

	    int i = 0;
	    int campos_vacios = 0;			// Si hay campos vacíos ocultos
	    while (i < r.campo.size()) {
		campo = r.campo.get(i);

		boolean usar = "true".equals(campo.detalle);

		D.debug(p.ci(), "#ttdatos", "<b>Ver un registro. 2</b>. <b>(cursor) reg columnas:</b> " + r.reg.getColumnCount() + ". <b>Registro puntero:</b> " + r.reg_punt + ". <b>i:</b> " + i);

		String dato_oculto = r.reg.getString(r.reg.getColumnIndex(campo.campo_id));
		if (dato_oculto == null) {
		    D.debug(p.ci(), "#error1", "<b>Ver un registro. 2</b>. <b>(cursor) reg columnas:</b> " + r.reg.getColumnCount() + ". <b>Registro puntero:</b> " + r.reg_punt + ". <b>i:</b> " + i);
		    dato_oculto = "";
		}

		if (c.g.memo("campos_vacios_ver", "true").equals("false")) {
		    if (!Cli.campos_vacios_ver && dato_oculto.equals("")) {
			D.debug(p.ci(), "#jes77 #vr11", "Otro motivo");
			campos_vacios = 1;
			usar = false;
		    }
		}

		if (campo.presentador.equals("")) {
		    D.debug(p.ci(), "#jes77 #vr11", "No tiene presentador");
		    usar = false;
		}

		// Es un tipo conocido
		if (!"entero,realentero,fechaarea,ficheros,gps,select,telefono,texto,url".contains(campo.tipo)) {
		    D.debug(p.ci(), "#jes77 #vr11", "No es un tipo conocido");
		    usar = false;
		}

		if (!usar) {
		    i++;
		    continue;
		}
		
		// Campos relacionados con otros
		D.debug(p.ci(), "#rela", "<b>i:</b> " + i + ". <b>Campo presentador:</b> " + campo.presentador + ". <b>Campo tipo:</b> " + campo.tipo);
		if (!campo.relacionado.equals("")) {
		    dato = r.reg.getString(r.reg.getColumnIndex(campo.campo_id));
		    if (dato == null) dato = "";
		    D.debug(p.ci(), "#rela", "Campo: " + campo.campo_id + ". Valor: " + dato);
		    if (!"".equals(dato)) {					// El campo tiene dato y por tanto posibles relaciones
			String sql = "SELECT rowid AS jesusid, * FROM tablas_relaciones WHERE " +
			    "((tabla1_id=\'" + r.tabla_id + "\') AND (campo1_id=\'" + campo.campo_id + "\')) " +
			    "OR " +
			    "((tabla2_id=\'" + r.tabla_id + "\') AND (campo2_id=\'" + campo.campo_id + "\'))";
			Cursor regs_campo = Ser.bd.sql_res(p.c(), sql);
			html_relacion = "";
			while (regs_campo.moveToNext()) {
			    dato = dato.replaceAll("\'", "#comilla_simple#");
			    dato_0 = dato_0.replaceAll("\'", "#comilla_simple#");
			    String tabla1 = regs_campo.getString(regs_campo.getColumnIndex("tabla1_id"));
			    String campo1 = regs_campo.getString(regs_campo.getColumnIndex("campo1_id"));
			    String tabla2 = regs_campo.getString(regs_campo.getColumnIndex("tabla2_id"));
			    String campo2 = regs_campo.getString(regs_campo.getColumnIndex("campo2_id"));

			    // Los dos campos pertenecen a la misma tabla que estoy viendo
			    if (tabla1.equals(r.tabla_id) && tabla2.equals(r.tabla_id)) {
				if (campo.campo_id.equals(campo1)) {
				    // Campos1 -> Campos2
				    html_relacion += "<br><b><font color=\'#7070FF\'>" +
					"<div style=\'display: inline-block;cursor:pointer\' onClick=\'peticion(\"Relación ir" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación enlace RELACION IR" + ".XXUIUXX." + "relacion_id" + ".==." + regs_campo.getString(regs_campo.getColumnIndex("jesusid")) + ".XXUIUXX." + "direccion" + ".==." + "2" + ".XXUIUXX." + "reg_id_origen" + ".==." + r.reg.getString(r.reg.getColumnIndex("jesusid")) + ".XXUIUXX." + "tabla_id_origen" + ".==." + r.tabla_id + ".XXUIUXX." + "campo_id_origen" + ".==." + campo1 + ".XXUIUXX." + "tabla_id_destino" + ".==." + r.tabla_id + ".XXUIUXX." + "campo_id_destino" + ".==." + campo2 + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")\'>" + " --> &darr;:</b> <i>" + c.campos.campo_datos(p.c(), r.tabla_id, campo2).presentador + "</div></i></font>";
				} else {
				    // Campos2 -> Campos1
				    html_relacion += "<br><b><font color=\'#7070FF\'>" +
					"<div style=\'display: inline-block;cursor:pointer\' onClick=\'peticion(\"Relación ir" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación enlace RELACION IR" + ".XXUIUXX." + "relacion_id" + ".==." + regs_campo.getString(regs_campo.getColumnIndex("jesusid")) + ".XXUIUXX." + "direccion" + ".==." + "2" + ".XXUIUXX." + "reg_id_origen" + ".==." + r.reg.getString(r.reg.getColumnIndex("jesusid")) + ".XXUIUXX." + "tabla_id_origen" + ".==." + r.tabla_id + ".XXUIUXX." + "campo_id_origen" + ".==." + campo2 + ".XXUIUXX." + "tabla_id_destino" + ".==." + r.tabla_id + ".XXUIUXX." + "campo_id_destino" + ".==." + campo1 + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")\'>" + " --> &darr;:</b> <i>" + c.campos.campo_datos(p.c(), r.tabla_id, campo1).presentador + "</div></i></font></b>";
				}

			    } else {

				if (tabla1.equals(r.tabla_id)) {
				    // Vamos viendo tabla 1
				    sql = "SELECT rowid AS jesusid, * FROM tablas_relaciones WHERE " +
					"((tabla1_id=\'" + r.tabla_id + "\') AND (campo1_id=\'" + campo.campo_id + "\') AND (tabla2_id=\'" + tabla2 + "\'))";
				    Cursor regs_campo2 = Ser.bd.sql_res(p.c(), sql);
				    int contador = 0;
				    while (regs_campo2.moveToNext()) {
					contador++;
				    }
				    regs_campo2.close();
				    
				    html_relacion += "<br><b><font color=\'#7070FF\'>" +
					"<div style=\'display:inline-block;cursor:pointer\' onClick=\'peticion(\"Relación ir" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación enlace RELACION IR" + ".XXUIUXX." + "relacion_id" + ".==." + regs_campo.getString(regs_campo.getColumnIndex("jesusid")) + ".XXUIUXX." + "direccion" + ".==." + "2" + ".XXUIUXX." + "reg_id_origen" + ".==." + r.reg.getString(r.reg.getColumnIndex("jesusid")) + ".XXUIUXX." + "tabla_id_origen" + ".==." + r.tabla_id + ".XXUIUXX." + "campo_id_origen" + ".==." + campo1 + ".XXUIUXX." + "tabla_id_destino" + ".==." + tabla2 + ".XXUIUXX." + "campo_id_destino" + ".==." + campo2 + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")\'>" +
					" --> " + c.tb.tabla_datos(p.c(), tabla2).presentador;
				    if (contador > 1) {
					html_relacion += ":</b> <i>" + c.campos.campo_datos(p.c(), tabla2, campo2).presentador + "</i>";
				    } else {
					html_relacion += "</b>";
				    }
				    html_relacion += "</div></font>";
				} 
				
				if (tabla2.equals(r.tabla_id)) {
				    // Y ahora tabla 2
				    sql = "SELECT rowid AS jesusid, * FROM tablas_relaciones WHERE " +
					"((tabla2_id=\'" + r.tabla_id + "\') AND (campo2_id=\'" + campo.campo_id + "\') AND (tabla1_id=\'" + tabla1 + "\'))";
					Cursor regs_campo2 = Ser.bd.sql_res(p.c(), sql);
					int contador = 0;
					while (regs_campo2.moveToNext()) {
					    contador++;
					}
					regs_campo2.close();

					html_relacion += "<br><b><font color=\'#7070FF\'>" +
					    "<div style=\'display:inline-block;cursor:pointer\' onClick=\'peticion(\"Relación ir" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación enlace RELACION IR" + ".XXUIUXX." + "relacion_id" + ".==." + regs_campo.getString(regs_campo.getColumnIndex("jesusid")) + ".XXUIUXX." + "direccion" + ".==." + "1" + ".XXUIUXX." + "reg_id_origen" + ".==." + r.reg.getString(r.reg.getColumnIndex("jesusid")) + ".XXUIUXX." + "tabla_id_origen" + ".==." + r.tabla_id + ".XXUIUXX." + "campo_id_origen" + ".==." + campo2 + ".XXUIUXX." + "tabla_id_destino" + ".==." + tabla1 + ".XXUIUXX." + "campo_id_destino" + ".==." + campo1 + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")\'>" +
						" --> " + c.tb.tabla_datos(p.c(), tabla1).presentador;
					    if (contador > 1) {
						html_relacion += ":</b> <i>" + c.campos.campo_datos(p.c(), tabla1, campo1).presentador + "</i>";
					    } else {
						html_relacion += "</b>";
					    }
					    html_relacion += "</div></font>";

				}
			    }				
			}
			regs_campo.close();
		    } else {
			// El campo relacionado está en blanco
			html_relacion = "";
		    }
		} else {
		    html_relacion = "";
		}
		r.html_relacion = html_relacion;

		// Iconos de los campos calculados y únicos
		r.calcu_aux = "";
		if (campo.calculado.equals("true")) {
		    r.calcu_aux = "<img align=\'center\' src=\'graficos/calculadora_negro.png\' style=\'width:0.7em\'>&nbsp;&nbsp;";
		}
		varios = campo.varios;
		if (varios.contains("#unique#")) {
		    r.calcu_aux = "<img align=\'center\' src=\'graficos/id.png\' style=\'width:1.1em\'" + "title=\'Unique\'" + ">&nbsp;&nbsp;";
		}
		campo.editable.equals("false");
		
		// Salto de línea antes del campo
		r.salto = "";
		if (campo.nuevaLinea.equals("true")) {
		    r.salto = "<p style=\'font-size:0px\'></p>";
		}

		if ("area,texto".contains(campo.tipo)) {
		    html.append(Campos.ver_campo_tipo_texto(p.c(), i, r));
		}

		if ("select".contains(campo.tipo)) {
		    html.append(Campos.ver_campo_tipo_select_registro(p.c(), i, r));
		}

		if ("entero".contains(campo.tipo)) {
		    html.append(Campos.ver_campo_tipo_numero(p.c(), i, r, "entero"));
		}

		if ("real".contains(campo.tipo)) {
		    html.append(Campos.ver_campo_tipo_numero(p.c(), i, r, "real"));
		}

		if ("ficheros".contains(campo.tipo)) {
		    html.append(Campos.ver_campo_tipo_archivo(p.c(), r, i));
		}

		if ("fecha".contains(campo.tipo)) {
		    html.append(Campos.ver_campo_tipo_fecha(p.c(), i, r));
		}

		if ("gps".contains(campo.tipo)) {
		    html.append(Campos.ver_campo_tipo_gps(p.c(), i, r));
		}

		if ("telefono".contains(campo.tipo)) {
		    html.append(Campos.ver_campo_tipo_telefono(p.c(), i, r));
		}

		if ("url".contains(campo.tipo)) {
		    html.append(Campos.ver_campo_tipo_url(p.c(), i, r));
		}

		// Si es un campo enlace creamos el botón para ejecutar el programa con los datos incluidos
		if ("enlace".contains(campo.tipo)) {
		    String enlace = r.reg.getString(r.reg.getColumnIndex(campo.campo_id));
		    if (!enlace.equals("")) {
			String[] lista_campos = campo.presentador.split("###");
			html.append("<input type=\'button\' value=\'" + lista_campos[1] + "\' onClick=\'window.JsResultados.JsEnlace(\"" + lista_campos[1] + "\", \"" + lista_campos[2] + "\", \"" + enlace + "\")\'><br>");
		    }
		}
		i++;
	    }

	    // Enlace para ver los campos vacíos ocultos
	    if (c.g.memo("campos_vacios_ver", "true").equals("false") && (!Cli.campos_vacios_ver && campos_vacios != 0)) {
		html.append("<br><br><table align=\'center\' width=\'93%\' cellpadding=0 cellspacing=0 style=\'cursor:pointer\'><tr><td><a onClick=\'peticion(\"Campos vacios ver" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación enlace Campos vacíos ver" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")\'>" + c.g.lg(p.c(), "Ver_campos_vacios") + "</a></td></tr></table>");
	    }
	    Cli.campos_vacios_ver = false;
	    D.debug(p.ci(), "#ancla", "Pongo el ancla: " + r.reg_id);
	    html.append("</td></tr></table><br><br>");

	} catch (Exception e) {
	    D.error_Exception(p.c(), e, false);
	}
	long timestamp_fin = Fecha.timestamp();

	D.debug(p.ci(), "#regt", "<u>SALIENDO</u> " + (timestamp_fin - timestamp));
	return html;
    }

    static String texto_buscado_poner_rojo(P p, String buscar_old, String mostrar, String campo_id) {
	// Resalta en mostrar las palabras buscadas, trozo a trozo entre los separadores
	
	p.donde("Registro (texto_buscado_poner_rojo)");
	Cli c = Ser.cli[p.pd.cid];

	D.debug(p.ci(), "#resaltar", "<b>Texto a buscar:</b> " + buscar_old + ". <b>Donde buscar:</b> " + mostrar + ". <b>Campo:</b> " + campo_id);
	char letra;
	String[] palabras;
	int longitud_min_palabra;
	String cacho;
	int matchEnd;
	int ultimo;
	String auxi;
	if (buscar_old == null) buscar_old = "";
	if (buscar_old.equals("")) return mostrar;
	
	StringBuilder dat = new StringBuilder();
	palabras = buscar_old.split(" ");
	
	longitud_min_palabra = 1000;
	for (int o = 0; o < palabras.length; o++) {
	    int lPal = palabras[o].length();
	    if (lPal < longitud_min_palabra) longitud_min_palabra = lPal;
	}
	cacho = "";

	for (int j = 0; j < mostrar.length(); j++) {
	    letra = mostrar.charAt(j);
	    if (letra == ',' || letra == ';' || letra == ' ' || (j == mostrar.length()-1) || letra < ' ' || letra == '<' || letra == '>') {
		ultimo = 0;
		if (j == mostrar.length()-1) {
		    // La última letra se engancha al cacho salvo que sea un separador
		    if (letra != ',' && letra != ';' && letra != ' ' && letra != '<' && letra != '>') {
			cacho = cacho + letra;
			ultimo = 1;
		    }
		}
		D.debug(p.ci(), "#resal111", "<b>Cacho:</b> " + cacho);

		// No resaltamos dentro de trozos de HTML o de peticiones
		if (cacho.length() >= longitud_min_palabra && 
		    (!cacho.contains(".XXUIUXX.")) &&
		    (!cacho.contains("onClick=\'")) &&
		    (!cacho.contains("llamar")) && 
		    (!cacho.contains("&nbsp;")) && 
		    (!cacho.contains("href=\'")) && 
		    (!cacho.contains("donde=RegistroClase")) &&
		    (!cacho.contains("window.JsDevice.JsEmail")) && 
		    (!cacho.contains("window.JsDevice.JsWeb")) && 
		    (!cacho.contains("style=\'white-space"))) {

		    D.debug(p.ci(), "#resal1122", "<b>Tratar cacho</b>: " + cacho + " (" + cacho.length() + ") " + longitud_min_palabra);

		    for (int k = 0; k < palabras.length; k++) {
			auxi = palabras[k];

			if (auxi.length() > 1) {
			    int posicionMatch = c.g.acentos_quitar(cacho).toLowerCase().indexOf(c.g.acentos_quitar(auxi).toLowerCase(), 0);
			    
			    if (posicionMatch > -1) {
				String antesDelMatch = cacho.substring(0, posicionMatch);
				matchEnd = posicionMatch + auxi.length();

				cacho = antesDelMatch + "<span class=\'resaltado\'>" + cacho.substring(posicionMatch, matchEnd) + "</span>" + cacho.substring(matchEnd);
				break;
			    }
			}
		    }
		}

		dat.append(cacho);

		// El carácter de separación
		if (ultimo == 0) {
		    dat.append(letra);
		}
		cacho = "";
		
	    } else {
		// La letra no es separador: la añadimos al cacho
		if (letra > '\u001f') {
		    cacho = cacho + letra;
		}
	    }
	}

	D.debug(p.ci(), "#sali", "Salida: " + dat.toString() + " (" + dat.toString().length() + ")");
	mostrar = dat.toString();
	return mostrar;
    }
}
