/*
 * Holds a user's profile fields and custom variables, with several fields mapped to lowercase JSON
 * names for Gson. getIdentifier picks the email when it is not empty and otherwise falls back to
 * the customer ID, which is serialized as uid. Variables live in an NUUserVariables object that
 * the first addVariable call creates when none is set.
 */
package com.jalrinia.android.tracker.model;

import com.google.gson.annotations.SerializedName;
import com.jalrinia.android.util.StringUtil;

public class NUUser {

    private String email;
    @SerializedName("firstname")
    private String firstName;
    @SerializedName("lastname")
    private String lastName;
    @SerializedName("birthyear")
    private String birthYear;
    private String subscription;
    @SerializedName("uid")
    private String customerID;
    private NUGender gender;
    private NUUserVariables userVariables;

    /**
     * When StringUtil.isEmpty reports the email empty, the customer ID is returned as it is, even
     * if it is also null.
     */
    public String getIdentifier() {
        return !StringUtil.isEmpty(email) ? email : customerID;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getBirthYear() {
        return birthYear;
    }

    public void setBirthYear(String birthYear) {
        this.birthYear = birthYear;
    }

    public String getCustomerID() {
        return customerID;
    }

    public String getSubscription() {
        return subscription;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    public NUGender getGender() {
        return gender;
    }

    public void setGender(NUGender gender) {
        this.gender = gender;
    }

    public NUUserVariables getUserVariables() {
        return userVariables;
    }

    public void setUserVariables(NUUserVariables userVariables) {
        this.userVariables = userVariables;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    /**
     * Creates the variables holder on first use so callers need not set one; a later
     * setUserVariables replaces it along with any entries added before.
     */
    public void addVariable(final String key, final String value) {
        if (userVariables == null) {
            userVariables = new NUUserVariables();
        }
        userVariables.addVariable(key, value);
    }

    public String getVariable(final String key) {
        // Returns null when there is no holder or the key is empty, without touching the map.
        if(userVariables != null && !StringUtil.isEmpty(key)) {
            return userVariables.getVariables().get(key);
        }
        return null;
    }

}
