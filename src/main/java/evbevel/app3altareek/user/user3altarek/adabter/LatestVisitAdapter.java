/*
 * Lists recently visited centers, each an item_latest_visit_list row showing title, distance,
 * opening hours, rating and logo. Rows have no click handling. The adapter reads the caller's
 * ArrayList directly on every bind and count, so changes to that list show only after the adapter
 * is notified.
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

public class LatestVisitAdapter extends RecyclerView.Adapter<LatestVisitAdapter.Holder>
{
    Context context;
    ArrayList<Center> centerList;

    public LatestVisitAdapter(Context context, ArrayList<Center> centerList)
    {
        this.context=context;
        this.centerList=centerList;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; passing
        // the parent still lets the layout's params resolve against it.
        View v= LayoutInflater.from(context).inflate(R.layout.item_latest_visit_list,parent,false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position)
    {
        holder.centername.setText(centerList.get(position).getTitle());
        // The distance is shown in full, with no truncation, e.g. "3.25" followed by the km
        // string.
        holder.distance.setText(centerList.get(position).getDistance()+" "+context.getResources().getString(R.string.km));
        // With an empty closing time only the opening time is shown; otherwise "09:00" and "17:00"
        // become "09:00 : 17:00". getTime_to must not be null.
        if(centerList.get(position).getTime_to().equals(""))
            holder.workingHours.setText(centerList.get(position).getTime_from());
        else
            holder.workingHours.setText(centerList.get(position).getTime_from()+" : "+centerList.get(position).getTime_to());
        // getRating must hold a numeric string; Float.parseFloat throws NumberFormatException
        // otherwise.
        holder.rating.setRating(Float.parseFloat(centerList.get(position).getRating()));

       // defaultcenters shows while the logo downloads. Picasso binds the request to this
       // ImageView, so a recycled row drops its earlier request.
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
     * Caches the row's five views when the row is inflated, so each bind sets values without
     * calling findViewById again.
     */
    public class Holder extends RecyclerView.ViewHolder
    {
        TextView centername, workingHours, distance;
        RatingBar rating;
        ImageView centerImage;

        public Holder(View itemView)
        {
            super(itemView);

            centername=itemView.findViewById(R.id.tv_title_visit_list);
            workingHours=itemView.findViewById(R.id.tv_open_hour_centervisit);
            distance=itemView.findViewById(R.id.tv_distance_centervisit);
            rating=itemView.findViewById(R.id.rtb_rate_centervisit);
            centerImage = itemView.findViewById(R.id.iv_visit);


        }

    }
}
