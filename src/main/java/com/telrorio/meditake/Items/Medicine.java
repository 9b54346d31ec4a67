package com.telrorio.meditake.Items;

/**
 * One medicine row: its name, day count or continue flag, dates and the weekdays it is taken on.
 * uid is the owning user's u_id.
 */
public class Medicine {
    private String id, medName, totalDays, create, complete, uid;
    private boolean conti, sun, mon, tue, wed, thus, fri, sat;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getMedName() { return medName; }
    public void setMedName(String medName) { this.medName = medName; }
    public String getTotalDays() { return totalDays; }
    public void setTotalDays(String totalDays) { this.totalDays = totalDays; }
    public String getCreate() { return create; }
    public void setCreate(String create) { this.create = create; }
    public String getComplete() { return complete; }
    public void setComplete(String complete) { this.complete = complete; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public boolean isConti() { return conti; }
    public void setConti(boolean conti) { this.conti = conti; }
    public boolean isSun() { return sun; }
    public void setSun(boolean sun) { this.sun = sun; }
    public boolean isMon() { return mon; }
    public void setMon(boolean mon) { this.mon = mon; }
    public boolean isTue() { return tue; }
    public void setTue(boolean tue) { this.tue = tue; }
    public boolean isWed() { return wed; }
    public void setWed(boolean wed) { this.wed = wed; }
    public boolean isThus() { return thus; }
    public void setThus(boolean thus) { this.thus = thus; }
    public boolean isFri() { return fri; }
    public void setFri(boolean fri) { this.fri = fri; }
    public boolean isSat() { return sat; }
    public void setSat(boolean sat) { this.sat = sat; }

    /**
     * True when all seven weekdays are set, which is how the add and edit screens store Everyday.
     */
    public boolean isEveryday() {
        return sun && mon && tue && wed && thus && fri && sat;
    }
}
