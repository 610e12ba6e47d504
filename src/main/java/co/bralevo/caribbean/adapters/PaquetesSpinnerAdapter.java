/*
 * Builds spinner rows that pair an image with a name, using two parallel lists indexed by the same
 * position. The names list is handed to ArrayAdapter, so its size sets the item count, and the
 * image list must have at least as many entries. The closed view and the drop-down rows are built
 * in the same way.
 */
package co.bralevo.caribbean.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.bralevo.caribbean.R;

import java.util.ArrayList;

public class PaquetesSpinnerAdapter extends ArrayAdapter<String> {

    ArrayList<Bitmap> img;
    ArrayList<String> nombre;
    Context context;


    public PaquetesSpinnerAdapter(Context context, ArrayList<Bitmap> img, ArrayList<String> nombre) {

        // Passing the names makes ArrayAdapter's count and getItem follow that list.
        super(context, R.layout.item_spinner, nombre);

        this.context = context;
        this.img = img;
        this.nombre = nombre;

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated on every call and convertView is ignored, so no row is reused.
        View view = inflater.inflate(R.layout.item_spinner, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.iv_imagen);
        TextView nombreTexto = (TextView) view.findViewById(R.id.tv_name);

        nombreTexto.setText(nombre.get(position));
        // img.get(position) throws if the image list is shorter than the name list.
        imageView.setImageBitmap(img.get(position));

        return view;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Builds the closed spinner view the same way as a drop-down row, so the selected item
        // also shows its image.
        View view = inflater.inflate(R.layout.item_spinner, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.iv_imagen);
        TextView nombreTexto = (TextView) view.findViewById(R.id.tv_name);

        nombreTexto.setText(nombre.get(position));
        imageView.setImageBitmap(img.get(position));

        return view;


    }
}
