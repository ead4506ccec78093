package app.bookmark;

/**
 * Handed to BookmarkActivity.Companion.onBookmarkRemoved by the lists that show favourites.
 */
public interface BookmarkListener {
}
