/*
 * Builds an arithmetic formula token by token from buttons in a web page, keeps it in static
 * lists, checks a typed formula string, and turns it into readable text. formula_intro_html resets
 * the static state and seeds it with the tokens "0" and "+", then returns the editor page whose
 * buttons call the inner JavascriptInterface methods. Those methods pass each token to
 * formula_anadir, which accepts or silently drops it according to the status of the last token,
 * and formula_poner then redraws the div with id 'formula'. JsFormula_guardar joins the tokens
 * with ';' and writes them to the formula column of the field's description table. correcta
 * separately walks a ';'-separated formula whose segments each start with a one-letter type,
 * checking token order and parentheses while building saved, HTML and plain display strings.
 */
package com.selvaria.easy_database;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Hashtable;

public class Formula {
    /**
     * Tokens of the formula being edited, including the two seed tokens "0" and "+" at indexes 0
     * and 1; static, so every Formula instance and its inner interface share one formula at a
     * time.
     */
    public static ArrayList<String> formula = new ArrayList<String>();
    /**
     * Parallel to formula, one status per token: "0" means an operand or "(" may come next, "1"
     * follows a number or field, "2" follows ")"; the seed entry at index 0 is "". Both lists must
     * grow and shrink together.
     */
    public static ArrayList<String> formula_status = new ArrayList<String>();
    /**
     * Count of "(" not yet closed in the edited formula; saving requires it to be 0.
     */
    public static int formula_parentesis = 0;
    /**
     * Table and field whose formula is being edited, set by formula_intro_html and used by the
     * save UPDATE and by the field picker button.
     */
    public static String formula_tabla_id, formula_campo_id;
    /**
     * Output strings of correcta; they are never reset here, so repeated calls on one instance
     * keep appending.
     */
    String cadena_legible = "";
    String cadena_legible_txt = "";
    String cadena_guardar = "";

