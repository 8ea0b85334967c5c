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
    public Object getItem(int i) {
        return colors[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_color, viewGroup, false);
        }
        view.findViewById(R.id.viewColor).setBackgroundColor(colors[i]);
        return view;
    }
}
