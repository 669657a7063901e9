/*
 * Adapts a caller-owned list of picked media to a grid of square tiles with one trailing "+" tile.
 * getItemCount and getItemViewType together decide where the "+" sits. Each tile is the same
 * SquareLayout, and onBindViewHolder only toggles which of its three children show and sets the
 * click handlers. A "×" removes its picture from the list directly, and the "+" and picture taps
 * go to the listeners the caller supplied.
 */
package com.ralrarix.android.VientianeSpace.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Picked pictures as square tiles, each with a "×" that removes it, followed by a "+" tile while
 * fewer than selectMax are picked. The list is the caller's own, so its later changes show here.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    /**
     * The "+" type is used only at position list.size(), which exists only while fewer than
     * selectMax pictures are picked.
     */
    private static final int TYPE_ADD = 1;
    private static final int TYPE_PICTURE = 2;

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    private final Context context;
    private final onAddPicClickListener addListener;
    private OnItemClickListener itemListener;
    /**
     * Replaced by setList with the caller's own list, so a removal made here also changes the
     * caller's list.
     */
    private List<LocalMedia> list = new ArrayList<>();
    private int selectMax = 9;

    public GridImageAdapter(Context context, onAddPicClickListener addListener) {
        this.context = context;
        this.addListener = addListener;
    }

    /**
     * Does not notify the adapter. The grid shows the new list only after the next notify.
     */
    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemListener = listener;
    }

    @Override
    public int getItemCount() {
        // Example with selectMax 9: 3 pictures give 4 items with "+" last, and 9 pictures give 9
        // items with no "+".
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == list.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types use the same tile. Binding decides which children are visible.
        SquareLayout tile = new SquareLayout(context);
        tile.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(tile);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The "+" tile hides the picture and the "×", and a tap calls addListener.
        if (getItemViewType(position) == TYPE_ADD) {
            holder.image.setVisibility(View.GONE);
            holder.delete.setVisibility(View.GONE);
            holder.add.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addListener.onAddPicClick();
                }
            });
            return;
        }
        holder.add.setVisibility(View.GONE);
        holder.image.setVisibility(View.VISIBLE);
        holder.delete.setVisibility(View.VISIBLE);
        // Loads the picked file's path with centre crop.
        Glide.with(context).load(list.get(position).getPath()).apply(new RequestOptions().centerCrop()).into(holder.image);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time rather than the bound one, since earlier
                // removals shift rows. The checks skip a holder that is detached or a stale index.
                int index = holder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION && index < list.size()) {
                    list.remove(index);
                    // A full refresh is needed because the count can stay the same while the rows
                    // change. For example, removing one of 9 gives 8 pictures plus "+", still 9
                    // items.
                    notifyDataSetChanged();
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item listener is optional. A tap on a picture does nothing without it.
                if (itemListener != null) {
                    itemListener.onItemClick(holder.getAdapterPosition(), v);
                }
            }
        });
    }

    /**
     * Keeps direct references to the tile's three children, so binding needs no lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView delete;
        final TextView add;

        ViewHolder(SquareLayout view) {
            super(view);
            image = view.image;
            delete = view.delete;
            add = view.add;
        }
    }

    /** A tile as wide as high: picture, "×" at its top right, or the "+" sign. */
    static class SquareLayout extends FrameLayout {
        final ImageView image;
        final TextView delete;
        final TextView add;

        /**
         * Children are added in the order picture, "+", "×". The "×" is added last, so it draws
         * above the picture in the top-end corner.
         */
        SquareLayout(Context context) {
            super(context);
            int pad = dp(4);
            setPadding(pad, pad, pad, pad);
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            add = new TextView(context);
            add.setText("+");
            add.setGravity(Gravity.CENTER);
            add.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
            add.setTextColor(0xFF999999);
            GradientDrawable border = new GradientDrawable();
            border.setStroke(dp(1), 0xFFCCCCCC);
            add.setBackground(border);
            addView(add, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            delete = new TextView(context);
            delete.setText("×");
            delete.setGravity(Gravity.CENTER);
            delete.setTextColor(Color.WHITE);
            delete.setBackgroundColor(0x99000000);
            addView(delete, new LayoutParams(dp(20), dp(20), Gravity.TOP | Gravity.END));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Passes the width spec as the height too, so each tile is as tall as its column is
            // wide.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }

        /**
         * Converts dp to pixels, with the fraction truncated.
         */
        private int dp(float v) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
        }
    }
}
