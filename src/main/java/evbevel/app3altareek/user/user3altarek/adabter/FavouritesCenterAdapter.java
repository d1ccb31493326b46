/*
 * Shows the user's favourite centers in a RecyclerView, one row per Center in the list passed to
 * the constructor, and passes row taps to the caller through CenterOnClickHolder.
 * onCreateViewHolder inflates item_favourite, and each CenterViewHolder looks up its views once.
 * onBindViewHolder then fills those views from the Center at that position. The adapter keeps the
 * caller's list by reference, so after changing that list the caller has to notify the adapter
 * itself.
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

public class FavouritesCenterAdapter extends RecyclerView.Adapter<FavouritesCenterAdapter.CenterViewHolder> {

    private final CenterOnClickHolder mClickHolder;
    private List<Center> centersList ;
    Context mContext;

    public interface CenterOnClickHolder {
        void onClick(CenterViewHolder holder, int adapterPosition);
    }

    public FavouritesCenterAdapter(List<Center> centersList, Context mContext, CenterOnClickHolder clickHolder) {
        this.centersList = centersList;
        this.mContext = mContext;
        this.mClickHolder = clickHolder;
    }

    public class CenterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView itemTitle, itemDistance, itemOpenHour, itemDistrict;
        public RatingBar rateCenter;
        public ImageView itemImage;

        public CenterViewHolder(View itemView) {
            super(itemView);
            itemTitle = itemView.findViewById(R.id.tv_center_name_fav);
            itemDistance = itemView.findViewById(R.id.tv_distance_center_fav);
            itemOpenHour = itemView.findViewById(R.id.tv_open_hour_fav);
            rateCenter = itemView.findViewById(R.id.rtb_rate_center_fav);
            itemImage = itemView.findViewById(R.id.iv_center_image_fav);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) when the tap arrives
            // while the row is being removed or its data is changing, so the receiving callback
            // should check it before indexing the list.
            int adapterPostion = getAdapterPosition();
            mClickHolder.onClick(this, adapterPostion);
        }
    }

    @Override
    public CenterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_favourite, parent, false);

        return new CenterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CenterViewHolder holder, int position) {
        Center center = centersList.get(position);
        holder.itemTitle.setText(center.getTitle());

        // An empty closing time shows the opening time alone; otherwise both are joined, e.g.
        // "09:00" and "17:00" give "09:00 : 17:00". getTime_to must not be null, because equals is
        // called on it.
        if(center.getTime_to().equals(""))
            holder.itemOpenHour.setText(center.getTime_from());
        else
            holder.itemOpenHour.setText(center.getTime_from() + " : " + center.getTime_to());
        // show at most the first four characters of the distance
        String distance = center.getDistance();
        // For example, "12.3456" becomes "12.3" followed by the km string. A value shorter than
        // four characters, such as "7", is kept whole because Math.min caps the end index at the
        // length.
        holder.itemDistance.setText(distance.substring(0, Math.min(4, distance.length())) +" "+ mContext.getResources().getString(R.string.km));
        // The rating string must parse as a float, such as "3.5"; Float.parseFloat throws
        // NumberFormatException for anything else, including an empty string.
        holder.rateCenter.setRating(Float.parseFloat(center.getRating()));

        // The logo file name is appended to the uploads base URL, and centerlogo shows until the
        // download finishes. Picasso ties the request to the ImageView, so rebinding a recycled
        // row replaces that row's earlier request.
        Picasso.with(mContext)
                .load("http://media.example/uploads/" + center.getLogo())
                .placeholder(R.drawable.centerlogo)
                .into(holder.itemImage);

    }

    @Override
    public int getItemCount() {
        return centersList.size();
    }

}
