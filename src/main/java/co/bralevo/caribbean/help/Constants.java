/*
 * Holds the app's shared fixed values as static fields: string keys whose text mostly matches the
 * field's own name, Spanish user-facing messages, separator characters, sentinel numbers and a
 * sale amount. Some fields are declared without final, so they also act as process-wide mutable
 * state that any class can read and overwrite. Every member is static, so no instance is needed to
 * reach any of them.
 */
package co.bralevo.caribbean.help;

import java.sql.Time;

/**
 * No constructor is declared, so Java adds a public no-argument one; an instance reaches nothing
 * that a static reference does not already reach.
 */
public class Constants {

	/**
	 * Unlike most fields here this one is not final, so any code can reassign it and every later
	 * reader sees the new value.
	 */
	public static String INSTANCIA = "INSTANCIA";

    public static final String YES = "";

    public static final String NO = "";

    public static final String APP_NAME = "Tombola";

    /**
     * Text twin of INT_NULL_QT: Integer.parseInt on this value gives -1, so the two sentinels stay
     * equal only while both are changed together.
     */
    public static final String STRING_NULL_QT = "-1";

    /**
     * Sentinel -1, kept apart from INT_NULL, which is -999999, so the two markers never collide.
     */
    public static final int INT_NULL_QT = -1;

    public static final String PROVEEDORES_RECARGA = "PROVEEDORES_RECARGA";

    public static final String FECHA_VENTA_JUEGO = "FECHA_VENTA_JUEGO";

    public static final String VENDEDOR = "VENDEDOR";

    public static final String NOMBRE_BANCA = "NOMBRE_BANCA";

    public static final String SENDER = "SENDER";

    public static final String SENDER_MESSAGE = "SENDER_MESSAGE";

    public static final String NOMBRE_EMPRESA = "NOMBRE_EMPRESA";

    public static final String NOMBRE_EMPRESA_FULL = "NOMBRE_EMPRESA_FULL";

    public static final String ENCABEZADO_1 = "ENCABEZADO_1";

    public static final String ENCABEZADO_2 = "ENCABEZADO_2";

    public static final String ENCABEZADO_3 = "ENCABEZADO_3";

    public static final String MODALIDAD_3_CIFRAS = "MODALIDAD_3_CIFRAS";

    public static final String NOMBRE_MODALIDAD_3_CIFRAS = "NOMBRE_MODALIDAD_3_CIFRAS";

    public static final String MODALIDAD = "MODALIDAD";

    public static final String ABREVIATURA_MODALIDAD = "ABREVIATURA_MODALIDAD";

    public static final String ABREVIATURA_LOTERIA_JUEGA_MAS = "";

    public static final String MODALIDAD_4_CIFRAS = "MODALIDAD_4_CIFRAS";

    public static final String NOMBRE_MODALIDAD_4_CIFRAS = "NOMBRE_MODALIDAD_4_CIFRAS";

    public static final String FICHO = "FICHO";

    public static final String ANSWER = "ANSWER";

    /**
     * The value is the camel-case text noProducts rather than the field name, so lookups must go
     * through this constant instead of a retyped upper-case key.
     */
    public static final String NOPRODUCTS = "noProducts";

    public static final String NOMBRE_MODALIDAD = "NOMBRE_MODALIDAD";

    public static final String PAQUETES = "PAQUETES";

    public static final String NOMBRE_PRODUCTO = "NOMBRE_PRODUCTO";

    public static final int INT_NULL = -999999;

    /**
     * A static final int set from a literal is a compile-time constant, so its value 12 is copied
     * into every class that reads it, and those classes must be recompiled when it changes.
     */
    public static final int app_version = 12;

    public static final String LIST_PRODUCTOS = "LIST_PRODUCTOS";

    public static final String PORT = "PORT";

    public static final String IP = "";

    public static final String NOMBRE_LOTERIA = "NOMBRE_LOTERIA";

    public static final String SUBJECT = "SUBJECT";

