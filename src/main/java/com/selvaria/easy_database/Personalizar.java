package com.selvaria.easy_database;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Pattern;

public class Personalizar {



    String ID = "";


     static String regId = "abkckdklkskjdkjskl"; //Identificador único para el dispositivo
    boolean error;



//--------------------------------------------------------------------------------------------------------------------------
//--- PANTALLA PERSONALIZAR  ---------------------------------------------------------------------------------------------------------------------------------------------------------
//--------------------------------------------------------------------------------------------------------------------------
String pantalla_datos_usuario(P p) {
    p.donde("Personalizar (pantalla_datos_usuario)");
    Cli c = Ser.cli[p.pd.cid];
    D.debug(p.ci(), "", "<u>ENTRANDO</u>");

    String js = "<script id='javascript_local'>\n" +
            "function inicio() {\n" +
            "   html_cargado(0, '"+p.donde+"');\n" +
            "}\n\n\n" +

            "function buscar() {\n" +
            "   window.JsPersonalizar.JsEmp_id(document.getElementById('emp_id').value);\n" +
            "}\n\n\n" +

            "</script>\n";

    //---- MAIN
    String html=js;

    html+=c.pant.cab(p.c(), c.g.lg(p.c(), "Personalizar"), false);

    ID="?";

    html += "<br><div align='center' onClick='window.JsPersonalizar.JsUsuario_id()'>"+c.g.lg(p.c(), "Usuario")+": <span class='editable'>"+html_texto(c.g.memo("usuario_id", ""))+"</span>"+Ser.lapiz_icono+"</div>";
    html += "<br><div align='center' onClick='window.JsPersonalizar.JsUsuario_pass()'>"+c.g.lg(p.c(), "Usuario")+": <span class='editable'>"+html_texto(c.g.memo("usuario_pass", ""))+"</span>"+Ser.lapiz_icono+"</div>";
    html += "<br><div align='center' onClick='window.JsPersonalizar.JsOrganizacion_id()'>"+c.g.lg(p.c(), "Organizacion")+": <span class='editable'>"+html_texto(c.g.memo("organizacion_id"))+"</span>"+Ser.lapiz_icono+"</div>";
    html += "<br>";

    html += "<br><table align='center' width='90%' cellpadding='15'>";
        html += "<tr><td class='boton b_azul' onClick='window.JsPersonalizar.JsRegistrar_dispositivo()'>"+c.g.lg(p.c(), "registro_gcm")+"</td></tr>";
    html += "</table><br>";
    return html;
}

    private static String html_texto(String s) {
        return s == null ? "" : TextUtils.htmlEncode(s);
    }


    void registrar_dispositivo(P p) {
        p.donde("Personalizar (registrar_dispositivo)");
        Cli c = Ser.cli[p.pd.cid];

        //Comprobación de datos antes de enviarlos al servidor
        boolean faltan = false;
        if (c.g.memo("usuario_id").equals("")) faltan = true;
        if (c.g.memo("usuario_pass").equals("")) faltan = true;
        if (c.g.memo("organizacion_id").equals("")) faltan = true;
        if (!faltan)
            servidor_registro(p.c());
        else
            Device.aviso_ok(p.c(), c.g.lg(p.c(), "Faltan_datos"));

    }



