/*
 * Carries one saved item between DataRepository and the rest of the app: its database row id, item
 * id, name, image path, favourite flag and counter. It can travel in a Parcel through CREATOR, and
 * writeToParcel and the Parcel constructor must use the same field order. Some fields have two
 * getters that return the same value, such as getName and getDisplayName, and getCounter and
 * getCounterValue.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DataModel implements Parcelable {
    /**
     * Parcelable requires this static field named CREATOR to rebuild instances from a Parcel.
     */
    public static final DataModelCreator CREATOR = new DataModelCreator(null);
    private int counter;
    /**
     * The uid of the J_DATA row, set by loadData; save does not write it.
     */
    private int databaseId;
    private boolean isFavorite;
    private long id;
    private String image;
    private String name;

    public DataModel() {
        // Mask 63 covers all six bits, so every field takes its default: 0, 0, null, null, false,
        // 0.
        this(0, 0, null, null, false, 0, 63, null);
    }

    public DataModel(int databaseId, long id, String name, String str, boolean z, int i) {
        this.databaseId = databaseId;
        this.id = id;
        this.name = name;
        this.image = str;
        this.isFavorite = z;
        this.counter = i;
    }

    public DataModel(int i, long j, String str, String str2, boolean z, int i2, int i3, DefaultConstructorMarker defaultConstructorMarker) {
        // Bits 1, 2, 4, 8, 16 and 32 of i3 select the default for databaseId, id, name, image,
        // isFavorite and counter. For i3 = 12, name and image become null and the other arguments
        // are kept.
        this((i3 & 1) != 0 ? 0 : i, (i3 & 2) != 0 ? 0 : j, (i3 & 4) != 0 ? null : str, (i3 & 8) != 0 ? null : str2, (i3 & 16) != 0 ? false : z, (i3 & 32) != 0 ? 0 : i2);
    }

    public DataModel(Parcel parcel) {
        // Reads fields in the order writeToParcel writes them; any byte other than 0 reads as
        // favourite.
        this(parcel.readInt(), parcel.readLong(), parcel.readString(), parcel.readString(), parcel.readByte() != 0, parcel.readInt());
    }

    public final String getName() {
        return this.name;
    }

    public final void setCounter(int i) {
        this.counter = i;
    }

    public final void setId(long j) {
        this.id = j;
    }

    public final void setImage(String str) {
        this.image = str;
    }

    public final void setFavorite(boolean z) {
        this.isFavorite = z;
    }

    public final String getImage() {
        return this.image;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final void setDatabaseId(int i) {
        this.databaseId = i;
    }

    public final boolean isFavorite() {
        return this.isFavorite;
    }

    public final int getCounter() {
        return this.counter;
    }

    public int describeContents() {
        return 0;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof DataModel) {
                DataModel dataModel = (DataModel) obj;
                // Equal only when all six fields match, with a null name or image equal only to
                // null.
                if (this.databaseId == dataModel.databaseId && this.id == dataModel.id && Intrinsics.areEqual(this.name, dataModel.name) && Intrinsics.areEqual(this.image, dataModel.image) && this.isFavorite == dataModel.isFavorite && this.counter == dataModel.counter) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        // databaseId starts the chain, and the long id is folded into an int by XORing its two
        // halves; e.g. id 1 gives 1.
        int hashCode = ((this.databaseId * 31) + (int) (this.id ^ (this.id >>> 32))) * 31;
        String str = this.name;
        int hashCode2 = (hashCode + (str != null ? str.hashCode() : 0)) * 31;
        String str2 = this.image;
        hashCode = (hashCode2 + (str2 != null ? str2.hashCode() : 0)) * 31;
        // A favourite adds 1 to the hash and a non-favourite adds 0.
        return ((hashCode + (this.isFavorite ? 1 : 0)) * 31) + this.counter;
    }

    public String toString() {
        return "DataModel(databaseId=" + this.databaseId + ", id=" + this.id + ", name=" + this.name + ", image=" + this.image + ", isFavorite=" + this.isFavorite + ", counter=" + this.counter + ")";
    }

    public final int getCounterValue() {
        return this.counter;
    }

    public final long getId() {
        return this.id;
    }

    public final String getImagePath() {
        return this.image;
    }

    public final String getDisplayName() {
        return this.name;
    }

    public final boolean isFavoriteState() {
        return this.isFavorite;
    }

    /**
     * Writes databaseId, id, name, image, the favourite flag as a 1 or 0 byte, then counter.
     * Changing this order breaks the Parcel constructor.
     */
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeInt(this.databaseId);
        parcel.writeLong(this.id);
        parcel.writeString(this.name);
        parcel.writeString(this.image);
        parcel.writeByte(this.isFavorite ? (byte) 1 : 0);
        parcel.writeInt(this.counter);
    }

    public static final class DataModelCreator implements Creator<DataModel> {
        private DataModelCreator() {
        }

        public DataModelCreator(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public DataModel createFromParcel(Parcel parcel) {
            Intrinsics.checkParameterIsNotNull(parcel, "parcel");
            return new DataModel(parcel);
        }

        public DataModel[] newArray(int i) {
            return new DataModel[i];
        }
    }
}
