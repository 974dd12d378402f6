/*
 * Displays local image files as rows, each loaded asynchronously by Glide with a progress bar
 * shown until the picture is ready, plus a delete icon. Taps on that icon go to an optional
 * OnItemClickListener together with the row's current adapter position. The adapter itself removes
 * nothing, so any removal must be made on the shared filelist by the listener's owner, followed by
 * a notify call. The list reference from the constructor is kept, not copied.
 */
package com.brinoren.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brinoren.Interface.OnItemClickListener;
import com.brinoren.R;

import java.io.File;
import java.util.ArrayList;

public class AddImagesListAdapter extends RecyclerView.Adapter<AddImagesListAdapter.MyViewHolder> {
    Context context;
    ArrayList<File> filelist;
    static final int MAX_DURATION = 2000;

    /**
     * Null until setOnItemClickListener is called; taps made before that are ignored.
     */
    OnItemClickListener mItemClickListener;

    public AddImagesListAdapter(Context context, ArrayList<File> filelist) {
        this.context = context;
        this.filelist = filelist;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_addimagesistview_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Both callbacks return false, which lets Glide go on to place the image, or run its error
        // handling, on the ImageView itself.
        Glide.with(context).load(filelist.get(position)).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Only a successful load hides the spinner; after a failed load it stays visible.
                holder.pb.setVisibility(View.GONE);
                return false;
            }
        }).into(holder.adapter_additem_setimage);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        ImageView ll_addphoto;
        LinearLayout mainview;
        ImageView adapter_additem_setimage;
        ImageView iv_delete_addimage;
        ProgressBar pb;


        public MyViewHolder(View itemView) {
            super(itemView);
            adapter_additem_setimage = itemView.findViewById(R.id.adapter_additem_setimage);
            iv_delete_addimage = itemView.findViewById(R.id.iv_delete_addimage);
            // Only the delete icon gets this click handler; taps on the rest of the row do
            // nothing.
            iv_delete_addimage.setOnClickListener(this);
            mainview = itemView.findViewById(R.id.mainview);
            pb = itemView.findViewById(R.id.pb);

        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // getAdapterPosition is read at tap time, so it reflects removals already made,
                // but it is RecyclerView.NO_POSITION (-1) while the item is being removed and
                // layout is pending.
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }

        }
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public int getItemCount() {
        return filelist.size();
    }

}
