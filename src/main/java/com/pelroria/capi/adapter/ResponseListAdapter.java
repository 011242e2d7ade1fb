/*
 * Adapts a list of response maps to rows showing the sample name, a time line, a coloured status
 * chip, and an action bar that is expanded on at most one row. The status depends on which keys
 * are filled in each map: a contact ID marks a refusal, a response ID marks a started response
 * whose upload flag picks the label, and neither marks not started. The caller sets
 * currentPosition to the row whose action bar should show, and rows only change when getView runs
 * again.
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
import com.pelroria.capi.utils.DateUtil;
import com.pelroria.capi.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResponseListAdapter extends BaseAdapter {
    /**
     * Each map holds its values under the keys name, sample_contact_id, sample_contact_time,
     * response_id, response_upload and start_time.
     */
    List<HashMap<String, Object>> newsItems;

    public ArrayList<HashMap<String, Object>> questionPersonalList = null;
    public HashMap<String, Object> historyDataMH = null;

    private LayoutInflater layoutInflater;
    private Context context;

    /**
     * -1 matches no row, so no action bar is shown. A row whose position equals this value shows
     * its bar.
     */
    public int currentPosition = -1;

    public ResponseListAdapter(Context context, List<HashMap<String, Object>> newsitems) {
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
        // Child views are looked up once per inflated row and cached in the tag, so recycled rows
        // skip findViewById.
        if (null == convertView) {
            holder = new Holder();
            convertView = layoutInflater.inflate(R.layout.response_list_item, null);

            holder.dataStatus = (TextView) convertView.findViewById(R.id.answer_status);
            holder.sample_name = (TextView) convertView.findViewById(R.id.tv_sample_name);
            holder.answerCreateTime = (TextView) convertView.findViewById(R.id.tv_response_create_time);
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.layout_other);
            holder.openLinearLayout = (LinearLayout) convertView.findViewById(R.id.item_open);
            holder.editLinearLayout = (LinearLayout) convertView.findViewById(R.id.item_edit);
            holder.moveLinearLayout = (LinearLayout) convertView.findViewById(R.id.item_move);
            holder.deleteLinearLayout = (LinearLayout) convertView.findViewById(R.id.item_delete);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        HashMap<String, Object> map = newsItems.get(position);
        // The empty-string prefix shows a missing name as the text null rather than throwing.
        holder.sample_name.setText("" + map.get("name"));
        // Completed rows grey the name; every other row has the normal colour back.
        holder.sample_name.setTextColor(context.getResources().getColor(R.color.font_black));
        holder.answerCreateTime.setVisibility(View.VISIBLE);

        // These casts need each value to be a String or null, and any other type throws
        // ClassCastException.
        String sample_contact_id = (String) map.get("sample_contact_id");
        String sample_contact_time = (String) map.get("sample_contact_time");
        String response_id = (String) map.get("response_id");
        String response_upload = (String) map.get("response_upload");
        String start_time = (String) map.get("start_time");

        // A contact ID is checked before a response ID, so a map that has both shows as refused
        // and is timed from sample_contact_time.
        if (StringUtil.isNotBlank(sample_contact_id)) {
            holder.dataStatus.setText(" 拒访 ");
            // DateUtil is built from the raw time string and formatted as month, day, hour and
            // minute.
            holder.answerCreateTime.setText("答卷时间：" + new DateUtil(sample_contact_time).toMonthDayHourMinuteStr());
            holder.dataStatus.setBackgroundColor(context.getResources().getColor(R.color.font_red));
        } else if (StringUtil.isNotBlank(response_id)) {
            // A started response is timed from start_time. Each branch below parses
            // response_upload again, passing 0 to String2Int as its default.
            holder.answerCreateTime.setText("答卷时间：" + new DateUtil(start_time).toMonthDayHourMinuteStr());
            // An upload flag of 3 (temporarily saved) shows as in progress. Flags 1 and 2 both show
            // as completed and grey out the sample name.
            if (StringUtil.String2Int(response_upload, 0) == ConstantDef.UploadStatus.TEMP_STORAGE) {
                holder.dataStatus.setText(" 执行中 ");
                holder.dataStatus.setBackgroundColor(context.getResources().getColor(R.color.pink));
            } else if (StringUtil.String2Int(response_upload, 0) == ConstantDef.UploadStatus.UPLOADED) {
                holder.dataStatus.setText(" 已完成 ");
                holder.dataStatus.setBackgroundColor(context.getResources().getColor(R.color.font_green));
                holder.sample_name.setTextColor(context.getResources().getColor(R.color.font_blackGray));
            } else if (StringUtil.String2Int(response_upload, 0) == ConstantDef.UploadStatus.WAIT_UPLOAD) {
                holder.dataStatus.setText(" 已完成 ");
                holder.dataStatus.setBackgroundColor(context.getResources().getColor(R.color.font_green));
                holder.sample_name.setTextColor(context.getResources().getColor(R.color.font_blackGray));
            }
        } else {
            // With neither ID present, both the time line and the status chip show fixed
            // not-started text.
            holder.answerCreateTime.setText("未开始答卷");
            holder.dataStatus.setText(" 未开始 ");
            holder.dataStatus.setBackgroundColor(context.getResources().getColor(R.color.font_red));
        }

        // Only the row at currentPosition shows its action bar and makes the four action areas
        // clickable. Every other row hides the bar and turns clickability off, which also resets
        // recycled views that were expanded before.
        if (position == currentPosition) {
            holder.linearLayout.setVisibility(View.VISIBLE);
            holder.openLinearLayout.setClickable(true);
            holder.editLinearLayout.setClickable(true);
            holder.moveLinearLayout.setClickable(true);
            holder.deleteLinearLayout.setClickable(true);
            // 打开
            holder.openLinearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            // 编辑
            holder.editLinearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            // 移动
            holder.moveLinearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            // 删除
            holder.deleteLinearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        } else {
            holder.linearLayout.setVisibility(View.GONE);
            holder.openLinearLayout.setClickable(false);
            holder.editLinearLayout.setClickable(false);
            holder.moveLinearLayout.setClickable(false);
            holder.deleteLinearLayout.setClickable(false);
        }
        return convertView;
    }

    public final class Holder {
        public TextView answerCreateTime;
        public TextView sample_name;
        public TextView dataStatus;
        public LinearLayout linearLayout;
        public LinearLayout openLinearLayout;
        public LinearLayout editLinearLayout;
        public LinearLayout moveLinearLayout;
        public LinearLayout deleteLinearLayout;
    }

}
