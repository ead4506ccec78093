/*
 * Declares the single callback through which favourite changes are reported.
 */
package app.bookmark;

/**
 * Told when a wallpaper is added to (true) or removed from (false) the favourites.
 */
public interface InterfaceBookmark {
    void onBookmarkChanged(boolean favorite);
}
