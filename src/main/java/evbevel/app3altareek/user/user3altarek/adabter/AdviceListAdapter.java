/*
 * Fills RecyclerView rows from a list of Advice models and relays row taps and share taps.
 * onCreateViewHolder inflates one row and the holder caches its views. onBindViewHolder fills them
 * from the entry at the position and starts a Glide bitmap load whose result is kept in a
 * one-element array made for that bind. The share button reads that array, so sharing starts only
 * after that bind's image has arrived. Row taps go through the holder to the AdviceOnClickHolder
 * given to the constructor, with the holder and its adapter position.
 */
package evbevel.app3altareek.user.user3altarek.adabter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;

import evbevel.app3altareek.user.user3altarek.R;
import evbevel.app3altareek.user.user3altarek.Utilities.Helpers;
import evbevel.app3altareek.user.user3altarek.models.Advice;

import java.util.List;

/**
 * The list is kept by reference, so any change to it must be followed by a notify call before the
 * next layout pass.
 */
public class AdviceListAdapter extends RecyclerView.Adapter<AdviceListAdapter.AdviceViewHolder> {

    private List<Advice> advicesList;
    Context mContext;
    private final AdviceOnClickHolder mClickHolder;

    public AdviceListAdapter(List<Advice> advicesList, Context mContext, AdviceOnClickHolder clickHolder) {
        this.advicesList = advicesList;
        this.mContext = mContext;
        mClickHolder = clickHolder;
    }

    @Override
    public AdviceViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_advice, parent, false);

        return new AdviceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AdviceViewHolder holder, int position) {

        // The position comes from RecyclerView and lies in 0..size-1, because getItemCount reports
        // the size of this same list.
        Advice advice = advicesList.get(position);
        holder.itemTitle.setText(advice.getTitle());
        holder.itemDescription.setText(advice.getDescription());
        // A count of 12 shows as 12, a space, then the R.string.likes text; the view count on the
        // next line is built the same way.
        holder.itemLikes.setText(advice.getLikesCount() + " " + mContext.getResources().getString(R.string.likes));
        holder.itemViews.setText(advice.getViewCount() + " " + mContext.getResources().getString(R.string.views));

        // The one-element array lets the Glide target and the share listener, both made in this
        // bind, share one mutable slot while the local stays final. A new slot per bind keeps a
        // rebound row from sharing a bitmap from before.
        final Bitmap[] mBitmap = new Bitmap[1];
        // The image path is appended to a fixed base URL; an empty image name loads the bare
        // uploads folder and keeps the placeholder.
        // The target is the row's ImageView, so a rebind cancels the row's earlier load and
        // shows the placeholder; the bitmap keeps its full size for sharing.
        holder.loadImage.setVisibility(View.VISIBLE);
        Glide.with(mContext).load("http://images.example/uploads/" + advice.getImage())
                .asBitmap()
                .placeholder(R.drawable.defaultcenters)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .into(new BitmapImageViewTarget(holder.itemImage) {
                    // The bitmap is set and the spinner hidden only on success; nothing here hides
                    // the progress bar after a failed load.
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        holder.itemImage.setImageBitmap(resource);
                        holder.loadImage.setVisibility(View.GONE);
                        mBitmap[0] = resource;
                    }
                });

        // Title and description are joined on two lines.
        final String shareText = advice.getTitle() + "\n" + advice.getDescription();
        holder.itemShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the bitmap arrives does nothing.
                if (mBitmap[0] != null) {
                    if (mBitmap[0] != null) {
                        Helpers.ShareSub(mBitmap[0], shareText, mContext);
                    }
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return advicesList.size();
    }


    public class AdviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView itemTitle, itemDescription, itemViews, itemLikes;
        public ImageView itemImage, itemShare;
        public ProgressBar loadImage;

        public AdviceViewHolder(View itemView) {
            super(itemView);
            itemTitle = (TextView) itemView.findViewById(R.id.tv_title_advice__list);
            itemDescription = (TextView) itemView.findViewById(R.id.tv_description_advice__list);
            itemLikes = (TextView) itemView.findViewById(R.id.tn_like_count_advice_);
            itemViews = (TextView) itemView.findViewById(R.id.tn_view_count_advice_);
            itemImage = (ImageView) itemView.findViewById(R.id.iv_advice_image_list);
            itemShare = (ImageView) itemView.findViewById(R.id.iv_share_advice);
            loadImage = (ProgressBar) itemView.findViewById(R.id.progressBar_upload_photo);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // While the data is being changed this can be RecyclerView.NO_POSITION (-1), and it is
            // passed on unchecked, so the callback must handle it.
            int adapterPostion = getAdapterPosition();
            mClickHolder.onClick(this, adapterPostion);
        }
    }

    /**
     * Receives the tapped holder and position; the position indexes the list given to the
     * constructor.
     */
    public interface AdviceOnClickHolder {

        public void onClick(AdviceViewHolder holder, int position);
    }
}
