/*
 * Offers three ways to start a slideshow: a single photo, several photos from the gallery, or a
 * video. Each entry point records its choice in pendingAction and then either proceeds or requests
 * both storage permissions. After a grant, onRequestPermissionsResult unpacks the bundled theme,
 * resets the temp audio and replays the recorded choice. Picked videos come back with request code
 * 444 and go to VideoActivity. Any other OK result goes to ImagePicker, which leads to
 * CropPhotoActivity. Each next screen is started from the callback passed to show_INTERSTIAL.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pesonal.adsdk.AppManage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;

import statusvideo.magicvideomaker.magic.ly.Common.Utils.AppUtils;
import statusvideo.magicvideomaker.magic.ly.MyApplication;
import statusvideo.magicvideomaker.magic.ly.R;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Gallery.GalleryActivity;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.AppDirectories;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.PathHelper;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.StorageHelper;
import statusvideo.magicvideomaker.magic.ly.Slideshow.Helper.ZipUtils;

import imagepicker.ImagePicker;

public class OptionsActivity extends AppCompatActivity {
    /**
     * Set in onCreate and used as the context for AppUtils.resolveImagePath after an image is picked.
     */
    public static Activity activeInstance;
    /**
     * 0 is single photo, 1 is gallery and 2 is video. Each pick method sets it before the
     * permission check so the same action can be retried once permission arrives.
     */
    private int pendingAction;

    private void showPermissionRationaleDialog( DialogInterface.OnClickListener listener ) {
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle( "You need to allow access to the permissions" )
                .setPositiveButton( "Ok", listener )
                .setNegativeButton( "Cancel", null )
                .create().show();
    }

    private void pickPhoto() {
        pendingAction = 0;
        if ( hasStoragePermissions() ) {
            // The request code passed here comes back to onActivityResult; since it is not 444,
            // the result goes to ImagePicker.handleResult.
            ImagePicker.pickImage(this,0 );
        } else {
            requestStoragePermissions();
        }
    }

    private void pickVideo() {
        pendingAction = 2;
        if ( hasStoragePermissions() ) {
            // The chooser result arrives in onActivityResult with request code 444, which routes
            // it to the video branch.
            Intent videopicker = new Intent( "android.intent.action.PICK" );
            videopicker.setType( "video/*" );
            startActivityForResult( Intent.createChooser( videopicker, "Select Video" ), 444 );
        } else {
            requestStoragePermissions();
        }
    }

    private void showPermissionDeniedDialog( DialogInterface.OnClickListener listener ) {
        new AlertDialog.Builder( this )
                .setTitle( "Permission Denied" )
                .setPositiveButton( "Give Permission", listener )
                .setNegativeButton( "Deny Permission", null ).create().show();
    }

    /**
     * Write comes first and read second; onRequestPermissionsResult relies on this order when it
     * reads grantResults and permissions at indices 0 and 1.
     */
    private void requestStoragePermissions() {
        ActivityCompat.requestPermissions( this, new String[] {WRITE_EXTERNAL_STORAGE,
                READ_EXTERNAL_STORAGE}, 200 );
    }

    private boolean hasStoragePermissions() {
        // Both write and read must be granted.
        return ContextCompat.checkSelfPermission( getApplicationContext(),
                WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission( getApplicationContext(),
                READ_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Unpacks the bundled theme1.zip into the theme directory only when the theme1 folder is
     * missing, so later runs skip the work. An IOException is only printed, which leaves the theme
     * absent.
     */
    private void extractThemeAssets() {
        // Check for themes
        File directoryTheme = new File( AppDirectories.getThemeZipDirectory( this ) + "/theme1" );

        if ( !directoryTheme.exists() ) {
            try {
                InputStream themeZipStream = getAssets().open( "theme1.zip" );
                ZipUtils.extractZipStream( themeZipStream, AppDirectories.getThemeZipDirectory( this ) + "/theme1" );
            } catch ( IOException e ) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the photo and video paths, no result is awaited: GalleryActivity is started from the
     * interstitial callback.
     */
    private void pickFromGallery() {
        pendingAction = 1;
        if ( hasStoragePermissions() ) {

            AppManage.getInstance(this).show_INTERSTIAL(OptionsActivity.this, new AppManage.MyCallback() {
                @Override
                public void callbackCall() {

                    Intent multiplePicker = new Intent( OptionsActivity.this, GalleryActivity.class );
                    startActivity( multiplePicker );
                }
            }, AppManage.app_innerClickCntSwAd);

        } else {
            requestStoragePermissions();
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );

        // Cancelled or failed results are ignored entirely.
        if ( resultCode == RESULT_OK ) {
            if ( requestCode == 444 ) {
                try {
                    // A null path ends the branch silently; a URISyntaxException is printed and
                    // also opens nothing.
                    String path = PathHelper.getPathFromUri( this, data.getData() );
                    if ( path != null ) {

                        // The resolved path is captured by the callback and passed to
                        // VideoActivity as the "videoPath" extra.
                        AppManage.getInstance(this).show_INTERSTIAL(OptionsActivity.this, new AppManage.MyCallback() {
                            @Override
                            public void callbackCall() {
                                Intent launcher = new Intent( OptionsActivity.this, VideoActivity.class );
                                launcher.putExtra( "videoPath", path );
                                startActivity( launcher );
                            }
                        }, AppManage.app_innerClickCntSwAd);



                    }
                } catch ( URISyntaxException e ) {
                    e.printStackTrace();
                }
            } else {
                // Every OK result other than 444 is handed to ImagePicker, which reports through
                // one of the three listener methods below.
                ImagePicker.handleResult(requestCode, resultCode, data, this, new ImagePicker.ImagePickerListener() {
                    @Override
                    public void onImageSelected(File imageFile, ImagePicker.ImageSource source, int type) {
                        AppManage.getInstance(OptionsActivity.this).show_INTERSTIAL(OptionsActivity.this, new AppManage.MyCallback() {
                            @Override
                            public void callbackCall() {

                                Intent selectsingleImageIntent = new Intent(OptionsActivity.this, CropPhotoActivity.class);
                                selectsingleImageIntent.putExtra("selectedPos", 0);
                                selectsingleImageIntent.putExtra("isFromSingle", true);
                                // The path is resolved with the static activeInstance set in
                                // onCreate rather than with this activity directly.
                                selectsingleImageIntent.putExtra("path", AppUtils.resolveImagePath(imageFile.getAbsolutePath(), activeInstance));
                                startActivity(selectsingleImageIntent);
                            }
                        }, AppManage.app_innerClickCntSwAd);

                    }

                    @Override
                    public void onImageCancelled(ImagePicker.ImageSource source, int type) {
                        // Only a cancelled camera capture deletes a file: the camera's target
                        // file, if one exists. A cancelled gallery pick leaves nothing behind.
                        if (source == ImagePicker.ImageSource.CAMERA) {
                            File imageFile = ImagePicker.getCameraImageFile(OptionsActivity.this);
                            if (imageFile != null) {
                                imageFile.delete();
                            }
                        }
                    }

                    @Override
                    public void onImageError(Exception e, ImagePicker.ImageSource source, int type) {
                        e.printStackTrace();
                    }
                });

            }
        }
    }

    @Override
    public void onCreate( Bundle savedState ) {
        super.onCreate( savedState );
        setContentView( R.layout.activity_slideshow_option );
        AppUtils.setupFullScreen( this );
        // Stored statically for the image-path resolution done after a pick.
        activeInstance = this;

        // Loads a native ad into banner_container; the txtNoSpace view is passed along with it.
        AppManage.getInstance( this ).show_NATIVE( ( ViewGroup ) findViewById( R.id.banner_container ), ( TextView ) findViewById( R.id.txtNoSpace ), AppManage.ADMOB_N1, AppManage.FACEBOOK_N1 );
        ImageView backButton = findViewById( R.id.iv_back );

        RelativeLayout btnSinglePic = findViewById( R.id.relSingle );
        RelativeLayout btnMultiplePic = findViewById( R.id.relMultiple );
        RelativeLayout btnVideo = findViewById( R.id.relVideo );

         btnSinglePic.setOnClickListener( view -> {
             MyApplication.animateButtonPress(btnSinglePic);
             pickPhoto();  });

        btnMultiplePic.setOnClickListener( view -> {
            MyApplication.animateButtonPress(btnMultiplePic);
            pickFromGallery();});

        btnVideo.setOnClickListener( view -> {
            MyApplication.animateButtonPress(btnVideo);
            pickVideo(); });

        backButton.setOnClickListener( view -> onBackPressed() );

        // Setup needing storage runs here only when both permissions are already held; otherwise
        // it runs in onRequestPermissionsResult after a grant.
        if ( hasStoragePermissions() ) {
            extractThemeAssets();
            copyTempAudio();
        }
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {
        // Request code 200 matches requestStoragePermissions and the rationale dialog's
        // re-request.
        if ( requestCode == 200 && grantResults.length > 0 ) {
            boolean grantedWrite = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean grantedRead = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            boolean showNeverWrite = shouldShowRequestPermissionRationale( permissions[0] );
            boolean showNeverRead = shouldShowRequestPermissionRationale( permissions[1] );

            // On a full grant the setup skipped in onCreate runs first, then the action recorded
            // in pendingAction is replayed; the pick method now finds the permissions granted and
            // proceeds.
            if ( grantedWrite && grantedRead ) {
                extractThemeAssets();
                copyTempAudio();
                switch ( pendingAction ) {
                    case 0:
                        pickPhoto();
                        break;
                    case 1:
                        pickFromGallery();
                        break;
                    case 2:
                        pickVideo();
                }
            } else if ( !showNeverWrite && !showNeverRead ) {
                // When neither permission asks for a rationale, the system will not prompt again,
                // so the dialog's positive button opens this app's details page in Settings.
                showPermissionDeniedDialog( ( dialog, which ) -> {
                    // User clicked "Give Permission", open app settings
                    Intent intent = new Intent();
                    intent.setAction( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
                    intent.setData( Uri.fromParts( "package", getPackageName(), null ) );
                    startActivity( intent );
                } );
            } else if ( Build.VERSION.SDK_INT >= 23 ) {
                // Otherwise, on API 23 and up, if either permission still asks for a rationale,
                // the rationale dialog re-requests both with code 200.
                if ( shouldShowRequestPermissionRationale( WRITE_EXTERNAL_STORAGE ) ||
                        shouldShowRequestPermissionRationale( READ_EXTERNAL_STORAGE ) ) {
                    showPermissionRationaleDialog( ( dialog, which ) ->
                            requestPermissions( new String[] {WRITE_EXTERNAL_STORAGE,
                                    READ_EXTERNAL_STORAGE}, 200 ) );
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records the visit time each time this screen comes to the front.
        AppUtils.updateLastVisit( this );
    }

    /**
     * Each call empties .temp_audio, forgets the picked track and writes the raw resource R.raw._2
     * there as temp.mp3.
     */
    public void copyTempAudio() {
        // The bytes written to temp.mp3 are the count returned by a single read into this
        // 3,000,000-byte buffer.
        byte[] audioBytes = new byte[3000000];
        // Only this one directory level is created; its parent must already exist.
        File dirMagic = StorageHelper.magicDir;
        if ( !dirMagic.exists() ) {
            dirMagic.mkdir();
        }

        File dirTemp = new File( dirMagic, ".temp_audio" );
        if ( !dirTemp.exists() ) {
            dirTemp.mkdir();
        } else {
            File[] files = dirTemp.listFiles();
            if ( files != null )
                for ( File file : files ) {
                    file.delete();
                }
        }
        // The track picked for an earlier slideshow was one of those files, so it is dropped too.
        MyApplication.getInstance().setMusicData( null );

        File tempFile;
        try {
            // The count returned by read is used as the write length, so only the bytes actually
            // read go to temp.mp3.
            int length = this.getResources().openRawResource( R.raw._2 ).read( audioBytes );
            tempFile = new File( dirTemp, "temp.mp3" );
            FileOutputStream fos = new FileOutputStream( tempFile );
            fos.write( audioBytes, 0, length );
            fos.close();
        } catch ( IOException e ) {
            e.printStackTrace();
        }
    }
}
