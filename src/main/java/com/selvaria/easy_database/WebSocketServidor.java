package com.selvaria.easy_database;

import java.net.InetSocketAddress;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class WebSocketServidor extends WebSocketServer {
	P p;

	public WebSocketServidor(P p, InetSocketAddress address) {
		super(address);
		this.p = p;
	}


	@Override
	public synchronized void onOpen(WebSocket webSocket, ClientHandshake handshake) {
		p.donde("WebSocketServidor (onOpen)");
		Cli cli = Ser.cli[p.pd.cid];

		D.debug(p.ci(), "#websocket", "<b>arg1:</b> " + handshake.toString());
		// webSocket: contiene el objeto del websocket.

		// Ahora nos identificaremos:
		WebSocket_cliente cli_ws = new WebSocket_cliente();
		cli_ws.webSocket = webSocket;
		cli_ws.cliente_ip = webSocket.getRemoteSocketAddress().toString();

		// Habrá de buscar un cid disponible y almacenar su ws.

		if(Ser.servidor_activo!=true) {
			send(cli_ws.webSocket, "ALERTA:**Servidor no disponible.");
			return;
		}
		
		boolean hay_hueco_libre = false;
		
		for (int i = 1; i < Ser.cli_websocket.length; i++) {
			if (Ser.cli_websocket[i].webSocket == null) {
				// El WebSocket está vacío, ocuparé este espacio.
				Ser.cli_websocket[i].webSocket = cli_ws.webSocket;
				hay_hueco_libre = true;
				p.pd.cid = i;
				cli = Ser.cli[i];

				if(!cli.g.memo("BD_activa_id").equals("")) {
					Ser.bd.BD_activar(p.c(), cli.g.memo_int("BD_activa_id", "0")); // Cargar la aplicación última que estuviese abierta.
				}

				// Para indicar que hay alguien trabajando a través del servidor:
				if(!Config.concurrencia_permitir) {
					AA.aa.jrun(p.c(),"dialogo_mensaje_fijo_mostrar()");
				}

				send(cli_ws.webSocket, "CID:" + i); // Dejo la conexión creada y además enviaré al Javascript mi CID.

				break;
			}
		}
		
		if (hay_hueco_libre == false) {
			// Todos los espacios disponibles están ocupados.
			// Tendré que enviar un mensaje diciendo que el servidor superó su capacidad máxima y no puede atenderle.
			send(cli_ws.webSocket, "ALERTA:**Superado el número máximo de clientes (2).<br><br> No puedo atenderte.");
		}

		D.debug(p.ci(), "#websocket #crupier", "Nueva conexión desde: " + webSocket.getRemoteSocketAddress());
	}

	@Override
	public void onClose(WebSocket webSocket, int code, String reason, boolean remote) {
		// Vaciaré el ws y borraré su ip:
		for (int i = 0; i < Ser.cli_websocket.length; i++) {
			if (webSocket == Ser.cli_websocket[i].webSocket) {
				Ser.cli[i] = new Cli(); // Liberar de memoria toda la clase de Cli.
				Ser.cli_websocket[i] = new WebSocket_cliente();
				D.debug(p.ci(), "#cid #websocket", "Cliente cierra la conexión. Liberamos la posición: " + i);
				AA.aa.jrun(p.c(),"dialogo_mensaje_fijo_quitar()");
			}
		}
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onError(WebSocket webSocket, Exception ex) {
		D.debug(p.ci(), "#websocket", "Servidor. Error con un cliente: " + webSocket);
	}

	@Override
	public void onMessage(WebSocket webSocket, String message) {
		p.donde("WebSocketServidor (onMessage)");

		D.debug(p.ci(), "#websocket", "No tratado. Dato recibido: " + message);

	}

	// Funciones propias de mi Servidor-websocket (socket_send)
	public void send(WebSocket ws, String msg) {
		if(ws==null) {
			D.debug(p.ci(), "#websocket", "No envío nada porque el WebSocket no existe");
		} else {
			String hora = Fecha.fecha_hora_eur_gmt();
			D.debug(p.ci(), "#websocket", "Enviando mensaje: " + msg + ". Hora: " + hora + ". WebSocket: " + Ser.webSocketServidor);
			ws.send(msg);
		}
	}
}
