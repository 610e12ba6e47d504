/*
 * Displays a list of Loteria results as RecyclerView rows showing each name and result. The row
 * layout is chosen by Constants.DISPLAY_MONITOR when each holder is created. onBindViewHolder
 * passes the element at the position to the holder, and the holder passes taps to the listener
 * kept in a static field.
 */
package co.bralevo.caribbean.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.objects.Loteria;

import java.util.List;

public class ResultadosLoteriasAdapter extends RecyclerView.Adapter<ResultadosLoteriasAdapter.ViewHolder> {

private Context mContext;

private List<Loteria> mResultados;

public ResultadosLoteriasAdapter(Context context, List<Loteria> resultados) {
        mContext = context;
        mResultados = resultados;
        }


public static interface OnItemClickListener {
    void onItemClick(ViewHolder item, int position);
}

    /**
     * Static, so all instances of this adapter share one listener, and the last
     * setOnItemClickListener call on any of them wins.
     */
    private static OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(ResultadosLoteriasAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

@Override
public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Both layouts must define tvNombreLoteria and tvResultado, since the holder binds its views
    // by those ids.
    if(Constants.DISPLAY_MONITOR) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resultados_loterias_larger, parent, false), this);
    } else {
        return new ResultadosLoteriasAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resultados_loterias, parent, false), this);
    }
}

@Override
public void onBindViewHolder(ViewHolder holder, int position) {
        Loteria loteria = mResultados.get(position);
        holder.bindData(loteria);
        }

/**
 * Returns the adapter's own list reference, not a copy.
 */
public List<Loteria> getAllResultados() {
        return mResultados;
        }


@Override
public int getItemCount() {
        return mResultados.size();
        }

public class ViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {

    private ResultadosLoteriasAdapter parent;

    public TextView tvNombreLoteria;
    public TextView tvResultado;

    public ViewHolder(View itemView, ResultadosLoteriasAdapter parent) {
        super(itemView);

        tvNombreLoteria = itemView.findViewById(R.id.tvNombreLoteria);
        tvResultado = itemView.findViewById(R.id.tvResultado);

        this.parent = parent;
        itemView.setOnClickListener(this);
    }


    public void bindData(Loteria loteria) {

        tvNombreLoteria.setText(loteria.getNombre());
        tvResultado.setText(loteria.getResultado());

    }


    /**
     * Nothing happens while the listener is unset. The position passed is getPosition(), the
     * holder's last laid-out position.
     */
    public void onClick(View v) {
        ResultadosLoteriasAdapter.OnItemClickListener listener = parent.getOnItemClickListener();
        if (listener != null) {
            listener.onItemClick(this,  getPosition());
        }

    }
}

        }