    /**
     * Returns whether the formula is well formed and appends its tokens to the three output
     * strings. Each non-empty ';' segment is a type letter plus text: p parenthesis, s symbol, n
     * number, r field reference, v variable; empty segments are skipped and do not affect the
     * order checks.
     */
    boolean correcta(P process, String tabla_id, String formula) {
        process.donde("Ficha_campo. Formula (correcta)");
        Cli cli = Ser.cli[process.pd.cid];
        boolean correcta = true;
        String[] formula_split = formula.split(";");
        String motivo = "";
        // Type of the previous token, starting at "null"; every order check below reads it.
        String tipo_anterior = "null";
        int i_parentesis = 0;
        for (int i = 0; i < formula_split.length; i++) {
            // Stays "s" for a symbol; for any other type it is set to tipo_anterior below and then
            // overwritten by the branch for that type.
            String tipo_actual = "s";
            if (!formula_split[i].equals("")) {
                // A one-character segment gives an empty info.
                String tipo = formula_split[i].substring(0, 1);
                String info = formula_split[i].substring(1);
                //Parentesis
                if (tipo.equals("p")) {
                    if (info.equals("(")) i_parentesis++;
                    if (info.equals(")")) {
                        // A ")" with nothing open marks the formula wrong but leaves the count at
                        // 0, so the later checks still run.
                        if (i_parentesis > 0) i_parentesis--;
                        else {
                            motivo = "parentesis error";
                            correcta = false;
                        }
                    }
                    tipo_anterior = info.equals("(") ? "null" : "p"; //Tras '(' se empieza de nuevo, como al inicio de la formula
                }
                //Simbolo
                if (tipo.equals("s")) {
                    // True only when the previous token was a symbol; "null" and "p" do not match,
                    // so a leading symbol, or one after a parenthesis, passes.
                    if ("s".contains(tipo_anterior)) {
                        //Dos simbolos seguidos
                        motivo = "Dos símbolos seguidos";
                        correcta = false;
                    }
                    // Shown as "+" in the readable strings; cadena_guardar keeps the raw segment.
                    if (info.equals("||")) info = "+";
                }
                else tipo_actual = tipo_anterior; //Nos quedamos con el tipo_anterior para las comparaciones de los siguientes if

                //Numero
                if (tipo.equals("n")) {
                    // A number is rejected after another number, a reference, a variable or ")".
                    // After "(" or at the start tipo_actual is "null", which is not a substring of
                    // "nrpv". Example: "p(;n5;p);n3" fails on n3 with "Dos valores seguidos".
                    if ("nrpv".contains(tipo_actual)) {
                        //Dos numeros seguidos
                        motivo = "Dos valores seguidos";
                        correcta = false;
                    }
                    tipo_actual = "n";
                }
                //Referencia
                if (tipo.equals("r")) {
                    String sql, cadena = "";
                    // Looks up the referenced field among the table's fields marked usar='true';
                    // its presentador becomes the displayed text.
                    sql = "SELECT * FROM tabla_" + tabla_id + "_des WHERE (campo_id='" + BD.BDst(process.c(), info) + "') AND (usar='true')";
                    D.debug(process.ci(), "", "Tipo <b>r</b>. <b>SQL:</b> " + sql);
                    try {
                        Cursor mCursor = Ser.bd.sql_res(process.c(), sql);
                        // Exactly one row must match. Zero rows, several rows or any exception
                        // make the formula wrong and display the translated "error" text, and
                        // tipo_actual then keeps the previous type.
                        if (mCursor.getCount() == 1) {
                            //Posicionamos el cursor en el registro
                            mCursor.moveToFirst();
                            cadena = mCursor.getString(mCursor.getColumnIndex("presentador"));
                            info = cadena;
                            // A reference right after ")" passes this check, because "p" is not in
                            // "nrv".
                            if ("nrv".contains(tipo_actual)) {
                                //Dos valores seguidos
                                motivo = "Dos valores seguidos";
                                correcta = false;
                            }
                            tipo_actual = "r";

                        }
                        else {
                            cadena = cli.g.lg(process.c(), "error");
                            info = cadena;
                            correcta = false;
                        }
                    } catch (Exception e) {
                        cadena = cli.g.lg(process.c(), "error");
                        info = cadena;
                        correcta = false;
                    }
                }
                //Variable
                if (tipo.equals("v")) {
                    String sql, cadena = "";
                    // info is expected as tabla_id,campo_id,reg_id; fewer than three comma parts
                    // throw ArrayIndexOutOfBoundsException while the SQL is built, which is
                    // outside the try and not caught by correcta.
                    String[] valores = info.split(",");
                    sql = "SELECT * FROM variables "
                            + "WHERE (tabla_id='" + BD.BDst(process.c(), valores[0]) + "') AND "
                            + "(campo_id='" + BD.BDst(process.c(), valores[1]) + "') AND "
                            + "(reg_id='" + BD.BDst(process.c(), valores[2]) + "')";
                    D.debug(process.ci(), "", "Tipo <b>v</b>. <b>SQL:</b> " + sql);
                    try {
                        Cursor mCursor = Ser.bd.sql_res(process.c(), sql);
                        // Same single-row rule as for references, checked against the variables
                        // table.
                        if (mCursor.getCount() == 1) {
                            //Posicionamos el cursor en el registro
                            mCursor.moveToFirst();
                            cadena = mCursor.getString(mCursor.getColumnIndex("presentador"));
                            info = cadena;
                            if ("nrv".contains(tipo_actual)) {
                                //Dos valores seguidos
                                motivo = "Dos valores seguidos";
                                correcta = false;
                            }
                            tipo_actual = "v";
                        }
                        else {
                            cadena = cli.g.lg(process.c(), "error");
                            info = cadena;
                            correcta = false;
                        }
                    } catch (Exception e) {
                        cadena = cli.g.lg(process.c(), "error");
                        info = cadena;
                        correcta = false;
                    }

                }

                D.debug(process.ci(), "", "<b>Fórmula:</b> " + formula + ". <b>i:</b> " + i + ". <b>Tipo:</b> " + tipo + ". <b>Info:</b> " + info + ". <b>Correcta:</b> " + correcta + ". <b>Motivo:</b> " + motivo);

                // The saved form keeps the original segment. The readable forms use info, which
                // for r and v is the looked-up presentador or the error text.
                cadena_guardar = cadena_guardar + formula_split[i] + ";";
                cadena_legible = cadena_legible + info + " ";
                cadena_legible_txt = cadena_legible_txt + info + " ";
                tipo_anterior = tipo_actual;
            }
        }
        // A formula ending in a symbol, such as "n5;s+", is wrong, and motivo is not updated for
        // this case. An empty formula leaves tipo_anterior at "null" and passes.
        if ("s".contains(tipo_anterior)) {
            //La formula no puede terminar en simbolo
            correcta = false;
        }
        if (i_parentesis != 0) correcta = false; //Cuando termina el bucle los parentesis deben ser iguales

        D.debug(process.ci(), "", "<b>Correcta:</b> " + correcta + ". <b>Motivo:</b> " + motivo);

        // Double quotes become the &Prime; entity only in the HTML string; cadena_legible_txt
        // keeps them.
        cadena_legible = cadena_legible.replaceAll("\"", "&Prime;");
        // The HTML string is wrapped in bold red when the formula is wrong and bold green when it
        // is right.
        if (correcta == false)
            cadena_legible = "<font color='red'><b>" + cadena_legible + "</b></font>";
        else cadena_legible = "<font color='green'><b>" + cadena_legible + "</b></font>";
        return correcta;

    }

