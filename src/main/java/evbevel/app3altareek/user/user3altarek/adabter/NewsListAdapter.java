/*
 * Shows news items with title, description, like and view counts, and a picture, and lets each row
 * be shared. Glide downloads each picture as a Bitmap, and the result is kept in a one-slot array
 * that the row's share listener reads, so sharing becomes possible only once the download has
 * finished. Tapping the row itself sends the adapter position to NewsOnClickHolder.
 */
package evbevel.app3altareek.user.user3altarek.adabter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import evbevel.app3altareek.user.user3altarek.models.News;

import java.util.List;

public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.NewsViewHolder> {

    private final NewsOnClickHolder mClickHolder;
    private List<News> newsList ;
    Context mContext;

    public interface NewsOnClickHolder {
        void onClick(NewsViewHolder holder, int adapterPosition);
    }

    public NewsListAdapter(List<News> newsList, Context mContext, NewsOnClickHolder clickHolder) {
        this.newsList = newsList;
        this.mContext = mContext;
        this.mClickHolder = clickHolder;
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView itemTitle, itemDescription, itemLikes, itemViews;
        public ImageView itemImage, itemShare;
        public ProgressBar loadImage;

        public NewsViewHolder(View itemView) {
            super(itemView);
            itemTitle = itemView.findViewById(R.id.tv_title_news_list);
            itemDescription = itemView.findViewById(R.id.tv_description_news_list);
            itemLikes = itemView.findViewById(R.id.tn_like_count_news);
            itemViews = itemView.findViewById(R.id.tn_view_count_news);
            itemImage = itemView.findViewById(R.id.iv_news_image_list);
            itemShare = itemView.findViewById(R.id.iv_share_news);
            loadImage = itemView.findViewById(R.id.progressBar_upload_photo);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) during removal, so the
            // callback should check it before indexing newsList.
            int adapterPostion = getAdapterPosition();
            mClickHolder.onClick(this, adapterPostion);
        }
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_news, parent, false);

        return new NewsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final NewsViewHolder holder, int position) {
        final News news = newsList.get(position);
        holder.itemTitle.setText(news.getTitle());
        holder.itemDescription.setText(news.getDescription());
        // The count and the localized label are joined with a space, e.g. 12 becomes "12" followed
        // by the likes string; the view count below is built the same way.
        holder.itemLikes.setText(news.getLikesCount() + " " + mContext.getResources().getString(R.string.likes));
        holder.itemViews.setText(news.getViewCount() + " " + mContext.getResources().getString(R.string.views));

        // keeps the loaded image so the share button can use it
        final Bitmap[] mBitmap = new Bitmap[1];
        // Loads into a target on the row's ImageView, so Glide cancels the row's earlier request
        // when the holder is rebound; the bitmap keeps its full size for sharing.
        holder.loadImage.setVisibility(View.VISIBLE);
        Glide.with(mContext)
                .load("http://media.example/uploads/" + news.getImage())
                .asBitmap()
                .placeholder(R.drawable.defaultcenters)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .into(new BitmapImageViewTarget(holder.itemImage) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // Overriding onResourceReady replaces the target's default handling, so
                        // the bitmap is set on the ImageView here before the spinner is hidden and
                        // the bitmap is stored for sharing.
                        holder.itemImage.setImageBitmap(resource);
                        holder.loadImage.setVisibility(View.GONE);
                        mBitmap[0] = resource;
                    }
                });

        Log.e("imagUrl", "http://media.example/uploads/" + news.getImage());

        // The shared text is the title and description on separate lines, e.g. "Title\nBody".
        final String shareText = news.getTitle() + "\n" + news.getDescription();


        // The listener is set again on every bind, so a recycled row always shares its current
        // item and that item's own bitmap slot.
        holder.itemShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the image has loaded finds the slot still null and is ignored.
                if (mBitmap[0] != null)
                    Helpers.ShareSub(mBitmap[0], shareText, mContext);
            }
        });
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

}
