/*
 * Feeds a calendar GridView: positions 0 to 6 are the weekday header row, and each later position
 * shows one DateModel from the list DateView builds. Cells of the shown month get one text color
 * and other cells another. The cell whose date equals today also gets a highlight background.
 * Tapping a date cell passes its Date to the listener given at construction, while header cells
 * drop any click listener. A null today becomes the current time and a null list becomes an empty
 * list.
 */
package www.imxiaoyu.com.musiceditor.common.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvivel.common.impl.OnDateClickListener;
import com.syvivel.common.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;

class DateAdapter extends BaseAdapter {

    private Context context;

    private List<DateModel> dateModels;

    private List<String> weeks;

    private Date today;

    private OnDateClickListener onDateClickListener;

    public DateAdapter(Context context, List<DateModel> dateModels, Date today, OnDateClickListener onDateClickListener) {
        this.context = context;
        this.dateModels = dateModels;
        this.today = today;
        this.onDateClickListener = onDateClickListener;

        if (today == null) {
            this.today = new Date();
        }

        if (dateModels == null) {
            this.dateModels = new ArrayList<>();
        }

        // Header labels start with Sunday, which matches DateView's grid: it begins on the Sunday
        // before the month's first day.
        weeks = new ArrayList<>();
        weeks.add("日");
        weeks.add("一");
        weeks.add("二");
        weeks.add("三");
        weeks.add("四");
        weeks.add("五");
        weeks.add("六");
    }

    @Override
    public int getCount() {
        // Seven header cells come before the dates, so a 35-day list yields 35 + 7 = 42 positions.
        return dateModels.size() + 7;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup parent) {
        // Position 7 maps to dateModels[0]. For header positions the index is negative and is not
        // used.
        final int index = i - 7;

        Holder holder;
        if (view == null) {
            holder = new Holder();

            ViewUtil viewUtil = new ViewUtil();
            view = viewUtil.getAllView(context, R.layout.layout_date_view_iteam, parent);

            holder.bgRly = view.findViewById(R.id.bg_rly);
            holder.contentTv = view.findViewById(R.id.content_tv);
            holder.dotView = view.findViewById(R.id.dot_view);

            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        // A recycled view may come from a date cell, so the header branch resets the background,
        // the dot and the click listener.
        if (i < 7) {
            holder.contentTv.setTextColor(0xffffffff);
            holder.contentTv.setText("" + weeks.get(i));
            holder.contentTv.setBackgroundResource(0);
            holder.dotView.setVisibility(View.GONE);
            holder.bgRly.setOnClickListener(null);
        } else {
            final DateModel dateModel = dateModels.get(index);
            // The background is cleared first so a recycled today-cell does not keep its
            // highlight.
            holder.contentTv.setBackgroundResource(0);

            if (dateModel.isThisMonth()) {
                holder.contentTv.setTextColor(0xffffffff);

                // compareTo returns 0 only for the same instant, so the highlight relies on today
                // and the cell date sharing a time of day; DateView strips today down to the day.
                if (dateModel.getDate().compareTo(today) == 0) {
                    holder.contentTv.setBackgroundResource(R.drawable.bg_ssc_1ddd_fff_3);
                    holder.contentTv.setTextColor(0xff576e80);
                }
            } else {
                holder.contentTv.setTextColor(0xff576e80);
            }

            if (dateModel.isHave()) {
                holder.dotView.setVisibility(View.VISIBLE);
            } else {
                holder.dotView.setVisibility(View.GONE);
            }

            // Date.getDate() returns the day of the month, 1 to 31.
            holder.contentTv.setText("" + dateModel.getDate().getDate());

            holder.bgRly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at tap time and may be null.
                    if (onDateClickListener != null) {
                        onDateClickListener.onClick(dateModel.getDate());
                    }
                }
            });
        }

        return view;
    }

    class Holder {
        public RelativeLayout bgRly;
        public TextView contentTv;
        public View dotView;
    }
}
