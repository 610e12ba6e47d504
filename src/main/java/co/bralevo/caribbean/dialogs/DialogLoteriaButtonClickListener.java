/*
 * Callbacks for the lottery-change dialog. onConfirm receives the same bet list after the dialog
 * has updated its lotteries.
 */
package co.bralevo.caribbean.dialogs;

import android.app.Dialog;

import co.bralevo.caribbean.objects.Banca;

import java.util.List;

public interface DialogLoteriaButtonClickListener {
    void onConfirm(Dialog dialog, List<Banca> lstBanca);

    void onCancel(Dialog dialog);
}
