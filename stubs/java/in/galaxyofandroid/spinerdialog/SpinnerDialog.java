// Stand-in for the searchable list dialog library in.galaxyofandroid.spinerdialog: an AlertDialog
// built in code with a filter EditText over a ListView of the items; a click hands the item and its
// position in the original list to the listener.
package in.galaxyofandroid.spinerdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Locale;

public class SpinnerDialog {

    private final Activity activity;
    private final ArrayList<String> items;
    private final String title;
    private final int style;
    private final String closeTitle;
    private OnSpinerItemClick listener;

    public SpinnerDialog(Activity activity, ArrayList<String> items, String title) {
        this(activity, items, title, 0, null);
    }

    public SpinnerDialog(Activity activity, ArrayList<String> items, String title, String closeTitle) {
        this(activity, items, title, 0, closeTitle);
    }

    public SpinnerDialog(Activity activity, ArrayList<String> items, String title, int style) {
        this(activity, items, title, style, null);
    }

    public SpinnerDialog(Activity activity, ArrayList<String> items, String title, int style, String closeTitle) {
        this.activity = activity;
        this.items = items;
        this.title = title;
        this.style = style;
        this.closeTitle = closeTitle;
    }

    public void bindOnSpinerListener(OnSpinerItemClick listener) {
        this.listener = listener;
    }

    public void showSpinerDialog() {
        final ArrayList<Integer> positions = new ArrayList<>();
        final ArrayList<String> shown = new ArrayList<>();
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, shown);
        final EditText filter = new EditText(activity);
        filter.setSingleLine(true);
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(filter);
        layout.addView(list);

        // The style goes to AlertDialog.Builder as a dialog theme, where 0 takes the activity's
        // default dialog theme; the library instead uses it as the dialog window's animation
        // style.
        final AlertDialog dialog = new AlertDialog.Builder(activity, style)
                .setTitle(title)
                .setView(layout)
                .setNegativeButton(closeTitle != null ? closeTitle : activity.getString(android.R.string.cancel), null)
                .create();

        final Runnable refresh = new Runnable() {
            @Override
            public void run() {
                String text = filter.getText().toString().toLowerCase(Locale.getDefault());
                positions.clear();
                shown.clear();
                for (int i = 0; i < items.size(); i++) {
                    // Here any case-insensitive substring matches, while the library filters
                    // through the ArrayAdapter's own filter, which matches only at the start of
                    // the item or of one of its words.
                    if (items.get(i).toLowerCase(Locale.getDefault()).contains(text)) {
                        positions.add(i);
                        shown.add(items.get(i));
                    }
                }
                adapter.notifyDataSetChanged();
            }
        };
        refresh.run();
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refresh.run();
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) listener.onClick(shown.get(position), positions.get(position));
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
