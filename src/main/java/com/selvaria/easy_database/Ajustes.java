/*
 * Builds the HTML for the preference screens (general settings, font choice, font size and
 * start-up logo) and applies the preference changes those screens send back. Each screen method
 * first looks up the Cli entry indexed by the request's cid. It then applies any request values it
 * reads to the stored preferences before rendering, so the page shows the new state. Buttons carry
 * peticion() calls whose payload is a target name followed by key.==.value pairs joined by
 * .XXUIUXX. The toggles built by ajustes_boton send the id and valor_nuevo keys that valor_cambiar
 * reads, and valor_cambiar normally returns the re-rendered settings screen.
 */
package com.selvaria.easy_database;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

/**
 * Holds no fields; every method works on per-client state reached through Ser.cli, so one instance
 * can serve any client.
 */
public class Ajustes {

	/**
	 * Builds one table cell for an on/off preference: the label, an optional leading cell img_izq,
	 * and an on or off image chosen from the value stored under id. A txt starting with "**" is
	 * shown as given after the marker, e.g. "**a = a" shows "a = a", while any other txt is a key
	 * looked up through lg. Only the exact string "false" shows the off image, and "false" is also
	 * the default when nothing is stored; any other value counts as on. The men value sent on
	 * click is always looked up through lg, even for a ** label.
	 */
	String ajustes_boton(P xx, String txt, String id, String img_izq) {
		String peticion_js;
		String salida;
		String texto;
		String valor;
		String pant;
		
		xx.donde("Ajustes (ajustes_boton)");
		Cli c= Ser.cli[xx.pd.cid];
		
		if (txt.startsWith("**")) texto= txt.substring(2);
		else texto= c.g.lg(xx.c(), txt);
		
		valor= c.g.memo(id, "false");
		if (valor.equals("false")) pant= "ajuste_off.png";
		else pant= "ajuste_on.png";
		
		D.debug(xx.ci(), "#ajustes", "Parámetro: " +id+ ". Valor: " +valor+ ". Selector: " +pant);
		
		// The call sits inside a single-quoted onClick attribute, which is why its argument is
		// wrapped in double quotes.
		peticion_js= "peticion(\"Preferencia" +
						 ".XXUIUXX.evento.==." +
						 "*Pulsación ajuste " + txt.toUpperCase() +
						 ".XXUIUXX.id.==." + id +
						 ".XXUIUXX.men.==." + c.g.lg(xx.c(), txt) +
						 ".XXUIUXX.donde.==." + xx.donde
						+ "\")";
		
		salida= "<td align='left' id='" +id+ "' onClick='" +peticion_js+ "'>" +
				"<table width='100%'><tr>" +img_izq+ "<td align='left'>" +texto+ "</td><td style='width:2.5em' valign='top'><img src='graficos/" +pant+ "' style='width:2.0em'></td></tr></table></td>\n";
		
		return salida;
	}
	
	
	
	
	
	/**
	 * Sets a background image from the request value valor, the key that the settings screen's
	 * select_fondo list sends. It clears background-color, mirroring pantalla_ajustes, which
	 * clears fondo_imagen when a colour is picked, so the latest choice of image or colour
	 * replaces the other. The result is a "JS: " command calling fondo() with the escaped name.
	 * The first list option, color, sends an empty valor, which stores an empty image name.
	 */
	String fondo_pantalla_cambiar(P xx) {
		Cli c;
		String fondo;

		
		xx.donde("Ajustes (fondo_pantalla_cambiar)");
		c= Ser.cli[xx.pd.cid];
		
		fondo= c.g.valor(xx.c(), "valor");
		
		c.g.memo_in("background-color", "");
		c.g.memo_in("fondo_imagen", fondo);
		
		return "JS: fondo('" +js_cadena(fondo)+ "')";
	}
	
	
	
	
	
