package com.telrorio.meditake.Items;

/**
 * One daily time of a medicine: time in the user form ("08:00 AM"), the tablets taken then, and
 * ref_id, the m_id of its medicine.
 */
public class Medicine_Items {
    private String id, time, ref_id;
    private float tablets;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getRef_id() { return ref_id; }
    public void setRef_id(String ref_id) { this.ref_id = ref_id; }
    public float getTablets() { return tablets; }
    public void setTablets(float tablets) { this.tablets = tablets; }
}
