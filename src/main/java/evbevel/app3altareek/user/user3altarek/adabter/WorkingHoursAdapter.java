/*
 * Fills a list with one row per WorkingDays, showing the day name and its opening and closing
 * times, and colours the row whose day name matches today's. As a BaseAdapter, getView is called
 * for each visible row and builds a new row on every call.
 */
package evbevel.app3altareek.user.user3altarek.adabter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import evbevel.app3altareek.user.user3altarek.R;
import evbevel.app3altareek.user.user3altarek.models.WorkingDays;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WorkingHoursAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<WorkingDays> workingDayses;

    public WorkingHoursAdapter(Context context, ArrayList<WorkingDays> workingDaysList) {
        this.mContext = context;
        this.workingDayses = workingDaysList;
    }

    @Override
    public int getCount() {
        return workingDayses.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WorkingDays workingDays = workingDayses.get(position);
        // A new row is inflated on each call instead of reusing convertView, so every row starts
        // with the layout's default background and a highlight from an earlier row never carries
        // over.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.working_hour_item, null);

        TextView tvDay = convertView.findViewById(R.id.tv_day);
        TextView tvTimeFrom = convertView.findViewById(R.id.tv_time_from);
        TextView tvTimeTo = convertView.findViewById(R.id.tv_time_to);
        LinearLayout selectedDay = convertView.findViewById(R.id.ln_item);

        tvDay.setText(workingDays.getWork_day());
        tvTimeFrom.setText(workingDays.getTime_from());
        tvTimeTo.setText(workingDays.getTime_to());

        // "EEEE" gives the full weekday name in the device's default locale, e.g. "Monday" in
        // English. The match below is exact and case-sensitive, so getWork_day must use the same
        // language and spelling for today's row to be coloured.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
        Date d = new Date();
        String dayOfTheWeek = sdf.format(d);
        Log.e("day", dayOfTheWeek + " " + workingDays.getWork_day());

        // highlight today's row
        if (dayOfTheWeek.equals(workingDays.getWork_day()))
            selectedDay.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccent));


        return convertView;
    }
}
