/*
 * Lists centers in item_search_list rows, each showing name, district, distance, opening hours,
 * rating and logo, and relays row taps. The ArrayList is kept by reference. onBindViewHolder reads
 * the entry at the position for every field, parses the rating string to a float for the RatingBar
 * and loads the logo through Picasso with a placeholder. Taps go from the holder to the nested
 * CenterOnClickHolder, which is a different type from CenterListAdapter's interface of the same
 * name.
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

import java.util.ArrayList;

public class CenterSearchListAdapter extends RecyclerView.Adapter<CenterSearchListAdapter.Holder> {
    Context context;
    ArrayList<Center> centerList;
    private final CenterOnClickHolder mClickHolder;



    public CenterSearchListAdapter(Context context, ArrayList<Center> list, CenterOnClickHolder clickHolder ) {
        this.context = context;
        this.centerList = list;
        mClickHolder = clickHolder;
    }

    @Override
    public CenterSearchListAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the adapter's context instead of the parent's gives the row the
        // constructor context's theme.
        View v = LayoutInflater.from(context).inflate(R.layout.item_search_list, parent, false);
        return new Holder(v);

    }


    @Override
    public void onBindViewHolder(final CenterSearchListAdapter.Holder holder, int position) {
        holder.centername.setText(centerList.get(position).getTitle());
        holder.district.setText(centerList.get(position).getDistrict());
        // Unlike CenterListAdapter, the distance string is shown whole: 12.3456 displays as
        // 12.3456 followed by the km text.
        holder.distance.setText(centerList.get(position).getDistance() + " " + context.getResources().getString(R.string.km));
        // An empty closing time shows the opening value alone; a null one would throw at equals.
        if (centerList.get(position).getTime_to().equals(""))
            holder.workingHours.setText(centerList.get(position).getTime_from());
        else
            holder.workingHours.setText(centerList.get(position).getTime_from()+" : "+centerList.get(position).getTime_to());
        // Float.parseFloat needs a numeric string; anything else throws NumberFormatException
        // during binding.
        holder.rating.setRating(Float.parseFloat(centerList.get(position).getRating()));
        Picasso.with(context).load("http://images.example/uploads/" + centerList.get(position).getLogo())
                .placeholder(R.drawable.defaultcenters).into(holder.centerImage);

    }

    @Override
    public int getItemCount() {
        return centerList.size();

    }


    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView centername,workingHours,district,distance;
        RatingBar rating;
        ImageView centerImage;
        public Holder(View itemView) {
            super(itemView);
            centername=(TextView)itemView.findViewById(R.id.tv_title_centersrch_list);
            workingHours=(TextView)itemView.findViewById(R.id.tv_open_hour_centersrch);
            district=(TextView)itemView.findViewById(R.id.tv_district_centersrch);
            distance=(TextView)itemView.findViewById(R.id.tv_distance_centersrch_list);
            rating=(RatingBar)itemView.findViewById(R.id.rtb_rate_centersrch);
            centerImage=(ImageView)itemView.findViewById(R.id.iv_centersrch_image_list);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // This may be RecyclerView.NO_POSITION while the data changes; the callback gets it
            // unchecked.
            int adapterPostion = getAdapterPosition();
            mClickHolder.onClick(this, adapterPostion);
        }
    }

    public interface CenterOnClickHolder {

        public void onClick(CenterSearchListAdapter.Holder holder, int position);
    }

}
