package com.telvolio.webapp.modes;

/**
 * Contact the page asks to add to the phone book.
 */
public class AddContact {
    private String name;
    private String phone;

    public AddContact() {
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
