// Libreria estatica de la pagina basica (Pantallas.pantalla_basica), para el WebView y para el navegador del PC.
// Tiene las funciones globales que llama el codigo y que no escribe JavaScript.basico.

var reg_id = '';
var flecha_arriba = '&uarr;';
var calendario_proceso = '';
var calendario_peticion = '';
var calendario_variable = '';
var calendario_amer = false;
var calendario_mes = 1;
var calendario_anio = 2000;
var dialogo_input_caso = '';
var dialogo_input_variable = '';


//---------------------------------- elementos
function obj_existe(obj) {
	if (typeof obj == 'string') obj = document.getElementById(obj);
	return (typeof obj != 'undefined') && (obj != null);
}

function fg_id_html(id, html) {
	var obj = document.getElementById(id);
	if (obj) obj.innerHTML = html;
}

function fg_id_ver(id, donde) {
	var obj = document.getElementById(id);
	if (obj) obj.style.display = '';
}

function fg_id_ocultar(id, donde) {
	var obj = document.getElementById(id);
	if (obj) obj.style.display = 'none';
}

function id_ver(id, donde) {
	fg_id_ver(id, donde);
}

function id_ocultar(id) {
	fg_id_ocultar(id, '');
}

function id_valor(id) {
	var obj = document.getElementById(id);
	return obj ? obj.value : '';
}

function id_display(id) {
	var obj = document.getElementById(id);
	return obj ? obj.style.display : 'none';
}

function id_src(id, archivo) {
	var obj = document.getElementById(id);
	if (obj) obj.src = 'graficos/' + archivo;
}

function fg_id_font_color(id, color) {
	var obj = document.getElementById(id);
	if (obj) obj.style.color = color;
}

function fg_scroll(id) {
	var obj = document.getElementById(id);
	if (obj) obj.scrollIntoView();
}

function fg_scroll_resultados(id) {
	var obj = document.getElementById(id);
	if (obj) window.scrollTo(0, getOffsetTop(obj) - cab_size);
}


//---------------------------------- HTML con scripts (los scripts metidos con innerHTML no se ejecutan)
function fg_scripts_ejecutar(contenedor) {
	var scripts = contenedor.getElementsByTagName('script');
	for (var i = 0; i < scripts.length; i++) {
		var viejo = scripts[i];
		var nuevo = document.createElement('script');
		if (viejo.id) nuevo.id = viejo.id;
		nuevo.text = viejo.text;
		viejo.parentNode.replaceChild(nuevo, viejo);
	}
}

function insertHTML(html, contenedor, append) {
	if (append) {
		var div = document.createElement('div');
		div.innerHTML = html;
		contenedor.appendChild(div);
		fg_scripts_ejecutar(div);
	} else {
		contenedor.innerHTML = html;
		fg_scripts_ejecutar(contenedor);
	}
}

function fg_id_html2(id, html, script_id) {
	var obj = document.getElementById(id);
	if (obj) insertHTML(html, obj, false);
}

// Pantalla nueva del cliente local: la pone en el contenedor y arranca su inicio()
function pantalla(html, donde) {
	window.inicio = undefined;
	insertHTML(html, document.getElementById('pantalla_html'), false);
	inicio_pre(1, donde);
}

// Tras un proceso largo (SO.crupier_fin): la pantalla ya esta puesta, no queda nada por hacer
function pantalla_post() {
}


//---------------------------------- ocupado
function ocupado(texto, modo, donde) {
	var obj = document.getElementById('ocupado');
	if (!obj) return;
	if (modo == 1) {
		fg_id_html('ocupado_texto', texto);
		document.getElementById('boton_cancelar').style.display = proceso_cancelable ? '' : 'none';
		obj.style.display = 'block';
	} else {
		g_proceso_usuario = false;
		obj.style.display = 'none';
	}
}

function fg_informar_al_cliente(html) {
	if (obj_existe('div_info')) fg_id_html('div_info', html);
	else fg_id_html('ocupado_texto', html);
}


//---------------------------------- dialogos
function fg_dialogo_abierto(cual) {
	g_dialogo_abierto_cual = cual;
	if (window.JsDevice) window.JsDevice.JsDialogo_normal_abierto('', cual, cual);
}

function fg_dialogos_todos_cerrar(modo, donde) {
	fg_dialogos_cerrar(modo, donde);
	var fijos = ['dialogo_alerta', 'dialogo_varios', 'dialogo_pruebas', 'dialogo_input', 'dialogo_editar_texto'];
	for (var i = 0; i < fijos.length; i++) fg_id_ocultar(fijos[i]);
	var modales = document.getElementsByClassName('modal0');
	for (var j = 0; j < modales.length; j++) modales[j].style.display = 'none';
	fg_id_html('dialogo_holder', '');
}

