// Stands in for the vendor's mkey certificate SDK (com.renlelio.mkey.sof), which is not served.
package com.renlelio.mkey.sof.entity;

/**
 * Mutable holder of a person's details. Every field has a setter but only six have getters, and
 * fields that are never set stay null or 0.
 */
public class User {
    private String userName;
    private int cardType;
    private String cardNo;
    private String mobile;
    private String address;
    private String zipcode;
    private String email;
    private int gender;  // 1 男，2 女
    private String province;
    private String city;
    private String unit;
    private String country;
    private String org;

    public String getUserName() { return userName; }
    public String getEmail() { return email; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getUnit() { return unit; }
    public String getOrg() { return org; }

    public void setUserName(String userName) { this.userName = userName; }
    public void setCardType(int cardType) { this.cardType = cardType; }
    public void setCardNo(String cardNo) { this.cardNo = cardNo; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public void setAddress(String address) { this.address = address; }
    public void setZipcode(String zipcode) { this.zipcode = zipcode; }
    public void setEmail(String email) { this.email = email; }
    public void setGender(int gender) { this.gender = gender; }
    public void setProvince(String province) { this.province = province; }
    public void setCity(String city) { this.city = city; }
    public void setUnit(String unit) { this.unit = unit; }
    public void setCountry(String country) { this.country = country; }
    public void setOrg(String org) { this.org = org; }
}
