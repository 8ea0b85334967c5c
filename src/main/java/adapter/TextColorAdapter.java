package adapter;

import android.content.Context;

/**
 * Grid of text colour swatches, one per entry of colors, in array order.
 */
public class TextColorAdapter extends BgColorAdapter {
    public TextColorAdapter(int[] colors, Context context) {
        super(colors, context);
    }
}
