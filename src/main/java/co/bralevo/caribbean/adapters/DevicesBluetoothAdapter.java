/*
 * Lists Bluetooth devices in a RecyclerView, one row per device with its name and address, and
 * reports row taps to an OnItemClickListener. Each ViewHolder keeps its adapter and asks it for
 * the listener at tap time. It also keeps the bound device's address in sbMac, so the listener can
 * read the address from the holder it receives.
 */
package co.bralevo.caribbean.adapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.bralevo.caribbean.R;

import java.util.List;

public class DevicesBluetoothAdapter extends RecyclerView.Adapter<DevicesBluetoothAdapter.ViewHolder> {

    /**
     * Stored by reference and returned as is by getAllDevices, so changes made through either need
     * a notify call before the list on screen matches.
     */
    private List<BluetoothDevice> mDevices;
    /**
     * Each instance of this adapter keeps its own listener.
     */
    private OnItemClickListener onItemClickListener;
    private Context mContext;

    // Constructor.



    public DevicesBluetoothAdapter(Context ctx, List<BluetoothDevice> aDevices) {

        mContext = ctx;
        mDevices = aDevices;
    }

    public void setOnItemClickListener(DevicesBluetoothAdapter.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public DevicesBluetoothAdapter.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public DevicesBluetoothAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate item acuerdo
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_devices, parent, false);
        // The adapter passes itself so the holder can reach the current listener later.
        return new DevicesBluetoothAdapter.ViewHolder(v, this);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BluetoothDevice device = mDevices.get(position);
        holder.bindData(device);
    }
    public List<BluetoothDevice> getAllDevices() {
        return mDevices;
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }

    public interface OnItemClickListener {
        void onItemClick(DevicesBluetoothAdapter.ViewHolder item, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvNombre,tvMac;
        private DevicesBluetoothAdapter parent;
        public String sbMac;

        public ViewHolder(View itemView, DevicesBluetoothAdapter parent) {
            super(itemView);

            tvNombre = itemView.findViewById(R.id.tvNombreDispositivo);
            tvMac = itemView.findViewById(R.id.tvIdDispositivo);

            // The whole row is the tap target, not a single child view.
            itemView.setOnClickListener(this);

            this.parent = parent;
        }

        public void bindData(BluetoothDevice data) {
            tvNombre.setText(data.getName());
            tvMac.setText(data.getAddress());
            // Overwritten on every bind, so in a recycled holder it always matches the device on
            // screen.
            sbMac = data.getAddress();
        }

        @Override
        public void onClick(View v) {
            DevicesBluetoothAdapter.OnItemClickListener onItemClickListener = parent.getOnItemClickListener();
            // With no listener set, the tap is ignored.
            if (onItemClickListener != null)
                onItemClickListener.onItemClick(this, getPosition());
        }
    }
}
