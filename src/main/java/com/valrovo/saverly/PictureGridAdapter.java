/*
 * Grid adapter for saved media files. Each cell shows a thumbnail loaded off the UI thread, with a
 * play icon over ".mp4" files. Video thumbnails come from the activity's cache when present;
 * otherwise they are generated and saved through the activity, while images load straight from
 * their file. The context must be a MainActivity, because the background task casts it to reach
 * those cache helpers.
 */
package com.valrovo.saverly;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;

public class PictureGridAdapter extends BaseAdapter {
    /**
     * A position in the grid is an index into this array, and getCount returns its length.
     */
    public final File[] files;
    private Context context;

    public PictureGridAdapter(Context context, File[] files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.length;
    }

    @Override
    public Object getItem(int i) {
        // getItem and getItemId carry no data, so callers must map a position to a file through
        // files.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final File file = files[i];

        // A recycled cell is reused as is; a new one is inflated only when none is supplied.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.grid_picture_item, null);
        }

        final ImageView imageView = (ImageView) view.findViewById(R.id.ivGridImage);
        ImageView imagePlay = (ImageView) view.findViewById(R.id.imagePlayIcon);

        if (file.getName().endsWith(".mp4")) {
            imagePlay.setVisibility(View.VISIBLE);
        } else {
            imagePlay.setVisibility(View.GONE);
        }

        // The old bitmap is cleared first, so a recycled cell does not show the previous file
        // while the new task runs.
        imageView.setImageBitmap(null);
        // A fresh task starts on every bind; the only caching is the activity's video thumbnail
        // cache.
        new ThumbnailTask(i, imageView).execute();

        return view;
    }

    public class ThumbnailTask extends AsyncTask<String, Void, File> {
        /**
         * A weak reference, so a pending task does not keep a cell's view alive.
         */
        private final WeakReference<ImageView> imageRef;
        private int position;

        public ThumbnailTask(int pos, ImageView imageView) {
            imageRef = new WeakReference<ImageView>(imageView);
            position = pos;
        }

        @Override
        protected File doInBackground(String... params) {
            // Stays null if anything below throws, and the exception is dropped.
            File imageFile = null;
            try {
                MainActivity activity = (MainActivity) context;
                String fileName = files[position].getName();
                if (fileName.endsWith(".mp4")) {
                    if (activity.isCached(files[position].getName())) {
                        imageFile = activity.getCachedVideo(fileName);
                    } else {
                        // MICRO_KIND requests the smallest thumbnail size the platform offers.
                        Bitmap fullBitmap = ThumbnailUtils.createVideoThumbnail(files[position].getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
                        imageFile = activity.saveBitmap(fullBitmap, fileName);
                    }
                } else {
                    imageFile = files[position];
                }
            } catch (Exception ex) {
            }

            return imageFile;
        }

        @Override
        protected void onPostExecute(File imageFile) {
            try {
                // imageView is null if the cell was collected; any exception from Picasso is
                // caught and the cell stays blank.
                ImageView imageView = imageRef.get();

                // fit() scales the image to the view's measured size, so Picasso defers the load
                // until the ImageView has been laid out.
                Picasso.with(context)
                        .load(imageFile)
                        .fit()
                        .into(imageView);
            } catch (Exception ex) {
            }
        }
    }
}
