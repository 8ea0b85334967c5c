/*
 * Holds one filter preview entry: a photofilters Filter, a type code, a name and a bitmap. It
 * starts with a new Filter, type 1, an empty name and no image.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Model;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

public class ThumbnailItem
{
    public Filter filter;
    public int filterType;
    public String filtername;
    public Bitmap image;

    public ThumbnailItem() {
        this.image = null;
        this.filter = new Filter();
        this.filterType = 1;
        this.filtername = "";
    }
}
