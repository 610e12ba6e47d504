/*
 * Shows a read-only receipt for a set of bets: code, date, time, a lotteries text, and one row per
 * bet with its number, product and amount. The caller supplies the data with setValues before the
 * dialog is shown. onStart fills the views each time and closes the dialog when no bets were
 * supplied, as happens with an instance restored by the framework. The single Accept button simply
 * dismisses it.
 */
package co.bralevo.caribbean.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.objects.Banca;

import java.util.List;

public class ConsultaBancaPopup extends DialogFragment
{
	public static final String TAG = "ConsultaBanca.Popup";
	public LinearLayout linearNumApostados;
	public List<Banca> lstNumApostados;
	public String sbCodigo;
	public String sbFecha;
	public String sbHora;
	public String sbLoterias;
	public String sbSerie;
	public String sbConsecutivo;
	public TextView tvCodigo;
	public TextView tvFecha;
	public TextView tvHora;
	public TextView tvLoterias;
	public TextView tvSerie;
	public TextView tvConsecutivo;
	public View view;
	
	public void onCreate(Bundle savedInstanceState)
	{
		// The layout is inflated before super.onCreate so that init can bind the views.
		// onCreateDialog, which runs later, then has the view ready for setView.
		view = getLayoutInflater(savedInstanceState).inflate(R.layout.popup_consultas_banca, null);
		init();
		super.onCreate(savedInstanceState);
	}
	
	public void init()
	{
		tvCodigo = (TextView) view.findViewById(R.id.tvCodigoRecibo);
		tvFecha = (TextView) view.findViewById(R.id.tvFecha);
		tvHora = (TextView) view.findViewById(R.id.tvHora);
		tvLoterias = (TextView) view.findViewById(R.id.tvConsecutivo);
		linearNumApostados = (LinearLayout) view.findViewById(R.id.linearNumApostados);
	}
	
	/**
	 * Only stores the values; nothing reaches the views until onStart. It must be called before
	 * the dialog is shown, or onStart closes it.
	 */
	public void setValues(String sbCodigo, String sbFecha, String sbHora, String sbLoterias, List<Banca> lstNumApostados)
	{
		this.sbCodigo = sbCodigo;
		this.sbFecha = sbFecha;
		this.sbHora = sbHora;
		this.sbLoterias = sbLoterias;
		this.lstNumApostados = lstNumApostados;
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
		
		// A null list means setValues was never called on this instance, so it has nothing to
		// show.
		if(lstNumApostados == null)
		{
			dismiss();
			return;
		}
		
		tvCodigo.setText(sbCodigo);
		tvFecha.setText(sbFecha);
		tvHora.setText(sbHora);
		tvLoterias.setText(sbLoterias);
		
		// Existing rows are cleared first, so a second onStart (for example after returning to the
		// screen) does not duplicate them.
		linearNumApostados.removeAllViews();
		for(int i = 0; i < lstNumApostados.size(); i++)
		{
			Log.d(TAG, "Se ha encontrado un número");
			
			String sbNumero = lstNumApostados.get(i).getNumero();
			String sbModalidad = lstNumApostados.get(i).getProducto();
			String sbValor = lstNumApostados.get(i).getValor();
			
			Log.d(TAG, "sbNumero: " + sbNumero);
			Log.d(TAG, "sbModalidad: " + sbModalidad);
			Log.d(TAG, "sbValor: " + sbValor);
			
			ConsultaBancaPopupItem consultaBancaPopupItem = new ConsultaBancaPopupItem(getContext());
			consultaBancaPopupItem.setItemValues(sbNumero, sbModalidad, sbValor);
			linearNumApostados.addView(consultaBancaPopupItem);
		}
	}
}
