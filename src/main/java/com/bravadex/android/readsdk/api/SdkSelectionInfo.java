/*
 * Parcelable text selection within one chapter, holding start and end offsets and the selected
 * content. getType always returns DataObject's chapter-text-offset bookmark code; the value is not
 * stored, so it is not parcelled. writeToParcel and the Parcel constructor must keep the same
 * field order: chapterIndex, startOffset, endOffset, then content.
 */
package com.bravadex.android.readsdk.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.bravadex.athena.DataObject;

public class SdkSelectionInfo implements Parcelable {

    private int chapterIndex;
    private int startOffset;
    private int endOffset;
    private String content;

    /**
     * The int fields start at 0 and content at null until the setters run.
     */
    public SdkSelectionInfo() {
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    /**
     * The same native code on every call, so there is no setter and the value needs no parcelling.
     */
    public int getType() {
        return DataObject.AthBookkMarkType.CHAPTER_TEXT_OFFSET.nativeInt;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        // content is printed inside quotes, so a null content appears as content='null'.
        return "Selection{" +
                "chapter " + chapterIndex +
                ", (" + startOffset +
                ", " + endOffset +
                "), content='" + content + '\'' +
                '}';
    }

    //for parcel
    protected SdkSelectionInfo(Parcel in) {
        // Reads mirror writeToParcel's order; a null content survives the trip because writeString
        // and readString both carry null.
        chapterIndex = in.readInt();
        startOffset = in.readInt();
        endOffset = in.readInt();
        content = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(chapterIndex);
        dest.writeInt(startOffset);
        dest.writeInt(endOffset);
        dest.writeString(content);
    }

    /**
     * Required by Parcelable so Android can rebuild a selection or an array of them from a Parcel.
     */
    public static final Parcelable.Creator<SdkSelectionInfo> CREATOR = new Creator<SdkSelectionInfo>() {
        public SdkSelectionInfo createFromParcel(Parcel in) {
            return new SdkSelectionInfo(in);
        }

        public SdkSelectionInfo[] newArray(int size) {
            return new SdkSelectionInfo[size];
        }
    };
}
