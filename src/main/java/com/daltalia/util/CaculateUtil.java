/*
 * Computes great-circle distances with the haversine formula in single precision and turns a metre
 * count into a short display string. calculateInstance reads the device position stored in the
 * "user_info" preferences and measures to coordinates given as strings. calcDistance instead takes
 * all four coordinates as floats and works through getDoubleDistance. Both paths print the metres
 * with four decimals in US format and pass that text to getFormatSize, which shows metres below
 * 1000 and kilometres otherwise.
 */
package com.daltalia.util;

import android.app.Activity;
import android.content.SharedPreferences;

import com.daltalia.App;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CaculateUtil {
    
    // 地球半径
    private static float r = 6378137;
    
    /**
     * 测算两地距离
     * 
     * @param longtitude
     * @param latitude
     */
    public static String calculateInstance(String longtitude, String latitude) {
        
        SharedPreferences userSettings = App.getInstance().getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        
        // 当前位置
        float currentLat = userSettings.getFloat("Latitude", 0);
        // A position that was never saved reads as 0, 0, so the distance is then measured from
        // latitude 0, longitude 0.
        float currentLon = userSettings.getFloat("Longitude", 0);
        
        // 店铺经纬度
        float shopLat = Float.parseFloat(latitude);
        // Float.parseFloat throws NumberFormatException on text that is not a number and
        // NullPointerException on null; neither is caught here.
        float shopLon = Float.parseFloat(longtitude);
        
        // Latitudes are turned into radians here, but the longitude difference stays in degrees
        // and is converted inside the sine below.
        float currentRadLat = (float)(Math.PI * currentLat / 180);
        float shopRadLat = (float)(Math.PI * shopLat / 180);
        
        // 纬度差值
        float latDifference = shopRadLat - currentRadLat;
        // 经度差值
        float lonDifference = shopLon - currentLon;
        
        // 距离计算
        double stepOne =
                Math.pow(Math.sin(latDifference / 2), 2)
                        + Math.cos(currentRadLat) * Math.cos(shopRadLat) * Math.pow(Math.sin(lonDifference * Math.PI / 180 / 2), 2);
        // Central angle = 2·asin(√a); for identical points a is 0, so the angle and the distance
        // are 0.
        stepOne = Math.asin(Math.sqrt(stepOne)) * 2;
        
        stepOne = stepOne * r;
        
        // Locale.US fixes the decimal separator to a dot so Float.parseFloat in getFormatSize can
        // read the text back; a distance of 0 prints as ".0000", which still parses to 0.
        DecimalFormat df = new DecimalFormat("###.0000", DecimalFormatSymbols.getInstance(Locale.US));
        String formatted = df.format(stepOne);
        
        return getFormatSize(formatted);
    }
    
    public static double getDoubleDistance(float srcLong, float srcLat, float destLong, float destLat) {
        float currentLat, currentLon;
    	currentLat = srcLat;
        currentLon = srcLong;
        float shopLat, shopLon;
    	shopLat = destLat;
        shopLon = destLong;

        float currentRadLat = (float)(Math.PI * currentLat / 180);
        float shopRadLat = (float)(Math.PI * shopLat / 180);
        // 緯度差值
        float latDifference = shopRadLat - currentRadLat;
        // 經度差值
        float lonDifference = shopLon - currentLon;
        
        // 距離計算
        double stepOne = Math.pow(Math.sin(latDifference / 2), 2) + Math.cos(currentRadLat) * Math.cos(shopRadLat)
                * Math.pow(Math.sin(lonDifference * Math.PI / 180 / 2), 2);
        stepOne = Math.asin(Math.sqrt(stepOne)) * 2;

        // 以单精度计算结果
        return (float) stepOne * r;
    }
    
    public static String calcDistance(float srcLong, float srcLat, float destLong, float destLat) {
        double stepOne = getDoubleDistance(srcLong, srcLat, destLong, destLat);
        // Logs the raw metres here and the formatted result below to standard error, then returns
        // that result.
        System.err.println(stepOne);
        DecimalFormat df = new DecimalFormat("###.0000", DecimalFormatSymbols.getInstance(Locale.US));
        String formatted = df.format(stepOne);
        System.err.println(getFormatSize(formatted));
        return getFormatSize(formatted);
    }

    /**
     * 距离格式化
     * 
     * @param size
     *            距离
     */
    public static String getFormatSize(String size) {
        String sizeReturnString = "";
        String sizeString = "";
        // The split is at 1000 metres: "523.4567" gives "523.46m", while "12345.6789" becomes
        // 12.345679 km and gives "12.35km".
        float sizeNum = Float.parseFloat(size);
        if (sizeNum < 1000) {
            sizeString = Float.toString(sizeNum);
            BigDecimal larg = new BigDecimal(sizeString);
            // This formatter uses the default locale, so the output separator can differ from the
            // dot read on input; rounding is DecimalFormat's default half-even.
            DecimalFormat df = new DecimalFormat("##0.00");
            String formatted = df.format(larg);
            sizeReturnString = formatted;
            sizeReturnString += "m";
        }
        else {
            sizeNum = sizeNum / 1000;
            sizeString = Float.toString(sizeNum);
            BigDecimal larg = new BigDecimal(sizeString);
            // Grouping adds thousands separators for large values, e.g. 1234567 m gives
            // "1,234.57km" in a US locale.
            DecimalFormat df = new DecimalFormat("###,##0.00");
            String formatted = df.format(larg);
            sizeReturnString = formatted;
            sizeReturnString += "km";
        }
        return sizeReturnString;

    }
}
