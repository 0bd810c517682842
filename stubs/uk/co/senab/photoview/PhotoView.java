// Stands in for PhotoView (uk.co.senab.photoview), which is not served here: the image shows
// through android.widget.ImageView, without pinch zoom.
package uk.co.senab.photoview;

import android.content.Context;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    public PhotoView(Context context) {
        super(context);
    }
}