    /**
     * Appends valor only when the kind que fits the last status: "pa" only after "0", "pc" only
     * after "1" with an open parenthesis, "oper" after "1" or "2", and "num" after "0". Anything
     * else, including an unknown que, changes nothing, but the display is still redrawn. Requires
     * a non-empty formula_status, as formula_intro_html leaves it.
     */
    public void formula_anadir(P process, String que, String valor) {
        process.donde("Formula (formula_anadir)");
        D.debug(process.ci(), "", "<u>ENTRANDO</u>. <b>que:</b> " + que + ". <b>valor:</b> " + valor + ". <b>formula_status:</b> " + formula_status.get(formula_status.size() - 1));
        if (que.equals("pa")) {
            if (formula_status.get(formula_status.size() - 1).equals("0")) {
                formula.add(valor);
                formula_status.add("0");
                formula_parentesis++;
            }
        }
        if (que.equals("pc")) {
            // A ")" is accepted only right after a number or field. The status "2" left by a
            // previous ")" does not match, so a second ")" in a row is dropped.
            if (formula_status.get(formula_status.size() - 1).equals("1") && formula_parentesis > 0) {
                formula.add(valor);
                formula_status.add("2");
                formula_parentesis--;
            }
        }
        if (que.equals("oper")) {
            if (formula_status.get(formula_status.size() - 1).equals("1")) {
                formula.add(valor);
                // After an operator the status returns to "0", so the next token must be a number,
                // a field or "(".
                formula_status.add("0");
            } else if (formula_status.get(formula_status.size() - 1).equals("2")) {
                formula.add(valor);
                formula_status.add("0");
            }
        }
        if (que.equals("num")) {
            if (formula_status.get(formula_status.size() - 1).equals("0")) {
                formula.add(valor);
                formula_status.add("1");
            }
        }

        formula_poner(process.c());
    }

    //Javascript Formula Intro
    public class JavascriptInterface {

        //Anade operador
        @android.webkit.JavascriptInterface
        public void JsFormula_operador(String operador) {
            // Each bridge call builds its own P. "(" and ")" map to the parenthesis kinds, and any
            // other string is treated as an operator.
            P process = new P();
            process.ini("Formula (JsFormula_operador)");
            boolean valido = false;
            if (operador.equals("(")) {
                formula_anadir(process.c(), "pa", operador);
                valido = true;
            }
            if (operador.equals(")")) {
                formula_anadir(process.c(), "pc", operador);
                valido = true;
            }
            if (valido == false) formula_anadir(process.c(), "oper", operador);
        }

        //Boton borrar
        @android.webkit.JavascriptInterface
        public void JsFormula_borrar() {
            P process = new P();
            process.ini("Formula (JsFormula_borrar)");
            // A size above 2 keeps the seed tokens "0" and "+", so C never empties the lists that
            // formula_anadir reads.
            if (formula.size() > 2) {
                //Si se borra un parentesis se deshace su cuenta
                if (formula.get(formula.size() - 1).equals("(")) formula_parentesis--;
                if (formula.get(formula.size() - 1).equals(")")) formula_parentesis++;
                formula.remove(formula.size() - 1);
                // Popping both lists keeps them the same length and makes the status of the
                // previous token current again.
                formula_status.remove(formula_status.size() - 1);
                formula_poner(process.c());
            }
        }

