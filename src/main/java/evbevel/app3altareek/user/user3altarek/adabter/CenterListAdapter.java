/*
 * Shows center rows with title, star rating, opening hours, distance and logo, and relays row
 * taps. onBindViewHolder turns the Center's string fields into display values. The rating string
 * is parsed to a float, and the hours show as one time or a from-to pair. The distance string is
 * cut to at most four characters before the kilometre suffix. Picasso loads the logos with a
 * placeholder, and taps go through the holder to CenterOnClickHolder with the holder and its
 * adapter position.
 */
package evbevel.app3altareek.user.user3altarek.adabter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import evbevel.app3altareek.user.user3altarek.R;
import evbevel.app3altareek.user.user3altarek.models.Center;

import java.util.List;

public class CenterListAdapter extends RecyclerView.Adapter<CenterListAdapter.CenterViewHolder> {

    private List<Center> centersList;
    Context mContext;
    private final CenterOnClickHolder mClickHolder;

    public CenterListAdapter(List<Center> centersList, Context mContext, CenterOnClickHolder clickHolder) {
        this.centersList = centersList;
        this.mContext = mContext;
        mClickHolder = clickHolder;
    }

    @Override
    public CenterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_center, parent, false);

        return new CenterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CenterViewHolder holder, int position) {

        Center center = centersList.get(position);
        holder.itemTitle.setText(center.getTitle());
        // Float.parseFloat throws NumberFormatException on a non-numeric rating, so the value must
        // be a plain number such as 3.5.
        holder.rateCenter.setRating(Float.parseFloat(center.getRating()));
        // An empty closing time shows the opening value alone; otherwise 9:00 and 17:00 show as
        // 9:00 : 17:00. A null closing time would throw at equals.
        if (center.getTime_to().equals(""))
            holder.itemOpenHour.setText(center.getTime_from());
        else
            holder.itemOpenHour.setText(center.getTime_from() + " : " + center.getTime_to());
        String distance = center.getDistance();
        // The cut is by characters, not rounding: 12.3456 shows as 12.3 and 3 stays 3. Math.min
        // keeps substring in range for strings shorter than four characters.
        holder.itemDistance.setText(distance.substring(0, Math.min(4, distance.length())) + " " + mContext.getResources().getString(R.string.km));
        // Picasso's into cancels an earlier request on the same ImageView, so a recycled row ends
        // up with only its current logo.
        Picasso.with(mContext).load("http://images.example/uploads/" + center.getLogo())
                .placeholder(R.drawable.centerlogo).into(holder.itemImage);
    }

    @Override
    public int getItemCount() {
        return centersList.size();
    }


    public class CenterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView itemTitle, itemOpenHour, itemDistance, itemTimeFrom, itemTimeTo,itemRate;
        public ImageView itemImage;
        public RatingBar rateCenter;

        public CenterViewHolder(View itemView) {
            super(itemView);
            itemTitle = (TextView) itemView.findViewById(R.id.tv_title_center_list);
            itemDistance = (TextView) itemView.findViewById(R.id.tv_distance_center_list);
            rateCenter = (RatingBar) itemView.findViewById(R.id.rtb_rate_center_center);
            itemOpenHour = (TextView) itemView.findViewById(R.id.tv_open_hour_center);
            itemImage = (ImageView) itemView.findViewById(R.id.iv_center_image_list);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // This is forwarded unchecked and can be RecyclerView.NO_POSITION while the data
            // changes.
            int adapterPostion = getAdapterPosition();
            mClickHolder.onClick(this, adapterPostion);
        }
    }

    public interface CenterOnClickHolder {

        public void onClick(CenterViewHolder holder, int position);
    }
}
