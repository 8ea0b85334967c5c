/*
 * Callback through which a list item asks for a drag on its holder.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Helper;

import androidx.recyclerview.widget.RecyclerView;

public interface DragStartListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
