/*
 * Lists CuadreCajaTicketVirtual entries, binding each one to a row of up to four text fields. The
 * adapter reads the list by reference and hands all per-row work to ViewHolder.bindData. That
 * method sets the first three fields unconditionally and shows the fourth only when the entry has
 * a value for it. Because holders are recycled between rows, the fourth field's look must be reset
 * on every bind, which is why each holder records its inflated visibility once.
 */
package co.bralevo.caribbean.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.fragments.CuadreCajaFragment;
import co.bralevo.caribbean.objects.CuadreCajaTicketVirtual;

import java.util.List;

public class CuadrecajaTicketAdapter extends RecyclerView.Adapter<CuadrecajaTicketAdapter.ViewHolder> {



    private List<CuadreCajaTicketVirtual> mCuadreCaja;
    private CuadreCajaFragment mfragment;
    private Context mContext;






    public CuadrecajaTicketAdapter(Context mContext, CuadreCajaFragment mfragment, List<CuadreCajaTicketVirtual> mCuadreCaja) {

        this.mContext = mContext;
        this.mfragment = mfragment;
        this.mCuadreCaja = mCuadreCaja;
    }








    @NonNull
    @Override
    public CuadrecajaTicketAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cuadrecaja, parent, false);
        return new CuadrecajaTicketAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CuadrecajaTicketAdapter.ViewHolder holder, int position) {
        // Each row is filled only from the element at its position, and the adapter keeps no
        // per-row state between binds.
        holder.bindData(mCuadreCaja.get(position));



    }






    @Override
    public int getItemCount() {
        return mCuadreCaja.size();
    }








    public class ViewHolder extends RecyclerView.ViewHolder {


        public TextView tvDetalleVentaDato1;

        public TextView tvDetalleVentaDato2;


        public TextView tvDetalleVentaDato3;

        public TextView tvDetalleVentaDato4;

        /**
         * Holds the visibility the fourth field had right after inflation, captured once so that
         * rows without a fourth value can return to it. Without this reset, a holder that showed a
         * value for one entry would stay VISIBLE when reused for an entry with none.
         */
        private final int visibilidadInicialDato4;




        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvDetalleVentaDato1 = itemView.findViewById(R.id.tvDetalleCuadreCaja1);
            tvDetalleVentaDato2 = itemView.findViewById(R.id.tvDetalleCuadreCaja2);
            tvDetalleVentaDato3 = itemView.findViewById(R.id.tvDetalleCuadreCaja3);
            tvDetalleVentaDato4 = itemView.findViewById(R.id.tvDetalleCuadreCaja4);
            visibilidadInicialDato4 = tvDetalleVentaDato4.getVisibility();



        }

        @SuppressLint("SetTextI18n")
        public void bindData(CuadreCajaTicketVirtual cuadreCajaTicketVirtual) {

            // The first three fields are set whatever their value, and a null getter result leaves
            // that field empty.
            tvDetalleVentaDato1.setText(cuadreCajaTicketVirtual.getTvDetalleCuadreCaja1());
            tvDetalleVentaDato2.setText(cuadreCajaTicketVirtual.getTvDetalleCuadreCaja2());
            tvDetalleVentaDato3.setText(cuadreCajaTicketVirtual.getTvDetalleCuadreCaja3());
            // The fourth field is shown only when it is non-null. When it is null, its text is
            // cleared and its visibility is restored to the state it was inflated with.
            if(cuadreCajaTicketVirtual.getTvDetalleCuadreCaja4()!=null){
            tvDetalleVentaDato4.setText(cuadreCajaTicketVirtual.getTvDetalleCuadreCaja4());
            tvDetalleVentaDato4.setVisibility(View.VISIBLE);
            } else {
            tvDetalleVentaDato4.setText(null);
            tvDetalleVentaDato4.setVisibility(visibilidadInicialDato4);
            }

        }


    }


}
