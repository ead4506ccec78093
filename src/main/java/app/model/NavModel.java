/*
 * Holds one navigation entry: an icon, a name, a flag string, a selected state and a colour.
 * equals, hashCode and toString work on these values, and the entry travels through a Parcel via
 * CREATOR, with writeToParcel and the Parcel constructor using the same field order. setSelected
 * is the only setter, so the other fields are fixed once built. getColor and getColorCode return
 * the same value.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class NavModel implements Parcelable {
    public static final NavModelCreator CREATOR = new NavModelCreator(null);
    private int color;
    private String flag;
    private int icon;
    private boolean isSelected;
    private String name;

    public NavModel() {
        // Mask 31 sets all five default bits: 0, null, null, false, 0.
        this(0, null, null, false, 0, 31, null);
    }

    public NavModel(int i, String str, String str2, boolean z, int i2) {
        this.icon = i;
        this.name = str;
        this.flag = str2;
        this.isSelected = z;
        this.color = i2;
    }

    public NavModel(int i, String str, String str2, boolean z, int i2, int i3, DefaultConstructorMarker defaultConstructorMarker) {
        // Bits 1, 2, 4, 8 and 16 of i3 select the default for icon, name, flag, isSelected and
        // color; with i3 = 6, name and flag become null.
        this((i3 & 1) != 0 ? 0 : i, (i3 & 2) != 0 ? null : str, (i3 & 4) != 0 ? null : str2, (i3 & 8) != 0 ? false : z, (i3 & 16) != 0 ? 0 : i2);
    }

    public NavModel(Parcel parcel) {
        // Reads icon, name, flag, the selected byte (any non-zero value is true) and color, in the
        // order writeToParcel writes them.
        this(parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readByte() != (byte) 0, parcel.readInt());
    }

    public final int getIcon() {
        return this.icon;
    }

    public final void setSelected(boolean z) {
        this.isSelected = z;
    }

    public final String getName() {
        return this.name;
    }

    public final String getFlag() {
        return this.flag;
    }

    public final boolean isSelected() {
        return this.isSelected;
    }

    public int describeContents() {
        return 0;
    }

    public final int getColor() {
        return this.color;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof NavModel) {
                NavModel navModel = (NavModel) obj;
                // All five fields must match, including isSelected, so the same entry compares
                // unequal once its selection changes.
                if (this.icon == navModel.icon && Intrinsics.areEqual(this.name, navModel.name) && Intrinsics.areEqual(this.flag, navModel.flag) && this.isSelected == navModel.isSelected && this.color == navModel.color) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int getColorCode() {
        return this.color;
    }

    public int hashCode() {
        // The hash is (((icon*31 + name)*31 + flag)*31 + selected)*31 + color, with null strings
        // counting as 0.
        int hashCode = this.icon * 31;
        String str = this.name;
        int i = 0;
        hashCode = (hashCode + (str != null ? str.hashCode() : 0)) * 31;
        String str2 = this.flag;
        if (str2 != null) {
            i = str2.hashCode();
        }
        hashCode = (hashCode + i) * 31;
        // Selection adds 1 and no selection adds 0.
        int i2 = this.isSelected ? 1 : 0;
        return ((hashCode + i2) * 31) + this.color;
    }

    public String toString() {
        return "NavModel(icon=" + this.icon + ", name=" + this.name + ", flag=" + this.flag + ", isSelected=" + this.isSelected + ", color=" + this.color + ")";
    }

    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeInt(this.icon);
        parcel.writeString(this.name);
        parcel.writeString(this.flag);
        // Writes selected as byte 1 and not selected as byte 0, matching the Parcel constructor's
        // check.
        parcel.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.color);
    }

    public static final class NavModelCreator implements Creator<NavModel> {
        private NavModelCreator() {
        }

        public NavModelCreator(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public NavModel createFromParcel(Parcel parcel) {
            Intrinsics.checkParameterIsNotNull(parcel, "parcel");
            return new NavModel(parcel);
        }

        public NavModel[] newArray(int i) {
            return new NavModel[i];
        }
    }
}
