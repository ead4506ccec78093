/*
 * Shows favorite wallpapers as rows with a thumbnail, a download count and a favorite icon.
 * Tapping the row starts PreviewActivity from the hosting fragment. Tapping the icon plays an
 * animation whose start toggles the model's favorite flag, saves or deletes it through
 * DataRepository, and reports the change to one static InterfaceBookmark listener. In mode 1 an
 * unfavorited row is also removed from the list. As in the other adapters, the list and the cached
 * itemCount must be replaced together, and placeholders cycle through a counter shared by all
 * rows.
 */
package app.gallery.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bookmark.InterfaceBookmark;
import app.database.DataRepository;
import app.model.DataModel;
import app.util.NetworkChecker;
import app.wallpaper.core.ui.util.EventTracker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drataro.android.R;
import com.drataro.android.ui.activity.PreviewActivity;

import java.util.ArrayList;

public final class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.FavoriteViewHolder> {
    private int itemCount;
    /**
     * Both colors are resolved once in the constructor so each bind doesn't look them up again.
     */
    private final int defaultColor;
    private ArrayList<DataModel> favorites;
    private final int[] placeholders;
    private int placeholderIndex;
    private final int favoriteColor;
    /**
     * Only the value 1 changes behavior: on unfavorite, the row is also removed from the list.
     */
    private final int mode;
    private final Activity activity;
    /**
     * The single registry instance that callers use to set the static listener.
     */
    public static final FavoriteAdapter.BookmarkRegistry helper = new FavoriteAdapter.BookmarkRegistry();
    /**
     * Static, so it is shared by every FavoriteAdapter. The last registration wins, and when it is
     * null, changes are not reported.
     */
    private static InterfaceBookmark bookmarkListener;

    /**
     * A null list throws NullPointerException before the colors are read.
     */
    public FavoriteAdapter(ArrayList<DataModel> favorites, Activity activity, int mode) {
        super();
        this.favorites = favorites;
        this.activity = activity;
        this.mode = mode;
        this.placeholders = new int[]{R.drawable.placeholder_one, R.drawable.placeholder_two, R.drawable.placeholder_three, R.drawable.placeholder_four};
        ArrayList<DataModel> list = this.favorites;
        if(list == null) {
            throw new NullPointerException();
        } else {
            this.itemCount = list.size();
        }
        this.defaultColor = ContextCompat.getColor(activity, R.color.colorFavoriteDefault);
        this.favoriteColor = ContextCompat.getColor(activity, R.color.colorFavorite);
    }

