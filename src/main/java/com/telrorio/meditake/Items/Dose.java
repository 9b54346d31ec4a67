package com.telrorio.meditake.Items;

/**
 * One single dose: its name, day and time, the earlier reminder's day and time, and the owning
 * user's u_id.
 */
public class Dose {
    private String d_id, dosenm, dayDate, time, dayBeforeDate, timeBefore, u_id;

    public String getD_id() { return d_id; }
    public void setD_id(String d_id) { this.d_id = d_id; }
    public String getDosenm() { return dosenm; }
    public void setDosenm(String dosenm) { this.dosenm = dosenm; }
    public String getDayDate() { return dayDate; }
    public void setDayDate(String dayDate) { this.dayDate = dayDate; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getDayBeforeDate() { return dayBeforeDate; }
    public void setDayBeforeDate(String dayBeforeDate) { this.dayBeforeDate = dayBeforeDate; }
    public String getTimeBefore() { return timeBefore; }
    public void setTimeBefore(String timeBefore) { this.timeBefore = timeBefore; }
    public String getU_id() { return u_id; }
    public void setU_id(String u_id) { this.u_id = u_id; }
}
