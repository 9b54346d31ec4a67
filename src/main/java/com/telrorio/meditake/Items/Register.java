package com.telrorio.meditake.Items;

/**
 * One user of the app as stored in the user table. age holds the date of birth as yyyy-MM-dd and
 * profile the path of the picture file, or null when there is none.
 */
public class Register {
    private int u_id;
    private String name, gen, age, relation, profile;

    public int getU_id() { return u_id; }
    public void setU_id(int u_id) { this.u_id = u_id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getGen() { return gen; }
    public void setGen(String gen) { this.gen = gen; }
    public String getAge() { return age; }
    public void setAge(String age) { this.age = age; }
    public String getRelation() { return relation; }
    public void setRelation(String relation) { this.relation = relation; }
    public String getProfile() { return profile; }
    public void setProfile(String profile) { this.profile = profile; }
}
