/*
 * Collects one forecast slot's values, filled category by category through setValue, and turns
 * them into display strings and a drawable id. getWeatherIconRes checks the precipitation type pty
 * first and falls back to the sky state only when pty matches none of its cases. For a clear or
 * mostly cloudy sky it picks a day or night icon through isDay, which compares the slot's time
 * with hours chosen by month. isDay needs date and time, which only the two-argument constructor
 * sets.
 */
package com.rallevio.gyeonggi.bus.vo;

import android.util.Log;

import com.rallevio.gyeonggi.bus.R;

public class WeatherVo {
    public double tmp;     //1시간 기온(단위 ℃)
    public double pcp;     //1시간 강수량(단위 mm)
    public double sno;     //1시간 신적설(단위 cm)

    public double sky;     //하늘상태(1:맑음, 3:구름많음, 4:흐림)
    public double pty;     //강수형태(1:비, 2:비/눈, 3:눈, 4:소나기, 5:빗방울, 6:빗방울눈날림, 7:눈날림)
    public double reh;     //습도(% 단위)
    public double vec;     //풍향(단위 deg)
    public double wsd;     //풍속(단위 m/s)

    public String date;
    public String time;

    /**
     * Set to true only by the no-argument constructor, which also leaves date and time null.
     */
    public boolean isEmpty;

    public WeatherVo(){
        isEmpty = true;
    }

    public WeatherVo(String date, String time){
        this.date = date;
        this.time = time;
        isEmpty = false;
    }

    /**
     * TMP and T1H both fill tmp, and PCP and RN1 both fill pcp, so either set of category codes
     * fills the same fields. Unknown categories are ignored, and a repeated category overwrites
     * the earlier value.
     */
    public void setValue(String category, double value){
        if("TMP".equals(category) || "T1H".equals(category)){
            tmp = value;
        }else if("PCP".equals(category) || "RN1".equals(category)){
            pcp = value;
        }else if("SNO".equals(category)){
            sno = value;
        }else if("SKY".equals(category)){
            sky = value;
        }else if("REH".equals(category)){
            reh = value;
        }else if("PTY".equals(category)){
            pty = value;
        }else if("VEC".equals(category)){
            vec = value;
        }else if("WSD".equals(category)){
            wsd = value;
        }
    }

    /**
     * Precipitation wins over sky: pty 3 with sky 1 gives the snowy icon. pty 0, or any value not
     * listed, falls through to sky, where anything other than 3 or 4 is treated as clear.
     */
    public int getWeatherIconRes(){
        if(pty == 1 || pty == 5)    //비
            return R.drawable.rainny;
        else if(pty == 2 || pty == 6)   //비/눈, 빗방울눈날림
            return R.drawable.rainny_snowy;
        else if(pty == 3 || pty == 7)   //눈, 눈날림
            return R.drawable.snowy;
        else if(pty == 4)   //소나기
            return R.drawable.rainny2;
        else{
            if(sky == 3)    //구름많음
                return isDay() ? R.drawable.cloudy_low : R.drawable.cloudy_low_night;
            else if(sky == 4)   //흐림
                return R.drawable.cloudy_high;
            else    //맑음
                return isDay() ? R.drawable.sunny : R.drawable.sunny_night;
        }
    }

    /**
     * Parses time as an HHMM-style integer, so "1400" becomes 1400. It reads the month from date's
     * characters 4 and 5.
     */
    private boolean isDay(){
        int startTime = 0;//일출
        int endTime = 0;//일몰
        int curTime = 0;//최근예보시간

        try {
            curTime = Integer.parseInt(time);
            String month = date.substring(4, 6);
            Log.d("CAST", time + ", " + month + ", " + curTime);
            if("01".equals(month) || "02".equals(month)){
                startTime = 700;
                endTime = 1800;
            }
            else if("03".equals(month)){
                startTime = 700;
                endTime = 1900;
            }
            else if("04".equals(month)){
                startTime = 600;
                endTime = 1900;
            }
            else if("05".equals(month)){
                startTime = 600;
                endTime = 2000;
            }
            else if("06".equals(month) || "07".equals(month) || "08".equals(month)){
                startTime = 500;
                endTime = 2000;
            }
            else if("09".equals(month)){
                startTime = 600;
                endTime = 1900;
            }
            else if("10".equals(month)){
                startTime = 600;
                endTime = 1800;
            }
            else if("11".equals(month)){
                startTime = 700;
                endTime = 1700;
            }
            else if("12".equals(month)){
                startTime = 800;
                endTime = 1700;
            }
            // Both bounds are inclusive: in March, 700 and 1900 count as day and 1901 as night. A
            // month outside 01 to 12 leaves both bounds at 0, so only time 0 counts as day.
            return (curTime >= startTime && curTime <= endTime);
        } catch(Exception e){
            // A null or too-short date, or a non-numeric time, ends up here and counts as day.
            return true;
        }
    }

    /**
     * Math.round rounds half up: 2.5 shows as "3℃" and -0.5 as "0℃".
     */
    public String getTmp(){
        return (int)Math.round(tmp) + "℃";
    }
    public int getTmpValue(){
        return (int)Math.round(tmp);
    }

    public String getPcp(){
        int pcp = (int)Math.round(this.pcp);
        // Rain, sleet, showers or raindrops (also with snow) that round to 0 still show "~1㎜",
        // so a rain icon is never paired with "0㎜". Snow with 0 shows "0㎜".
        if((pty == 1 || pty == 2 || pty == 4 || pty == 5 || pty == 6) && pcp == 0)
            return "~1㎜";
        return pcp + "㎜";
    }

    public String getSno(){
        return (int)Math.round(sno) + "㎝";
    }

    public String getReh(){
        return (int)Math.round(reh) + "%";
    }

    public double getVec(){
        return vec;
    }

    /**
     * Unlike the other getters, this one prints wsd without rounding, so 3.0 shows as "3.0㎧".
     */
    public String getWsd(){
        return wsd + "㎧";
    }
}
