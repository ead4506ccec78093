/*
 * Binds a list of DataModel categories to rows that show a title, a download count and a
 * thumbnail, and opens ExploreListActivity for the tapped category. The list and its size, cached
 * in itemCount, are set together by the constructor and by updateCategories, and getItemCount
 * reports only the cached size. Each bind takes the next of four placeholder drawables from a
 * counter shared by all rows, then has Glide load the model's image name as a thumbnail. Row taps
 * go to the view holder, which reads the category at its current adapter position.
 */
package app.gallery.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.DataModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drataro.android.R;
import com.drataro.android.ui.activity.ExploreListActivity;

import java.util.ArrayList;

public final class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    /**
     * Four drawable ids, so placeholderIndex stays in 0..3 when it is used to index this array.
     */
    private final int[] placeholders;
    /**
     * Cached list size. It is not recomputed from the list, so items added to the list in place
     * stay invisible until updateCategories runs.
     */
    private int itemCount;
    private ArrayList<DataModel> categories;
    /**
     * Advances once per bind across all rows, not per position, so a row may get a different
     * placeholder each time it is rebound.
     */
    private int placeholderIndex;
    private final Activity activity;

    /**
     * A null list throws NullPointerException here. The activity is kept both as Glide's context
     * and for starting ExploreListActivity.
     */
    public CategoryAdapter(ArrayList<DataModel> categories, Activity activity) {
        super();
        this.placeholders = new int[]{R.drawable.placeholder_one, R.drawable.placeholder_two, R.drawable.placeholder_three, R.drawable.placeholder_four};
        this.categories = categories;
        this.activity = activity;
        ArrayList<DataModel> list = this.categories;
        if(list == null) {
            throw new NullPointerException();
        } else {
            this.itemCount = list.size();
        }
    }

    /**
     * An index of 0 redraws everything. Any other index is taken as the old size after an append:
     * growing from 20 to 30 items with index 20 reports 10 insertions at positions 20 to 29. The
     * notice only matches the data when index equals the old count.
     */
    public final void updateCategories(ArrayList<DataModel> arrayList, int index) {
        this.categories = arrayList;
        this.itemCount = arrayList.size();
        if(index == 0) {
            notifyDataSetChanged();
        } else {
            // notifies the range from index up to the new end of the list
            notifyItemRangeInserted(index, this.itemCount - index);
        }

    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.adapter_category_list, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.itemCount;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        ArrayList<DataModel> list = this.categories;
        if(list == null) {
            throw new NullPointerException();
        } else {
            DataModel dataModel = list.get(position);
            String title = dataModel.getName();
            String image = dataModel.getImage();
            int downloads = dataModel.getCounter();
            // Both branches set visibility because holders are reused, and a recycled row would
            // otherwise keep the previous row's downloads group.
            if(downloads == 0) {
                View downloadsView = holder.itemView.findViewById(R.id.id_linear_downloads);
                downloadsView.setVisibility(View.GONE);
            } else {
                View downloadsView = holder.itemView.findViewById(R.id.id_linear_downloads);
                downloadsView.setVisibility(View.VISIBLE);
                holder.getCounterView().setText(String.valueOf(downloads));
            }

            holder.getTitleView().setText(title);
            // cycles through the four placeholders
            if(placeholderIndex > 3) {
                placeholderIndex = 0;
            }

            // The current index is used before the increment: index 3 picks the fourth
            // placeholder, the counter becomes 4, and the next bind resets it to 0.
            loadImage(image, placeholders[placeholderIndex], holder.getImageView());
            ++placeholderIndex;
        }
    }

    /**
     * The placeholder is set at once so a reused view doesn't briefly show the old row's image. A
     * null name throws. Glide appends the name to a fixed thumbnail path, center-crops it and
     * keeps the unmodified downloaded data in its disk cache.
     */
    private final void loadImage(String image, int placeHolder, ImageView imageView) {
        imageView.setImageResource(placeHolder);
        if(image == null) {
            throw new NullPointerException();
        }
        Glide.with(activity).load("http://wallpapers.example/Src/Images/thumb/" + image).centerCrop()
                .placeholder(placeHolder).diskCacheStrategy(DiskCacheStrategy.DATA).into(imageView);
    }

    public final class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView image;
        private final TextView counterView;
        private final TextView titleView;

        public final ImageView getImageView() {
            return this.image;
        }

        public final TextView getCounterView() {
            return this.counterView;
        }

        public final TextView getTitleView() {
            return this.titleView;
        }

        @Override
        public void onClick(View view) {
            // Name and id are sent as strings under "code" and "id", and "comeFOr" is sent as the
            // int 2.
            int position = this.getAdapterPosition();
            CategoryAdapter adapter = CategoryAdapter.this;
            adapter.activity.startActivity(
                (new Intent(adapter.activity, ExploreListActivity.class)).
                    putExtra("code", String.valueOf(adapter.categories.get(position).getName())).
                    putExtra("id", String.valueOf(adapter.categories.get(position).getId())).
                    putExtra("comeFOr", 2));
        }

        /**
         * Views are looked up once per holder. Only the id_linear_parent container is clickable,
         * not the whole item view.
         */
        public CategoryViewHolder(View itemView) {
                super(itemView);
                View view = itemView.findViewById(R.id.id_image);
                this.image = (ImageView)view;
                view = itemView.findViewById(R.id.id_text_counter);
                this.counterView = (TextView)view;
                view = itemView.findViewById(R.id.id_text);
                this.titleView = (TextView)view;
                itemView.findViewById(R.id.id_linear_parent).setOnClickListener(this);
        }
    }
}
