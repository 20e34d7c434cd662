/*
 * Carries two int positions, a horizontal scroll position and a widget position, across Android
 * Parcels. writeToParcel writes them in that order and the Parcel constructor reads them back in
 * the same order. CREATOR uses that constructor to rebuild instances.
 */
package com.ralvilin.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class WidgetHorizontalScrollDetails implements Parcelable {
	private int	horizontalScrollPosition	= 0;
	private int	widgetPosition		= 0;

	public WidgetHorizontalScrollDetails(int horizontalScrollPosition, int widgetPosition) {
		super();
		this.horizontalScrollPosition = horizontalScrollPosition;
		this.widgetPosition = widgetPosition;
	}

	protected WidgetHorizontalScrollDetails(Parcel in) {
		// The reads must follow the order writeToParcel uses, horizontalScrollPosition first and
		// then widgetPosition. Swapping the order on either side exchanges the two values.
		horizontalScrollPosition = in.readInt();
		widgetPosition = in.readInt();
	}

	public static final Creator<WidgetHorizontalScrollDetails>	CREATOR	= new Creator<WidgetHorizontalScrollDetails>() {
		@Override
		public WidgetHorizontalScrollDetails createFromParcel(Parcel in) {
			return new WidgetHorizontalScrollDetails(in);
		}

		@Override
		public WidgetHorizontalScrollDetails[] newArray(int size) {
			return new WidgetHorizontalScrollDetails[size];
		}
	};

	public int getHorizontalScrollPosition() {
		return horizontalScrollPosition;
	}

	public int getWidgetPosition() {
		return widgetPosition;
	}

	public void setHorizontalScrollPosition(int horizontalScrollPosition) {
		this.horizontalScrollPosition = horizontalScrollPosition;
	}

	public void setWidgetPosition(int widgetPosition) {
		this.widgetPosition = widgetPosition;
	}

	@Override
	public int describeContents() {
		// Returning 0 means the parcel holds no special objects such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(horizontalScrollPosition);
		dest.writeInt(widgetPosition);
	}
}
