/*
 * Shows a list of image address strings as thumbnails and opens PreviewActivity with the tapped
 * address. It inflates the same row layout as the favorites list but hides its favorite icon and
 * bottom bar. The count is cached in itemCount, and clear() empties both the count and the list.
 */
package app.gallery.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.drataro.android.R;
import com.drataro.android.ui.activity.PreviewActivity;

import java.util.ArrayList;

public final class ImageUrlAdapter extends RecyclerView.Adapter<ImageUrlAdapter.ImageUrlViewHolder> {
    private int itemCount;
    /**
     * The caller's list is stored directly, not copied, so clear() empties the caller's list too.
     */
    private final ArrayList<String> urls;
    private final Activity activity;

    public ImageUrlAdapter(ArrayList<String> arrayList, Activity activity) {
        super();
        this.urls = arrayList;
        this.activity = activity;
        // A null list throws here when size() is called.
        this.itemCount = this.urls.size();
    }

    @Override
    public ImageUrlViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_image_list, parent, false);
        return new ImageUrlViewHolder(view);
    }

    /**
     * The count is zeroed with the list so getItemCount reports 0, then a full redraw drops every
     * row.
     */
    public final void clear() {
        this.itemCount = 0;
        this.urls.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.itemCount;
    }

    @Override
    public void onBindViewHolder(ImageUrlViewHolder holder, int position) {
        String url = this.urls.get(position);
        loadImage(url, holder.getImageView());
    }

    /**
     * Unlike the other adapters, the string is used as the full address. A half-size thumbnail is
     * requested on the same builder, and a light placeholder shows until the image loads.
     */
    private final void loadImage(String image, ImageView imageView) {
        RequestBuilder<Drawable> request = Glide.with(activity).load(image);
        request.thumbnail(0.5F);
        request.centerCrop().placeholder(R.drawable.placeholder_image_light).diskCacheStrategy(DiskCacheStrategy.DATA).into(imageView);
    }

    public final class ImageUrlViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView image;

        public final ImageView getImageView() {
            return this.image;
        }

        @Override
        public void onClick(View view) {
            ImageUrlAdapter adapter = ImageUrlAdapter.this;
            // The address is read at the current adapter position and sent under "url", along with
            // the local-source mode taken from PreviewActivity under "comeFOr".
            adapter.activity.startActivity((new Intent(adapter.activity, PreviewActivity.class)).putExtra("url", adapter.urls.get(getAdapterPosition())).putExtra("comeFOr", PreviewActivity.mimeHelper.getLocalSourceMode()));
        }

        public ImageUrlViewHolder(View itemView) {
            super(itemView);
            View view = itemView.findViewById(R.id.id_image);
            this.image = (ImageView) view;
            itemView.findViewById(R.id.id_linear_parent).setOnClickListener(this);
            // This layout is shared with the favorites list, so the favorite icon and bottom bar
            // are hidden here, and they have no listener.
            view = itemView.findViewById(R.id.id_image_favorite);
            view.setVisibility(View.GONE);
            view = itemView.findViewById(R.id.id_linear_bottom);
            view.setVisibility(View.GONE);
        }
    }
}
