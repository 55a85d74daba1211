/*
 * Runs an HTTPS listener on the device's local network address and builds the HTML screens that
 * start, stop and configure it. encender sets the shared Ser flags, keeps the screen on and starts
 * servidor_escuchando on its own thread. That method opens an SSLServerSocket on server_puerto,
 * stores it in the static serverSocket and hands each accepted connection to a new thread running
 * Cliente_web. apagar closes that static socket so a blocked accept() throws, clears
 * Ser.servidor_activo so the loop ends, and asks SO to show the start screen. The pantalla_
 * methods return HTML whose buttons call peticion with fields joined by .XXUIUXX. and keys
 * separated from values by .==.
 */
package com.selvaria.easy_database;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;

/**
 * Holds no per-instance state that matters for serving. server_puerto and serverSocket are static,
 * so every instance works on the same listener, including the fresh one created inside encender's
 * thread.
 */
public class Servidor_SSL {
	/*
	Atributos globales
	*/

    static public int server_puerto = 8080;
    /**
     * Written by servidor_escuchando on the listening thread, then closed and set to null by
     * apagar on the caller's thread. It is the only handle apagar has to the listener.
     */
    static ServerSocket serverSocket;

    //Metodos

    void apagar(P p) {
        p.donde("Servidor_SSL (apagar)");
        // The client record comes from Ser.cli by the request's client id. Its g object supplies
        // the translated texts used in the message.
        Cli cli = Ser.cli[p.pd.cid];    

        //Se informa en mensajes de que se desactiva el servidor
    	Device.mensaje(p.c(), cli.g.lg(p.c(), "Servidor") + " OFF");      

    	//*** Se fuerza la salida del bucle del while
    	try{
    		// Closing the listener makes an accept() blocked in servidor_escuchando throw, which
    		// is how that thread is woken. If no socket was ever opened, this call throws and is
    		// only logged, and shutdown goes on.
    		serverSocket.close();
    		serverSocket = null;
    	} catch (java.lang.Exception e) {  
    	    D.debug(p.ci(), "#ser", "No he podido cerrar el serverSocket");
    	}        
    	
    	D.debug(p.ci(), "#ser", "Apagando el servidor");
        // The listening loop re-checks this flag after each failed accept, so it ends on its next
        // pass once this is false.
        Ser.servidor_activo = false; //Se provoca la salida del bucle del servidor
        new Device().pantalla_mantener_encendida(p.c(), false);
        
		//Se lanza la pantalla principal
    	p.pd.variables = "peticion.==.Pantalla inicio.XXUIUXX.evento.==.*JAVA.XXUIUXX.donde.==." + p.donde;
		// SO reads the request from p.pd.variables, set just above, so the assignment must come
		// first. The request names the start screen and carries p.donde as its origin.
		new SO().peticion(p.c());
        return;
    }   


    void encender(P p) {  
        p.donde("Servidor_SSL (encender)");
        Cli cli = Ser.cli[p.pd.cid];
        D.debug(p.ci(), "", "<u>ENTRANDO</u>");
        // The address is kept in Ser for other code. An empty string means no local address was
        // found, and here it only changes the message shown below.
        Ser.servidor_IP_red_local = Device.IP_red_local(p.c());
        if (!Ser.servidor_IP_red_local.equals("")) {
            D.debug(p.ci(), "", "Arrancando el servidor");
        	Device.mensaje(p.c(), cli.g.lg(p.c(), "Servidor") + " ON");     
        } else {
            D.debug(p.ci(), "", "IP null");
        	Device.mensaje(p.c(), cli.g.lg(p.c(), "Servidor") + " " + cli.g.lg(p.c(), "ERROR"));
        }
        // The flag is set and the thread started whatever the address check found. The listener
        // itself stops only on a null address.
        Ser.servidor_activo = true; //Se indica que se activa el servidor
        // Resets the request counter that pantalla_servidor_funcionando shows, so each run starts
        // from zero.
        Ser.ed_server_peticion_in = 0; //Peticiones IN del servidor

        new Device().pantalla_mantener_encendida(p.c(), true); //Mantener pantalla encendida

        //Se lanza el servidor
    	Thread t = new Thread(new Runnable() {
    		@Override
    		public void run() { 
    			// The call blocks this new thread until the server stops. Because the listener
    			// state is static, it makes no difference which instance runs the loop.
    			new Servidor_SSL().servidor_escuchando(p.c());
    		}
    	});
		t.start();        
    }


