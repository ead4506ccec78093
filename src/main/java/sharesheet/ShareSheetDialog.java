/*
 * Bottom sheet that shows installed apps from a fixed package allow-list in a grid and, on a tap,
 * sends the stored text, subject and optional file to that app with ACTION_SEND. Callers call
 * withActivity first to set the host, package manager and FileProvider authority, then showText or
 * showFile to store the payload and show the sheet. setupDialog inflates the layout and attaches a
 * new adapter. While shareTargets is empty it also starts an AppLoader, which scans packages in
 * the background and hands the results over on the main thread. Every tap on a placed row
 * dismisses the sheet.
 */
package sharesheet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.drataro.android.R;

import app.library.common.ui.share.sheet.target.ShareTarget;
import app.util.AppConfig;
import app.util.JsonUtils;
import app.util.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ShareSheetDialog extends BottomSheetDialogFragment {
    private String title;
    private PackageManager packageManager;
    private String shareText;
    private String shareSubject;
    private Drawable copyIcon;
    private Activity hostActivity;
    /**
     * Latest loader started by setupDialog, kept so the next setupDialog can cancel it.
     */
    private AppLoader loadTask;
    private File shareFile;
    private ShareListener listener;
    /**
     * Passed to startActivityForResult on each app launch, so onActivityResult for shares arrives
     * with 11.
     */
    private int requestCode = 11;
    /**
     * FileProvider authority for content URIs. It has to match a provider declared in the app
     * manifest, or getUriForFile throws.
     */
    private String storageProvider;
    /**
     * Replaced on every setupDialog. onPostExecute refreshes whichever adapter is current when
     * loading ends.
     */
    private ShareAdapter adapter;

    /**
     * A no-op while cache is null.
     */
    public void clearCache() {
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Runs each time the sheet's view is torn down. Only the cache is emptied, while shareTargets
     * stays for the next showing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }

    /**
     * Receives the share text when the last entry is selected while a file is attached.
     */
    public interface ShareListener {
        void onShare(String text);
    }

    /**
     * Filled on the main thread with what AppLoader found, and read by the adapter there. It
     * survives repeated setupDialog calls, so apps are loaded only while it is empty.
     */
    private final ArrayList<ShareTarget> shareTargets = new ArrayList<ShareTarget>();
    /**
     * When true, AppLoader appends the clipboard entry, and a tap on the last row calls the
     * listener instead of launching an app.
     */
    private boolean fileAttached;

    public final int getRequestCode() {
        return requestCode;
    }

    private HashMap cache;

    public ShareSheetDialog() {
    }

    /**
     * These static accessors read the private fields live for the inner classes. Values set after
     * construction, for example by withActivity or showFile, are therefore seen at tap time.
     */
    public static final Activity getHostActivity(ShareSheetDialog dialog) {
        return dialog.hostActivity;
    }

    public static final ArrayList getShareTargets(ShareSheetDialog dialog) {
        return dialog.shareTargets;
    }

    public static final Drawable getCopyIcon(ShareSheetDialog dialog) {
        return dialog.copyIcon;
    }

    public static final ShareListener getListener(ShareSheetDialog dialog) {
        return dialog.listener;
    }

    public static final boolean isFileAttached(ShareSheetDialog dialog) {
        return dialog.fileAttached;
    }

    public static final File getShareFile(ShareSheetDialog dialog) {
        return dialog.shareFile;
    }

    public static final PackageManager getPackageManager(ShareSheetDialog dialog) {
        return dialog.packageManager;
    }

    public static final ShareSheetDialog.ShareAdapter getAdapter(ShareSheetDialog dialog) {
        return dialog.adapter;
    }

    public static final String getStorageProvider(ShareSheetDialog dialog) {
        return dialog.storageProvider;
    }

    public static final String getShareSubject(ShareSheetDialog dialog) {
        return dialog.shareSubject;
    }

    public static final String getShareText(ShareSheetDialog dialog) {
        return dialog.shareText;
    }

    private final class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder> {

        /**
         * Size snapshot taken when the adapter is built and updated only by refresh. onClick uses
         * it, not getItemCount, to find the last row.
         */
        private int count = shareTargets.size();

        @Override
        public int getItemCount() {
            return shareTargets.size();
        }

        /**
         * Reads count from the adapter it is given, and callers pass this same adapter.
         */
        public final int getCount(ShareSheetDialog.ShareAdapter adapter) {
            return adapter.count;
        }

        @Override
        public void onBindViewHolder(ShareViewHolder holder, int position) {
            // position comes from RecyclerView and is within shareTargets, since getItemCount
            // reports its live size.
            Object object = shareTargets.get(position);
            ShareTarget item = (ShareTarget) object;
            TextView text = holder.getLabel();
            text.setText(item.getLabel());
            holder.getIcon().setImageDrawable(item.getIcon());
        }

        @Override
        public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.library_intent_share_recycler, parent, false);
            return new ShareViewHolder(view);
        }

        public final void refresh() {
            // Notifies only when JsonUtils.INSTANCE.isNullOrEmpty returns false, and resyncs count
            // at the same time.
            if (!JsonUtils.INSTANCE.isNullOrEmpty(shareTargets)) {
                this.count = shareTargets.size();
                notifyDataSetChanged();
            }
        }

        /**
         * Each row is its own click listener, registered in the constructor.
         */
        public final class ShareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private AppCompatImageView icon;
            private TextView label;

            @Override
            public void onClick(View view) {

                int position = getAdapterPosition();
                // While the list is being refreshed the row has no position; the tap is ignored.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Example: five apps plus the clipboard entry give count 6, so a tap at position 5
                // sends shareText to the listener. With no listener the tap only dismisses.
                if (ShareSheetDialog.isFileAttached(ShareSheetDialog.this) && position == ShareAdapter.this.getCount(ShareAdapter.this) - 1) {
                    if (ShareSheetDialog.getListener(ShareSheetDialog.this) != null) {
                        ShareListener listener = ShareSheetDialog.getListener(ShareSheetDialog.this);
                        if (listener == null) {
                            throw new NullPointerException();
                        }
                        listener.onShare(ShareSheetDialog.getShareText(ShareSheetDialog.this));
                    }
                } else {
                    // Any other row, or every row when the file flag is off, launches the chosen
                    // app with an explicit send intent.
                    Object object = shareTargets.get(position);
                    ShareTarget target = (ShareTarget) object;
                    Uri uri;
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        ToastHelper toast = ToastHelper.Companion.getInstance();
                        Activity activity = ShareSheetDialog.getHostActivity(ShareSheetDialog.this);
                        if (activity == null) {
                            throw new NullPointerException();
                        }
                        // When a file is set, a toast shows this prefix followed by the file's
                        // absolute path before the intent is sent.
                        StringBuilder stringBuilder = new StringBuilder().append("Aya ");
                        File file = ShareSheetDialog.getShareFile(ShareSheetDialog.this);
                        if (file != null) {
                            toast.showToast(activity, stringBuilder.append(file.getAbsolutePath()).toString());
                        }
                        String type = "text/plain";
                        if (ShareSheetDialog.getShareFile(ShareSheetDialog.this) != null) {
                            type = "*/*";
                            if (AppConfig.Companion.isAndroidN()) {
                                Activity providerContext = ShareSheetDialog.getHostActivity(ShareSheetDialog.this);
                                if (providerContext == null) {
                                    throw new NullPointerException();
                                }

                                String authority = ShareSheetDialog.getStorageProvider(ShareSheetDialog.this);
                                if (authority == null) {
                                    throw new NullPointerException();
                                }

                                File attachment = ShareSheetDialog.getShareFile(ShareSheetDialog.this);
                                if (attachment == null) {
                                    throw new NullPointerException();
                                }

                                uri = FileProvider.getUriForFile(providerContext, authority, attachment);
                            } else {
                                uri = Uri.fromFile(shareFile);
                            }

                            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        }

                        sendIntent.setType(type);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, ShareSheetDialog.getShareText(ShareSheetDialog.this));
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, ShareSheetDialog.getShareSubject(ShareSheetDialog.this));
                        // setPackage pins the intent to the tapped app, so the system chooser is
                        // skipped. If that app cannot handle it, ActivityNotFoundException lands
                        // in the catch.
                        sendIntent.setPackage(target.getPackageName());
                        // Called on the fragment, so the result comes back to this fragment's
                        // onActivityResult with getRequestCode().
                        ShareSheetDialog.this.startActivityForResult(sendIntent, ShareSheetDialog.this.getRequestCode());
                    } catch (Exception ex) {
                        // The message is toasted only when present, but it is always logged, and a
                        // null message logs as "null ".
                        if (ex.getMessage() != null) {
                            ToastHelper toast = ToastHelper.Companion.getInstance();
                            Activity host = ShareSheetDialog.getHostActivity(ShareSheetDialog.this);
                            if (host == null) {
                                throw new NullPointerException();
                            }

                            toast.showToast(host, ex.getMessage());
                        }
                        Log.e(ShareSheetDialog.class.getSimpleName(), ex.getMessage() + " ");
                    }
                }
                // Every click on a placed row closes the sheet, whatever the outcome.
                ShareSheetDialog.this.dismiss();
            }

            /**
             * The row layout must have a TextView at id_text and an AppCompatImageView at
             * id_image. Other view types fail the casts with ClassCastException.
             */
            public ShareViewHolder(View v) {
                super(v);
                View iconLabel = v.findViewById(R.id.id_text);
                label = (TextView) iconLabel;
                View iconView = v.findViewById(R.id.id_image);
                icon = (AppCompatImageView) iconView;

                v.setOnClickListener(this);
            }

            public final AppCompatImageView getIcon() {
                return icon;
            }

            public final TextView getLabel() {
                return label;
            }
        }
    }

    /**
     * Must run before the sheet is shown, because onClick needs hostActivity and AppLoader needs
     * packageManager. A null activity throws here.
     */
    public final ShareSheetDialog withActivity(Activity activity, String storageProvider) {

        hostActivity = activity;
        this.storageProvider = storageProvider;
        packageManager = activity.getPackageManager();
        return this;
    }

    public final ShareSheetDialog showFile(FragmentManager manager, File file, String text, String subject) {

        shareSubject = subject;
        shareText = text;
        shareFile = file;
        this.show(manager, this.getTag());
        return this;
    }


    /**
     * shareFile is left as it was, so a file from an earlier showFile on this instance is still
     * sent.
     */
    public final ShareSheetDialog showText(FragmentManager fm, String text, String subject) {
        shareSubject = subject;
        shareText = text;
        show(fm, ShareSheetDialog.this.getTag());

        return this;
    }

    /**
     * Runs whenever the dialog is built. The new adapter reads the retained shareTargets at once,
     * so a sheet shown again lists apps without a new scan.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int i) {
        super.setupDialog(dialog, i);

        View view = View.inflate(getContext(), R.layout.library_share_files, null);
        dialog.setContentView(view);

        if (title != null) {
            TextView textView = view.findViewById(R.id.id_text_title);
            textView.setText(title);
        }

        RecyclerView recyclerView;
        recyclerView = view.findViewById(R.id.id_recycler_view);
        // Targets are laid out three to a row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));

        adapter = new ShareAdapter();
        recyclerView.setAdapter(adapter);

        if (shareTargets.isEmpty()) {
            // A loader still running is cancelled first, so two loaders never both append to
            // shareTargets and duplicate every entry.
            AsyncTask<Void, Void, String> task = loadTask;
            if (task != null) {
                task.cancel(true);
            }

            loadTask = new AppLoader();
            AsyncTask<Void, Void, String> loadApps = loadTask;
            if (loadApps != null) {
                // execute() queues the task on AsyncTask's default serial executor.
                loadApps.execute();
            }
        }
    }

    /**
     * The lint suppression covers this inner task holding a reference to the fragment until it
     * finishes.
     */
    @SuppressLint("StaticFieldLeak")
    private final class AppLoader extends AsyncTask<Void, Void, String> {

        /**
         * Collected in the background, handed to shareTargets in onPostExecute; a cancelled
         * loader hands on nothing.
         */
        private final ArrayList<ShareTarget> found = new ArrayList<ShareTarget>();

        /**
         * Keeps packages that have a launch intent and whose name is on the allow-list, adding
         * each with its label and icon in the order getInstalledApplications returned. An
         * exception for one package skips just that package.
         */
        private final void collectApps(List<? extends ApplicationInfo> packages) {
            for (ApplicationInfo packageInfo : packages) {
                try {
                    String string = packageInfo.packageName;
                    PackageManager actPackageManager = ShareSheetDialog.getPackageManager(ShareSheetDialog.this);
                    if (actPackageManager == null) {
                        throw new NullPointerException();
                    }

                    Intent launchable = actPackageManager.getLaunchIntentForPackage(string);
                    if (launchable != null) {
                        // Case-sensitive exact matches, so supporting another app means adding its
                        // package name here.
                        boolean flag = (string.equals("com.whatsapp") || string.equals("com.android.bluetooth")
                                || string.equals("com.twitter.android") || string.equals("com.bsb.hike")
                                || string.equals("com.google.android.talk") || string.equals("com.lenovo.anyshare.gps")
                                || string.equals("com.google.android.gm") || string.equals("com.google.android.apps.docs")
                                || string.equals("com.facebook.katana") || string.equals("com.facebook.orca")
                                || string.equals("com.facebook.lite") ||
                                string.equals("com.google.android.apps.plus") || string.equals("com.pinterest")
                                || string.equals("com.textedin.android") || string.equals("com.reddit.frontpage") ||
                                string.equals("com.tumblr") || string.equals("com.imo.android.imoim") ||
                                string.equals("jp.naver.line.android") || string.equals("com.tencent.mm")
                                || string.equals("kik.android") || string.equals("com.skype.m2") || string.equals("org.telegram.messenger") ||
                                string.equals("com.snapchat.android") || string.equals("com.instagram.android") ||
                                string.equals("org.telegram.messenger") || string.equals("com.android.email") ||
                                string.equals("com.android.mms"));
                        if (flag) {
                            ArrayList<ShareTarget> arrayList = found;
                            PackageManager manager = packageManager;
                            if (manager == null) {
                                throw new NullPointerException();
                            }

                            // Label and icon are each queried from the package manager for every
                            // match, and this whole method runs on the background thread.
                            String s = packageInfo.loadLabel(manager).toString();
                            Drawable icon = packageInfo.loadIcon(packageManager);
                            arrayList.add(new ShareTarget(s, string, icon));
                        }
                    }

                } catch (Exception ex) {
                }
            }

            // One clipboard entry, last, after all apps.
            if (fileAttached) {
                // The null package name marks this entry, and a tap on it is meant to reach the
                // last-row branch in onClick rather than setPackage.
                ArrayList<ShareTarget> arrayList = found;
                Drawable draw = copyIcon;
                arrayList.add(new ShareTarget("Copy to\nClipboard", null, draw));
            }
        }

        /**
         * Runs on a worker thread, and withActivity must have run first: a null package manager
         * makes the task end in NullPointerException instead of results. The string result carries
         * nothing.
         */
        @Override
        protected String doInBackground(Void... voids) {

            PackageManager manager = getPackageManager(ShareSheetDialog.this);
            // GET_SHARED_LIBRARY_FILES adds shared library paths to each ApplicationInfo, but only
            // packageName, label and icon are read.
            List<ApplicationInfo> packages = manager != null ? manager.getInstalledApplications(PackageManager.GET_SHARED_LIBRARY_FILES) : null;
            if (packages == null) {
                throw new NullPointerException();
            }

            collectApps(packages);
            return "";
        }

        /**
         * Runs on the main thread, so shareTargets is only changed there. refresh then resyncs
         * count and redraws the current adapter.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            shareTargets.addAll(found);
            ShareAdapter shareAdapter = getAdapter(ShareSheetDialog.this);
            if (shareAdapter != null) shareAdapter.refresh();
        }
    }
}