        //Numero
        @android.webkit.JavascriptInterface
        public void JsFormula_numero() {
            P process = new P();
            process.ini("Formula (JsFormula_numero)");
            Cli cli = Ser.cli[process.pd.cid];
            D.debug(process.ci(), "", "<u>ENTRANDO</u>");
            // The dialog opens only when a number may come next (status "0"); otherwise the press
            // is ignored.
            if (formula_status.get(formula_status.size() - 1).equals("0")) {
                //El dialogo se construye y muestra en el hilo de la interfaz (el puente Javascript llega en otro hilo)
                AA.aa.runOnUiThread(new Runnable() {
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Ser.contexto);
                        builder.setTitle(cli.g.lg(process.c(), "Numero"));
                        final EditText input = new EditText(Ser.contexto);
                        // The raw input type brings up a numeric keyboard. The text is not parsed,
                        // so whatever is typed, even an empty string, is added as the token.
                        input.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                        builder.setView(input);

                        // Set up the buttons
                        builder.setPositiveButton(cli.g.lg(process.c(), "guardar"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                formula_anadir(process.c(), "num", input.getText().toString());
                                formula_poner(process.c());
                            }
                        });
                        builder.setNegativeButton(cli.g.lg(process.c(), "cancelar"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                D.debug(process.ci(), "", "*(Pulsación botón 'Cancelar')");
                            }
                        });

                        AlertDialog dialog = builder.create();
                        // Asks for the soft keyboard to be shown when the dialog appears.
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        dialog.show();

                        //El tocar fuera del dialogo no hace nada, de esta forma
                        //se consigue que el dialogo persista
                        dialog.setCanceledOnTouchOutside(false);
                    }
                });
            }
        }

        //Campo
        @android.webkit.JavascriptInterface
        public void JsFormula_campo(String campo_id, String campo) {
            P process = new P();
            process.ini("Formula (JsFormula_campo)");
            // The field id is added as a "num" token, so it follows the same status rule as a
            // typed number.
            formula_anadir(process.c(), "num", campo_id);
            formula_poner(process.c());
        }

        //Guardar
        @android.webkit.JavascriptInterface
        public void JsFormula_guardar() {
            P process = new P();
            process.ini("Formula (JsFormula_guardar)");
            D.debug(process.ci(), "", "*(Pulsación botón <b>Fórmula guardar</b>)");
            // Saving needs balanced parentheses and a last token that is a number, a field or ")"
            // (status "1" or "2"); otherwise the press does nothing.
            if (formula_parentesis == 0 && formula.size() != 0) {
                if ((formula_status.get(formula_status.size() - 1).equals("1"))
                        || (formula_status.get(formula_status.size() - 1).equals("2"))) {
                    String formula_guardar = "";
                    // The seed tokens are included, so the formula 5 * 2, held as [0, +, 5, *, 2],
                    // is saved as "0;+;5;*;2;".
                    for (int i = 0; i < formula.size(); i++) {
                        formula_guardar = formula_guardar + formula.get(i) + ";";
                    }
                    // Writes into the formula column of the description table of formula_tabla_id,
                    // on the row whose campo_id is formula_campo_id.
                    String sql = "UPDATE tabla_" + formula_tabla_id + "_des SET formula='" + BD.BDst(process.c(), formula_guardar) + "' WHERE (campo_id='" + BD.BDst(process.c(), formula_campo_id) + "')";
                    D.debug(process.ci(), "", "<b>sql:</b> " + sql);
                    Ser.bd.sql(process.c(), sql);
                    A.aaa.atras(process.c());
                }
            }
        }
    }

    //Formula entrar
    String formula_intro_html(P process, String h_entrada) {
        // Returns the HTML of the editor screen, or an empty string if building it throws; the
        // exception is only logged.
        String tmp_h = "";
        process.donde("Formula (formula_intro_html)");
        Cli cli = Ser.cli[process.pd.cid];
        try {
            // Clears the shared lists and seeds them: formula gets "0" and "+" with statuses ""
            // and "0", so the first real token is entered as if it followed an operator.
            formula.clear();
            formula_status.clear();
            formula.add("0");
            formula.add("+");
            formula_status.add("");
            formula_status.add("0");

            //Entradas
            Hashtable<String, String> h_e = new Hashtable<String, String>();
            cli.g.entradas(process.c(), h_entrada);
            // Stored in the static fields that JsFormula_guardar later uses for its UPDATE.
            formula_tabla_id = cli.g.valor(process.c(), "tabla_id");
            formula_campo_id = cli.g.valor(process.c(), "campo_id");
            D.debug(process.ci(), "", "Formula (formula_intro_html).  formula_campo_id: " + formula_campo_id + ". formula_tabla_id: " + formula_tabla_id);
            // campo_poner in the local script is the callback name passed to
            // JsCampos.JsDialog_campos, and it forwards the picked field to JsFormula_campo. The
            // "(" and ")" buttons go through JsFormula_operador, which maps them to parenthesis
            // tokens.
            tmp_h = "<script id='javascript_local'>\n"
                    + "function inicio() {\n"
                    + "\thtml_cargado(0, '" + process.donde + "');\n"
                    + "}\n"
                    + "\n"
                    + "\n"
                    + "function campo_poner(cual, pre) {\n"
                    + "\twindow.JsFormula.JsFormula_campo(cual, pre);\n"
                    + "}\n"
                    + "\n"
                    + "\n"
                    + "</script>\n"
                    + "\n"
                    + "\n"
                    + cli.pant.cab(process.c(), cli.g.lg(process.c(), "Formula"), false)
                    + "<div align='center' id='formula'></div>"
                    + "<table align='center' cellspacing='8'>"
                    + "<tr>"
                    + "<td class='boton b_azul' onClick='window.JsFormula.JsFormula_operador(\"(\")'>&nbsp;&nbsp;(&nbsp;&nbsp;</td>"
                    + "<td class='boton b_azul' onClick='window.JsFormula.JsFormula_numero()'>" + cli.g.lg(process.c(), "Numero") + "</td>"
                    + "<td class='boton b_azul' onClick='window.JsFormula.JsFormula_operador(\")\")'>&nbsp;&nbsp;)&nbsp;&nbsp;</td>"
                    + "<td class='boton b_azul' onClick='window.JsFormula.JsFormula_borrar()'>&nbsp;C&nbsp;</td>"
                    + "</tr>"
                    + "</table>"
                    + "<br>"
                    + "<table align='center' cellspacing='8'>"
                    + "<tr>"
                    + "<td class='boton b_azul' onClick='window.JsFormula.JsFormula_operador(\"+\")'>&nbsp;&nbsp;+&nbsp;&nbsp;</td>"
                    + "<td class='boton b_azul' onClick='window.JsFormula.JsFormula_operador(\"-\")'>&nbsp;&nbsp;-&nbsp;&nbsp;</td>"
                    + "<td class='boton b_azul' onClick='window.JsFormula.JsFormula_operador(\"*\")'>&nbsp;&nbsp;*&nbsp;&nbsp;</td>"
                    + "<td class='boton b_azul' onClick='window.JsFormula.JsFormula_operador(\"/\")'>&nbsp;&nbsp;/&nbsp;&nbsp;</td>"
                    + "</tr>"
                    + "</table>"
                    + "<br>"
                    + "<table align='center' cellspacing='8'>"
                    + "<tr>"
                    + "<td class='boton b_azul' onClick='window.JsCampos.JsDialog_campos(\"" + formula_tabla_id + "\", \"campo_poner\", \"num\")'>** Field</td>"
                    + "<td class='boton b_azul' onClick=''>** Valor exterior</td>"
                    + "</tr>"
                    + "</table>"
                    + "<hr>"
                    + "<table align='center' cellspacing='8'>"
                    + "<tr>"
                    + "<td class='boton b_azul' onClick='window.JsFormula.JsFormula_guardar()'>** Guardar</td>"
                    + "</tr>"
                    + "</table>"
            ;


        } catch (Exception e) {
            D.error_Exception(process.c(), e, false);
        }
        return tmp_h;

    }

    /**
     * Shows the tokens after the two seeds, joined by spaces, by setting the innerHTML of the
     * 'formula' div through jrun. For example, [0, +, (, 5, )] gives "( 5 ) ".
     */
    public void formula_poner(P process) {
        process.donde("Formula (formula_poner)");
        String salida = "";
        for (int i = 2; i < formula.size(); i++) {
            salida = salida + formula.get(i) + " ";
        }
        D.debug(process.ci(), "", "<b>Salida:</b> " + salida);
        AA.aa.jrun(process.c(), "document.getElementById('formula').innerHTML = \"" + salida + "\"");

    }

}
