/*
 * Binds a list of audio items to rows showing name, album and an optional thumbnail, and marks at
 * most one row as selected. The selected index is the only state changed after construction.
 * setSelectedPosition stores it and rebinds every row, and onBindViewHolder compares each position
 * against it to swap the play and pause icons and to show the use card. Row taps and play-card
 * taps go back to the hosting AudioListActivity with the bound position, so the context passed in
 * must be that activity.
 */
package app.video.adapter;

import model.AudioItem;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import statusvideo.magicvideomaker.magic.ly.Magicaly.Activity.AudioListActivity;
import statusvideo.magicvideomaker.magic.ly.R;

public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.AudioViewHolder> {

    private Context context;
    private ArrayList<AudioItem> songs = new ArrayList<>();
    /**
     * -1 matches no position, so until setSelectedPosition is called every row shows the play icon
     * and hides the use card.
     */
    private int selectedPosition = -1;

    /**
     * Copies the items into a list of its own, so later changes to items are not seen here. A
     * null items list throws.
     */
    public AudioListAdapter(Context context, ArrayList<AudioItem> items) {
        new MediaPlayer();
        this.context = context;
        songs.addAll(items);
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AudioViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_list_adapter, parent, false));
    }

    /**
     * Only position is stored. notifyDataSetChanged then rebinds all rows, so the row that was
     * selected before also switches back to the play icon.
     */
    public void setSelectedPosition(int position, int previousPosition) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final AudioViewHolder holder, final int position) {
        final AudioItem song = songs.get(position);
        holder.titleText.setText(song.getName());
        holder.albumText.setText(song.getAlbum());
        holder.albumText.setMaxLines(1);
        // Rows without a thumbnail skip the Glide load. Any exception thrown while starting the
        // load is caught and discarded, so the row still binds its text and icons.
        if (songs.get(position).getThumbnail() != null) {
            try {
                Glide.with(context).load(song.getThumbnail()).into(holder.thumbnail);
            } catch (Exception e) {
                e.toString();
            }
        }
        // The use card is made INVISIBLE rather than GONE when the row is not selected, so it
        // keeps its layout space whichever row is selected.
        if (selectedPosition == position) {
            holder.playIcon.setVisibility(View.GONE);
            holder.pauseIcon.setVisibility(View.VISIBLE);
            holder.useCard.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.pauseIcon.setVisibility(View.GONE);
            holder.useCard.setVisibility(View.INVISIBLE);
        }
        // Both listeners capture the position at bind time and cast the context to
        // AudioListActivity when clicked. Any other context type throws ClassCastException at that
        // moment, not at construction.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AudioListActivity) context).showTrimDialog(position);
            }
        });
        holder.playCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AudioListActivity) context).togglePlayback(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (songs != null) {
            return songs.size();
        }
        return 0;
    }

    /**
     * Holds the row views, looked up once per inflated row so that binding does not search the
     * layout again.
     */
    class AudioViewHolder extends RecyclerView.ViewHolder {
        TextView albumText;
        CardView playCard;
        CardView useCard;
        ImageView playIcon;
        ImageView pauseIcon;
        ImageView thumbnail;
        TextView titleText;

        AudioViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.tv_audio_name);
            albumText = (TextView) view.findViewById(R.id.tv_audio_album);
            playCard = (CardView) view.findViewById(R.id.cv_play_pause);
            playIcon = (ImageView) view.findViewById(R.id.ic_action_play);
            pauseIcon = (ImageView) view.findViewById(R.id.ic_action_pause);
            thumbnail = (ImageView) view.findViewById(R.id.ic_background_image);
            useCard = (CardView) view.findViewById(R.id.cv_use);
        }
    }
}
