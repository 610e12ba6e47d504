/*
 * Shows a list of Loteria results in a RecyclerView, with one row per element giving its name,
 * result and closing time. onCreateViewHolder picks one of two row layouts from
 * Constants.DISPLAY_MONITOR, and onBindViewHolder hands the element at the position to the holder.
 * Each holder forwards row taps to the click listener shared by the whole class. The list is
 * stored by reference, not copied.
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

public class ResultadosChanceAdapter extends RecyclerView.Adapter<ResultadosChanceAdapter.ViewHolder> {

    private Context mContext;

    private List<Loteria> mResultados;

    public ResultadosChanceAdapter(Context context, List<Loteria> resultados) {
        mContext = context;
        mResultados = resultados;
    }


    public static interface OnItemClickListener {
        void onItemClick(ViewHolder item, int position);
    }

    /**
     * Static, so every instance of this adapter shares one listener. Setting it on one adapter
     * replaces it for all of them, and it outlives the adapter that set it.
     */
    private static OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(ResultadosChanceAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public ResultadosChanceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // The flag is read each time a holder is created, and viewType is ignored. Both layouts must
      // contain the three ids the holder looks up, or bindData fails on a null view.
      if(Constants.DISPLAY_MONITOR) {
          return new ResultadosChanceAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resultados_chance_large, parent, false), this);
      } else {
            return new ResultadosChanceAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resultados_chance, parent, false), this);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Loteria loteria = mResultados.get(position);
        holder.bindData(loteria);
    }

    /**
     * Returns the same list the adapter displays, so edits made through it change what the next
     * bind shows.
     */
    public List<Loteria> getAllResultados() {
        return mResultados;
    }


    @Override
    public int getItemCount() {
        return mResultados.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener  {

        private ResultadosChanceAdapter parent;

        public TextView tvNombreLoteria;
        public TextView tvResultado;
        public TextView tvHoraCierre;

        public ViewHolder(View itemView, ResultadosChanceAdapter parent) {
        super(itemView);

        tvNombreLoteria = itemView.findViewById(R.id.tvNombreLoteria);
        tvResultado = itemView.findViewById(R.id.tvResultado);
        tvHoraCierre = itemView.findViewById(R.id.tvHoraCierre);

        this.parent = parent;
        itemView.setOnClickListener(this);
    }


    public void bindData(Loteria loteria) {

        tvNombreLoteria.setText(loteria.getNombre());
        tvResultado.setText(loteria.getResultado());
        tvHoraCierre.setText(loteria.getHoraCierre());

    }


        /**
         * Taps are ignored while no listener is set. getPosition() reports the holder's position
         * from its last layout, which can lag the adapter position while changes are pending.
         */
        public void onClick(View v) {
            OnItemClickListener listener = parent.getOnItemClickListener();
            if (listener != null) {
                listener.onItemClick(this,  getPosition());
            }

        }
}




}
