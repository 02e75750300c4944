/*
 * Parcelable holder for one name filter, so filter lists can travel in Intents or Bundles. The
 * three strings are written and read back in one fixed order.
 */
package com.zaltator.protocol.scanner;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One name filter: the prefix a band advertises normally, the prefix it advertises in DFU mode,
 * and the device type the firmware server lists it under.
 */
public class BHFilterItem implements Parcelable {

    public String matching;
    public String dfuMatching;
    public String deviceType;

    public BHFilterItem() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. Changing the order on either side
     * alone would mix up the values.
     */
    protected BHFilterItem(Parcel in) {
        matching = in.readString();
        dfuMatching = in.readString();
        deviceType = in.readString();
    }

    public static final Creator<BHFilterItem> CREATOR = new Creator<BHFilterItem>() {
        @Override
        public BHFilterItem createFromParcel(Parcel in) {
            return new BHFilterItem(in);
        }

        @Override
        public BHFilterItem[] newArray(int size) {
            return new BHFilterItem[size];
        }
    };

    @Override
    public int describeContents() {
        // Nothing beyond plain strings is written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor. writeString accepts null, so an unset
        // field survives the round trip as null.
        dest.writeString(matching);
        dest.writeString(dfuMatching);
        dest.writeString(deviceType);
    }
}
