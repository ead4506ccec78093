/*
 * Shows and hides loading indicators for one Activity or for a view inside it: an animated
 * progress image, a bottom progress card, a ProgressDialog and a SwipeRefreshLayout. View lookups
 * go to rootView when JsonUtils.isNotNull(rootView) holds, and to the activity otherwise.
 * showProgress and showBottomProgress store the image they animate in progressImage, and
 * hideProgress hides that image, the card and the refresh spinner. Only getSwipeRefreshLayout
 * fills the swipe layout field, so startRefreshing and stopRefreshing do nothing before it is
 * called.
 */
package app.util

import android.app.Activity
import android.app.ProgressDialog
import android.graphics.drawable.AnimatedVectorDrawable
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.drataro.android.R

class ProgressHelper {

    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var rootView: View? = null
    private val activity: Activity
    private var progressImage: AppCompatImageView? = null
    /**
     * Created by both constructors, so showDialog and dismissDialog never meet a null field.
     */
    private var progressDialog: ProgressDialog? = null


    constructor(activity: Activity) {
        this.activity = activity
        initProgressDialog()
    }

    constructor(view: View, activity: Activity) {
        this.rootView = view
        this.activity = activity
        initProgressDialog()
    }

    private fun startAnimation(progressImage: AppCompatImageView) {
        val drawable = progressImage.drawable
        // Animated vector drawables are started only where AppConfig reports support; otherwise
        // only an AnimatedVectorDrawableCompat is started.
        if (AppConfig.supportsAnimatedVectorDrawable() && drawable is AnimatedVectorDrawable) {
            drawable.start()
        } else if (drawable is AnimatedVectorDrawableCompat) {
            drawable.start()
        }
    }

    private fun stopRefreshing() {
        if (JsonUtils.isNotNull(swipeRefreshLayout)) swipeRefreshLayout?.isRefreshing =
            false
    }

    private fun initProgressDialog() {
        progressDialog = ProgressDialog(activity)
        progressDialog!!.setCancelable(true)
        progressDialog!!.setCanceledOnTouchOutside(false)
        progressDialog!!.setMessage("Processing..")
    }

    fun showProgress() {
        progressImage = if (JsonUtils.isNotNull(rootView))
            rootView!!.findViewById<AppCompatImageView>(R.id.id_progress_bar)
        else
            activity.findViewById<AppCompatImageView>(R.id.id_progress_bar)

        progressImage?.visibility = View.VISIBLE
        progressImage?.setImageResource(R.drawable.avd_progress_bar)
        // The lookup result must be non-null here; a layout without an id_progress_bar view makes
        // this line throw.
        val progressBar: AppCompatImageView = progressImage!!
        startAnimation(progressBar)
    }

    /**
     * Follows the same flow as showProgress, but also reveals the id_card_progress_bar container
     * and animates id_progress_bar_bottom, which replaces any image stored earlier in
     * progressImage.
     */
    fun showBottomProgress() {


        if (JsonUtils.isNotNull(rootView)) {
            rootView?.findViewById<View>(R.id.id_card_progress_bar)
                ?.setVisibility(View.VISIBLE)
            progressImage =
                rootView?.findViewById<AppCompatImageView>(R.id.id_progress_bar_bottom)
        } else {
            progressImage =
                activity.findViewById<AppCompatImageView>(R.id.id_progress_bar_bottom)
            // In the activity branch a missing card view throws, while the rootView branch skips
            // it through safe calls.
            activity.findViewById<View>(R.id.id_card_progress_bar).visibility =
                View.VISIBLE
        }
        progressImage?.setVisibility(View.VISIBLE)
        progressImage?.setImageResource(R.drawable.avd_progress_bar)
        startAnimation(progressImage!!)
    }

    fun hideProgress() {
        // The card is looked up afresh each time, while the image comes from the last show call;
        // if nothing was shown, only the card and refresh state change.
        val mCardLayout: View? = if (JsonUtils.isNotNull(rootView))
            rootView?.findViewById(R.id.id_card_progress_bar)
        else activity.findViewById(R.id.id_card_progress_bar)


        if (mCardLayout != null) mCardLayout.visibility = View.GONE
        progressImage?.setVisibility(View.GONE)
        stopRefreshing()
    }

    fun dismissDialog() {
        progressDialog!!.dismiss()
    }


    fun showDialog() {
        progressDialog!!.show()
    }

    fun startRefreshing() {
        swipeRefreshLayout?.isRefreshing = true
    }

    fun getSwipeRefreshLayout(): SwipeRefreshLayout {
        swipeRefreshLayout = if (JsonUtils.isNotNull(rootView))
            rootView?.findViewById<SwipeRefreshLayout>(R.id.id_swipe_refresh)
        else
            activity.findViewById<SwipeRefreshLayout>(R.id.id_swipe_refresh)

        if (swipeRefreshLayout != null) {
            // Four colours, which SwipeRefreshLayout cycles through while its spinner runs.
            val colors = IntArray(4)
            colors[0] = ContextCompat.getColor(activity, R.color.colorSwipeOne)
            colors[1] = ContextCompat.getColor(activity, R.color.colorSwipeTwo)
            colors[2] = ContextCompat.getColor(activity, R.color.colorSwipeThree)
            colors[3] = ContextCompat.getColor(activity, R.color.colorSwipeFour)

            swipeRefreshLayout!!.setColorSchemeColors(
                colors[0],
                colors[1],
                colors[2],
                colors[3]
            )
        }
        // The cast throws when no id_swipe_refresh view was found, so callers get either a
        // non-null layout or an exception.
        return swipeRefreshLayout as SwipeRefreshLayout
    }

    /**
     * Applies the given cache size and fixed-size flag directly; it touches none of this class's
     * state.
     */
    fun configureRecyclerView(recyclerView: RecyclerView, cacheSize: Int, fixedNonZero: Boolean) {
        recyclerView.setItemViewCacheSize(cacheSize)
        recyclerView.setHasFixedSize(fixedNonZero)
    }


}
