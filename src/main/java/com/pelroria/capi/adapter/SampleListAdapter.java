/*
 * Adapts sample maps to rows with the sample name, a response time and a coloured status chip. The
 * status depends on historyDataMH, a map from sample ID to ResponseItem that the caller assigns.
 * With no map, every row shows not started. With a map but no entry for the row's ID, the row
 * shows not visited. With an entry, the item's is_upload flag picks the label.
 */
package com.pelroria.capi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelroria.capi.R;
import com.pelroria.capi.constant.ConstantDef;
import com.pelroria.capi.entity.ResponseItem;
import com.pelroria.capi.utils.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SampleListAdapter extends BaseAdapter {
    /**
     * Each map has to supply the sample's name and id, which getView reads by those keys.
     */
    private List<HashMap<String, Object>> newsItems;
    public ArrayList<HashMap<String, Object>> questionPersonalList = null;
    public HashMap<String, Object> historyDataMH = null;

    private LayoutInflater layoutInflater;
    private Context context;

    public int currentPosition = -1;

    public SampleListAdapter(Context context, List<HashMap<String, Object>> newsitems) {
        this.newsItems = newsitems;
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return newsItems.size();
    }

    @Override
    public Object getItem(int position) {
        return newsItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (null == convertView) {
            holder = new Holder();
            convertView = layoutInflater.inflate(R.layout.sample_list_item, null);

            holder.dataStatus = (TextView) convertView.findViewById(R.id.answer_status);
            holder.sample_name = (TextView) convertView.findViewById(R.id.tv_sample_name);
            holder.responseCreateTime = (TextView) convertView.findViewById(R.id.tv_response_create_time);
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.layout_other);
            // The action area is hidden once when a row is inflated, and recycled rows keep that
            // state.
            holder.linearLayout.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        HashMap<String, Object> map = newsItems.get(position);
        // The empty-string prefix shows a missing name as the text null instead of failing.
        holder.sample_name.setText("" + map.get("name"));
        // Uploaded rows grey the name; every other row has the normal colour back.
        holder.sample_name.setTextColor(context.getResources().getColor(R.color.font_black));
        holder.responseCreateTime.setVisibility(View.VISIBLE);
        if (historyDataMH != null) {
            // The id is converted to its string form, so historyDataMH must be keyed by string
            // IDs. A missing id becomes the key null.
            String sample_id = "" + map.get("id");
            // Any value under that key that is not a ResponseItem throws ClassCastException at
            // this cast.
            ResponseItem responseItem = (ResponseItem) historyDataMH.get(sample_id);
            if (responseItem != null) {
                // The stored response's start_time is formatted as month, day, hour and minute.
                holder.responseCreateTime.setText("答卷时间：" + new DateUtil(responseItem.start_time).toMonthDayHourMinuteStr());
                // is_upload 1 means waiting to upload and 2 means uploaded, which also greys the
                // name. 3 (temporarily saved) means in progress.
                if (responseItem.is_upload == ConstantDef.UploadStatus.WAIT_UPLOAD) {
                    holder.dataStatus.setText(" 待传 ");
                    holder.dataStatus.setBackgroundColor(context.getResources().getColor(R.color.font_orange));
                } else if (responseItem != null && responseItem.is_upload == ConstantDef.UploadStatus.UPLOADED) {
                    holder.dataStatus.setText(" 已传 ");
                    holder.dataStatus.setBackgroundColor(context.getResources().getColor(R.color.font_green));

                    holder.sample_name.setTextColor(context.getResources().getColor(R.color.font_blackGray));
                } else if (responseItem != null && responseItem.is_upload == ConstantDef.UploadStatus.TEMP_STORAGE) {
                    holder.dataStatus.setText(" 执行中 ");
                    holder.dataStatus.setBackgroundColor(context.getResources().getColor(R.color.pink));
                }
            } else {
                // The history map exists but has no entry for this sample, so the row shows not
                // visited rather than not started.
                holder.responseCreateTime.setText("未开始答卷");
                holder.dataStatus.setText(" 未访问 ");
                holder.dataStatus.setBackgroundColor(context.getResources().getColor(R.color.font_red));
            }
        } else {
            // With no history map supplied at all, every row falls back to the not-started text.
            holder.responseCreateTime.setText("未开始答卷");
            holder.dataStatus.setText(" 未开始 ");
            holder.dataStatus.setBackgroundColor(context.getResources().getColor(R.color.font_red));
        }
        return convertView;
    }

    public final class Holder {
        public TextView responseCreateTime;
        public TextView sample_name;
        public TextView dataStatus;
        public LinearLayout linearLayout;
    }

}
