package co.bralevo.caribbean.general;

import android.app.Activity;

import co.bralevo.caribbean.adapters.ModalidadesAdapter;
import co.bralevo.caribbean.objects.Modalidades;

import java.util.ArrayList;

/**
 * Lists DefaultItemADT by name; the row id is the item's code.
 */
public class DefaultItemAdapter extends ModalidadesAdapter {

    public DefaultItemAdapter(Activity objActivity, ArrayList<DefaultItemADT> objItems) {
        super(objActivity, new ArrayList<Modalidades>(objItems));
    }
}
