/*
 * Holds a named filter target with a version and a list of device-name prefix filters, passed
 * between Android components as a Parcelable and stored as JSON through Gson. Every lookup scans
 * searchFilter in list order and stops at the first entry whose prefix starts the given name, so
 * earlier entries win when prefixes overlap.
 */
package com.zaltator.protocol.scanner;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class BHFilterTargetItem implements Parcelable {

    public String target;
    public int version;
    public List<BHFilterItem> searchFilter;

    protected BHFilterTargetItem(Parcel in) {
        target = in.readString();
        version = in.readInt();
        searchFilter = in.createTypedArrayList(BHFilterItem.CREATOR);
    }

    /**
     * Returns false for a null or empty name or filter list; otherwise it is true as soon as any
     * entry's matching prefix starts the name.
     */
    public boolean isMatched(String deviceName){
        if(null == deviceName || deviceName.length() == 0)
            return false;
        if(null == searchFilter || searchFilter.size() == 0)
            return false;
        for(BHFilterItem filter : searchFilter){
            if(deviceName.startsWith(filter.matching))
                return true;
        }
        return false;
    }

    /**
     * Same scan as isMatched, but each entry is tested against its dfuMatching prefix instead of
     * matching.
     */
    public boolean isDfuMatched(String deviceName){
        if(null == deviceName || deviceName.length() == 0)
            return false;
        if(null == searchFilter || searchFilter.size() == 0)
            return false;
        for(BHFilterItem filter : searchFilter){
            if(deviceName.startsWith(filter.dfuMatching))
                return true;
        }
        return false;
    }

    /**
     * With entries "AB" then "A", the name "ABC" gets the first entry's deviceType, because "AB"
     * is checked first.
     */
    public String getDeviceType(String deviceName){
        if(null == deviceName || deviceName.length() == 0)
            return null;
        if(null == searchFilter || searchFilter.size() == 0)
            return null;
        for(BHFilterItem filter : searchFilter){
            if(deviceName.startsWith(filter.matching))
                return filter.deviceType;
        }
        return null;
    }

    public static final Creator<BHFilterTargetItem> CREATOR =
            new Creator<BHFilterTargetItem>() {
                @Override
                public BHFilterTargetItem createFromParcel(Parcel in) {
                    return new BHFilterTargetItem(in);
                }

                @Override
                public BHFilterTargetItem[] newArray(int size) {
                    return new BHFilterTargetItem[size];
                }
            };

    /**
     * Finds the entry by its matching prefix but returns that entry's dfuMatching, linking a
     * normal name to the prefix isDfuMatched checks.
     */
    public String findDfuMatching(String name){
        if(TextUtils.isEmpty(name)) return null;
        if(null == searchFilter || searchFilter.size() == 0)
            return null;
        for(BHFilterItem filter : searchFilter){
            if(name.startsWith(filter.matching))
                return filter.dfuMatching;
        }
        return null;
    }

    public BHFilterTargetItem() {
    }

    public String toJson(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }

    /**
     * Returns null when Gson rejects the JSON; the exception is only printed, so callers must
     * check for null.
     */
    public static BHFilterTargetItem fromJson(@NonNull String json){
        Gson gsonObj = new Gson();
        BHFilterTargetItem obj = null;
        try {
            Type type = new TypeToken<BHFilterTargetItem>(){}.getType();
            obj = gsonObj.fromJson(json, type);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes target, version and the list in the same order the Parcel constructor reads them;
     * changing one side alone breaks unparceling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(target);
        dest.writeInt(version);
        dest.writeTypedList(searchFilter);
    }
}
