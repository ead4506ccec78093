/*
 * Holds a search word and an optional count string, each nullable. equals, hashCode and toString
 * work on their values, and the object passes through a Parcel via CREATOR. SearchRepository fills
 * only keywords; count has no setter or getter, so it is set only by the constructors or a Parcel.
 * getKeywords and getKeyword return the same field.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SearchModel implements Parcelable {
    public static final SearchModelCreator CREATOR = new SearchModelCreator(null);
    private String count;

    private String keywords;


    public SearchModel() {
        // Mask 3 sets both default bits, so keywords and count start null.
        this(null, null, 3, null);
    }


    public SearchModel(Parcel parcel) {
        // Reads keywords and then count, the order writeToParcel writes them.
        this(parcel.readString(), parcel.readString());
    }

    public SearchModel(String str, String str2) {
        this.keywords = str;
        this.count = str2;
    }

    public SearchModel(String str, String str2, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 1 of i nulls keywords and bit 2 nulls count; for example, i = 2 keeps str and drops
        // str2.
        this((i & 1) != 0 ? null : str, (i & 2) != 0 ? null : str2);
    }

    public final String getKeywords() {
        return this.keywords;
    }

    public final void setKeywords(String str) {
        this.keywords = str;
    }

    public final String getKeyword() {
        return this.keywords;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Equal only when keywords and count both match, with null matching only null.
     */
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof SearchModel) {
                SearchModel searchResultsModel = (SearchModel) obj;
                if (Intrinsics.areEqual(this.keywords, searchResultsModel.keywords) && Intrinsics.areEqual(this.count, searchResultsModel.count)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Combines the hashes as keywords*31 + count, with null counting as 0; e.g. both null gives 0.
     */
    public int hashCode() {
        String str = this.keywords;
        int i = 0;
        int hashCode = (str != null ? str.hashCode() : 0) * 31;
        String str2 = this.count;
        if (str2 != null) {
            i = str2.hashCode();
        }
        return hashCode + i;
    }

    public String toString() {
        return "SearchModel(keywords=" + this.keywords + ", count=" + this.count + ")";
    }

    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeString(this.keywords);
        parcel.writeString(this.count);
    }

    public static final class SearchModelCreator implements Parcelable.Creator<SearchModel> {
        private SearchModelCreator() {
        }

        public SearchModelCreator(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public SearchModel createFromParcel(Parcel parcel) {
            Intrinsics.checkParameterIsNotNull(parcel, "parcel");
            return new SearchModel(parcel);
        }

        public SearchModel[] newArray(int i) {
            return new SearchModel[i];
        }
    }
}
