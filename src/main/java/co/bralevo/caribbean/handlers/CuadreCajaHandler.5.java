package co.bralevo.caribbean.handlers;

import android.util.Log;
import android.view.View;
import co.bralevo.caribbean.fragments.CuadreCajaFragment;
import co.bralevo.caribbean.help.AppException;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.MessageError;
import co.bralevo.caribbean.help.Parser;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.CuadreCajaTicketVirtual;
import co.bralevo.caribbean.objects.TableResumen;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This handles clicks and date selection for the cuadre de caja screen, and it fills that
 * fragment's report from the server response.
 */
public class CuadreCajaHandler implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
	
	private CuadreCajaFragment objFragment;
	
	private String  sbNombreEmpresa;
	private int  nuIdPuntoVenta;
	private String  sbNombreVendedor;
	private float  dbMontoRecaudado;
	public ArrayList<CuadreCajaTicketVirtual> lstCuadrecajaItem1;
	public ArrayList<CuadreCajaTicketVirtual> lstCuadrecajaItem2;
	public ArrayList<CuadreCajaTicketVirtual> lstCuadrecajaItem3;
	public ArrayList<CuadreCajaTicketVirtual> lstCuadrecajaItem4;
	public ArrayList<CuadreCajaTicketVirtual> lstCuadrecajaItem5;
	private String 	fechaActual,horaActual,fechaHoraActual;
	private float  dbValorPagar;
	private JSONArray rcResumenLoterias;
	private JSONArray rcResumenLoteriasCuadre;
	private JSONArray rcResumenLoteriasNacionalCuadre;
	private JSONArray rcResumenRecargas;
	private JSONArray rcResumenPaquetes;
	private JSONArray rcResumenFacturas;
	private JSONArray rcResumenRifas;
	private JSONArray rcTotal;
	private JSONArray rcAnulados;
	private JSONArray rcGanadores;
	private JSONArray rcRecargas;
	private JSONArray rcPaquetes;
	private JSONArray rcVentas;
	private JSONArray rcFacturas;
	private JSONArray rcCartera;
	private JSONArray rcPremiosPagados;
	private JSONArray rcPremiosVencidos;
	private ArrayList<TableResumen> lstTableResumenTotal;
	private ArrayList<TableResumen> lstTableResumenPaquetes;
	private ArrayList<TableResumen> lstTableResumenFacturas;
	private ArrayList<TableResumen> lstTableResumen;
	private ArrayList<TableResumen> lstTableResumenRecargas;
	private ArrayList<TableResumen> lstTableResumenLoteria;
	private ArrayList<TableResumen> lstTableResumenLoteriaCuadre;
	private ArrayList<TableResumen> lstTableResumenLoteriaNacionalCuadre;
	private ArrayList<TableResumen> lstTableResumenPremio;
	String sbcartera,sbvalorconcepto,sbfaltantes;
	/**
	 * These boxed values are null until a cuadre record has been parsed.
	 */
	Double dbventatotal,dbcomisiones,dbticketspagadoshoy,dbgastos,dbenvioperdidas,dbpremiossinpagar, dbticketsvencidos,dbfaltatesaaldia,dbCaja;
	Double dbPagadosAnteriores;
	private Double dbTotalPremiosVencidos;
	
	/*
	 * Lee la respuesta del cuadre de caja, llena las listas de detalle y los
	 * resumenes JSON y luego muestra el reporte.
	 */
	private void getRecargasPremios(String mensaje) throws AppException {
		try {
			// The resumen total card stays hidden in display monitor mode. The provision and
			// recaudo cards are always hidden.
			if (!Constants.DISPLAY_MONITOR){
			objFragment.cvResumenTotal.setVisibility(View.VISIBLE);
			}
			objFragment.cvProvisionCaja.setVisibility(View.GONE);
			objFragment.cvRecaudoCaja.setVisibility(View.GONE);
			MessageError messageError = new MessageError(mensaje);
			
			// The summary arrays and tables are created fresh on every call, so nothing from an
			// earlier report carries over. The lstCuadrecajaItem lists are not recreated here, so
			// rows are appended to whatever they already hold.
			lstTableResumen = new ArrayList<TableResumen>();
			lstTableResumenRecargas = new ArrayList<TableResumen>();
			lstTableResumenPaquetes = new ArrayList<TableResumen>();
			lstTableResumenFacturas = new ArrayList<TableResumen>();
			lstTableResumenLoteria = new ArrayList<TableResumen>();
			lstTableResumenLoteriaCuadre = new ArrayList<TableResumen>();
			lstTableResumenLoteriaNacionalCuadre = new ArrayList<TableResumen>();
			lstTableResumenPremio = new ArrayList<TableResumen>();
			lstTableResumenTotal = new ArrayList<TableResumen>();
			rcAnulados = new JSONArray();
			rcGanadores = new JSONArray();
			rcRecargas = new JSONArray();
			rcPaquetes = new JSONArray();
			rcFacturas = new JSONArray();
			rcResumenLoterias = new JSONArray();
			rcResumenLoteriasCuadre= new JSONArray();
			rcResumenLoteriasNacionalCuadre= new JSONArray();
			rcResumenRecargas = new JSONArray();
			rcResumenPaquetes = new JSONArray();
			rcResumenFacturas = new JSONArray(); 
			rcResumenRifas = new JSONArray(); 
			rcTotal = new JSONArray();
			rcCartera = new JSONArray();
			rcPremiosPagados = new JSONArray();
			rcVentas = new JSONArray();
			rcPremiosVencidos = new JSONArray();
			
			if (messageError.esExitosa()) {
				Parser objParserFields;
				Parser objParserLines;
				Parser objParserTokens;
				
				// The response is split into records, and each nextString call below takes the
				// next record in turn. The order of these calls is the message layout, so adding,
				// removing or reordering a read shifts every later section onto the wrong data.
				// The first record is read only to skip it.
				objParserTokens = new Parser(mensaje,Constants.SEPARADOR_REGISTRO);
				String vacio = objParserTokens.nextString();
				
				System.out.println("vacio =====");
				System.out.println(vacio);				
				
				String sbAnulados = objParserTokens.nextString();
				
				System.out.println("sbAnulados");
				System.out.println(sbAnulados);
				
				objParserLines = new Parser(sbAnulados,Constants.SEPARADOR_LINEA);
				while (objParserLines.hasMoreTokens()) {
					String sbLinea = objParserLines.nextString();
					
					System.out.println("sbLinea");
					System.out.println(sbLinea);
					
					objParserFields = new Parser(sbLinea,Constants.SEPARADOR_CAMPO);
					CuadreCajaTicketVirtual cctvc = new CuadreCajaTicketVirtual();
					// A line equal to "#" is a placeholder and produces no row. The first field of
					// a real line is skipped.
					if (!sbLinea.equals("#")){
						objParserFields.nextString();
						// This keeps only characters 3 to 5 of the second field, prefixed with
						// "*". For example, "ABCDEFG" becomes "*DEF". A field shorter than 6
						// characters throws, and that ends the whole parse in the catch below.
						cctvc.setTvDetalleCuadreCaja1("*"+objParserFields.nextString().substring(3,6));
						cctvc.setTvDetalleCuadreCaja2(objParserFields.nextString());
						cctvc.setTvDetalleCuadreCaja3(objParserFields.nextString());
						cctvc.setTvDetalleCuadreCaja4("$"+Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));
						
						lstCuadrecajaItem1.add(cctvc);
					}
				}
				
				String sbGanadores= objParserTokens.nextString();
				objParserLines = new Parser(sbGanadores,Constants.SEPARADOR_LINEA);
				while (objParserLines.hasMoreTokens()) {
					String sbLinea = objParserLines.nextString();
					objParserFields = new Parser(sbLinea,Constants.SEPARADOR_CAMPO);
					
					String sbSerie = objParserFields.nextString();
					
					// Here the "#" check is made on the first field, not on the whole line.
					if (!sbSerie.equals("#")){
						JSONObject item = new JSONObject();
						item.put("sbSerie", sbSerie);
						item.put("nuConsecutivo", objParserFields.nextInt());
						item.put("tiHora", objParserFields.nextString());
						item.put("dbValor", Utilities.formatDoubleDosDecimales(objParserFields.nextFloat()));
						rcGanadores.put(item);
					}
				}
				
				String sbRecaudado= objParserTokens.nextString();
				objParserLines = new Parser(sbRecaudado,Constants.SEPARADOR_LINEA);
				while (objParserLines.hasMoreTokens()) {
					String sbLinea = objParserLines.nextString();
					objParserFields = new Parser(sbLinea,Constants.SEPARADOR_CAMPO);
					CuadreCajaTicketVirtual ctv = new CuadreCajaTicketVirtual();
					if (!sbLinea.equals("#")){
						ctv.setTvDetalleCuadreCaja1(objParserFields.nextString());
						ctv.setTvDetalleCuadreCaja2("$"+Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));
						ctv.setTvDetalleCuadreCaja3("$"+Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));
						lstCuadrecajaItem2.add(ctv);
					}
				}
				
				String sbEnviosAdcionales= objParserTokens.nextString();
				objParserLines = new Parser(sbEnviosAdcionales,Constants.SEPARADOR_LINEA);
				while (objParserLines.hasMoreTokens()) {
					String sbLinea = objParserLines.nextString();
					objParserFields = new Parser(sbLinea,Constants.SEPARADOR_CAMPO);
					CuadreCajaTicketVirtual ctv = new CuadreCajaTicketVirtual();
					if (!sbLinea.equals("#")){
						ctv.setTvDetalleCuadreCaja1(objParserFields.nextString());
						ctv.setTvDetalleCuadreCaja2("$"+Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));
						ctv.setTvDetalleCuadreCaja3("$"+Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));
						lstCuadrecajaItem4.add(ctv);
					}
				}
				
				// Parser de RESUMEN DE RECARGAS
				
				String sbRecargas = objParserTokens.nextString();
				objParserFields = new Parser(sbRecargas,Constants.SEPARADOR_CAMPO);
				String sbRecargasDb = objParserFields.nextString();
				// The recargas summary is added only when its first field is non-empty. The same
				// rule holds for loterias, facturas and paquetes below.
				if (!sbRecargasDb.equals("")) {
					JSONObject item = new JSONObject();
					item.put("dbVenta", Utilities.formatDoubleDosDecimales(Double.parseDouble(sbRecargasDb)));
					item.put("dbComision",  Utilities.formatDoubleDosDecimales(objParserFields.nextFloat()));
					item.put("dbAnulados",  Utilities.formatDoubleDosDecimales(objParserFields.nextFloat()));
					item.put("dbValorNeto",  Utilities.formatDoubleDosDecimales(objParserFields.nextFloat()));
					rcResumenRecargas.put(item);
					
				}
				
				// Parser de RESUMEN DE LOTERIAS
				
				String sbLoterias = objParserTokens.nextString();
				objParserFields = new Parser(sbLoterias,Constants.SEPARADOR_CAMPO);
				String sbLoteriasDb = objParserFields.nextString();
				if (!sbLoteriasDb.equals("")) {
					JSONObject item = new JSONObject();
					item.put("dbVenta", Utilities.formatDoubleDosDecimales(Double.parseDouble(sbLoteriasDb)));
					item.put("dbComision", Utilities.formatDoubleDosDecimales(objParserFields.nextFloat()));
					item.put("dbVentaNeta",  Utilities.formatDoubleDosDecimales(objParserFields.nextFloat()));
					item.put("dbGanadores",  Utilities.formatDoubleDosDecimales(objParserFields.nextFloat()));
					item.put("dbGanancias",  Utilities.formatDoubleDosDecimales(objParserFields.nextFloat()));
					rcResumenLoterias.put(item);
				}
				
				// Parser de RESUMEN DE FACTURAS
				
				String sbFacturas = objParserTokens.nextString();
				objParserFields = new Parser(sbFacturas,Constants.SEPARADOR_CAMPO);
				String sbFacturasDb = objParserFields.nextString();
				if (!sbFacturasDb.equals("")) {
					JSONObject item = new JSONObject();
					item.put("dbVenta", Utilities.formatDoubleDosDecimales(Double.parseDouble(sbFacturasDb)));	
					item.put("dbComision", Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));
					item.put("dbAnulados",  Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));	
					item.put("dbValorNeto",  Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));
					rcResumenFacturas.put(item);
					Log.e("TAGCUADRERESUMEN", rcResumenFacturas.toString());
				}
				
				// Parser de RESUMEN
								
				String sbResumen = objParserTokens.nextString();
				objParserFields = new Parser(sbResumen,Constants.SEPARADOR_CAMPO);
					// The resumen object is completed later with dbMontoRecaudado from the empresa
					// record, and only then is it added to rcTotal.
					JSONObject resumen = new JSONObject();
					resumen.put("dbVenta", Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));
					resumen.put("dbComision", Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));
					resumen.put("dbVentaNeta", Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));
					resumen.put("dbGanadores",  Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));
					resumen.put("dbEnvPerdidas",  Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));
					resumen.put("dbGastos",  Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));
					resumen.put("dbGanancias", Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));
				
				
				// Parser de CARTERAS Y SUS RESPECTIVOS PREMIOS PAGADOS
				
				String sbCartera = objParserTokens.nextString();
				objParserFields = new Parser(sbCartera,Constants.SEPARADOR_CAMPO);
				JSONObject carteras = new JSONObject();
				carteras.put("dbCartera",  Utilities.formatDoubleDosDecimales(objParserFields.nextFloat()));
				carteras.put("dbPremios", Utilities.formatDoubleDosDecimales(objParserFields.nextFloat()));
				rcCartera.put(carteras);
				
				// These three fields of the cartera record come between the two cartera amounts
				// and the premios amounts, and they are read only to skip them.
				objParserFields.nextString();
				objParserFields.nextString();
				objParserFields.nextString();
				JSONObject premios = new JSONObject();
				premios.put("dbPremiosDeOtro",  Utilities.formatDoubleDosDecimales(objParserFields.nextFloat()));
				premios.put("dbPremiosEnOtro",  Utilities.formatDoubleDosDecimales(objParserFields.nextFloat()));
				premios.put("dbPremiosDelDia",  Utilities.formatDoubleDosDecimales(objParserFields.nextFloat()));
				premios.put("dbPremiosDiasAnteriores", Utilities.formatDoubleDosDecimales(dbPagadosAnteriores.doubleValue()));
				rcPremiosPagados.put(premios);
				
				
				// Parser de EMPRESA Y PUNTO DE VENTA
				
				String sbEmpresa = objParserTokens.nextString();
				objParserFields = new Parser(sbEmpresa,Constants.SEPARADOR_CAMPO);
				sbNombreEmpresa= objParserFields.nextString();
				// nextInt for the punto de venta id fails on non-numeric text, and that ends the
				// whole parse.
				nuIdPuntoVenta= objParserFields.nextInt();
				sbNombreVendedor= objParserFields.nextString();
				dbMontoRecaudado = objParserFields.nextFloat();
				
				
				// Parser de lista de estadisticas de ventas
				
				String sbVentasTicket = objParserTokens.nextString();
				objParserLines = new Parser(sbVentasTicket,Constants.SEPARADOR_LINEA);
				
				while (objParserLines.hasMoreTokens()) {
					String sbLinea = objParserLines.nextString();
					if (!sbLinea.equals("#")){
						objParserFields = new Parser(sbLinea,Constants.SEPARADOR_CAMPO);
						CuadreCajaTicketVirtual ctv = new CuadreCajaTicketVirtual();
						ctv.setTvDetalleCuadreCaja1(objParserFields.nextString());
						ctv.setTvDetalleCuadreCaja2("$"+Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));
						ctv.setTvDetalleCuadreCaja3("$"+Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));
						lstCuadrecajaItem3.add(ctv);
					}
				}
				
				
				// Parser de RESUMEN DE PAQUETES
				
				String sbPaquetes = objParserTokens.nextString();
				objParserFields = new Parser(sbPaquetes,Constants.SEPARADOR_CAMPO);
				String sbPaquetesDb = objParserFields.nextString();
				if (!sbPaquetesDb.equals("")) {
					JSONObject item = new JSONObject();
					item.put("dbVenta", Utilities.formatDoubleDosDecimales(Double.parseDouble(sbPaquetesDb)));
					item.put("dbComision", Utilities.formatDoubleDosDecimales(objParserFields.nextFloat()));
					item.put("dbAnulados", Utilities.formatDoubleDosDecimales(objParserFields.nextFloat()));
					item.put("dbValorNeto", Utilities.formatDoubleDosDecimales(objParserFields.nextFloat()));
					rcResumenPaquetes.put(item);
				}
				
				// Este registro se salta
				objParserTokens.nextString();
				
				String sbFecha = objParserTokens.nextString();
				objParserFields = new Parser(sbFecha,Constants.SEPARADOR_CAMPO);
				fechaActual = objParserFields.nextString();
				horaActual = objParserFields.nextString();				
				// The fecha and hora are joined with one space, for example "fecha hora".
				fechaHoraActual = fechaActual.concat(" "+horaActual);
				
				
				// PARSERS CON MENSAJES RECIBIDOS
				
				Parser objParserFieldsCuadre;
				objParserFieldsCuadre = new Parser(objParserTokens.nextString(),Constants.SEPARADOR_CAMPO);
				sbcartera = "$"+objParserFieldsCuadre.nextString();
				// The concepto and faltantes text is "$" plus the float's default text, not
				// two-decimal formatting. For example, 1500 shows as "$1500.0". The cartera text
				// above is kept exactly as received.
				sbvalorconcepto = "$"+objParserFieldsCuadre.nextFloat();
				sbfaltantes = "$"+objParserFieldsCuadre.nextFloat();
				dbPagadosAnteriores = (double) objParserFieldsCuadre.nextFloat();
								
				objParserFieldsCuadre = new Parser(objParserTokens.nextString(),Constants.SEPARADOR_CAMPO);
				dbventatotal = Double.parseDouble(objParserFieldsCuadre.nextString());
				dbcomisiones = Double.parseDouble(objParserFieldsCuadre.nextString());
				dbticketspagadoshoy = Double.parseDouble(objParserFieldsCuadre.nextString());
				dbgastos = Double.parseDouble(objParserFieldsCuadre.nextString());
				dbenvioperdidas = Double.parseDouble(objParserFieldsCuadre.nextString());
				dbfaltatesaaldia = Double.parseDouble(objParserFieldsCuadre.nextString());
				dbpremiossinpagar = Double.parseDouble(objParserFieldsCuadre.nextString());
				dbticketsvencidos = Double.parseDouble(objParserFieldsCuadre.nextString());
				dbCaja = Double.parseDouble(objParserFieldsCuadre.nextString());
				
				// dbMontoRecaudado is a float, and it passes through its text before being
				// formatted.
				resumen.put("dbMontoRecaudado", "$"+Utilities.formatDoubleDosDecimales(Double.parseDouble(String.valueOf(dbMontoRecaudado))));
				
				rcTotal.put(resumen);
				
			
			// Valor a pagar: parte entera de la caja menos la de los premios sin pagar
			String[] money = String.valueOf(dbCaja).split("\\.");
		    String[] money1 = String.valueOf(dbpremiossinpagar).split("\\.");
			dbValorPagar =  (Integer.parseInt(money[0]) - Integer.parseInt(money1[0]));
			// The edit field gets the integer difference with two-decimal formatting.
			objFragment.edtValor.setText(""+Utilities.formatDoubleDosDecimales(dbValorPagar) );
				
				// Parser de Resumen loteria para cuadre de caja
				
				objParserFieldsCuadre = new Parser(objParserTokens.nextString(),Constants.SEPARADOR_CAMPO);
				String sbLoteriasCuadre = objParserFieldsCuadre.nextString();
				
				System.out.println("objParserFields");
				System.out.println(objParserFieldsCuadre);
				
				// An empty first field means the section is absent. The remaining fields are then
				// not read, and the array stays empty.
				if (!sbLoteriasCuadre.equals("")) {
					JSONObject loteriaCuadre = new JSONObject();
					loteriaCuadre.put("dbVenta", Utilities.formatDoubleDosDecimales(Double.parseDouble(sbLoteriasCuadre)));
					loteriaCuadre.put("dbComision", Utilities.formatDoubleDosDecimales(objParserFieldsCuadre.nextFloat()));
					loteriaCuadre.put("dbVentaNeta",  Utilities.formatDoubleDosDecimales(objParserFieldsCuadre.nextFloat()));
					loteriaCuadre.put("dbGanadores",  Utilities.formatDoubleDosDecimales(objParserFieldsCuadre.nextFloat()));
					loteriaCuadre.put("dbGanancias",  Utilities.formatDoubleDosDecimales(objParserFieldsCuadre.nextFloat()));
					rcResumenLoteriasCuadre.put(loteriaCuadre);
					
				}
				
				//Parser de Resumen Loteria Nacional para cuadre de caja
				
				objParserFieldsCuadre = new Parser(objParserTokens.nextString(),Constants.SEPARADOR_CAMPO);
				String sbLoteriasNacionalCuadre = objParserFieldsCuadre.nextString();
				// The nacional record counts as absent when its first field is "#", not when it is
				// empty as in the other summaries.
				if (!sbLoteriasNacionalCuadre.equals("#")) {
					JSONObject loteriaNacionalCuadre = new JSONObject();
					loteriaNacionalCuadre.put("dbVenta", Utilities.formatDoubleDosDecimales(Double.parseDouble(sbLoteriasNacionalCuadre)));
					loteriaNacionalCuadre.put("dbComision", Utilities.formatDoubleDosDecimales(objParserFieldsCuadre.nextFloat()));
					loteriaNacionalCuadre.put("dbVentaNeta",  Utilities.formatDoubleDosDecimales(objParserFieldsCuadre.nextFloat()));
					loteriaNacionalCuadre.put("dbGanadores",  Utilities.formatDoubleDosDecimales(objParserFieldsCuadre.nextFloat()));
					loteriaNacionalCuadre.put("dbGanancias",  Utilities.formatDoubleDosDecimales(objParserFieldsCuadre.nextFloat()));
					rcResumenLoteriasNacionalCuadre.put(loteriaNacionalCuadre);
					
				}
				
				// Parser de Premios Vencidos Detalle
				
				String rcPremiosVencidosDetalle = objParserTokens.nextString();
				objParserLines = new Parser(rcPremiosVencidosDetalle,Constants.SEPARADOR_LINEA);
				
				// The total restarts at zero on every call, so it holds only the premios of this
				// response.
				dbTotalPremiosVencidos=0.0;
				
				while (objParserLines.hasMoreTokens()) {
					String sbLinea = objParserLines.nextString();
					
					objParserFields = new Parser(sbLinea,Constants.SEPARADOR_CAMPO);
					CuadreCajaTicketVirtual cuadreCajaTicketVirtual = new CuadreCajaTicketVirtual();
					
					// Rows are added to the detalle and summed into dbTotalPremiosVencidos only
					// while this check on the whole section text passes.
					if (!rcPremiosVencidosDetalle.equals("#")){
						
						String sbserie = objParserFields.nextString();
						String svfitmo = objParserFields.nextString();
						String sbBreve = objParserFields.nextString();
						String sbPremio = objParserFields.nextString();
						
						cuadreCajaTicketVirtual.setTvDetalleCuadreCaja1(sbserie);
						cuadreCajaTicketVirtual.setTvDetalleCuadreCaja2(svfitmo);
						cuadreCajaTicketVirtual.setTvDetalleCuadreCaja3(sbBreve);
						
						// The premio is parsed as a double for the total, but it is shown below
						// with its text as received.
						dbTotalPremiosVencidos=dbTotalPremiosVencidos+Double.parseDouble(sbPremio);
						
						cuadreCajaTicketVirtual.setTvDetalleCuadreCaja4("$"+sbPremio);
						
						lstCuadrecajaItem5.add(cuadreCajaTicketVirtual);
					}
				}
				
				// Parser de Resumen de Rifas
			
			String sbRifas = objParserTokens.nextString();
			objParserLines = new Parser(sbRifas,Constants.SEPARADOR_LINEA);
		

			// An empty rifas section leaves resumenRifas as an empty array. Otherwise the first
			// line is skipped, and the fields come from the second line.
			if (objParserLines.hasMoreTokens()) {
				objParserLines.nextString();
				objParserFields = new Parser(objParserLines.nextString(),Constants.SEPARADOR_CAMPO);

				JSONObject rifa = new JSONObject();

				String sbRifaVentaBruta = objParserFields.nextString();
				String sbRifaComision = objParserFields.nextString();
				String sbRifaVentaNeta = objParserFields.nextString();
				String sbRifaAnulados = objParserFields.nextString();

				rifa.put("dbVentaBruta", Utilities.formatDoubleDosDecimales(Double.parseDouble(sbRifaVentaBruta)));
				rifa.put("dbComision", Utilities.formatDoubleDosDecimales(Double.parseDouble(sbRifaComision)));
				rifa.put("dbVentaNeta", Utilities.formatDoubleDosDecimales(Double.parseDouble(sbRifaVentaNeta)));
				rifa.put("dbAnulados", Utilities.formatDoubleDosDecimales(Double.parseDouble(sbRifaAnulados)));
				rifa.put("dbValorBeneficio", Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));
				// The resumen value is venta bruta minus anulados. For example, 1000 - 150 gives
				// 850.
				rifa.put("dbValorResumen", Utilities.formatDoubleDosDecimales(
						Double.parseDouble(sbRifaVentaBruta) - Double.parseDouble(sbRifaAnulados)));

				rcResumenRifas.put(rifa);

			}
											
				
				// All sections are grouped into one object under fixed keys. The keys recargas,
				// paquetes, facturas, anulados and detallePremiosVencidos are filled with arrays
				// that stay empty in this method.
				JSONObject item = new JSONObject();
				item.put("anulados", rcAnulados);
				item.put("ganadores", rcGanadores);
				item.put("recargas", rcRecargas);
				item.put("paquetes", rcPaquetes);
				item.put("facturas", rcFacturas);
				item.put("resumenRecargas", rcResumenRecargas);
				item.put("resumenPaquetes", rcResumenPaquetes);
				item.put("resumenFacturas", rcResumenFacturas);
				item.put("resumenLoterias", rcResumenLoterias);
				item.put("total", rcTotal);
				item.put("cartera", rcCartera);
				item.put("pagopremios", rcPremiosPagados);
				item.put("resumenLoteriasCuadre", rcResumenLoteriasCuadre);
				item.put("resumenLoteriasNacionalCuadre", rcResumenLoteriasNacionalCuadre);
				item.put("detallePremiosVencidos", rcPremiosVencidos);
				item.put("resumenRifas", rcResumenRifas);
				
				rcVentas.put(item);
				
				lstTableResumen.clear();
				lstTableResumenRecargas.clear();
				lstTableResumenPaquetes.clear();
				lstTableResumenFacturas.clear();
				lstTableResumenLoteria.clear();
				lstTableResumenLoteriaCuadre.clear();
				lstTableResumenLoteriaNacionalCuadre.clear();
				lstTableResumenPremio.clear();
				lstTableResumenTotal.clear();
				lstTableResumen.clear();
				
				// The report is shown only when the whole response parsed without an exception.
				popup();
	
		} else {
	
		// A response that is not successful shows its description, and the fields keep their
		// previous values.
		Utilities.showAlertDialog(objFragment.context, messageError.sbDescripcion);
	
		}

		} catch (Exception e) {
	
		Utilities.showAlertDialog(objFragment.context, e.getMessage());
	
		}
	}
	
}
