/*
 * Spinner adapter whose items are drawable resource ids, drawn as images. Both the closed spinner
 * and each drop-down row inflate the same layout and set its image from the id at that position.
 */
package evbevel.app3altareek.user.user3altarek.adabter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import evbevel.app3altareek.user.user3altarek.R;

import java.util.ArrayList;

/**
 * Spinner adapter showing drawable ids (the rating pictures) as images, both in the spinner and in
 * its drop-down list.
 */
public class MyAdapter extends ArrayAdapter<Integer> {

    Context mContext;
    int mLayout;
    ArrayList<Integer> images;

    public MyAdapter(Context context, int layout, ArrayList<Integer> images) {
        // The list passed to the superclass is the same one getCustomView reads, so the item count
        // and the images stay in step.
        super(context, layout, images);
        this.mContext = context;
        this.mLayout = layout;
        this.images = images;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, parent);
    }

    private View getCustomView(int position, ViewGroup parent) {
        // convertView is not reused, so every call inflates a new row. The layout must contain an
        // ImageView with id iv_custom_spinner.
        View row = LayoutInflater.from(mContext).inflate(mLayout, parent, false);
        ImageView ivRate = (ImageView) row.findViewById(R.id.iv_custom_spinner);
        // With images [a, b, c], position 2 shows drawable c.
        ivRate.setImageResource(images.get(position));
        return row;
    }
}