function dialogos_cerrar(modo, donde) {
	fg_id_ocultar('dialogo_varios');
	fg_dialogos_cerrar(modo, donde);
}

function dialogo_varios_cerrar() {
	dialogos_cerrar(0, 'dialogo_varios_cerrar');
}

// Respuesta DIALOGO: un dialogo propio (.modal0) va al contenedor libre; el resto, dentro de dialogo_varios
function fg_dialogo_varios(html, donde) {
	ocupado('', 0, donde);
	window.dialogo_inicio = undefined;
	if (html.indexOf('modal0') != -1 || html.indexOf('modal1') != -1) {
		insertHTML(html, document.getElementById('dialogo_holder'), false);
	} else {
		insertHTML(html, document.getElementById('dialogo_varios_contenido'), false);
		document.getElementById('dialogo_varios').style.display = 'block';
		fg_dialogo_abierto('varios');
	}
	if (typeof dialogo_inicio == 'function') dialogo_inicio();
}

function fg_dialogo_sugerencias(html, donde) {
	window.dialogo_inicio = undefined;
	insertHTML(html, document.getElementById('dialogo_sugerencias'), false);
	if (typeof dialogo_inicio == 'function') dialogo_inicio();
}

// (texto) o, como en Filtro, (caso, texto, '', '')
function dialogo_confirmar_mostrar(a, b) {
	var texto = (typeof b != 'undefined' && b !== '') ? b : a;
	fg_dialogos_cerrar(1, 'dialogo_confirmar_mostrar');
	ocupado('', 0, 'dialogo_confirmar_mostrar');
	fg_id_html('dialogo_confirmar_contenido', texto);
	document.getElementById('dialogo_confirmar').style.display = 'block';
	fg_dialogo_abierto('confirmar');
}

// (caso, variable, a, b, [c,] titulo): el titulo es siempre el ultimo
function dialogo_input_mostrar(caso, variable) {
	dialogo_input_caso = caso;
	dialogo_input_variable = variable;
	fg_dialogos_cerrar(1, 'dialogo_input_mostrar');
	fg_id_html('dialogo_input_titulo', arguments[arguments.length - 1]);
	var input = document.getElementById('dialogo_input_valor');
	input.value = '';
	document.getElementById('dialogo_input').style.display = 'block';
	fg_dialogo_abierto('input');
	input.focus();
}

function dialogo_input_ok() {
	var valor = id_valor('dialogo_input_valor');
	fg_dialogos_todos_cerrar(0, 'dialogo_input_ok');
	peticion(dialogo_input_caso + '.XXUIUXX.evento.==.*Pulsacion boton OK DIALOGO INPUT.XXUIUXX.variable.==.' + dialogo_input_variable + '.XXUIUXX.valor.==.' + valor);
}

function dialogo_input_texto_poner(texto) {
	var obj = document.getElementById('dialogo_input_valor');
	if (obj) obj.value = texto;
}

// Mete el texto donde esta el cursor en el dialogo de texto (Pantallas.dialogo_input_textarea)
function texto_poner(texto) {
	var obj = document.getElementById('dialogo_textarea_valor');
	if (!obj) return;
	var ini = obj.selectionStart, fin = obj.selectionEnd;
	obj.value = obj.value.substring(0, ini) + texto + obj.value.substring(fin);
	obj.selectionStart = obj.selectionEnd = ini + texto.length;
	obj.focus();
}

function editar_texto(tabla_id, reg, campo_id, presentador) {
	reg_id = reg;
	fg_dialogos_cerrar(1, 'editar_texto');
	fg_id_html('dialogo_editar_texto_titulo', presentador);
	fg_id_html('dialogo_editar_texto_campo_id', campo_id);
	var dato = document.getElementById(campo_id);
	document.getElementById('dialogo_editar_texto_in').value = dato ? dato.innerText : '';
	document.getElementById('dialogo_editar_texto').style.display = 'block';
	fg_dialogo_abierto('editar_texto');
}


//---------------------------------- varios
function fg_checkbox(reg, on, color) {
	id_src('checkbox_' + reg, on == 1 ? 'checkbox_on_negro.png' : 'checkbox_off_negro.png');
	var boton = document.getElementById('boton_reg_' + reg);
	if (boton) boton.style.backgroundColor = color;
}

function fg_favorito(on) {
	id_src('favorito', on == 1 ? 'favorito.png' : 'favorito_gris.png');
}

