/*
 * Fills a grid of share buttons, one per PlatformBean, each labelled with the platform name and
 * showing its icon above the text. A tap hands that bean's SHARE_MEDIA to the ShareManager passed
 * in, and ShareManager performs the share.
 */
package com.telvolio.webapp.share;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telvolio.kmilggf.R;
import com.telvolio.webapp.modes.PlatformBean;

import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder> {
    Context context;
    List<PlatformBean> platforms;
    ShareManager shareManager;

    public ShareAdapter(Context context, List<PlatformBean> platforms, ShareManager shareManager) {
        this.context = context;
        this.platforms = platforms;
        this.shareManager = shareManager;
    }

    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShareViewHolder(LayoutInflater.from(context).inflate(R.layout.share_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ShareViewHolder holder, final int position) {
        holder.shareButton.setText(platforms.get(position).getPlatformName());
        // getPlatformIcon is used as a drawable resource id and placed in the top slot at its
        // intrinsic size, so the icon sits above the label.
        holder.shareButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, platforms.get(position).getPlatformIcon()), null, null);
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured when this row was bound, so the tap shares
                // whatever bean sits at that index in platforms when the click happens.
                shareManager.shareTo(platforms.get(position).getPlatform());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The grid has exactly one button per bean; an empty list shows an empty grid.
        return platforms.size();
    }

    public static class ShareViewHolder extends RecyclerView.ViewHolder {
        public Button shareButton;

        public ShareViewHolder(View itemView) {
            super(itemView);
            // The share_item layout must hold a Button with id mBtn, or this assignment throws
            // ClassCastException.
            shareButton = itemView.findViewById(R.id.mBtn);
        }
    }
}
