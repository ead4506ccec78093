/*
 * Hosts the app's home screen: a three-tab pager, a toolbar whose favorite icon carries a count
 * badge, and a remote setting that switches search on or off. onCreate builds the toolbar and
 * tabs, then queues a GET request whose success result is written to SessionPrefs by
 * applySearchConfig. The badge is rebuilt on every menu invalidation: onPrepareOptionsMenu reads
 * the count from DataRepository, swaps the icon and hands the count to updateFavoriteBadge.
 * Bookmark changes, onResume and an enabled search setting all call invalidateOptionsMenu to
 * trigger that refresh. A successful SearchActivity result (request code 112) forwards its "code"
 * extra to ExploreListActivity.
 */
package com.drataro.android.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.database.DataRepository
import app.bookmark.InterfaceBookmark
import app.session.SessionPrefs
import app.gallery.adapter.FavoriteAdapter
import app.category.ui.CategoryListFragment
import app.category.ui.ImageListFragment
import app.ui.menu.NavMenuSheet
import app.ui.dialog.BadgeListener
import app.ui.dialog.CustomAlertDialog
import app.ui.dialog.ShareTextProvider
import app.ui.dialog.SnackbarHelper
import badge.BadgeDrawable
import app.util.JsonUtils
import sharesheet.ShareSheetDialog
import com.android.volley.Request
import com.google.android.material.tabs.TabLayout
import com.drataro.android.R
import lib.net.client.callback.ResponseCallback
import lib.net.client.queue.RequestManager
import lib.net.client.request.ApiRequest
import org.json.JSONException
import org.json.JSONObject

class HomeActivity : AppCompatActivity() {

    /**
     * Icon of the favorite menu item. It is null until onCreateOptionsMenu runs, and
     * onPrepareOptionsMenu replaces it whenever the icon changes, so updateFavoriteBadge may only
     * run after the menu exists.
     */
    private var badgeLayers : LayerDrawable ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        setupToolbar()
        setupTabs()

