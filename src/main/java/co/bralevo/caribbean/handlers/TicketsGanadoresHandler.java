/*
 * Runs a winning-tickets screen for a fragment. It fills the date fields and the lottery, state
 * and expired selectors from stored user JSON, and lets the user pick a lottery from a filterable
 * dialog and dates within the last week. It then sends a delimited query on a background AsyncTask
 * and shows the reply as one summary item per run of equal dates. The handler is the click and
 * date listener for the fragment's views, and it shares state through its fields. The tickets
 * parsed by the last query sit in lstTickets, which printTicket later turns into text per date
 * group and passes to Utilities.ImpresionGeneral through a second AsyncTask.
 */
package co.bralevo.caribbean.handlers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.dialogs.ConsultaTicketsPopupItem;
import co.bralevo.caribbean.fragments.TicketGanadoresFragment;
import co.bralevo.caribbean.help.AppException;
import co.bralevo.caribbean.help.BluetoothUtilPrinter;
import co.bralevo.caribbean.help.Connection;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.MessageError;
import co.bralevo.caribbean.help.Parser;
import co.bralevo.caribbean.help.Services;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.TicketsGanadores;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Built once per fragment; the constructor needs the fragment's activity, context and views to
 * exist already, because init writes to them at once.
 */
public class TicketsGanadoresHandler implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

	public static final String TAG = "TicketGanadores.Handler";
	private JSONObject objDataUser;
	private JSONObject jsDataUser;
	/**
	 * Lottery code to display name, taken from the user's LOTERIA object plus the added "-1" to
	 * "Todas" entry; consultarTicketsGanadores searches it in reverse, from name to code.
	 */
	private JSONObject objLoterias;
	private Activity activity;
	/**
	 * Display names in objLoterias.keys() order; this list backs the filter dialog's adapter.
	 */
	private ArrayList<String> arrLoterias;
	private ListView lvLoterias;
	private EditText txtFiltroLoterias;
	private AlertDialog alert;
	private String[] puntoVenta;
	private String nombreBanca;
	/**
	 * Every ticket from the last successful query, across all dates; printTicket reads this list,
	 * so it is null until a query has succeeded.
	 */
	private List<TicketsGanadores> lstTickets;
	/**
	 * Tickets of the date group being built in procesarConsulta; it is replaced with a new list
	 * each time the date changes, so every popup item keeps its own group.
	 */
	private ArrayList<TicketsGanadores> lsDatos;
	private TicketGanadoresFragment objFragment;

	/**
	 * Written by the query task's background thread with the chosen state code.
	 */
	private String sbEstado = "";

	/**
	 * Codes matched by position to the entries of the nombresestados_array spinner; a spinner
	 * position is used directly as an index here.
	 */
	private String[] sbCodigoEscrutinio;
	/**
	 * Codes matched by position to the vencidos_array spinner entries.
	 */
	private String[] sbCodigoVencido;
	private static final String DATE_INIT = "DatePickerInit";
	private static final String DATE_END  = "DatePickerEnd";
	private String sbMacPrinter;

	public TicketsGanadoresHandler(TicketGanadoresFragment objFragment) {
		this.objFragment = objFragment;
		this.activity = objFragment.getActivity();
		this.init();
	}

	private void init() {
		try {
			this.arrLoterias = new ArrayList<>();
			int posicion = 0;
			// Sets a shared static in Constants to 0 each time this screen is built.
			Constants.TAMAÑO_NORMAL_IMPRESORA = 0;
			SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(this.objFragment.context);
			String decryptedObjDataUser = preferencias.getString("JSON_USER", "");
			objFragment.tvFechaInicio.setText(this.getDateNow());
			objFragment.tvFechaFin.setText(this.getDateNow());
			// JSON_USER must hold valid JSON; if it is empty or malformed, the rest of init is
			// skipped and the catch shows the exception message.
			this.objDataUser = new JSONObject(decryptedObjDataUser);
			this.objLoterias = objDataUser.getJSONObject("LOTERIA");
			// Adds a synthetic "Todas" entry under key "-1", so choosing "Todas" later sends "-1"
			// as the lottery code.
			this.objLoterias.put("-1", "Todas");
			// Only the text before the first "-" of NOMBRE_BANCA is used as the title and printed
			// bank name; with no "-" the whole name is used.
			this.puntoVenta = this.objDataUser.getString("NOMBRE_BANCA").split("-");
			this.nombreBanca = this.puntoVenta[0];
			this.objFragment.setTitleBanca(nombreBanca);
			String decrytedDataJsonPreferences = Utilities.getDataUserPreferences(this.objFragment.context);
			this.jsDataUser = new JSONObject(decrytedDataJsonPreferences);
			this.sbMacPrinter = preferencias.getString("MAC_PRINTER", "");

			// Copies every display name, "Todas" included, into arrLoterias in the order the JSON
			// iterator gives.
			Iterator<String> keys = this.objLoterias.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				String value = objLoterias.getString(key);
				this.arrLoterias.add(value);
			}
			for (int i = 0; i < this.arrLoterias.size(); i++) {
				if (this.arrLoterias.get(i) == "Todas") {
					posicion = i;
				}
			}
			// These two code arrays must have the same length and order as the name arrays given
			// to the adapters below, or a spinner position maps to the wrong code or goes out of
			// bounds.
			this.sbCodigoEscrutinio = activity.getResources()
					.getStringArray(R.array.codigoestados_array);
			this.sbCodigoVencido = activity.getResources().
					getStringArray(R.array.codigos_vencidos_array);
			ArrayAdapter<CharSequence> objAdapterEstadoEscrutinio = ArrayAdapter.createFromResource(
					this.objFragment.context, R.array.nombresestados_array, android.R.layout.simple_spinner_item);
			objAdapterEstadoEscrutinio
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			ArrayAdapter<CharSequence> objAdapterVencido = ArrayAdapter.createFromResource(
					this.objFragment.context, R.array.vencidos_array, android.R.layout.simple_spinner_item);
			objAdapterVencido
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// The lottery picker starts on the "all" label; the query step later looks up that
			// text among the lottery names.
			objFragment.tvLoteriasSpinner.setText(R.string.lblTodos);
			objFragment.spnEstadosEscrutinio.setAdapter(objAdapterEstadoEscrutinio);
			objFragment.spnVencido.setSelection(posicion);
			objFragment.spnVencido.setAdapter(objAdapterVencido);
		} catch (Exception e) {
			Utilities.showAlertDialog(this.objFragment.context, e.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id, so the fragment must register this handler on each of these
		// views.
		switch (v.getId()) {
			case R.id.btnConsultarTickets:
				this.consultarTicketsGanadores();
			break;
			case R.id.btnImprimir:
				this.printTicket();
			break;
			case R.id.tvLoteriasSpinner:
				this.filterLoterias(v);
			break;
			case R.id.ivFechaEnd:
				this.show(DATE_END);
			break;
			case R.id.ivFechaInit:
				this.show(DATE_INIT);
			break;
		}
	}

	/**
	 * Builds a new dialog on every call, with a list of lottery names and a text box that filters
	 * it as the user types.
	 */
	private void filterLoterias(View v) {
		AlertDialog.Builder alertDialog;
		if(Constants.DISPLAY_MONITOR){
			alertDialog = new AlertDialog.Builder(this.objFragment.context, R.style.CustomDialogTheme);
		}else {
			alertDialog = new AlertDialog.Builder(this.objFragment.context);
		}

		// The popup's list and filter box are stored in fields so that the item listener can reach
		// them.
		View popupView = this.objFragment.getLayoutInflater(null).inflate(R.layout.popup_filtro_loterias_tickets_ganadores, null);
		this.lvLoterias = (ListView) popupView.findViewById(R.id.lvLoterias);
		this.txtFiltroLoterias = (EditText) popupView.findViewById(R.id.txtFiltroLoterias);
		alertDialog.setView(popupView);

		final ArrayAdapter  arrayAdapter = new ArrayAdapter<String>(this.objFragment.context,
				android.R.layout.simple_list_item_1, this.arrLoterias);

		this.lvLoterias.setAdapter(arrayAdapter);

		this.txtFiltroLoterias.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filtering runs on the adapter's own filter, so positions in the list refer to
				// the filtered items, not to arrLoterias.
				arrayAdapter.getFilter().filter(s);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		this.lvLoterias.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// getItem returns the item at the filtered position, so the label shows exactly
				// the name the user tapped.
				objFragment.tvLoteriasSpinner.setText((String)arrayAdapter.getItem(i));
				Utilities.hideSoftInput(objFragment.getActivity(), txtFiltroLoterias);
				alert.dismiss();
			}
		});
		// The dialog cannot be cancelled, so picking an item is the only way the click listener
		// closes it.
		this.alert = alertDialog.create();
		this.alert.setCancelable(false);
		this.alert.show();

	}

	/**
	 * The tag passed here comes back through view.getTag() in onDateSet and decides which field is
	 * set.
	 */
	private void show(String DATE_TAG) {
		Calendar now           = Calendar.getInstance();
		Calendar notGreaterDay = Calendar.getInstance();
		DatePickerDialog dpd = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		// Dates can be picked from seven days ago through today; both bounds come from the current
		// device clock.
		dpd.setMaxDate(now);
		notGreaterDay.add(Calendar.DATE, - 7);
		dpd.setMinDate(notGreaterDay);

		dpd.show(this.objFragment.fragment, DATE_TAG);
	}

	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
		String tag = view.getTag();
		// The picker's month is zero-based, so January arrives as 0 and is written as 1; neither
		// month nor day is zero-padded.
		int month  = monthOfYear + 1;

		if(tag.equals(DATE_INIT)) {
			objFragment.tvFechaInicio.setText(year + "-" + month + "-" + dayOfMonth);
		} else {
			objFragment.tvFechaFin.setText(year + "-" + month + "-" + dayOfMonth);
		}
	}
	/**
	 * Validates the date range, maps the chosen names to codes and starts the query task; the task
	 * runs only if the range is valid.
	 */
	public void consultarTicketsGanadores() {
		try {
			String decrytedDataJsonPreferences = Utilities.getDataUserPreferences(this.objFragment.context);
			this.jsDataUser = new JSONObject(decrytedDataJsonPreferences);
			String sbFechaInicio = this.objFragment.tvFechaInicio.getText().toString();
			String sbFechaFin = this.objFragment.tvFechaFin.getText().toString();
			boolean isValid = false;
			String sbCodigoLoteria = "";

			// Both fields are parsed before the empty check, so an empty or malformed date throws
			// here and ends in the log call of the catch, not in a field error.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date sDateInicio = sdf.parse(sbFechaInicio);
			Date sDateFin = sdf.parse(sbFechaFin);

			if(!Utilities.isEmpty(sbFechaInicio) && !Utilities.isEmpty(sbFechaFin)) {
				// Equal dates are accepted, so a single-day query is valid; a start date after the
				// end date shows a snackbar and sends nothing.
				if(sDateInicio.compareTo(sDateFin) <= 0) {
					isValid = true;
				} else {
					Snackbar.make(this.objFragment.getView(), "Rango de Fechas Invalido.", Snackbar.LENGTH_SHORT)
							.show();
				}
			} else {
				this.objFragment.tvFechaInicio.setError(this.objFragment.getString(R.string.msj_campo_requerido));
			}

			String sbLoterias = this.objFragment.tvLoteriasSpinner.getText().toString();
			int estado = this.objFragment.spnEstadosEscrutinio.getSelectedItemPosition();
			// The selected position indexes the parallel code array; for example, position 2 sends
			// sbCodigoEscrutinio[2].
			String sbCodigoEstado = this.sbCodigoEscrutinio[estado];
			int vencido = this.objFragment.spnVencido.getSelectedItemPosition();
			String sbVencido = this.sbCodigoVencido[vencido];
			// Finds the key whose name equals the label text; if no name matches, the empty code
			// is sent.
			Iterator<String> keys = objLoterias.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				String value = objLoterias.getString(key);
				if (value.equals(sbLoterias)) {
					sbCodigoLoteria = key;
					break;
				}
			}
			if (isValid) {
				// The order of these five arguments is the order doInBackground reads params[0] to
				// params[4].
				new ConsultarTicketsGanadoresAsyncTask().execute(sbFechaInicio,
						sbFechaFin, sbCodigoLoteria, sbCodigoEstado, sbVencido);
			}
		} catch (Exception e) {
			Log.e(TAG, "Error en ConsultarTicketsGanadoresAsyncTask(), ERROR => " + e.toString());
		}
	}
	/**
	 * Sends the query off the UI thread and returns either the server's reply or the exception it
	 * hit, never throwing.
	 */
	private class ConsultarTicketsGanadoresAsyncTask extends AsyncTask<String, Void, Object> {

		public String sbFechaInicio;
		public String sbFechaFin;
		public String sbLoterias;
		public String sbVencido;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Utilities.showMessageProgress(activity, activity.getString(R.string.load_searching_ticket));
				}
			});
		}

		@Override
		protected Object doInBackground(String... params) {
			try {
				System.out.println("doInBackground > ConsultarTicketsGanadoresAsyncTask >>> ");
				Connection conn = new Connection(objFragment.context);
				System.out.println("conexion >>> ");
				System.out.println(conn);
				// The position in params fixes each value: start date, end date, lottery code,
				// state code, expired code.
				this.sbFechaInicio = params[0];
				this.sbFechaFin = params[1];
				this.sbLoterias = params[2];
				sbEstado = params[3];
				this.sbVencido = params[4];
				System.out.println("sbFecha " + this.sbFechaInicio);
				System.out.println("sbLoterias " + this.sbLoterias);
				// The request is the service id and a record separator, then user code, session
				// id, start, end, lottery, state and expired, joined by the field separator.
				String sbPeticion = Services.CONSULTAR_TICKETS_GANADORES + Constants.SEPARADOR_REGISTRO;
				sbPeticion += jsDataUser.getString("CODIGO_USUARIO");
				sbPeticion += Constants.SEPARADOR_CAMPO;
				sbPeticion += jsDataUser.getString("ID_SESSION");
				sbPeticion += Constants.SEPARADOR_CAMPO;
				sbPeticion += this.sbFechaInicio;
				sbPeticion += Constants.SEPARADOR_CAMPO;
				sbPeticion += this.sbFechaFin;
				sbPeticion += Constants.SEPARADOR_CAMPO;
				sbPeticion += sbLoterias;
				sbPeticion += Constants.SEPARADOR_CAMPO;
				sbPeticion += sbEstado;
				sbPeticion += Constants.SEPARADOR_CAMPO;
				sbPeticion += sbVencido;
				return conn.sendTransaction(sbPeticion);
			} catch (Exception ex) {
				// Returning the exception lets onPostExecute show it on the UI thread instead of
				// ending the task in failure.
				return ex;
			}
		}

		@Override
		protected void onPostExecute(Object response){
			try {
				System.out.println("onPostExecute >> " );
				System.out.println(response);
				// Closes the progress message opened in onPreExecute before any alert is shown.
				Utilities.dismiss();
				// A non-empty message means the reply, or the exception object, counts as an
				// error; only an empty message lets the text be parsed.
				String sErrorMesage = MessageError.validateTypeError(response);
				System.out.println(sErrorMesage);
				if (!Utilities.isEmpty(sErrorMesage)) {
					Utilities.showAlertDialog(objFragment.context, sErrorMesage);
				} else {
					// sbLoterias is the lottery code sent, not the name shown.
					procesarConsulta(response.toString(), this.sbLoterias);
				}
			} catch (Exception e) {
				Utilities.showAlertDialog(objFragment.context, e.getMessage());
			}
		}
	}
	/**
	 * Formats Utilities.getFechaActual() as text to fill the two date fields when the screen
	 * opens.
	 */
	private String getDateNow() throws Exception{
		Calendar c = Calendar.getInstance();
		c.setTime(Utilities.getFechaActual());
		c.add(Calendar.DAY_OF_YEAR, 0);
		System.out.println("calendar >>>" + c.getTime());
		Date actualDate = c.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd");
		String startDate = sdf.format(actualDate);
		System.out.println("Start Date "+ startDate );
		return startDate;
	}

	/**
	 * Procesa la respuesta de la consulta y agrupa los tickets por fecha.
	 */
	private void procesarConsulta(String response, String codigoLoteria)
			throws AppException {
		try {
			MessageError objMessageError = new MessageError(response);
			String sbFecha = null;
			Parser parseRegistro;
			Parser detalleRegistro;
			double total = 0.0;

			// Only a reply that MessageError judges successful is parsed; otherwise its
			// description is shown and the result area is cleared and hidden.
			if (objMessageError.esExitosa()) {
				parseRegistro = new Parser(response,
						Constants.SEPARADOR_REGISTRO);
				// The first record is skipped; ticket records start from the second token.
				parseRegistro.nextString();
				
				this.lstTickets = new ArrayList<TicketsGanadores>();
				this.lsDatos = new ArrayList<TicketsGanadores>();
				// Old items are removed before a new query's items are added, so results never
				// pile up across queries.
				objFragment.linearTickets.removeAllViews();
				final String RESUMEN_TOTAL_LINEA_SUMA_VALOR_PREMIO = "E";
				String estado = "";
				while (parseRegistro.hasMoreTokens()) {
					final String sRegistro = parseRegistro.nextString();
					TicketsGanadores t = new TicketsGanadores();
					detalleRegistro = new Parser(sRegistro,
							Constants.SEPARADOR_CAMPO);
					// Drops the first two characters of the first field; a field shorter than two
					// characters throws and is reported by the catch.
					t.setConsecutivo(detalleRegistro.nextString().substring(2));
					t.setLoteria(detalleRegistro.nextString());
					double valorpremio = Double.parseDouble(detalleRegistro.nextString().trim());
					t.setValorpremio(String.valueOf(valorpremio));
					estado = detalleRegistro.nextString();
					// State "E" is displayed as "NP"; any other state is shown unchanged, followed
					// by " / " and the next field.
					if (estado.equals(RESUMEN_TOTAL_LINEA_SUMA_VALOR_PREMIO)) {
						estado = "NP";
					}
					t.setEstado(
							estado + " / " + detalleRegistro.nextString());

					String fecha = detalleRegistro.nextString();
					t.setFecha(fecha);
					// Tickets are grouped by runs of equal dates, in reply order. For example,
					// dates A, A, B with prizes 10, 20 and 5 give item A with total 30 and item B
					// with total 5.
					if (sbFecha == null) {
						this.lsDatos.add(t);
						this.lstTickets.add(t);
						sbFecha = fecha;
						total = valorpremio;
					} else if(sbFecha.equals(fecha)){
						this.lsDatos.add(t);
						this.lstTickets.add(t);
						total = total + valorpremio;
					} else{
						ConsultaTicketsPopupItem item = new ConsultaTicketsPopupItem(this.objFragment.context);
						item.setItemValues(this.nombreBanca, sbFecha, "RD$" + Utilities.formatDoubleDosDecimales(total,2), this.lsDatos);
						objFragment.linearTickets.addView(item);

						this.lsDatos = new ArrayList<TicketsGanadores>();
						this.lsDatos.add(t);
						this.lstTickets.add(t);

						total = 0.0;
						total = total + valorpremio;
						sbFecha = fecha;
					}

					// After the last record the open group is added too, since no later date
					// change would close it.
					if(!parseRegistro.hasMoreTokens()) {
						ConsultaTicketsPopupItem item = new ConsultaTicketsPopupItem(this.objFragment.context);
						item.setItemValues(this.nombreBanca, fecha, "RD$" + Utilities.formatDoubleDosDecimales(total,2), this.lsDatos);
						objFragment.linearTickets.addView(item);
					}
				}

				// The card is shown even when the reply has no ticket records; the list is then
				// simply empty.
				objFragment.cvTicketGanadores.setVisibility(View.VISIBLE);

			} else {
				Utilities.showAlertDialog(objFragment.context, objMessageError.sbDescripcion);
				objFragment.linearTickets.removeAllViews();
				objFragment.cvTicketGanadores.setVisibility(View.GONE);
			}
		} catch (Exception e){
			Utilities.showAlertDialog(objFragment.context, e.getMessage());
		}
	}

	/**
	 * Rebuilds printable text from lstTickets, with a header and total for each run of equal
	 * dates, then prints it in the background; running it before any query throws and shows the
	 * message in an alert.
	 */
	private void printTicket() {
		try {
			SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(this.objFragment.context);
			String decryptedObjDataUser = preferencias.getString("JSON_USER", "");
			JSONObject datosUsuario = new JSONObject(decryptedObjDataUser);
			// ENCABEZADO_2 from the stored user JSON is printed under the title; a missing key
			// throws and aborts printing.
			String font = datosUsuario.getString("ENCABEZADO_2");

			String bold = BluetoothUtilPrinter.fontNormal(this.objFragment.getString(R.string.print_title_tikects_ganadores));
			String sTextoImprimir = BluetoothUtilPrinter.center(bold) + "\n";
			font = BluetoothUtilPrinter.fontNormal(font);
			font = BluetoothUtilPrinter.left(font);
			sTextoImprimir += font + "\n\n";

			String sbFecha = null;
			double total = 0.0;

			for (int i = 0;	i < this.lstTickets.size(); i++) {
				TicketsGanadores objTicketGanador = this.lstTickets.get(i);
				String sbFParam = objTicketGanador.getFecha();

				String ticket = objTicketGanador.getConsecutivo();
				String loterias = objTicketGanador.getLoteria();
				String codEstado = objTicketGanador.getEstado();
				String valorEstado = objTicketGanador.getValorpremio();


				// Each %-5s or %-9s only pads to that minimum width and never cuts, so long values
				// push the following columns to the right.
				String sFText = String.format("%-5s", ticket) + String.format("%-5s", loterias)
						+ String.format("%-9s", codEstado) + String.format("%-5s", "RD$" + valorEstado)
						+ "\n";

				if (sbFecha == null) {
					// The first ticket opens the first group; its header is written first and its
					// prize starts the total.
					total = Double.parseDouble(valorEstado);

					sTextoImprimir = this.postCreateCabecera(sbFParam, sTextoImprimir);
					sTextoImprimir += sFText;
					// This check adds the total line when the list has only one ticket, because no
					// later pass would write it.
					if (i + 1 >= this.lstTickets.size()) {
						sTextoImprimir += "            TOTAL: RD$" + total + "\n";
					}

				} else if (sbFecha.equals(sbFParam)) {
					// The same date adds to the running total; for prizes 10.0 and 20.0 the total
					// line reads "TOTAL: RD$30.0", the default text of a double.
					total = total + Double.parseDouble(valorEstado);
					sTextoImprimir += sFText;
					// Linea de totales al terminar el ultimo grupo
					if (i + 1 >= this.lstTickets.size()) {
						sTextoImprimir += "            TOTAL: RD$" + total + "\n";
					}

				} else {
					// A date change prints the previous group's total and a separator before the
					// new group's header.
					sTextoImprimir += "            TOTAL: RD$" + total + "\n";
					sTextoImprimir += "------------------------------" + "\n";

					sTextoImprimir = this.postCreateCabecera(sbFParam, sTextoImprimir);
					sTextoImprimir += sFText;

					total = Double.parseDouble(valorEstado);
					if (i + 1 >= this.lstTickets.size()) {
						sTextoImprimir += "            TOTAL: RD$" + total + "\n";
					}

				}
				// Stores this ticket's date so the next pass can compare against it.
				sbFecha = sbFParam;

			}
			// The closing separator is always added, even when lstTickets is empty and only the
			// title and header text are printed.
			sTextoImprimir += "------------------------------" + "\n" + "\n";
			new ImprimirAsyncTask().execute(sTextoImprimir);
		} catch (Exception e){
			AppException.getException(e);
			Utilities.showAlertDialog(this.objFragment.context, e.getMessage());
		}
	}

	/**
	 * Appends "fecha" and the date, then one bold column-header line; the nested calls put
	 * consecutivo, lottery, state/expired and prize in that order, and the prize text ends with a
	 * newline.
	 */
	private String postCreateCabecera(String sbFParam, String sTextoImprimir) {
		// IMPRIME CABECERA
		String txtCabecera = BluetoothUtilPrinter.bold(this.objFragment.getString(R.string.print_fecha));
		sTextoImprimir += txtCabecera + " " + sbFParam + "\n";
		String valorNumero = BluetoothUtilPrinter.bold(this.objFragment.getString(R.string.print_premio) + "\n");
		String valorJugadas = BluetoothUtilPrinter.bold(this.objFragment.getString(R.string.print_estado_vencido) + "  " + valorNumero);
		String packetValue = BluetoothUtilPrinter.bold(this.objFragment.getString(R.string.print_loteria) + "  " + valorJugadas);
		txtCabecera = BluetoothUtilPrinter.bold(this.objFragment.getString(R.string.print_consecutivo) + " " + packetValue);
		sTextoImprimir += txtCabecera;
		return sTextoImprimir;
	}


	/**
	 * Runs the printing call on a background thread; a null result means success and an exception
	 * result is shown in an alert.
	 */
	private class ImprimirAsyncTask extends AsyncTask<String, Void, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Utilities.showMessageProgress(activity, activity.getString(R.string.load_print));
				}
			});
		}

		@Override
		protected Object doInBackground(String... params) {
			try {
				// The whole text built by printTicket goes in as params[0].
				Utilities.ImpresionGeneral(objFragment.context, params[0], "", true);
				return null;
			} catch (Exception ex) {
				AppException.getException(ex);
				return ex;
			}
		}

		@Override
		protected void onPostExecute(Object response){
			try {
				Utilities.dismiss();
				// Success returns null, so an alert appears only when doInBackground caught an
				// exception.
				if (response instanceof Exception) {
					Utilities.showAlertDialog(objFragment.context, ((Exception) response).getMessage());
				}
			} catch (Exception e) {
				Utilities.showAlertDialog(objFragment.context, e.getMessage());
				AppException.getException(e);
				Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

}
