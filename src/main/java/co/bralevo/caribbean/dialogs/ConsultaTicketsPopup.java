/*
 * Shows a dialog listing winning tickets under a date, one row per ticket, with a print button
 * whose click handler comes from the caller. setListener and setValues must both be called before
 * the dialog is shown. onStart reads the stored list and listener to build the rows each time,
 * clearing old ones first. The Accept button dismisses the dialog.
 */
package co.bralevo.caribbean.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.objects.TicketsGanadores;

import java.util.ArrayList;
import java.util.List;

public class ConsultaTicketsPopup extends DialogFragment
{
	public static final String TAG = "ConsultaTickets.Popup";
	public View.OnClickListener listener;
	public Button btnImprimir;
	public LinearLayout linearTickets;
	public View view;
	public String sbLoteria;
	public String sbValorApostado;
	public String sbValorPremio;
	public String sbEstado;
	public String sbFecha;
	public TextView tvFecha;
	public List<TicketsGanadores> lstTickets;
	
	public void onCreate(Bundle savedInstanceState)
	{
		// Inflated before super.onCreate so init can bind the views and onCreateDialog can pass
		// the view to setView.
		view = getLayoutInflater(savedInstanceState).inflate(R.layout.popup_consultas_tickets, null);
		init();
		super.onCreate(savedInstanceState);
	}
	
	public void setListener(View.OnClickListener listener)
	{
		this.listener = listener;
	}
	
	public void init()
	{
		btnImprimir = (Button) view.findViewById(R.id.btnImprimir);
		tvFecha = (TextView) view.findViewById(R.id.tvFecha);
		linearTickets = (LinearLayout) view.findViewById(R.id.linearTickets);
	}
	
	/**
	 * Only stores the values; onStart uses the date and the ticket list to build the rows.
	 */
	public void setValues(String sbFecha, String sbLoteria, String sbValorApostado, String sbValorPremio, String sbEstado, List<TicketsGanadores> lstTickets)
	{
		this.sbFecha = sbFecha;
		this.sbLoteria = sbLoteria;
		this.sbValorApostado = sbValorApostado;
		this.sbValorPremio = sbValorPremio;
		this.sbEstado = sbEstado;
		this.lstTickets = lstTickets;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder objBuilder = new AlertDialog.Builder(getContext());
		objBuilder.setView(view);
		objBuilder.setPositiveButton(getResources().getString(R.string.btn_aceptar), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dismiss();
			}
		});
		
		return objBuilder.create();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		tvFecha.setText(sbFecha);
		linearTickets.removeAllViews();
		
		// Each row gets its date and prize from the ticket, plus its own one-element list.
		// subList(i, i + 1) holds just ticket i, and it is copied into a new ArrayList for the
		// row's adapter.
		for(int i = 0; i < lstTickets.size(); i++)
		{
			String sbLoteria = lstTickets.get(i).getLoteria();
			String nuValorApostado = lstTickets.get(i).getConsecutivo();
			String nuValorPremio = lstTickets.get(i).getValorpremio();
			String sbEstado = lstTickets.get(i).getEstado();
			
			Log.d(TAG, "sbLoteria: " + sbLoteria);
			Log.d(TAG, "nuValorApostado: " + nuValorApostado);
			Log.d(TAG, "nuValorPremio: " + nuValorPremio);
			Log.d(TAG, "sbEstado: " + sbEstado);
			
			ConsultaTicketsPopupItem consultaTicketsPopupItem = new ConsultaTicketsPopupItem(getContext());
			consultaTicketsPopupItem.setItemValues(nuValorApostado, lstTickets.get(i).getFecha(), nuValorPremio, new ArrayList<>(lstTickets.subList(i, i + 1)));
			linearTickets.addView(consultaTicketsPopupItem);
			
			// The print button gets the listener only when at least one ticket exists. Setting it
			// again on each pass has the same effect as setting it once.
			btnImprimir.setOnClickListener(listener);
		}
	}
}
