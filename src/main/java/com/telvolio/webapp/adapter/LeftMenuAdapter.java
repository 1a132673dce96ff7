/*
 * Binds a list of LayoutItem entries to the rows of a RecyclerView menu. Each row's icon, title
 * and divider come from its item, plus one text color shared by all rows. Row taps are forwarded
 * to the hosting context's menuItemClick.
 */
package com.telvolio.webapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvolio.kmilggf.R;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.utils.ResourceUtils;
import com.telvolio.webapp.views.JsStateListener;

import java.util.List;

/**
 * 左侧菜单栏适配器
 *
 */

public class LeftMenuAdapter extends RecyclerView.Adapter<LeftMenuAdapter.LeftMenuViewHolder> {
    private Context context;
    private List<LayoutItem> items;
    private JsStateListener listener;
    private String textColor;

    public LeftMenuAdapter(Context context, List<LayoutItem> items, String color) {
        this.context = context;
        this.items = items;
        // The context must implement JsStateListener, or this cast throws ClassCastException.
        this.listener = (JsStateListener) context;
        this.textColor = color;
    }

    @Override
    public LeftMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.left_item, parent, false);
        return new LeftMenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final LeftMenuViewHolder holder, int position) {
        // Each binding resets the indicator, icon and divider, because holders are reused for
        // other positions.
        final LayoutItem item = items.get(position);
        holder.indicator.setVisibility(View.GONE);
        if (TextUtils.isEmpty(item.getIcon())) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            // Only a resolved id above -1 is loaded; otherwise clear drops any image left in the
            // recycled view.
            if (ResourceUtils.getDrawableId(context, item.getIcon()) > -1) {
                Glide.with(context)
                        .load(ResourceUtils.getDrawableId(context, item.getIcon()))
                        .into(holder.icon);
            } else {
                Glide.with(context).clear(holder.icon);
            }
        }
        if (!TextUtils.isEmpty(item.getTextSize())) {
            // Sizes arrive as strings and must parse as floats; an empty size leaves the view with
            // whatever size it already had.
            holder.title.setTextSize(Float.parseFloat(item.getTextSize()));
        }
        if (!TextUtils.isEmpty(textColor)) {
            // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
            // for strings it does not recognise.
            holder.title.setTextColor(Color.parseColor(textColor));
        }
        holder.title.setText(item.getTitle());
        // A new listener on each binding captures this item, so a reused holder reports the item
        // it currently shows.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.menuItemClick(item);
                }
            }
        });
        if (!TextUtils.isEmpty(item.getDividerColor())) {
            //设置左侧菜单分割线颜色
            holder.divider.setBackgroundColor(Color.parseColor(item.getDividerColor()));
        } else {
            // Removing the background clears a divider color left over from a previously bound
            // item.
            holder.divider.setBackground(null);
        }

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return null == items ? 0 : items.size();
    }

    /**
     * Looks up the row's child views once per holder, so binding does no lookups.
     */
    static class LeftMenuViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        ImageView icon;
        TextView title;
        View divider;
        ImageView indicator;

        public LeftMenuViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rlView);
            icon = itemView.findViewById(R.id.ivLeftMenuIcon);
            title = itemView.findViewById(R.id.text);
            divider = itemView.findViewById(R.id.ivDivider);
            indicator = itemView.findViewById(R.id.ivMoreIndicator);
        }
    }
}
