/*
 * One slider page built from an image path, a title and a news id passed through newInstance. The
 * values go into the fragment's arguments bundle, so they are still there when the system
 * recreates the fragment. onCreateView reads them back to load the image, set the title and decide
 * whether a tap opens the news detail.
 */
package evbevel.app3altareek.user.user3altarek.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import evbevel.app3altareek.user.user3altarek.NewsDetailActivity;
import evbevel.app3altareek.user.user3altarek.R;

/**
 * One page of an image slider: the image and its title. A tap opens the news detail unless the id
 * is -1 (center images).
 */
public class NewsSliderImageFragment extends Fragment {

    /**
     * Argument keys that newInstance writes and onCreateView reads, so both sides must use the
     * same constants.
     */
    private static final String ARG_IMAGE = "ARG_IMAGE";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_ID = "ARG_ID";

    ImageView ivSliderImage;
    TextView tvSliderTitle;

    /**
     * The framework recreates fragments with the empty constructor, so values passed here have to
     * travel in the arguments rather than in fields.
     */
    public static NewsSliderImageFragment newInstance(String image, String title, int id) {
        NewsSliderImageFragment fragment = new NewsSliderImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE, image);
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_slider_image, container, false);
        ivSliderImage = (ImageView) view.findViewById(R.id.iv_slider_image);
        tvSliderTitle = (TextView) view.findViewById(R.id.tv_slider_title);

        // Read into a final local so the click listener below can use it.
        final int id = getArguments().getInt(ARG_ID);
        tvSliderTitle.setText(getArguments().getString(ARG_TITLE));
        // The image argument is a path relative to the backend's base address. The same
        // placeholder shows while loading and when loading fails.
        Picasso.with(getActivity())
                .load("http://backend.example/app/" + getArguments().getString(ARG_IMAGE))
                .placeholder(R.drawable.placeholderbanner)
                .error(R.drawable.placeholderbanner)
                .into(ivSliderImage);

        // The home screen flips its pager for Arabic; turning the page back keeps it readable.
        if (container.getRotationY() == 180) {
            view.setRotationY(180);
        }

        // With id -1 no listener is set, so a tap does nothing.
        if (id != -1) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent newsDetailIntent = new Intent(getActivity(), NewsDetailActivity.class);
                    newsDetailIntent.putExtra("EXTRA_NEWS_DETAIL", id);
                    startActivity(newsDetailIntent);
                }
            });
        }
        return view;
    }
}
