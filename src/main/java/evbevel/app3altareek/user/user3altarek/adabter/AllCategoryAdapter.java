/*
 * Shows category rows with a title and an image, and relays row taps. Glide loads the image from
 * the uploads base URL plus the category's image name, with a fixed icon as placeholder. Rows are
 * inflated in onCreateViewHolder and filled in onBindViewHolder from the list entry at the
 * position. A tap on a row reaches the AllCategoryOnClickHolder given to the constructor, with the
 * holder and its adapter position.
 */
package evbevel.app3altareek.user.user3altarek.adabter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import evbevel.app3altareek.user.user3altarek.R;
import evbevel.app3altareek.user.user3altarek.models.Categories;

import java.util.List;

public class AllCategoryAdapter extends RecyclerView.Adapter<AllCategoryAdapter.AllCategoryViewHolder> {

    private List<Categories> categoryList;
    Context mContext;
    private final AllCategoryOnClickHolder mClickHolder;

    public AllCategoryAdapter(List<Categories> categoryList, Context mContext, AllCategoryOnClickHolder clickHolder) {
        this.categoryList = categoryList;
        this.mContext = mContext;
        mClickHolder = clickHolder;
    }

    @Override
    public AllCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category, parent, false);

        return new AllCategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AllCategoryViewHolder holder, int position) {

        Categories catergory = categoryList.get(position);
        holder.itemTitle.setText(catergory.getTitle());

        // Loading into the ImageView itself lets Glide cancel a recycled row's earlier request. An
        // empty image name requests the folder path itself.
        Glide.with(mContext).load("http://images.example/uploads/" + catergory.getImage()).placeholder(R.drawable.iconcenter).into(holder.itemImage);
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }


    public class AllCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView itemTitle;
        public ImageView itemImage;

        public AllCategoryViewHolder(View itemView) {
            super(itemView);
            itemTitle = (TextView) itemView.findViewById(R.id.tv_title_category_list);
            itemImage = (ImageView) itemView.findViewById(R.id.iv_category_image_list);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // This may be RecyclerView.NO_POSITION during a data change and is not filtered before
            // the callback.
            int adapterPostion = getAdapterPosition();
            mClickHolder.onClick(this, adapterPostion);
        }
    }

    public interface AllCategoryOnClickHolder {

        public void onClick(AllCategoryViewHolder holder, int position);
    }
}