    public static final String MENSAJE = "MENSAJE";

    public static final int DIAS_SEMANA = 7;

    public static final String TEXTO_1 = "TEXTO_1";

    public static final String TEXTO_2 = "TEXTO_2";

    public static final String CONSECUTIVO_ACTUAL = "CONSECUTIVO_ACTUAL";

    public static final String CONSECUTIVO_FINAL = "CONSECUTIVO_FINAL";

    public static final String SERIE = "SERIE";

    public static final String HORA = "HORA";

    public static final String IMAGE_RECARGA = "IMAGE_RECARGA";

    public static final String READ = "READ";

    public static final String SBDESCRIPCION = "sbDescripcion";

    /**
     * Same amount as MONTO_VALOR_JUEGA_MAS_PEGA_MAS_INT in text form: Double.parseDouble gives
     * 25.0 against the int 25, so changing one without the other makes them disagree.
     */
    public static final String MONTO_VALOR_JUEGA_MAS_PEGA_MAS = "25.0";

    public static final int MONTO_VALOR_JUEGA_MAS_PEGA_MAS_INT = 25;

    public static final String DATE = "DATE";

    public static final String VENTICINCO = "";

    /**
     * A plus sign is a regex quantifier, so String.split with this value unquoted throws
     * PatternSyntaxException; use Pattern.quote when splitting on it.
     */
    public static final String MAS = "+";

    /**
     * new String builds a separate object, so comparing any of these separators with == against a
     * literal such as "-" is false; compare them with equals.
     */
    public static final String SEPARADOR_GUION = new String("-");

    public static final String SEPARADOR_SERIE_MANUAL = new String("_");

    /**
     * The pipe is regex alternation, so String.split on it unquoted splits between every
     * character; escape it or use Pattern.quote.
     */
    public static final String SEPARADOR_CAMPO = new String("|");

    public static final String SEPARADOR_REGISTRO = new String("&");

    public static final String SEPARADOR_FIRMA = new String("~");

    public static final String SEPARADOR_LINEA = new String("@");

    public static final String SEPARADOR_LOTERIAS = new String(",");

    /**
     * A bare dot matches any character in a regex, so "a.b".split on this value unquoted returns
     * an empty array; quote it before splitting.
     */
    public static final String SEPARADOR_LOTERIAS_DIGITADAS = new String(".");

    public static final String SEPARADOR_VERIFICACION_DOBLE_CHANCE = new String(";");

    /**
     * Three underscores contain the single underscore of SEPARADOR_SERIE_MANUAL, so text using
     * both must be split on this one first: "a___b" split on "_" gives a, two empty strings and b.
     */
    public static final String SEPARADOR_APUESTAS = new String("___");

    /**
     * Contains SEPARADOR_NUMERAL twice, so split on this first: "x##y" split on "#" gives x, an
     * empty string and y.
     */
    public static final String SEPARADOR_VENTA_FUERA_LINEA_MOVIL = new String("##");

    public static final String SEPARADOR_NUMERAL = new String("#");

    public static final String SEPARADOR_PORCENTAJE = new String("%");

    public static final String sbTRUE = new String("");

    public static final String sbFALSE = new String("");

    public static final String TRUE_ESPANOL = new String("");

    public static final String FALSE_ESPANOL = new String("");

    public static final String CADENA_PETICION_VERSION_APLICACION = new String("version");

    public static final String LOTERIA = "LOTERIA";

    public static final String MENSAJE_EMPRESA = "MENSAJE_EMPRESA";

    public static final String GRATIS = "GRATIS";

    public static final String CAMPOS_VACIOS = "Llene los campos";

    public static final String NO_APUESTAS_HECHAS = "No se han hecho apuestas hace menos de 5 minutos";

    public static final String VERSION_ANDROID_AMBIENTE = "VERSION_ANDROID_AMBIENTE";

    public static final String PROVEEDORES_LOTERIA = "PROVEEDORES_LOTERIA";

