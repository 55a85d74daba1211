package com.selvaria.easy_database;
import android.database.Cursor;

import java.util.ArrayList;

// Field-level operations of the database: emptying a field, default values, calculated fields,
// decimal rounding and the dialogs for choosing fields.
public class Campos{

   
   // ===========================================
   // campo_vaciar
   // ===========================================
   String campo_vaciar(P p) {
      p.donde("Campos (campo_vaciar)");
      Cli cli = Ser.cli[p.pd.cid];
      P p0;
      if (cli.p_dialogo_confirmar == null) {
         // Todavía no se ha pulsado el botón de borrar: se pide confirmación
         String mensaje = cli.g.lg(p.c(), "Operacion_irreversible") +
                          "<br><br>" + cli.g.lg(p.c(), "Desea_continuar");
         String funcion = "dialogo_confirmar_mostrar('" + mensaje + "')";
         AA.aa.jrun(p.c(), funcion);
         cli.p_dialogo_confirmar = p.c();
         return "";
      } else {
         // Ya se ha confirmado el vaciado
         p0 = cli.p_dialogo_confirmar.c();
         cli.p_dialogo_confirmar = null;
      }
      String sql = "UPDATE tabla_"+cli.editar_tabla_id+" SET "+cli.editar_campo_id+"=''";
      D.debug(p0.ci(), "", "<b>Vaciando el campo</b>. <b>SQL:</b> "+sql);
      Ser.bd.sql(p0.c(),sql);
      String s0 = A.aaa.atras(p0.c());
      return s0;
   }
   
   
   // ===========================================
   // campo_valor_por_defecto
   // ===========================================
   String campo_valor_por_defecto(P p, String defecto) {
      p.donde("Campos (campo_valor_por_defecto)");
      Cli cli = Ser.cli[p.pd.cid];
      try {
         String sql = "UPDATE tabla_"+cli.editar_tabla_id+"_des SET valor_defecto='"+Ser.bd.BDst(p.c(), defecto)+"' WHERE (campo_id='"+cli.editar_campo_id+"')";
         D.debug(p.ci(), "", "<b>SQL:</b> "+ sql);
         Ser.bd.sql(p.c(), sql);
      } catch (Exception ex) {
         D.error_Exception(p.c(), ex, false, "Error GRAVE");
      }
      String ret = "";
      return ret;
   }

   
   
