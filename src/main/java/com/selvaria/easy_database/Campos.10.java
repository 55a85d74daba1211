package com.selvaria.easy_database;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;

import java.util.Locale;

public class Campos {

    private static String html_texto (String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static String js_texto (String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static String url_enlace (String s) {
        String esquema = s.replaceAll("[\\x00-\\x20]", "").toLowerCase(Locale.ROOT);
        if (esquema.startsWith("javascript:")) return "#";
        return s;
    }

    static StringBuilder ver_campo_tipo_texto (P p, int i, Registro_info registro_info) {
        p.donde ("Campos (ver_campo_tipo_texto)");

        Cli cli = Ser.cli [p.pd.cid];

        Campo campo = registro_info.campo.get (i);
        StringBuilder html = new StringBuilder();
        String dato_original = registro_info.reg.getString (registro_info.reg.getColumnIndex(campo.campo_id));
        String dato = dato_original;
        if (dato == null) dato = "";
        if (!p.pd.cliente.equals("Cliente web")) dato = html_texto(dato);
        dato = dato.replaceAll("\n", "<br>");
        // Reemplazamos las barras invertidas individuales con el símbolo &#92; (barra invertida).
        dato = dato.replaceAll("\\\\", "&#92;");

        if (p.pd.cliente.equals("Cliente web")) {
            // Reemplazamos los caracteres especiales con entidades html.
            dato = cli.g.html_entities(dato);
        }

        D.debug(p.ci(), "#editar22", "<b>Dato original:</b> "+dato_original);
        
        String extra_class="campo_presentador";
        String estilo="word-break:break-word;vertical-align:top";
        String ancho=" width='100%'";
        if (campo.editable.equals("false") || registro_info.modo.equals("listado")) extra_class="campo_presentador_no_editable";
        if (registro_info.modo.equals("listado")) {
            if (dato.length()>200) { // Si es la lista de registros y el texto es muy largo, presentamos sólo los primeros caracteres.
                dato=dato.substring(0, 200)+"...";
            }
        } else {
            estilo="word-break:break-word;display:inline-block;vertical-align:top;";
            ancho="";
        }
        
        String salto = registro_info.salto;
        html.append (salto+"<table"+ancho+" class='campo"+Ser.css_modo+"' style='"+estilo+"' cellpadding=0 cellspacing=0><tr><td style='word-wrap:break-word;' valign='middle'>\n<div id='div_campo_"+i+"' style='overflow-y:hidden'><span class='"+extra_class+"' ");
        D.debug(p.ci(), "#reg112", "<b>Campo:</b> "+campo.presentador+". <b>Valor:</b> "+dato+". <b>Tipo:</b> "+campo.tipo+". <b>registro_editar:</b> "+cli.g.memo("registro_editar"));
        if (!registro_info.modo.equals("listado") && (campo.editable.equals("true")) && (!campo.calculado.equals("true")) && (cli.g.memo("registro_editar", "1").equals("1"))) {
            html.append ("onClick='peticion(\"Campo editar dialogo mostrar.XXUIUXX.evento.==.*Pulsación PRESENTADOR CAMPO EDITAR TIPO TEXTO.XXUIUXX.proCorto.==.true.XXUIUXX.campo_id.==."+campo.campo_id+".XXUIUXX.campo_pre.==."+campo.presentador+".XXUIUXX.donde.==."+p.donde+"\")'");
        }
        if (campo.calculado.equals("true")) html.append ("onClick='window.JsDevice.JsFormula_ver(\""+campo.campo_id+"\", \""+cli.g.js_string(campo.presentador)+"\", \""+p.donde+"\")'");
        html.append (">"+campo.presentador+":</span> "+registro_info.calcu_aux);

        if (!"".equals(dato)) {
            if (dato.length()>30) { // El dato es muy largo, el presentador y el dato muestran mejor separados.
                if (Device.pantalla_orientacion(p.c()).equals("vertical")) html.append ("<br>");
            }
            dato = Resultados.resaltar_url_email_tel(p.c(), dato);
            D.debug(p.ci(), "#reg1114", "<b>Campo:</b> "+ campo.presentador+". <b>Valor:</b> "+ dato+". <b>Buscar:</b> "+cli.f_res.buscar+". <b>Tipo:</b> "+campo.tipo);
            if (!registro_info.modo.equals("listado") && campo.buscar.equals("true")) {
                // Si estamos en detalle de un registro.
                Registro reg = new Registro();
                dato = reg.texto_buscado_poner_rojo(p.c(), cli.f_res.buscar, dato, campo.campo_id);
            }
        }
        D.debug(p.ci(), "#editar22", "<b>Dato original 2:</b> "+dato_original);
        html.append ("<span class='campo_valor' id='"+campo.campo_id+"'>"+dato+"&nbsp;</span>"+registro_info.html_relacion+"</div>\n\n" +
                     "<img id='img_boton_mas_"+i+"' src='graficos/mas_boton.png' style='display:none;cursor:pointer;width:1.5em;padding:0.5em' onClick='campo_altura_normal("+i+")'>\n" +
                     "<img id='img_boton_menos_"+i+"' src='graficos/menos_boton.png' style='display:none;cursor:pointer;width:1.5em;padding:0.5em' onClick='campo_altura_reducida("+i+")'>\n</td></tr></table>\n\n\n");
        return html;
    }

    static StringBuilder ver_campo_tipo_telefono (P p, int i, Registro_info registro_info) {
        p.donde ("Campos (ver_campo_tipo_telefono");

        Cli cli = Ser.cli [p.pd.cid];

        Campo campo = registro_info.campo.get (i);
        StringBuilder html = new StringBuilder();
        String dato = "";
        dato = registro_info.reg.getString (registro_info.reg.getColumnIndex(campo.campo_id));
        if (dato == null) dato = "";
        String extra_class="campo_presentador";
        String estilo="word-break:break-word;vertical-align:top";
        String ancho=" width='100%'";
        if (campo.editable.equals("false") || registro_info.modo.equals("listado")) extra_class="campo_presentador_no_editable";
        if (registro_info.modo.equals("listado")) {
        } else {
            estilo="word-break:break-word;display:inline-block;vertical-align:top;";
            ancho="";
        }
        String salto = registro_info.salto;
        html.append (salto+"<table"+ancho+" class='campo' style='"+estilo+"' cellpadding=0 cellspacing=0><tr><td style='word-wrap:break-word;' valign='middle'><span class='"+extra_class+"' ");
        if (!registro_info.modo.equals("listado") && (campo.editable.equals("true")) && (campo.calculado.equals("false")) && (cli.g.memo("registro_editar", "1").equals("1"))) {
            // Memorizamos el valor del teléfono.
            cli.g.memo_in (campo.campo_id+"_editar", dato);
            html.append ("onClick='peticion(\"Campo editar dialogo mostrar.XXUIUXX.evento.==.*Pulsación PRESENTADOR CAMPO EDITAR TIPO TELEFONO.XXUIUXX.proCorto.==.true.XXUIUXX.campo_id.==."+campo.campo_id+".XXUIUXX.campo_pre.==."+campo.presentador+".XXUIUXX.donde.==."+p.donde+"\")'");
        }
        if (campo.calculado.equals("true")) html.append ("onClick='window.JsDevice.JsFormula_ver(\""+campo.campo_id+"\", \""+cli.g.js_string(campo.presentador)+"\", \""+p.donde+"\")'");
        html.append (">"+campo.presentador+":</span> "+registro_info.calcu_aux);
        String dato2 = html_texto(dato);
        if (!dato.equals("")) if (!registro_info.modo.equals("listado")) if (campo.buscar.equals("true")) {
            // Si estamos en detalle de un registro.
            Registro reg = new Registro();
            dato2 = reg.texto_buscado_poner_rojo(p.c(), cli.f_res.buscar, dato2, campo.campo_id);
        }
        html.append ("<a id='"+campo.campo_id+"' onClick='fg_llamar(\""+html_texto(js_texto(dato))+"\")' style='cursor:pointer'>"+dato2+"</a>");

        String display = "";
        if (dato2.equals("")) display = " style='display:none'";

        String extra = "";
        if (Device.app_instalada(p.c(), "com.whatsapp")) extra = "&nbsp;&nbsp;<img src='graficos/whatsapp.png' align='absmiddle' style='width:1.3em'>";

        html.append ("<span id='"+campo.campo_id+"_tel_icon'"+display+" onClick='fg_llamar(\""+html_texto(js_texto(dato))+"\")' style='cursor:pointer'>" +
                     "&nbsp;&nbsp;<img align='absmiddle' src='graficos/telefono.png' style='width:1.1em'>"+extra+"</span>"+registro_info.html_relacion+"" +
                     "</td></tr></table>");
        return html;
    }

    static StringBuilder ver_campo_tipo_url (P p, int i, Registro_info registro_info) {
        p.donde ("Campos (ver_campo_tipo_url");

        Cli cli = Ser.cli [p.pd.cid];

        Campo campo = registro_info.campo.get (i);
        StringBuilder html = new StringBuilder();
        String dato = "";
        dato = registro_info.reg.getString (registro_info.reg.getColumnIndex(campo.campo_id));
        if (dato == null) dato = "";
        String extra_class="campo_presentador";
        String estilo="word-break:break-word;vertical-align:top";
        String ancho=" width='100%'";
        if (campo.editable.equals("false") || registro_info.modo.equals("listado")) extra_class="campo_presentador_no_editable";
        if (registro_info.modo.equals("listado")) {
        } else {
            estilo="word-break:break-word;display:inline-block;vertical-align:top;";
            ancho="";
        }
        String salto = registro_info.salto;
        html.append (salto+"<table"+ancho+" class='campo' style='"+estilo+"' cellpadding=0 cellspacing=0><tr><td style='word-wrap:break-word;' valign='middle'><span class='"+extra_class+"' ");
        if (!registro_info.modo.equals("listado") && (campo.editable.equals("true")) && (campo.calculado.equals("false")) && (cli.g.memo("registro_editar", "1").equals("1"))) {
            // Memorizamos el valor de la url.
            cli.g.memo_in (campo.campo_id+"_editar", dato);
            html.append ("onClick='peticion(\"Campo editar dialogo mostrar.XXUIUXX.evento.==.*Pulsación PRESENTADOR CAMPO EDITAR TIPO URL.XXUIUXX.proCorto.==.true.XXUIUXX.campo_id.==."+campo.campo_id+".XXUIUXX.campo_pre.==."+campo.presentador+".XXUIUXX.donde.==."+p.donde+"\")'");
        }
        if (campo.calculado.equals("true")) html.append ("onClick='window.JsDevice.JsFormula_ver(\""+campo.campo_id+"\", \""+cli.g.js_string(campo.presentador)+"\", \""+p.donde+"\")'");
        html.append (">"+campo.presentador+":</span> "+registro_info.calcu_aux);
        String dato2 = dato;
        if (!dato.equals("")) if (!registro_info.modo.equals("listado")) if (campo.buscar.equals("true")) {
            // Si estamos en detalle de un registro.
            Registro reg = new Registro();
            dato2 = reg.texto_buscado_poner_rojo(p.c(), cli.f_res.buscar, dato, campo.campo_id);
        }

        String display = "";
        if (dato2.equals("")) display = " style='display:none'";

        String extra = "";
        if (p.pd.cliente.equals("Cliente local")) {
            extra = "<a onClick=\"window.JsDevice.JsWeb('"+html_texto(js_texto(dato))+"')\">"+html_texto(dato)+"</a>";
        } else {
            extra = "<a href='" + html_texto(url_enlace(dato)) + "' target='_blank' style='cursor:pointer'>" + html_texto(dato) + "</a>";
        }

        html.append ("<span id='"+campo.campo_id+"_tel_icon'"+display+">"+extra+"" +
                "&nbsp;&nbsp;<img align='absmiddle' src='graficos/url.png' style='width:1.1em'></span>"+registro_info.html_relacion+"" +
                "</td></tr></table>");
        return html;
    }

    public class JavascriptInterface {

        @android.webkit.JavascriptInterface
        public void JsFormula (String dato) {
            P p = new P(); p.ini("Campos (JsFormula)");
            Cli cli = Ser.cli [p.pd.cid];

            // Añadimos el término de la fórmula a la pila.
            cli.csv.formula.add(dato);

            String formula="";
            for (int i=0; i<cli.csv.formula.size(); i++) {
                formula+=
                ""+cli.csv.formula.get(i)+";";
            }
            formula(p.c(), formula);
        }

        @android.webkit.JavascriptInterface
        public void JsFormula_borrar () {
            P p = new P(); p.ini("Campos (JsFormula_borrar)");
            Cli cli = Ser.cli [p.pd.cid];

            // Dejamos a "" la fórmula del campo.
            String sql = "UPDATE tabla_"+cli.editar_tabla_id+"_des SET formula='' WHERE (campo_id='"+cli.editar_campo_id+"')";
            D.debug(p.ci(), "", "<b>SQL:</b> "+sql);
            Ser.bd.sql(p.c(), sql);

            // Borramos todos los términos de la fórmula.
            cli.csv.formula.clear();

            // Mostrar el nuevo estado de la fórmula.
            AA.aa.jrun(p.c(), "fg_id_html(\"formula\", \"\")");
        }

        @android.webkit.JavascriptInterface
        public void JsFormula_borrar_ultimo () {
            P p = new P(); p.ini("Campos (JsFormula_borrar_ultimo)");
            Cli cli = Ser.cli [p.pd.cid];
            // Borramos el último término de la fórmula.
            if (cli.csv.formula.size()>0) {
                cli.csv.formula.remove(cli.csv.formula.size() - 1);

                // Construimos la nueva fórmula.
                String formula = "";
                for (int i = 0; i < cli.csv.formula.size(); i++) {
                    formula +=
                            "" + cli.csv.formula.get(i) + ";";
                }
                formula(p.c(), formula);
            } else {
                D.debug(p.ci(), "", "<b>Fórmula vacía</b>");
            }
        }

        @android.webkit.JavascriptInterface
        public void JsInput (final String tipo) {
            final P p = new P(); p.ini("Campos (JsInput)");
            final Cli cli = Ser.cli [p.pd.cid];
            AlertDialog.Builder alert = new AlertDialog.Builder(Ser.contexto);
            final EditText input = new EditText(Ser.contexto);
            if (tipo.equals("entero")) input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            if (tipo.equals("real")) input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            alert.setView(input);
            alert.setPositiveButton(cli.g.lg(p.c(), "guardar"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String valor = "n"+input.getText().toString();
                    if (tipo.equals("texto")) valor = "n\""+input.getText().toString()+"\"";
                    // Añadimos el término de la fórmula a la pila.
                    cli.csv.formula.add(valor);
                    String formula="";
                    for (int i = 0; i < cli.csv.formula.size(); i++) {
                        formula +=
                                "" + cli.csv.formula.get(i) + ";";
                    }
                    formula(p.c(), formula);
                }
            });
            alert.setNegativeButton(cli.g.lg(p.c(), "cancelar"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            final AlertDialog dialog = alert.create();

            // Alineamos el dialogo alert en la parte superior de la pantalla.
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            wmlp.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
            dialog.getWindow().setAttributes(wmlp);

            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); // Muestra el teclado en pantalla.
            // Mostrar dialog.
            dialog.show();
            dialog.setCanceledOnTouchOutside(false); // No cerrar el cuadro al pulsar fuera de éste.
        }

    }
}
