/*
 * Shows a list of images named by plain file-name strings, one brand_item row per entry in
 * imageList, and reports row taps to BrandOnClickHolder along with the row's adapter position.
 * onBindViewHolder turns each non-empty name into a download URL for Picasso. An empty name leaves
 * the row blank.
 */
package evbevel.app3altareek.user.user3altarek.adabter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import evbevel.app3altareek.user.user3altarek.R;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {

    private final ImageAdapter.BrandOnClickHolder mClickHolder;
    private List<String> imageList ;
    Context mContext;

    public interface BrandOnClickHolder {
        void onClick(ImageHolder holder, int adapterPosition);
    }

    public ImageAdapter(List<String> imageList, Context mContext, BrandOnClickHolder clickHolder) {
        this.imageList = imageList;
        this.mContext = mContext;
        this.mClickHolder = clickHolder;
    }

    public class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView itemImage;

        public ImageHolder(View itemView) {
            super(itemView);
            itemImage = itemView.findViewById(R.id.iv_brand_image_list);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position may be RecyclerView.NO_POSITION (-1) if the row is being removed while
            // it is tapped, so the callback should check it before using it as a list index.
            int adapterPostion = getAdapterPosition();
            mClickHolder.onClick(this, adapterPostion);
        }
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.brand_item, parent, false);

        return new ImageHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
         String image = imageList.get(position);

        // Empty names skip loading and clear the row, so a recycled holder shows no earlier image.
        if (!image.equals("")) {
            // For example, the name "a.png" gives the base uploads URL followed by "a.png".
            // defaultcenters shows while the image loads, and car3 replaces it if the download
            // fails.
            String url = "http://media.example/uploads/" + image;
            Picasso.with(mContext)
                    .load(url)
                    .error(R.drawable.car3)
                    .placeholder(R.drawable.defaultcenters)
                    .into(holder.itemImage);

        } else {
            // Cancelling first stops a pending download from an earlier binding of this holder;
            // otherwise that download could finish after the image is cleared and put the old
            // picture back.
            Picasso.with(mContext).cancelRequest(holder.itemImage);
            holder.itemImage.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

}
