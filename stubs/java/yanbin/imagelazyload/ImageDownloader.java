// Stand-in for the lazy picture loader (yanbin.imagelazyload.ImageDownloader): Universal Image Loader
// fetches the picture (cached on disc under the given folder), then the callback runs on the UI thread.
package yanbin.imagelazyload;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;

public class ImageDownloader {

	private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc().build();

	/**
	 * Loads the picture at url. The callback is always posted, never run inside this call, so a
	 * list row that is still being built is in the list (and found by its tag) when it runs.
	 */
	public void imageDownload(final String url, final ImageView imageView, String dir,
			Activity activity, final OnImageDownload callback) {
		ImageLoader loader = ImageLoader.getInstance();
		// The first caller sets the disc cache folder; a screen that inits the loader first keeps
		// its own.
		if (!loader.isInited()) {
			File cacheDir = new File(Environment.getExternalStorageDirectory(), dir);
			cacheDir.mkdirs();
			loader.init(new ImageLoaderConfiguration.Builder(activity.getApplicationContext())
					.discCache(new UnlimitedDiscCache(cacheDir)).build());
		}
		final Handler ui = new Handler(activity.getMainLooper());
		loader.loadImage(url, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, final Bitmap bitmap) {
				// An empty url "completes" with no picture: nothing to report.
				if (bitmap == null) {
					return;
				}
				ui.post(new Runnable() {
					@Override
					public void run() {
						callback.onDownloadSucc(bitmap, url, imageView);
					}
				});
			}
		});
	}
}
