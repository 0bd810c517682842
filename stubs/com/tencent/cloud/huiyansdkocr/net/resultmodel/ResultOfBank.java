package com.tencent.cloud.huiyansdkocr.net.resultmodel;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the Tencent Cloud OCR SDK's bank card result: the fields the app reads. */
public class ResultOfBank implements Parcelable {
    public String bankcardFullPhotoSrc, bankcardNoPhoto, bankcardNo, bankcardValidDate;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{bankcardFullPhotoSrc, bankcardNoPhoto, bankcardNo, bankcardValidDate});
    }
}