    /**
     * The stored text is REIMPRECION, which differs from the field name, so matching must use this
     * constant.
     */
    public static final String BANCA_REIMPRESION = "REIMPRECION";

    public static final String LOGIN_DATE_USER = "LOGIN_DATE_USER";

    public static final String CLAVE = "CLAVE";

    public static final String ESTADO_ACTIVO = "";

    public static final String LICENCIA = "LICENCIA";

    public static final String ID_MESSAGE = "ID_MESSAGE";

    public static final String DESCRIPTION_MESSAGE = "DESCRIPTION_MESSAGE";

    public static final String ACTIVO = "ACTIVO";

    public static final String HOUR = "HOUR";

    public static final String ID_SESSION = "ID_SESSION";

    public static final String JSON_USER = "JSON_USER";

    public static final String CODIGO_USUARIO = "CODIGO_USUARIO";

    /**
     * The stored text IDCHAT has no underscore, unlike the field name.
     */
    public static final String ID_CHAT = "IDCHAT";

    public static final String MAC_PRINTER = "MAC_PRINTER";

    public static final int WIDTH_IMG_HEADER_PRINT = 370;

    /**
     * The value drops the _COMPLETOS part of the field name, while its INCOMPLETOS partner keeps
     * its full name as value.
     */
    public static final String PRODUCTOS_LOTERIA_NACIONAL_COMPLETOS = "PRODUCTOS_LOTERIA_NACIONAL";

    public static final String PRODUCTOS_LOTERIA_NACIONAL_INCOMPLETOS = "PRODUCTOS_LOTERIA_NACIONAL_INCOMPLETOS";

    public static final String PRODUCTOS_RIFAS = "PRODUCTOS_RIFAS";

    public static final String HORA_CIERRE = "HORA_CIERRE";

    public static final String SELECCIONE_UN_PRODUCTO = "Seleccione una lotería";

    public static final String SELECCIONE_UN_TIPO_COMPRA = "Seleccione tipo de compra";

    public static final String DIGITE_CANTIDAD = "Digite al menos un número en cantidad";

    public static final String TITTLE_PAGO_GANADOR_LOT_NACIONAL = "REPORTE PAGO DE PREMIO LOTERIA  NACIONAL";

    public static final String TITTLE_LOT_NACIONAL = "Loteria Nacional Dominicana";

    /**
     * These three follow the sign convention of compareTo, with 0 for equal, 1 for greater and -1
     * for less; compareTo only promises a sign, so normalise a result with Integer.signum before
     * matching it against these.
     */
    public final static int HORA_IGUAL = 0;

    public final static int HORA_MAYOR = 1;

    public final static int HORA_MENOR = -1;

    public static final String TERMINAL = "TERMINAL";

    public static final String SESSION_CURRENT = "SESSION_CURRENT";

    public static final String FECHA_LOGIN = "FECHA_LOGIN";

    /**
     * A string, not a boolean; Boolean.parseBoolean on it gives false.
     */
    public static final String BL_PIZARRA = "false";

    //Caracteres especiales quemados
    public static final String SIGN_MONEY = "$";

    public static final String SIGN_MONEY_RD = "";

    public static final String POINT_SALE = "POINT_SALE";

    /**
     * Same text as BL_PIZARRA, but not final, so it can be reassigned while BL_PIZARRA cannot.
     */
    public static String FALSE_STRING = "false";

    public static final String TICKET_GRATIS = "TICKET GRATIS";

    public static final String KEY_CRYPT = "YOUR_CRYPT_KEY";

    public static final String PRINTER = "PRINTER";

    public static final String DIRECCION_PUNTO = "DIRECCION_PUNTO";

    public static final String ID_PUNTO_VENTA = "ID_PUNTO_VENTA";

    public static final String ID_EMPRESA = "ID_EMPRESA";

    public static final String LOTERIAS = "LOTERIAS";

    public static final String LOTERIAS_RECARGAS = "LOTERIAS RECARGAS";

