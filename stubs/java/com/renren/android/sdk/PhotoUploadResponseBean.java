/* Stand-in for the Renren SDK's photo upload answer: where the uploaded picture stands. */
package com.renren.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoUploadResponseBean implements Parcelable {
	/**
	 * This stub holds and parcels only src_big; the Renren SDK's bean carries more photo fields.
	 */
	private String src_big;

	public PhotoUploadResponseBean(String src_big) {
		this.src_big = src_big;
	}

	public String getSrc_big() {
		return src_big;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(src_big);
	}

	public static final Parcelable.Creator<PhotoUploadResponseBean> CREATOR = new Parcelable.Creator<PhotoUploadResponseBean>() {
		public PhotoUploadResponseBean createFromParcel(Parcel in) {
			return new PhotoUploadResponseBean(in.readString());
		}

		public PhotoUploadResponseBean[] newArray(int size) {
			return new PhotoUploadResponseBean[size];
		}
	};
}
