/*
 * A view for a single ticket's entry in the ticket popup. The constructor inflates
 * popup_consultas_tickets_item into this frame, binds its labels and gives the list a vertical
 * LinearLayoutManager. setItemValues then fills the fixed labels, the date and the total prize,
 * and attaches an adapter over the ticket data.
 */
package co.bralevo.caribbean.dialogs;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.adapters.TicketsGanadoresAdapter;
import co.bralevo.caribbean.objects.TicketsGanadores;

import java.util.ArrayList;

public class ConsultaTicketsPopupItem extends FrameLayout {
    public TextView lblTitleConsecutivo, lblTitleFecha, lblTitleLoterias, lblTitlePremio, lblTitleEstadoVencido, lblTitleTotalPremio, lblTitleTotal;
    public RecyclerView lvRecyclerView;

    public ConsultaTicketsPopupItem(Context context) {
        super(context);
        View.inflate(context, R.layout.popup_consultas_tickets_item, this);

        lblTitleConsecutivo = (TextView) findViewById(R.id.lblTitleConsecutivo);
        lblTitleFecha = (TextView) findViewById(R.id.lblTitleFecha);
        lblTitleLoterias = (TextView) findViewById(R.id.lblTitleLoterias);
        lblTitlePremio = (TextView) findViewById(R.id.lblTitlePremio);
        lblTitleEstadoVencido = (TextView) findViewById(R.id.lblTitleEstadoVencido);
        lblTitleTotalPremio = (TextView) findViewById(R.id.lblTitleTotalPremio);
        lblTitleTotal = (TextView) findViewById(R.id.lblTitleTotal);
        lvRecyclerView = (RecyclerView) findViewById(R.id.list_view);
        // The layout manager is attached here, once, so the adapter set in setItemValues can lay
        // out its items.
        lvRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * The fixed titles come from string resources, while the date and prize come from the
     * arguments. The list shows whatever tickets dataSet holds; ConsultaTicketsPopup passes
     * exactly one.
     */
    public void setItemValues(String sbConsecutivo, String sbFecha, String valorPremio, ArrayList<TicketsGanadores> dataSet) {
        lblTitleLoterias.setText(R.string.tittle_loteria_abreviado);
        lblTitlePremio.setText(R.string.lblTitleVlPremio);
        lblTitleEstadoVencido.setText(R.string.lblEstadoVencido);
        lblTitleTotal.setText(R.string.premiostotal);
        lblTitleTotalPremio.setText(valorPremio);

        TicketsGanadoresAdapter adapter = new TicketsGanadoresAdapter(dataSet);
        lvRecyclerView.setAdapter(adapter);
        lblTitleFecha.setText(sbFecha);
    }
}
