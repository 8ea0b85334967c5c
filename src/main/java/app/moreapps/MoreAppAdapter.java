/*
 * Shows a list of MoreApp_Data entries in a RecyclerView, one inflated row_more_app row per entry,
 * and opens the entry's Play Store details page when its row is tapped. The constructor builds one
 * Glide request for the bundled loader.gif asset, and each bind reuses it as the thumbnail of an
 * empty load into the row's loading image while the app logo loads separately into the icon. Row
 * backgrounds rotate through five drawables by position. The list is kept by reference, so
 * getItemCount and every bind read its current contents.
 */
package app.moreapps;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pesonal.adsdk.MoreApp_Data;

import java.util.List;

import statusvideo.magicvideomaker.magic.ly.R;

public class MoreAppAdapter extends RecyclerView.Adapter<MoreAppAdapter.AppViewHolder> {
    Context context;
    public List<MoreApp_Data> apps;
    /**
     * Built once in the constructor and reused on every bind; if building it throws, the exception
     * is only printed and the field stays null.
     */
    private RequestBuilder<Drawable> loaderRequest;

    public MoreAppAdapter(Context context, List<MoreApp_Data> list) {
        this.context = context;
        this.apps = list;
        try {
            // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so override loads the gif at its
            // own pixel size for both width and height instead of the view's size.
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).override(Integer.MIN_VALUE).centerCrop();
            Uri loaderUri = Uri.parse("file:///android_asset/loader.gif");
            this.loaderRequest = Glide.with(context).load(loaderUri).apply(options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, final int position) {
        // Empty load whose placeholder request is the animated loader gif
        RequestBuilder<Drawable> loadingRequest = Glide.with(this.context).load("");
        loadingRequest.thumbnail(this.loaderRequest);
        // into starts the request against the view; Glide clears any earlier request on the same
        // view, so a recycled holder does not show the previous row's loader.
        loadingRequest.into(holder.loadingImage);
        Glide.with(this.context).load(this.apps.get(position).getApp_logo()).into(holder.icon);
        holder.nameText.setText(this.apps.get(position).getApp_name());
        // The listener captures the bind-time position and reads apps at that index only when the
        // row is tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A package name p becomes a details URL ending in id=p and is opened with
                // ACTION_VIEW; nothing here handles the case where no app can take the intent.
                MoreAppAdapter.this.context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="
                        + MoreAppAdapter.this.apps.get(position).getApp_packageName())));
            }
        });
        // Background cycles through five drawables by row position
        int backgroundIndex = position % 5;
        // Example: position 7 gives 7 % 5 = 2, so the row gets more_app_bg3; positions 5 and 10
        // both land on index 0 and get more_app_bg1.
        if (backgroundIndex == 0) {
            holder.background.setImageDrawable(this.context.getResources().getDrawable(R.drawable.more_app_bg1));
            return;
        }
        if (backgroundIndex == 1) {
            holder.background.setImageDrawable(this.context.getResources().getDrawable(R.drawable.more_app_bg2));
            return;
        }
        if (backgroundIndex == 2) {
            holder.background.setImageDrawable(this.context.getResources().getDrawable(R.drawable.more_app_bg3));
        } else if (backgroundIndex == 3) {
            holder.background.setImageDrawable(this.context.getResources().getDrawable(R.drawable.more_app_bg4));
        } else {
            // Adapter positions are non-negative, so backgroundIndex is 0 to 4 and the only value
            // reaching this point is 4.
            if (backgroundIndex != 4) {
                return;
            }
            holder.background.setImageDrawable(this.context.getResources().getDrawable(R.drawable.more_app_bg5));
        }
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the row's layout params be resolved.
        return new AppViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_more_app, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return this.apps.size();
    }

    /**
     * Looks up the row's child views once per inflated row, so binds reuse them without searching
     * the view tree again.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView loadingImage;
        TextView nameText;
        ImageView background;

        AppViewHolder(View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.imgIcon);
            this.loadingImage = (ImageView) view.findViewById(R.id.imgLoading);
            this.nameText = (TextView) view.findViewById(R.id.txtName);
            // The cast means the layout_bg view in row_more_app must be an ImageView, or the
            // constructor throws ClassCastException.
            this.background = (ImageView) view.findViewById(R.id.layout_bg);
        }
    }
}
