package com.selvaria.easy_database;

import android.database.Cursor;

public class Tablas {

  String pantalla_tabla_actualizar_ajustes (P context) {

    String resultado = "";

    context.donde("Tablas (pantalla_tabla_actualizar)");

    Cli cli = Ser.cli[context.pd.cid];

    cli.pantalla_actual = "Tabla actualizar ajustes";

    String tabla_actualizar = cli.g.valor(context.c(), "tabla_actualizar");
    String campo_actualizar = cli.g.valor(context.c(), "campo_actualizar");
    String tabla_origen_datos = cli.g.valor(context.c(), "tabla_origen_datos");
    String campo_origen_datos = cli.g.valor(context.c(), "campo_origen_datos");
    String campo_actualizar_igual = cli.g.valor(context.c(), "campo_actualizar_igual");
    String campo_origen_datos_igual = cli.g.valor(context.c(), "campo_origen_datos_igual");

    String sql, op_campo_actualizar="", op_campo_origen_datos="";
    String op_tabla_actualizar="", op_tabla_origen_datos="";
    String sel="";
    String op_campo_actualizar_igual="", op_campo_origen_datos_igual="";

    if (tabla_actualizar.equals(""))
      tabla_actualizar = cli.editar_tabla_id;

    try {

      D.debug(context.ci(), "#update", "<u>ENTRANDO</u>. " +
                        "<b>Tabla actualizar:</b> " + tabla_actualizar + ". " +
                        "<b>Campo actualizar:</b> " + campo_actualizar + ". " +
                        "<b>Tabla origen datos:</b> " + tabla_origen_datos + ". " +
                        "<b>Campo origen datos:</b> " + campo_origen_datos + ". " +
                        "<b>Campo actualizar IGUAL:</b> " + campo_actualizar_igual + ". " +
                        "<b>Campo origen datos IGUAL:</b> " + campo_origen_datos_igual);


      // TABLA A CUAL SE LE VA A HACER EL UPDATE

      sql = "SELECT * FROM tablas ORDER BY presentador COLLATE NOCASE";
      Cursor rs = Ser.bd.sql_res(context.c(), sql);
      op_tabla_actualizar = "<option value=''></option>";
      while (rs.moveToNext()) {
        if (tabla_actualizar.equals(rs.getString(rs.getColumnIndex("tabla_id"))))
          sel = " selected";
        else
          sel = "";
        op_tabla_actualizar = op_tabla_actualizar + "<option value='" + rs.getString(rs.getColumnIndex("tabla_id")) + "'" + sel + ">" +
                                                    rs.getString(rs.getColumnIndex("presentador")) +
                                                    "</option>";
      }
      rs.close();


      // TABLA ORIGEN DE LOS DATOS

      sql = "SELECT * FROM tablas ORDER BY presentador COLLATE NOCASE";
      rs = Ser.bd.sql_res(context.c(), sql);
      op_tabla_origen_datos = "<option value=''></option>";
      while (rs.moveToNext()) {
        if (tabla_origen_datos.equals(rs.getString(rs.getColumnIndex("tabla_id"))))
          sel = " selected";
        else
          sel = "";
        op_tabla_origen_datos = op_tabla_origen_datos + "<option value='" + rs.getString(rs.getColumnIndex("tabla_id")) + "'" + sel + ">" +
                                                        rs.getString(rs.getColumnIndex("presentador")) +
                                                        "</option>";
      }
      rs.close();


      // ETIQUETA DE LA TABLA A ACTUALIZAR

      if (!tabla_actualizar.equals("")) {
        sql = "SELECT * FROM " + identificador("tabla_" + tabla_actualizar + "_des") + " WHERE (usar='true') ORDER BY presentador";
        rs = Ser.bd.sql_res(context.c(), sql);
        op_campo_actualizar = "<option value=''></option>";
        while (rs.moveToNext()) {
          if (campo_actualizar.equals(rs.getString(rs.getColumnIndex("campo_id"))))
            sel = " selected";
          else
            sel = "";
          op_campo_actualizar = op_campo_actualizar + "<option value='" + rs.getString(rs.getColumnIndex("campo_id")) + "'" + sel + ">" +
                                                      rs.getString(rs.getColumnIndex("presentador")) +
                                                      "</option>";
        }
        rs.close();
      }
      else
        op_campo_actualizar = "<option value=''></option>";


      // ETIQUETA DEL ORIGEN DE LA INFORMACION

      if (!tabla_origen_datos.equals("")) {
        sql = "SELECT * FROM " + identificador("tabla_" + tabla_origen_datos + "_des") + " WHERE (usar='true') ORDER BY presentador";
        rs = Ser.bd.sql_res(context.c(), sql);
        op_campo_origen_datos = "<option value=''></option>";
        while (rs.moveToNext()) {
          if (campo_origen_datos.equals(rs.getString(rs.getColumnIndex("campo_id"))))
            sel = " selected";
          else
            sel = "";
          op_campo_origen_datos = op_campo_origen_datos + "<option value='" + rs.getString(rs.getColumnIndex("campo_id")) + "'" + sel + ">" +
                                                          rs.getString(rs.getColumnIndex("presentador")) +
                                                          "</option>";
        }
        rs.close();
      }
      else
        op_campo_origen_datos = "<option value=''></option>";


      // CAMPO ACTUALIZAR IGUAL

      if (!tabla_actualizar.equals("")) {
        sql = "SELECT * FROM " + identificador("tabla_" + tabla_actualizar + "_des") + " WHERE (usar='true') ORDER BY presentador";
        rs = Ser.bd.sql_res(context.c(), sql);
        op_campo_actualizar_igual = "<option value=''></option>";
        while (rs.moveToNext()) {
          if (campo_actualizar_igual.equals(rs.getString(rs.getColumnIndex("campo_id"))))
            sel = " selected";
          else
            sel = "";
          op_campo_actualizar_igual = op_campo_actualizar_igual + "<option value='" + rs.getString(rs.getColumnIndex("campo_id")) + "'" + sel + ">" +
                                                                  rs.getString(rs.getColumnIndex("presentador")) +
                                                                  "</option>";
        }
        rs.close();
      }
      else
        op_campo_actualizar_igual = "<option value=''></option>";


      // CAMPO ORIGEN DATO IGUAL

      if (!tabla_origen_datos.equals("")) {
        sql = "SELECT * FROM " + identificador("tabla_" + tabla_origen_datos + "_des") + " WHERE (usar='true') ORDER BY presentador";
        rs = Ser.bd.sql_res(context.c(), sql);
        op_campo_origen_datos_igual = "<option value=''></option>";
        while (rs.moveToNext()) {
          if (campo_origen_datos_igual.equals(rs.getString(rs.getColumnIndex("campo_id"))))
            sel = " selected";
          else
            sel = "";
          op_campo_origen_datos_igual = op_campo_origen_datos_igual + "<option value='" + rs.getString(rs.getColumnIndex("campo_id")) + "'" + sel + ">" +
                                                                      rs.getString(rs.getColumnIndex("presentador")) +
                                                                      "</option>";
        }
        rs.close();
      }
      else
        op_campo_origen_datos_igual = "<option value=''></option>";
  

      resultado = "<script id='javascript_local'>" +
                  "\nfunction inicio() {" +
                  "\n\thtml_cargado(0, '" + context.donde + "');" +
                  "\n}\n\n" +

                  "\nfunction f_recargar() {" +
                  "\n\ttabla_actualizar = document.getElementById('select_tabla_actualizar').value;" +
                  "\n\tcampo_actualizar = document.getElementById('select_campo_actualizar').value;" +
                  "\n\ttabla_origen_datos = document.getElementById('select_tabla_origen_datos').value;" +
                  "\n\tcampo_origen_datos = document.getElementById('select_campo_origen_datos').value;" +
                  "\n\tcampo_actualizar_igual = document.getElementById('select_campo_actualizar_igual').value;" +
                  "\n\tcampo_origen_datos_igual = document.getElementById('select_campo_origen_datos_igual').value;" +
                  "\n\tpeticion('TABLA. Tabla actualizar pantalla ajustes" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación botón PANTALLA TABLA ACTUALIZAR" + ".XXUIUXX." + 
                  "tabla_actualizar" + ".==." + "'+tabla_actualizar+'" + ".XXUIUXX." +
                  "campo_actualizar" + ".==." + "'+campo_actualizar+'" + ".XXUIUXX." +
                  "tabla_origen_datos" + ".==." + "'+tabla_origen_datos+'" + ".XXUIUXX." +
                  "campo_origen_datos" + ".==." + "'+campo_origen_datos+'" + ".XXUIUXX." + 
                  "campo_actualizar_igual" + ".==." + "'+campo_actualizar_igual+'" + ".XXUIUXX." + 
                  "campo_origen_datos_igual" + ".==." + "'+campo_origen_datos_igual+'" + ".XXUIUXX." + 
                  "donde" + ".==." + context.donde + "');" +
                  "\n}\n\n" +

                  "\nfunction f_tabla_actualizar() {" +
                  "\n\ttabla_actualizar = document.getElementById('select_tabla_actualizar').value;" +
                  "\n\tcampo_actualizar = document.getElementById('select_campo_actualizar').value;" +
                  "\n\ttabla_origen_datos = document.getElementById('select_tabla_origen_datos').value;" +
                  "\n\tcampo_origen_datos = document.getElementById('select_campo_origen_datos').value;" +
                  "\n\tcampo_actualizar_igual = document.getElementById('select_campo_actualizar_igual').value;" +
                  "\n\tcampo_origen_datos_igual = document.getElementById('select_campo_origen_datos_igual').value;" +
                  "\n\tpeticion('TABLA. Tabla actualizar" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación botón TABLA ACTUALIZAR" + ".XXUIUXX." + 
                  "tabla_actualizar" + ".==." + "'+tabla_actualizar+'" + ".XXUIUXX." +
                  "campo_actualizar" + ".==." + "'+campo_actualizar+'" + ".XXUIUXX." +
                  "tabla_origen_datos" + ".==." + "'+tabla_origen_datos+'" + ".XXUIUXX." +
                  "campo_origen_datos" + ".==." + "'+campo_origen_datos+'" + ".XXUIUXX." + 
                  "campo_actualizar_igual" + ".==." + "'+campo_actualizar_igual+'" + ".XXUIUXX." + 
                  "campo_origen_datos_igual" + ".==." + "'+campo_origen_datos_igual+'" + ".XXUIUXX." + 
                  "donde" + ".==." + context.donde + "');" +
                  "\n}\n\n" + 
                  "\n</script>\n\n\n" +

                 cli.pant.cab(context.c(), cli.g.lg(context.c(), "Actualizar_datos"), true) +
                 "<br><div align='center'>" +
                 "Table to be updated:<br> " +
                 "<select id='select_tabla_actualizar'  style='max-width:90%' onChange='f_recargar()'>\n" +
                 op_tabla_actualizar +
                 "</select>\n" +
                 "</div><br>\n" +
                 "<div align='center'>" +
                 "Field to be updated:<br>" +
                 "<select id='select_campo_actualizar' style='max-width:90%' onChange='f_recargar()'>\n" +
                 op_campo_actualizar +
                 "</select>\n" +
                 "</div>" +
                 "<br><hr><br>\n" +
                 "<div align='center'>" +
                 "Table source of new data:<br>" +
                 "<select id='select_tabla_origen_datos' style='max-width:90%' onChange='f_recargar()'>\n" +
                 op_tabla_origen_datos +
                 "</select>\n" +
                 "</div><br>\n" +
                 "<div align='center'>" +
                 "Field source of new data:<br>" +
                 "<select id='select_campo_origen_datos' style='max-width:90%' onChange='f_recargar()'>\n" +
                 op_campo_origen_datos +
                 "</select>\n" +
                 "</div>" +

                 "<br><hr><br>\n" +
                 "<div align='center'>" +
                 "Field in update table should be equals to field in new data table:<br>" +
                 "<select id='select_campo_actualizar_igual' style='max-width:90%' onChange='f_recargar()'>\n" +
                 op_campo_actualizar_igual +
                 "</select>\n" +
                 "</div>" +

                 "<br><hr><br>\n" +
                 "<div align='center'>" +
                 "Field in new data table should be equals to field in update table:<br>" +
                 "<select id='select_campo_origen_datos_igual' style='max-width:90%' onChange='f_recargar()'>\n" +
                 op_campo_origen_datos_igual +
                 "</select>\n" +
                 "</div>" +

                 "<br><hr><br>\n" +
                 "<table align='center'>" +
                 "<tr>" +
                  "<td class='boton b_azul' onClick='f_tabla_actualizar()'>" +
                   "<table><tr><td align='center' style='width:1.6em'><img src='graficos/update_blanco.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>&nbsp;&nbsp;" +
                   cli.g.lg(context.c(), "Actualizar_datos") +
                   "</td></tr></table>\n" +
                  "</td>" +
                 "</tr>" +
                 "</table>" +
                 "<br><br><br>\n";

   }
   catch (Exception e) {
     D.error_Exception(context.c(), e, false);
   }

   return resultado;

  }



