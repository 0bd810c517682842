package com.tencent.cloud.huiyansdkocr.net.resultmodel;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the Tencent Cloud OCR SDK's ID card result: the fields the app reads. */
public class EXIDCardResult implements Parcelable {
    public String frontFullImageSrc, backFullImageSrc, frontWarning, backWarning, orderNo, cardNum, name, sex, nation, address, birth, office, validDate;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{frontFullImageSrc, backFullImageSrc, frontWarning, backWarning, orderNo, cardNum, name, sex, nation, address, birth, office, validDate});
    }
}
