/*
 * Shows theme thumbnails with a mark on the selected one and keeps the selected index in the
 * private "theme" preferences under the key "position". A tap calls selectTheme, redraws every
 * row, then passes the position to the PositionListener.
 */
package app.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.PositionListener;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Model.ThemeSelectModel;

public class ThemeSelectAdapter extends RecyclerView.Adapter<ThemeSelectAdapter.ThemeItemViewHolder> {
    private ArrayList<ThemeSelectModel> themes;
    private PositionListener listener;
    /**
     * Created once and reused for every store; commit writes synchronously.
     */
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;

    public ThemeSelectAdapter(ArrayList<ThemeSelectModel> themes, Context context, PositionListener listener) {
        this.themes = themes;
        this.listener = listener;
        prefs = context.getSharedPreferences("theme", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    /**
     * Unmarks the stored index, stores position, then marks it. With a single theme nothing is stored. If
     * the stored index is outside the list, get throws and neither the store nor the mark happens.
     */
    public void selectTheme(int position) {
        try {
            if (themes.size() > 1) {
                // Example: with 2 stored, a tap on 5 unmarks row 2, stores 5 and marks row 5.
                // Before anything is stored, the default 0 is unmarked.
                themes.get(prefs.getInt("position", 0)).setSelected(false);
                prefsEditor.putInt("position", position);
                prefsEditor.commit();

            }
            themes.get(position).setSelected(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(ThemeItemViewHolder holder, final int position) {
        // Thumbnails come from AppUtils.themeThumbIds by index, so the array needs an entry for
        // every row or binding throws.
        holder.thumbImage.setImageResource(AppUtils.themeThumbIds[position]);
        if(themes.get(position).isSelected()){
            holder.selectedImage.setVisibility(View.VISIBLE);
        }else{
            holder.selectedImage.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectTheme(position);
                // Redraws every row, since both the old and the new mark changed.
                notifyDataSetChanged();
                // The listener is told only after the mark and the stored index are updated.
                listener.onPositionChanged(position);
            }
        });
    }

    @Override
    public ThemeItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThemeItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_items_transition, parent, false));
    }

    @Override
    public int getItemCount() {
        return this.themes.size();
    }

    class ThemeItemViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        ImageView selectedImage;

        ThemeItemViewHolder(View view) {
            super(view);
            thumbImage = view.findViewById(R.id.ivThumb);
            selectedImage = view.findViewById(R.id.selectedtheme_img);
        }
    }
}
