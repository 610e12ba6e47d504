/*
 * Supplies a list or spinner of modalities held by an Activity, one text row per item showing its
 * name. getView reuses the recycled row when one is passed in. It stores the item as the row's
 * tag, so click handlers can get the Modalidades back from the view.
 */
package co.bralevo.caribbean.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.objects.Modalidades;

import java.util.ArrayList;

public class ModalidadesAdapter extends BaseAdapter {

    public static final String TAG = "TAG.ModalidadesAdapter";

    //Lista interna del Adapter a la cual le pondremos los items para luego ser mostrados en pantalla.
    protected ArrayList<Modalidades> objItems;
    protected Activity objActivity;

    public ModalidadesAdapter(Activity objActivity, ArrayList<Modalidades> objItems) {
        this.objActivity = objActivity;
        this.objItems = objItems;
    }

    @Override
    public int getCount() {
        return objItems.size();
    }

    @Override
    public Object getItem(int position) {
        return objItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's code parsed as a long, so every code must be a numeric string: "12"
        // gives 12, while a code that is not numeric throws.
        return Long.parseLong(objItems.get(position).getSbCodigo());
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater objLayoutInflater = (LayoutInflater) objActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row is inflated with no parent, so the layout's root layout parameters are not
            // applied.
            view = objLayoutInflater.inflate(R.layout.default_item_list, null);
        }

        //Referenciamos el Modalidades del view.
        Modalidades objModalidades = objItems.get(position);

        // Ponemos el nombre en el Text view.
        TextView objTextView = (TextView) view.findViewById(R.id.txtLabel);
        objTextView.setText(objModalidades.getSbNombre());

        // The tag is replaced on every call, so a reused row always carries the item it currently
        // shows.
        view.setTag(objModalidades);

        return view;
    }



}