        fetchRemoteConfig()
    }

    /**
     * Reuses the BadgeDrawable already in the ic_badge_favorite layer, or makes a new one if that
     * layer holds something else. It writes the count text, for example 3 becomes "3", and puts
     * the badge back into that layer.
     */
    private fun updateFavoriteBadge(count : String){
        var wallBadgeDrawable = badgeLayers!!.findDrawableByLayerId(R.id.ic_badge_favorite)
        if(wallBadgeDrawable!=null && wallBadgeDrawable is BadgeDrawable){
        } else{
            wallBadgeDrawable = BadgeDrawable(this)
        }

        wallBadgeDrawable.setCount(count)
        // Mutating first keeps the layer change from spreading to other drawables loaded from the
        // same resource.
        badgeLayers!!.mutate()
        badgeLayers!!.setDrawableByLayerId(R.id.ic_badge_favorite, wallBadgeDrawable)
    }

    private fun setupToolbar(){
        val toolbar = findViewById<Toolbar>(R.id.id_app_bar)
        toolbar.setTitle(R.string.app_name)
        setSupportActionBar(toolbar)
        // Any bookmark change invalidates the menu, so onPrepareOptionsMenu runs again and
        // recounts the badge.
        FavoriteAdapter.helper.register(object : InterfaceBookmark{
            override fun onBookmarkChanged(favorite: Boolean) {
                invalidateOptionsMenu()
            }
        })
        // Result is not used
        supportFragmentManager.findFragmentById(R.id.id_fragment)
    }

    private fun setupTabs() {
        val tabLayout = findViewById<TabLayout>(R.id.id_tab_layout)
        val viewPager = findViewById<ViewPager>(R.id.id_view_pager)

        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.setupWithViewPager(viewPager)
        // With 3 pages, at most 2 are ever off screen, so a limit of 3 keeps every page's fragment
        // alive.
        viewPager.offscreenPageLimit=3
        viewPager.adapter= HomePagerAdapter(supportFragmentManager)
    }

    /**
     * Page count, titles and fragments must agree by position. Position 0 is an ImageListFragment
     * built with 4, position 1 one built with 3, and any later position is the category list.
     */
    private inner class HomePagerAdapter(fm: FragmentManager?) : FragmentPagerAdapter(
        fm!!
    ) {
        override fun getCount(): Int {
            return 3
        }

        override fun getPageTitle(position: Int): CharSequence {
            return when(position){
                0-> getString(R.string.string_tab_one)
                1-> getString(R.string.string_tab_two)
                else-> getString(R.string.string_tab_three)
            }
        }

        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> ImageListFragment.factory.newInstance(null, 4)
                1 -> ImageListFragment.factory.newInstance(null, 3)
                else -> CategoryListFragment.FACTORY.create()
            }

        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_home, menu)
        val menuItem = menu.findItem(R.id.id_menu_favorite)
        // The menu resource must give this item a LayerDrawable icon, or the cast throws.
        badgeLayers = menuItem.icon as LayerDrawable

        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {

        // The count is read again on every preparation. Each branch re-reads the icon after
        // setIcon because the old badgeLayers still points to the replaced drawable. A count of 0
        // still gets a badge, showing "0".
        val count = DataRepository(this).count()
        val menuItem = menu.findItem(R.id.id_menu_favorite)
        if (count == 0L) {
            menuItem.setIcon(R.drawable.ic_menu_favorite_default)
            badgeLayers = menuItem.icon as LayerDrawable
        } else{
            menuItem.setIcon(R.drawable.ic_menu_favorite)
            badgeLayers = menuItem.icon as LayerDrawable
        }

        updateFavoriteBadge(count.toString())
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId==R.id.id_menu_search){
            // Request code 112 is the one onActivityResult matches to handle the search result.
            startActivityForResult(Intent(this,SearchActivity::class.java),112)
        }else if(item.itemId==R.id.id_menu_favorite){
            startActivity(Intent(this,BookmarkActivity::class.java))
        }else{
            // Any item other than search or favorite opens the sheet. Its first listener shares
            // text through ShareSheetDialog, and its second asks for confirmation before closing
            // the activity.
            val menuSheet = NavMenuSheet()
            menuSheet.setActivity(this)
            menuSheet.show(supportFragmentManager,View.OnClickListener {
                val shareSheetDialog = ShareSheetDialog()
                shareSheetDialog.withActivity(this,"com.drataro.android.fileprovider")
                shareSheetDialog.showText(supportFragmentManager,ShareTextProvider().getShareMessage(this),
                    ShareTextProvider().getShareTitle()
                )
            },View.OnClickListener {
                val customAlertDialog = CustomAlertDialog(this)
                customAlertDialog.setMessage("Are you sure want to Go Back?")
                customAlertDialog.enableCancelable()
                customAlertDialog.setPositiveButton(R.string.string_button_name_no)
                // The "yes" label sits on the negative button, and only its listener closes the
                // activity. The "no" positive button gets no listener here.
                customAlertDialog.setNegativeButton(R.string.string_button_name_yes,object :
                    BadgeListener {
                    override fun onBadge(p: CustomAlertDialog) {
                        p.dismiss()
                        finish()
                    }
                })
                customAlertDialog.show()
            })
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Recounts the badge when the user comes back, for example from BookmarkActivity.
     */
    override fun onResume() {
        super.onResume()
        invalidateOptionsMenu()
    }

    /**
     * A missing or JSON-null "search" turns search off. A value of 1 turns it on and refreshes the
     * menu, and any other integer, such as 0, turns it off. A value that is not an integer throws
     * JSONException, which is swallowed and leaves the setting unchanged.
     */
    private fun applySearchConfig(jsonObject: JSONObject?) {
        if(JsonUtils.isNotNull(jsonObject)){
           try{
               if(!hasNonNullKey(jsonObject, "search")){
                   SessionPrefs.getInstance(this).setSearchEnabled(false)
                   return
               }

               if (jsonObject!!.getInt("search") == 1) {
                   SessionPrefs.getInstance(this).setSearchEnabled(true)
                   invalidateOptionsMenu()
               } else{
                   SessionPrefs.getInstance(this).setSearchEnabled(false)
               }

           }catch (jsonException: JSONException){
           }
        }
    }

    private fun hasNonNullKey(jsonObject: JSONObject?, key : String) : Boolean{
        // True only when the object exists, has the key, and the key's value is not JSON null.
        return jsonObject!=null && jsonObject.has(key) && !jsonObject.isNull(key)
    }

    private fun fetchRemoteConfig() {
         val jsonRequest = ApiRequest(Request.Method.GET, "http://api.example/public/launcher/1", null, object : ResponseCallback(){
             override fun onSuccess(`object`: Any?, message: String?) {
                 super.onSuccess(`object`, message)
                 // Assumes the success payload is a JSONObject, or null.
                 applySearchConfig(`object` as JSONObject?)
             }

             override fun onError(requestID: Int, errorMessage: String?) {
                 super.onError(requestID, errorMessage)
                 // Shows the error on this activity, and errorMessage must not be null here.
                 SnackbarHelper.INSTANCE.showMessage(this@HomeActivity, errorMessage!!)
             }
         })
          // Only queues the request, so both callbacks run later, after onCreate has returned.
          RequestManager.getInstance().add(jsonRequest)
     }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 112 is the request code used when starting SearchActivity
        if (requestCode == 112 && resultCode == Activity.RESULT_OK) {
            // The forwarded intent carries "comeFOr" set to 5 and the search's "code" extra, so a
            // RESULT_OK result must include data.
            startActivity(Intent(this, ExploreListActivity::class.java).putExtra("comeFOr", 5)
                .putExtra("code", data!!.getStringExtra("code")))
        }
    }
}