    /**
     * The rotation runs for 300 ms, then scaleX and scaleY grow together from 0.2 to 1 with
     * overshoot. The toggle is attached to the start listener of scaleY, which the set plays after
     * the rotation, so the icon changes as the scale phase begins.
     */
    private final void animateFavorite(DataModel dataModel, ImageView imageView, int position) {
        ObjectAnimator rotationAnimation = ObjectAnimator.ofFloat(imageView, "rotation", new float[]{0.0F, 360.0F});
        ObjectAnimator scaleXAnimation = ObjectAnimator.ofFloat(imageView, "scaleX", new float[]{0.2F, 1.0F});
        ObjectAnimator scaleYAnimation = ObjectAnimator.ofFloat(imageView, "scaleY", new float[]{0.2F, 1.0F});
        rotationAnimation.setDuration(300L);
        rotationAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleXAnimation.setDuration(300L);
        scaleXAnimation.setInterpolator(new OvershootInterpolator());
        scaleYAnimation.setDuration(300L);
        scaleYAnimation.setInterpolator(new OvershootInterpolator());
        scaleYAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Not favorite yet: mark it, persist it, and log event 4 with the id only when a
                // network is available. The listener then gets true.
                if (!dataModel.isFavoriteState()) {
                    imageView.setImageResource(R.drawable.icon_vd_favorite);
                    imageView.setColorFilter(ContextCompat.getColor(activity, R.color.colorFavorite));
                    dataModel.setFavorite(true);
                    (new DataRepository(activity)).save(dataModel);
                    if (NetworkChecker.INSTANCE.isNetworkAvailable(activity))
                    {EventTracker.instance.logEvent(4, dataModel.getId());}
                    if (bookmarkListener != null) {
                        bookmarkListener.onBookmarkChanged(true);
                    }
                } else {
                    imageView.setImageResource(R.drawable.icon_vd_favorite_default);
                    dataModel.setFavorite(false);
                    if (bookmarkListener != null) {
                        bookmarkListener.onBookmarkChanged(false);
                    }

                    // Only mode 1 drops the row; in other modes the row stays and only its icon
                    // and color change. The row is found again, as rows above may have gone since
                    // the tap.
                    if (mode == 1) {

                        removeItem(favorites.indexOf(dataModel));
                    }

                    // In mode 1 the row is removed first and the model is deleted from the
                    // repository after that, and the icon still gets the default color.
                    imageView.setColorFilter(ContextCompat.getColor(activity, R.color.colorFavoriteDefault));
                    (new DataRepository(activity)).delete(dataModel);
                }

            }
        });
        // play(rotation) followed by play(scale).after(rotation) orders the phases. Without after,
        // all three would start together.
        AnimatorSet set = new AnimatorSet();
        set.play(rotationAnimation);
        set.play(scaleXAnimation).with(scaleYAnimation).after(rotationAnimation);
        set.start();
    }

    /**
     * Same contract as for categories: 0 redraws everything, and any other index reports items
     * from index up to the new size as inserted.
     */
    public final void updateFavorites(ArrayList<DataModel> arrayList, int index) {
        this.favorites = arrayList;
        this.itemCount = arrayList.size();
        if(index == 0) {
            notifyDataSetChanged();
        } else {
            // notifies the range from index up to the new end of the list
            notifyItemRangeInserted(index, this.itemCount - index);
        }

    }

    @Override
    public FavoriteAdapter.FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.adapter_image_list, parent, false);
        return new FavoriteAdapter.FavoriteViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.itemCount;
    }

    @Override
    public void onBindViewHolder(FavoriteAdapter.FavoriteViewHolder holder, int position) {
        ArrayList<DataModel> list = this.favorites;
        if(list == null) {
            throw new NullPointerException();
        } else {
            DataModel dataModel = list.get(position);
            String image = dataModel.getImage();
            // The icon follows isFavorite(), while the animation toggles on isFavoriteState().
            // Both icon branches set the image and the filter so recycled rows don't keep a stale
            // state.
            boolean isFavorite = dataModel.isFavorite();
            int download = dataModel.getCounter();
            if(download == 0) {
                View downloadsView = holder.itemView.findViewById(R.id.id_linear_downloads);
                downloadsView.setVisibility(View.GONE);
            } else {
                View downloadsView = holder.itemView.findViewById(R.id.id_linear_downloads);
                downloadsView.setVisibility(View.VISIBLE);
                holder.getCounterView().setText(String.valueOf(download));
            }

            if(isFavorite) {
                holder.getFavoriteIcon().setImageResource(R.drawable.icon_vd_favorite);
                holder.getFavoriteIcon().setColorFilter(this.favoriteColor);
            } else {
                holder.getFavoriteIcon().setImageResource(R.drawable.icon_vd_favorite_default);
                holder.getFavoriteIcon().setColorFilter(this.defaultColor);
            }

            // cycles through the four placeholders
            if(placeholderIndex > 3) {
                placeholderIndex = 0;
            }

            loadImage(image, placeholders[placeholderIndex], holder.getImageView());
            ++placeholderIndex;
        }
    }

    /**
     * The current placeholder is shown at once, a null name throws, and Glide loads the name under
     * a fixed thumbnail path with a center-crop and source-data disk caching.
     */
    private final void loadImage(String image, int placeHolder, ImageView imageView) {
        imageView.setImageResource(placeHolder);
        if(image == null) {
            throw new NullPointerException();
        }
        Glide.with(activity).load("http://wallpapers.example/Src/Images/thumb/" + image).centerCrop()
                .placeholder(placeHolder).diskCacheStrategy(DiskCacheStrategy.DATA).into(imageView);
    }

    /**
     * The position must be a valid index: ArrayList.remove throws for -1, which indexOf returns
     * for a missing item, or for any index past the end. The cached count is reduced by one so it
     * matches the list before the removal is reported.
     */
    public final void removeItem(int position) {
        ArrayList<DataModel> arrayList = this.favorites;
        if (arrayList != null) {
            arrayList.remove(position);
            this.itemCount--;
            notifyItemRemoved(position);
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Leaves the list alone and only asks RecyclerView to rebind that row, which reads the model's
     * state again.
     */
    public final void refreshItem(int position) {
        notifyItemChanged(position);
    }

    public static final void setBookmarkListener(InterfaceBookmark listener) {
        bookmarkListener = listener;
    }

    public final class FavoriteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView counterView;
        private final ImageView image;
        private final AppCompatImageView favoriteIcon;

        public final ImageView getImageView() {
            return this.image;
        }

        public final AppCompatImageView getFavoriteIcon() {
            return this.favoriteIcon;
        }

        public final TextView getCounterView() {
            return this.counterView;
        }

        /**
         * One listener serves both the favorite icon and the row, told apart by view id. The preview
         * is started for result with request code 111 and the item's position under "pos".
         */
        @Override
        public void onClick(View view) {
            int position = this.getAdapterPosition();
            if(view.getId() == R.id.id_image_favorite) {
                animateFavorite(favorites.get(position), favoriteIcon, position);
            } else {
                // FragmentManager.findFragment gets the fragment that hosts the view, so the
                // result comes back to that fragment rather than to the activity. It throws
                // IllegalStateException if the view isn't inside a fragment.
                FragmentManager.findFragment(view).startActivityForResult(
                        (new Intent(activity, PreviewActivity.class)).putExtra("mdl", favorites.get(position))
                                .putExtra("pos", position), 111);
            }
        }

        /**
         * This holder listens to both the icon and the parent container, and onClick tells them
         * apart by id.
         */
        public FavoriteViewHolder(View itemView) {
            super(itemView);
            View view = itemView.findViewById(R.id.id_image_favorite);
            this.favoriteIcon = (AppCompatImageView)view;
            view = itemView.findViewById(R.id.id_image);
            this.image = (ImageView)view;
            view = itemView.findViewById(R.id.id_text_counter);
            this.counterView = (TextView)view;
            this.favoriteIcon.setOnClickListener(this);
            itemView.findViewById(R.id.id_linear_parent).setOnClickListener(this);
        }
    }

    /**
     * The private constructor leaves helper as the only instance. Calling register replaces any
     * listener set before.
     */
    public static final class BookmarkRegistry {
        public final void register(InterfaceBookmark interfaceBookmark) {
            setBookmarkListener(interfaceBookmark);
        }
        private BookmarkRegistry() {
        }
    }
}