	/*
	PANTALLAS
	*/

	String pantalla_menu(P p) {   
  		p.donde("Servidor_SSL (pantalla_BD_menu)");
    	Cli cli = Ser.cli[p.pd.cid];    

    	// Two menu buttons are built as nested tables. Each onClick sends a peticion naming the
    	// target screen and the event text, with p.donde as the origin.
    	String controles = "";
    	
		D.debug(p.ci(), "", "<u>ENTRANDO</u>. ");    	

        //**** Botones del menú ****
        controles = controles + "<table align='center' cellspacing='35'><tr>" +
            "<td valign='middle' class='boton b_azul' onClick='peticion(\"SERVIDOR. Pantalla ED servidor ajustes.XXUIUXX.evento.==.Pulsación botón CONECTARSE A UN SERVIDOR ED.XXUIUXX.donde.==." + p.donde + "\")'>" +
                    "<table align='center' width='100%'><tr>" +
                    "<td align='center' style='width:1.6em'><img src='graficos/server_cloud.png' style='width:2em'></td>" +
                    "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "ed_servidor_conectarse") + "</td></tr></table>" +
            "</td>" +

            "</tr><tr><td valign='middle' class='boton b_azul' onClick='peticion(\"Pantalla servidor on off.XXUIUXX.evento.==.Pulsación botón Pantalla servidor ON.XXUIUXX.operacion.==.p_ser_fun.XXUIUXX.donde.==." + p.donde + "\")'>" +
                    "<table align='center' width='100%'><tr>" +
                    "<td align='center' style='width:1.6em'><img src='graficos/computer.png' style='width:1.6em'></td>" +
                    "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "ed_servidor_encender") + "</td></tr></table>" +
            "</td>" +
            "</tr></table>";

        //HTML
		String html = 
    		"<script id='javascript_local'>\n" +
    		"function inicio() {\n" + 
    		"\thtml_cargado(0, '" + p.donde + "');\n" +
            "}\n\n\n" + 
			"</script>\n" +
			cli.pant.cab(p.c(), cli.g.lg(p.c(), "Servidor"), true) + controles;
		
		return html;        
    }


    /**
     * Returns the local script, the header from cli.pant.cab and the footer from Web.pie. inicio()
     * focuses the 'url' field only if the page has one.
     */
    static String pantalla_ed_servidor(P p) {
        p.donde("Servidor_SSL (pantalla_ed_servidor)");
        Cli cli = Ser.cli[p.pd.cid];

        D.debug(p.ci(), "", "<u>ENTRANDO</u>");

        //HTML
        String html = "<script id='javascript_local'>\n" +
            "function inicio() {\n" +
            "\thtml_cargado(0, '" + p.donde + "');\n" +
            "\tif (document.getElementById('url')) document.getElementById('url').focus();\n" +
            "}\n\n\n" +


            //Borra el contenido del input y actualiza la tabla
            "function url_input_borrar() {\n" +
            "\tdocument.getElementById('url').value = '';\n" +
            "\tactualizar();\n" +
            "}\n\n\n" +


            //Introducir texto en el input
            "function poner(que) {\n" +
            "\tdocument.getElementById('url').value = document.getElementById('url').value + que;\n" +
            "\tactualizar();\n" +
            "}\n\n\n" +


            //Boton URL anterior
            "function tabla_boton(url) {\n" +
            "\tpeticion(\"Codificacion.XXUIUXX.evento.==.Pulsación botón URL ANTERIOR IMPORTACION.XXUIUXX.url=\"+url+\".XXUIUXX.donde.==." + p.donde + "\");\n" +
            "}\n\n\n" +


            //Ir a importar CSVs
            "function tabla_url() {\n" +
            "\tvar url = document.getElementById('url').value;\n" +
            "\tif (url != '') {\n" +
            "\t\tpeticion(\"CSV. Pantalla codificacion escoger.XXUIUXX.evento.==.Pulsación botón <b>URL</b>.XXUIUXX.url.==.\"+url+\".XXUIUXX.donde.==." + p.donde + "\");\n" +
            "\t}\n" +
            "}\n\n\n" +


            //Borrar URL
            "function url_borrar(cual) {\n" +
            "\twindow.JsDevice.JsURL_borrar(cual);\n" +
            "}\n\n\n" +

            "</script>\n\n\n" +

            cli.pant.cab(p.c(), cli.g.lg(p.c(), "pantalla_ed_servidor"), true);

        //Pie
        html = html + Web.pie(p.c());

        return html;
    }


