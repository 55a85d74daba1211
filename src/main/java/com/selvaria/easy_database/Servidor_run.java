package com.selvaria.easy_database;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 * Plain-socket listener on Ser.servidor_puerto using Servidor.serverSocket. Every request is
 * handled with client slot 1.
 */
public class Servidor_run implements Runnable {

    @Override
    public void run() {
        P p = new P();
        p.donde("Servidor_run (run)");
        p.pd.cliente = "Cliente local";
        p.pd.proceso = "#ed_server";
        // The slot is fixed at 1, and the c taken from it is shared by every request thread.
        p.pd.cid = 1;
        Cli c = Ser.cli[p.pd.cid];    

        D.debug(p.ci(), "#servi", "<u>ENTRANDO</u>");

        try {
            // Nothing starts and no flag changes when no local IP is known.
            if (!Ser.servidor_IP_red_local.equals("")) {
                D.debug(p.ci(), "#ed_server", "<b>Arrancando el servidor</b>. <b>Servidor IP:</b> " + Ser.servidor_IP_red_local + ". <b>Puerto:</b> " + Ser.servidor_puerto);
                try {
                    Servidor.serverSocket = new ServerSocket(Ser.servidor_puerto);
                    if(!Servidor.serverSocket.isBound()){
                        Servidor.serverSocket.setReuseAddress(true);
                        Servidor.serverSocket.bind(new InetSocketAddress(Ser.servidor_puerto));
                    }
                }catch(SocketException e){
                    StringWriter errors = new StringWriter();
                    e.printStackTrace(new PrintWriter(errors));
                    String ret = errors.toString();

                    c.d.log_server_html(p.c(), "Error servidor SocketException: " + ret);
                    D.debug(p.ci(), "#ed_server", "Error servidor: " + e.toString());
                    // Con un socket anterior aún abierto se sigue atendiendo en él, como apagar espera
                    if (Servidor.serverSocket == null) throw e;
                }
                catch(Exception e ){
                    StringWriter errors = new StringWriter();
                    e.printStackTrace(new PrintWriter(errors));
                    String ret = errors.toString();

                    c.d.log_server_html(p.c(), "Error servidor 12: " + ret);
                    D.debug(p.ci(), "#ed_server", "Error servidor: " + e.toString());
                    if (Servidor.serverSocket == null) throw e;
                }
                Ser.servidor_activo = true;
                new Device().pantalla_mantener_encendida(p.c(), true);
                AA.aa.jrun(p.c(), "fg_id_font_color('id_span_servidor', '#ff0000')");

                D.debug(p.ci(), "#ed_server", "<b>Servidor activo:</b> " + Ser.servidor_activo + ". <b>Servidor socket:</b> " + Servidor.serverSocket);

                // This loop has no exit condition. It ends only when accept() throws, which leads
                // to the catches below.
                while (true) {
                    final Socket cliente_socket = Servidor.serverSocket.accept();

                    new Thread() {
                        @Override
                        public void run() {
                            P p = new P();
                            try {
                                p.ini("Servidor_run (run) run");
                                p.pd.cliente = "Cliente web";
                                p.pd.proceso = "#ed_server";
                                p.pd.operacion = "ser_pet";
                                synchronized (Ser.class) { Ser.ed_server_peticion_in++; }
                                D.debug(p.ci(), "#ed_server", "<b>Petición contador:</b> " + Ser.ed_server_peticion_in);

                                //Cambiamos el contador de peticiones en la interficie
                                String aux = Ser.ed_server_peticion_in + " (" + c.archivos.bytes_2_GB(Ser.ed_server_peticion_in_bytes) + ")";
                                AA.aa.jrun_local(p.c(), "fg_id_html('ed_server_peticion_in', '" + aux + "')");

                                Cliente_web cw = new Cliente_web();
                                cw.cliente = cliente_socket;

                                //Encendemos la pantalla. Si es que está apagada
                                Device.pantalla_encender();

                                //Nos separamos de este hilo del Servidor web, y que se ejecute lo anterior
                                cw.cliente_web_tratar(p.c());
                                c.d.log_server_html(p.c(), "Respuesta enviada al cliente.");

                            } catch (java.lang.Exception e) {
                                // A failure in a single request is only logged: servidor_activo and the indicator
                                // stay as they are, since the accept loop above keeps serving.
                                c.d.log_server_html(p.c(), "Error servidor 13: " + e.toString());
                                D.debug(p.ci(), "#ed_server", "Error servidor 2: " + e.toString());
                            }
                            G.cerrar(cliente_socket);
                            // Runs after a normal return and after a caught error.
                            p.fin();
                        }
                    }.start();
                }

            }
        }catch(SocketException e){
            // A SocketException, for example when the socket is closed during accept(), clears the
            // flag. The port stays free, so apagar really closes it and encender can bind it again.
            Ser.servidor_activo = false; //Si se da error desactivamos el servidor

            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            String ret = errors.toString();

            c.d.log_server_html(p.c(), "Error servidor 15: " + ret);
            D.debug(p.ci(), "#ed_server", "Error servidor 3: " + e.toString());

            AA.aa.jrun(p.c(), "fg_id_font_color('id_span_servidor', 'black')");
        }
        catch( Exception e){
            Ser.servidor_activo = false; //Si se da error desactivamos el servidor
            c.d.log_server_html(p.c(), "Error servidor 16: " + e.toString());
            D.debug(p.ci(), "#ed_server", "Error servidor 4: " + e.toString());
            D.error_Exception(p.ci(), e, false);
            AA.aa.jrun(p.c(), "fg_id_font_color('id_span_servidor', 'black')");
        }
    }
}
