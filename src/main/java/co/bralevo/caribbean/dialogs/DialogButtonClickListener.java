/*
 * Callbacks through which a dialog reports confirm or cancel to its owner.
 */
package co.bralevo.caribbean.dialogs;

import android.app.Dialog;

public interface DialogButtonClickListener
{
	void onConfirm(Dialog dialog);
	void onCancel(Dialog dialog);
}