    /**
     * Builds the connect-to-server screen from several parts. There is a URL input prefilled from
     * the stored memo value ed_servidor_url, and quick-insert buttons. A button echoes the typed
     * URL and sends it as a Pantalla_BDs_descargar request, and support users also get a test
     * button.
     */
    static String pantalla_ed_servidor_config(P p) {
        p.donde("Servidor_SSL (pantalla_ed_servidor_configt)");
        Cli cli = Ser.cli[p.pd.cid];

        D.debug(p.ci(), "", "<u>ENTRANDO</u>");

        //HTML
        String html = "<script id='javascript_local'>\n" +
            "function inicio() {\n" +
            "\thtml_cargado(0, '" + p.donde + "');\n" +
            "\tactualizar();\n";
        // Only an empty stored URL gives the input keyboard focus. With a saved URL, actualizar()
        // runs first and moves focus to the url_copia echo instead.
        if (cli.g.memo("ed_servidor_url").equals("")) html = html + "\tdocument.getElementById('url').focus();\n";
        html = html +
            "}\n\n\n" +



            //URL
            "function actualizar() {\n" +
            "\taux = document.getElementById('url').value;\n" +
            "\tdocument.getElementById('url_copia').innerHTML = aux;\n" +
            "\tif (document.getElementById('url_copia').innerHTML != '') {\n" +
            "\t\tfg_id_ver('url_copia', '" + p.donde + ". actualizar');\n" +
            "\t\tdocument.getElementById('url_copia').focus();\n" +
            "\t} else {\n" +
            "\t\tfg_id_ocultar('url_copia');\n" +
            "\t}\n" +
            "}\n\n\n" +


            //VALIDAR URL
            "function conectar_ed_servidor() {\n" +
            "\tvar url = document.getElementById('url').value;\n" +
            "\tif (url != '') {\n" +
            "\t\tpeticion(\"Pantalla_BDs_descargar.XXUIUXX.evento.==.Pulsación botón <b>URL</b>.XXUIUXX.servidor.==.true.XXUIUXX.url.==.\"+url+\".XXUIUXX.donde.==." + p.donde + "\");\n" +
            "\t}\n" +
            "}\n\n\n" +


            //TEST URL
            "function conectar_ed_servidor_test() {\n" +
            "\tvar url = document.getElementById('url').value;\n" +
            "\tif (url != '') {\n" +
            "\t\tpeticion(\"Servidor test.XXUIUXX.evento.==.Pulsación botón <b>URL TEST</b>.XXUIUXX.servidor.==.true.XXUIUXX.fichero.==.cine.mp4.XXUIUXX.url.==.\"+url+\".XXUIUXX.donde.==." + p.donde + "\");\n" +
            "\t}\n" +
            "}\n\n\n" +


            //Poner palabra clave
            "function poner(que) {\n" +
            "\tdocument.getElementById('url').value = document.getElementById('url').value + que;\n" +
            "\tactualizar();\n" +
            "}\n\n\n" +


            //Boton URL anterior
            "function tabla_boton(url) {\n" +
            "\tpeticion(\"Codificacion.XXUIUXX.evento.==.Pulsación botón <b>URL</b> anterior importación.XXUIUXX.url=\"+url+\".XXUIUXX.donde.==." + p.donde + "\");\n" +
            "}\n\n\n" +


            //Borrar URL
            "function url_borrar(cual) {\n" +
            "\twindow.JsDevice.JsURL_borrar(cual);\n" +
            "}\n\n\n" +


            //Borra el contenido del input y actualiza la tabla
            "function url_input_borrar() {\n" +
            "\tdocument.getElementById('url').value = '';\n" +
            "\tactualizar();\n" +
            "}\n\n\n" +

            "</script>\n\n\n" +

            cli.pant.cab(p.c(), cli.g.lg(p.c(), "ed_servidor_conectarse"), false);

        //Botones para completar la url
        html = html + "<table align='center' cellspacing='7'><tr>\n" +
            "<td class='boton b_tablas' onClick='poner(\"http://\")'>http://</td>\n" +
            "<td class='boton b_tablas' onClick='poner(\"192.168.\")'>192.168.</td>\n" +
            "<td class='boton b_tablas' onClick='poner(\":8080\")'>:8080</td>\n" +
            "</tr></table><br>\n";


        //URL
        int width_url = 30; //Orientación horizontal
        // The input is 30 characters wide in landscape and 16 when Device reports 'vertical', so
        // it fits the narrower screen.
        if (Device.pantalla_orientacion(p.c()).equals("vertical")) { //Orientación vertical
            width_url = 16;
        }
        // The stored URL fills the input's value. onkeyup re-runs actualizar(), so the echo cell
        // on the connect button follows each keystroke.
        html = html + "<table align='center'><tr>\n" +
            "<td align='center'>" + cli.g.lg(p.c(), "url") + "</td>\n" +
            "<td><input type='text' size='" + width_url + "' id='url' value='" + cli.g.memo("ed_servidor_url") + "' onkeyup='actualizar()'></td>\n" +
            "<td onClick='url_input_borrar()'><b>&nbsp;X&nbsp;</b></td>\n" +
            "</tr></table><br>\n";

        //Validar url
        html = html + "<br><table align='center' width='90%' cellpadding='5' style='table-layout:fixed;'><tr>" +
            "<td class='boton b_azul' style='word-wrap:break-word;' onClick='conectar_ed_servidor()'>" +
            "<table align='center' width='100%' style='table-layout:fixed;word-wrap:break-all;'><tr>" +
            "<td class='b_interior_bl' id='url_copia' width='85%'></td>" +
            "<td style='vertical-align: middle;' align='center' width='15%'><img src='graficos/next.png' style='width:1em'></td>" +
            "</tr></table>" +
            "</td>" +
            "</tr></table><br>\n";

        // The TEST button appears only when the memo value servicio_tecnico is exactly the string
        // 'true'. Any other value, including an empty one, leaves it out.
        if (cli.g.memo("servicio_tecnico").equals("true")) { //Usuario soporte
            html = html + "<br><table align='center' width='90%' cellpadding='5' style='table-layout:fixed;'><tr>" +
                "<td class='boton b_azul' style='word-wrap:break-word;' onClick='conectar_ed_servidor_test()'>" +
                "<table align='center' width='100%' style='table-layout:fixed;word-wrap:break-all;'><tr>" +
                "<td class='b_interior_bl' width='85%'>TEST</td>" +
                "<td style='vertical-align: middle;' align='center' width='15%'><img src='graficos/next.png' style='width:1em'></td>" +
                "</tr></table>" +
                "</td>" +
                "</tr></table><br>\n";
        }

        html = html + Web.pie(p.c());
        return html;
    }    

	
    /**
     * Builds the screen shown while the server runs: an off button, the request counter, a name
     * dialog, the https URL and the current Wi-Fi SSID. Any exception is logged, and the method
     * returns whatever html held at that point. That is empty if the failure came before the
     * script was assembled.
     */
    String pantalla_servidor_funcionando(P p) {
        p.donde("Servidor_SSL (pantalla_servidor_funcionando)");
        Cli cli = Ser.cli[p.pd.cid];

        String html = "";
        try {
            String servidor_url_base = "https://" + Device.IP_red_local(p.c()) + ":" + server_puerto;

            D.debug(p.ci(), "", "<u>ENTRANDO</u>. <b>Servidor URL:</b> " + servidor_url_base);

            //WIFI
            WifiManager wifiManager = (WifiManager) A.aaa.getSystemService(Context.WIFI_SERVICE);
            // WifiManager returns the SSID wrapped in double quotes when it is a UTF-8 name, so
            // the quotes are stripped. The text is HTML-encoded where it is inserted below.
            String ssid = wifiManager.getConnectionInfo().getSSID().replace("\"", "");

            html = "<script id='javascript_local'>\n" +
                    "function inicio() {\n" +
                    "   html_cargado(0, '" + p.donde + "');\n" +
                    "}\n\n\n" +

                    //Guardar
                    "function servidor_presentador_guardar() {\n" +
                    "\tvar sp = document.getElementById('servidor_presentador').value;\n" +
                    "\tif (sp == '') {\n" +
                    "\t\talert('" + cli.g.lg(p.c(), "error") + "');\n" +
                    "\t} else {\n" +
                    "\t\tpeticion(\"Servidor presentador guardar.XXUIUXX.evento.==.Pulsación botón GUARDAR.XXUIUXX.servidor_encender.==.false.XXUIUXX.sp.==.\"+sp+\".XXUIUXX.donde.==." + p.donde + "\");\n" +
                    "\t}\n" +
                    "}\n\n\n" +

                    "</script>\n\n\n" +

                    cli.pant.cab(p.c(), cli.g.lg(p.c(), "Servidor") + " SSL", false);


            //**** APAGAR ************************************************
            ArrayList<String> botones = new ArrayList<>();
            // The only button on this screen asks to stop the server, through a peticion carrying
            // operacion ser_OFF and p.donde as its origin.
            botones.add("<td valign='middle' class='boton b_negro' onClick='peticion(\"SERVIDOR. Servidor apagar.XXUIUXX.evento.==.Pulsación botón APAGAR EL SERVIDOR.XXUIUXX.operacion.==.ser_OFF.XXUIUXX.donde.==." + p.donde + "\")'>" +
                    "<table align='center' width='100%'><tr>" +
                    "<td align='center' style='width:1.6em'><img src='graficos/delete_blanco.png' style='width:1.4em'></td>" +
                    "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "ed_servidor_apagar") + "</td></tr></table>" +
                    "</td>");
            html = html + cli.g.tabla_html_botones(p.c(), 80, botones, 1, 5, "Servidor");

            //Contado in
            html = html + "<br><br><table align='center' cellspacing='25'><tr>" +
                    "<td align='center' valign='middle'>" +
                    "<span id='servidor_led' align='center'><img src='graficos/led_off.png' style='width:1.2em'></span>" +
                    "&nbsp;&nbsp;(<span id='ed_server_peticion_in'>" + Ser.ed_server_peticion_in + "</span>)</td>" +
                    "</tr>";

            //Presentador de esta BD
            html = html +
                    "<div id='dialog-servidor_nombre'>" +
                    "<input type='text' id='servidor_presentador'>" +
                    "</div>";

            // Closes the cell, row and table opened by the counter block. The link opens the
            // server URL through the JsDevice bridge, and the server_mac and terminal divs start
            // empty.
            html = html + "</td></tr></table>" +
                    "<br><div id='server_ip' align='center'><b>URL:</b> <a onClick=\"window.JsDevice.JsWeb('" + servidor_url_base + "')\" target='_blank'>" + servidor_url_base + "</a></div>" +
                    "<br><div align='center'><b>SSID:</b> " + TextUtils.htmlEncode(ssid) + "</div>" +
                    "<br><div id='server_mac' align='center'></div>" +
                    "<div id='terminal'></div>";
        }catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }

