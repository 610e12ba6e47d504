package co.bralevo.caribbean.handlers;
import android.view.View;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.fragments.CuadreCajaFragment;
import co.bralevo.caribbean.help.BluetoothUtilPrinter;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.CuadreCajaTicketVirtual;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.sql.Time;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the text of the cash reconciliation receipt from data loaded into its fields, then hands
 * it to a background task for Bluetooth printing. It also listens for clicks and date selections.
 */
public class CuadreCajaHandler implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private CuadreCajaFragment objFragment;

    private JSONObject jsDataUser;

    private JSONArray rcResumenLoterias,
            rcResumenLoteriasCuadre,
            rcResumenLoteriasNacionalCuadre,
            rcResumenRecargas,
            rcResumenPaquetes,
            rcResumenFacturas,
            rcResumenRifas,
            rcTotal,
            rcPremiosPagados;

    public ArrayList<CuadreCajaTicketVirtual> lstCuadrecajaItem1,lstCuadrecajaItem2,
            lstCuadrecajaItem3,lstCuadrecajaItem4,lstCuadrecajaItem5;

    /**
     * Float value whose sign alone picks the loss or delivery label on the cuadre. It is never
     * printed itself.
     */
    private float dbValorPagar;
    private Double dbTotalPremiosVencidos ;
    private int nuIdPuntoVenta;
    private String sbNombreEmpresa,
            sbNombreVendedor,
            sbCajaTotal,
            fechaHoraActual,
            fechaActual,
            horaActual,
            varValorNeto;

    public Boolean sbBlCompleto;


    String sbcartera, sbvalorconcepto;
    /**
     * Money fields read while printing the cuadre. Null entries throw when unboxed, which cancels
     * the receipt.
     */
    Double dbPagadosAnteriores, dbventatotal, dbcomisiones, dbticketspagadoshoy, dbgastos, dbenvioperdidas, dbpremiossinpagar, dbfaltatesaaldia, dbCaja;



    /*Imprimir Cuadre de Caja*/
    public void imprimirCuadreCaja(String sbFechaInicial, String sbFecha, Boolean blCompleto) {

        // Reads the JSON summaries, lists and money fields filled before the call, and builds one
        // printer-formatted string from them. Every step runs inside one try, so a single bad
        // value cancels the whole receipt.
        try {

            System.out.println("sbFechaInicial >> " + sbFechaInicial);
            System.out.println("sbFecha >> " + sbFecha);
            System.out.println("blCompleto >>" + blCompleto);
            // ENCABEZADO_2 is read before either branch runs, so a missing key aborts the complete
            // report too, even though only the summary prints it.
            String sbReciboLayout2 = jsDataUser.getString("ENCABEZADO_2");


            // The name is split on single spaces, so double spaces produce empty tokens that count
            // toward the length. Three or four tokens keep the first and third, so "A B C D"
            // prints as "A C". Five or more leave nombreCorto empty.
            String[] listaNombreVendedor = sbNombreVendedor.split(" ");
            // Dashes become slashes, so a value shaped yyyy-MM-dd prints as yyyy/MM/dd. Other
            // formats pass through unchanged apart from their dashes.
            sbFechaInicial = sbFechaInicial.replaceAll("-", "/");
            sbFecha = sbFecha.replaceAll("-", "/");

            String nombreCorto = "";
            switch (listaNombreVendedor.length) {
                case 1:
                    nombreCorto = listaNombreVendedor[0];
                    break;
                case 2:
                    nombreCorto = (listaNombreVendedor[0] + " " + listaNombreVendedor[1]);
                    break;
                case 3:
                    nombreCorto = (listaNombreVendedor[0] + " " + listaNombreVendedor[2]);
                    break;
                case 4:
                    nombreCorto = (listaNombreVendedor[0] + " " + listaNombreVendedor[2]);
                    break;
            }


            // Stored before the text is built, so the flag is set even if building fails later.
            this.sbBlCompleto = blCompleto;
            String sbInforme;
            // true builds the full cuadre with details, summaries, premios and caja. false builds
            // the short benefit summary with the company header.
            if (blCompleto) {

                sbInforme = BluetoothUtilPrinter.center(BluetoothUtilPrinter.bold(objFragment.getString(R.string.print_titulo_cuadre_ventas))) + "\n";
                /*Layout primario*/
                if (!fechaHoraActual.equals(""))
                    sbInforme += BluetoothUtilPrinter.bold(fechaHoraActual) + "\n";
                else
                    sbInforme += BluetoothUtilPrinter.bold(Utilities.getFechaHora()) + "\n";

                sbInforme += BluetoothUtilPrinter.bold("De: " +sbFechaInicial+" Hasta: "+ sbFecha) + "\n";
                sbInforme += BluetoothUtilPrinter.bold("Banca No: " +nuIdPuntoVenta +" "+ nombreCorto) + "\n\n";

                /*Layout de Detalle de Ventas*/

                /*Consulto Listview  Ventas Anuladas*/
                if (lstCuadrecajaItem1.size() != 0) {
                    sbInforme += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(objFragment.getString(R.string.print_titulo_anulado_1))) + "\n";
                    sbInforme += BluetoothUtilPrinter.left("Ticket Venta  Anulado  Monto") + "\n";

                    for (int i = 0; i < lstCuadrecajaItem1.size(); i++) {

                        String sbNaData = lstCuadrecajaItem1.get(i).getTvDetalleCuadreCaja1();
                        String sbCantData = lstCuadrecajaItem1.get(i).getTvDetalleCuadreCaja2();
                        String sbVentaDAta = lstCuadrecajaItem1.get(i).getTvDetalleCuadreCaja3();
                        String sbValor = lstCuadrecajaItem1.get(i).getTvDetalleCuadreCaja4();

                        // Column widths 5 + 9 + 9 + 9 add up to 32 characters per row, so wider
                        // values push the row past that width.
                        sbInforme += BluetoothUtilPrinter.left(Utilities.padString(sbNaData, 5, " ", "R") +
                                Utilities.padString(sbCantData, 9, " ", "R") +
                                Utilities.padString(sbVentaDAta, 9, " ", "R") +
                                Utilities.padString(sbValor, 9, " ", "R")) + "\n";

                    }
                }

                /*Consulto Listview  Recargas*/
                if (lstCuadrecajaItem2.size() != 0) {
                    sbInforme += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(objFragment.getString(R.string.title_detalle_recarga_2))) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(objFragment.getString(R.string.print_titulo_operador) + "  " + objFragment.getString(R.string.print_titulo_monto) +
                            "       " + objFragment.getString(R.string.title_resumen_recarga_comision)) + "\n";

                    for (int i = 0; i < lstCuadrecajaItem2.size(); i++) {

                        String sbNaData = lstCuadrecajaItem2.get(i).getTvDetalleCuadreCaja1();
                        String sbCantData = lstCuadrecajaItem2.get(i).getTvDetalleCuadreCaja2();
                        String sbVentaDAta = lstCuadrecajaItem2.get(i).getTvDetalleCuadreCaja3();

                        // Column widths 9 + 13 + 10 add up to 32 characters, matching the other
                        // detail rows. Only the first three values of each item are printed.
                        sbInforme += BluetoothUtilPrinter.left(Utilities.padString(sbNaData, 9, " ", "R") + Utilities.padString(sbCantData, 13, " ", "R") + Utilities.padString(sbVentaDAta, 10, " ", "R")) + "\n";
                    }
                }

                /*Consulto Listview  Paquetes*/
                if (lstCuadrecajaItem3.size() != 0) {
                    sbInforme += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(objFragment.getString(R.string.title_detalle_paquete_2))) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(objFragment.getString(R.string.print_titulo_proveedor) + " " + objFragment.getString(R.string.print_titulo_monto) +
                            "       " + objFragment.getString(R.string.title_resumen_recarga_comision)) + "\n";

                    for (int i = 0; i < lstCuadrecajaItem3.size(); i++) {

                        String sbNaData = lstCuadrecajaItem3.get(i).getTvDetalleCuadreCaja1();
                        String sbCantData = lstCuadrecajaItem3.get(i).getTvDetalleCuadreCaja2();
                        String sbVentaDAta = lstCuadrecajaItem3.get(i).getTvDetalleCuadreCaja3();

                        sbInforme += BluetoothUtilPrinter.left(Utilities.padString(sbNaData, 9, " ", "R") + Utilities.padString(sbCantData, 13, " ", "R") + Utilities.padString(sbVentaDAta, 10, " ", "R")) + "\n";
                    }
                }

                /*Consulto Listview  Facturas*/
                if (lstCuadrecajaItem4.size() != 0) {
                    sbInforme += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(objFragment.getString(R.string.title_pago_facturas_3))) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(objFragment.getString(R.string.print_titulo_proveedor) + " " + objFragment.getString(R.string.print_titulo_monto) +
                            "       " + objFragment.getString(R.string.title_resumen_recarga_comision)) + "\n";

                    for (int i = 0; i < lstCuadrecajaItem4.size(); i++) {

                        String sbNaData = lstCuadrecajaItem4.get(i).getTvDetalleCuadreCaja1();
                        String sbCantData = lstCuadrecajaItem4.get(i).getTvDetalleCuadreCaja2();
                        String sbVentaDAta = lstCuadrecajaItem4.get(i).getTvDetalleCuadreCaja3();

                        sbInforme += BluetoothUtilPrinter.left(Utilities.padString(sbNaData, 9, " ", "R") + Utilities.padString(sbCantData, 13, " ", "R") + Utilities.padString(sbVentaDAta, 10, " ", "R")) + "\n";
                    }
                }

                // This separator has 31 characters, one short of the 32-character detail rows.
                sbInforme += BluetoothUtilPrinter.left("_______________________________") + "\n";
                /*Layout de Resumen de Ventas
                * ***********************************************************************
                *
                * */

        /*Consulto Ventas de Paquetes*/
                double venta = 0;
                double anulaciones = 0;
                double beneficios = 0;
                double comision = 0;

                for (int i = 0; i < rcResumenPaquetes.length(); i++) {
                    JSONObject mJson = rcResumenPaquetes.getJSONObject(i);
                    venta = Double.parseDouble(mJson.getString("dbVenta").replace(",", ""));
                    comision = Double.parseDouble(mJson.getString("dbComision").replace(",", ""));
                    beneficios += Double.parseDouble(mJson.getString("dbValorNeto").replace(",", ""));
                    anulaciones += Double.parseDouble(mJson.getString("dbAnulados").replace(",", ""));
                }

                /*Consulto Ventas de Rcerga*/
                /*Layout de Resumen de Recarga*/
                sbInforme += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(objFragment.getString(R.string.print_titulo_resumen_recarga_4))) + "\n";
                double totalbeneficios = 0;
                for (int i = 0; i < rcResumenRecargas.length(); i++) {
                    JSONObject mJson = rcResumenRecargas.getJSONObject(i);
                    venta += Double.parseDouble(mJson.getString("dbVenta").replace(",", ""));
                    comision += Double.parseDouble(mJson.getString("dbComision").replace(",", ""));
                    anulaciones += Double.parseDouble(mJson.getString("dbAnulados").replace(",", ""));
                    beneficios += Double.parseDouble(mJson.getString("dbValorNeto").replace(",", ""));
                    // beneficios is cumulative across paquetes and all recarga rows, and that
                    // running value is added on every row, not just the current row's dbValorNeto.
                    // With paquetes netting 5 and two recarga rows netting 10 and 20,
                    // totalbeneficios gets 15 and then 35, for 50.
                    totalbeneficios += beneficios;

                    // These four lines print once per recarga row and show running totals, not
                    // per-row values. If rcResumenRecargas is empty, the section title prints with
                    // no figures, and the paquete values gathered above never reach the paper.
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.print_venta_bruta), 16, " ", "R") + Utilities.padString("$" + Utilities.formatDoubleDosDecimales(venta), 15, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.print_comision), 16, " ", "R") + Utilities.padString("$" + Utilities.formatDoubleDosDecimales(comision), 15, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.print_anulaciones), 16, " ", "R") + Utilities.padString("$" + Utilities.formatDoubleDosDecimales(anulaciones), 15, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.bold(Utilities.padString(objFragment.getString(R.string.print_beneficios), 16, " ", "R") + Utilities.padString("$" + Utilities.formatDoubleDosDecimales(beneficios), 15, " ", "R")) + "\n";
                }

        /*
        * *********************************************************************************
        * Layout de Resumen de Factura
        * */
                sbInforme += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(objFragment.getString(R.string.print_titulo_resumen_factura_5))) + "\n";

                for (int i = 0; i < rcResumenFacturas.length(); i++) {
                    JSONObject mJson = rcResumenFacturas.getJSONObject(i);

                    // Factura amounts are printed as the raw JSON strings. Only dbValorNeto is
                    // parsed, with commas removed, to add to totalbeneficios.
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.print_venta_bruta), 16, " ", "R") + Utilities.padString("$" + mJson.getString("dbVenta"), 15, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.print_comision), 16, " ", "R") + Utilities.padString("$" + mJson.getString("dbComision"), 15, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.print_anulaciones), 16, " ", "R") + Utilities.padString("$" + mJson.getString("dbAnulados"), 15, " ", "R")) + "\n";

                    // The field keeps the last factura row's neto after the loop ends.
                    varValorNeto = mJson.getString("dbValorNeto");
                    totalbeneficios += Double.parseDouble(mJson.getString("dbValorNeto").replace(",", ""));

                    sbInforme += BluetoothUtilPrinter.bold(Utilities.padString(objFragment.getString(R.string.print_beneficios), 16, " ", "R") + Utilities.padString("$" + varValorNeto, 15, " ", "R")) + "\n";
                }

        /*
        * *********************************************************************************
        * Layout de Resumen de Loterias
        * */
                sbInforme += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(objFragment.getString(R.string.print_titulo_resumen_loterias_6))) + "\n";

                for (int i = 0; i < rcResumenLoterias.length(); i++) {
                    JSONObject mJson = rcResumenLoterias.getJSONObject(i);
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.print_venta_bruta), 16, " ", "R") + Utilities.padString("$" + mJson.getString("dbVenta"), 15, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.print_comision), 16, " ", "R") + Utilities.padString("$" + mJson.getString("dbComision"), 15, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.print_venta_neta), 16, " ", "R") + Utilities.padString("$" + mJson.getString("dbVentaNeta"), 15, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.lbl_premios), 16, " ", "R") + Utilities.padString("$" + mJson.getString("dbGanadores"), 15, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.bold(Utilities.padString(objFragment.getString(R.string.print_beneficios), 16, " ", "R") + Utilities.padString("$" + mJson.getString("dbGanancias"), 15, " ", "R")) + "\n";

                    // Only dbGanancias feeds the total, and the other loteria values are
                    // display-only. Commas are removed first, because parseDouble rejects grouping
                    // separators.
                    totalbeneficios += Double.parseDouble(mJson.getString("dbGanancias").replace(",", ""));

                }

        /*
        * *********************************************************************************
        * Layout de Resumen de Rifas
        * */
                sbInforme += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(objFragment.getString(R.string.print_titulo_resumen_rifas_7))) + "\n";

                for (int i = 0; i < rcResumenRifas.length(); i++) {
                    JSONObject mJson = rcResumenRifas.getJSONObject(i);
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.print_venta_bruta), 16, " ", "R") + Utilities.padString("$" + mJson.getString("dbVentaBruta"), 15, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.print_comision), 16, " ", "R") + Utilities.padString("$" + mJson.getString("dbComision"), 15, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.print_venta_neta), 16, " ", "R") + Utilities.padString("$" + mJson.getString("dbVentaNeta"), 15, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.print_anulaciones), 16, " ", "R") + Utilities.padString("$" + mJson.getString("dbAnulados"), 15, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.bold(Utilities.padString(objFragment.getString(R.string.print_beneficio) + ":", 16, " ", "R") + Utilities.padString("$" + mJson.getString("dbValorBeneficio"), 15, " ", "R")) + "\n";

                    // Rifas add dbValorBeneficio to the grand total, not dbVentaNeta.
                    totalbeneficios += Double.parseDouble(mJson.getString("dbValorBeneficio").replace(",", ""));
                }
                // The total title is padded to the full 32-character line; the amount follows on
                // its own line.
                sbInforme += BluetoothUtilPrinter.bold(Utilities.padString(objFragment.getString(R.string.lblTotal), 32, " ", "R")) + "\n";
                sbInforme += BluetoothUtilPrinter.bold(Utilities.padString(objFragment.getString(R.string.print_beneficios), 16, " ", "R") + Utilities.padString("$" + Utilities.formatDoubleDosDecimales(totalbeneficios), 15, " ", "R")) + "\n\n";

                sbInforme += BluetoothUtilPrinter.left("_______________________________") + "\n";

        /*
        * *********************************************************************************
        * Layout para Pago de Premios
        * */
                sbInforme += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(objFragment.getString(R.string.print_titulo_detalle_pago_premios_8))) + "\n";

                // One block of premio lines per row. An empty rcPremiosPagados leaves only the
                // heading.
                for (int i = 0; i < rcPremiosPagados.length(); i++) {
                    JSONObject mJson = rcPremiosPagados.getJSONObject(i);

                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.premiosdeotro), 16, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.premiospuntoventa), 16, " ", "R") + Utilities.padString("$" + mJson.getString("dbPremiosDeOtro"), 15, " ", "R")) + "\n";

                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.premiosenotro), 16, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.premiosepunto), 16, " ", "R") + Utilities.padString("$" + mJson.getString("dbPremiosEnOtro"), 15, " ", "R")) + "\n";

                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.Pagadosde), 16, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.hoy), 16, " ", "R") + Utilities.padString("$" + mJson.getString("dbPremiosDelDia"), 15, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.premiosdias), 16, " ", "R")) + "\n";
                    // dbPagadosAnteriores and dbticketspagadoshoy are fields, not row data. They
                    // repeat unchanged for every row of rcPremiosPagados.
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.anteriores), 16, " ", "R") + Utilities.padString("$" + Utilities.formatDoubleDosDecimales(dbPagadosAnteriores), 15, " ", "R")) + "\n";

                    /*Total valor Tickets Pagados*/
                    sbInforme += BluetoothUtilPrinter.bold(Utilities.padString(objFragment.getString(R.string.Total_Tickets_Pagados), 16, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.bold(Utilities.padString(objFragment.getString(R.string.pagados_hoy), 16, " ", "R") + Utilities.padString("$" + Utilities.formatDoubleDosDecimales(dbticketspagadoshoy), 15, " ", "R")) + "\n\n";
                }

        /*consulto premios vencidos*/

                if (lstCuadrecajaItem5.size() != 0) {

                    sbInforme += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(objFragment.getString(R.string.detalle_premios_vencidos))) + "\n";
                    sbInforme += BluetoothUtilPrinter.left("F.Venta    Cons Lot  Premio") + "\n";

                    Double dbValor = 0.0;
                    for (int i = 0; i < lstCuadrecajaItem5.size(); i++) {

                        String sbNaData = lstCuadrecajaItem5.get(i).getTvDetalleCuadreCaja1();
                        String sbCantData = lstCuadrecajaItem5.get(i).getTvDetalleCuadreCaja2();
                        String sbVentaDAta = lstCuadrecajaItem5.get(i).getTvDetalleCuadreCaja3();
                        String sbValor = lstCuadrecajaItem5.get(i).getTvDetalleCuadreCaja4();

                        // Column widths 11 + 5 + 4 + 12 add up to 32 characters per row.
                        sbInforme += BluetoothUtilPrinter.left(Utilities.padString(sbNaData, 11, " ", "R") + Utilities.padString(sbCantData, 5, " ", "R") +
                                Utilities.padString(sbVentaDAta, 4, " ", "R") + Utilities.padString(sbValor, 12, " ", "R")) + "\n";
                    }
                    sbInforme += BluetoothUtilPrinter.bold(Utilities.padString(objFragment.getString(R.string.totalpremios), 32, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.bold(Utilities.padString(objFragment.getString(R.string.print_vencidos), 16, " ", "R") + Utilities.padString("$" + Utilities.formatDoubleDosDecimales(dbTotalPremiosVencidos), 15, " ", "R")) + "\n\n";
                }
                sbInforme += BluetoothUtilPrinter.left("_______________________________") + "\n";

        /*
        * *********************************************************************************
        * Layout para Cuadre de Caja
        * */

                sbInforme += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(objFragment.getString(R.string.title_cuadre_caja_8))) + "\n";

                // The row is fetched and discarded; every figure in this block comes from fields.
                // The block repeats once per element of rcTotal, and an empty rcTotal leaves only
                // the section title. getJSONObject still throws if an element is not an object.
                for (int i = 0; i < rcTotal.length(); i++) {
                    rcTotal.getJSONObject(i);

                    // Commas and dollar signs are stripped before parsing, so "$1,234.50" becomes
                    // 1234.50. A null sbcartera, or text left that is not a number, throws and
                    // aborts the whole report.
                    Double dbCarteraAnterior = Double.parseDouble(sbcartera.replaceAll("\\,|\\$",""));

                    System.out.println(dbCarteraAnterior);

                    // Same clean-up as the cartera value. Any other currency text left in
                    // sbvalorconcepto makes Double.valueOf throw.
                    Double ultimoRecaudo = Double.valueOf(sbvalorconcepto.replaceAll("\\,|\\$", ""));

                    sbInforme += BluetoothUtilPrinter.fontNormal("(+)" + Utilities.padString(objFragment.getString(R.string.Caja_Anterior), 16, " ", "R") + Utilities.padString("$" + Utilities.formatDoubleDosDecimales(dbCarteraAnterior), 10, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.fontNormal("(+)" + Utilities.padString(objFragment.getString(R.string.print_venta_total), 16, " ", "R") + Utilities.padString("$" + Utilities.formatDoubleDosDecimales(dbventatotal), 10, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.fontNormal("(-)" + Utilities.padString(objFragment.getString(R.string.print_comisiones), 16, " ", "R") + Utilities.padString("$" + Utilities.formatDoubleDosDecimales(dbcomisiones), 10, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.fontNormal("(-)" + Utilities.padString(objFragment.getString(R.string.Tickets_Pagados), 16, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.fontNormal(Utilities.padString(objFragment.getString(R.string.hoy), 19, " ", "R") + Utilities.padString("$" + Utilities.formatDoubleDosDecimales(dbticketspagadoshoy), 10, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.fontNormal("(-)" + Utilities.padString(objFragment.getString(R.string.print_gastos), 16, " ", "R") + Utilities.padString("$" + Utilities.formatDoubleDosDecimales(dbgastos), 10, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.fontNormal("(+)" + Utilities.padString(objFragment.getString(R.string.Envio_De), 16, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.fontNormal(Utilities.padString(objFragment.getString(R.string.perdidas), 19, " ", "R") + Utilities.padString("$" + Utilities.formatDoubleDosDecimales(dbenvioperdidas), 10, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.fontNormal("(-)" + Utilities.padString(objFragment.getString(R.string.Ultimo_Recaudo), 16, " ", "R") + Utilities.padString("$" + Utilities.formatDoubleDosDecimales(ultimoRecaudo), 10, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.fontNormal("(-)" + Utilities.padString(objFragment.getString(R.string.print_faltantes), 16, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.fontNormal(Utilities.padString(objFragment.getString(R.string.al_dia), 19, " ", "R") + Utilities.padString("$" + Utilities.formatDoubleDosDecimales(dbfaltatesaaldia), 10, " ", "R")) + "\n";

                    sbInforme += BluetoothUtilPrinter.fontNormal("_______________________________") + "\n";
                     // sbCajaTotal is printed as given, with no "$" added and no formatting,
                     // unlike the neighbouring amounts. It must arrive already formatted.
                     sbInforme += BluetoothUtilPrinter.bold("(+)" + Utilities.padString(objFragment.getString(R.string.print_Caja), 16, " ", "R") + Utilities.padString(sbCajaTotal, 10, " ", "R")) + "\n";
                     sbInforme += BluetoothUtilPrinter.fontNormal("(-)" + Utilities.padString(objFragment.getString(R.string.premios_sin), 16, " ", "R")) + "\n";
                     sbInforme += BluetoothUtilPrinter.fontNormal(Utilities.padString(objFragment.getString(R.string.pagar), 19, " ", "R") + Utilities.padString("$" + Utilities.formatDoubleDosDecimales(dbpremiossinpagar), 10, " ", "R")) + "\n";

                    // Both operands are Double fields and are unboxed here, so a null in either
                    // throws and ends in the alert. The round trip through String.valueOf and
                    // parseDouble gives back the same double. Example: 1500.0 minus 200.0 prints
                    // as 1300.00.
                    double sbCajaConPremiosSinPagar= Double.parseDouble(String.valueOf(dbCaja - dbpremiossinpagar));

                     sbInforme += BluetoothUtilPrinter.left(" \n");
                     sbInforme += BluetoothUtilPrinter.center("_________________") + "\n";

                    // The label depends on the sign of dbValorPagar, but the amount printed under
                    // it is dbCaja minus dbpremiossinpagar. These are separate fields, so whoever
                    // fills them must keep them in step. Zero takes the "valor entregar" label.
                    if (dbValorPagar < 0)
                        sbInforme += BluetoothUtilPrinter.fontNormal(BluetoothUtilPrinter.fontNormal(objFragment.getString(R.string.print_monto_en_perdida)))  + "\n";
                    else sbInforme += BluetoothUtilPrinter.fontNormal(BluetoothUtilPrinter.fontNormal(objFragment.getString(R.string.print_valor_entregar)))  + "\n";

                    sbInforme += BluetoothUtilPrinter.fontNormal(BluetoothUtilPrinter.fontNormal("$" + Utilities.formatDoubleDosDecimales(sbCajaConPremiosSinPagar))) + "\n";
                }


            } else {

                fechaHoraActual = fechaHoraActual.replace("-", "/");

                sbInforme = BluetoothUtilPrinter.center(BluetoothUtilPrinter.bold(objFragment.getString(R.string.print_titulo_resumen_ventas))) + "\n";

            /*Datos de la Empresa*/
                sbInforme += BluetoothUtilPrinter.center(BluetoothUtilPrinter.bold(sbNombreEmpresa)) + "\n";
                sbInforme += BluetoothUtilPrinter.center(BluetoothUtilPrinter.bold(sbReciboLayout2)) + "\n";


                /*Layout primario*/
                sbInforme += BluetoothUtilPrinter.left("De:" + sbFechaInicial + " Hasta:" + sbFecha) + "\n";
                sbInforme += BluetoothUtilPrinter.bold("Banca No: " + nuIdPuntoVenta + " " + nombreCorto) + "\n";
                // Time.valueOf accepts only "hh:mm:ss". Any other shape in horaActual throws
                // IllegalArgumentException and ends in the alert.
                String sbHora = Utilities.formatTime12H(Time.valueOf(horaActual));
                // Drops the last character of whatever formatTime12H returns. An empty result
                // would make substring throw.
                String sbHoraformat = sbHora.substring(0, sbHora.length() - 1);
                sbInforme += BluetoothUtilPrinter.left("Fecha impr:" + fechaActual + " " + sbHoraformat + "\n");
                sbInforme += BluetoothUtilPrinter.center(" \n");

        /*Layout  Resumen de Ventas*/

        /*Consulto resumen de Loterias*/
                Double dbLotVentas = 0.0, dbLotComision = 0.0, dbLotBeneficios = 0.0, dbLotPremios = 0.0;

                for (int i = 0; i < rcResumenLoteriasCuadre.length(); i++) {
                    JSONObject mJson = rcResumenLoteriasCuadre.getJSONObject(i);
                    // Plain assignment keeps only the last row of rcResumenLoteriasCuadre. The
                    // three defaults of 0.0 stand when the array is empty. The same pattern
                    // applies to the nacional, recarga, paquete and factura loops below.
                    dbLotVentas = Double.parseDouble(mJson.getString("dbVenta").replace(",", ""));
                    dbLotComision = Double.parseDouble(mJson.getString("dbComision").replace(",", ""));
                    dbLotPremios = Double.parseDouble(mJson.getString("dbGanadores").replace(",", ""));
                }

                /*Layout de Resumen de Loterias*/

                dbLotBeneficios = dbLotVentas - dbLotComision - dbLotPremios;
                double dbTotalLotBenficios = 0;
                dbTotalLotBenficios += dbLotBeneficios;

                // The newline goes inside the string handed to padString with "L", so it becomes
                // part of the padded value rather than trailing it.
                sbInforme += BluetoothUtilPrinter.left("(+)" + Utilities.padString(objFragment.getString(R.string.lblLoterias) + ":         $", 12, " ", "R") + Utilities.padString(Utilities.formatDoubleDosDecimales(dbLotVentas) + "\n", 10, " ", "L"));
                sbInforme += BluetoothUtilPrinter.left("(-)" + Utilities.padString(objFragment.getString(R.string.lblComision) + ":         $", 12, " ", "R") + Utilities.padString(Utilities.formatDoubleDosDecimales(dbLotComision) + "\n", 10, " ", "L"));
                sbInforme += BluetoothUtilPrinter.left("(-)" + Utilities.padString(objFragment.getString(R.string.lblPremios) + ":           $", 12, " ", "R") + Utilities.padString(Utilities.formatDoubleDosDecimales(dbLotPremios) + "\n", 10, " ", "L"));
                sbInforme += BluetoothUtilPrinter.bold(Utilities.padString(objFragment.getString(R.string.lblBeneficioLoterias) + ":  $", 12, " ", "R") + Utilities.padString(Utilities.formatDoubleDosDecimales(dbLotBeneficios) + "\n", 10, " ", "L"));


                /*Layout de Resumen de Loteria Nacional*/
                sbInforme += BluetoothUtilPrinter.center(" \n");

                Double dbLotNacioVentas = 0.0, dbLotNacioComision = 0.0, dbLotNacioGanadores = 0.0, dbLotNacioBeneficios = 0.0;

                for (int i = 0; i < rcResumenLoteriasNacionalCuadre.length(); i++) {
                    JSONObject mJson = rcResumenLoteriasNacionalCuadre.getJSONObject(i);

                    dbLotNacioVentas = Double.parseDouble(mJson.getString("dbVenta").replace(",", ""));
                    dbLotNacioComision = Double.parseDouble(mJson.getString("dbComision").replace(",", ""));
                    dbLotNacioGanadores = Double.parseDouble(mJson.getString("dbGanadores").replace(",", ""));
                }

                dbLotNacioBeneficios = dbLotNacioVentas - dbLotNacioComision - dbLotNacioGanadores;
                dbTotalLotBenficios += dbLotNacioBeneficios;

                sbInforme += BluetoothUtilPrinter.left("(+)" + Utilities.padString(objFragment.getString(R.string.lblBilleteLotNac) + ":  $", 12, " ", "R") + Utilities.padString(Utilities.formatDoubleDosDecimales(dbLotNacioVentas) + "\n", 10, " ", "L"));
                sbInforme += BluetoothUtilPrinter.left("(-)" + Utilities.padString(objFragment.getString(R.string.lblComision) + ":         $", 12, " ", "R") + Utilities.padString(Utilities.formatDoubleDosDecimales(dbLotNacioComision) + "\n", 10, " ", "L"));
                sbInforme += BluetoothUtilPrinter.left("(-)" + Utilities.padString(objFragment.getString(R.string.lblPremios) + ":           $", 12, " ", "R") + Utilities.padString(Utilities.formatDoubleDosDecimales(dbLotNacioGanadores) + "\n", 10, " ", "L"));
                sbInforme += BluetoothUtilPrinter.bold(Utilities.padString(objFragment.getString(R.string.lblBeneficioBillete) + "               \n", 12, " ", "R"));
                sbInforme += BluetoothUtilPrinter.bold(Utilities.padString(objFragment.getString(R.string.lblLoteriaNacional) + ":    $", 12, " ", "R") + Utilities.padString(Utilities.formatDoubleDosDecimales(dbLotNacioBeneficios) + "\n", 10, " ", "L"));

                // Layout de Resumen de Rifas
                sbInforme += BluetoothUtilPrinter.center(" \n");

                for (int i = 0; i < rcResumenRifas.length(); i++) {
                    JSONObject mJson = rcResumenRifas.getJSONObject(i);

                    // dbValorResumen and dbValorBeneficio are printed exactly as the JSON holds
                    // them. Only dbValorBeneficio is parsed, after removing commas, to feed the
                    // total.
                    sbInforme += BluetoothUtilPrinter.left("(+)" + Utilities.padString(objFragment.getString(R.string.print_rifas) + "            $", 12, " ", "R") + Utilities.padString(mJson.getString("dbValorResumen") + "\n", 10, " ", "L"));

                    // dbComision is read with getDouble, unlike the string parsing elsewhere. A
                    // comma-grouped value such as "1,000" cannot be coerced and throws.
                    Double dbRifasComision = mJson.getDouble("dbComision");

                    sbInforme += BluetoothUtilPrinter.left("(-)" + Utilities.padString(objFragment.getString(R.string.print_comision) + "         $", 12, " ", "R") + Utilities.padString(Utilities.formatDoubleDosDecimales(dbRifasComision) + "\n", 10, " ", "L"));
                    sbInforme += BluetoothUtilPrinter.bold(Utilities.padString(objFragment.getString(R.string.print_beneficio_rifas) + "     $", 12, " ", "R") + Utilities.padString(mJson.getString("dbValorBeneficio") + "\n", 10, " ", "L"));


                    dbTotalLotBenficios += Double.parseDouble(mJson.getString("dbValorBeneficio").replace(",", ""));
                }

                sbInforme += BluetoothUtilPrinter.center(" \n");

                Double dbRecargaVentas = 0.0, dbRecargaComision = 0.0;

                for (int i = 0; i < rcResumenRecargas.length(); i++) {
                    JSONObject mJson = rcResumenRecargas.getJSONObject(i);

                    dbRecargaVentas = Double.parseDouble(mJson.getString("dbVenta").replace(",", ""));
                    dbRecargaComision = Double.parseDouble(mJson.getString("dbComision").replace(",", ""));

                }

                Double dbPaquetesVentas = 0.0, dbPaquetesComision = 0.0;

                for (int i = 0; i < rcResumenPaquetes.length(); i++) {
                    JSONObject mJson = rcResumenPaquetes.getJSONObject(i);

                    dbPaquetesVentas = Double.parseDouble(mJson.getString("dbVenta").replace(",", ""));
                    dbPaquetesComision = Double.parseDouble(mJson.getString("dbComision").replace(",", ""));

                }

                // Recargas and paquetes print as one combined line. Example: ventas 500 + 300 =
                // 800, comision 50 + 30 = 80, beneficio 720.
                double dbTotalVentas = dbRecargaVentas + dbPaquetesVentas;
                double dbTotalComision = dbRecargaComision + dbPaquetesComision;
                double dbBeneficioRecargas = dbTotalVentas - dbTotalComision;

                dbTotalLotBenficios += dbBeneficioRecargas;

                sbInforme += BluetoothUtilPrinter.left("(+)" + Utilities.padString(objFragment.getString(R.string.lblRecargas) + ":         $", 12, " ", "R") + Utilities.padString(Utilities.formatDoubleDosDecimales(dbTotalVentas) + "\n", 10, " ", "L"));
                sbInforme += BluetoothUtilPrinter.left("(-)" + Utilities.padString(objFragment.getString(R.string.lblComision) + ":         $", 12, " ", "R") + Utilities.padString(Utilities.formatDoubleDosDecimales(dbTotalComision) + "\n", 10, " ", "L"));
                sbInforme += BluetoothUtilPrinter.bold(Utilities.padString(objFragment.getString(R.string.lblBeneficioRecargas) + ":  $", 12, " ", "R") + Utilities.padString(Utilities.formatDoubleDosDecimales(dbBeneficioRecargas) + "\n", 10, " ", "L"));

                //Layout de Resumen de Servicios
                sbInforme += BluetoothUtilPrinter.center(" \n");
                Double dbSerprVentas = 0.0,
                        dbSerprComison = 0.0;

                for (int i = 0; i < rcResumenFacturas.length(); i++) {
                    JSONObject mJson = rcResumenFacturas.getJSONObject(i);

                    dbSerprVentas = Double.parseDouble(mJson.getString("dbVenta").replace(",", ""));
                    dbSerprComison = Double.parseDouble(mJson.getString("dbComision").replace(",", ""));

                }

                // The factura beneficio is not added to dbTotalLotBenficios. It is added only at
                // the final total line, so the total sums loterias, nacional, rifas, recargas with
                // paquetes, and servicios.
                double dbBeneficiosFacturas = dbSerprVentas - dbSerprComison;
                sbInforme += BluetoothUtilPrinter.left("(+)" + Utilities.padString(objFragment.getString(R.string.lblServicios) + ":        $", 12, " ", "R") + Utilities.padString(Utilities.formatDoubleDosDecimales(dbSerprVentas) + "\n", 10, " ", "L"));
                sbInforme += BluetoothUtilPrinter.left("(-)" + Utilities.padString(objFragment.getString(R.string.lblComision) + ":         $", 12, " ", "R") + Utilities.padString(Utilities.formatDoubleDosDecimales(dbSerprComison) + "\n", 10, " ", "L"));
                sbInforme += BluetoothUtilPrinter.bold(Utilities.padString(objFragment.getString(R.string.lblBeneficioServicios) + ": $", 12, " ", "R") + Utilities.padString(Utilities.formatDoubleDosDecimales(dbBeneficiosFacturas) + "\n", 10, " ", "L"));

                //Impresion del total de benficios
                sbInforme += BluetoothUtilPrinter.left(" \n");
                // dbTotalLotBenficios already holds loterias, loteria nacional, rifas and
                // recargas. Adding dbBeneficiosFacturas here completes the grand total.
                sbInforme += BluetoothUtilPrinter.bold(Utilities.padString(objFragment.getString(R.string.lblTotalbeneficios) + ":    $", 12, " ", "R") + Utilities.padString(Utilities.formatDoubleDosDecimales(dbTotalLotBenficios + dbBeneficiosFacturas) + "\n", 10, " ", "L"));
                sbInforme += BluetoothUtilPrinter.center(" \n");

                sbInforme += BluetoothUtilPrinter.center(" \n");
                sbInforme += BluetoothUtilPrinter.center(" \n");
            }
            // Printing runs on an AsyncTask, off the UI thread. A missing CODIGO_USUARIO key
            // throws here, so nothing is sent to the printer.
            new ImprimirCuadreCajaAsyncTask().execute(sbInforme, jsDataUser.getString("CODIGO_USUARIO"));// imprimir cuadre de caja


        } catch (Exception e) {
            // Any failure while reading the JSON, parsing numbers or unboxing fields abandons the
            // whole report. Only the exception message is shown, and nothing is printed.
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

}
