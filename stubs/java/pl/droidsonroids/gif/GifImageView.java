// Stand-in for android-gif-drawable (pl.droidsonroids.gif): its native decoder has no Linux build.
// A plain ImageView that layouts can inflate.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    /**
     * Only this constructor exists here, while the library's GifImageView also has one taking just
     * a Context.
     */
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
