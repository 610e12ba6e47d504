/*
 * Backs a filterable list of products, showing each product name in the given layout. getCount and
 * getItem read dataList, which the filter replaces with its results. The first filtering run
 * copies the full list into dataListAllItems, and every later query searches that copy. A product
 * matches when its name starts with the typed text, ignoring case.
 */
package co.bralevo.caribbean.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.objects.Producto;

import java.util.ArrayList;
import java.util.List;

public class ProductosAdapter extends ArrayAdapter {

    private int itemLayout;

    private List<Producto> dataList;
    private List<Producto> dataListAllItems;
    private Context mContext;
    private ListFilter listFilter = new ListFilter();

    public ProductosAdapter(Context context, int layoutResourceId, List<Producto> listItems) {
        super(context, layoutResourceId, listItems);

        // The caller's list is kept by reference and shown until the first filter result replaces
        // it.
        dataList = listItems;
        mContext = context;
        itemLayout = layoutResourceId;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public String getItem(int position) {
        // getItem returns the product name rather than the Producto, so that name is the text used
        // for each row.
        Log.d("CustomListAdapter", dataList.get(position).getNombreProducto());
        return dataList.get(position).getNombreProducto();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        }

        TextView textView = (TextView) view.findViewById(R.id.tvNombreProducto);

        textView.setText(getItem(position));

        return view;
    }

    @Override
    public Filter getFilter() {
        return listFilter;
    }

    public class ListFilter extends Filter {
        private Object lock = new Object();

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The copy is taken only once, so products added to the caller's list after the first
            // query are not searched.
            if (dataListAllItems == null) {
                synchronized (lock) {
                    dataListAllItems = new ArrayList<Producto>(dataList);
                }
            }

            // A null or empty query returns the full copy, restoring every product.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    results.values = dataListAllItems;
                    results.count = dataListAllItems.size();
                }
            } else {
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<Producto> matchValues = new ArrayList<Producto>();

                for (Producto dataItem : dataListAllItems) {
                    // Example: the query "Ca" becomes "ca" and matches "Café" and "cable", but not
                    // "Tocado".
                    if (dataItem.getNombreProducto().toLowerCase().startsWith(prefixString)) {
                        matchValues.add(dataItem);
                    }
                }

                results.values = matchValues;
                results.count = matchValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.values != null) {
                // Filter runs performFiltering on a worker thread and publishResults on the UI
                // thread, so dataList is only swapped here.
                dataList = (ArrayList) results.values;
            } else {
                dataList = null;
            }

            // An empty result invalidates the list instead of refreshing it.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
