/*
 * Rebuilds a ParcelableArrayHolder from a parcel block of tagged fields. It reads field headers
 * until the block's end position and dispatches on the field id: id 2 reads an int, id 3 reads a
 * string array, and any other id is skipped. It then closes the block and constructs the holder.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelCreator implements Parcelable.Creator<ParcelableArrayHolder> {

    @Override
    public final ParcelableArrayHolder createFromParcel(Parcel parcel) {
        // The returned value serves as the data position where this object's fields end.
        int end = ParcelReader.beginHeader(parcel);
        // Fields missing from the parcel keep these defaults, 0 and null.
        int intField = 0;
        String[] stringArray = null;

        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();

            // The low 16 bits of the header hold the field id
            switch ((char) header) {
                case 2:
                    intField = ParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    stringArray = ParcelReader.readStringArray(parcel, header);
                    break;
                default:
                    // Other ids go to skipUnknownField, so the loop keeps advancing past fields
                    // this reader does not handle.
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }

        ParcelReader.finishHeader(parcel, end);
        return new ParcelableArrayHolder(intField, stringArray);
    }

    @Override
    public final ParcelableArrayHolder[] newArray(int n) {
        // Required by Parcelable.Creator; the new array has n null slots.
        return new ParcelableArrayHolder[n];
    }
}
