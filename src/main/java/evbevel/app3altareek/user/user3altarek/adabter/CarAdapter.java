/*
 * Inflates car_item for new rows and fills the single TextView from the Car at the bound position.
 * The list is kept by reference, so its current size drives getItemCount directly. A tap on a row
 * reaches the nested callback interface with the holder and its adapter position.
 */
package evbevel.app3altareek.user.user3altarek.adabter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import evbevel.app3altareek.user.user3altarek.R;
import evbevel.app3altareek.user.user3altarek.models.Car;

import java.util.List;

/**
 * Lists cars by their brand title; the interface keeps the Brand name though it takes a CarHolder.
 */
public class CarAdapter extends RecyclerView.Adapter<CarAdapter.CarHolder> {

    private List<Car> carList;
    Context mContext;
    /**
     * The type is the nested interface declared at the bottom, not BrandAdapter's interface of the
     * same name.
     */
    private final BrandOnClickHolder mClickHolder;

    public CarAdapter(List<Car> carList, Context mContext, BrandOnClickHolder clickHolder) {
        this.carList = carList;
        this.mContext = mContext;
        mClickHolder = clickHolder;
    }

    @Override
    public CarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.car_item, parent, false);

        return new CarHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CarHolder holder, int position) {

        Car car = carList.get(position);
        // Only the text is set, so a recycled row has no other state to reset.
        holder.carTitle.setText(car.getBrand_title());

    }

    @Override
    public int getItemCount() {
        return carList.size();
    }


    public class CarHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView carTitle;

        public CarHolder(View itemView) {
            super(itemView);
            carTitle = (TextView) itemView.findViewById(R.id.tv_car_icon);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // This may be RecyclerView.NO_POSITION during a data change and is not checked before
            // the callback.
            int adapterPostion = getAdapterPosition();
            mClickHolder.onClick(this, adapterPostion);
        }
    }

    public interface BrandOnClickHolder {
        public void onClick(CarHolder holder, int position);
    }
}
