/*
 * Holds one contact as plain get/set fields: a name, a single phone number and a list of numbers.
 * Nothing is checked, and the list setter stores the reference it is given.
 */
package com.renvibex.ken_util.bean;

import java.util.List;

/**
 * 联系人
 */
public class ManagerBean {
    private String name;
    private String phone;
    private List<String> phoneList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public List<String> getPhoneList() {
        return phoneList;
    }

    public void setPhoneList(List<String> phoneList) {
        this.phoneList = phoneList;
    }
}
