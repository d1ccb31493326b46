/*
 * Shows brand logos, one ImageView per row, and relays row taps. Binding loads the logo with Glide
 * from the uploads base URL plus the brand's image name and falls back to a default drawable when
 * the load fails. For brands without an image it clears the view instead. Taps go through
 * BrandHolder to the BrandOnClickHolder passed in, with the holder and its adapter position.
 */
package evbevel.app3altareek.user.user3altarek.adabter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import evbevel.app3altareek.user.user3altarek.R;
import evbevel.app3altareek.user.user3altarek.models.Brand;

import java.util.List;

public class BrandAdapter extends RecyclerView.Adapter<BrandAdapter.BrandHolder> {

    private List<Brand> brandList;
    Context mContext;
    private final BrandOnClickHolder mClickHolder;

    public BrandAdapter(List<Brand> brandList, Context mContext, BrandOnClickHolder clickHolder) {
        this.brandList = brandList;
        this.mContext = mContext;
        mClickHolder = clickHolder;
    }

    @Override
    public BrandHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.brand_item, parent, false);

        return new BrandHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BrandHolder holder, int position) {

        Brand brand = brandList.get(position);
        // An empty image name skips loading and clears the row, so a recycled holder does not
        // keep the previous brand's image. A null name would throw here.
        if (!brand.getImage().equals("")) {
            String url="http://images.example/uploads/" + brand.getImage();
            // An error drawable is set but no placeholder, so the default image appears only after
            // a failed load and not while loading.
            Glide.with(mContext).load(url).error(R.drawable.defaultcenters).into(holder.itemImage);
        } else {
            Glide.clear(holder.itemImage);
        }

    }

    @Override
    public int getItemCount() {
        return brandList.size();
    }


    public class BrandHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView itemImage;

        public BrandHolder(View itemView) {
            super(itemView);
            itemImage = (ImageView) itemView.findViewById(R.id.iv_brand_image_list);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The position is forwarded as is; RecyclerView.NO_POSITION can reach the callback
            // while the list is being changed.
            int adapterPostion = getAdapterPosition();
            mClickHolder.onClick(this, adapterPostion);
        }
    }

    /**
     * The position indexes the brand list handed to the constructor.
     */
    public interface BrandOnClickHolder {
        public void onClick(BrandHolder holder, int position);
    }
}
