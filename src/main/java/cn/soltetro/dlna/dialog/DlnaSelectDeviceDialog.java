/*
 * Shows a dialog listing DLNA render targets so the user can pick where playback goes. Each
 * refresh rebuilds one list, with a blank local entry at index 0 followed by the devices
 * MDLNAManager currently knows, and hands that same list object to the inner adapter. The adapter
 * checks the row matching the manager's current device. A row click either turns DLNA off (row 0)
 * or selects that device, then dismisses the dialog.
 */
package cn.soltetro.dlna.dialog;

import InternetRadio.all.R;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.dlna.MDLNAManager;
import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

public class DlnaSelectDeviceDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private ImageView flushButton;
    private ListView deviceList;
    private DeviceListAdapter adapter;
    /**
     * After the first refresh this same object is held by the adapter, because setDevices stores
     * the reference; clearing and refilling it here is what the adapter shows on
     * notifyDataSetChanged.
     */
    private List<Device> devices = new ArrayList<Device>(); // 搜索到的设备列表

    public DlnaSelectDeviceDialog(Context context) {
        super(context, R.style._dialog_bg);
        this.context = context;
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        setContentView(R.layout.dlna_select_device_dialog);
        flushButton = (ImageView) findViewById(R.id.dlna_control_flush);
        flushButton.setOnClickListener(this);
        deviceList = (ListView) findViewById(R.id.dlna_control_list);
        adapter = new DeviceListAdapter();
        deviceList.setAdapter(adapter);
        // Fills the list once at construction; the flush button repeats this to pick up devices
        // the manager has found since.
        refreshDeviceList();
    }

    public void showFullWidth() {
        super.show();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Multiplying before dividing keeps integer precision: a 1080 px screen gives 4320 / 5 =
        // 864 px, whereas 1080 * (4 / 5) would be 0.
        layoutParams.width = CommUtils.getScreenWidth() * 4 / 5;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlna_control_flush:
                refreshDeviceList();
                break;

            default:
                break;
        }
    }

    private void refreshDeviceList() {
        devices.clear();
        Device localDevice = new Device();
        // Index 0 is a placeholder Device standing for this phone; getView and the row click treat
        // position 0 as local playback, so nothing may be inserted before it.
        devices.add(localDevice); // 此处加入本地设备
        // Copies the manager's list as it is now; devices discovered later appear only after
        // another refresh.
        List<Device> list = MDLNAManager.getInstance(context).getDeviceList();
        for (Device device : list) {
            devices.add(device);
        }
        adapter.setDevices(devices);
        adapter.notifyDataSetChanged();
    }

    public class DeviceListAdapter extends BaseAdapter {

        private List<Device> devices = new ArrayList<Device>();

        /**
         * Keeps the caller's list by reference, not a copy.
         */
        private void setDevices(List<Device> devices) {
            this.devices = devices;
        }

        @Override
        public int getCount() {
            return devices == null ? 0 : devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.size() > 0 ? devices.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final Device device = (Device) getItem(position);
            // Read on every bind so the check mark follows the manager's selection at draw time.
            Device curDevice = MDLNAManager.getInstance(context).getCurrentDevice();

            ViewHolder viewHolder = null;
            // View-holder reuse: a row is inflated only when no recycled view is offered, and its
            // three child views are cached in the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.dlna_select_device_dialog_item, null);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.dlna_control_item_name);
                viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.dlna_control_item_gou);
                viewHolder.typeIcon = (ImageView) convertView.findViewById(R.id.dlna_control_item_icon);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();

            // Row 0 always shows the local label; other rows use the friendly name, with null
            // shown as empty text.
            String name = "";
            if (position == 0)
                name = "本机";
            else
                name = device.getFriendlyName();
            if (name == null)
                name = "";
            // With a device selected, the row whose UUID equals the selected device's UUID is
            // checked; with no selection, the local row 0 is checked.
            if (curDevice != null) {
                if (curDevice.getUUID() != null && curDevice.getUUID().equals(device.getUUID()))
                    viewHolder.checkIcon.setVisibility(View.VISIBLE);
                else
                    viewHolder.checkIcon.setVisibility(View.GONE);
            } else {
                if (position == 0)
                    viewHolder.checkIcon.setVisibility(View.VISIBLE);
                else
                    viewHolder.checkIcon.setVisibility(View.GONE);
            }
            if (position == 0) {
                viewHolder.nameText.setText("本机");
                viewHolder.typeIcon.setImageResource(R.drawable.dlna_select_icon_phone);
            } else {
                viewHolder.nameText.setText(name);
                viewHolder.typeIcon.setImageResource(R.drawable.dlna_select_icon_other);
            }

            // A new listener on every bind captures this row's position and device, so a recycled
            // view never keeps an earlier row's target.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing the local row disconnects the current device first, then clears the
                    // selection and disables DLNA; any other row becomes the current device with
                    // DLNA enabled. Both paths close the dialog.
                    if (position == 0) {
                        MDLNAManager.getInstance(v.getContext()).disconnectDevice(MDLNAManager.getInstance(v.getContext()).getCurrentDevice());
                        MDLNAManager.getInstance(v.getContext()).clearSelectedDevice();
                        MDLNAManager.getInstance(v.getContext()).setDlnaEnabled(false);
                    } else {
                        MDLNAManager.getInstance(v.getContext()).setCurrentDevice(device);
                        MDLNAManager.getInstance(v.getContext()).setDlnaEnabled(true);
                    }
                    DlnaSelectDeviceDialog.this.dismiss();
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView nameText;
            ImageView checkIcon;
            ImageView typeIcon;
        }
    }
}
