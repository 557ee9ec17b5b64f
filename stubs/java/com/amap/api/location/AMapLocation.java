// Stand-in for AMap location SDK's AMapLocation (com.amap.api:location, left out of the build): a
// fix as AMapLocationClient reports it; an android Location plus the address parts and error code.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    int errorCode, locationType;
    String errorInfo = "success", country = "", province = "", city = "", district = "", street = "",
            streetNum = "", cityCode = "", adCode = "", aoiName = "", address = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() { return errorCode; }
    public String getErrorInfo() { return errorInfo; }
    public int getLocationType() { return locationType; }
    public String getCountry() { return country; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getStreet() { return street; }
    public String getStreetNum() { return streetNum; }
    public String getCityCode() { return cityCode; }
    public String getAdCode() { return adCode; }
    public String getAoiName() { return aoiName; }
    public String getAddress() { return address; }
}
