/*
 * Plain holder for the logged-in user's profile fields, whose only logic is getId turning the
 * numeric userid into a string.
 */
package com.fenlazo.javabean;

/** The logged-in user, as SystemGlobalVar rebuilds it from config_user. */
public class LoginInfoBean {
    /**
     * Backs both getUserid and getId, so setUserid changes both: unset it reads 0 and getId
     * answers "0", and 42 gives "42".
     */
    private int userid;
    private String loginName;
    private String name;
    private String nickname;
    /**
     * Contact and photo fields are plain strings that stay null until set.
     */
    private String phone;
    private String email;
    private String photo;

    public int getUserid() { return userid; }
    public void setUserid(int userid) { this.userid = userid; }
    /** The user id as the server's queries take it. */
    public String getId() { return String.valueOf(userid); }
    public String getLoginName() { return loginName; }
    public void setLoginName(String loginName) { this.loginName = loginName; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
}
