/*
 * Lists downloadable stickers in a two-column grid, without the ad entries the theme store adds.
 * onCreate shows the saved sticker data when the package name stored with it matches the current
 * one; otherwise fetchStickers calls the slideshow service, keyed by this app's package name. A
 * good reply is saved with a timestamp, and on failure the saved copy is used. Both paths end in
 * showStickers, which drops stickers already unpacked on disk and shows the no-data layout when
 * none remain.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.StickerDownloadAdapter;

import java.io.File;
import java.util.ArrayList;

import statusvideo.magicvideomaker.magic.ly.Common.Service.APIClient;
import statusvideo.magicvideomaker.magic.ly.Common.Service.APIInterface;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.AppDirectories;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Model.DownlaodTheme;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Model.StickerModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StickerStoreActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private RelativeLayout noDataLayout;
    /**
     * Rebuilt on each showStickers call and handed straight to the adapter; it holds only stickers
     * whose folder is missing.
     */
    private ArrayList< DownlaodTheme > stickers;
    private StickerDownloadAdapter stickerAdapter;

    private ProgressDialog progressDialog;

    /**
     * The progress dialog shown here is dismissed in both callbacks; the result is shown when the
     * call completes.
     */
    private void fetchStickers() {
        progressDialog.show();
        APIInterface service = APIClient.getSlideshowClient().create( APIInterface.class );

        service.getStickerData( getPackageName() ).enqueue( new Callback< StickerModel >() {

            @Override
            public void onResponse( Call< StickerModel > call, Response< StickerModel > response ) {
                if ( progressDialog.isShowing() ) progressDialog.dismiss();
                // Only a non-null body with a true flag is saved with a timestamp; a null or false
                // body still reaches showStickers, which shows the no-data layout.
                if ( response != null && response.body() != null && response.body().getFlag() ) {
                    AppUtils.saveStickers( StickerStoreActivity.this, response.body() );
                    AppUtils.saveStickerTimestamp( StickerStoreActivity.this);
                }

                showStickers( response.body() );
            }

            @Override
            public void onFailure( Call< StickerModel > call, Throwable t ) {
                if ( progressDialog.isShowing() ) progressDialog.dismiss();

                // A network failure falls back to the last saved stickers; with none saved, the
                // no-data layout appears.
                StickerModel cached = AppUtils.getSavedStickers( StickerStoreActivity.this );
                showStickers( cached );
            }
        } );
    }

    /**
     * A null model, or one whose flag is false, shows the no-data layout and returns before
     * getData is read.
     */
    private void showStickers( StickerModel stickerModel ) {
        if ( stickerModel == null || !stickerModel.getFlag() ) {
            noDataLayout.setVisibility( View.VISIBLE );
            recyclerView.setVisibility( View.GONE );
            return;
        }

        stickers = new ArrayList<>();

        for ( int i = 0; i <= stickerModel.getData().size() - 1; i++ ) {
            DownlaodTheme curTheme = new DownlaodTheme(
                    stickerModel.getData().get( i ).getTitle(),
                    stickerModel.getData().get( i ).getThumbnail(),
                    stickerModel.getData().get( i ).getAssets(),
                    stickerModel.getData().get( i ).getAssetsSize()
            );
            // A sticker counts as installed when its folder (the name the download unzips into)
            // exists in the sticker directory; installed stickers are skipped.
            File curFolder = new File( AppDirectories.getStickerDirectory( this ) + "/" + curTheme.getName() );

            // Every listed entry is typed "data"; no "ad" entries are added in this store.
            curTheme.setType("data");
            if ( !curFolder.isDirectory() ) {
                stickers.add( curTheme );
            }
        }

        if ( stickers.size() != 0 ) {
            noDataLayout.setVisibility( View.GONE );
            recyclerView.setVisibility( View.VISIBLE );
            stickerAdapter = new StickerDownloadAdapter( this, stickers );
            GridLayoutManager manager = new GridLayoutManager( this, 2 ); //GridLayoutManager(Context context, int spanCount)
            // Same two-column rule as the theme grid: view type 0 spans both columns and view type
            // 1 takes one.
            manager.setSpanSizeLookup( new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize( int position ) {

                    switch ( stickerAdapter.getItemViewType( position ) ) {
                        case 0:
                            return 2;
                        case 1:
                            return 1;
                    }
                    return -1;
                }
            } );
            recyclerView.setLayoutManager( manager );
            recyclerView.setAdapter( stickerAdapter );
        } else {
            noDataLayout.setVisibility( View.VISIBLE );
            recyclerView.setVisibility( View.GONE );
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        AppUtils.setupFullScreen( this );
        setContentView( R.layout.activity_sticker_store );
        noDataLayout = findViewById( R.id.nodatafound );
        recyclerView = findViewById( R.id.storeRecyclerview );

        progressDialog = new ProgressDialog( this, AlertDialog.THEME_HOLO_LIGHT );
        progressDialog.setMessage( "Please wait..." );

        // Check cache first
        if ( AppUtils.getSavedStickerPackage(StickerStoreActivity.this) != null && AppUtils.getSavedStickerPackage( this ).equals( AppUtils.getCurrentPackageName() ) ) {
            // Used when the saved sticker package name equals the current one; no network call is
            // made and the progress dialog is not shown.
            StickerModel cached = AppUtils.getSavedStickers( StickerStoreActivity.this );
            showStickers( cached );
        } else {
            // A missing or different saved package name means the stored stickers are not used, so
            // the list is fetched again.
            fetchStickers();
        }

        findViewById( R.id.iv_back ).setOnClickListener( view -> finish() );
    }
}
