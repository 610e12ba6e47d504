package co.bralevo.caribbean.handlers;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.adapters.CuadrecajaTicketAdapter;
import co.bralevo.caribbean.fragments.CuadreCajaFragment;
import co.bralevo.caribbean.help.AppException;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.CuadreCajaTicketVirtual;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click and date-pick listener for the cash reconciliation screen. popup() registers this object
 * as the click listener for both print buttons and the close button, so onClick tells them apart
 * by view id.
 */
public class CuadreCajaHandler implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    String sbcartera,sbvalorconcepto;
    Double ventaTotalString,dbventatotal,dbcomisiones,dbticketspagadoshoy,dbgastos,dbenvioperdidas,dbpremiossinpagar,dbfaltatesaaldia,dbCaja;

    AlertDialog alert;
    private TextView
        cajaanterior,ventatotal,comisiones,ticketspagadoshoy,
        gastos,envioperdidas,premiossinpagar, faltantesaldia, valoraentregar,
        premiosLoterias, fechaFinal, fechaInicio, benficioRecargas, comisionRecarga,
        ventabrutaRecargas, anulacionesRecargas, totalBeneficios, ventabrutaFacturas, comisionFacturas,
        anulacionesFacturas, benficioFacturas, fechaHoraCuadre, banca, ventabrutaLoterias, ventaNetaLoterias, benficioLoterias,
        enotropuntodeventa, deotropuntodeventa, pagadosdehoy,
        pagadosdediasanteriores,totalticketspagadoshoy,totalticketsvencidos,comisionLoterias,ventaBrutaRifas, comisionRifas,
        ventaNetaRifas,anulacionesRifas,beneficioRifas,tvCaja,ultimorecaudo;
    private String fechaHoraActual,beneficioRecargasString,beneficioFacturasString,beneficioLoteriasString;
    private String sbFechaInicial;
    private String sbFecha;
    private String sbCajaTotal;
    private int nuIdPuntoVenta;
    private LinearLayout lyDetalleAnulado, lyDetalleRecarga, lyDetallePaquete, lyDetalleFactura
    ,lyTotalPremiosVencidos,lyDetallePremiosVencidos;
    private Button btnCerrar;
    private NestedScrollView nsScroll;

    public ArrayList<CuadreCajaTicketVirtual> lstCuadrecajaItem1, lstCuadrecajaItem2, lstCuadrecajaItem3, lstCuadrecajaItem4,lstCuadrecajaItem5;
    private CuadrecajaTicketAdapter objAdapterCuadreCaja,objAdapterCuadreCaja1,objAdapterCuadreCaja2,objAdapterCuadreCaja3,objAdapterCuadreCaja4;

    private JSONArray rcResumenLoterias, rcResumenRecargas, rcResumenPaquetes, rcResumenFacturas, rcResumenRifas, rcTotal,rcPremiosPagados;

    private RecyclerView rcDetallesAnulados, rcDetallesFacturas, rcDetallesRecarga, rcDetallesPaquete,rcDetallePremiosVencidos;

    private TextView tvDetallesAnulados, tvDetallesRecargas, tvDetalleFactura, tvDetallePaquete,tvDetallePremiosVencidos;
    private TextView tvTextoOperadorFactura, tvTextoMontoFactura, tvTextoComisionFactura, tvTextoOperadorRecarga, tvTextoMontoRecarga, tvTextoComisionRecarga,
        tvTextoProveedorPaquete,tvTextoMontoPaquete,tvTextoComisionPaquete;

    Double dbPagadosAnteriores;
    private Double dbTotalPremiosVencidos;
    private double pagadospararestar;
    private CuadreCajaFragment objFragment;

    // Builds and shows the cash-register reconciliation popup, filling its summary fields and detail lists.
    private void popup() throws AppException, JSONException {

        // Every list, JSON array and Double field read below must be set before this runs. A null
        // list or array throws NullPointerException, and so does any null Double when it is
        // unboxed.
        AlertDialog.Builder builder = new AlertDialog.Builder(objFragment.context);
        View view = objFragment.getLayoutInflater(null).inflate(R.layout.popup_cuadre_caja, null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(objFragment.context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(objFragment.context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(objFragment.context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        LinearLayoutManager linearLayoutManager3 = new LinearLayoutManager(objFragment.context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        LinearLayoutManager linearLayoutManager4 = new LinearLayoutManager(objFragment.context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        btnCerrar = (Button) view.findViewById(R.id.btnCerrar);
        fechaHoraCuadre= (TextView) view.findViewById(R.id.fechaHoraActual);
        fechaHoraCuadre.setText(fechaHoraActual);
        fechaInicio = (TextView) view.findViewById(R.id.fechaInicial);
        fechaInicio.setText(Constants.string_de + sbFechaInicial);
        fechaFinal = (TextView) view.findViewById(R.id.fechaFinal);
        fechaFinal.setText(Constants.string_hasta + sbFecha);
        banca = (TextView) view.findViewById(R.id.Banca);
        banca.setText(Constants.string_banca + nuIdPuntoVenta);

        tvDetallesAnulados = (TextView) view.findViewById(R.id.tvDetallesAnulados);
        lyDetalleAnulado = (LinearLayout) view.findViewById(R.id.lyDetalleAnulado);
        rcDetallesAnulados = (RecyclerView) view.findViewById(R.id.rcDetallesAnulados);
        tvDetallesRecargas = (TextView) view.findViewById(R.id.tvDetallesRecargas);
        lyDetalleRecarga = (LinearLayout) view.findViewById(R.id.lyDetalleRecarga);
        rcDetallesRecarga = (RecyclerView) view.findViewById(R.id.rcDetallesRecarga);

        tvDetallePaquete = (TextView) view.findViewById(R.id.tvDetallePaquete);
        lyDetallePaquete = (LinearLayout) view.findViewById(R.id.lyDetallePaquete);
        rcDetallesPaquete = (RecyclerView) view.findViewById(R.id.rcDetallesPaquete);

        tvDetalleFactura = (TextView) view.findViewById(R.id.tvDetallesFacturas);
        lyDetalleFactura = (LinearLayout) view.findViewById(R.id.lyDetalleFacturas);
        rcDetallesFacturas = (RecyclerView) view.findViewById(R.id.rcDetallesFacturas);

        nsScroll = (NestedScrollView) view.findViewById(R.id.nsScroll);

        tvTextoOperadorFactura = (TextView) view.findViewById(R.id.tvTextoOperadorFactura);
        tvTextoOperadorRecarga = (TextView) view.findViewById(R.id.tvTextoOperadorRecarga);

        tvTextoMontoFactura = (TextView) view.findViewById(R.id.tvTextoMontoFactura);
        tvTextoComisionFactura = (TextView) view.findViewById(R.id.tvTextoComisionFactura);

        tvTextoMontoRecarga = (TextView) view.findViewById(R.id.tvTextoMontoRecarga);
        tvTextoComisionRecarga = (TextView) view.findViewById(R.id.tvTextoComisionRecarga);

        tvTextoProveedorPaquete = (TextView) view.findViewById(R.id.tvTextoProveedorPaquete);
        tvTextoMontoPaquete = (TextView) view.findViewById(R.id.tvTextoMontoPaquete);
        tvTextoComisionPaquete = (TextView) view.findViewById(R.id.tvTextoComisionPaquete);

        LinearLayout ltBorder = (LinearLayout) view.findViewById(R.id.ltBorder);

        // Detalles Premios Vencidos
        tvDetallePremiosVencidos = (TextView) view.findViewById(R.id.tvDetallePremiosVencidos);
        lyDetallePremiosVencidos = (LinearLayout) view.findViewById(R.id.lyDetallePremiosVencidos);
        rcDetallePremiosVencidos = (RecyclerView) view.findViewById(R.id.rcDetallePremiosVencidos);
        lyTotalPremiosVencidos = (LinearLayout) view.findViewById(R.id.lyTotalPremiosVencidos);
        totalticketspagadoshoy= (TextView) view.findViewById(R.id.totalticketspagadoshoy);



        nsScroll = (NestedScrollView) view.findViewById(R.id.nsScroll);

        // Posted so the reset to the top runs once the dialog has laid out its content. Calling
        // scrollTo now, before any layout, would leave the start position to whatever the nested
        // lists produce.
        nsScroll.post(new Runnable() {
            @Override
            public void run() {
                nsScroll.scrollTo(0, 0);
            }
        });
        // An empty list hides its header, its column-label row and its list together. The adapters
        // below are still attached to the hidden lists.
        if (lstCuadrecajaItem1.size()<=0) {
            tvDetallesAnulados.setVisibility(View.GONE);
            lyDetalleAnulado.setVisibility(View.GONE);
            rcDetallesAnulados.setVisibility(View.GONE);
        }
        if (lstCuadrecajaItem2.size()<=0) {
            tvDetallesRecargas.setVisibility(View.GONE);
            lyDetalleRecarga.setVisibility(View.GONE);
            rcDetallesRecarga.setVisibility(View.GONE);
        }

        if (lstCuadrecajaItem3.size()<=0) {
            tvDetallePaquete.setVisibility(View.GONE);
            lyDetallePaquete.setVisibility(View.GONE);
            rcDetallesPaquete.setVisibility(View.GONE);
        }

        if (lstCuadrecajaItem4.size()<=0) {
            tvDetalleFactura.setVisibility(View.GONE);
            lyDetalleFactura.setVisibility(View.GONE);
            rcDetallesFacturas.setVisibility(View.GONE);
        }

        if (lstCuadrecajaItem5.size()<=0) {
            tvDetallePremiosVencidos.setVisibility(View.GONE);
            lyDetallePremiosVencidos.setVisibility(View.GONE);
            rcDetallePremiosVencidos.setVisibility(View.GONE);
            lyTotalPremiosVencidos.setVisibility(View.GONE);
        }

        // Each detail list gets its own adapter and its own layout manager, because a RecyclerView
        // cannot share a layout manager with another.
        objAdapterCuadreCaja = new CuadrecajaTicketAdapter(objFragment.context, objFragment, lstCuadrecajaItem1);
        rcDetallesAnulados.setAdapter(objAdapterCuadreCaja);
        rcDetallesAnulados.setLayoutManager(linearLayoutManager);

        objAdapterCuadreCaja1 = new CuadrecajaTicketAdapter(objFragment.context, objFragment, lstCuadrecajaItem2);
        rcDetallesRecarga.setAdapter(objAdapterCuadreCaja1);
        rcDetallesRecarga.setLayoutManager(linearLayoutManager1);

        objAdapterCuadreCaja2 = new CuadrecajaTicketAdapter(objFragment.context, objFragment, lstCuadrecajaItem3);
        rcDetallesPaquete.setAdapter(objAdapterCuadreCaja2);
        rcDetallesPaquete.setLayoutManager(linearLayoutManager2);

        objAdapterCuadreCaja3 = new CuadrecajaTicketAdapter(objFragment.context, objFragment, lstCuadrecajaItem4);
        rcDetallesFacturas.setAdapter(objAdapterCuadreCaja3);
        rcDetallesFacturas.setLayoutManager(linearLayoutManager3);

        objAdapterCuadreCaja4 = new CuadrecajaTicketAdapter(objFragment.context, objFragment, lstCuadrecajaItem5);
        rcDetallePremiosVencidos.setAdapter(objAdapterCuadreCaja4);
        rcDetallePremiosVencidos.setLayoutManager(linearLayoutManager4);

        // These margins are raw pixels, since setMargins takes pixels and not dp. They only widen
        // the column labels on the monitor layout.
        if (Constants.DISPLAY_MONITOR) {
            ltBorder.setPadding(20, 0, 20, 0); //left, top, right, bottom
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) tvTextoOperadorFactura.getLayoutParams();
            mlp.setMargins(50, 0, 0, 0); //left, top, right, bottom
            tvTextoOperadorFactura.setLayoutParams(mlp);
            mlp = (ViewGroup.MarginLayoutParams) tvTextoMontoFactura.getLayoutParams();
            mlp.setMargins(100, 0, 0, 0); //left, top, right, bottom
            tvTextoMontoFactura.setLayoutParams(mlp);
            mlp = (ViewGroup.MarginLayoutParams) tvTextoComisionFactura.getLayoutParams();
            mlp.setMargins(90, 0, 0, 0); //left, top, right, bottom
            tvTextoComisionFactura.setLayoutParams(mlp);
            mlp = (ViewGroup.MarginLayoutParams) tvTextoOperadorRecarga.getLayoutParams();
            mlp.setMargins(25, 0, 0, 0); //left, top, right, bottom
            tvTextoOperadorRecarga.setLayoutParams(mlp);
            mlp = (ViewGroup.MarginLayoutParams) tvTextoMontoRecarga.getLayoutParams();
            mlp.setMargins(28, 0, 0, 0); //left, top, right, bottom
            tvTextoMontoRecarga.setLayoutParams(mlp);
            mlp = (ViewGroup.MarginLayoutParams) tvTextoComisionRecarga.getLayoutParams();
            mlp.setMargins(28, 0, 0, 0); //left, top, right, bottom
            tvTextoComisionRecarga.setLayoutParams(mlp);
            mlp = (ViewGroup.MarginLayoutParams) tvTextoProveedorPaquete.getLayoutParams();
            mlp.setMargins(25, 0, 0, 0); //left, top, right, bottom
            tvTextoProveedorPaquete.setLayoutParams(mlp);
            mlp = (ViewGroup.MarginLayoutParams) tvTextoMontoPaquete.getLayoutParams();
            mlp.setMargins(28, 0, 0, 0); //left, top, right, bottom
            tvTextoMontoPaquete.setLayoutParams(mlp);
            mlp = (ViewGroup.MarginLayoutParams) tvTextoComisionPaquete.getLayoutParams();
            mlp.setMargins(28, 0, 0, 0); //left, top, right, bottom
            tvTextoComisionPaquete.setLayoutParams(mlp);
        }

        ventabrutaRecargas = (TextView) view.findViewById(R.id.ventabrutaRecargas);
        comisionRecarga = (TextView) view.findViewById(R.id.comisionRecarga);
        anulacionesRecargas = (TextView) view.findViewById(R.id.anulacionesRecargas);
        benficioRecargas = (TextView) view.findViewById(R.id.benficioRecargas);
        double resultado = 0.0;

        for (int i = 0; i < rcResumenRecargas.length(); i++) {
            for (int j = 0; j < rcResumenPaquetes.length(); j++) {
                JSONObject jsonBody1 = rcResumenRecargas.getJSONObject(i);
                JSONObject jsonBody2 = rcResumenPaquetes.getJSONObject(j);

                // Amounts arrive as strings with comma thousands separators, which are stripped
                // before parsing, so "1,234.50" becomes 1234.5. Any other non-numeric text throws
                // NumberFormatException.
                Double recarga1venta = Double.parseDouble(jsonBody1.getString("dbVenta").replaceAll(",", ""));
                Double recarga2venta = Double.parseDouble(jsonBody2.getString("dbVenta").replaceAll(",", ""));

                Double recarga1comision = Double.parseDouble(jsonBody1.getString("dbComision").replaceAll(",", ""));
                Double recarga2comision = Double.parseDouble(jsonBody2.getString("dbComision").replaceAll(",", ""));

                Double recarga1anulaciones = Double.parseDouble(jsonBody1.getString("dbAnulados").replaceAll(",", ""));
                Double recarga2anulaciones = Double.parseDouble(jsonBody2.getString("dbAnulados").replaceAll(",", ""));

                Double recarga1valorNeto = Double.parseDouble(jsonBody1.getString("dbValorNeto").replaceAll(",", ""));
                Double recarga2valorNeto = Double.parseDouble(jsonBody2.getString("dbValorNeto").replaceAll(",", ""));

                ventabrutaRecargas.setText("$" + Utilities.formatDoubleDosDecimales(recarga1venta + recarga2venta));
                comisionRecarga.setText("$" + Utilities.formatDoubleDosDecimales(recarga1comision + recarga2comision));
                anulacionesRecargas.setText("$" + Utilities.formatDoubleDosDecimales(recarga1anulaciones + recarga2anulaciones));
                benficioRecargas.setText("$" + Utilities.formatDoubleDosDecimales(recarga1valorNeto + recarga2valorNeto));
                // Only the recargas entry's dbValorNeto is kept here, with a "$" prefix. It feeds
                // ventaTotalString further down.
                beneficioRecargasString = "$" + jsonBody1.getString("dbValorNeto");

                resultado += (recarga1valorNeto + recarga2valorNeto);
            }
        }

        ventabrutaFacturas = (TextView) view.findViewById(R.id.ventabrutaFacturas);
        comisionFacturas = (TextView) view.findViewById(R.id.comisionFacturas);
        anulacionesFacturas = (TextView) view.findViewById(R.id.anulacionesFacturas);
        benficioFacturas = (TextView) view.findViewById(R.id.benficioFacturas);

        // Each pass overwrites the same labels, so with several entries only the last one stays on
        // screen. resultado still adds the dbValorNeto of every entry.
        for (int i = 0; i < rcResumenFacturas.length(); i++) {
            JSONObject jsonBody = rcResumenFacturas.getJSONObject(i);
            ventabrutaFacturas.setText("$" + jsonBody.getString("dbVenta"));
            comisionFacturas.setText("$" + jsonBody.getString("dbComision"));
            anulacionesFacturas.setText("$" + jsonBody.getString("dbAnulados"));
            benficioFacturas.setText("$" + jsonBody.getString("dbValorNeto"));
            beneficioFacturasString = "$" + jsonBody.getString("dbValorNeto");
            resultado += Double.parseDouble(jsonBody.getString("dbValorNeto").replaceAll(",", ""));
        }

        ventabrutaLoterias = (TextView) view.findViewById(R.id.ventabrutaLoterias);
        comisionLoterias = (TextView) view.findViewById(R.id.comisionLoterias);
        ventaNetaLoterias = (TextView) view.findViewById(R.id.ventaNetaLoterias);
        premiosLoterias = (TextView) view.findViewById(R.id.premiosLoterias);
        benficioLoterias = (TextView) view.findViewById(R.id.benficioLoterias);

        // Loterías report their benefit as dbGanancias, not dbValorNeto. That field is both shown
        // and added to resultado.
        for (int i = 0; i < rcResumenLoterias.length(); i++) {
            JSONObject jsonBody = rcResumenLoterias.getJSONObject(i);
            ventabrutaLoterias.setText("$" + jsonBody.getString("dbVenta"));
            comisionLoterias.setText("$" + jsonBody.getString("dbComision"));
            ventaNetaLoterias.setText("$" + jsonBody.getString("dbVentaNeta"));
            premiosLoterias.setText("$" + jsonBody.getString("dbGanadores"));
            benficioLoterias.setText("$" + jsonBody.getString("dbGanancias"));
            beneficioLoteriasString = "$" + jsonBody.getString("dbGanancias");
            resultado += Double.parseDouble(jsonBody.getString("dbGanancias").replaceAll(",", ""));
        }

        ventaBrutaRifas = (TextView) view.findViewById(R.id.ventaBrutaRifas);
        comisionRifas = (TextView) view.findViewById(R.id.comisionRifas);
        ventaNetaRifas = (TextView) view.findViewById(R.id.ventaNetaRifas);
        anulacionesRifas = (TextView) view.findViewById(R.id.anulacionesRifas);
        beneficioRifas = (TextView) view.findViewById(R.id.beneficioRifas);

        // Rifas add dbValorBeneficio to resultado but never set a string for ventaTotalString.
        for (int i = 0; i < rcResumenRifas.length(); i++) {
            JSONObject jsonBody = rcResumenRifas.getJSONObject(i);
            ventaBrutaRifas.setText("$" + jsonBody.getString("dbVentaBruta"));
            comisionRifas.setText("$" + jsonBody.getString("dbComision"));
            ventaNetaRifas.setText("$" + jsonBody.getString("dbVentaNeta"));
            anulacionesRifas.setText("$" + jsonBody.getString("dbAnulados"));
            beneficioRifas.setText("$" + jsonBody.getString("dbValorBeneficio"));
            resultado += Double.parseDouble(jsonBody.getString("dbValorBeneficio").replaceAll(",", ""));
        }

        deotropuntodeventa = (TextView) view.findViewById(R.id.deotropuntodeventa);
        enotropuntodeventa = (TextView) view.findViewById(R.id.enotropuntodeventa);
        pagadosdehoy = (TextView) view.findViewById(R.id.pagadosdehoy);
        pagadosdediasanteriores = (TextView) view.findViewById(R.id.pagadosdediasanteriores);
        totalticketspagadoshoy = (TextView) view.findViewById(R.id.totalticketspagadoshoy);
        totalBeneficios = (TextView) view.findViewById(R.id.totalBeneficios);
        totalticketsvencidos= (TextView) view.findViewById(R.id.totalticketsvencidos);



        // Set after all four product loops, so the total includes recargas/paquetes, facturas,
        // loterías and rifas.
        totalBeneficios.setText("$" + Utilities.formatDoubleDosDecimales(resultado));

        // Only the last entry's values remain in the labels and in pagadospararestar. The total
        // adds premios del día, premios de otro punto and pagados anteriores, but not premios en
        // otro punto, which is only displayed. Example: 500 + 200 + 300 = 1,000 is shown, and
        // pagadospararestar = 300 + 500 = 800.
        for (int i = 0; i < rcPremiosPagados.length(); i++) {
            JSONObject jsonBody = rcPremiosPagados.getJSONObject(i);
            Log.e("XD", String.valueOf(dbPagadosAnteriores));
            deotropuntodeventa.setText("$" + jsonBody.getString("dbPremiosDeOtro"));
            enotropuntodeventa.setText("$" + jsonBody.getString("dbPremiosEnOtro"));
            pagadosdehoy.setText("$" + jsonBody.getString("dbPremiosDelDia"));
            // dbPagadosAnteriores comes from a field, not from this JSON entry, so every pass
            // shows the same value.
            pagadosdediasanteriores.setText("$" + Utilities.formatDoubleDosDecimales(dbPagadosAnteriores.doubleValue()));
            Double deotropuntodeventa1=Double.parseDouble(jsonBody.getString("dbPremiosDeOtro").replaceAll(",", ""));
            Double enotropuntodeventa1=Double.valueOf(Double.parseDouble(jsonBody.getString("dbPremiosEnOtro").replaceAll(",", "")));
            Double pagadosdehoy1=Double.parseDouble(jsonBody.getString("dbPremiosDelDia").replaceAll(",", ""));
            Double pagadosdediasanteriores1=dbPagadosAnteriores;
            Double total=pagadosdehoy1+deotropuntodeventa1+pagadosdediasanteriores1;
            totalticketspagadoshoy.setText("$" + Utilities.formatDoubleDosDecimales(total.doubleValue()));
            pagadospararestar=pagadosdediasanteriores1+pagadosdehoy1;
        }

        cajaanterior = (TextView) view.findViewById(R.id.cajaanterior);
        ventatotal = (TextView) view.findViewById(R.id.ventatotal);
        comisiones = (TextView) view.findViewById(R.id.comisiones);
        ticketspagadoshoy = (TextView) view.findViewById(R.id.ticketspagadoshoy);
        gastos = (TextView) view.findViewById(R.id.gastos);
        envioperdidas = (TextView) view.findViewById(R.id.envioperdidas);
        ultimorecaudo = (TextView) view.findViewById(R.id.ultimorecaudo);
        premiossinpagar = (TextView) view.findViewById(R.id.premiossinpagar);
        tvCaja = (TextView) view.findViewById(R.id.tvCaja);
        valoraentregar = (TextView) view.findViewById(R.id.valoraentregar);
        faltantesaldia = (TextView) view.findViewById(R.id.faltantesaldia);

        // The three beneficio strings are only assigned inside the loops above. Facturas and
        // loterías each need at least one entry, and recargas and paquetes both need one,
        // otherwise the string is null and replace throws NullPointerException.
        beneficioLoteriasString=beneficioLoteriasString.replace("RD","");
        beneficioFacturasString=beneficioFacturasString.replace("RD","");
        beneficioRecargasString=beneficioRecargasString.replace("RD","");

        // Strips a possible "RD" prefix, then every "," and "$". For example "$1,200.50" parses as
        // 1200.5. Only loterías, facturas and recargas are added; rifas are not part of this sum.
        ventaTotalString = Double.parseDouble(beneficioLoteriasString.replaceAll("\\,|\\$", "")) + Double.parseDouble(beneficioFacturasString.replaceAll("\\,|\\$", ""))+Double.parseDouble(beneficioRecargasString.replaceAll("\\,|\\$", ""));

        // The loop body reads none of jsonBody's fields, so each pass writes the same values from
        // the class fields. If rcTotal is empty, the summary labels keep their layout text and
        // sbCajaTotal is not set.
        for (int i = 0; i < rcTotal.length(); i++){

            JSONObject jsonBody = rcTotal.getJSONObject(i);
            Double cartera;
            // sbcartera may carry "," and "$", which are stripped before parsing, so "$2,500.00"
            // becomes 2500.0. An empty or non-numeric remainder throws NumberFormatException.
            String carteras=sbcartera.replaceAll("\\,|\\$", "");
            cartera=Double.parseDouble(carteras);

            System.out.println("cartera8======="+sbcartera);
            System.out.println("dbventatotal======="+dbventatotal);


            Double ventatot=dbventatotal;
            Double comisi=dbcomisiones;
            Double ticketspagado=dbticketspagadoshoy;
            Double gast=dbgastos;
            Double envioperd=dbenvioperdidas;
            // sbvalorconcepto is cleaned the same way as sbcartera before it is shown as the last
            // collection.
            Double recau= Double.valueOf(sbvalorconcepto.replaceAll("\\,|\\$", ""));
            Double faltantesaldi=dbfaltatesaaldia;
            Double premiossinpag=dbpremiossinpagar;
            // The amount to hand over is the cash minus unpaid prizes: 5,000 − 1,200 = 3,800.
            // tvCaja and sbCajaTotal keep the unreduced dbCaja.
            Double caja= Double.parseDouble(String.valueOf(dbCaja-dbpremiossinpagar));

            cajaanterior.setText("$" + Utilities.formatDoubleDosDecimales(cartera.doubleValue()));
            ventatotal.setText("$" + Utilities.formatDoubleDosDecimales(ventatot.doubleValue()));
            comisiones.setText("$" + Utilities.formatDoubleDosDecimales(comisi.doubleValue()));
            ticketspagadoshoy.setText("$" + Utilities.formatDoubleDosDecimales(ticketspagado.doubleValue()));
            gastos.setText("$" + Utilities.formatDoubleDosDecimales(gast.doubleValue()));
            envioperdidas.setText("$" + Utilities.formatDoubleDosDecimales(envioperd.doubleValue()));
            ultimorecaudo.setText("$" + Utilities.formatDoubleDosDecimales(recau.doubleValue()));
            premiossinpagar.setText("$" + Utilities.formatDoubleDosDecimales(premiossinpag.doubleValue()));
            faltantesaldia.setText("$" + Utilities.formatDoubleDosDecimales(faltantesaldi.doubleValue()));
            tvCaja.setText("$" + Utilities.formatDoubleDosDecimales(dbCaja.doubleValue()));
            // sbCajaTotal holds the same formatted text as tvCaja, with the "$" prefix.
            sbCajaTotal = "$" + Utilities.formatDoubleDosDecimales(dbCaja);
            valoraentregar.setText(String.valueOf("$"+Utilities.formatDoubleDosDecimales(caja.doubleValue())));

        }
        totalticketsvencidos.setText("$" + Utilities.formatDoubleDosDecimales(dbTotalPremiosVencidos.doubleValue()));

        // Local views that shadow the fields of the same name. They look up the same ids in this
        // view.
        TextView tvTextoOperadorRecarga = (TextView) view.findViewById(R.id.tvTextoOperadorRecarga);
        TextView tvTextoMontoRecarga = (TextView) view.findViewById(R.id.tvTextoMontoRecarga);
        TextView tvTextoComisionRecarga = (TextView) view.findViewById(R.id.tvTextoComisionRecarga);
        TextView tvTextoProveedorPaquete = (TextView) view.findViewById(R.id.tvTextoProveedorPaquete);
        TextView tvTextoMontoPaquete = (TextView) view.findViewById(R.id.tvTextoMontoPaquete);
        TextView tvTextoComisionPaquete = (TextView) view.findViewById(R.id.tvTextoComisionPaquete);

        // Widths are in pixels and are changed in place without requestLayout. That works because
        // the dialog has not been shown yet, so the first layout picks them up.
        if(Constants.DISPLAY_MONITOR) {
            tvTextoOperadorRecarga.getLayoutParams().width = 165;
            tvTextoMontoRecarga.getLayoutParams().width = 165;
            tvTextoComisionRecarga.getLayoutParams().width = 165;
            tvTextoProveedorPaquete.getLayoutParams().width = 165;
            tvTextoMontoPaquete.getLayoutParams().width = 165;
            tvTextoComisionPaquete.getLayoutParams().width = 165;
        }
        Utilities.dismiss();

        // These listeners are placeholders so the buttons get created. AlertDialog's own handler
        // would dismiss the dialog on click, so the real listeners are swapped in after show().
        builder.setView(view)
        .setPositiveButton(objFragment.getString(R.string.btn_imprimir_detallado), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) { }
        })
        .setNeutralButton(objFragment.getString(R.string.btn_imprimir_resumen), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) { }
        });
        alert = builder.create();

        // Buttons only exist once the dialog is shown, so the size is set here. setTextSize(float)
        // takes sp.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alert.getButton(AlertDialog.BUTTON_NEUTRAL).setTextSize(12);
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(12);
            }
        });

        // getButton returns the buttons only after show(), so the listener and id changes below
        // must stay after this call.
        alert.show();

        Button positive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        // The new ids let onClick in this class tell detailed printing from summary printing. A
        // listener set directly on the button also keeps the dialog open after the click.
        positive.setId(R.id.imprimir_cuadre_detallado);
        positive.setOnClickListener(this);

        Button neutral = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
        neutral.setId(R.id.imprimir_cuadre_resumen);
        neutral.setOnClickListener(this);

        // btnCerrar belongs to the inflated layout, not to the dialog's button bar, so it is wired
        // separately to the same listener.
        btnCerrar.setOnClickListener(this);
    }



}
