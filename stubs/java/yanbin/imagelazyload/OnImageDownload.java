// Stand-in for the lazy picture loader's callback (yanbin.imagelazyload.OnImageDownload): given the
// picture, on the UI thread, with the url exactly as it was asked for.
package yanbin.imagelazyload;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnImageDownload {

	void onDownloadSucc(Bitmap bitmap, String url, ImageView imageView);
}
