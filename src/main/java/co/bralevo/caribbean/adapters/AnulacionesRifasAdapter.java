/*
 * Shows raffle sales in a RecyclerView, one row per AnularRifas with its time and the last four
 * characters of its consecutive number. Each row holder forwards clicks on its annul button to the
 * listener set on the adapter, passing the holder, its adapter position and the clicked view's id.
 * The list and context are supplied through the anulacionesRifasAdapter method rather than a
 * constructor, so that method has to run before the RecyclerView asks for items.
 */
package co.bralevo.caribbean.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.handlers.VentasRifasHandler;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.objects.AnularRifas;

import java.util.List;

import org.json.JSONException;

public class AnulacionesRifasAdapter extends RecyclerView.Adapter<AnulacionesRifasAdapter.ViewHolder> {


    public ViewHolder itemAnterior;
    public TextView tv_title_rifas;
    public View vAnterior;
    public int anterior = -1;
    private Context mContext;
    private List<AnularRifas> mCards;
    private OnItemClickListener onItemClickListener;
    private VentasRifasHandler ventasRifasHandler;

    /**
     * A plain method, not a constructor. getItemCount and onBindViewHolder read mCards, which
     * stays null until this is called. The list is kept by reference, so later changes to it show
     * after a notify call.
     */
    public void anulacionesRifasAdapter(Context mContext, List<AnularRifas> list) {
        this.mContext = mContext;
        this.mCards = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(mInflater.inflate(R.layout.item_anulaciones_rifas, parent, false), this);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AnularRifas obj = mCards.get(position);
        // bindData declares JSONException, so it is rethrown unchecked to fit onBindViewHolder's
        // signature.
        try {
            holder.bindData(obj);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getItemCount() {
        return mCards.size();
    }


    public void setOnItemClickListener(OnItemClickListener argOnItemClickListener) {
        onItemClickListener = argOnItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /**
     * Interfaz para el click del RecycleView
     */
    public interface OnItemClickListener {
        void onItemClick(ViewHolder holder, int position, int id_boton);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvHoraRifas, tvConsecutivoRifas;
        ImageButton btnAnularRifas;
        private AnulacionesRifasAdapter parent;

        public ViewHolder(View view, AnulacionesRifasAdapter argParent) {
            super(view);
            tvHoraRifas = view.findViewById(R.id.tvHoraRifas);
            tvConsecutivoRifas = view.findViewById(R.id.tvConsecutivoRifas);

            btnAnularRifas = view.findViewById(R.id.btnAnularRifas);

            // Monitor builds show a different icon on the same button.
            if (Constants.DISPLAY_MONITOR) {
                btnAnularRifas.setImageResource(R.drawable.ic_grupo_d2);
            }


            btnAnularRifas.setOnClickListener(this);

            parent = argParent;
        }

        /**
         * Datos quem entran a la lista de rifas
         *
         * @param obj datos ingresados
         */
        public void bindData(AnularRifas obj) throws JSONException {
            tvHoraRifas.setText(obj.getSbHora());
            // Keeps only the last four characters, e.g. a consecutive of 00012345 shows as **2345.
            // A value shorter than four characters makes substring throw.
            tvConsecutivoRifas.setText("**" + obj.getSbConsecutivo().substring(obj.getSbConsecutivo().length() - 4));
        }

        @Override
        public void onClick(View view) {

            System.out.println(view.getId()+"<===========SOY EL ID");

            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
            // removed; the listener receives that value as is.
            int position = getAdapterPosition();
            OnItemClickListener clickListener = parent.getOnItemClickListener();
            if (null != clickListener) {
                // The view id tells the listener which control was pressed; btnAnularRifas is the
                // only view wired to this handler.
                clickListener.onItemClick(this, position, view.getId());
            }
        }
    }
}