    void servidor_registro(P p) {
        p.donde("Personalizar (servidor_registro)");
        final Cli c = Ser.cli[p.pd.cid];
        D.debug(p.ci(), "", "<u>ENTRANDO</u>");
        if (!c.g.internet_hay(p.c(), true)) return;

        new Thread() { //Todo va en un thread por la conexión con el servidor
            public void run() {
                try {
                    //Path del servidor
                    String url_s = null;

                    try {
                        url_s = "https://server.example/personaliza.php" + "?"+
                                "org_id=" + URLEncoder.encode(c.g.memo("organizacion_id"), "ISO-8859-1")+"&&"+
                                "usu_id=" + URLEncoder.encode(c.g.memo("usuario_id"), "ISO-8859-1")+"&&"+
                                "usu_pass=" + URLEncoder.encode(c.g.memo("usuario_pass"), "ISO-8859-1")+"&&"+
                                "dis_id=" + URLEncoder.encode(regId, "ISO-8859-1");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    //La contraseña no se muestra en el log
                    D.debug(p.ci(), "", "<b>URL:</b> " + G.url_sin_clave(url_s));
                    URL obj = new URL(url_s);
                    HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                    con.setRequestMethod("GET"); // optional default is GET
                    con.setRequestProperty("User-Agent", "Mozilla/5.0"); //add request header
                    int responseCode = con.getResponseCode();
                    BufferedReader in = null;
                    String inputLine;
                    if (responseCode == HttpURLConnection.HTTP_OK) { //OK
                        in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    }

                    //Borrar la tabla de búsquedas
                    try {
                        if (in == null) throw new IOException("HTTP " + responseCode);
                        Ser.bd.sql(p.c(), "DELETE FROM busquedas");
                        error = false;
                        while ((inputLine = in.readLine()) != null) {
                            D.debug(p.ci(), "", "<b>Línea:</b> " + inputLine);
                            if (inputLine.equals("ERROR")) error = true;

                            if (!error) {
                                //Las líneas empiezan por (BP)
                                if (inputLine.startsWith("BP")) {
                                    //Se eliminan los caracteres iniciales y se convierte en string array, separado por comas
                                    inputLine = inputLine.substring(2);
                                    D.debug(p.ci(), "", "<b>Línea:</b> " + inputLine);
                                    String[] vec = inputLine.split(",", -1);
                                    String q = "INSERT INTO busquedas (" +
                                            "bus_id, enter, presentador, tipo, explica, tabla, campo, tablas, condicion" +
                                            ") VALUES ('" +
                                            vec[0].replace("'", "''") + "', '" + //bus_id
                                            vec[1].replace("'", "''") + "', '" + //enter
                                            vec[2].replace("'", "''") + "', '" + //presentador
                                            vec[3].replace("'", "''") + "', '" + //tipo
                                            vec[4].replace("'", "''") + "', '" + //explica
                                            vec[5].replace("'", "''") + "', '" + //tabla
                                            vec[6].replace("'", "''") + "', '" + //campo
                                            vec[7].replace("'", "''") + "', '" + //tablas con las que se relaciona
                                            vec[8].replace("'", "''") + "');"; //condicion de la búsqueda
                                    D.debug(p.ci(), "", "SQL insert: " + q);
                                    Ser.bd.sql(p.c(), q);
                                }
                                //Las líneas empiezan por (CF)
                                //clave=valor,clave=valor,clave=valor
                                if (inputLine.startsWith("CF")) {
                                    //Se eliminan los caracteres iniciales y se convierte en string array, separado por comas
                                    String vec[];
                                    inputLine = inputLine.substring(2);
                                    vec = inputLine.split(",");
                                    for (int i = 0; i < vec.length; i++) {
                                        String vec2[];
                                        vec2 = vec[i].split("=", 2);
                                        if (vec2.length < 2) continue;
                                        //Mandar como memo
                                        c.g.memo_in(vec2[0], vec2[1]);
                                        D.debug(p.ci(), "", vec2[0] + ": " + vec2[1]);
                                    }
                                }

                                //Dispositivo registrado
                                c.g.memo_in("dispositivo_registrado", "1");
                            } //if (!error) {


                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        error = true;
                    } finally {
                        if (in != null) in.close();
                        con.disconnect();
                    }

                    if (!error) {
                        //Volver a la última pantalla
                        c.g.activity_ultima = "";
                    }

                } catch (Exception ex) {
                    D.error_Exception(p.c(), ex, false);
                } //Fin de error
            }
        }.start();

    }


    public class JavascriptInterface {
        @android.webkit.JavascriptInterface
        public void JsUsuario_id() {
            P p = new P();
            p.ini( "Personalizar (JsUsuario_id)");

            Cli c = Ser.cli[p.pd.cid];
            AlertDialog.Builder builder = new AlertDialog.Builder(Ser.contexto);
            builder.setTitle(c.g.lg(p.c(), "Usuario") + ":");

            // Set up the input
            final EditText input = new EditText(Ser.contexto);
            builder.setView(input);

            // Set up the buttons
            builder.setPositiveButton(c.g.lg(p.c(), "guardar"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String texto = input.getText().toString();
                    //Se comprueba el formato, pero el resultado no se usa: se guarda cualquier valor
                    if (!texto.equals("")) {
                        Pattern pat = Pattern.compile("^[a-zA-Z][a-zA-Z0-9]*?$");
                        pat.matcher(texto).find();
                    }

                    c.g.memo_in("usuario_id", texto);

                    //A partir de ahora se deben registrar los datos personalizados en el servidor
                    c.g.memo_in("dispositivo_registrado", ""); //Todo: si se cambió un campo, obligar a registrar en lugar de dejar pasar

                    //Volver a la última pantalla
                    c.g.activity_ultima ="";
                    p.pd.variables="peticion.==.Pantalla personalizar.XXUIUXX.evento.==.*Generado por Java.XXUIUXX.donde.==."+p.donde;

                    SO h = new SO();
                    h.peticion(p.c()); //No necesito responder a nada


                }
            });
            builder.setNegativeButton(c.g.lg(p.c(), "cancelar"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });



            final AlertDialog dialog = builder.create();
            //Crear la caja para que aparezca arriba
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            wmlp.gravity = Gravity.TOP | Gravity.CENTER;
            dialog.getWindow().setAttributes(wmlp);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            dialog.show();

            //Evitar que se salga al pulsar fuera de la caja de diálogo
            dialog.setCanceledOnTouchOutside(false);
        }



        @android.webkit.JavascriptInterface
        public void JsUsuario_pass() {
            P p = new P();
            p.ini("Personalizar (JsUsuario_pass)");

            final Cli c = Ser.cli[p.pd.cid];
            final AlertDialog.Builder builder = new AlertDialog.Builder(Ser.contexto);
            builder.setTitle(c.g.lg(p.c(), "Usuario") + ":");

            // Set up the input
            final EditText input = new EditText(Ser.contexto);
            builder.setView(input);

            // Set up the buttons
            builder.setPositiveButton(c.g.lg(p.c(), "guardar"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String texto = input.getText().toString();
                    //Se comprueba el formato, pero el resultado no se usa: se guarda cualquier valor
                    if (!texto.equals("")) {
                        Pattern pat = Pattern.compile("^[a-zA-Z][a-zA-Z0-9]*?$");
                        pat.matcher(texto).find();
                    }

                    c.g.memo_in("usuario_pass", texto);

                    //A partir de ahora se deben registrar los datos personalizados en el servidor
                    c.g.memo_in("dispositivo_registrado", ""); //Todo: si se cambió campo, obligar a registrar en lugar de dejar pasar

                    //Volver a la última pantalla
                    c.g.activity_ultima ="";

                    p.pd.variables="peticion.==.Pantalla personalizar.XXUIUXX.evento.==.*Generado por Java.XXUIUXX.donde.==."+p.donde;

                    SO h = new SO();
                    h.peticion(p.c()); //No necesito responder a nada


                }
            });
            builder.setNegativeButton(c.g.lg(p.c(), "cancelar"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });



            final AlertDialog dialog = builder.create();
            //Crear la caja para que aparezca arriba
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            wmlp.gravity = Gravity.TOP | Gravity.CENTER;
            dialog.getWindow().setAttributes(wmlp);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            dialog.show();

            //Evitar que se salga al pulsar fuera de la caja de diálogo
            dialog.setCanceledOnTouchOutside(false);
        }



        @android.webkit.JavascriptInterface
        public void JsOrganizacion_id() {
            P p = new P();
            p.ini( "Personalizar (JsOrganizacion_id)");

            final Cli c = Ser.cli[p.pd.cid];
            final AlertDialog.Builder builder = new AlertDialog.Builder(Ser.contexto);
            builder.setTitle(c.g.lg(p.c(), "Organizacion") + ":");

            // Set up the input
            final EditText input = new EditText(Ser.contexto);
            builder.setView(input);

            // Set up the buttons
            builder.setPositiveButton(c.g.lg(p.c(), "guardar"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String texto = input.getText().toString();
                    boolean es_valido = true;
                    if (texto.equals("")) es_valido = true;
                    else {
                        Pattern pat = Pattern.compile("^[a-zA-Z][a-zA-Z0-9]*?$");
                        es_valido = pat.matcher(texto).find();
                    }

                    if (!es_valido) {
                        Device.aviso_ok(p.c(), c.g.lg(p.c(), "Organizacion_no_valido"));

                    } else {
                        c.g.memo_in("organizacion_id", texto);

                        //A partir de ahora se deben registrar los datos personalizados en el servidor
                        c.g.memo_in("dispositivo_registrado", ""); //Todo: si se cambió campo, obligar a registrar en lugar de dejar pasar

                    }

                    //Volver a la última pantalla
                    c.g.activity_ultima ="";

                    p.pd.variables="peticion.==.Pantalla personalizar.XXUIUXX.evento.==.*Generado por Java.XXUIUXX.donde.==."+p.donde;

                    SO h = new SO();
                    h.peticion(p.c()); //No necesito responder a nada


                }
            });
            builder.setNegativeButton(c.g.lg(p.c(), "cancelar"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });



            final AlertDialog dialog = builder.create();
            //Crear la caja para que aparezca arriba
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            wmlp.gravity = Gravity.TOP | Gravity.CENTER;
            dialog.getWindow().setAttributes(wmlp);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            dialog.show();

            //Evitar que se salga al pulsar fuera de la caja de diálogo
            dialog.setCanceledOnTouchOutside(false);
        }

        @android.webkit.JavascriptInterface
        public void JsRegistrar_dispositivo() {
            P p = new P();
            p.ini( "Personalizar (JsRegistrar_dispositivo)");

            registrar_dispositivo(p.c());
        }






    }



}
