/*
 * Implements ValueFix to turn raw values into display strings and to supply image-loading options,
 * plus static helpers that pick colors and drawable ids. fix() dispatches on a field key matching
 * one of the string constants, reformatting dates through DateUtils, mapping sex codes to labels
 * and appending units; unknown keys and any exception return the input unchanged. The constructor
 * fills the static imageOptions map, so an instance must exist before imageOptions() is called,
 * and each new instance replaces those shared statics.
 */
package com.elnotia.huaban.parent.bean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import com.elnotia.huaban.parent.R;
import com.dm.adapter.ValueFix;
import com.dm.utils.DataValidation;
import com.dm.utils.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ValueFixer implements ValueFix {

    /**
     * Keys passed as field to fix(); each selects one formatting rule.
     */
    public final static String date = "date";
    public final static String year_date = "year_date";
    public final static String time = "time";
    public final static String date_time = "date_time";
    public final static String sex = "sex";
    public final static String temperature = "temperature";
    public final static String degree = "degree";
    public final static String weight = "weight";
    public final static String height = "height";

    /**
     * Keys for imageOptions(); pic_defalut is also the fallback for any unknown key.
     */
    public final static String pic_defalut = "defalut";
    public final static String pic_round = "round";
    public static Map<String, DisplayImageOptions> imageOptions;
    public static DisplayImageOptions optionsHeadRound;
	/**
	 * temp_danger_high is not final, so changing it moves the band boundary for every caller.
	 */
	public static final float temp_safe = 37f;
	public static float temp_danger_high = 39f;
	
    /**
     * Both option sets show empty_photo for a missing URI or failed load, cache in memory and on
     * disk, and decode as RGB_565; the round set adds a RoundedBitmapDisplayer with radius 150.
     */
    public ValueFixer() {
        imageOptions = new HashMap<String, DisplayImageOptions>();
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).resetViewBeforeLoading(true).build();
        imageOptions.put(pic_defalut, defaultOptions);
        optionsHeadRound = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true).displayer(new RoundedBitmapDisplayer(150))
                .build();
        imageOptions.put(pic_round, optionsHeadRound);
    }

    @Override
    public Object fix(Object old, String field) {
        if (old == null)
            return null;
        // Any exception is printed and the raw value returned, so a bad value shows unformatted
        // instead of failing.
        try {
            if (date.equals(field)) {
                String str = DateUtils.formatDate(DateUtils.parse(old.toString()), "MM月dd日");
                // Only a leading month zero is removed: a month of 03 becomes 3, while the day
                // keeps its zero.
                if (str != null && str.startsWith("0")) {
                    str = str.replaceFirst("0", "");
                }
                return str;
            } else if (time.equals(field)) {
                // Drops seconds, so 08:30:15 becomes 08:30.
                return DateUtils.formatDate(DateUtils.parse(old.toString(), "HH:mm:ss"), "HH:mm");
            } else if (date_time.equals(field)) {
                return DateUtils.formatDate(DateUtils.parse(old.toString()), "yyyy-MM-dd HH:mm:ss");
            } else if (year_date.equals(field)) {
                return DateUtils.formatDate(DateUtils.parse(old.toString(), "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd");
            } else if (sex.equals(field)) {
                // Only the exact string "1" gives 男; every other value, "0" or empty included,
                // gives 女.
                if (old.toString().equals("1")) return "男";
                return "女";
            } else if (temperature.equals(field)) {
                Double d = Double.valueOf(old.toString());
                // Floors to one decimal: 37.68 times 10 is 376.8, floored to 376, giving "37.6
                // °C".
                d = Math.floor(d*10)/10; 
                return d+ " °C";
            } else if (degree.equals(field)) {
                return old.toString() + "°";
            } else if(weight.equals(field)) {
                return old.toString() + "kg";
            } else if(height.equals(field)) {
                return old.toString() + "cm";
            } else {
                return old;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return old;
        }
    }

    /**
     * Builds a new SimpleDateFormat per call, using the default time zone and locale.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getStandardTime(long millis, String dateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Date date = new Date(millis);
        String strDate = sdf.format(date);
        return strDate;
    }

    @Override
    public DisplayImageOptions imageOptions(String key) {
        // A key absent from the map, null included, falls back to the default set; a found key
        // already matched exactly, so the case-insensitive checks return that same entry.
        DisplayImageOptions options = imageOptions.get(key);
        if (options == null) {
            options = imageOptions.get(pic_defalut);
        } else {
            if (key.equalsIgnoreCase(pic_defalut)) {
                options = imageOptions.get(pic_defalut);
            } else if (key.equalsIgnoreCase(pic_round)) {
                options = imageOptions.get(pic_round);
            }
        }
        return options;
    }
    
	public static int getTempratureColor(Context context, String temp) {
		// Empty input returns 0 rather than a color.
		if (!DataValidation.isEmpty(temp)) {
			float t = 0;
			try {
				t = Float.valueOf(temp);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Band 2 is t >= 39, band 1 is 37 <= t < 39, else band 0; 38.5 gives temp_normal, and
			// an unparsable value, left at 0, gives temp_low.
			int type = 0;
			if (t >= temp_danger_high) {
				// 体温高
				type = 2;
			} else if (t >= temp_safe && t < temp_danger_high) {
				// 体温正常
				type = 1;
			}
			switch (type) {
			case 0:
				return context.getResources().getColor(R.color.temp_low);
			case 1:
				return context.getResources().getColor(R.color.temp_normal);
			case 2:
				return context.getResources().getColor(R.color.temp_high);
			}
		}
		return 0;
	}
	
    public static int	getManOrWomenImg(int type,String sex) {
        // type 0 picks the child icons, any other type the adult ones; only sex "0" picks
        // icon_girl or icon_women, anything else, null included, the other.
        if(type == 0) {
            if("0".equals(sex)) 
                return R.drawable.icon_girl;
            else 
                return R.drawable.icon_boy;
        } else {
            if("0".equals(sex))
                return R.drawable.icon_women;
            else 
                return R.drawable.icon_man;
        }
    }
    
    public static int getActivityTypeImg(int type) {
        // Types 1 to 7 each have a drawable; any other value gets qita.
        switch (type) {
        case 1:
            return R.drawable.kecheng;
        case 2:
            return R.drawable.youxi;
        case 3:
            return R.drawable.zaocan;
        case 4:
            return R.drawable.zaodian;
        case 5:
            return R.drawable.wucan;
        case 6:
            return R.drawable.wudian;
        case 7:
            return R.drawable.wushui;
        default:
            return R.drawable.qita;
        }
    }
}
