/*
 * Feeds a font grid: each cell inflates item_font and gives its sample text the typeface loaded
 * from the asset path at its position. getItem returns that path string, and the item id is the
 * position.
 */
package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import statusvideo.magicvideomaker.magic.ly.R;

/**
 * Grid of font samples; each entry of fonts is an asset path such as "fonts/a.ttf".
 */
public class FontAdapter extends BaseAdapter {
    private final String[] fonts;
    private final Context context;

    public FontAdapter(String[] fonts, Context context) {
        this.fonts = fonts;
        this.context = context;
    }

    @Override
    public int getCount() {
        return fonts.length;
    }

    @Override
    public Object getItem(int position) {
        return fonts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled cell is reused, but its typeface is still created anew from assets on every
        // bind, with no cache between cells or binds.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_font, parent, false);
        }
        ((TextView) view.findViewById(R.id.txtFontSample)).setTypeface(Typeface.createFromAsset(context.getAssets(), fonts[position]));
        return view;
    }
}
