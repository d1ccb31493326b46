/*
 * Shows category rows whose background marks the selected ones. Selection lives in the Categories
 * models: onBindViewHolder reads getIsSelected and picks one of two background drawables. For the
 * highlight to move after a tap, the caller must update the models and notify the adapter. Taps go
 * through the holder to CategoryOnClickHolder with the holder and its adapter position, and the
 * position is also logged.
 */
package evbevel.app3altareek.user.user3altarek.adabter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import evbevel.app3altareek.user.user3altarek.R;
import evbevel.app3altareek.user.user3altarek.models.Categories;

import java.util.List;

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.CategoryViewHolder> {

    Context mContext;
    private List<Categories> categoryList;
    private final CategoryOnClickHolder mClickHolder;

    /**
     * The list is kept by reference, so selection changes made to its models show up on the next
     * bind.
     */
    public CategoryListAdapter(List<Categories> categoryList, Context mContext, CategoryOnClickHolder clickHolder) {
        this.categoryList = categoryList;
        this.mContext = mContext;
        mClickHolder = clickHolder;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_subcategory, parent, false);

        return new CategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {

        Categories catergory = categoryList.get(position);
        holder.itemTitle.setText(catergory.getTitle());
        holder.itemView.setClickable(true);
        // Both branches set the background, so a recycled row never keeps the highlight of its
        // previous category.
        if (catergory.getIsSelected()) {
            holder.clickCenter.setBackground(mContext.getResources().getDrawable(R.drawable.subcategory_yellow));

        } else {
            holder.clickCenter.setBackground(mContext.getResources().getDrawable(R.drawable.subcategory_white));
        }

    }
    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView itemTitle, itemCategory;
        public LinearLayout clickCenter;
        private SparseBooleanArray selectedItems = new SparseBooleanArray();
        public CategoryViewHolder(View itemView) {
            super(itemView);
            itemTitle = (TextView) itemView.findViewById(R.id.tv_title_list_subcategory);
            clickCenter = (LinearLayout) itemView.findViewById(R.id.clickCenter);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // This may be RecyclerView.NO_POSITION; it is passed on and logged unchanged.
            int adapterPostion = getAdapterPosition();
            mClickHolder.onClick(this, adapterPostion);
            Log.e("iddddddddddddd",""+adapterPostion);

        }
    }

    /**
     * The receiver also gets the holder, so it can restyle the tapped row directly.
     */
    public interface CategoryOnClickHolder {

        public void onClick(CategoryViewHolder holder, int position);
    }



}
