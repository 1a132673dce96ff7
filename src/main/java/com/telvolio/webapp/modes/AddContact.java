package com.telvolio.webapp.modes;

/**
 * Contact the page asks to add to the phone book; name and phone as in {@link ContactModel}.
 */
public class AddContact extends ContactModel {
}
