/*
 * Stores the saved paging and scroll position of one page, along with the horizontal scroll
 * details of its widgets, so that it can travel through an Android Parcel. A new instance starts
 * at page number 1 with scroll values of 0 and a categoryId of -1. writeToParcel and the Parcel
 * constructor must handle the fields in the same order.
 */
package com.ralvilin.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PageModel implements Parcelable {

    public String page;
    public int scrollPosition;
    public int scrollOffset;
    public int index;
    public int pageNo;
    public long categoryId;
    /**
     * Starts empty and grows through addWidgetHorizontalScrollDetails. When unparcelled, it is
     * rebuilt with WidgetHorizontalScrollDetails.CREATOR.
     */
    public ArrayList<WidgetHorizontalScrollDetails> allWidgetHorizontalScrollDetails = new ArrayList<>();


    /**
     * The platform uses this to rebuild instances from a Parcel; newArray only allocates an array
     * of nulls.
     */
    public static final Creator<PageModel> CREATOR = new Creator<PageModel>() {
        @Override
        public PageModel createFromParcel(Parcel in) {
            return new PageModel(in);
        }

        @Override
        public PageModel[] newArray(int size) {
            return new PageModel[size];
        }
    };

    public PageModel(String page, int index) {
        this.page = page;
        this.index = index;
        this.pageNo = 1;
        this.scrollPosition = 0;
        this.scrollOffset = 0;
        // -1 is the starting value before any category is set through setCategoryId.
        this.categoryId = -1;
    }

    public void addWidgetHorizontalScrollDetails(WidgetHorizontalScrollDetails widgetHorizontalScrollDetails) {

        allWidgetHorizontalScrollDetails.add(widgetHorizontalScrollDetails);
    }

    /**
     * Reads in exactly the order writeToParcel writes: a string, four ints, a long, then the typed
     * list. Reordering either side shifts every later field.
     */
    protected PageModel(Parcel in) {
        page = in.readString();
        scrollPosition = in.readInt();
        scrollOffset = in.readInt();
        index = in.readInt();
        pageNo = in.readInt();
        categoryId = in.readLong();
        allWidgetHorizontalScrollDetails = in.createTypedArrayList(WidgetHorizontalScrollDetails.CREATOR);
    }

    @Override
    public int describeContents() {
        // 0 declares that no special objects such as file descriptors are flattened.
        return 0;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public int getIndex() {
        return index;
    }

    public String getPage() {
        return page;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(page);
        dest.writeInt(scrollPosition);
        dest.writeInt(scrollOffset);
        dest.writeInt(index);
        dest.writeInt(pageNo);
        dest.writeLong(categoryId);
        // The list goes last, matching the createTypedArrayList call at the end of the reading
        // constructor.
        dest.writeTypedList(allWidgetHorizontalScrollDetails);
    }
}
