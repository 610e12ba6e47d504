// Stand-in for the searchable list dialog library in.galaxyofandroid.spinerdialog: its item listener.
package in.galaxyofandroid.spinerdialog;

public interface OnSpinerItemClick {
    void onClick(String item, int position);
}