        return html;
    }


    /**
     * Runs on the thread started by encender until Ser.servidor_activo is false. The first client
     * is accepted and handshaken before the loop, and later clients are accepted inside it. Each
     * connection is served by Cliente_web on its own thread.
     */
    void servidor_escuchando(P p) {
        p.tid = "hilo";
        p.donde("Servidor_SSL (servidor_escuchando)");

    	D.debug(p.ci(), "#ser", "<u>ENTRANDO</u>");

		try {
            String ip = Device.IP_red_local(p.c());
            // Only a null address stops startup here. An empty one still proceeds, and the socket
            // listens on all interfaces, since createServerSocket is given only a port.
            if (ip != null) {
                D.debug(p.ci(), "#ser", "Arrancando el servidor. <b>Servidor IP:</b> " + ip + ". <b>Puerto:</b> " + server_puerto, "log");

                // The default factory takes its certificate and keys from the platform's default
                // SSL context. No key store is set up in this method.
                SSLServerSocketFactory sslserversocketfactory = (SSLServerSocketFactory) SSLServerSocketFactory.getDefault();

                SSLServerSocket sslserversocket = (SSLServerSocket) sslserversocketfactory.createServerSocket(server_puerto);
                // Stored in the static field so apagar can close it from another thread.
                serverSocket = sslserversocket;

                // The supported suites and protocols are only logged. What is actually enabled is
                // the factory's default suite list, set next.
                String[] suites = sslserversocket.getSupportedCipherSuites();
                for (int i = 0; i < suites.length; i++) {
                    D.debug(p.ci(), "#ssl", "Suite " + i + ": " + suites[i]);
                }

                sslserversocket.setEnabledCipherSuites(sslserversocketfactory.getDefaultCipherSuites());


                String[] protocols = sslserversocket.getSupportedProtocols();
                for (int i = 0; i < protocols.length; i++) {
                    D.debug(p.ci(), "#ssl", "Protocol " + i + ": " + protocols[i]);
                }

                // Blocks until the first client connects; nothing is served before this returns.
                SSLSocket sslsocket = (SSLSocket) sslserversocket.accept();

                // The first handshake is forced here, so a failure surfaces at once and ends the
                // method through the outer catch. Sockets accepted later handshake on their first
                // read or write, as SSLSocket does by default.
                sslsocket.startHandshake();

                D.debug(p.ci(), "#ssl", "RemoteSocketAddress: " + sslsocket.getRemoteSocketAddress());

                int contador = 0;
                // sc holds a socket waiting to be dispatched. Starting it with the first client
                // means the first loop pass hands that client off without calling accept.
                Socket sc = sslsocket;
                D.debug(p.ci(), "#ser", "Pongo salir a false");
                boolean salir = false;

                while (Ser.servidor_activo) {

                    salir = false;
                    try {
                        if (sc == null) sc = sslserversocket.accept();
                    } catch (Exception e) {
                        // A failed accept, such as one caused by apagar closing the socket, skips
                        // dispatch for this pass. The loop then re-reads servidor_activo, and
                        // while it is still true it tries accept again on the same socket.
                        salir = true;
                        Device.IP_red_local(p.c());
                    }

                    if (!salir) {

                        //Se incrementa el contador de clientes
                        contador++;
                        // The cast keeps the count in 16 bits, so after client 32767 the next
                        // value is -32768. The count is only used in the debug line.
                        contador = (short) contador;

                        D.debug(p.ci(), "#ser", "Acepto cliente. <b>Contador:</b> " + contador);


                        //** Función que atiende a la petición que llega
                        final Socket cliente_socket = sc;
                        // Clearing sc makes the next pass accept a new client. The client thread
                        // keeps its own final reference to the socket.
                        sc = null;
                        // Each client gets its own thread and P, so a slow client does not hold up
                        // accept. Any exception ends the thread silently, and the socket is closed
                        // in every case.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    // This P is new to the client thread and shadows the
                                    // listener's p, so request data never passes between
                                    // connections.
                                    P p = new P();
                                    p.ini("Servidor_SSL (servidor_escuchando) run");
                                    p.pd.cliente = "Cliente web";

                                    Cliente_web cw = new Cliente_web();
                                    cw.cliente = cliente_socket;

                                    //Nos separamos de este hilo del Servidor web, y que se ejecute lo anterior
                                    cw.cliente_web_tratar(p.c());
                                } catch (java.lang.Exception e) {  //Termina el hilo
                                } finally {
                                    try {
                                        cliente_socket.close();
                                    } catch (java.io.IOException e) {
                                        //Se ignora el error al cerrar
                                    }
                                }
                            }
                        }.start();
                    }

                }
            }
		} catch (Exception e) {
            // An exception during setup, the first accept or the first handshake is logged here.
            // The return skips the close that follows.
            D.error_Exception(p.c(), e, false);
            return;
		}
        try {
            // Reached after the loop ends. The null check covers the case where apagar has already
            // closed the socket and cleared the field.
            if(serverSocket!=null)serverSocket.close();
        } catch (Exception e) {
            //Se ignora el error al cerrar
        }
    }
    
}
