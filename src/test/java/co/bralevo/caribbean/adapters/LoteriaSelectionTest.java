package co.bralevo.caribbean.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.dialogs.CambioLoteriasDialogFragment;
import co.bralevo.caribbean.dialogs.DialogLoteriaButtonClickListener;
import co.bralevo.caribbean.fragments.BancaFragment;
import co.bralevo.caribbean.objects.Banca;
import co.bralevo.caribbean.objects.Loteria;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Checking a lottery's row in the lottery dialog makes it the one the dialog hands back. */
@RunWith(RobolectricTestRunner.class)
public class LoteriaSelectionTest {

    @Test
    public void checkedRowIsHandedBackOnConfirm() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme_NoActionBar);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("JSON_USER", "{\"LOTERIAS\":{"
                + "\"1\":{\"NOMBRE_LOTERIA\":\"Real\",\"HORA_CIERRE\":\"12:55\"},"
                + "\"2\":{\"NOMBRE_LOTERIA\":\"Nacional\",\"HORA_CIERRE\":\"20:55\"}}}").commit();
        BancaFragment objFragment = new BancaFragment();
        objFragment.context = activity;
        List<Banca> lstBanca = new ArrayList<>();
        lstBanca.add(new Banca("12", "50", "", "Quiniela", "1", new ArrayList<Loteria>()));
        final List<List<Banca>> lstConfirmado = new ArrayList<>();
        CambioLoteriasDialogFragment objDialogo = new CambioLoteriasDialogFragment(null, lstBanca, false,
                new DialogLoteriaButtonClickListener() {
                    @Override
                    public void onConfirm(Dialog dialog, List<Banca> lstBancaItem) {
                        lstConfirmado.add(lstBancaItem);
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                    }
                }, objFragment);
        objDialogo.show(activity.getSupportFragmentManager(), "loterias");
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) objDialogo.getDialog();
        RecyclerView rv = dialog.findViewById(R.id.rvLoterias);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        assertEquals(2, rv.getChildCount());
        for (int i = 0; i < rv.getChildCount(); i++) {
            CheckBox chk = rv.getChildAt(i).findViewById(R.id.chkLoteria);
            if (chk.getText().toString().equals("Nacional")) {
                chk.performClick();
            }
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(1, lstConfirmado.size());
        List<Loteria> lstElegidas = lstConfirmado.get(0).get(0).getSeletLoterias();
        assertEquals(1, lstElegidas.size());
        assertEquals("2", lstElegidas.get(0).getCodigo());
    }
}
