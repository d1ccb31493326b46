/*
 * Lists centers the user has viewed, each an item_viewed_center_list row showing title, distance,
 * opening hours, rating and logo. It has no click callback. Rows are read from the caller's
 * ArrayList at bind time, so the caller has to notify the adapter after changing that list.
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

public class ViewedCenterAdapter extends RecyclerView.Adapter<ViewedCenterAdapter.Holder>
{
    Context context;
    ArrayList<Center> centerList;

    public ViewedCenterAdapter(Context context, ArrayList<Center> centerList)
    {
        this.context=context;
        this.centerList=centerList;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The row is inflated with the stored context and attachToRoot false, since RecyclerView
        // itself attaches rows to the parent.
        View v= LayoutInflater.from(context).inflate(R.layout.item_viewed_center_list,parent,false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position)
    {
        holder.centername.setText(centerList.get(position).getTitle());
        // The full distance string is followed by a space and the localized km unit, e.g. "8.4"
        // plus the km string.
        holder.distance.setText(centerList.get(position).getDistance()+" "+context.getResources().getString(R.string.km));
        // If there is no closing time the opening time stands alone; otherwise the two are joined
        // with " : ". getTime_to must return a non-null string for equals to work.
        if(centerList.get(position).getTime_to().equals(""))
            holder.workingHours.setText(centerList.get(position).getTime_from());
        else
            holder.workingHours.setText(centerList.get(position).getTime_from()+" : "+centerList.get(position).getTime_to());
        // A non-numeric or empty rating makes Float.parseFloat throw NumberFormatException, so
        // ratings must arrive as number strings such as "4".
        holder.rating.setRating(Float.parseFloat(centerList.get(position).getRating()));

        // The logo URL is the uploads base plus the logo file name, with defaultcenters shown
        // until it arrives. Picasso replaces any earlier request on this ImageView when the row is
        // rebound.
        Picasso.with(context)
                .load("http://media.example/uploads/" + centerList.get(position).getLogo())
                .placeholder(R.drawable.defaultcenters)
                .into(holder.centerImage);

    }

    @Override
    public int getItemCount()
    {
        return centerList.size();
    }



    /**
     * Holds the five row views found once at inflation time, so onBindViewHolder only assigns
     * values.
     */
    public class Holder extends RecyclerView.ViewHolder
    {
        TextView centername, workingHours, distance;
        RatingBar rating;
        ImageView centerImage;

        public Holder(View itemView)
        {
            super(itemView);

            centername=itemView.findViewById(R.id.tv_title_viewed_list);
            workingHours=itemView.findViewById(R.id.tv_open_hour_centerviewed);
            distance=itemView.findViewById(R.id.tv_distance_centerviewed);
            rating=itemView.findViewById(R.id.rtb_rate_centerviewed);
            centerImage = itemView.findViewById(R.id.iv_viewed);
        }

    }
}