    public static final String PIE_PAGINA = "PIE_PAGINA";

    /**
     * Mutable flag that starts false and is shared by the whole process until some code assigns
     * it.
     */
    public static boolean SERVICE_GPS_TRACKER_IS_RUNNING = false;

    public static final String BUSINESS_NAME = "BUSINESS_NAME";

    public static final String IVA = "";

    public static final String PASSWORD_ADMIN = "password_admin";

    public static final String PASSWORD_ADMIN_VALUE = "12345";

    public static final String MODELO_PDA_CS10 = "";

    public static final String MODELO_PDA_V1 = "";

    public static final String MODELO_PDA_ZKC901 = "";

    public static final String MODELO_POS_JP762A = "";

    public static String CABECERA = "";

    /**
     * Each of these lines declares a full word and its INICIAL_ partner together; none of them is
     * final, so either can be reassigned at run time.
     */
    public static String ANULADO = "ANULADO", INICIAL_ANULADO = "";

    public static String ERROR = "ERROR", INICIAL_ERROR = "";

    public static String OK = "";

    public static String RECARGAS = "RECARGAS", INICIAL_RECARGA = "";

    public static String INICIAL_PAQUETE = "";

    public static String PAGADO = "PAGADO", INICIAL_PAGADO = "";

    public static final String INICIAL_SERIE = "";

    public static String INICIAL_SIN_PAGAR = "";

    public static String ESTADO_FACTURA_A = "";

    public static String PALE = "PALE";

    public static final String ERROR_CAMPOS_VACIOS = "Debe ingresar un valor válido para los campos";

    public static final String ERROR_LENGTH_NOBOLETO = "Debe ingresar un valor válido para el campo Número Boleto";

    public static final String ERROR_3_DIGITOS = "Digite al menos un número o use una jugada aleatoria.";

    public static final String TITTLE_PREMIOS = "PREMIOS";

    public static final String BLUE_OR_USB = "BLUE_OR_USB";

    /**
     * Two of these fragments carry their own surrounding spaces, so they can be joined straight
     * onto neighbouring values without adding spaces.
     */
    public static String string_0 = "0", string_hasta = " Hasta: ", string_de = "", string_banca = " Banca: ";

    public static String OPCION_RANGO_DE_FECHAS = "", OPCION_CANTIDAD_DE_VENTAS = "";

    public static final String CONCEPTO_MOVIMIENTO_ENTREGA_PERDIDA_USUARIOS = "32";

    public static final String CONCEPTO_MOVIMIENTO_ENTREGA_CUADRE_USUARIOS_ = "34";

    public static final int DIMENSION_MESSAGE = 26;

    /**
     * A boxed Boolean, not a boolean: it starts false, but if it is ever set to null, using it in
     * an if or with ! throws NullPointerException on unboxing.
     */
    public static Boolean CAMBIO_CLAVE = false;

    public static final String LOTERIAS_SUPERPALE = "LOTERIAS_SUPERPALE";

    /**
     * A java.sql.Time that stays null until some code assigns it, so every reader must handle
     * null.
     */
    public static Time VAR_SESION_HORA_FIN_JORNADA = null;

    public static final String AVISO_MENSAJE = new String("!");

    /**
     * Display and printer settings that start as false and 0 and are meant to be overwritten at
     * run time, since none of them is final.
     */
    public static boolean DISPLAY_MONITOR=false;

    public static int IMAGEN_VERSION=0;

    public static String IMAGEN_IMPRESION="";

    /**
     * Java allows the Ñ in this identifier, but the source must be compiled with a matching
     * encoding such as UTF-8 or the name will not parse.
     */
    public static int TAMAÑO_NORMAL_IMPRESORA=0;

    //Constantes para perfiles de atencion de las cuadrillas
    public static final int TIPO_ESTADO_ORDEN = 1;//Ordenes de servicio
    public static final int TIPO_ESTADO_CUADRILLA = 2;//Estado de la cuadrilla
}
