/*
 * Parcelable position in a book made of a type code, a chapter index and an offset. writeToParcel
 * and the Parcel constructor must write and read the three ints in the same order, type,
 * chapterIndex and offset; CREATOR rebuilds instances from that layout.
 */
package com.bravadex.android.readsdk.api;

import android.os.Parcel;
import android.os.Parcelable;

public class Bookmark implements Parcelable {

    private int type;
    private int chapterIndex;
    private int offset;

    /**
     * All three fields start at 0.
     */
    public Bookmark() {

    }

    public Bookmark(int type, int chapterIndex, int offset) {
        this.type = type;
        this.chapterIndex = chapterIndex;
        this.offset = offset;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public String toString() {
        return "type:" + type + " chapterIndex:" + chapterIndex + " offset: " + offset;
    }

    //for parcel
    protected Bookmark(Parcel in) {
        // Reads follow writeToParcel's order; reordering either side would swap the values, for
        // example putting the offset into chapterIndex.
        type = in.readInt();
        chapterIndex = in.readInt();
        offset = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(chapterIndex);
        dest.writeInt(offset);
    }

    /**
     * Required by Parcelable so Android can rebuild a Bookmark or an array of them from a Parcel.
     */
    public static final Parcelable.Creator<Bookmark> CREATOR = new Creator<Bookmark>() {
        public Bookmark createFromParcel(Parcel in) {
            return new Bookmark(in);
        }

        public Bookmark[] newArray(int size) {
            return new Bookmark[size];
        }
    };

}
