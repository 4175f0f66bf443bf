/*
 * Adapts a list of update items into rows that show a name, a version and an update button. Rows
 * are recycled through a view holder stored in each row's tag. Every button click goes to one
 * caller-supplied callback, and the row position stored in the button's tag lets the callback find
 * the item.
 */
package com.garlazo.rentold.rtcplugin.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garlazo.rent.R;

import java.util.List;

public class UpdateRomAdapter extends BaseAdapter implements View.OnClickListener {
    private List<UpdateRomItem> list;
    private final Context ctx;
    private Callback mCallback;

    public UpdateRomAdapter(Context context, List<UpdateRomItem> list, Callback callback) {
        this.ctx = context;
        this.list = list;
        this.mCallback = callback;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids follow list order rather than item identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewHolder holder = null;
        if (convertView == null) {
            // With no parent passed, the layout_* attributes of the item layout's root are not
            // applied.
            convertView = LayoutInflater.from(ctx).inflate(R.layout.dialog_update_room_list_item, null);

            holder = new ListViewHolder();
            holder.tvName = convertView.findViewById(R.id.tv_name);
            holder.tvVer = convertView.findViewById(R.id.tv_ver);
            holder.updateBtn = convertView.findViewById(R.id.btn_update);

            convertView.setTag(holder);
        } else {
            holder = (ListViewHolder) convertView.getTag();
        }

        UpdateRomItem itemInfo = list.get(position);
        holder.tvName.setText(itemInfo.getName());
        holder.tvVer.setText(itemInfo.getVer());
        // Re-set on every bind because a recycled row can now stand for a different position. The
        // callback reads it back as an Integer.
        holder.updateBtn.setTag(position);
        holder.updateBtn.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Passes the clicked button on unchanged; its tag identifies the row.
        mCallback.click(v);
    }

    private final class ListViewHolder {
        public TextView tvName;
        public TextView tvVer;
        public Button updateBtn;
    }

    public  interface Callback{
       void click(View v);
    }
}
