/*
 * Adapts survey items to rows that show the survey name, an HTML-formatted line of valid,
 * submitted and temporarily stored response counts, and a coloured status chip. The stored count
 * comes from responseNoUploadData, a map from survey ID to count that the caller fills. Views are
 * recycled through a holder kept in each row's tag.
 */
package com.pelroria.capi.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelroria.capi.R;
import com.pelroria.capi.entity.SurveyItem;
import com.pelroria.capi.utils.StringUtil;

import java.util.HashMap;
import java.util.List;

public class SurveyAdapter extends BaseAdapter {
    public List<SurveyItem> surveyItems;
    private Context context = null;
    private LayoutInflater inflater;
    /**
     * Keys are survey IDs, and each value is read through its string form, so any value whose text
     * is an integer gives that count.
     */
    public HashMap<String, Object> responseNoUploadData = new HashMap<String, Object>();

    public SurveyAdapter(Context context, List<SurveyItem> surveyItems) {
        this.surveyItems = surveyItems;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return surveyItems.size();
    }

    @Override
    public Object getItem(int position) {
        return surveyItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        ProjectView holder;
        if (view == null) {
            holder = new ProjectView();
            view = inflater.inflate(R.layout.survey_list_item, null);
            holder.surveyName = (TextView) view.findViewById(R.id.survey_name);
            holder.answerValidSubmitTemporary = (TextView) view.findViewById(R.id.answer_valid_submit_temporary_tv);
            holder.surveyStatus = (TextView) view.findViewById(R.id.project_status_img);
            view.setTag(holder);
        } else {
            holder = (ProjectView) view.getTag();
        }

        // A position outside the current list returns the view unchanged, without binding any
        // data.
        if (position < surveyItems.size()) {
            SurveyItem surveyItem = surveyItems.get(position);
            holder.surveyName.setText(surveyItem.surveyName);

            // The three counts are joined into one HTML string with bold, coloured numbers, and
            // Html.fromHtml then turns the markup into styled text. For example, 12 valid and 15
            // submitted show as 有效 12 /提交 15.
            String surveyInfoStr = "有效 <b><font color =#2992CE>" + surveyItem.valid_response_quantity + " </font></b>";
            surveyInfoStr += "/提交 <b><font color =#339933>" + surveyItem.submit_response_quantity + " </font></b>";
            // A survey with no entry gives the text null, and String2Int is given 0 as its
            // default. An entry of 4 displays 暂存 4.
            int noUploadSum = StringUtil.String2Int("" + responseNoUploadData.get(surveyItem.surveyId), 0);
            surveyInfoStr += "/暂存 <b><font color =#FF0000>" + noUploadSum + " </font></b>";
            holder.answerValidSubmitTemporary.setText(Html.fromHtml(surveyInfoStr));

            // status must be non-null because equals is called on it. Only PAUSED, CLOSED and
            // STARTED change the chip's colour and text.
            if (surveyItem.status.equals("PAUSED")) {
                holder.surveyStatus.setBackgroundColor(context.getResources().getColor(R.color.lightOrange));
                holder.surveyStatus.setTextColor(context.getResources().getColor(R.color.font_white));
                holder.surveyStatus.setText(" 已暂停 ");
            } else if (surveyItem.status.equals("CLOSED")) {
                holder.surveyStatus.setBackgroundColor(context.getResources().getColor(R.color.red));
                holder.surveyStatus.setTextColor(context.getResources().getColor(R.color.font_white));
                holder.surveyStatus.setText(" 已关闭 ");
            } else if (surveyItem.status.equals("STARTED")) {
                holder.surveyStatus.setBackgroundColor(context.getResources().getColor(R.color.green));
                holder.surveyStatus.setText(" 进行中 ");
                holder.surveyStatus.setTextColor(context.getResources().getColor(R.color.font_white));
            }
        }
        return view;
    }

    public final class ProjectView {
        public TextView answerValidSubmitTemporary = null;
        public TextView surveyName = null;
        public TextView surveyStatus;
    }

}
