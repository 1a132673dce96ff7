package com.telvolio.webapp.modes;

/**
 * One contact read from the phone book. It is sent to the page as JSON {"name": ..., "phone": ...}.
 */
public class ContactModel {
    private String name;
    private String phone;

    /**
     * Name and phone stay null until set, and are then sent to the page as null.
     */
    public ContactModel() {
    }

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
}
