/*
 * Keeps the whole app's shared state in static fields of a class that is never instantiated, so
 * every other part reads and writes them directly as Ser.x. The fields fall into groups: client
 * slots and their WebSocket connections, database handles with busy, update and sync flags,
 * Android objects and screen flags, key, gesture and dialog flags, error flags, colours and HTML
 * snippets for the look, the embedded web and WebSocket servers with their traffic counters, and
 * GPS listeners. Most fields have initial values set when the class loads; the rest start null or
 * zero until other code sets them.
 */
package com.selvaria.easy_database;

import android.content.Context;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Estado global de la aplicación (estático). Nunca se instancia: todo se usa como Ser.x.
 */
class Ser {

    //Clientes
    static Cli[] cli;	// AA (onCreate) crea los dos huecos
    /**
     * One slot per possible client, sized by Config.CLIENTES_MAX when the class loads; every slot
     * starts null until a connection is put there.
     */
    static WebSocket_cliente[] cli_websocket = new WebSocket_cliente[Config.CLIENTES_MAX];

    //Bases de datos
    static BD bd;
    static BD_SYS bd_sys;
    /**
     * Plain booleans with no locking of their own; each starts false and is set and cleared by the
     * code that uses it.
     */
    static boolean bd_ocupada = false;
    static boolean bd_ocupada_1 = false;
    static boolean bds_actualizando = false;
    static boolean bds_cerradas = false;
    static boolean comprobar_integridad = false;
    static boolean sincronizando = false;
    static String cargar_ultimo_sql = "";
    static FS_files fs_files = new FS_files();
    static boolean archivos_escoba_running = false;
    /**
     * Created once when the class loads and shared by every caller; ArrayList itself does no
     * synchronization.
     */
    static ArrayList<Proceso_item> procesos = new ArrayList<Proceso_item>();

    //Android
    static Context contexto;
    static WebView mWebView;
    static NfcAdapter NFC_adapter;
    static boolean app_viva = false;
    static boolean servicio_externo = false;
    static boolean pantalla_mantener_encendida = false;
    static boolean telefono_es = false;
    static boolean ingles = false;
    static boolean programador = false;
    static boolean webview_recargar = false;
    static long momento_pause = 0;
    static int paro = 0;
    static P p_send_sms;
    static Timer T_salir_pantalla_ID_llamada;

    //Teclas, gestos y diálogos
    static Timer keyDown_timer;
    static boolean keyDown_timer_funcionando = false;
    static boolean keyUp_obviar = false;
    static long pulsacion_atras_timestamp = 0;
    static boolean boton_atras = false;
    static boolean boton_menu = false;
    static boolean atras_resultados = false;
    static boolean swipe = false;
    static boolean swipe_no = false;
    static boolean dialogo_fijo_abierto = false;
    static boolean dialogo_normal_abierto = false;
    static boolean dialogo_edicion_abierto = false;
    static boolean calendario_abierto = false;
    static boolean password_pedido = false;
    static boolean EULA_aceptado = false;
    static boolean proceso_cliente_local_en_curso = false;
    static String peticion_pendiente = "";
    static String sugerencias_situacion = "";
    static String html_resultados_listado = "";

    //Errores y noticias
    static boolean error = false;
    static boolean error_enviando = false;
    static boolean noticias_leyendo_servidor = false;

    //Aspecto
    static String icono_coletilla = "negro";	// iconos de los menús (fondo claro)
    /**
     * White background and black letters, which fits the "negro" icon suffix chosen for light
     * backgrounds.
     */
    static String menu_color_fondo = "#ffffff";
    static String menu_color_letra = "#000000";
    static String CABECERA_COLOR_FONDO = "#4f4f4f";
    static String COLOR_FONDO_CHECKED = "#1E90FF";
    /**
     * The same grey as CABECERA_COLOR_FONDO written as an ARGB int: 0xff is full opacity and
     * 4f4f4f is the colour.
     */
    static int color_X = 0xff4f4f4f;	// barra de acción del escáner QR
    static String css_modo = "";
    /**
     * The leading non-breaking space keeps the pencil apart from the text before it, and the 1.1em
     * width scales the icon with the font size.
     */
    static String lapiz_icono = "&nbsp;<img src='graficos/lapiz.png' style='width:1.1em'>";
    static String FLECHA_ABAJO = "&darr;";
    static String FLECHA_ARRIBA = "&uarr;";
    /**
     * Index 0 holds an empty string, so choosing position 0 shows no currency symbol; indexes 1 to
     * 4 hold the symbols.
     */
    static String[] valores_monedas = new String[]{"", "€", "$", "£", "¥"};

    //Servidor web y WebSocket
    static Servidor servidor = new Servidor();
    static boolean servidor_activo = false;
    /**
     * The HTTP server and the WebSocket server default to two different ports, 8080 and 8081, so
     * both can listen at the same time.
     */
    static int servidor_puerto = 8080;
    static String servidor_IP_red_local = "";
    static String host = "";
    static String host_ip = "";
    /**
     * Counters of incoming requests and outgoing responses, each with a byte total; all four start
     * at zero.
     */
    static int ed_server_peticion_in = 0;
    static int ed_server_peticion_in_bytes = 0;
    static int ed_server_respuesta_out = 0;
    static int ed_server_respuesta_out_bytes = 0;
    static WebSocketServidor webSocketServidor;
    static int webSocket_servidor_puerto = 8081;

    //GPS
    static GPS gps = new GPS();
    static boolean gps_buscando = false;
    static String gps_campo_id = "";
    static GPS_listener gps_listener;
    static GPS_listener_track gps_listener_track;
    static LocationManager locationManager;
    static LocationManager locationManager2;
    /**
     * Both coordinates start at 0.0 until other code assigns them.
     */
    static double lat0 = 0;
    static double lon0 = 0;

}//Ser
