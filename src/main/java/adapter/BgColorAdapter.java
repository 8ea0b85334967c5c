/*
 * Feeds a colour grid: each cell inflates item_color and paints its viewColor child with the int
 * colour at its position. getItem returns that colour boxed as an Integer, and the item id is the
 * position itself.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import statusvideo.magicvideomaker.magic.ly.R;

/**
 * Grid of colour swatches, one per entry of colors, in array order.
 */
public class BgColorAdapter extends BaseAdapter {
    private final int[] colors;
    private final Context context;

    public BgColorAdapter(int[] colors, Context context) {
        this.colors = colors;
        this.context = context;
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        return colors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled cells are reused and only repainted, so every bind must set the colour again or
        // a stale swatch would show.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_color, parent, false);
        }
        view.findViewById(R.id.viewColor).setBackgroundColor(colors[position]);
        return view;
    }
}
