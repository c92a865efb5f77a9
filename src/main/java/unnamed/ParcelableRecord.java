/*
 * Parcelable record of a version code and three strings, written as a header-framed object with
 * numbered fields; ParcelableRecordCreator reads it back.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableRecord extends ParcelableBase {
    public static final Parcelable.Creator<ParcelableRecord> CREATOR = new ParcelableRecordCreator();
    public final int versionCode;
    public final String name;
    public final String type;
    public final String extra;

    public ParcelableRecord(int versionCode, String name, String type, String extra) {
        this.versionCode = versionCode;
        this.name = name;
        this.type = type;
        this.extra = extra;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // beginObject returns the position that endObject needs to close the frame, so every field
        // must be written between the two calls.
        final int headerPosition = ParcelWriter.beginObject(dest, 20293);
        // The header declares field 1 and is followed directly by its int value, unlike the string
        // fields that writeString frames itself.
        ParcelWriter.writeHeader(dest, 1, 4);
        dest.writeInt(this.versionCode);
        ParcelWriter.writeString(dest, 2, this.name);
        ParcelWriter.writeString(dest, 3, this.type);
        ParcelWriter.writeString(dest, 4, this.extra);
        ParcelWriter.endObject(dest, headerPosition);
    }
}
