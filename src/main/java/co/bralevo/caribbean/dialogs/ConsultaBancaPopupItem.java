/*
 * A single bet row for the receipt popup. The constructor inflates popup_consultas_bancas_item
 * into this frame and finds its three text views. setItemValues then fills in the number, product
 * and amount.
 */
package co.bralevo.caribbean.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.bralevo.caribbean.R;

public class ConsultaBancaPopupItem extends FrameLayout
{
	public TextView tvNumero;
	public TextView tvModalidad;
	public TextView tvValor;

	public ConsultaBancaPopupItem(Context context)
	{
		super(context);
		// Inflating with this as the root attaches the layout as a child, which is what lets the
		// findViewById calls below find the row's views.
		View.inflate(context, R.layout.popup_consultas_bancas_item, this);
		
		tvNumero = (TextView) findViewById(R.id.tvNumero);
		tvModalidad = (TextView) findViewById(R.id.tvModalidad);
		tvValor = (TextView) findViewById(R.id.tvValor);
	}
	
	public void setItemValues(String sbNumero, String sbModalidad, String sbValor)
	{
		tvNumero.setText(sbNumero);
		tvModalidad.setText(sbModalidad);
		tvValor.setText(sbValor);
	}
}
