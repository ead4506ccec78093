/*
 * Gathers small null-and-size checks used when reading JSON answers and lists.
 */
package app.util

import org.json.JSONArray
import org.json.JSONObject

object JsonUtils {

    fun isNotNull(value: Any?): Boolean = value != null

    /**
     * True for an object that holds at least one key.
     */
    fun isValidResponse(jsonObject: JSONObject?): Boolean = jsonObject != null && jsonObject.length() > 0

    /**
     * Null and a zero-length array both give false.
     */
    fun hasItems(jsonArray: JSONArray?): Boolean = jsonArray != null && jsonArray.length() > 0

    /**
     * Note the opposite sense here: null gives true.
     */
    fun isNullOrEmpty(collection: Collection<*>?): Boolean = collection == null || collection.isEmpty()
}
