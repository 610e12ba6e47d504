package co.bralevo.caribbean.general;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.bralevo.caribbean.R;

import java.util.ArrayList;

/**
 * Lists DefaultItemADT by name; the row id is the item's code.
 */
public class DefaultItemAdapter extends BaseAdapter {

    protected ArrayList<DefaultItemADT> objItems;
    protected Activity objActivity;

    public DefaultItemAdapter(Activity objActivity, ArrayList<DefaultItemADT> objItems) {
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
        return objItems.get(position).getCodigo();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater objLayoutInflater = (LayoutInflater) objActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = objLayoutInflater.inflate(R.layout.default_item_list, null);
        }
        DefaultItemADT objItem = objItems.get(position);
        TextView objTextView = (TextView) view.findViewById(R.id.txtLabel);
        objTextView.setText(objItem.getNombre());
        view.setTag(objItem);
        return view;
    }
}
