/*
 * Wraps the SpinnerDialog library widget so that it displays and returns typed items instead of
 * bare strings. Each constructor turns lsData into labels through getDisplayValue and passes them
 * to the matching parent constructor. setListener then maps the clicked position back to the
 * element at that index of lsData. Labels and items match only while lsData keeps the order and
 * size it had at construction, because the labels are built once.
 */
package co.bralevo.caribbean.help;

import android.app.Activity;
import android.util.Log;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;

import java.util.ArrayList;
import java.util.List;

public class CustomSpinnerDialog<T extends Spinnerable> extends SpinnerDialog {

    private List<T> lsData;
    private OnCustomSpinnerDialogItemListener<T> objListener;

    public CustomSpinnerDialog(Activity activity, String mTitle, List<T> lsData) {
        // Java allows no statements before super(), so the labels are built inside this argument:
        // an anonymous ArrayList whose subList ignores its bounds and returns a new ArrayList of
        // every display value, which is why the cast succeeds.
        super(activity, (ArrayList<String>) new ArrayList<String>() {
            @Override
            public List<String> subList(int fromIndex, int toIndex) {
                List<String> aux = new ArrayList<>();

                for (T data : lsData) {
                    aux.add(data.getDisplayValue());
                }

                return aux;
            }
        }.subList(0, 0), mTitle);

        this.lsData = lsData;
    }

    public CustomSpinnerDialog(Activity activity, String mTitle, String mCloseText, List<T> lsData) {
        // Same label mapping as the first constructor, also passing the close-button text to the
        // parent.
        super(activity, (ArrayList<String>) new ArrayList<String>() {
            @Override
            public List<String> subList(int fromIndex, int toIndex) {
                List<String> aux = new ArrayList<>();

                for (T data : lsData) {
                    aux.add(data.getDisplayValue());
                }

                return aux;
            }
        }.subList(0, 0), mTitle, mCloseText);

        this.lsData = lsData;
    }

    public CustomSpinnerDialog(Activity activity, String mTitle, int spinnerStyle, List<T> lsData) {
        // Same label mapping, also passing the style resource id through.
        super(activity, (ArrayList<String>) new ArrayList<String>() {
            @Override
            public List<String> subList(int fromIndex, int toIndex) {
                List<String> aux = new ArrayList<>();

                for (T data : lsData) {
                    aux.add(data.getDisplayValue());
                }

                return aux;
            }
        }.subList(0, 0), mTitle, spinnerStyle);

        this.lsData = lsData;
    }

    public CustomSpinnerDialog(Activity activity, String mTitle, int spinnerStyle, String mCloseText, List<T> lsData) {
        // Same label mapping, passing both style and close text.
        super(activity, (ArrayList<String>) new ArrayList<String>() {
            @Override
            public List<String> subList(int fromIndex, int toIndex) {
                List<String> aux = new ArrayList<>();

                for (T data : lsData) {
                    aux.add(data.getDisplayValue());
                }

                return aux;
            }
        }.subList(0, 0), mTitle, spinnerStyle, mCloseText);

        this.lsData = lsData;
    }

    public OnCustomSpinnerDialogItemListener<T> getListener() {
        return this.objListener;
    }

    /**
     * Every call binds a new click handler on the parent; that handler reads objListener only when
     * a click arrives, so a null listener fails then, not here.
     */
    public void setListener(OnCustomSpinnerDialogItemListener<T> objListener) {
        this.objListener = objListener;
        super.bindOnSpinerListener(new OnSpinerItemClick() {
            @Override
            public void onClick(String item, int position) {
                CustomSpinnerDialog.this.objListener.onItemSelected(lsData.get(position));
            }
        });
    }

    /**
     * Walks the whole list without breaking, so with duplicate codes the last match wins: for
     * codes 5, 7, 5 and id 5, count reaches 3 and position ends at 2; with no match it stays -1.
     */
    public int getPositionById(int id) {

        Log.e("CodigoPunto",""+id);

        int count = 0;
        int position = -1;

        for (T item : lsData) {
            count++;
            if (item.getCode() == id) {
                position = count-1;
            }
        }

        return position;
    }

    @Override
    public void showSpinerDialog() {
        super.showSpinerDialog();
    }
}
