/*
 * Lists downloadable themes in a two-column grid and mixes ad entries into the list. onCreate
 * either shows the saved theme data, when the package name stored with it matches the current one,
 * or calls fetchThemes. fetchThemes asks the slideshow service for themes keyed by this app's
 * package name, caches a good reply with a timestamp and falls back to the saved copy on failure.
 * Every path ends in showThemes, which drops themes already unpacked on disk and shows the no-data
 * layout when nothing is left.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.ThemeDownloadAdapter;

import java.io.File;
import java.util.ArrayList;

import statusvideo.magicvideomaker.magic.ly.Common.Service.APIClient;
import statusvideo.magicvideomaker.magic.ly.Common.Service.APIInterface;
import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import statusvideo.magicvideomaker.magic.ly.MyApplication;
import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.AppDirectories;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Model.DownlaodTheme;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Model.ThemeModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EffectStoreActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    RelativeLayout noDataLayout;
    /**
     * Rebuilt on each showThemes call; holds only the themes that are not yet installed, without
     * any ad entries.
     */
    private ArrayList< DownlaodTheme > themes;
    private ThemeDownloadAdapter themeAdapter;
    private ProgressDialog progressDialog;
    private ImageView backButton;

    /**
     * A null model, or one whose flag is false, shows the no-data layout and returns before
     * getData is read. Otherwise a DownlaodTheme is built from each data item's title, thumbnail,
     * assets and assets size.
     */
    private void showThemes( ThemeModel themeModel ) {
        if ( themeModel == null || !themeModel.getFlag() ) {
            noDataLayout.setVisibility( View.VISIBLE );
            recyclerView.setVisibility( View.GONE );
            return;
        }

        themes = new ArrayList<>();

        for ( int i = 0; i <= themeModel.getData().size() - 1; i++ ) {
            DownlaodTheme curTheme = new DownlaodTheme(
                    themeModel.getData().get( i ).getTitle(),
                    themeModel.getData().get( i ).getThumbnail(),
                    themeModel.getData().get( i ).getAssets(),
                    themeModel.getData().get( i ).getAssetsSize()
            );
            // Real entries are typed "data" so the adapter can tell them apart from the "ad"
            // placeholders added below.
            curTheme.setType( "data" );

            // A theme counts as installed when its folder (the name the download unzips into)
            // exists in the theme zip directory, and installed themes are left out of the list.
            File curFolder = new File( AppDirectories.getThemeZipDirectory( this ) + "/" + curTheme.getName() );

            if ( !curFolder.isDirectory() ) {
                themes.add( curTheme );
            }
        }

        if ( themes.size() != 0 ) {
            noDataLayout.setVisibility( View.GONE );
            recyclerView.setVisibility( View.VISIBLE );

            ArrayList< DownlaodTheme > myDataList = new ArrayList<>();
            int index;

            // With more themes than defaultSpeed, an ad goes before every index that is a multiple
            // of defaultSpeed, except index 0, because the list is still empty there. For example,
            // with a defaultSpeed of 4 and 10 themes the list becomes t0–t3, ad, t4–t7, ad, t8,
            // t9.
            if ( themes.size() > MyApplication.defaultSpeed ) {
                for ( index = 0; index < themes.size(); index++ ) {
                    if ( myDataList.size() != 0 && ( index % MyApplication.defaultSpeed == 0 ) ) {

                        DownlaodTheme curTheme = new DownlaodTheme();
                        curTheme.setType( "ad" );
                        myDataList.add( curTheme );
                    }
                    myDataList.add( themes.get( index ) );
                }
            } else {

                // With defaultSpeed themes or fewer there is no interleaving: the themes come
                // first, then one ad at the end. For example, 3 themes give t0, t1, t2, ad.
                myDataList.addAll( themes );

                DownlaodTheme curTheme = new DownlaodTheme();
                curTheme.setType( "ad" );
                myDataList.add( curTheme );
            }

            themeAdapter = new ThemeDownloadAdapter( this, myDataList );
            GridLayoutManager manager = new GridLayoutManager( this, 2 );
            // The grid has two columns; view type 0 spans both and view type 1 takes one.
            manager.setSpanSizeLookup( new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize( int position ) {
                    switch ( themeAdapter.getItemViewType( position ) ) {
                        case 0:
                            return 2;
                        case 1:
                            return 1;
                        default:
                            return -1;
                    }
                }
            } );
            recyclerView.setLayoutManager( manager );
            recyclerView.setAdapter( themeAdapter );
        } else {
            noDataLayout.setVisibility( View.VISIBLE );
            recyclerView.setVisibility( View.GONE );
        }
    }

    /**
     * The progress dialog shown here is dismissed in both callbacks. The UI updates through
     * showThemes happen when the call completes, not when this method returns.
     */
    private void fetchThemes() {
        progressDialog.show();

        APIInterface service = APIClient.getSlideshowClient().create( APIInterface.class );

        service.getThemeData( getPackageName() ).enqueue( new Callback< ThemeModel >() {

            @Override
            public void onResponse( Call< ThemeModel > call, Response< ThemeModel > response ) {
                if ( progressDialog.isShowing() )
                    progressDialog.dismiss();
                // Only a non-null body whose flag is true is saved with a fresh timestamp. A null
                // or false body still goes to showThemes, which then shows the no-data layout.
                if ( response != null && response.body() != null && response.body().getFlag() ) {
                    AppUtils.saveThemes( EffectStoreActivity.this, response.body() );
                    AppUtils.saveThemeTimestamp( EffectStoreActivity.this );
                }

                showThemes( response.body() );
            }

            @Override
            public void onFailure( Call< ThemeModel > call, Throwable t ) {
                if ( progressDialog.isShowing() )
                    progressDialog.dismiss();

                // On network failure the last saved themes are shown instead; if nothing was
                // saved, this gives the no-data layout.
                ThemeModel cached = AppUtils.getSavedThemes( EffectStoreActivity.this );
                showThemes( cached );
            }
        } );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_store );
        noDataLayout = findViewById( R.id.nodatafound );
        AppUtils.setupFullScreen( this );
        recyclerView = findViewById( R.id.storeRecyclerview );

        progressDialog = new ProgressDialog( this, AlertDialog.THEME_HOLO_LIGHT );
        progressDialog.setMessage( "Please wait..." );

        // Check cache first
        if ( AppUtils.getSavedPackageName(EffectStoreActivity.this) != null && AppUtils.getSavedPackageName( this ).equals( AppUtils.getCurrentPackageName() ) ) {
            // Used when the package name saved with the cache equals the current one; no network
            // call is made and the progress dialog is never shown.
            ThemeModel cached = AppUtils.getSavedThemes(EffectStoreActivity.this);
            showThemes( cached );
        } else {
            // Used when no package name is saved or it differs from the current one, so the stored
            // themes are not used.
            fetchThemes();
        }

        backButton = findViewById( R.id.iv_back );

        backButton.setOnClickListener( view -> finish() );

    }


}
