/*
 * Runs an Android screen built around a WebView that shows generated HTML, and turns device
 * callbacks into input for that page. At creation it sets up the two client slots in Ser.cli,
 * stored settings and the WebView, then loads the basic page. When that page finishes loading,
 * inicio chooses between first-run setup and the normal start request. Later callbacks (activity
 * results, permissions, Back key, NFC, pause and resume) send their input on in one of two ways:
 * as request strings of key.==.value pairs joined by .XXUIUXX., or as JavaScript sent through
 * jrun. Callbacks that run at different times coordinate through static fields of Ser, such as the
 * timer flags, the pause time and the WebView itself.
 */
package com.selvaria.easy_database;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class AA extends Activity {

	static  AA aa;     // Para poder usar la clase Activity desde otras clases
	
	/**
	 * Created with the Activity, so they already exist when onCreate registers their inner
	 * JavascriptInterface objects with the WebView.
	 */
	Campos 			obj_Campos 			= new Campos();
	Device 			obj_Device 			= new Device();
	Personalizar 	obj_Personalizar 	= new Personalizar();
	Button 			escaner_documentos_boton;
	Intent 			intent_escaner_documentos;
	

	//---------------------------------------- onCreate ---------------------------------
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setup runs in a fixed order. The client slots are filled first, because
		// arranque_inicializacion_variables reads Ser.cli[p.pd.cid]. The layout is set before the
		// WebView lookup. Settings are prepared before any page is loaded. The JavaScript
		// interfaces are added before the first load.
		super.onCreate(savedInstanceState);

		//Recuperando el activity
		aa = this;
			
		//---------------------------------------- BROADCAST -------------------------------------
		//Para cuando se apague la pantalla
		IntentFilter myIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		// Registered at runtime with a filter holding only ACTION_SCREEN_OFF, so this registration
		// delivers no other broadcast to the receiver.
		Broadcast_pantalla_OFF myReceiver = new Broadcast_pantalla_OFF();
		registerReceiver(myReceiver, myIntentFilter);

		// INICIAR LOS CLIENTES
		Ser.cli = new Cli [2];

		// Two slots are created, each with a Cli and a WebSocket_cliente. This method then works
		// only with slot 0 through c.
		for (int i = 0; i < 2; i++) {
            Ser.cli[i] = new Cli();
			Ser.cli_websocket[i] = new WebSocket_cliente();
		}
		Cli c = Ser.cli[0];
		
		//INCIAR VARIABLES PROCESAMIENTO
		P p = new P("*Inicio de la aplicación","Usuario","Iniciar la aplicación","Ini_app", "AA (onCreate)");

		D.debug(p.ci(),"#flujo","<b>Inicio Easy Database</b>");			

		//---------------------------------------- WEBVIEW --------------------------------------
		D.log (p.c(),"<br><br><br><br><hr><hr><hr><hr>Arrancando la aplicación");
	
		// setContentView must run before findViewById, or the WebView lookup would return null.
		// The same layout holds the navegador_tapa image that inicio fades out.
		setContentView(R.layout.navegador);
		Ser.mWebView = (WebView) findViewById(R.id.navegador);

		//Inicialización de variables BD y otras
		arranque_inicializacion_variables(p.c());
		
		//------------------------------------------------------	
		//Carpetas archivos
		//------------------------------------------------------
	    c.archivos.archivos_buscar_th(p.c(),true);

		// Folder creation, WebView setup and the first page load are guarded together. Any
		// exception there replaces the layout with webview_error, and the status-bar and later
		// startup steps still run.
		try{
		//------------------------------------------------------	
		//Crear las carpetas por defecto
		//------------------------------------------------------
	    c.archivos.carpetas_por_defecto_crear(p.c(),"");

	    Ser.mWebView.getSettings().setAllowFileAccess(true);
		
		// Added before the first load so the page's scripts can reach JsCampos, JsDevice and
		// JsPersonalizar from the start. Each interface is built with obj.new, so it is bound to
		// the object created in the fields above.
		Ser.mWebView.addJavascriptInterface(obj_Campos.new JavascriptInterface(), "JsCampos");//Obligatorio
		Ser.mWebView.addJavascriptInterface(obj_Device.new JavascriptInterface(), "JsDevice");//Obligatorio
		Ser.mWebView.addJavascriptInterface(obj_Personalizar.new JavascriptInterface(), "JsPersonalizar");//Obligatorio
		
		//---------------------------------------- GESTOS --------------------------------------
        new Device().gestos_listener(p.c());

		//****************************************** HTML *****************************************
			D.log_startup(p.c(),"Arrancando la aplicación. 2");

		// inicio_es is true here. The WebViewClient installed by webview_cargar therefore calls
		// inicio only after this basic page has finished loading, so the start request never runs
		// against an empty WebView.
		webview_cargar(p.c(),true,c.pant.pantalla_basica(p.c(),"",false),"Cargando página entera con basica y pie"); //Crear la pantalla basica
		} catch (Exception e) {
			D.log_startup(p.c(),"Arrancando la aplicación. Error: " +e.toString());
			setContentView(R.layout.webview_error);
		}

		//ADAPTAR CAMBIOS A VERSIONES
		Device.sdk_version_adaptar(p.c());
		Device.navigation_bar (p.c(),"000000");
		
		//---------------------------------------- PONER  --------------------------------------
		Device.status_bar_poner(p.c());
        Device.status_bar_color(p.c());
        Device.titulo_app_quitar();
		
        Ser.bd.BDs_actualizar_th(p.c());

		//***************   BORRAR ARCHIVOS  TEMPORALES    ****************
		c.archivos.archivos_escoba_th(p.c());

		//---------------------------------------- ENCENDER SERVIDOR --------------------------------------
		if (c.g.memo("ui_servidor_arrancar_inicio","false").equals("true")) {

			// Runs only when ui_servidor_arrancar_inicio reads exactly "true". It deletes
			// ed_server.html under Easy_Database/System on shared storage, then calls
			// ED_server_encender.
			String Path1    = Device.almacenamiento_interno_compartido_path() + "/Easy_Database/System/";
			String Archivo1 = Path1 + "ed_server.html";

			new File(Archivo1).delete();

			Servidor clase_Servidor = new Servidor();

			clase_Servidor.ED_server_encender(p.c());
		}

		p.fin();
		
	}  // FIN ONCREATE
	

	//*****************************************  INICIALIZAR VARIABLES     ***********************************************
	
	void arranque_inicializacion_variables(P p) {
		// Prepares global state and fills in missing settings before any page is shown. Each "if
		// the key reads empty, store a default" line acts only when nothing is stored yet, so
		// values a user has already changed survive every start.
		p.donde("AA (arranque_inicializacion_variables)");
		
		Cli cli = Ser.cli[p.pd.cid];
		
		// New BD and BD_SYS objects replace any earlier ones, and pid_cont starts again at 0. This
		// must therefore run before any database work. onCreate calls it right after setting the
		// layout.
		Ser.bd = new BD();
		Ser.bd_sys = new BD_SYS(p.c());
		Ser.bds_cerradas = false; //Nunca cerradas
		//Para identificar PID distitos
		Config.pid_cont = 0;
		p.pd.pid = "UI";  // Solo para la UI ya que el cliente generará los suyos

		//Inicializar los bloqueos
		for ( int i = 0; i < 120; i++ )
		{
			// Clears the three flag arrays of Ser.bd for indexes 0 to 119. Each array must hold at
			// least 120 entries, or this loop throws ArrayIndexOutOfBoundsException.
			Ser.bd.db_lock[i]=false;
			Ser.bd.db_copia_lock[i]=false;
			Ser.bd.db_modificada[i]=false;
		}

		//*******************************     IDIOMA    *************************************
		Ser.ingles = false;
							
        // Ser.ingles becomes true only when ui_idioma_ingles reads exactly "true". Any other
        // value, including empty, leaves it false.
        if (cli.g.memo("ui_idioma_ingles").equals("true")) {
        	Ser.ingles = true;
        }		

		//Borrar las comillas del historial
		cli.g.memo_in("historial", cli.g.quitar_comillas(cli.g.memo("historial")));
		
		// A stored "no" is rewritten as "false", the value inicio checks. When the key is missing,
		// the default "true" is only read here, not stored.
		if (cli.g.memo("primera_vez","true").equals("no")) cli.g.memo_in("primera_vez","false");
		
		if (cli.g.memo("ui_funcionalidad_bd_borrar").equals("")) cli.g.memo_in("ui_funcionalidad_bd_borrar","true");
		if (cli.g.memo("ui_funcionalidad_tabla_borrar").equals("")) cli.g.memo_in("ui_funcionalidad_tabla_borrar","true");
		if (cli.g.memo("ui_funcionalidad_registro_borrar").equals("")) cli.g.memo_in("ui_funcionalidad_registro_borrar","true");		
		if (cli.g.memo("ui_funcionalidad_bd_borrar").equals("")) cli.g.memo_in("ui_funcionalidad_bd_borrar","true");
		if (cli.g.memo("cf_formato_fecha_tipo","").equals(""))
		{
			//Poner la fecha como en el dispositivo
			String dato_dispositivo = new Fecha().fecha_formato_device(p.c()); 
			
			cli.g.memo_in("cf_formato_fecha_tipo",dato_dispositivo);
		}
		if (cli.g.memo("peticion_bd_generica_Pantalla_inicio","").equals("")) cli.g.memo_in("peticion_bd_generica_Pantalla_inicio","Pantalla buscador");
		
		if (cli.g.memo("ui_boton_anadir_registro","").equals("")) cli.g.memo_in("ui_boton_anadir_registro","true");
		// Order matters: Webview_letra_size is filled before Rejilla_letra_size copies it. On a
		// fresh install both end up as "17".
		if (cli.g.memo("Webview_letra_size","").equals("")) cli.g.memo_in("Webview_letra_size","17");
		if (cli.g.memo("Rejilla_letra_size","").equals("")) cli.g.memo_in("Rejilla_letra_size",cli.g.memo("Webview_letra_size"));
		
 		// When BD_activa_id is empty it falls back to bd_id_activa. If either holds a value, that
 		// id is read with memo_int (default "0") and passed to BD_activar.
 		if (cli.g.memo("BD_activa_id").equals("")) cli.g.memo_in("BD_activa_id",cli.g.memo("bd_id_activa"));
		
		if ( ! cli.g.memo("BD_activa_id").equals("")) {
			Ser.bd.BD_activar(p.c(),cli.g.memo_int("BD_activa_id","0"));		
		}
		
		cli.g.decir_iniciar(p.c(),"",false);
		
			//                              COMA
			//Punto decimal separador
			if (cli.g.memo("coma_separador_decimal").equals("")) {
				
				// Both decimal-separator keys are set together, once, and always opposite each
				// other. A device separator of '.' gives punto "true" and coma "false". A ',' or
				// any other char gives coma "true" and punto "false".
				if (cli.g.separador_decimal(p.c()) == '.') {
					cli.g.memo_in("coma_separador_decimal","false");
					cli.g.memo_in("punto_separador_decimal","true");
				}
				else {
					cli.g.memo_in("coma_separador_decimal","true");
					cli.g.memo_in("punto_separador_decimal","false");
				}
			}

			//                              GESTOS
		    if ( ! cli.g.memo("ui_gestos").equals("false"))  Ser.swipe = true;
		 
		    // Defaults the presenter name to the device name from Device.dispositivo_nombre, only
		    // when none is stored.
		    if ( cli.g.memo("servidor_presentador").equals("")) cli.g.memo_in("servidor_presentador",new Device().dispositivo_nombre());
		   
		    if ( cli.g.memo("barcode_reader_usar_incluido").equals("")) cli.g.memo_in("barcode_reader_usar_incluido","true");
		    if ( cli.g.memo("cf_acentos_ignorar").equals("")) cli.g.memo_in("cf_acentos_ignorar","false");
		    if ( cli.g.memo("ui_boton_atras_pantalla").equals("")) cli.g.memo_in("ui_boton_atras_pantalla","false");
		    if ( cli.g.memo("version_nombre_ultima").equals("")) cli.g.memo_in("version_nombre_ultima",Device.ed_version_get_nombre(p.c()));
			
			cli.archivos.archivos_lista_tipos_inicializar(p.c());
			
			Device.app_info(p.c());
			new Fecha().semana_primer_dia(p.c());

			if ( cli.g.memo("id_llamada").equals("")) cli.g.memo_in("id_llamada","false");

			Ser.telefono_es = Device.telefono_es(p.c()); // Instaurar si el telefono es español o no
	}
	

	//*****************************************   INICIO       ************************************************************
	
	 void inicio(final P p) {
		// Called from onPageFinished after the basic page loads. It fades the cover image, records
		// a version change, then follows one of two branches. A returning user gets the normal
		// start request. On a first run it stores the full set of default settings and requests
		// the first-run logo screen. Any exception ends the method and is handed to
		// D.error_Exception.
		p.donde("AA (inicio)");

		Cli cli = Ser.cli[p.pd.cid];

		//      SISTEMA OPERATIVO           	INICIO DE APLICACION
		try {	

			D.debug(p.ci(),"#ini11","<u>ENTRANDO</u>. <b>Versión número:</b> " +  cli.g.memo("version_numero","0")+ ". <b>Versión instalada:</b> " + cli.g.memo("version_num_instalada","0") + ". <b>Primera vez:</b> " + cli.g.memo("primera_vez","true"));
			
			//---------------    Fade de la imagen del inicio tapa              --------
			runOnUiThread(new Runnable() {
				public void run() {
			ImageView navegador_tapa = (ImageView) findViewById(R.id.navegador_tapa);
			// The cover starts at 0.99 opacity and fades to 0 over 100 ms after a 150 ms offset,
			// so it is gone about 250 ms after the call. setFillAfter keeps it transparent instead
			// of snapping back.
			final AlphaAnimation animation1 = new AlphaAnimation(0.99f, 0.0f); // Cambio de opacidad de 0.99 a 0
			animation1.setDuration(100);             // Animación 100 ms
			animation1.setStartOffset(150);
			animation1.setFillAfter(true);
			navegador_tapa.startAnimation(animation1);
				}
			});

			
			// Runs only when version_numero differs from version_num_instalada, and then copies
			// the first into the second, so it fires once per new version. An installed value of
			// "0" (or none) means a first install. Any other value means an update, which resets
			// errores_enviados.
			if  (! cli.g.memo("version_numero","0").equals(cli.g.memo("version_num_instalada","0"))) {
				//Es la primera ejecución
				if (cli.g.memo("version_num_instalada","0").equals("0")) { // Es la primera vez que corre
					D.debug(p.ci(),"#ini0","<b>Primera vez.</b> <b>Versión instalada:</b> " + cli.g.memo("version_numero","0"));
					
				}
				else
				{
					D.debug(p.ci(),"#ini0","<b>Primera ejecución de una versión actualizada.</b> <b>Nueva versión:</b> " + cli.g.memo("version_numero","0")  + ". <b>Versión anterior:</b> " + cli.g.memo("version_num_instalada","0"));
					cli.g.memo_in("errores_enviados","0");     // Para que envíe errores de esta versión
				}

				//Reiniciar variables globales de noticas
				cli.g.memo_in("Notificar","");
				cli.g.memo_in("Notificado","");
				cli.g.memo_in("men_importante","");

				cli.g.memo_in("version_num_instalada",cli.g.memo("version_numero","0"));
				// actualizaciones starts from the default -1, so a first install stores 0 and each
				// later version change adds one: -1 to 0, 0 to 1, 1 to 2. A stored value that is
				// not a number makes parseInt throw, and the rest of inicio is skipped.
				int cantidad = Integer.parseInt(cli.g.memo("actualizaciones","-1"))+1;
				cli.g.memo_in("actualizaciones",String.valueOf(cantidad));

				}

			// PRE-PETICION PRIMERA
			if  (cli.g.memo("primera_vez","true").equals("false")) {
				
				// Only a stored "false" counts as a returning user. A missing key reads as "true"
				// and takes the first-run branch.
				D.debug(p.ci(),"#first #ini0","<b>NO es la primera vez</b>");

				// PETICION PRE-ARRANQUE
				cli.g.memo_in("registro_editar","1");
				// On every normal start, registro_editar is reset to "1" and resultados_max to
				// "20", whatever was stored before.
				cli.g.memo_in("resultados_max","20");

				// Colocar las variables para usar peticion
				p.pd.variables = "peticion.==.Pantalla inicio.XXUIUXX.evento.==.*JAVA.XXUIUXX.donde.==."+p.donde;
				
				// onResume asked for the password before this page had loaded: ask again instead of the start screen
				if (Ser.password_pedido == false && !cli.g.memo("contra").equals("")) cli.g.password_pedir(p.c(),"entrada");
				else new SO().peticion(p.c());
			
			}
			else
			{
				//---------------         PRIMERA VEZ
				//---------------         * ARRANQUE APLICACION PRIMERA VEZ
				cli.g.memo_in("peticion_bd_generica_Pantalla_inicio","TABLAS. Pantalla tablas");	

					// The first-run branch assigns most of its keys unconditionally, so it
					// overwrites anything they held. Only the later "if empty" checks keep
					// existing values.
					cli.g.memo_in("pantalla_advertencia","false");

					D.debug(p.ci(),"#first #ini0","SI es la primera vez");
					
					cli.g.memo_in("version","");		
					cli.g.memo_in("id_llamada","false"); 
					cli.g.memo_in("boton_ayuda_inicial","10"); //La primera vez siempre está la ayuda visual
					
					cli.g.memo_in("fecha_instalacion",Fecha.fecha_amer()); //Fecha_sql
					cli.g.memo_in("fecha_hora_instalacion",Fecha.fecha_hora_eur_gmt()); 
					cli.g.memo_in("timestamp_instalacion",String.valueOf(Fecha.timestamp())); 
					
					//Crear ID de la aplicación
					cli.g.memo_in("id_app",new Double(Math.random()*100000).toString()); 
					
					//Crear el ID del device
					try {
					// If reading the device ID throws, the literal "error" is stored, so this step
					// always leaves id_device filled.
					cli.g.memo_in("id_device",new Device().dispositivo_ID());
					}
					catch (Exception e) {
						cli.g.memo_in("id_device","error");
					}
					
					new Device().resolucion_pantalla(p.c());   //Poner en la variable general la densidad correcta
					
					//  FECHAS
					if (cli.g.memo("cf_formato_fecha_tipo").equals("")) //Si no existe crearla como el dispositivo
					{
						//Poner la fecha como en el dispositivo
						String dato_dispositivo = new Fecha().fecha_formato_device(p.c()); 
						
						cli.g.memo_in("cf_formato_fecha_tipo",dato_dispositivo);
					}
					
					// The three digits of each key encode the pattern. The first digit is field
					// order: 1 month-day-year, 2 day-month-year, 3 year-month-day. The second is
					// the separator: 1 '-', 2 '/', 3 '.'. The third is year length: 1 yy, 2 yyyy.
					// For example, cf_formato_fecha_222 is dd/MM/yyyy and 311 is yy-MM-dd.
					cli.g.memo_in("cf_formato_fecha_111","MM-dd-yy"); 
					cli.g.memo_in("cf_formato_fecha_121","MM/dd/yy");
					cli.g.memo_in("cf_formato_fecha_131","MM.dd.yy");
					
					cli.g.memo_in("cf_formato_fecha_112","MM-dd-yyyy"); 
					cli.g.memo_in("cf_formato_fecha_122","MM/dd/yyyy");
					cli.g.memo_in("cf_formato_fecha_132","MM.dd.yyyy");
					
					cli.g.memo_in("cf_formato_fecha_211","dd-MM-yy"); 
					cli.g.memo_in("cf_formato_fecha_221","dd/MM/yy");
					cli.g.memo_in("cf_formato_fecha_231","dd.MM.yy");
					
					cli.g.memo_in("cf_formato_fecha_212","dd-MM-yyyy"); 
					cli.g.memo_in("cf_formato_fecha_222","dd/MM/yyyy");
					cli.g.memo_in("cf_formato_fecha_232","dd.MM.yyyy");
					
					cli.g.memo_in("cf_formato_fecha_311","yy-MM-dd"); 
					cli.g.memo_in("cf_formato_fecha_321","yy/MM/dd");
					cli.g.memo_in("cf_formato_fecha_331","yy.MM.dd");
					
					cli.g.memo_in("cf_formato_fecha_312","yyyy-MM-dd"); 
					cli.g.memo_in("cf_formato_fecha_322","yyyy/MM/dd");
					cli.g.memo_in("cf_formato_fecha_332","yyyy.MM.dd");
												
					// PAÍS
					String country = getResources().getConfiguration().locale.getCountry();
					// Reads Configuration.locale directly. Its country code is an empty string
					// when the locale carries no country.
					cli.g.memo_in("pais",country); 
		
					long timestamp=Fecha.timestamp();
					// ultima receives the same kind of Fecha.timestamp value already stored as
					// timestamp_instalacion, so both start out describing the install moment.
					cli.g.memo_in("ultima",String.valueOf(timestamp));
					
				      // CONFIGURAR
					cli.g.memo_in("ayuda","0");
					cli.g.memo_in("base_datos_timestamp","");
					cli.g.memo_in("buscados","0");
					cli.g.memo_in("campos_vacios_ver","true");
					cli.g.memo_in("detener","0"); 
					cli.g.memo_in("hablar","false");
					cli.g.memo_in("historial_regs","");
					cli.g.memo_in("historial_regs_max","15");
					cli.g.memo_in("id_llamada","false"); 
					cli.g.memo_in("mensaje_enviar","0");
					cli.g.memo_in("noticias","0");  //Si tengo noticia pendiente 
					cli.g.memo_in("regId","");    //Registro GCM
					cli.g.memo_in("resultados_max","20"); 
					cli.g.memo_in("teclado","false"); 
					cli.g.memo_in("tema","Negro_2");
					cli.g.memo_in("texto_voz","");
					cli.g.memo_in("registro_editar","1");
					cli.g.memo_in("reiniciar_app","true"); 
					cli.g.memo_in("boton_campo_tipo","0"); //por defecto :  same que campo
					cli.g.memo_in("boton_campo_valor_defecto","0"); //por defecto : vacio
					
					cli.g.memo_in("ui_boton_buscar_todo","false"); //por defecto desactivado
					cli.g.memo_in("ui_boton_buscar_todas_BDs","true"); //por defecto activado
					cli.g.memo_in("ui_logo_inicio","false"); //por defecto desactivado
					cli.g.memo_in("ui_boton_barcode_reader","true"); //por defecto activado
					cli.g.memo_in("ui_botones_buscar_tabla","true"); //por defecto activado
					cli.g.memo_in("ui_gestos","true"); //por defecto activado
					cli.g.memo_in("cf_fichero_nombre_ver","true"); //por defecto activado
					
					// VERSION -> PRO
					//Pone el menú completo o no según la versión. 1 son para que aparezca
					if (cli.g.memo("version").equals("pro"))
					{
						// Only a stored version of exactly "pro" takes this branch. The two
						// branches differ in several menu flags (such as importar_csv, perso,
						// tabla_crear and tablas) and in directorio_easy.
						cli.g.memo_in("actua","0");
						cli.g.memo_in("anadir","1");//Que se vea		
						
						cli.g.memo_in("campos_ajustes","1");  
						
						cli.g.memo_in("DB_bajar","0");
						cli.g.memo_in("DB_subir","0"); 
						cli.g.memo_in("editar","1");  //Editar registro 
						cli.g.memo_in("GCMregistro_id","");
						cli.g.memo_in("importar_csv","0");
						cli.g.memo_in("mensaje_enviar","0");
						cli.g.memo_in("noticias","0"); //Si tengo noticia pendiente
						cli.g.memo_in("perso","1"); //Personalizar la aplicación
						cli.g.memo_in("servidor_ftp_server","");
						cli.g.memo_in("servidor_ftp_user",""); 
						cli.g.memo_in("servidor_ftp_pass","");  
						cli.g.memo_in("tabla_ajustes","1");
						cli.g.memo_in("tabla_borrar","1"); //Boton a borrar
						cli.g.memo_in("tabla_crear","0"); //Boton para crear
						cli.g.memo_in("tabla_exportar_csv","1");
						cli.g.memo_in("tablas","0");
						cli.g.memo_in("boton_campo_tipo","0");
						cli.g.memo_in("boton_campo_valor_defecto","0");

						cli.g.memo_in("directorio_easy","Easy_Database_pro");
						
					}
					else
					{
						cli.g.memo_in("actua","0");
						cli.g.memo_in("anadir","1");//Que se vea		
						cli.g.memo_in("ayuda","1");
						
						cli.g.memo_in("campos_ajustes","1");  					
						cli.g.memo_in("DB_bajar","0");
						cli.g.memo_in("DB_subir","0"); 

						cli.g.memo_in("directorio_easy","Easy_Database");
						cli.g.memo_in("dispositivo_registrado","0");
						
						cli.g.memo_in("importar_csv","1");
						cli.g.memo_in("noticias","1"); //Si tengo noticia pendiente 
						cli.g.memo_in("perso","0"); //Personalizar la aplicación	
						cli.g.memo_in("tabla_ajustes","1");
						cli.g.memo_in("tabla_borrar","1"); //Boton a borrar
						cli.g.memo_in("tabla_crear","1"); //Boton para crear
						cli.g.memo_in("tabla_exportar_csv","1");
						cli.g.memo_in("tablas","1");
					}
						
					//Cosas que necesitan una versión de BD superior
					if (cli.g.memo("ui_boton_buscar_todo").equals("")) cli.g.memo_in("ui_boton_buscar_todo","false");  //true = Activado
					if (cli.g.memo("ui_boton_buscar_todas_BDs").equals("")) cli.g.memo_in("ui_boton_buscar_todas_BDs","false"); //true = Activado
					if (cli.g.memo("ui_logo_inicio").equals("")) cli.g.memo_in("ui_logo_inicio","false");  //true = Activado
		
					if (cli.g.memo("ui_boton_barcode_reader").equals("")) cli.g.memo_in("ui_boton_barcode_reader","true");   //true = Activado
					if (cli.g.memo("ui_botones_buscar_tabla").equals("")) cli.g.memo_in("ui_botones_buscar_tabla","false");   //true = Activado
					if (cli.g.memo("ui_boton_listas").equals("")) cli.g.memo_in("ui_boton_listas","true");  //true = Activado
					
					if (cli.g.memo("ui_gestos").equals("")) cli.g.memo_in("ui_gestos","true");  //true = Activado
				
							// Unlike the normal start, the first-run request also fills
							// evento_donde, lenguaje and promotor before asking for the first-run
							// logo screen.
							p.pd.evento_donde="AA (inicio)";
							p.pd.lenguaje = "Java";
							p.pd.promotor = "Sistema";
							
							p.pd.variables = "peticion.==.Pantalla logo primera vez.XXUIUXX.evento.==.*JAVA. ARRANQUE APLICACION PRIMERA VEZ.XXUIUXX.donde.==."+p.donde;
				
					new SO().peticion(p.c());

				//Coger el modo oscuro en cuanto pueda poner cosas
				Device.modo_oscuro_check(p.c());
		}

		} catch (Exception e) {
			D.error_Exception(p.c(),e,false);
		}

		
	}
	
	//********************************************  EJECUTAR JAVASCRIPT   ************************************************
	
	void jrun (P p,final String js) {  // La primera vez es por cliente local
		// Chooses where the JavaScript runs. When the request's cliente is "Cliente local", the
		// code goes into this Activity's WebView through loadUrl("javascript:..."), which must
		// happen on the UI thread, hence runOnUiThread. Any other cliente hands the code to
		// SO.crupier_js. The js text is used as given, so callers escape embedded values
		// themselves, as onActivityResult does with c.g.js.
		p.donde("AA (jrun). UI_Thread");

			D.debug(p.ci(),"#jose1","<b>JS:</b> " + js);
			if(p.pd.cliente.equals("Cliente local")) {
				
				this.runOnUiThread(new Runnable() {
					public void run() {
						Ser.mWebView.loadUrl("javascript:" + js);	
						}
			    });
			}
			else
			{
				SO.crupier_js(p.c(),js);
			}
	}


	/**
	 * Same as the local branch of jrun, but ignores the request's cliente, so the code always runs
	 * in this device's WebView.
	 */
	void jrun_local (P p,final String js) {
		p.donde("AA (jrun_local). UI_Thread");

		D.debug(p.ci(),"#jose1","JS: "+js);

		this.runOnUiThread(new Runnable() {
			public void run() {
				Ser.mWebView.loadUrl("javascript:" + js);

			}
		});
	}

	
	//*****************************************  onActivityResult       ***********************************************************
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent intent){
		 // Each request code is tested by its own if rather than else-if, so one result passes
		 // through every test. The voice, QR and camera codes come before the intent null check.
		 // The picker codes 27, 26, 3333, 9998 and 9999 are handled only when an intent came back.
		 // Any exception skips the remaining steps, including super.onActivityResult.
		 P p = new P();p.ini("AA (onActivityResult)");

		final Cli c = Ser.cli[p.pd.cid];

		try {
			D.debug(p.ci(),"#foto #picker","<u>ENTRANDO</u>. <b>requestCode:</b> "+requestCode+". <b>resultCode:</b> " + resultCode + ". <b>intent:</b> " + intent + ". <b>F_barcode.barcode_desde_donde:</b> " + F_qr.barcode_desde_donde + ". <b>Ser.activity_nueva:</b> . "+ D.variables_debug(p.c()));

				//*********VOZ A TEXTO EN BUSCAR***********
				if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
					// Only the first recognizer match is used. It goes through c.g.js before being
					// placed in a single-quoted JS string. teclado_numerico is set to "ABC" to
					// match the f_texto_tipo('ABC') call in the same script.
					ArrayList<String> dato2 = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					String dato3 = dato2.get(0).toString();
					
					D.debug(p.ci(),"#voz","Resultado voz a texto en BUSCAR. <b>Matches size:</b> " + dato2.size() + ". <b>Texto:</b> " + dato3);
					
					c.g.memo_in("teclado_numerico","ABC");
					jrun(p.c(),"f_texto_tipo('ABC');f_texto_buscar_poner('"+c.g.js(dato3)+"');f_hay_texto(1)");

					c.g.memo_in("texto_voz",dato3);
				}
				
				//*********DIALOGO PEDIR CUALQUIER CADENA  POR VOZ ***********
				if (requestCode == 5555) 
				{					
					if (resultCode == Activity.RESULT_OK) {
						// Codes 5555 and 6666 both take the first match but send it to different
						// page functions: dialogo_input_texto_poner for code 5555 and texto_poner
						// for code 6666.
						ArrayList<String> datos = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
						String dato = datos.get(0).toString();
						
						D.debug(p.ci(),"#voz #qr","Resultado voz a texto en DIALOGO. <b>Matches size:</b> "+ datos.size() + ". <b>Texto:</b> " + dato );
						
						jrun(p.c(),"dialogo_input_texto_poner('"+c.g.js(dato)+"')");
			        }
				}
				
				//*********TEXTAREA PEDIR CUALQUIER CADENA  POR VOZ ***********
				if (requestCode == 6666) 
				{					
					if (resultCode == Activity.RESULT_OK) {
						ArrayList<String> datos = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
						String dato = datos.get(0).toString();
						
						D.debug(p.ci(),"#voz #qr","Resultado voz a texto en un Textarea. <b>Matches size:</b> "+ datos.size() + ". <b>Texto:</b> " + dato );
						
						jrun(p.c(),"texto_poner('"+ c.g.js(dato)+"')");
			        }
				}

				// LECTOR QR
				if (requestCode == 897)  // Lector QR
				{
				   
					if (resultCode == Activity.RESULT_OK) {
						String dato = "";
						// The scanned text comes from the SCAN_RESULT extra. A literal "null"
						// becomes empty and surrounding spaces are trimmed. The value is then
						// routed by F_qr.barcode_desde_donde, with each origin tested by its own
						// if. An origin matching none of them gets no handling beyond memo_mas_1
						// and the debug entry.
						dato = intent.getStringExtra("SCAN_RESULT");

						c.g.memo_mas_1("Lector_QR_contador");

						//Limpiar el dato
						if (dato.equals("null")) dato="";

						//Quitar el espacio que mete en algunos
						dato=dato.trim();

						D.debug(p.ci(),"#qr","<b>Código:</b> " + dato + ". <b>Desde donde:</b> " + F_qr.barcode_desde_donde);
						
						if (F_qr.barcode_desde_donde.equals("Buscar (pantalla_buscador)") || F_qr.barcode_desde_donde.equals("Resultados (pantalla_sin_resultados)")) {
							//Si se ha activado el que pide dentro de la pantalla de buscar
							D.debug(p.ci(),"#qr","Código de barras leído. <b>Escaner OK</b>. <b>Código:</b> "+dato);
							
							if (dato.equals("null")) dato="";
							
							// From either search screen, the scan becomes a search request. It
							// carries bd_id from c.bd_id_activa, the code as buscar, modo
							// bd_activa and origen lector QR.
							p.pd.variables = "peticion.==.BUSCAR. Busqueda sencilla operacion inicio.XXUIUXX.evento.==.*Lectura de un código de barras.XXUIUXX.bd_id.==."+c.bd_id_activa+".XXUIUXX.buscar.==."+dato+".XXUIUXX.modo.==.bd_activa.XXUIUXX.origen.==.lector QR.XXUIUXX.donde.==."+p.donde;
							new SO().peticion(p.c());
													
						}
						
						if (F_qr.barcode_desde_donde.equals("Pantallas (dialogo_input_textarea) 2")) {  
							// Estoy dentro de los modos de edición de los campos	
							D.debug(p.ci(),"#qr","TEXTAREA. Escaner OK. Modo edición de campo. <b>Código:</b> "+dato);
							
							jrun(p.c(),"texto_poner('"+ c.g.jss(dato)+"')");
							
						}
						if (F_qr.barcode_desde_donde.equals("")) {  
							// Estoy dentro de los modos de edición de los campos	
							D.debug(p.ci(),"#qr","Escaner OK. Modo edición de campo. <b>Código:</b> "+dato);
						}
						if (F_qr.barcode_desde_donde.equals("AA (peticion)")) {
							D.debug(p.ci(),"#bar #qr","Código de barras leído. <b>Escaner OK</b>. <b>Código:</b> "+dato);
							
							// A request waiting on a scan keeps the placeholder
							// valor.==.valor_del_codigo_barras in its saved variables. A scan of
							// ABC123 turns that into valor.==.ABC123. c.peticion_pendiente_vars is
							// updated in place, and the completed string is sent as the request.
							c.peticion_pendiente_vars=c.peticion_pendiente_vars.replace("valor.==.valor_del_codigo_barras","valor.==."+dato);
							p.pd.variables = c.peticion_pendiente_vars;
							new SO().peticion(p.c());
													
						}
						if (F_qr.barcode_desde_donde.equals("SO (pre_peticion)")) {
							D.debug(p.ci(),"#bar #qr","Código de barras leído. <b>Escaner OK</b>. <b>Código:</b> "+dato);
							
							c.peticion_pendiente_vars=c.peticion_pendiente_vars.replace("valor.==.valor_del_codigo_barras","valor.==."+dato);
							p.pd.variables = c.peticion_pendiente_vars;
							new SO().peticion(p.c());
													
						}
						if (F_qr.barcode_desde_donde.equals("Empresa (inventario_fisico_pantalla)")) {
							D.debug(p.ci(),"#barcode #qr","INVENTARIO FISICO. Código de barras leído. <b>Escaner OK</b>. <b>Código:</b> "+dato);
												
							// For physical inventory, the scanned code is sent as id with
							// id_buscar true.
							p.pd.variables = "peticion.==.EMPRESA. Inventario."+"XXUIUXX.evento.==.*Pulsación botón Inventario.XXUIUXX.id.==."+dato+".XXUIUXX.id_buscar.==.true"+".XXUIUXX.donde.==."+p.donde;
							new SO().peticion(p.c());
													
						}
				}
				else if (resultCode == Activity.RESULT_CANCELED){
					D.debug(p.ci(),"","<b>Escaner Cancelado</b>");
				}
				
			}

			//---------------------------------CAMARA----------------------------------
			if(requestCode == 25) {
			// Code 25 does not read the result intent. The photo is located through c.f_archivo,
			// and archivo_importado_o_escogido_tratar handles it only on RESULT_OK.
			if (resultCode == RESULT_OK) {
				//Path  ---> Viene de donde se saco
				D.debug(p.ci(),"#copiar #foto","<b>Resultado:</b> "+resultCode+". <b>Path foto:</b> "+c.f_archivo.path +". <b>Archivo foto:</b> "+c.f_archivo.archivo + ". <b>Intent:</b> "+intent);
				
				c.archivos.archivo_importado_o_escogido_tratar(p.c());

			}
			else if (resultCode == RESULT_CANCELED) {
				// Canceled
				D.debug(p.ci(),"#foto","<b>Foto cancelada</b>");
				
			}
			else {
				// Failed
				D.debug(p.ci(),"#foto","<b>Foto fallida</b>");
			
			}
			}
	
			//---------------------------------PICKER----------------------------------
			if(intent!=null)
			{
				// The Uri from getData is shared by codes 27, 26, 3333 and 9998, which differ only
				// in the label passed to archivo_picker_tratar. RESULT_CANCELED is 0, which
				// matches the resultCode == 0 tests below.
				final Uri intent_uri = intent.getData();
				
				if (requestCode == 27) {    //BD Picker
					Ser.error = false;
					
					if (resultCode == RESULT_OK) {
						c.archivos.archivo_picker_tratar(p.c(),"BD escogida",intent_uri);

					}	
					else if (resultCode == 0)
					{
						D.debug(p.ci(),"#picker","Picker cancelada.");
					}
					else {
						D.debug(p.ci(),"#picker","Picker fallida.");
					}
					
				}
				
				if (requestCode == 26) {    //IMAGEN
					Ser.error = false;
					
					if (resultCode == RESULT_OK) {
						// For images, the importing screen is shown first through jrun.
						// archivo_picker_tratar then runs on a new thread, so this callback
						// returns without waiting for the file work. c and intent_uri are final so
						// the thread can capture them.
						final String handler_stack_JSON = c.archivos.pantalla_archivo_importando(p.c());
						
						aa.jrun(p.c(),"pantalla(\""+ c.g.js_string2(handler_stack_JSON)+"\", \""+p.donde+"\")");  // Saca una pantalla con un texto y gif de que el archivo se está cargando
						  
						Thread broadcast_timer_TH = new Thread(new Runnable() {
						    public void run() {
						    	c.archivos.archivo_picker_tratar(p.c(),"imagen registro",intent_uri);
						    }
						  });
						
						  // Se inicia el thread
						broadcast_timer_TH.start();
						
						}	
					else if (resultCode == 0)
					{
						D.debug(p.ci(),"#picker","Picker cancelada.");
					}
					else {
						D.debug(p.ci(),"#picker","Picker fallida.");
					}
					
				}
			
				//---------------------------------LOGO  IMAGEN----------------------------------
				if(requestCode == 3333) {    // picker
					D.debug(p.ci(),"#logo","<b>LOGO picker</b>");
					Ser.error = false;
					if (resultCode == RESULT_OK) {
						c.archivos.archivo_picker_tratar(p.c(),"imagen logo",intent_uri);

					}	
					else if (resultCode == 0)
					{
						D.debug(p.ci(),"","Picker LOGO cancelada.");
					}
					else {
						D.debug(p.ci(),"","Picker LOGO fallida.");
					}
				
				}
				
				//---------------------------------COPIAR UN ARCHIVO----------------------------------
				if(requestCode == 9998) //picker
				{
					Ser.error = false;
					if (resultCode == RESULT_OK) {
						c.archivos.archivo_picker_tratar(p.c(),"Archivo copiar",intent_uri);

					}	
					else if (resultCode == 0)
					{
						D.debug(p.ci(),"#picker","Picker cancelada.");
					}
					else {
						D.debug(p.ci(),"#picker","Picker fallida.");
					}
					
				}
				
				//---------------------------------CARPETA----------------------------------
				if(requestCode == 9999)
				{
					// Code 9999 first requests the importing-folder screen, then passes the whole
					// intent to carpeta_importando_th.
					p.pd.variables = "peticion.==.ARCHIVOS. Pantalla carpeta importando."+"XXUIUXX.evento.==.*JAVA. USUARIO ESCOGIO CARPETA. <b>Request code:</b> "+ requestCode + ".XXUIUXX.donde.==." + p.donde;
					new SO().peticion(p.c());
					
					c.archivos.carpeta_importando_th(p.c(),intent);
				}

			}
			// Cleared once more here for every result, after whichever handlers above have run.
			Ser.error = false;
			super.onActivityResult(requestCode, resultCode, intent);
		} catch (Exception e1) {
			D.error_Exception(p.c(),e1,false);
		}

	}
	
	
	//****************************** ORIENTACION   ********************************
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    // Landscape and portrait run the same html_cargado(0, donde) script. Any other orientation
	    // value sends nothing.
	    super.onConfigurationChanged(newConfig);
	    
	    P p = new P();
		p.ini("AA (onConfigurationChanged)");
			
	    D.debug(p.ci(),"#pcc","<u>ENTRANDO</u>");
	    
	       if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    	   jrun(p.c(),"html_cargado(0, '"+p.donde+"');");
	       }
	       else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
	    	   jrun(p.c(),"html_cargado(0, '"+p.donde+"');");

		   }
	}
	
	//***************************** ON DESTROY ************************************

	@Override
	public void onDestroy(){
		// Apart from the debug entry, the only state cleared here is Ser.locationManager.
		super.onDestroy();

		P p = new P();
		p.ini("AA (onDestroy)");
		
		D.debug(p.ci(),"#bd_cerrar #salir","<b>XXXXXXXXXXX onDestroy XXXXXXXXXXX</b>. <b>Hora:</b> "+Fecha.hora(p.c()));

	    Ser.locationManager=null;
	}
	

	//****************************** ON KEY *****************************************************

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		
		// Detects a long press of Back with a polling timer. A down event records
		// Ser.pulsacion_atras_timestamp and schedules a task that runs at once and then every 50.
		// The task sets keyDown_timer_funcionando, so repeated down events while the key is held
		// go straight to super without starting new timers. onKeyUp cancels the timer, so a quick
		// release never reaches the long-press branch.
		P p = new P();
		p.ini("AA (onKeyDown)");
		
		final Cli c = Ser.cli[p.pd.cid];
		
		final int keyCode_final=keyCode;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		
			D.debug(p.ci(),"#pulsa0","Pulsación DOWN botón ATRÁS. <b>Timer funcionando:</b> "+Ser.keyDown_timer_funcionando+". <b>Timer:</b> "+Ser.keyDown_timer+". <b>Dialogo fijo abierto:</b> "+Ser.dialogo_fijo_abierto + ". <b>Tecla código:</b> "+keyCode_final + ". <b>Tecla ATRAS código:</b> " + KeyEvent.KEYCODE_BACK);
	
			if (Ser.keyDown_timer_funcionando)	return super.onKeyDown(keyCode, event);							

			Ser.pulsacion_atras_timestamp = Fecha.timestamp();
			
			TimerTask task = new TimerTask() {
				  public void run() {
					  
					  D.debug(p.ci(),"#pulsa0","Iniciado por un temporizador","JAVA");	
					  Ser.keyDown_timer_funcionando = true;
					
					  long t = Fecha.timestamp() - Ser.pulsacion_atras_timestamp;
					  
					  D.debug(p.ci(),"#pulsa","Tiempo pulsación: "+t);
					  
					  // A press counts as long only once t exceeds 250. The branch then runs once:
					  // it sets keyUp_obviar so the coming release is ignored, shows a message,
					  // asks for the start screen (except on a first run), cancels the task and
					  // clears Ser.keyDown_timer.
					  if (t > 250) {
		
						  Ser.keyUp_obviar = true;    // Evitar que salga con la pulsación corta
						  Device.mensaje_corto(p.c(),c.g.lg(p.c(),"Pulsacion_larga_inicio"));
						  
						  D.debug(p.ci(),"#pulsa0","*(Pulsación botón ATRAS). Pulsación larga");

						  if (c.g.memo("primera_vez","true").equals("false"))
							{
							  p.pd.variables = "peticion.==.Pantalla inicio."+"XXUIUXX.evento.==.*JAVA. Pulsación botón ATRAS DISPOSITIVO LARGO.XXUIUXX.donde.==."+p.donde;
						
								new SO().peticion(p.c());
							}
					  
						this.cancel();
						Ser.keyDown_timer=null;
					  }
				  }
				}; //fin de la tarea y creación

				// With a fixed dialog open, the task is built but never scheduled, so Back goes to
				// super without any long-press handling.
				if (Ser.dialogo_fijo_abierto)
				{
					return super.onKeyDown(keyCode, event);
				}
				
				Ser.keyDown_timer = new Timer();
				
				//La tarea empieza en 0 y luego se repite cada 50
				Ser.keyDown_timer.schedule(task, 0,50);
				
			}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)  {

		// Every key release stops the long-press timer and clears its running flag. For Back there
		// are four outcomes. After a long press the release is ignored, and keyUp_obviar is
		// cleared so the next press counts. While a process runs, the user is warned. While a
		// fixed dialog is open, nothing happens. Otherwise the page's peticion('DEVICE. Atras...')
		// is run through jrun on a new thread, with proCorto true, and the key is consumed.
		P p = new P();
		p.ini("AA (onKeyUp)");

		final Cli cli = Ser.cli[p.pd.cid];
		D.debug(p.ci(),"#pulsa","<u>Pulsación tecla</u>. <b>Key UP obviar:</b> " + Ser.keyUp_obviar+ ". <b>Timer:</b> "+Ser.keyDown_timer+ ". <b>Dialogo fijo abierto:</b> " + Ser.dialogo_fijo_abierto + ". <b>Tecla código:</b> " + keyCode + ". <b>Tecla ATRAS código:</b> " + KeyEvent.KEYCODE_BACK);
		
		Ser.keyDown_timer_funcionando = false;
		if (Ser.keyDown_timer != null ) Ser.keyDown_timer.cancel();
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		
			//Está puesta keyUp_obviar a true cuando es una pulsación larga y así no me mete dos veces
			if (Ser.keyUp_obviar)
			{
				Ser.keyUp_obviar=false;
				return false;
			}
			
			if (cli.proceso.proceso_en_curso){
				Proceso.proceso_en_curso_avisar_usuario(p.c());
				return false;
			}
			
			if (Ser.dialogo_fijo_abierto) {
				return false;
			}
				
			D.debug(p.ci(),"#pulsa","Pulsación VALIDA");
			
			new Thread(){
    			 public void run(){
    				
    				 jrun(p.c(),"peticion('DEVICE. Atras."+"XXUIUXX.evento.==.*Pulsación botón ATRAS DEL DISPOSITIVO.XXUIUXX.proCorto.==.true.XXUIUXX.donde.==."+p.donde+"')");
    			 }
			}.start();

			return true;
		}
		else
		{
			D.log(p.c(),"Tecla pulsada no tratada: "+keyCode);
		}
        return super.onKeyUp(keyCode, event);
    }


	//************************* NEW INTENT     ***********************************

	@Override
	protected void onNewIntent(Intent intent) {
		// Handles intents carrying an NFC tag. The tag ID bytes become a hex string through
		// ByteArrayToHexString. When Device.editar is null or not showing, cli.inicio_todo runs
		// and the value goes to pantalla_BD_s_buscar_en_todo, whose result is passed to
		// respuesta_local. Otherwise the value is typed into Device.input2.
		P p = new P();
		p.ini("AA (onNewIntent)");

		Cli cli = Ser.cli[p.pd.cid];

		D.debug(p.ci(),"#nfc","NFC: new Intent | " + intent.toString());

		super.onNewIntent(intent);

		try {
			// Etiqueta NFC leída
			if (intent.hasExtra(NfcAdapter.EXTRA_TAG)){
				Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

				String leido = cli.g.ByteArrayToHexString(tagFromIntent.getId());

				boolean buscar = Device.editar == null || !Device.editar.isShowing();

				D.debug(p.ci(),"#nfc","<b>Device input2:</b> "+Device.input2+". <b>Buscar:</b> "+buscar+". <b>NFC:</b> " + tagFromIntent.getId().toString()+ " "+ leido);
				cli.g.memo_mas_1("NFC_contador");

				if (buscar == true) {

					Buscar clase = new Buscar();
					cli.inicio_todo(p.c(), false);
					new SO().respuesta_local(p.c(), clase.pantalla_BD_s_buscar_en_todo(p.c(),leido));
				} else {
					D.debug(p.ci(),"#nfc","Editando. <b>Leido:</b> "+leido+". " +Device.input2.getText());

					if (Device.input2.getText().equals("")) {
						Device.input2.setText(leido);
						Device.input2.setSelection(leido.length());

					} else {

						// The tag text is inserted at the cursor, and the cursor ends right after
						// it. With text ABCD, cursor 2 and tag 0A1B, the field becomes AB0A1BCD
						// and the cursor moves to 2 + 4 = 6. Cursor 0 (prepend) and cursor at the
						// end (append) have their own branches.
						int barcode = Device.input2.getSelectionStart();
						String principio;
						String final_;

						String input2_texto = Device.input2.getText().toString();

						D.debug(p.ci(),"", "<b>Barcode:</b> " + barcode);

						if (barcode == 0) {
							//Mete en el principio el texto
							Device.input2.setText(leido + input2_texto);
							//Coloca el puntero al final de lo leído
							Device.input2.setSelection(leido.length());

						} else if (barcode == input2_texto.length()) {
							Device.input2.setText(input2_texto + leido);
							//Coloca el puntero al final de lo leído
							Device.input2.setSelection(barcode + leido.length());

						} else {
							principio = input2_texto.substring(0, barcode);
							final_ = input2_texto.substring(barcode);
							Device.input2.setText(principio + leido + final_);
							Device.input2.setSelection(barcode + leido.length());
						}
					}
				}
			}

			// Cleared after every new intent, tag or not, unless an exception was thrown first.
			Ser.NFC_adapter=null;

		} catch (Exception e ) {
			D.error_Exception(p.c(),e,false);
		}
	}

	
	//****************************** ON PAUSE *************************************
	
	@Override
	public void onPause(){
		super.onPause();

		P p = new P();
		p.ini("AA (onPause)");

		// Releases keep-screen-on, then stores the pause moment. momento_pause holds full epoch
		// milliseconds, which onResume subtracts from. paro holds only the millisecond field of
		// the current second, 0 to 999. The QR scanner camera is stopped when a scanner view
		// exists.
		new Device().pantalla_mantener_encendida(p.c(),false);
		
		Cli cli = Ser.cli[p.pd.cid];
				
		D.debug(p.ci(),"#salir","<b>Proceso en curso:</b> "+cli.proceso.proceso_en_curso+". <b>XXXXXXXXXXX onPause XXXXXXXXXXX.</b>. <b>Hora:</b> "+Fecha.hora(p.c()));
			
		Ser.momento_pause = System.currentTimeMillis();
		Ser.paro = Calendar.getInstance().get(Calendar.MILLISECOND);

		if(Escaner_QR.mScannerView!=null)
			Escaner_QR.mScannerView.stopCamera();
	}
	
	
	@Override
	public void onResume() {
		 super.onResume();

		P p = new P();
		p.ini("onResume", "Sistema", "", "", "AA. onResume()");

		try {
			Cli cli = Ser.cli[p.pd.cid];

			D.debug(p.ci(), "#flujo", "Inicio onResume");

			// Refreshes Ser.contexto and marks the app alive (onStop clears this). Any pending
			// T_salir_pantalla_ID_llamada timer is cancelled, purged and dropped before the screen
			// decision.
			Ser.contexto = this;
			Ser.app_viva = true;

			if (Ser.T_salir_pantalla_ID_llamada != null) {
				Ser.T_salir_pantalla_ID_llamada.cancel();
				Ser.T_salir_pantalla_ID_llamada.purge();
				Ser.T_salir_pantalla_ID_llamada = null;
			}

// ***************************************************************** APP REANUDADA DESPUÉS DE TANTO TIEMPO

			D.log_startup(p.c(), "Arrancando la aplicación onResume");

			// t is the time since the last onPause, in milliseconds. Before any pause,
			// momento_pause is 0 and t equals the whole epoch time, which is why the 0 case is
			// tested separately below.
			Long t = (System.currentTimeMillis() - Ser.momento_pause);
			D.debug(p.ci(), "#ini99", "<b>Var.momento_pause:</b> " + Ser.momento_pause + ". <b>Salí hace:</b> " + t / 1000 + " seg. <b>Servidor activo:</b> " + Ser.servidor_activo + ". <b>c.peticion_actual:</b> " + cli.peticion_actual + ". <b>Vengo de un servicio externo:</b> " + Ser.servicio_externo + ". <b>Teclado al inicio:</b> " + cli.g.memo("ui_teclado_inicio", "") + ". <b>XXXXXXXXXX onResume XXXXXXXXXXXX</b>. <b>Hora:</b> " + Fecha.hora(p.c()));

			// servicio_externo is a one-shot flag. The first resume after returning from an
			// external service clears it and skips both the password prompt and the long-absence
			// check.
			if (Ser.servicio_externo) {

				Ser.servicio_externo = false;
				D.debug(p.ci(), "", "<font color=brown>Vengo de un servicio externo, como ver una imagen. No hacer nada.<br><br><br></font>");

			} else {
				// The password prompt runs on each ordinary resume while Ser.password_pedido is
				// false.
				if (Ser.password_pedido == false) cli.g.password_pedir(p.c(),"entrada");

				// 5 * 60 * 60 * 1000 = 18,000,000 ms. A 6-hour pause (21,600,000 ms) sends the
				// start-screen request, unless the first-run logo or EULA screen is current, a
				// process is running, or the process is not cancelable.
				if ((t >      5 * 60 * 60 * 1000      ) && (Ser.momento_pause != 0)) {  //5 Horas
					if ((cli.peticion_actual.equals("Pantalla logo primera vez")) || (cli.peticion_actual.equals("Pantalla EULA con botones")) || (cli.proceso.proceso_en_curso) || (!cli.proceso.proceso_cancelable)) {
						// No hacer nada
					} else {
						D.debug(p.ci(), "", "<font color=brown>Ha pasado mucho tiempo. Ir a la pantalla principal.</font>");
						p.pd.variables = "peticion.==.Pantalla inicio." + "XXUIUXX.evento.==.*JAVA." + "XXUIUXX.donde.==." + p.donde;
						new SO().peticion(p.c());
					}

				} else if (Ser.momento_pause == 0) {
					D.debug(p.ci(), "", "<font color=brown>Estamos abriendo la aplicación. No hago nada.<br><br><br></font>");
				} else {
					D.debug(p.ci(), "", "<font color=brown>No ha pasado mucho tiempo. No hacer nada.<br><br><br></font>");
				}

			}

			// While the server is active, the screen is kept on after every resume, undoing the
			// release done in onPause.
			if (Ser.servidor_activo) new Device().pantalla_mantener_encendida(p.c(), true);

			D.log_startup(p.c(), "Arrancando la aplicación onResume 2");

			new Device().noticias_comprobar(p.c(), "Noticias");

			p.fin();
			D.debug(p.ci(), "#flujo", "Fin onResume");
		} catch (Exception e) {}
}
	
	//************************************  PERMISOS  ***********************************
	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults)
	{
		// Always uses client slot 0 rather than the request's client. grantResults can be empty
		// when a request is interrupted, so each case checks its length before reading entry 0.
		// Code 10 leads to GPS coordinates. Code 28 (READ_PHONE_STATE in the log) turns on
		// id_llamada and asks for the settings screen. Code 29 (CAMERA) resends a request or shows
		// a denied alert.
		P p = new P();
		final Cli c = Ser.cli[0];

		p.donde("AA (onRequestPermissionsResult)");
		
	    D.debug(p.ci(),"#permiso","<u>ENTRANDO</u>. <b>requestCode:</b> "+requestCode+ ". <b>Petición inicial:</b> "+c.operaciones.peticion_inicial,"log");
	    
		switch (requestCode) {
        case 10:
      
			    if (grantResults.length > 0
			    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			    	new GPS().permiso_y_coordenadas_obtener(p.c());
			} 
           
            break;
        case 28:
        	 if (grantResults.length > 0
     			    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        	 	 D.debug(p.ci(),"#permiso","<b>Permiso READ_PHONE_STATE:</b> Concedido");
        	 	 new Ajustes().valor_cambiar(p.c(),"id_llamada","true");
        	 	 new SO().pre_peticion(p.c(),"peticion.==.Pantalla ajustes."+"XXUIUXX.evento.==.Pulsación botón Ajustes."+ "XXUIUXX.donde.==."+p.donde+"\")'>");
        	 }
        	 else {
         	    D.debug(p.ci(),"#permiso","<b>Permiso READ_PHONE_STATE:</b> Denegado","log");
         	}
            break;

            case 29:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    D.debug(p.ci(),"#permiso","<b>Permiso CAMERA:</b> Concedido. <b>Hacer petición:</b> "+ c.operaciones.peticion_inicial,"log");
                    // The value held in c.operaciones.peticion_inicial becomes the peticion key of
                    // a new request once the camera permission is granted.
                    p.pd.variables = "peticion.==." + c.operaciones.peticion_inicial;
                    new SO().peticion(p.c());
                }

                else {
                    D.debug(p.ci(),"#permiso","<b>Permiso CAMERA:</b> Denegado","error");
                    aa.jrun(p.c(),"dialogo_alerta_mostrar('"+c.g.js(c.g.lg(p.c(),"Permiso_denegado"))+"');");
                }
                break;
       
		}
	}

	//********************************** ON STOP **********************************
	@Override
	public void onStop() {
		// Releases keep-screen-on only when Ser.pantalla_mantener_encendida says it is on, and
		// clears app_viva, which onResume sets again.
		super.onStop();

		P p = new P();
		p.ini("AA (onStop)");

		Cli c = Ser.cli[p.pd.cid];
			
		if (Ser.pantalla_mantener_encendida) new Device().pantalla_mantener_encendida(p.c(), false);

		Ser.app_viva = false;
	}

	
	//******************  Cargar el HTML en el webview ******************
	
	public void webview_cargar (P p, final boolean inicio_es, final String html, final String que)
	{
		// Loads an HTML string into the shared WebView. An empty html is only logged, so nothing
		// loads and inicio is not reached. Otherwise, on the UI thread, it enables JavaScript and
		// DOM storage and passes console messages with their line numbers to D.debug. It then
		// installs a WebViewClient whose onPageFinished focuses the view and, when inicio_es is
		// true, calls inicio, and finally loads the HTML.
		p.donde("AA (webview_cargar)");
		
		D.debug(p.ci(),"#size","<u>ENTRANDO</u>. <b>Que:</b> "+que+". <b>HTML.length():</b> "+html.length());

		if (html.equals(""))
		{
			D.debug(p.ci(),"","HTML vacio");
	      
		}
		else
		{
			runOnUiThread(new Runnable(){
				public void run() {

					try {

						// Settings and both clients are set again on every call. A later call
						// replaces the earlier WebViewClient, so its own inicio_es decides whether
						// that page's finish runs inicio.
						Ser.mWebView.getSettings().setJavaScriptEnabled(true); //web activado javascript
						Ser.mWebView.getSettings().setDomStorageEnabled(true); // Enable Local Storage  -->  Muy importante

						Ser.mWebView.setWebChromeClient(new WebChromeClient() {
							@Override
							public boolean onConsoleMessage(ConsoleMessage cmsg) {

									D.debug(p.ci(),"","Consola javascript. <b>Mensaje:</b> "+cmsg.message()+". <b>Línea:</b> "+cmsg.lineNumber());

									// Returning true tells the WebView the console message has
									// been handled.
									return true;
							}
						});

						Ser.mWebView.setWebViewClient(new WebViewClient(){
						@Override
						public void onPageFinished(WebView view, String url) {
							
								D.debug(p.ci(),"#inicio99 #rr","onPageFinished. <u>ENTRANDO</u>. <b>Página básica cargada:</b> TRUE");
								
							Ser.mWebView.requestFocus(View.FOCUS_DOWN | View.FOCUS_UP);
						        
								if (inicio_es)
									inicio(p.c());
							
							}
					});

							Ser.mWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", "");
					} catch (Exception e) {
						D.error_Exception(p.c(),e,false,"Error ver");
					}
				}
		});
		}
	}

}