   // ===========================================
   // campos_calculados
   // ===========================================
   void campos_calculados(P p, String tabla_id, String registro_id, String situacion) {
      p.donde("Campos (campos_calculados)");
      Cli cli = Ser.cli[p.pd.cid];
      try {
         D.debug(p.ci(), "#calcu", "<u>ENTRANDO</u>. <b>Situación:</b> "+ situacion +". <b>Tabla ID:</b> "+ tabla_id +". <b>Registro ID:</b> "+ registro_id);
         String c_tabla = "(1)";
         String c_registro = "(1)";
         if (tabla_id.equals("")==false) {
            c_tabla = "(tabla_id='"+tabla_id+"')";
         }
         if (registro_id.equals("")==false) {
            c_registro = "(rowid="+registro_id+")";
         }
         
         // Tablas que están afectadas (todas o solo la tabla modificada)
         String sql = "SELECT * FROM tablas WHERE "+c_tabla;
         D.debug(p.ci(), "#calcu", "<b>Tablas afectadas:</b> "+ sql);
         Cursor rt = Ser.bd.sql_res(p.c(),sql);
         String sql2;
         while (rt.moveToNext()) {
            String afectada_tabla_id = rt.getString(rt.getColumnIndex("tabla_id"));
            // Buscando campos que están en tabla_xx_des y son calculados
            sql = "SELECT * FROM tabla_"+afectada_tabla_id+"_des WHERE (usar='true')";
            D.debug(p.ci(), "#calcu", "<b>Mirando tabla _des:</b> "+ sql);
            Cursor rc = Ser.bd.sql_res(p.c(),sql);
            while (rc.moveToNext()) {
               String formula = rc.getString(rc.getColumnIndex("formula")).trim();
               D.debug(p.ci(), "#calcu", "<b>Fórmula:</b> "+ formula);
               if (formula.equals(";")) {
                  formula = "";
               }
               if ("".equals(formula)==false && formula!=null) {
                  // fórmula de cálculo
                  String[] trozos = formula.split(";");
                  String remplazo = "";
                  boolean error_formula = false;
                  for (int i=0;i<trozos.length;i++) {
                     if ("".equals(trozos[i])==false) {
                        String clave = trozos[i].substring(0,1);
                        String valor = trozos[i].substring(1);
                        if (clave.equals("v")) {
                           // Referencia a un valor: tabla,campo,registro
                           String[] vv = valor.split(",");
                           // Buscando el valor
                           sql = "SELECT * FROM tabla_" + vv[0]
                                 + " WHERE (rowid='" + vv[2] + "')";
                           try {
                              Cursor rv = Ser.bd.sql_res(p.c(), sql);
                              if (rv.getCount() == 1) {
                                 if (rv.moveToFirst()) {
                                    try {
                                       valor = rv.getString(rv.getColumnIndex(vv[1]));
                                    } catch (Exception ex) {
                                       D.error_Exception(p.c(), ex, false);
                                       valor = "";
                                       error_formula = true;
                                    }
                                 } else {
                                    valor = "";
                                 }
                              } else {
                                 error_formula = true;
                                 valor = "";
                              }
                           } catch (Exception ex) {
                              // Ha dado error al ejecutar la SQL
                              D.error_Exception(p.c(), ex, false);
                              valor = "";
                              error_formula = true;
                           }
                           if (cli.g.cadena_es_real(valor) == false) {
                              // Dandole "" si no es número
                              valor = "\"" + valor + "\"";
                           }
                        }
                        remplazo = remplazo + valor;
                     }
                  }
                  String nuevo_valor;
                  if (error_formula == false) {
                     nuevo_valor = remplazo;
                  } else {
                     nuevo_valor = "''";
                  }
                  sql2 = "UPDATE tabla_"+afectada_tabla_id+" SET "+ rc.getString(rc.getColumnIndex("campo_id")) +"="+nuevo_valor+" WHERE " + c_registro;
                  D.debug(p.ci(), "#calcu #cc", "<b>Tabla ID:</b> "+afectada_tabla_id+". <b>Error en fórmula:</b> "+ error_formula +". <b>Fórmula:</b> "+remplazo+". <b>SQL:</b> "+ sql2);
                  try {
                     Ser.bd.sql(p.c(), "PRAGMA synchronous=OFF");
                     Ser.bd.sql(p.c(), sql2);
                  } catch (Exception ex) {
                     D.error_Exception(p.c(), ex, false, "Error campos_calculados");
                  }
               }
            }
         }
         
      } catch (Exception ex) {
         D.error_Exception(p.c(), ex, false);
      }
   }
   
   
   // ===========================================
   // campos_decimales
   // ===========================================
   void campos_decimales(P p, String tabla_id, String registro_id) {
      p.donde("Campos (campos_comprobar)");
      Cli cli = Ser.cli[p.pd.cid];
      try {
         D.debug(p.ci(), "#jestt", "<u>ENTRANDO</u>. Tabla ID: "+tabla_id);
         
         // Buscando campos que están en tabla_xx_des y son real
         String c_registro = "";
         String sql = "SELECT * FROM tabla_"+tabla_id+"_des WHERE (usar='true')";
         Cursor rc = Ser.bd.sql_res(p.c(),sql);
         while (rc.moveToNext()) {
            String tipo = rc.getString(rc.getColumnIndex("tipo"));
            D.debug(p.ci(), "#jestt", "Tipo: "+ tipo);
            if (tipo.equals("real")) {
               String campo = rc.getString(rc.getColumnIndex("campo_id"));
               Campo tabla_xx_des = campo_datos(p.c(), tabla_id, campo);
               String formato = cli.g.json(tabla_xx_des.jsonFormato, "numero_decimales");
               if (!formato.equals("")) {
                  // Redondeando al número de decimales del formato
                  int dimension = Integer.parseInt(formato);
                  if (!registro_id.equals("")) {
                     c_registro = " WHERE (rowid='"+registro_id+"')";
                  }
                  sql = "UPDATE tabla_"+tabla_id+" SET "+campo+"=round("+campo+", "+dimension+")"+c_registro;
                  D.debug(p.ci(), "#jestt", "SQL: "+ sql);
                  Ser.bd.sql(p.c(),sql);
               }
            }
         }
         
      } catch (Exception ex) {
         D.error_Exception(p.c(), ex, false, "Error GRAVE");
      }
   }
   
   
   // ===========================================
   // campos_tabla_des
   // ===========================================
   static String campos_tabla_des(P p, String tabla_id, String modo) {
      String campos = "";
      p.donde("Campos (campos_tabla_des)");
      try {
         String sql = "SELECT * FROM tabla_"+tabla_id+"_des WHERE (usar='true')";
         Cursor rc = Ser.bd.sql_res(p.c(), sql);
         String lista = "";
         while (rc.moveToNext()) {
            lista = lista + "," + rc.getString(rc.getColumnIndex("campo_id"));
         }
         rc.close();
         
         if (modo.equals("")) {
            campos = "_id,sys_id_info,timestamp,etiquetas,sys_eti" + lista;
         } else {
            campos = "";
         }
         if (modo.equals("datos")) {
            campos = campos + "timestamp,etiquetas,sys_eti" + lista;
         }
         D.debug(p.ci(), "", "<b>Tabla ID:</b> "+tabla_id+". <b>Campos:</b> "+ campos +". <b>Modo:</b> "+ modo);
      } catch (Exception ex) {
         D.error_Exception(p.c(), ex, false);
      }
      return campos;
   }
   
   
   // ===========================================
   // campos_vacios_ver
   // ===========================================
   String campos_vacios_ver(P p) {
      p.donde("Campos (campos_vacios_ver)");
      Cli cli = Ser.cli[p.pd.cid];
      cli.campos_vacios_ver = true;
      Resultados resultados = new Resultados();
      String ret = resultados.pantalla_resultados(p.c());
      return ret;
   }
   
   
   // ===========================================
   // dialogo_campo_escoger
   // ===========================================
   String dialogo_campo_escoger(P p) {
      p.donde("Campos (dialogo_campo_escoger)");
      Cli cli = Ser.cli[p.pd.cid];
      String dialogo_html = "";
      String sql;
      Cursor res;
      
      String caso = cli.g.valor(p.c(), "caso");
      
      
      P p0 = p.ci();
      String log = "<u>ENTRANDO</u>. Caso: "+ caso +". Archivos: "+cli.f_res.reg_archivos.size()+". "+ D.variables_debug(p.c());
      D.debug(p0, "", log, new String[0]);
      cli.pant.dialogo_normal_abierto_set(p.c(), true);
      
      try {
         ArrayList<String> contenido = new ArrayList<String>();
         ArrayList<String> nombres = new ArrayList<String>();
         
         String tabla_id = cli.f_res.tabla_id[cli.f_res.nivel];
         // Campos
         sql = "SELECT * FROM tabla_"+tabla_id+"_des WHERE (tipo!='') AND (usar='true') ORDER BY pos";
         res = Ser.bd.sql_res(p.c(), sql);
         while (res.moveToNext()) {
            String log_campo = "<b>Campo:</b> "+ res.getString(res.getColumnIndex("presentador"));
            D.debug(p.ci(), "#cca", log_campo);
            contenido.add(res.getString(res.getColumnIndex("campo_id")));
            nombres.add(res.getString(res.getColumnIndex("presentador")));
         }
         
         // Botón de cerrar
         ArrayList<String> botones = new ArrayList<String>();
         if (p.pd.cliente.equals("Cliente web")) {
            botones.add("<td valign='middle' class='boton b_negro' onClick='fg_dialogos_cerrar(0, \""+p.donde+"\")'><table align='center'  style='width:100%'><tr><td align='center' style='width:1.6em'><img src='graficos/delete_blanco.png' style='width:1.4em'></td><td class='b_interior_bl' align='center'>"+ cli.g.lg (p.c(), "cerrar") +"</td></tr></table></td>\n\n");
         }

         // Construyendo el HTML
         String contenidos = "";
         String campo_id, nombre;
         for (int i=0; i<nombres.size(); i++) {
            campo_id = contenido.get(i);
            nombre = nombres.get(i);
            if (nombre.length() > 25) {
               nombre = nombre.substring(0, 25) + "...<span style='font-size:70%'>(+"+ (nombre.length()-25) + ")</span>";
            }
            contenidos = contenidos + "<tr><td onClick='cambiar_campo("+i+")' class='dato_off' id='campo_pre_"+i+"'>"+ nombre +"</td></tr><span id='campo_id_"+i+"' style='display:none'>"+ campo_id +"</span>";
         }
         String tabla_botones_online = cli.g.tabla_html_botones (p.c(), 0, botones, 5, 5.0, "");
         String icono = "<div align='center'><img src='graficos/qr.png' style='width:2.3em'></div><br>";
         
         contenidos = tabla_botones_online + "<br>" + icono + "<table align='center' style='width:100%' cellspacing='6' >"+ contenidos +"</table><br><br>";
         
         res.close();
         
         // Escribiendo el javascript
         dialogo_html = "DIALOGO:\n"+
            "<script id='javascript_dialogo'>\n"+
            "var campos = "+ nombres.size() +";\n"+
            "function dialogo_inicio() {\n"+
            "\tg_dialogo_abierto_cual = 'dialogo campo escoger';\n"+
            "\tdocument.getElementById('dialogo_varios').style.display = 'block';\n";
         if (p.pd.cliente.equals("Cliente local")) {
            dialogo_html += "   \twindow.JsDevice.JsDialogo_normal_abierto('Abriendo dialogo', '"+ p.donde +"', g_dialogo_abierto_cual);\n";
         }
         dialogo_html += "}\n\n\n"+
            "function cambiar_campo(cual) {\n"+
            "\tfor (i=0; i<campos; i++) {\n"+
            "      \tdocument.getElementById('campo_pre_'+i).className = 'dato_off';\n"+
            "   }\n"+
            "   obj = document.getElementById('campo_pre_'+cual);\n"+
            "   if (obj.className == 'dato_on') {\n"+
            "      \tobj.className = 'dato_off';\n"+
            "   } else {\n"+
            "      \tobj.className = 'dato_on';\n"+
            "   }\n"+
            "\tdialogo_campo_escoger_ok();\n"+
            "}\n\n\n"+
            "function dialogo_campo_escoger_ok() {\n"+
            "   var mensaje = '';\n"+
            "   var caso = '"+ js_texto(caso) +"';\n"+
            "\tvar campo_escogido = false;\n"+
            "   for (i=0; i<campos; i++) {\n"+
            "      \tvar campo_id = document.getElementById('campo_id_'+i).innerHTML;\n"+
            "      \tif (document.getElementById('campo_pre_'+i).className == 'dato_on') {\n"+
            "   \t   \tmensaje = campo_id;\n"+
            "\t\t\tcampo_escogido = true;\n"+
            "       }\n"+
            "   }\n"+
            "\tif (campo_escogido) {\n"+
            "   \tfg_dialogos_cerrar(0, '"+ p.donde +"');\n"+
            "\t\tswitch(caso) {\n"+
            "\t\t\tcase 'Campo QR':\n"+
            "\t\t\t\tpeticion('Pantalla PDF ajustes.XXUIUXX.evento.==.*Pulsación OK.XXUIUXX.campo_qr.==.'+mensaje+'.XXUIUXX.donde.==."+ p.donde +"');"+
            "\t\t\t\tbreak;\n"+
            "\t\t}\n"+
            "\t}\n"+
            "}\n\n\n"+
            "</script>\n\n\n"+
            contenidos;
      } catch (Exception ex) {
         D.error_Exception(p.c(), ex, false);
      }
      return dialogo_html;
   }
   
   
   // ===========================================
   // dialogo_campos_escoger
   // ===========================================
   String dialogo_campos_escoger(P p) {
      String dialogo_html = "";
      p.donde("Campos (dialogo_campos_escoger)");
      Cli cli = Ser.cli[p.pd.cid];
      int cont;
      String sql, tabla_id;
      Cursor res;
      
      String caso = cli.g.valor(p.c(), "caso");
      tabla_id = cli.g.valor(p.c(), "tabla_id");
      String campos_escogidos = cli.g.valor(p.c(), "campos_escogidos");
      String variable = cli.g.valor(p.c(), "variable");
      String peticion_sig = cli.g.valor(p.c(), "peticion_sig");
      
      String log = "<u>ENTRANDO</u>. BD ID: "+ cli.bd_id_activa +". Tabla ID: "+ tabla_id +". Petición siguiente: "+ peticion_sig +". Campos escogidos: "+ campos_escogidos +". Archivos: "+cli.f_res.reg_archivos.size()+". "+ D.variables_debug(p.c());
      D.debug(p.ci(),"#diacampos", log);
      cli.pant.dialogo_normal_abierto_set(p.c(), true);
      
      try {
         // Botones de OK y cerrar
         ArrayList<String> botones = new ArrayList<String>();
         botones.add("<td valign='middle' class='boton b_azul' onClick='dialogo_campos_escoger_ok()'><table align='center'  style='width:100%'><tr><td align='center' style='width:1.6em'><img src='graficos/checkbox_on_blanco.png' style='width:1.4em'></td><td class='b_interior_bl' align='center'>OK</td></tr></table></td>\n\n");
         if (p.pd.cliente.equals("Cliente web")) {
            botones.add("<td valign='middle' class='boton b_negro' onClick='fg_dialogos_cerrar(0, \""+p.donde+"\")'><table align='center'  style='width:100%'><tr><td align='center' style='width:1.6em'><img src='graficos/delete_blanco.png' style='width:1.4em'></td><td class='b_interior_bl' align='center'>"+ cli.g.lg (p.c(), "cerrar") +"</td></tr></table></td>\n\n");
         }
         
         // Tabla registrada en la base de datos
         res = Ser.bd.sql_res(p.c(), "SELECT tabla_id FROM tablas WHERE (tabla_id='"+Ser.bd.BDst(p.c(), tabla_id)+"')");
         String tabla_registrada = res.moveToFirst() ? res.getString(0) : null;
         res.close();
         if (tabla_registrada == null) {
            throw new IllegalArgumentException("Tabla ID: "+ tabla_id);
         }
         tabla_id = tabla_registrada;
         
         // Contenido
         sql = "SELECT * FROM tabla_"+tabla_id+"_des WHERE (presentador!='') AND (tipo!='') AND (usar='true') ORDER BY pos";
         res = Ser.bd.sql_res(p.c(), sql);
         String contenidos = "";
         String cual_clase;
         cont = 0;
         int todos_on = 1;
         String campo_id, campo_pre;
         String todos_on_off;
         while (res.moveToNext()) {
            cont++;
            campo_id = res.getString(res.getColumnIndex("campo_id"));
            campo_pre = res.getString(res.getColumnIndex("presentador"));
            if (campos_escogidos.equals("") || campos_escogidos.contains(";"+ campo_id +";")) {
               cual_clase = "dato_on";
               todos_on = 0;
            } else {
               cual_clase = "dato_off";
            }
            String log_campo = "<b>Cont:</b> "+ cont +". <b>Campo ID:</b> "+ campo_id +". <b>Campo presentador:</b> "+ campo_pre +". <b>Campos escogidos:</b> "+ campos_escogidos;
            D.debug(p.ci(), "#contenido #pdf1", log_campo);
            if (campo_pre.length() > 25) {
               campo_pre = campo_pre.substring(0, 25) + "...<span style='font-size:70%'>(+"+ (campo_pre.length()-25) + ")</span>";
            }
            contenidos = contenidos + "<tr><td onClick='cambiar_campo("+cont+")' class='"+ cual_clase +"' id='campo_pre_"+cont+"'>"+ campo_pre +"</td></tr><span id='campo_i_"+cont+"' style='display:none'>"+ campo_id +"</span>";
         }
         
         if (todos_on == 1) {
            todos_on_off = "dato_on";
         } else {
            todos_on_off = "dato_off";
         }
         
         String tabla_botones_online = cli.g.tabla_html_botones (p.c(), 0, botones, 5, 5.0, "");
         contenidos = tabla_botones_online + "<br><table align='center' style='width:100%' cellspacing='6' ><tr><td id='campos_on_off' align='center' onClick='cambiar_campos_todos()' class='"+ todos_on_off +"'>"+ cli.g.lg (p.c(), "Todos") +"</td></tr><tr><td><font size='40%'>&nbsp;</font></td></tr>"+ contenidos + "</table><br><br>";
         
         res.close();
         
         // Escribiendo el javascript
         String ancho = " style='width:100%'";
         if (p.pd.cliente.equals("Cliente web")) {
            ancho = " width='"+ (100 - (Cli.cliente_web_ancho_franja_lateral*2) - 4) +"%'";
         }
         dialogo_html = "DIALOGO:\n"+
            "<script id='javascript_dialogo'>\n"+
            "var campos = "+ cont +";\n"+
            "function dialogo_inicio() {\n"+
            "\tg_dialogo_abierto_cual = 'dialogo campos escoger';\n"+
            "\tdocument.getElementById('dialogo_campos_escoger').style.display = 'block';\n";
         if (p.pd.cliente.equals("Cliente local")) {
            dialogo_html += "   \twindow.JsDevice.JsDialogo_normal_abierto('Abriendo dialogo', '"+ p.donde +"', g_dialogo_abierto_cual);\n";
         }
         dialogo_html += "}\n\n\n"+
            "function cambiar_campo(cual) {\n"+
            "   obj = document.getElementById('campo_pre_'+cual);\n"+
            "   if (obj.className == 'dato_on') {\n"+
            "      \tobj.className = 'dato_off';\n"+
            "   } else {\n"+
            "      \tobj.className = 'dato_on';\n"+
            "   }\n"+
            "\tvar todos_marcados = true;\n"+
            "\tvar todos_desmarcados = true;\n"+
            "   obj = document.getElementById('campos_on_off');\n"+
            "   for (i=1; i<=campos; i++) {\n"+
            "      \tif (document.getElementById('campo_pre_'+i).className == 'dato_on') {\n"+
            "\t\t\ttodos_desmarcados = false;\n"+
            "\t\t}\n"+
            "      \tif (document.getElementById('campo_pre_'+i).className == 'dato_off') {\n"+
            "\t\t\ttodos_marcados = false;\n"+
            "\t\t}\n"+
            "   }\n"+
            "\tif (todos_marcados) obj.className = 'dato_off';\n"+
            "\tif (todos_desmarcados) obj.className = 'dato_on';\n"+
            "}\n\n\n"+
            "function cambiar_campos_todos() {\n"+
            "   obj = document.getElementById('campos_on_off');\n"+
            "   if (obj.className == 'dato_on') {\n"+
            "      \tponer = 'dato_on';\n"+
            "      \tobj.className = 'dato_off';\n"+
            "   } else {\n"+
            "      \tponer = 'dato_off';\n"+
            "      \tobj.className = 'dato_on';\n"+
            "   }\n"+
            "   for (i=1; i<=campos; i++) {\n"+
            "      \tdocument.getElementById('campo_pre_'+i).className = poner;\n"+
            "   }\n"+
            "}\n\n\n"+
            "function dialogo_campos_escoger_ok() {\n"+
            "   var campos_si = ';';\n"+
            "   var caso = '"+ js_texto(caso) +"';\n"+
            "\tvar campos_escogidos = false;\n"+
            "   for (i=1; i<=campos; i++) {\n"+
            "      \tvar campo_i = document.getElementById('campo_i_'+i).innerHTML;\n"+
            "      \tif (document.getElementById('campo_pre_'+i).className == 'dato_on') {\n"+
            "          \tcampos_si += campo_i+';';\n"+
            "\t\t\tcampos_escogidos = true;\n"+
            "      \t}\n"+
            "   }\n"+
            "\tif (campos_escogidos) {\n"+
            "   \tfg_dialogos_cerrar(0, '"+ p.donde +"');\n"+
            "\t\tpeticion('"+ js_texto(peticion_sig) +".XXUIUXX.evento.==.*Pulsación OK.XXUIUXX.variable.==."+ js_texto(variable) +".XXUIUXX.valor.==.'+campos_si+'.XXUIUXX.donde.==."+ p.donde +"');"+
            "\t}\n"+
            "}\n\n\n"+
            "</script>\n\n\n"+
            "<div id='dialogo_campos_escoger' class='modal0'>\n"+
            "<table class='modal0-content'"+ ancho +"><tr><td>\n"+
            contenidos +
            "</td></tr></table>\n"+
            "</div>\n";
      } catch (Exception ex) {
         D.error_Exception(p.c(), ex, false);
      }
      return dialogo_html;
   }
   
   
   // Texto para una cadena JavaScript entre comillas dentro de <script>
   private static String js_texto(String s) {
      if (s == null) {
         return "";
      }
      StringBuilder sb = new StringBuilder();
      for (char ch : s.toCharArray()) {
         if (ch == '\\' || ch == '\'' || ch == '"') {
            sb.append('\\').append(ch);
         } else if (ch == '\n') {
            sb.append("\\n");
         } else if (ch == '\r') {
            sb.append("\\r");
         } else if (ch == '<' || ch == '>' || ch == '&') {
            sb.append(String.format("\\u%04x", (int) ch));
         } else {
            sb.append(ch);
         }
      }
      return sb.toString();
   }
   
   
} // class end
