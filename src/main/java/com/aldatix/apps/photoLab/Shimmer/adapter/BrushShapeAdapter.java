/*
 * Lists brush shapes as image thumbnails, one for each IntValueHolder, whose value is a drawable
 * resource id. Each bound view stores its adapter position as a string tag. A click parses that
 * tag and passes the index to ShimmerResultFragment2.drawNewBrush, which draws with the brush at
 * that place in the list.
 */
package com.aldatix.apps.photoLab.Shimmer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aldatix.apps.photoLab.R;
import com.aldatix.apps.photoLab.Shimmer.fragments.ShimmerResultFragment2;
import com.aldatix.apps.photoLab.model.IntValueHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BrushShapeAdapter extends RecyclerView.Adapter<BrushShapeAdapter.MyViewHolder> {
    ArrayList<IntValueHolder> arrayList;
    Context mContext;

    public BrushShapeAdapter(ArrayList<IntValueHolder> icons, Context context) {

        this.arrayList = icons;
        this.mContext = context;
    }


    class IconClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // The tag is the position from the last bind, so the index follows the list order.
                // A failure in parsing or drawing is only printed, and the click then does nothing
                // more.
                ShimmerResultFragment2.drawNewBrush(Integer.parseInt(v.getTag().toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public int getItemCount() {

        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {



        try {
            final IntValueHolder icon = arrayList.get(position);
            // Picasso loads the resource resized to 100x100 and center-cropped into the same view
            // that the next line sets directly.
            Picasso.with(mContext).load(icon.getValue()).resize(100, 100).centerCrop().into(holder.imageViewIcon);
            holder.imageViewIcon.setImageResource(icon.getValue());
            // The tag and a fresh listener are set on every bind, so a recycled holder always
            // reports the position it was last bound to.
            holder.imageViewIcon.setTag("" + position);
            holder.imageViewIcon.setOnClickListener(new IconClickListener());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.brush_shape_row, parent, false));
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageViewIcon;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageViewIcon = itemView.findViewById(R.id.imageView);


        }
    }

}