  String pantalla_tabla_ajustes (P context) {

    context.donde("Tablas (pantalla_tabla_ajustes)");
    Cli cli = Ser.cli[context.pd.cid];

    cli.pantalla_actual = "Tabla ajustes";

    String resultado;

    String modo = cli.g.valor(context.c(), "modo");
    String variable = cli.g.valor(context.c(), "variable");
    String valor = cli.g.valor(context.c(), "valor");

    String sql;
    Tabla tabla;

    String html = "";

     D.debug(context.ci(), "#tabla_ajustes", "Variable: " + variable + ". Valor: " + valor);


    // MODIFICA LA BASE DE DATOS

    if (!variable.equals("")) {

      switch (variable) {
        case "tabla_nombrar":
             resultado = tabla_datos_renombrar(context.c(), cli.editar_tabla_id, valor);
             if (!resultado.equals(""))
               return resultado;
             break;

        case "tabla_alias":
             resultado = tabla_alias(context.c(), cli.editar_tabla_id, valor);
             if (!resultado.equals(""))
               return resultado;
             break;

        case "color_fondo":
             sql = "UPDATE tablas SET color_fondo=" + literal(valor) + " WHERE (tabla_id=" + literal(cli.editar_tabla_id) + ")";
             D.debug(context.ci(), "#tabla_color", "<b>Color de fondo:</b> " + valor + ". <b>SQL:</b> " + sql);
             Ser.bd.sql(context.c(), sql);
             break;


        case "color_texto":
             sql = "UPDATE tablas SET color_texto=" + literal(valor) + " WHERE (tabla_id=" + literal(cli.editar_tabla_id) + ")";
             D.debug(context.ci(), "#tabla_color", "<b>Color de fondo:</b> " + valor + ". <b>SQL:</b> " + sql);
             Ser.bd.sql(context.c(), sql);
             break;

        default:
            sql = "UPDATE Customers_delivery_notes_lines SET " + identificador(variable) + " = " + literal(valor) + " WHERE (delivery_note_line_id = " + literal(cli.f_clientes_albaranes.linea_id) + ")";
            Ser.bd.sql(context.c(), sql);

            D.debug(context.ci(), "#registro111", "<b>Variable:</b> " + variable + ". <b>Valor:</b> " + valor + ". <b>SQL:</b> " + sql);
            break;
      }
    }


    tabla = tabla_datos(context.c(), cli.editar_tabla_id);

    D.debug(context.ci(), "#pan #ta7", "<u>ENTRANDO</u>. <b>Modo:</b> " + modo + ". <b>Operación:</b> " + cli.operaciones.operacion + ". " +
                      "<b>Tabla ID:</b> " + cli.editar_tabla_id + ". " +
                      "<b>Tabla presentador:</b> " + tabla.presentador + ". " +
                      "<b>Tabla color de fondo:</b> " + tabla.color_fondo + ".");

    html =  "<script id='javascript_local'>" +
            "\nfunction inicio() {" +
            "\n\thtml_cargado(0, '" + context.donde + "');" +
            "\n}\n\n" +

            "\nfunction color_fondo() {" +
            "\n\tobj = document.getElementById('paleta_input_color_fondo');" +
            "\n\tobj.click();" +
            "\n}\n\n" +

            "\nfunction color_texto() {" +
            "\n\tobj = document.getElementById('paleta_input_color_texto');" +
            "\n\tobj.click();" +
            "\n}\n\n" +

            "\nfunction color_fondo_fijar(obj) {" +
            "\n\tpeticion('Pantalla tabla ajustes" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación icono tabla COLOR FONDO PICKER" + ".XXUIUXX." + 
            "variable" + ".==." + "color_fondo" + ".XXUIUXX." +
            "valor" + ".==." + "'+obj.value+'" + ".XXUIUXX." + 
            "donde" + ".==." + context.donde + "');" +
            "\n}\n\n" +

            "\nfunction color_texto_fijar(obj) {" +
            "\n\tpeticion('Pantalla tabla ajustes" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación icono0 tabla COLOR TEXTO PICKER" + ".XXUIUXX." + 
            "variable" + ".==." + "color_texto" + ".XXUIUXX." +
            "valor" + ".==." + "'+obj.value+'" + ".XXUIUXX." + 
            "donde" + ".==." + context.donde + "');" +
            "\n}\n\n" +

            "\n</script>\n\n\n" +

            cli.pant.cab(context.c(), cli.g.lg(context.c(), "Tabla_ajustes"), true) +

            "<br><table align='center' " +
                  "style='width: 100%; cursor:pointer' " +
                  "onClick='peticion(\"Dialogo input textarea mostrar" + ".XXUIUXX." + 
                            "evento" + ".==." + "*Pulsación botón TABLA RENOMBRAR" + ".XXUIUXX." + 
                            "proCorto" + ".==." + "true" + ".XXUIUXX." + 
                            "peticion_sig" + ".==." + "Pantalla tabla ajustes" + ".XXUIUXX." + 
                            "presentador" + ".==." + cli.g.lg(context.c(), "Nuevo_nombre") + ".XXUIUXX." + 
                            "contenido" + ".==." + cli.g.jsp(tabla.presentador) + ".XXUIUXX." + 
                            "variable" + ".==." + "tabla_nombrar" + ".XXUIUXX." + 
                            "donde" + ".==." + context.donde + "\")'" +

            ">" +

            "<tr>" +
              "<td align='center' style='word-wrap:break-word;'>" +
                cli.g.lg(context.c(), "Nombre_actual") + ":" +
                Ser.lapiz_icono + "<br>" +
                "<span class='editable'>" + tabla.presentador + "</span>" +
              "</td>" +
            "</tr>" +

            "</table>" +

            "<br><table align='center' style='width: 100%; cursor:pointer' ";

    String lapiz_alias="";
    if (!cli.bd_activa_tipo.equals("business")) {
      html += "onClick='peticion(\"Dialogo input textarea mostrar" + ".XXUIUXX." + 
                  "evento" + ".==." + "*Pulsación botón TABLA ALIAS" + ".XXUIUXX." + 
                  "proCorto" + ".==." + "true" + ".XXUIUXX." + 
                  "peticion_sig" + ".==." + "Pantalla tabla ajustes" + ".XXUIUXX." + 
                  "presentador" + ".==." + "ID" + ".XXUIUXX." + 
                  "contenido" + ".==." + cli.g.jsp(tabla.alias) + ".XXUIUXX." + 
                  "variable" + ".==." + "tabla_alias" + ".XXUIUXX." + 
                  "donde" + ".==." + context.donde + "\")'>";

      lapiz_alias = Ser.lapiz_icono;
    }

    html +=     "<tr>" +
                  "<td align='center' style='word-wrap:break-word;'>" +
                    "ID: " + lapiz_alias + "<br>" +
                    "<span class='editable'>" + tabla.alias + "</span>" +
                  "</td>" +
                "</tr>" +
              "</table>";




    html +=   "<br><br><table align='center'>" +
                "<tr>" +
                  "<td valign='middle' class='boton b_azul' onClick='peticion(\"Pantalla tabla orden" + ".XXUIUXX." + 
                                "evento" + ".==." + "Pulsación botón Pantalla tabla orden" + ".XXUIUXX." + 
                                "bd_id" + ".==." + cli.bd_id_trabajo + ".XXUIUXX." + 
                                "tabla_id" + ".==." + cli.editar_tabla_id + ".XXUIUXX." + 
                                "donde" + ".==." + context.donde +
                "\")'>" +
                  "<table align='center'>" +
                    "<tr>" +
                      "<td align='center' style='width:1.6em'>" +
                        "<img src='graficos/orden_blanco.png' style='width:1.6em'>" +
                      "</td>" +
                      "<td class='b_interior_bl' align='center'>" +
                        cli.g.lg(context.c(), "orden_resultados") +
                      "</td>" +
                    "</tr>" +
                  "</table>" +
                  "</td>" +
                "</tr>" +
                "</table>" +


                "<br><br><br>" +

                "<table align='center' " +
                      "style='cursor:pointer' cellspacing='5px' " +
                      "onClick='color_fondo()'" +
                ">" +

                "<tr>" +
                "<td " +
                    "valign='middle' " +
                    "class='boton' " +
                    "bgcolor='" + tabla.color_fondo + "'" +
                  ">" +
                "<table align='center' style='table-layout:fixed;word-wrap:break-word;'>" +
                "<tr>" +
                  "<td style='vertical-align: middle;'><img src='graficos/paleta_colores.png' style='width:1.5em'></td>" +
                  "<td align='center' valign='middle' style='width:1.5em'><img src='graficos/tabla_" + tabla.icono_color + ".png' style='width:1.2em'></td>" +
                  "<td style='color:" + tabla.color_texto + "' class='b_interior_bl' align='center'>" + tabla.presentador + "</td>" +
                "</tr></table>" +
                "</td></tr>" +

                "</table>" +
                "<input id='paleta_input_color_fondo' type='color' value='" + tabla.color_fondo + "' style='visibility:hidden' onChange='color_fondo_fijar(this)'>" +

                "<br><br><br><table align='center' style='cursor:pointer' cellspacing='5px' onClick='color_texto()'><tr>" +
                "<td valign='middle'>" +
                  "<table align='center' style='table-layout:fixed;word-wrap:break-word;'><tr>" +
                  "<td style='vertical-align: middle;'><img src='graficos/paleta_colores.png' style='width:1.5em'></td>" +
                  "<td style='color:" + tabla.color_texto + "' class='b_interior_bl' align='center'>" + tabla.presentador + "</td>" +
                  "</tr></table>" +
                "</td></tr></table>" +
                "<input id='paleta_input_color_texto' type='color' value='" + tabla.color_texto + "' style='visibility:hidden' onChange='color_texto_fijar(this)'>"+

                "<input id='paleta_input_color_texto2' type='color' value='" + tabla.color_texto + "' style='visibility:hidden' onChange='color_texto_fijar(this)'>";
                
  return html;

  } //pantalla_tabla_ajustes



  private static String literal(Object valor) {
    return "'" + String.valueOf(valor).replace("'", "''") + "'";
  }


  private static String identificador(Object nombre) {
    return "\"" + String.valueOf(nombre).replace("\"", "\"\"") + "\"";
  }




}
