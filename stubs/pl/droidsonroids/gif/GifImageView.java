// Stand-in for the android-gif-drawable view: an ImageView that shows its image resource as a
// still image (the real view decodes GIFs with a native library that can't load here).
package pl.droidsonroids.gif;

import android.content.Context;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }
}