function fg_beep(volumen, hz, ms) {
	try {
		var ctx = new (window.AudioContext || window.webkitAudioContext)();
		var osc = ctx.createOscillator();
		var gan = ctx.createGain();
		osc.connect(gan);
		gan.connect(ctx.destination);
		gan.gain.value = volumen / 100;
		osc.frequency.value = hz;
		osc.start();
		setTimeout(function () { osc.stop(); ctx.close(); }, ms);
	} catch (err) {
		error(err, 'fg_beep');
	}
}

function fg_buscar_borrar() {
	var obj = document.getElementById('texto_buscar');
	if (obj) obj.value = '';
}

function fg_changeFont_ini(px) {
	if (px <= 0) return;
	rejilla_letra_size = px;
	var tablas = document.getElementsByClassName('rejilla');
	for (var i = 0; i < tablas.length; i++) tablas[i].style.fontSize = px + 'px';
}

function fg_url_check(url) {
	return /^(https?|ftp):\/\/[^\s\/]+\.[^\s]+$/i.test(url);
}


//---------------------------------- calendario (plantilla de Fecha.calendario_plantilla_html)
function calendario_pintar(mes, anio) {
	calendario_mes = mes;
	calendario_anio = anio;
	document.getElementById('calendario_mes').value = mes;
	document.getElementById('calendario_anio').value = anio;
	var primero = new Date(anio, mes - 1, 1).getDay();
	var hueco = calendario_amer ? primero : (primero + 6) % 7;
	var dias = new Date(anio, mes, 0).getDate();
	var millis = id_valor('dialogo_calendario_millis');
	var elegido = millis == '' ? null : new Date(parseInt(millis));
	for (var d = 1; d <= 7; d++) {
		fg_id_html('dia_semana_' + d, new Date(2023, 0, d + (calendario_amer ? 0 : 1)).toLocaleDateString(undefined, { weekday: 'short' }));
	}
	for (var c = 1; c <= 42; c++) {
		var dia = c - hueco;
		var celda = document.getElementById('celda_' + c);
		if (dia >= 1 && dia <= dias) {
			celda.innerHTML = dia;
			var es = elegido && elegido.getFullYear() == anio && elegido.getMonth() == mes - 1 && elegido.getDate() == dia;
			celda.className = es ? 'boton_cal_normal boton_cal_elegido' : 'boton_cal_normal';
		} else {
			celda.innerHTML = '&nbsp;';
			celda.className = '';
		}
	}
	for (var f = 0; f < 6; f++) {
		if (f * 7 < hueco + dias) fg_id_ver('tr_linea_' + f);
		else fg_id_ocultar('tr_linea_' + f);
	}
}

function calendario_pintar_hoy() {
	var millis = id_valor('dialogo_calendario_millis');
	var fecha = millis == '' ? new Date() : new Date(parseInt(millis));
	calendario_pintar(fecha.getMonth() + 1, fecha.getFullYear());
}

function ir(cuanto) {
	var mes = calendario_mes + cuanto, anio = calendario_anio;
	if (mes < 1) { mes = 12; anio--; }
	if (mes > 12) { mes = 1; anio++; }
	calendario_pintar(mes, anio);
}

function hoy() {
	var ahora = new Date();
	calendario_elegir(new Date(ahora.getFullYear(), ahora.getMonth(), ahora.getDate()));
}

function mirar_anio() {
	var anio = parseInt(id_valor('calendario_anio'));
	if (isNaN(anio) || anio < 1000) anio = calendario_anio;
	calendario_pintar(parseInt(id_valor('calendario_mes')), anio);
}

function mirar_anio_select() {
	calendario_pintar(calendario_mes, parseInt(id_valor('anio_select')));
}

function calendario_elegir(fecha) {
	document.getElementById('dialogo_calendario_millis').value = fecha == null ? '' : fecha.getTime();
	fg_id_html('calendario_fecha_elegida', fecha == null ? '&nbsp;' : fecha.toLocaleDateString());
	if (fecha == null) calendario_pintar(calendario_mes, calendario_anio);
	else calendario_pintar(fecha.getMonth() + 1, fecha.getFullYear());
}

// celda '' deja la fecha vacia
function calendario_tratar(celda) {
	if (celda === '') {
		calendario_elegir(null);
		return;
	}
	var dia = parseInt(document.getElementById('celda_' + celda).innerHTML);
	if (!isNaN(dia)) calendario_elegir(new Date(calendario_anio, calendario_mes - 1, dia));
}

function calendario_OK() {
	var millis = id_valor('dialogo_calendario_millis');
	fg_dialogos_todos_cerrar(0, 'calendario_OK');
	peticion(calendario_peticion + '.XXUIUXX.evento.==.*Pulsacion boton OK CALENDARIO.XXUIUXX.variable.==.' + calendario_variable + '.XXUIUXX.valor.==.' + millis);
}
