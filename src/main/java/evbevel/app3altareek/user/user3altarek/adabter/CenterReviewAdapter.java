/*
 * Shows center reviews with reviewer name, text, date and photo, without click handling.
 * onBindViewHolder puts in a localized fallback name when the name is empty and reformats the date
 * through the static formateDateFromstring helper. It loads the photo with Picasso over a
 * placeholder. The helper parses with one SimpleDateFormat pattern and prints with another, both
 * in the device's default locale, and returns an empty string when parsing fails.
 */
package evbevel.app3altareek.user.user3altarek.adabter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import evbevel.app3altareek.user.user3altarek.R;
import evbevel.app3altareek.user.user3altarek.models.CenterReview;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CenterReviewAdapter extends RecyclerView.Adapter<CenterReviewAdapter.ReviewViewHolder> {

    private List<CenterReview> centerReviews;

    Context mContext;


    public CenterReviewAdapter(List<CenterReview> centerReviews, Context mContext) {
        this.centerReviews = centerReviews;
        this.mContext = mContext;
    }

    @Override
    public ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_review, parent, false);

        return new ReviewViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ReviewViewHolder holder, int position) {

        CenterReview centerReview = centerReviews.get(position);
        // Only the empty string selects the fallback text; a null name would throw
        // NullPointerException at equals.
        if (!centerReview.getName().equals(""))
            holder.itemUserName.setText(centerReview.getName());
        else holder.itemUserName.setText(mContext.getString(R.string.agent));
        holder.itemReviewDescription.setText(centerReview.getReview());
        // The input is year-month-day digits; the output puts the day first and the month as its
        // locale-dependent short name. A date in any other shape gives an empty date text.
        String date_after = formateDateFromstring("yyyy-MM-dd", "dd MMM yyyy", centerReview.getDate());
        holder.itemDate.setText(date_after);
        Picasso.with(mContext).load("http://images.example/uploads/" + centerReview.getImage())
                .placeholder(R.drawable.defaultcenters)
                .into(holder.itemUserImage);
    }

    @Override
    public int getItemCount() {
        return centerReviews.size();
    }


    public class ReviewViewHolder extends RecyclerView.ViewHolder {

        public TextView itemUserName, itemReviewDescription, itemDate;
        public ImageView itemUserImage;

        public ReviewViewHolder(View itemView) {
            super(itemView);
            itemUserName = (TextView) itemView.findViewById(R.id.tv_review_user_name);
            itemReviewDescription = (TextView) itemView.findViewById(R.id.tv_review_description);
            itemDate = (TextView) itemView.findViewById(R.id.tv_review_date);
            itemUserImage = (ImageView) itemView.findViewById(R.id.iv_review_user_image);
        }

    }

    /**
     * New formatters are made on each call, so the method holds no shared state; this matters
     * because SimpleDateFormat instances are not thread-safe.
     */
    public static String formateDateFromstring(String inputFormat, String outputFormat, String inputDate){

        String outputDate = "";
        SimpleDateFormat df_input = new SimpleDateFormat(inputFormat, Locale.getDefault());
        SimpleDateFormat df_output = new SimpleDateFormat(outputFormat, Locale.getDefault());
        Date date = null;

        try {
            date = df_input.parse(inputDate);
            // SimpleDateFormat is lenient by default, so out-of-range fields such as month 13 roll
            // over instead of raising ParseException.
            outputDate = df_output.format(date);

        } catch (ParseException e) {

        }

        return outputDate;

    }

}
