/*
 * Shows a bottom-sheet menu of seven fixed rows and sends each tap to a screen, a dialog or a
 * listener the caller supplies. The caller calls setActivity and then show(fragmentManager, share,
 * finish). The adapter reads the stored activity for colours and intents, and it reads the two
 * listeners back only when the share or exit rows are tapped. setupDialog inflates the content on
 * its first call, rebuilds the item list and installs a MenuAdapter, whose holders read the list
 * and the activity through the static accessors. A tap first passes a network check, then runs the
 * row's action, then moves the single selection mark among the rows.
 */
package app.ui.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.NavModel;
import app.core.main.util.dialog.DialogHelper;
import app.core.main.util.helper.AdHelper;
import app.util.NetworkChecker;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.drataro.android.ui.activity.BookmarkActivity;
import com.drataro.android.ui.activity.BrowserActivity;
import com.drataro.android.ui.activity.DownloadedActivity;
import com.drataro.android.ui.activity.FeedbackActivity;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class NavMenuSheet extends BottomSheetDialogFragment {

    /**
     * Set by setActivity. It supplies the context for colours, the layout manager and every
     * intent, so it must be set before the dialog is set up or the adapter constructor throws.
     */
    private Activity activity;
    /**
     * Becomes true after the first setupDialog, so later calls reuse contentView instead of
     * inflating a new one.
     */
    private boolean viewCreated;
    private View contentView;
    /**
     * Set only by show. Tapping the exit or share row throws a NullPointerException if show was
     * bypassed and these are still null.
     */
    private View.OnClickListener finishListener;
    private View.OnClickListener shareListener;
    /**
     * Replaced by a new list on every setupDialog. Its order fixes the positions that the click
     * switch relies on.
     */
    private ArrayList<NavModel> items;
    private HashMap cache;

    /**
     * These static accessors let the inner adapter and holder read private fields of the sheet.
     * This getActivity takes the sheet as its argument and returns the activity given to
     * setActivity, not the fragment's host activity.
     */
    public static final Activity getActivity(NavMenuSheet $this) {
        return $this.activity;
    }

    public static final ArrayList getItems(NavMenuSheet $this) {
        return $this.items;
    }

    public static final View.OnClickListener getFinishListener(NavMenuSheet $this) {
        return $this.finishListener;
    }

    public static final View.OnClickListener getShareListener(NavMenuSheet $this) {
        return $this.shareListener;
    }

    /**
     * Empties the cache once the fragment's view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }

    /**
     * Stores both listeners before showing, so they are in place before any row can be tapped.
     * Each argument is checked, and a null one throws. Returns this so calls can chain.
     */
    public final NavMenuSheet show(FragmentManager fragmentManager, View.OnClickListener onClickListenerShare, View.OnClickListener onClickListenerFinish) {
        Intrinsics.checkParameterIsNotNull(fragmentManager, "fragmentManager");
        Intrinsics.checkParameterIsNotNull(onClickListenerShare, "onClickListenerShare");
        Intrinsics.checkParameterIsNotNull(onClickListenerFinish, "onClickListenerFinish");
        this.shareListener = onClickListenerShare;
        this.finishListener = onClickListenerFinish;
        // The tag passed is this fragment's current tag, which is null for a fragment that has not
        // been added with one.
        show(fragmentManager, this.getTag());
        return this;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        Intrinsics.checkParameterIsNotNull(dialog, "dialog");
        super.setupDialog(dialog, style);
        // Inflates only on the first call. Later calls reuse the same contentView and rebuild the
        // rows and the adapter around it.
        if (!this.viewCreated) {
            this.contentView = View.inflate(this.requireContext(), com.drataro.android.R.layout.picker_other_layout, null);
        }

        View contentLayout = this.contentView;
        if (contentLayout == null) {
            // Intrinsics.throwNpe throws a NullPointerException, so past this check contentView is
            // known to be non-null.
            Intrinsics.throwNpe();
        }

        dialog.setContentView(contentLayout);
        this.viewCreated = true;
        // A new list on each call means a repeated setup does not add the seven rows twice. The
        // adds below give positions 0 to 6, which must stay in step with the cases in onClick.
        this.items = new ArrayList<>();
        ArrayList<NavModel> list = this.items;
        if (list != null) {
            list.add(new NavModel(com.drataro.android.R.drawable.icon_vd_download, this.getString(com.drataro.android.R.string.string_activity_name_downloaded), null, false, com.drataro.android.R.color.colorNav));
        }

        list = this.items;
        if (list != null) {
            list.add(new NavModel(com.drataro.android.R.drawable.icon_vd_favorite_default, this.getString(com.drataro.android.R.string.string_activity_name_favorite), null, false, com.drataro.android.R.color.colorNav));
        }

        list = this.items;
        if (list != null) {
            list.add(new NavModel(com.drataro.android.R.drawable.icon_vd_share, this.getString(com.drataro.android.R.string.string_activity_name_share_app), null, false, com.drataro.android.R.color.colorNav));
        }

        list = this.items;
        if (list != null) {
            list.add(new NavModel(com.drataro.android.R.drawable.icon_vd_feedback, this.getString(com.drataro.android.R.string.string_activity_name_feedback), null, false, com.drataro.android.R.color.colorNav));
        }

        list = this.items;
        if (list != null) {
            list.add(new NavModel(com.drataro.android.R.drawable.icon_vd_star, this.getString(com.drataro.android.R.string.string_profile_rate_us), null, false, com.drataro.android.R.color.colorNav));
        }

        list = this.items;
        if (list != null) {
            list.add(new NavModel(com.drataro.android.R.drawable.icon_vd_privacy, this.getString(com.drataro.android.R.string.string_activity_name_privacy_policy), null, false, com.drataro.android.R.color.colorNav));
        }

        list = this.items;
        if (list != null) {
            list.add(new NavModel(com.drataro.android.R.drawable.icon_vd_logout, this.getString(com.drataro.android.R.string.string_profile_exit), null, false, com.drataro.android.R.color.colorNav));
        }

        contentLayout = this.contentView;
        if (contentLayout == null) {
            Intrinsics.throwNpe();
        }

        RecyclerView recyclerView = contentLayout.findViewById(com.drataro.android.R.id.id_recycler_view);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "recyclerView");
        // The layout manager takes the stored activity as its context rather than the dialog's.
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        // Installs a fresh adapter on each setup. Its constructor resolves two colours from the
        // stored activity.
        recyclerView.setAdapter(new MenuAdapter());
        View parentLayout = this.contentView;
        if (parentLayout == null) {
            Intrinsics.throwNpe();
        }

        // The back image only dismisses the sheet and calls neither listener.
        parentLayout.findViewById(com.drataro.android.R.id.id_image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                NavMenuSheet.this.dismiss();
            }
        });
    }

    /**
     * Must be called before the dialog is set up. It returns this so it can chain into show.
     */
    public final NavMenuSheet setActivity(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.activity = activity;
        return this;
    }

    /**
     * Null-safe, so it can run from onDestroyView whether or not a map was ever created.
     */
    public void clearCache() {
        HashMap map = this.cache;
        if (map != null) {
            map.clear();
        }

    }

    /**
     * Binds items to rows and tracks at most one selected row by its position. The holder's click
     * handler keeps each model's selected flag and selectedPosition in step.
     */
    private final class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
        private final int navTextColor;
        private final int primaryColor;
        // -1 while no item is selected
        private int selectedPosition = -1;

        public MenuAdapter() {
            Activity currentActivity = NavMenuSheet.getActivity(NavMenuSheet.this);
            if (currentActivity == null) {
                Intrinsics.throwNpe();
            }

            // Both colours are resolved once, when the adapter is built, and reused on every bind.
            this.primaryColor = ContextCompat.getColor(currentActivity, com.drataro.android.R.color.colorPrimaryDark);
            currentActivity = NavMenuSheet.getActivity(NavMenuSheet.this);
            if (currentActivity == null) {
                Intrinsics.throwNpe();
            }

            this.navTextColor = ContextCompat.getColor(currentActivity, com.drataro.android.R.color.colorNavText);
        }

        @Override
        public int getItemCount() {
            // Throws if items is null. setupDialog fills items before it installs the adapter, so
            // the count is 7 after setup.
            ArrayList list = NavMenuSheet.getItems(NavMenuSheet.this);
            if (list == null) {
                Intrinsics.throwNpe();
            }

            return list.size();
        }

        @Override
        public void onBindViewHolder(NavMenuSheet.MenuAdapter.MenuViewHolder holder, int position) {
            Intrinsics.checkParameterIsNotNull(holder, "holder");
            ArrayList list = NavMenuSheet.getItems(NavMenuSheet.this);
            if (list == null) {
                Intrinsics.throwNpe();
            }

            NavModel item = (NavModel) list.get(position);
            int icon = item.getIcon();
            String name = item.getName();
            String flag = item.getFlag();
            boolean selected = item.isSelected();
            int color = item.getColor();
            holder.getTitle().setText(name);
            holder.getIcon().setImageResource(icon);
            Activity currentActivity;
            // Selected rows take the fixed primary dark colour for both title and icon. Other rows
            // take the nav text colour for the title and the item's own colour for the icon tint.
            // Both branches set the container state, the title colour and the icon tint, so a
            // recycled holder never keeps the previous row's look.
            if (selected) {
                holder.getContainer().setSelected(true);
                holder.getTitle().setTextColor(this.primaryColor);
                ImageView iconView = holder.getIcon();
                currentActivity = NavMenuSheet.getActivity(NavMenuSheet.this);
                if (currentActivity == null) {
                    Intrinsics.throwNpe();
                }

                iconView.setColorFilter(ContextCompat.getColor(currentActivity, com.drataro.android.R.color.colorPrimaryDark));
            } else {
                holder.getContainer().setSelected(false);
                holder.getTitle().setTextColor(this.navTextColor);
                ImageView iconView = holder.getIcon();
                currentActivity = NavMenuSheet.getActivity(NavMenuSheet.this);
                if (currentActivity == null) {
                    Intrinsics.throwNpe();
                }

                iconView.setColorFilter(ContextCompat.getColor(currentActivity, color));
            }

            // A null flag hides the badge with GONE, so it takes no space in the row. Any other
            // value is shown as the badge text.
            if (flag != null) {
                holder.getFlag().setText(flag);
                holder.getFlag().setVisibility(View.VISIBLE);
            } else {
                holder.getFlag().setVisibility(View.GONE);
            }

        }

        @Override
        public NavMenuSheet.MenuAdapter.MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Intrinsics.checkParameterIsNotNull(parent, "parent");
            // Inflates against parent with attachToRoot false. The parent supplies the layout
            // params, and RecyclerView attaches the view itself.
            View layout = LayoutInflater.from(parent.getContext()).inflate(com.drataro.android.R.layout.picker_other_layout_recycler, parent, false);
            Intrinsics.checkExpressionValueIsNotNull(layout, "LayoutInflater.from(pare…_recycler, parent, false)");
            return new NavMenuSheet.MenuAdapter.MenuViewHolder(layout);
        }

        public final void setSelectedPosition(int position) {
            this.selectedPosition = position;
        }

        public final int getSelectedPosition() {
            return this.selectedPosition;
        }

        /**
         * Holds one row's four views and handles taps on the row's container.
         */
        public final class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final AppCompatImageView icon;
            private final RelativeLayout container;
            private final TextView title;
            private final TextView flag;

            public MenuViewHolder(View viewLayout) {
                super(viewLayout);
                Intrinsics.checkParameterIsNotNull(viewLayout, "viewLayout");
                // Each view found is cast to its expected type. A layout that uses a different
                // view type for one of these ids throws ClassCastException here.
                View found = viewLayout.findViewById(com.drataro.android.R.id.id_text_name);
                Intrinsics.checkExpressionValueIsNotNull(found, "viewLayout.findViewById(R.id.id_text_name)");
                this.title = (TextView) found;
                found = viewLayout.findViewById(com.drataro.android.R.id.id_text_flag);
                Intrinsics.checkExpressionValueIsNotNull(found, "viewLayout.findViewById(R.id.id_text_flag)");
                this.flag = (TextView) found;
                found = viewLayout.findViewById(com.drataro.android.R.id.id_image);
                Intrinsics.checkExpressionValueIsNotNull(found, "viewLayout.findViewById(R.id.id_image)");
                this.icon = (AppCompatImageView) found;
                found = viewLayout.findViewById(com.drataro.android.R.id.id_linear_parent);
                Intrinsics.checkExpressionValueIsNotNull(found, "viewLayout.findViewById(R.id.id_linear_parent)");
                this.container = (RelativeLayout) found;
                // The holder itself is the click listener, so onClick can use this holder's
                // adapter position to find its item.
                this.container.setOnClickListener(this);
            }

            public final AppCompatImageView getIcon() {
                return this.icon;
            }

            public final RelativeLayout getContainer() {
                return this.container;
            }

            public final TextView getFlag() {
                return this.flag;
            }

            public final TextView getTitle() {
                return this.title;
            }

            @Override
            public void onClick(View v) {
                Intrinsics.checkParameterIsNotNull(v, "v");
                // The position is read at tap time, so it matches the row's current binding, not
                // the binding it had when the holder was created.
                int adapterPos = this.getAdapterPosition();
                ArrayList list = NavMenuSheet.getItems(NavMenuSheet.this);
                if (list == null) {
                    Intrinsics.throwNpe();
                }

                Object entry = list.get(adapterPos);
                Intrinsics.checkExpressionValueIsNotNull(entry, "arrayList!![adapterPos]");
                NavModel item = (NavModel) entry;
                NetworkChecker checker = NetworkChecker.INSTANCE;
                Activity currentActivity = NavMenuSheet.getActivity(NavMenuSheet.this);
                if (currentActivity == null) {
                    Intrinsics.throwNpe();
                }

                // When this check returns false, the tap does nothing at all: no action runs and
                // the selection does not change.
                if (checker.isNetworkAvailableWithToast(currentActivity)) {
                    // The intent stays null for the rows that act directly, so only rows 0, 1, 3
                    // and 5 start an activity below.
                    Intent intent = null;
                    View.OnClickListener listener;
                    // Positions follow the order in which setupDialog adds the items.
                    switch(adapterPos) {
                        case 0:
                            intent = new Intent(NavMenuSheet.getActivity(NavMenuSheet.this), DownloadedActivity.class);
                            break;
                        case 1:
                            intent = new Intent(NavMenuSheet.getActivity(NavMenuSheet.this), BookmarkActivity.class);
                            break;
                        // The share and exit rows call dismiss before their listener and pass it the
                        // tapped row view. Each listener throws if show was never used to set it.
                        case 2:
                            NavMenuSheet.this.dismiss();
                            listener = NavMenuSheet.getShareListener(NavMenuSheet.this);
                            if (listener == null) {
                                Intrinsics.throwNpe();
                            }

                            listener.onClick(v);
                            break;
                        case 3:
                            intent = new Intent(NavMenuSheet.getActivity(NavMenuSheet.this), FeedbackActivity.class);
                            break;
                        case 4:
                            DialogHelper dialogHelper = DialogHelper.instance;
                            currentActivity = NavMenuSheet.getActivity(NavMenuSheet.this);
                            if (currentActivity == null) {
                                Intrinsics.throwNpe();
                            }

                            // The rate dialog is shown over the stored activity, and the sheet
                            // stays open.
                            dialogHelper.showRateDialog(currentActivity);
                            break;
                        case 5:
                            intent = (new Intent(NavMenuSheet.getActivity(NavMenuSheet.this), BrowserActivity.class)).putExtra("url", "http://policy.example/hdwallpapers/pp").putExtra("comeFOr", 1);
                            break;
                        case 6:
                            NavMenuSheet.this.dismiss();
                            // Runs after dismiss and before the finish listener, with its
                            // arguments passed as they stand.
                            AdHelper.instance.showAd(0, 0L);
                            listener = NavMenuSheet.getFinishListener(NavMenuSheet.this);
                            if (listener == null) {
                                Intrinsics.throwNpe();
                            }

                            listener.onClick(v);
                            break;
                        default:
                            break;
                    }

                    if (intent != null) {
                        // Started through the fragment, so the launch goes through the fragment's
                        // host.
                        NavMenuSheet.this.startActivity(intent);
                    }

                    int color;
                    ImageView iconView;
                    // The selection update runs after every network-approved tap, including taps
                    // on the rows that dismissed the sheet. Example: with nothing selected,
                    // tapping row 3 marks it and stores 3. Tapping row 3 again clears it and
                    // stores -1. Tapping row 1 while row 3 is selected unmarks row 3 and then
                    // marks row 1.
                    if (NavMenuSheet.MenuAdapter.this.getSelectedPosition() == -1) {
                        item.setSelected(true);
                        NavMenuSheet.MenuAdapter.this.setSelectedPosition(adapterPos);
                        this.container.setSelected(true);
                        iconView = this.icon;
                        currentActivity = NavMenuSheet.getActivity(NavMenuSheet.this);
                        if (currentActivity == null) {
                            Intrinsics.throwNpe();
                        }

                        color = ContextCompat.getColor(currentActivity, com.drataro.android.R.color.colorPrimaryDark);
                        iconView.setColorFilter(color);
                    } else if (NavMenuSheet.MenuAdapter.this.getSelectedPosition() == adapterPos) {
                        this.container.setSelected(false);
                        item.setSelected(false);
                        NavMenuSheet.MenuAdapter.this.setSelectedPosition(-1);
                        iconView = this.icon;
                        currentActivity = NavMenuSheet.getActivity(NavMenuSheet.this);
                        if (currentActivity == null) {
                            Intrinsics.throwNpe();
                        }

                        color = ContextCompat.getColor(currentActivity, item.getColorCode());
                        iconView.setColorFilter(color);
                    } else {
                        // Clears the old row's model first, then calls notifyItemChanged while
                        // selectedPosition still holds the old index, so the old row is rebound in
                        // its unselected style. Storing the new position first would rebind the
                        // tapped row instead and leave the old row marked.
                        list = NavMenuSheet.getItems(NavMenuSheet.this);
                        if (list == null) {
                            Intrinsics.throwNpe();
                        }

                        ((NavModel) list.get(NavMenuSheet.MenuAdapter.this.getSelectedPosition())).setSelected(false);
                        NavMenuSheet.MenuAdapter adapter = NavMenuSheet.MenuAdapter.this;
                        adapter.notifyItemChanged(adapter.getSelectedPosition());
                        item.setSelected(true);
                        NavMenuSheet.MenuAdapter.this.setSelectedPosition(adapterPos);
                        // The tapped row's container and icon are updated directly on this holder
                        // rather than through a rebind; its title colour is set by the next bind.
                        this.container.setSelected(true);
                        iconView = this.icon;
                        currentActivity = NavMenuSheet.getActivity(NavMenuSheet.this);
                        if (currentActivity == null) {
                            Intrinsics.throwNpe();
                        }

                        color = ContextCompat.getColor(currentActivity, com.drataro.android.R.color.colorPrimaryDark);
                        iconView.setColorFilter(color);
                    }
                }

            }
        }
    }
}
