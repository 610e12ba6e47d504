/*
 * Declares a callback that receives the item chosen from a spinner dialog.
 */
package co.bralevo.caribbean.help;

public interface OnCustomSpinnerDialogItemListener<T extends Spinnerable> {
	void onItemSelected(T item);
}
