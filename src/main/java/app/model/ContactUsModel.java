/*
 * Holds the four text fields of a contact message: name, contact, email and message. Each field is
 * nullable and settable, and equals, hashCode and toString work on the values of all four.
 */
package app.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ContactUsModel {
    private String contact;
    private String email;
    private String message;
    private String name;

    public ContactUsModel() {
        // Mask 15 sets the default bit for all four fields, so every field starts null.
        this(null, null, null, null, 15, null);
    }

    public ContactUsModel(String name, String contact, String email, String message) {
        this.name = name;
        this.contact = contact;
        this.email = email;
        this.message = message;
    }

    /**
     * Each set bit in i replaces the matching argument with null: bit 1 for name, bit 2 for
     * contact, bit 4 for email and bit 8 for message. For i = 5, name and email become null while
     * contact and message are kept.
     */
    public ContactUsModel(String str, String str2, String str3, String str4, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this((i & 1) != 0 ? null : str, (i & 2) != 0 ? null : str2, (i & 4) != 0 ? null : str3, (i & 8) != 0 ? null : str4);
    }

    public final String getContact() {
        return this.contact;
    }

    public final void setContact(String str) {
        this.contact = str;
    }

    public final String getEmail() {
        return this.email;
    }

    public final void setEmail(String str) {
        this.email = str;
    }

    public final String getMessage() {
        return this.message;
    }

    public final void setMessage(String str) {
        this.message = str;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String str) {
        this.name = str;
    }

    /**
     * Two instances are equal when all four fields match, with null equal only to null.
     */
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ContactUsModel) {
                ContactUsModel contactUsModel = (ContactUsModel) obj;
                if (Intrinsics.areEqual(this.name, contactUsModel.name) && Intrinsics.areEqual(this.contact, contactUsModel.contact) && Intrinsics.areEqual(this.email, contactUsModel.email) && Intrinsics.areEqual(this.message, contactUsModel.message)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Folds the field hashes as ((name*31 + contact)*31 + email)*31 + message, counting a null
     * field as 0, so an all-null instance hashes to 0.
     */
    public int hashCode() {
        String str = this.name;
        int i = 0;
        int hashCode = (str != null ? str.hashCode() : 0) * 31;
        String str2 = this.contact;
        int hashCode2 = (hashCode + (str2 != null ? str2.hashCode() : 0)) * 31;
        String str3 = this.email;
        int hashCode3 = (hashCode2 + (str3 != null ? str3.hashCode() : 0)) * 31;
        String str4 = this.message;
        if (str4 != null) {
            i = str4.hashCode();
        }
        return hashCode3 + i;
    }

    public String toString() {
        return "ContactUsModel(name=" + this.name + ", contact=" + this.contact + ", email=" + this.email + ", message=" + this.message + ")";
    }
}