	private static String js_cadena(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '<': sb.append("\\u003C"); break;
				case '>': sb.append("\\u003E"); break;
				case '&': sb.append("\\u0026"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}
	
	
	
	
	
	/**
	 * Renders the main settings screen after applying the values the current request may carry:
	 * color_fondo, reset, letra and webview_recargar. Below the header come buttons to the font
	 * screens, two-choice groups for the default result view and storage, and toggles built by
	 * ajustes_boton, some shown only for Cliente local. The page ends with the background image
	 * list and a hidden colour picker.
	 */
	String pantalla_ajustes(P xx) {
		String salida;
		String indice_color_fondo;
		String pant;
		String pant_old;
		int letra;
		String color1, color2;
		Cli c;

   		
		xx.donde("Ajustes (pantalla_ajustes)");
		c= Ser.cli[xx.pd.cid];
		
		c.pantalla_actual= "Pantalla ajustes";
		
		indice_color_fondo= c.g.valor(xx.c(), "color_fondo");
		
		// reset=true runs c.inicio_todo before any stored preference is read below, so the page
		// shows the values after the reset.
		if (c.g.valor(xx.c(), "reset").equals("true")) c.inicio_todo(xx.c(), true);
			
		// letra is read as an int, with 0 when absent, so 0 means no change. For example, letra=16
		// stores "16" under Webview_letra_size and shows a message ending in 16px.
		letra= c.g.valor_int(xx.c(), "letra", 0);
		if (letra!=0) {
			c.g.memo_in("Webview_letra_size", letra+"");
			Device.mensaje(xx.c(), c.g.lg(xx.c(), "Letra_escoger") + ": " +letra+"px");
		}
			
		if (c.g.valor(xx.c(), "webview_recargar").equals("true")) Ser.webview_recargar= true;
		
		
		color1= "";
		color2= "";
		// A chosen colour replaces any background image. fondo_imagen is emptied, so the select
		// below marks its first option (color), and the text colour is set to color_invertir of
		// the background.
		if (!indice_color_fondo.equals("")) {
			c.g.memo_in("background-color", indice_color_fondo);
			
			D.debug(xx.ci(), "#color1", "Color fondo: " +indice_color_fondo);
			
			c.g.memo_in("fondo_imagen", "");
			
			color2= c.g.color_invertir(xx.c(), indice_color_fondo);

			// These lines are spliced into inicio(). The web client paints the tabla_pantalla
			// element; every other client paints the whole body.
			color1= "\tdocument.body.style.color = '" +js_cadena(color2)+ "';\n";
			if (xx.pd.cliente.equals("Cliente web")) color1+= "\tdocument.getElementById('tabla_pantalla').style.backgroundColor = '" +js_cadena(indice_color_fondo)+ "';\n";
			else color1+= "\tdocument.body.style.background = '" +js_cadena(indice_color_fondo)+ "';\n";
		}
		
		D.debug(xx.ci(), "#set", "<u>ENTRANDO</u>. <b>Color fondo:</b> " +indice_color_fondo+ ". <b>Color invertido:</b> " +color2+ ". <b>scrollTop:</b> " +c.g.valor(xx.c(), "scrollTop"));
		
		

		// The script functions are wired to markup further down. f_color clicks the hidden
		// paleta_input, whose onChange calls f_color_fijar to send the picked value as color_fondo
		// back to Pantalla ajustes. The select_fondo list calls f_mirar_select_fondo to send its
		// value as valor, the key fondo_pantalla_cambiar reads.
		salida= c.pant.cab(xx.c(), c.g.lg(xx.c(), "preferencias"), false)
					+ "<script id='javascript_local'>\n" +
		  			  "function inicio() {\n" + 
		  			  "\thtml_cargado(0, '" +xx.donde+ "');\n" + 
		  			  color1 +
		  			  Device.pantalla_scrollTo(xx.c()) +
		  		  	  "}\n\n\n" +
		  		  	  "function f_color() {\n" +
  			  		  "\tobj = document.getElementById('paleta_input');\n" +
  			  		  "\tobj.click();\n" +
  			  		  "}\n\n\n" +
	  		  		  "function f_color_fijar(obj) {\n" +
	  		  		  "\tpeticion('Pantalla ajustes.XXUIUXX.evento.==.*Pulsación icono COLOR FONDO PICKER.XXUIUXX.color_fondo.==.'+obj.value+'.XXUIUXX.donde.==." +  xx.donde+ "');\n" +
	  		  		  "}\n\n\n" +
		  			  "function f_mirar_select_fondo() {\n" +
		  			  "\tvar valor = document.getElementById('select_fondo').value;" +
		  			  "\tpeticion('Escoger fondo pantalla.XXUIUXX.evento.==.*Pulsación select fondo pantalla.XXUIUXX.valor.==.'+valor+'.XXUIUXX.donde.==." +  xx.donde+ "');\n" +
		  			  "}\n\n\n" +
		  			  "</script>\n\n\n" +
		  	  		  "<br><table align='center' cellspacing=15 style='max-width:90%'>\n";
		

		// The font size screen is offered only to Cliente local.
		if (xx.pd.cliente.equals("Cliente local"))
			salida+= "<tr><td valign='middle' class='boton b_azul' onClick='peticion(\"Pantalla letra tamano" +
							".XXUIUXX.evento.==.Pulsación botón LETRA TAMAÑO" +
							".XXUIUXX.donde.==." + xx.donde+
							"\")'><table align='center' width='100%'><tr><td align='center' width='" +c.g.letra_nu(1.8)+ "'><img src='graficos/letra_size.png' width='" +c.g.letra_nu(1.2)+ "em'></td><td class='b_interior_bl' align='center'>" +c.g.lg(xx.c(), "Letra_escoger")+ "</td></tr></table></td></tr>\n";
		
		salida += "<tr><td valign='middle' class='boton b_azul' onClick='peticion(\"Fuentes." +
						" Fuente escoger.XXUIUXX.evento.==.Pulsación botón LETRA FUENTE</b>" +
						".XXUIUXX.donde.==." + xx.donde +
						"\")'><table align='center' width='100%'><tr><td align='center' style='width:1.8em'><img src='graficos/font_bl.png' style='width:1em'></td><td class='b_interior_bl' align='center'>" +c.g.lg(xx.c(), "tipo_letra")+ "</td></tr></table></td></tr>\n";
		
		
		// pant and pant_old become the CSS class names "true" and "false" on the two choice
		// tables, marking which one is active. A stored rejilla gives the grid table class true
		// and the list table class false. Both buttons send valor_nuevo explicitly, so
		// valor_cambiar stores that value instead of toggling.
		if (c.g.memo("listado_por_defecto", "listado").equals("rejilla")) {
			pant= "true";
			pant_old= "false";
		}
		else {
			pant= "false";
			pant_old= "true";
		}
		
		String listado_defecto=  "<table><tr><td colspan='2' align='center'><b>" +c.g.lg(xx.c(), "Resultados")+ "</b> (" +c.g.lg(xx.c(), "Por_defecto")+ ")</td></tr>";
			
		salida +=  "<tr><td><br>\n" +listado_defecto+
						"<tr><td valign='middle' id='listado' onClick='peticion(\"Preferencia" +
								".XXUIUXX.evento.==.*Pulsación botón Visor listado" +
								".XXUIUXX.id.==.listado_por_defecto" +
								".XXUIUXX.valor_nuevo.==.listado" +
								".XXUIUXX.donde.==." + xx.donde +
						"\")'><table class='" +pant_old+ "' width='100%' align='center'><tr><td align='center' style='width:1.4em'><img src='graficos/lista.png' style='width:1em'></td><td align='center'>" +c.g.lg(xx.c(), "Listado")+ "</td></tr></table></td></tr>\n" +
						"<tr><td valign='middle' id='rejilla' onClick='peticion(\"Preferencia" +
					   							".XXUIUXX.evento.==.*Pulsación botón Visor listado" +
					   							".XXUIUXX.id.==.listado_por_defecto" +
					   							".XXUIUXX.valor_nuevo.==.rejilla" +
					   							".XXUIUXX.donde.==." + xx.donde +
					   					"\")'><table class='" +pant+ "' width='100%' align='center'><tr><td align='center' style='width:1.4em'><img src='graficos/rejilla.png' style='width:1em'></td><td align='center'>" +c.g.lg(xx.c(), "Vista_rejilla")+ "</td></tr></table></td></tr></table>\n" +
					   "</td></tr>";
			
		
		// The storage choice appears only when Device reports a non-empty SD card path. It marks
		// Almacenamiento interno as active unless Tarjeta SD is stored.
		if (!Device.almacenamiento_tarjeta_SD_path(xx.c()).equals("")) {
			if (c.g.memo("ui_almacenamiento_defecto", "Almacenamiento interno").equals("Tarjeta SD")) {
				pant= "true";
				pant_old= "false";
			}
			else {
				pant= "false";
				pant_old= "true";
			}
			
			salida+= "<tr><td><br><table><tr><td colspan='2' align='center'><b>" +c.g.lg(xx.c(), "Almacenamiento_por_defecto")+ "</b></td></tr>";
			
			salida +=  "<tr><td valign='middle' id='id_almacenamiento_interno' onClick='peticion(\"Preferencia" +
								".XXUIUXX.evento.==.*Pulsación botón ALMACENAMIENTO INTERNO" +
								".XXUIUXX.id.==.ui_almacenamiento_defecto" +
								".XXUIUXX.valor_nuevo.==.Almacenamiento interno" +
								".XXUIUXX.donde.==." + xx.donde  +
								"\")'><table class='" +pant_old+ "' width='100%' align='center'><tr><td align='center' style='width:1.4em'><img src='graficos/chip.png' style='width:1.2em'></td><td align='center'>" +c.g.lg(xx.c(), "Almacenamiento_interno")+ "</td></tr></table></td></tr>\n" +
								"<tr><td valign='middle' id='id_tarjeta_sd' onClick='peticion(\"Preferencia" +
					   							".XXUIUXX.evento.==.*Pulsación botón TARJETA SD" +
					   							".XXUIUXX.id.==.ui_almacenamiento_defecto" +
					   							".XXUIUXX.valor_nuevo.==.Tarjeta SD" +
					   							".XXUIUXX.donde.==." + xx.donde +
					   					"\")'><table class='" +pant+ "' width='100%' align='center'><tr><td align='center' style='width:1.4em'><img src='graficos/micro_sd_bl.png' style='width:1.3em'></td><td align='center'>" +c.g.lg(xx.c(), "tarjeta_sd")+ "</td></tr></table></td></tr></table>\n" +
					   "<br></td></tr>";
		}
		
		
		salida+= "<tr>" +ajustes_boton(xx.c(), "Boton_buscar_todas_bds", "ui_boton_buscar_todas_BDs", "") +"</tr>";
			
			
		// The ** prefix makes ajustes_boton show this label as given, built from HTML entities for
		// accented letters, instead of looking it up through lg.
		salida+= "<tr>" +ajustes_boton(xx.c(), "**a&#769;a&#768;&auml;a&#770;a&#771; = a", "cf_acentos_ignorar", "<td style='width:2.0em'><img src='graficos/tortuga_negro.png' style='width:1.5em'></td>") +"</tr>";
			
		salida+= "<tr>" +ajustes_boton(xx.c(), "Logo_inicio", "ui_logo_inicio", "") +"</tr>";
		
		salida+= "<tr>" +ajustes_boton(xx.c(), "Boton_flotante_bds", "ui_boton_bds", "<td style='width:2.0em'><img src='graficos/boton_bds.png' style='width:1.9em'></td>") +"</tr>";
		
		salida+= "<tr>" +ajustes_boton(xx.c(), "Boton_anadir_registro", "ui_boton_anadir_registro", "<td style='width:2.0em'><img src='graficos/boton_anadir.png' style='width:1.9em'></td>") +"</tr>";
		
		salida+= "<tr>" +ajustes_boton(xx.c(), "English", "ui_idioma_ingles", "<td style='width:2.0em'><img src='graficos/english_flag.png' style='width:1.7em'></td>") +"</tr>";
			
		salida+= "<tr>" +ajustes_boton(xx.c(), "Servidor_arrancar_inicio", "ui_servidor_arrancar_inicio", "") +"</tr>";
		
		salida+= "<tr>" +ajustes_boton(xx.c(), "Funcionalidad_bds_borrar", "ui_funcionalidad_bd_borrar", "") +"</tr>";
		
		salida+= "<tr>" +ajustes_boton(xx.c(), "Funcionalidad_tablas_borrar", "ui_funcionalidad_tabla_borrar", "") +"</tr>";
		
		salida+= "<tr>" +ajustes_boton(xx.c(), "Funcionalidad_registros_borrar", "ui_funcionalidad_registro_borrar", "") +"</tr>";
		
		if (xx.pd.cliente.equals("Cliente local")) {
			salida+= "<tr>" +ajustes_boton(xx.c(), "boton_barcode_reader", "ui_boton_barcode_reader", "") +"</tr>";
			
			salida+= "<tr>" +ajustes_boton(xx.c(), "barcode_reader_usar_incluido", "barcode_reader_usar_incluido", "") +"</tr>";
			
			salida+= "<tr>" +ajustes_boton(xx.c(), "Gestos", "ui_gestos", "") +"</tr>";
			
			salida+= "<tr>" +ajustes_boton(xx.c(), "teclado_inicio_explica", "ui_teclado_inicio", "") +"</tr>";
			
			// The Status_bar label drives the reiniciar_app id, so valor_cambiar stores the toggle
			// and then restarts the app.
			salida+= "<tr>" +ajustes_boton(xx.c(), "Status_bar", "reiniciar_app", "") +"</tr>";
			
			salida+= "<tr>" +ajustes_boton(xx.c(), "hablar", "hablar", "") +"</tr>";
		}
		
		
		salida+= "<tr>" +ajustes_boton(xx.c(), "Ver_campos_vacios", "campos_vacios_ver", "") +"</tr>";
		
		salida+= "<tr>" +ajustes_boton(xx.c(), "Ver_archivos_nombres", "cf_fichero_nombre_ver", "") +"</tr>";
			
		
		salida+= "<tr>" +ajustes_boton(xx.c(), "Boton_atras_pantalla", "ui_boton_atras_pantalla", "<td style='width:2.0em'><img src='graficos/flecha_izq_negro.png' style='width:1.2em'></td>") +"</tr>";
			
			
		
		// The two decimal separator toggles sit together because valor_cambiar keeps them
		// opposite: turning one on turns the other off, and the reverse.
		salida += "<tr><td><hr><table width='100%' cellpading=0 cellspacing=0><tr>" +ajustes_boton(xx.c(), "coma_separador_decimal", "coma_separador_decimal", "") +"</tr><tr>" +ajustes_boton(xx.c(), "punto_separador_decimal", "punto_separador_decimal", "") +"</tr></table><hr></td></tr>";

		
		if (xx.pd.cliente.equals("Cliente local")) {
			// Without READ_PHONE_STATE the stored id_llamada is forced to false before the toggle
			// is drawn, so this page shows it off while the permission is missing.
			if (!Device.permiso_tiene(xx.c(), Manifest.permission.READ_PHONE_STATE)) c.g.memo_in("id_llamada", "false");
			
			salida += "<tr>" +ajustes_boton(xx.c(), "llamada_identificar", "id_llamada", "") +"</tr>";
		}
		
	
		
		// Each entry has the form "file,label". The first entry has an empty file name, so split
		// gives ["", "color"] and its option value is empty. An option is selected when its file
		// name equals the stored fondo_imagen, which defaults to fondo_whatsapp.jpg. After a
		// colour is picked, fondo_imagen is empty and the color option is selected.
		String [] colores= {",color",
										"fondo_whatsapp.jpg,whatsapp",
										"fondo_madera_claro.png,wood 1",
										"fondo_wood2.jpg,wood 2",
										"fondo_brick.jpg,brick",
										"fondo_beige.jpg,beige",
										"fondo_basket.jpg,basket",
										"fondo_oldpaper.gif,old paper",
										"fondo_luna.jpg,moon",
										"fondo_sky.jpg,sky",
										"fondo_money.jpg,money"};
		String [] aux;
		
		salida += "<tr><td align='center'>" +c.g.lg(xx.c(), "fondo_imagen")+ ": <select id='select_fondo' onChange='f_mirar_select_fondo()'>\n";
		for (int i=0; i<colores.length; i++) {
 			aux= colores[i].split(",");
 			pant= "";
 			if (c.g.memo("fondo_imagen", "fondo_whatsapp.jpg").equals(aux[0])) pant= " selected";
			salida+= "<option value='" +aux[0]+ "'" +pant+ ">" +aux[1]+ "</option>\n"; 
		}
		// The input is hidden, so only the palette image opens it, through f_color. Its empty
		// value is one the HTML colour input treats as black.
		salida+= "</select>\n\n" + 
					"<br><br><span style='cursor:pointer' onClick='f_color()'><img src='graficos/paleta_colores.png' style='width:3.6em'></span><br>" +
					"<input id='paleta_input' type='color' style='visibility:hidden' value='' onChange='f_color_fijar(this)'>" +
					"</td></tr>";
		
		salida += "</table><br><br><br>";
		
		
		salida+= "<span style='display:none'>dkdjlkjdkjdlkjdkjdkjdlkjdkjdkjdlkjdkljdkljdkljdkljdkljdkljdkjdkdkldjdlkjdkjdkl</span>";
			
		return salida;
	}
	
	
	
	
	
	String pantalla_fuentes(P xx) {
		String salida;
		Cursor c_res;
		String nom, nom_quitada_ext, path;
		int i, n, t, fuentes_totales, contador;
		String fuente_path= "";
		String [] ttf_assets;
		String [] ttf_raiz;
		String origen, peticion_js, recargar, fuente_path_archivo;
		String pant, clase, licencia;
		File fuentes_sys;
		File[] files_sys;
		Cli c;

		
		xx.donde("Ajustes (pantalla_fuentes)");
		c= Ser.cli[xx.pd.cid];
			
		c.pantalla_actual= "Pantalla fuentes";
		
		origen= c.g.valor(xx.c(), "origen");
		
		fuente_path_archivo= c.g.valor(xx.c(), "fuente_path_archivo");
		// An empty value means the request picked nothing. The literal "por defecto", sent by the
		// Valor_defecto button, is stored as an empty path, which marks the default font. This
		// write goes to easy_database_font_path even when origen is PDF.
		if (!fuente_path_archivo.equals("")) {
				if (fuente_path_archivo.equals("por defecto")) fuente_path_archivo= "";
				
				c.g.memo_in("easy_database_font_path", fuente_path_archivo);
		}
		
		fuente_path = c.g.memo("easy_database_font_path"); 
		
		// In PDF mode the selection shown comes from PDF_font_path, clicks go to Pantalla PDF
		// ajustes, and recargar stays empty so those requests leave out webview_recargar. A stored
		// "por defecto" is changed to empty first.
		if (origen.equals("PDF")) {
			if (c.g.memo("PDF_font_path").equals("por defecto")) c.g.memo_in("PDF_font_path", "");
			
			fuente_path = c.g.memo("PDF_font_path");
			
			peticion_js = "Pantalla PDF ajustes";
			recargar = "";
		}
		else {
			peticion_js = "Fuentes. Fuente escoger";
			recargar = "webview_recargar.==.true.XXUIUXX.";
		}
		
		D.debug(xx.ci(), "#font77", "<u>ENTRANDO</u>. Origen: " +origen+ ". Petición: " +peticion_js+ ". Fuente seleccionda: " +fuente_path);
		
		if (c.g.valor(xx.c(), "webview_recargar").equals("true")) Ser.webview_recargar= true;

		
		// fg_scroll targets the id fuente_seleccionada that the selected entry receives below. The
		// style block opened here stays open until the three declaration passes end.
		salida= "<script id='javascript_local'>\n" +
						"function inicio() {\n" +
						"\thtml_cargado(0, '" +xx.donde+ "');\n" + 
						"\t\tfg_scroll('fuente_seleccionada');\n" + 
						Device.pantalla_scrollTo(xx.c()) +
						"}\n\n\n" +
						"</script>\n\n\n" +
						
						"<style>\n" ;

	   	try {
   			// Each distinct .ttf name is queried again to find its folder; the path of the first
   			// matching row is used, with single quotes doubled for the SQL literal. The extension
   			// is dropped by cutting four characters, e.g. Roboto.ttf gives family and class
   			// Roboto.
   			c_res = Ser.bd_sys.sql_res(xx.c(), "SELECT DISTINCT(nombre) AS nombre1 FROM archivos WHERE (nombre LIKE '%.ttf')");
   			
	   		c_res.getCount();
   			while (c_res.moveToNext()) {
   				nom = c_res.getString(c_res.getColumnIndex("nombre1"));
   				nom_quitada_ext = nom.substring(0, nom.length() - 4);

   				pant = "SELECT * FROM archivos WHERE (nombre LIKE '" +nom.replace("'", "''")+ "')";
   				Cursor res = Ser.bd_sys.sql_res(xx.c(), pant);
   				res.moveToFirst();
   			   			
   				path = res.getString(res.getColumnIndex("path")) + "/" +nom;
   				
   				res.close();
   				salida += "@font-face {\n" +
   								"\tfont-family: '" +nom_quitada_ext+ "';\n" +
   								"\tsrc: url('" +path+ "');\n" +
   								"}\n\n\n" +
   							  "." +nom_quitada_ext+ " {\n" +
   							  "\tfont-size: 1em;\n" +
   								"\tfont-family: '" +nom_quitada_ext+ "';\n" +
   								"}\n";
   			}
   			
   			
   			
   			c_res.close();
   			ttf_assets = A.aaa.getAssets().list("www/fonts");
   			fuentes_totales = 0;
   			for (i=0; i<ttf_assets.length; i++) {
   				ttf_raiz = A.aaa.getAssets().list("www/fonts" + "/" +ttf_assets[i]);
   				for (t=0; t<ttf_raiz.length; t++) {
	   				nom = ttf_raiz[t];
	   				nom_quitada_ext = nom.substring(0, nom.length() - 4);
   					path = "file:///android_asset/www/fonts/" + ttf_assets[i] + "/" + nom;
   					if (path.endsWith(".ttf")) {
   						fuentes_totales++;
   						
   						salida += "@font-face {\n" +
										"\tfont-family: '" +nom_quitada_ext+ "'" +
										";\n\tsrc: url('" +path+ "');\n" +
										"}\n\n\n." +nom_quitada_ext+ " {\n\tfont-size: 1em;\n\tfont-family: '" +nom_quitada_ext+ "';\n}\n";
   					}
   				}
   			}
   			
   			
   			// Every file in /system/fonts is declared whatever its extension, with its last four
   			// characters dropped.
   			fuentes_sys= new  File("/system/fonts");
   			files_sys= fuentes_sys.listFiles();
   			if (files_sys == null) files_sys= new File[0];	// sin /system/fonts (la app en el PC, bajo Robolectric)
   			for (i=0; i<files_sys.length; i++) {
   				nom = files_sys[i].getName();
   				
   				nom_quitada_ext = nom.substring(0, nom.length() - 4);
   				// Spaces become underscores because the name is used as a CSS class, where a space
   				// would split it into two class names.
   				nom_quitada_ext= nom_quitada_ext.replace(" ", "_");
   				
   				salida += "@font-face {\n" +
							"\tfont-family: '" +nom_quitada_ext+ "';\n" +
							"\tsrc: url('" +files_sys[i].getPath()+ "');\n" +
							"}\n\n\n" +
							  "." +nom_quitada_ext+ " {\n" +
				  			  "\tfont-size: 1em;\n" +
							"\tfont-family: '" +nom_quitada_ext+ "';\n" +
							"}\n";
   			}
   			
   	   		salida+= "</style>\n" +
   					 	 c.pant.cab(xx.c(), c.g.lg(xx.c(), "tipo_letra"), false) +
   					 	 "<br><table align='center' width='95%' style='table-layout:fixed;word-wrap:break-all;'><tr><td width='85%'></td><td></td></tr>";
   			
   			
   			// The default entry is green only when the selected path is empty. It sends "por
   			// defecto", which the next call stores as an empty path.
   			if (fuente_path.equals("")) pant = " boton b_verde";
   			else pant = "boton b_azul";
   			salida+= "<tr><td class='" +pant+ "' colspan=2 onClick='peticion(\"" +peticion_js+ ".XXUIUXX." + 
						"evento.==.*Pulsación botón LETRA FUENTE.XXUIUXX." +
						"fuente_path_archivo.==.por defecto.XXUIUXX." + 
						recargar + 
						"donde.==." + xx.donde +
						"\")'>" +c.g.lg(xx.c(), "Valor_defecto")+ "</td></tr>" +
						"<tr><td colspan=2>&nbsp;</td></tr>";
	
			
   			// The same query runs again to build the list. n, the count of distinct names, gives
   			// the numbering, e.g. three fonts show (1/3) to (3/3).
   			c_res = Ser.bd_sys.sql_res(xx.c(), "SELECT DISTINCT(nombre) AS nombre1 FROM archivos WHERE (nombre LIKE '%.ttf')");
   			
	   		n = c_res.getCount();
	   		i = 0;
	   		
   			while (c_res.moveToNext()) {
   				i++;
   				
   				nom = c_res.getString(c_res.getColumnIndex("nombre1"));
   				
   				nom_quitada_ext = nom.substring(0, nom.length() - 4);
   				
   				pant = "SELECT * FROM archivos WHERE (nombre LIKE '" +nom.replace("'", "''")+ "')";
   				Cursor res = Ser.bd_sys.sql_res(xx.c(), pant);
   				res.moveToFirst();
   			   			
   				path = res.getString(res.getColumnIndex("path")) + "/" +nom;
   				
   				res.close();
   				pant = "";
   				// Selection matches only on the exact path string. That is the same folder + "/" +
   				// name form that a click sends back as fuente_path_archivo.
   				if (path.equals(fuente_path)) {
   					pant= " id='fuente_seleccionada'";
   					
   					clase = "boton_light_verde";
   				}
   				else clase = "boton_light";
   				
   				salida += "<tr" +pant+ "><td colspan='2' class='" +clase+ "' onClick='peticion(\"" + peticion_js +
   								".XXUIUXX.fuente_path_archivo.==." + path +
   								".XXUIUXX." + recargar + 
   								"evento.==.*Pulsación botón LETRA FUENTE" +
   								".XXUIUXX.donde.==." + xx.donde +
	   						"\")'><span class='" +nom_quitada_ext+ "'>" +
	   						"(" +i+ "/" +n+ ")&nbsp;&nbsp;" +nom+
	   						"</span></td></tr>";
   			}
   			
   			
   			c_res.close();
   			salida += "<tr><td colspan='2'>&nbsp;</td></tr>";

   			ttf_assets = A.aaa.getAssets().list("www/fonts");
   			
   			contador = 0;
   			for (i=0; i<ttf_assets.length; i++) {
   				ttf_raiz = A.aaa.getAssets().list("www/fonts" + "/" +ttf_assets[i]);
   				for (t=0; t<ttf_raiz.length; t++) {
	   				nom = ttf_raiz[t];
	   				nom_quitada_ext = nom.substring(0, nom.length() - 4);
	   				
   					path = "file:///android_asset/www/fonts/" + ttf_assets[i] + "/" + nom;
   					
   					
   					pant= "";
   					
   					if (path.equals(fuente_path)) {
   						D.debug(xx.ci(), "#fonts7", "ENCONTRADO. Path: " +path+ ". Memo: " +c.g.memo("easy_database_font_path"));
   						
   						pant= " id='fuente_seleccionada'";
   						clase = "boton_light_verde";
   					}
   					else clase = "boton_light";
   					
   					// Each asset folder is expected to hold a LICENSE.txt. The second cell of each
   					// asset row opens it through Archivo texto ver, with the font name as title.
   					licencia = "file:///android_asset/www/fonts/" + ttf_assets[i] + "/LICENSE.txt";
   					
   					if (path.endsWith(".ttf")) {
   						contador++;
   						
   						salida += "<tr" +pant+ "><td class='" +clase+ "' onClick='peticion(\"" + peticion_js +
   										".XXUIUXX.fuente_path_archivo.==." + path +
   										".XXUIUXX." + recargar + 
   										"evento.==.*Pulsación botón " +nom +
   										".XXUIUXX.donde.==." + xx.donde +
		   						"\")'><span class='" +nom_quitada_ext+ "'>" +
		   						"(" +contador+ "/" +fuentes_totales+ ")&nbsp;&nbsp;" +nom+
		   						"</td>" +
		   						"<td valign='middle' class='" +clase+ "' onClick='peticion(\"Archivo texto ver" +
   										".XXUIUXX.evento.==.Pulsación botón " +nom + " copyright" +
   										".XXUIUXX.path_archivo.==." + licencia +
   										".XXUIUXX.titulo.==." + nom + 
   										".XXUIUXX.donde.==." + xx.donde +
		   						"\")'><table align='center'><tr><td align='center' style='width:2em'><img src='graficos/copyright.png' style='width:1.4em'></td></tr></table></td></tr>";
   					}
   				}
   				
   				// A blank row follows each asset folder, including folders with no .ttf file.
   				salida += "<tr><td colspan='2'>&nbsp;</td></tr>";
   			}
   			
   			salida += "<tr><td>&nbsp;</td></tr>";
   			
  			fuentes_sys= new  File("/system/fonts");
  			
  			files_sys= fuentes_sys.listFiles();
  			if (files_sys == null) files_sys= new File[0];	// sin /system/fonts (la app en el PC, bajo Robolectric)
   			
  			D.debug(xx.ci(), "", "Fuentes: " +files_sys.length);
  			
  			for (i=0; i<files_sys.length; i++) {
  				nom = files_sys[i].getName();
   				
   				nom_quitada_ext = nom.substring(0, nom.length() - 4);
   				
  				pant = "";
  				// System fonts are matched on their absolute path. Their buttons always send
  				// webview_recargar=true, even in PDF mode where the other entries leave it out.
  				// The numbering (i+1)/length counts every file in the folder, whatever its
  				// extension.
  				if (files_sys[i].getAbsolutePath().equals(fuente_path)) {
  					pant= " id='fuente_seleccionada'";
  					
  					clase = "boton_light_verde";
  				}
  				else clase = "boton_light";
   					
   				salida += "<tr" +pant+ "><td colspan='2' class='" +clase+ "' onClick='peticion(\"" + peticion_js +
								".XXUIUXX.fuente_path_archivo.==." + files_sys[i].getAbsolutePath() + 
								".XXUIUXX.webview_recargar.==.true" +   								
								".XXUIUXX.evento.==.*Pulsación botón FUENTE INCLUIDA EN ANDROID" +
								".XXUIUXX.donde.==." + xx.donde +
						"\")'><span class='" +nom_quitada_ext+ "'>(" +(i+1)+ "/" +files_sys.length+ ")&nbsp;&nbsp;" +nom+"</span></td></tr>";
  			}
   			salida += "</table><br><br>&nbsp;<br>";


   		}
		catch (Exception e) {
			// Any failure, such as a failed query or asset listing, is reported and the HTML built
			// so far is returned, so the page may stop part-way through the style block or the
			// table.
			D.error_Exception(xx.c(), e, false);
		}
		
		return salida;
	}
		
	
	
	
	
	/**
	 * Renders the font size screen after applying request values: letra is stored as given under
	 * Webview_letra_size, and icono is a step added to Webview_icono_size. Both icon buttons and
	 * the size buttons send webview_recargar=true and come back to this screen. Sizes from 11 to
	 * 31 px are listed, each drawn at its own size; the stored size is green and has no click
	 * action.
	 */
	String pantalla_letra_tamano(P xx) {
		String salida;
		String origen;
		int icono;
		String letra_str, peticion_js, clase;
		int i;
		salida= "";
		Cli c;

		
		xx.donde("Ajustes (pantalla_letra_tamano)");
		try {
			c= Ser.cli[xx.pd.cid];
			
			c.pantalla_actual= "Pantalla letra tamano";
			
			letra_str= c.g.valor(xx.c(), "letra");
			
			if (c.g.valor(xx.c(), "webview_recargar").equals("true")) Ser.webview_recargar= true;
			
			if (!letra_str.equals("")) {
				c.g.memo_in("Webview_letra_size", letra_str);
						
				D.debug(xx.ci(), "#tl", "Letra tamaño: " +c.g.memo("Webview_letra_size"));
			}
			
			// icono is relative: with 2 stored, a minus click (icono=-1) stores 1. A value of 0,
			// or no value, leaves the stored size as it is.
			icono= c.g.valor_int(xx.c(), "icono", 0);
			if (icono!=0) {
				icono= c.g.memo_int("Webview_icono_size", "0") + icono;
				c.g.memo_in("Webview_icono_size", icono+"");
			}
			
			salida= "<script id='javascript_local'>\n" +
							"function inicio() {\n" + 
							"\thtml_cargado(0, '" +xx.donde+ "');\n" +
							"\tconsole.log('Ajustes (pantalla_letra_tamano). Letra: " + letra_str +"');" +
							Device.pantalla_scrollTo(xx.c()) + 
							"}\n\n\n" +
							"</script>\n" +
							c.pant.cab(xx.c(), c.g.lg(xx.c(), "Letra_escoger"), false) +
							"<br><table align='center' style='max-width:90%'><tr><td>" +c.g.lg(xx.c(), "iconos_tamano")+ " (" +c.g.memo("Webview_icono_size", "0")+ "):</td>" +
								"<td>&nbsp;&nbsp;&nbsp;</td>" +
								"<td align='center' onClick='peticion(\"Pantalla letra tamano" +
																  ".XXUIUXX.evento.==.*Pulsación botón ICONOS TAMAÑO MAS" +
																  ".XXUIUXX.webview_recargar.==.true" +
																  ".XXUIUXX.icono.==.1" +
																  ".XXUIUXX.origen.==.buscar" +
																  ".XXUIUXX.donde.==." + xx.donde +
								"\")'><img src='graficos/senal_ancho_mas.png' style='width:1.5em;cursor:pointer'></td>" +
								"<td>&nbsp;&nbsp;&nbsp;</td>" +
								"<td align='center' onClick='peticion(\"Pantalla letra tamano" +
																  ".XXUIUXX.evento.==.*Pulsación botón ICONOS TAMAÑO MENOS" +
																  ".XXUIUXX.webview_recargar.==.true" +
																  ".XXUIUXX.icono.==.-1" +
																  ".XXUIUXX.origen.==.buscar" +
																  ".XXUIUXX.donde.==." + xx.donde +
								"\")'><img src='graficos/senal_ancho_menos.png' style='width:1.5em;cursor:pointer'></td>" +
								"</tr></table><hr><table align='center' cellspacing='10'>";

			
			// The upper bound is exclusive, so 21 sizes are listed. The stored size is read again
			// on each pass and compared as an int, so a stored value outside 11..31 leaves every
			// entry clickable.
			for (i=11; i<32; i++) {
					if (i==c.g.memo_int("Webview_letra_size", "0")) {
						D.debug(xx.ci(), "#ver2", "Verde " +i);
						
						peticion_js = "";
						clase = "boton b_verde";
					}
					else {
						clase = "boton false";
						origen = "buscar";
						peticion_js = "peticion(\"Pantalla letra tamano" +
												 ".XXUIUXX.evento.==.*Pulsación botón LETRA TAMAÑO " +i+ " px" +
												 ".XXUIUXX.webview_recargar.==.true" +
												 ".XXUIUXX.letra.==." + i +
												 ".XXUIUXX.origen.==." + origen +
												 ".XXUIUXX.donde.==." + xx.donde +
								"\")";
					}

					salida += "<tr><td class='" +clase+ "' style='font-size:" +i+ "px' onClick='" +peticion_js+ "'>" +c.g.lg(xx.c(), "Letra_escoger")+ " (" +i+ " px)" +"</td></tr>";
			}
				
			salida += "</table>";
		}
		
		catch (Exception e) {
			// On failure the error is reported and whatever was built is returned. salida starts
			// empty, so a failure before the page is built gives an empty string.
			D.error_Exception(xx.c(), e, false);
		}
		
		return salida;
	}

	
	
	
	
	/**
	 * Renders the start-up logo screen. It shows a help icon that opens the logo section of the
	 * help page, the ui_logo_inicio toggle from ajustes_boton, and the logo from logo_poner.
	 * Before rendering it clears the search text and universal condition held in c.f_res and makes
	 * bd_id_trabajo follow bd_id_activa. The texto request value is only logged.
	 */
	String pantalla_logo_ajustes(P xx) {
		String salida= "";
		Cli c;
		
		
		xx.donde("Ajustes (pantalla_logo_ajustes)");
		c= Ser.cli[xx.pd.cid];
		
		D.debug(xx.ci(), "#bdac", "c.bd_id_activa: " +c.bd_id_activa);
		
		c.pantalla_actual= "Pantalla logo ajustes";
		String buscar= c.g.valor(xx.c(), "texto");
		
		c.f_res.buscar= "";
		c.f_res.condi_universal= "";
		
		D.debug(xx.ci(), "#bus7", "<u>ENTRANDO</u>. <b>Tabla pre:</b> " +c.f_res.tabla_pre[c.f_res.nivel]+ ". <b>Buscar rellenar:</b> " +buscar);
		
		if (c.bd_id_trabajo != c.bd_id_activa) {
			
			c.bd_id_trabajo = c.bd_id_activa;
		}
		
		try {
			salida= "<script id='javascript_local'>\n" +
				"function inicio() {\n" +
				"\thtml_cargado(0, '" + xx.donde + "');\n" +
				Device.pantalla_scrollTo(xx.c()) +
				"}\n\n\n" +
				"</script>\n\n\n" 
				+ c.pant.cab(xx.c(), c.g.lg(xx.c(), "Logo_inicio"), false) +
				"<br><table align='center' cellpadding='1em' style='max-width:60%'>" +
				"<tr><td align='center'><img style='width:2.3em;cursor:pointer' onClick='peticion(\"AYUDA. Pagina web ver" + 
															".XXUIUXX.evento.==.*Pulsación botón Ayuda" +
															".XXUIUXX.ancla.==.logo" +
															".XXUIUXX.donde.==." + xx.donde +
								"\")' src='graficos/help2.png'></td></tr>" +																													
				"<tr><td>&nbsp;</td></tr>" +																																							
				"<tr style='background-color:white'>" +ajustes_boton(xx.c(), "Logo_inicio", "ui_logo_inicio", "") +"</tr></table>" +
				
				"<br><br><table width='96%' cellpading=0 cellspacing=0><tr><td>" +
				c.archivos.logo_poner(xx.c(), true) +
				"</td></tr></table>\n";
		}
		
		catch (Exception e) {
			D.error_Exception(xx.c(), e, false, "Error pantalla buscador");
		}
		
		return salida;
	}
	
	/**
	 * Stores a new value for one preference and then runs that preference's side effects. An empty
	 * id or valor_nuevo argument falls back to the request's id or valor_nuevo. If there is still
	 * no value, the stored one is flipped, with anything other than "false" counting as true.
	 * Unless the request's pantalla_ir is ninguna, the result is the settings screen re-rendered
	 * for the same request.
	 */
	String valor_cambiar(P xx, String id, String valor_nuevo) {
		String valor;
		String pant_ir;
		String men;
		Cli c;

		
		xx.donde("Ajustes (valor_cambiar)");
		c= Ser.cli[xx.pd.cid];
		
		if (id.equals("")) id= c.g.valor(xx.c(), "id");
		men= c.g.valor(xx.c(), "men");
		pant_ir= c.g.valor(xx.c(), "pantalla_ir");
		
		valor= c.g.memo(id, "false");
		
		if (valor_nuevo.equals("")) valor_nuevo= c.g.valor(xx.c(), "valor_nuevo");
		// Toggle example: a stored "true", or any value not "false", with no valor_nuevo gives
		// "false". Nothing stored reads as "false" and gives "true".
		if (valor_nuevo.equals("")) {
			if (valor.equals("false")) valor_nuevo= "true";
			else valor_nuevo= "false";
		}
		
		D.debug(xx.ci(), "#idi22 #vc", "<u>ENTRANDO</u>. <b>ID:</b> " +id+ ". <b>Pantalla ir:</b> " +pant_ir+ ". <b>Valor al entrar:</b> " +valor+ ". <b>Valor nuevo:</b> " +valor_nuevo);

		// Turning id_llamada on without READ_PHONE_STATE asks for it together with READ_CALL_LOG
		// under request code 28. It then returns an empty string without storing anything, so the
		// toggle stays off; a later tap after the permission is granted stores it. Turning it off
		// needs no permission.
		if (id.equals("id_llamada")) {
			if (valor.equals("false")) {
				if (ContextCompat.checkSelfPermission(AA.aa, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
					D.debug(xx.ci(), "", "Permiso NO concedido");
					
					D.debug(xx.ci(), "", "No mostrar explicación. Pedir el permiso");
					
					ActivityCompat.requestPermissions(AA.aa, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG}, 28);
					
					return "";
				}
				else D.debug(xx.ci(), "", "Permiso YA concedido");
			}
		}
		
		if (valor_nuevo.equals("")) {
			if (valor.equals("false")) valor_nuevo= "true";
			else valor_nuevo= "false";
		}
		
		c.g.memo_in(id, valor_nuevo);
		
		D.debug(xx.ci(), "#idi22", "<b>Variable:</b> " +id+ ". <b>Nuevo valor:</b> " +valor_nuevo);
		
		if (id.equals("hablar") && valor_nuevo.equals("true")) c.g.decir_iniciar(xx.c(), c.g.lg(xx.c(), "hablar") + " " +c.g.lg(xx.c(), "si"), false);
		
		// The two decimal separators are kept opposite: storing coma as true sets punto to false,
		// and storing coma as false sets punto to true. The punto block below does the same in
		// reverse.
		if (id.equals("coma_separador_decimal")) {
			if (valor_nuevo.equals("true")) c.g.memo_in("punto_separador_decimal", "false");
			else c.g.memo_in("punto_separador_decimal", "true");
		}
		
		// Changing monitorizacion_local deletes the local monitor files, stores the value again,
		// and then calls Device.app_salir.
		if (id.equals("monitorizacion_local")) {
			c.d.monitor_local_archivos_borrar(xx.c());
			
			if (valor_nuevo.equals("true")) {
				c.g.memo_in("monitorizacion_local", "true");
				
				D.debug(xx.ci(), "#idi #valor", "<u>MONITOR local</u> true");
			} 
			else c.g.memo_in("monitorizacion_local", "false");
			
			new Device().app_salir(xx.c());
		}
		
		
		if (id.equals("punto_separador_decimal")) {
			if (valor_nuevo.equals("true")) c.g.memo_in("coma_separador_decimal", "false");
			else c.g.memo_in("coma_separador_decimal", "true");
		}
		
		
		if (id.equals("reiniciar_app")) new Device().app_reiniciar(xx.c());
		
		
		D.debug(xx.ci(), "#idi #valor8", "<u>SALIENDO</u>. <b>ID:</b> " +id+ ". <b>Valor al salir:</b> " +valor_nuevo+ ". <b>Pantalla ir:</b> " +pant_ir+ ". <b>Mensaje:</b> " +men);
		
		// The language and remote control effects run only for Cliente local. Ser.ingles is a
		// static flag set from the stored value, and control_remoto ends the process with
		// System.exit(0).
		if (xx.pd.cliente.equals("Cliente local")) {
			if (id.equals("ui_idioma_ingles")) {
				Ser.ingles= false;
				if (c.g.memo("ui_idioma_ingles").equals("true")) Ser.ingles= true;
				
				c.g.idioma_ingles(xx.c(), "true", true);
			}
			
			if (id.equals("control_remoto")) System.exit(0);
		}
		
		
		// With pantalla_ir ninguna the client gets only a JS command calling ocupado. Otherwise
		// pantalla_ajustes runs on the same request, so any color_fondo, letra or reset values it
		// carries are applied there too.
		if (pant_ir.equals("ninguna")) return "JS: ocupado('', 0, '" +xx.donde+ "')";
		else return pantalla_ajustes(xx.c());
	}
}
