/*
 * Holds one user's profile as plain fields that Gson can map to and from JSON, with several fields
 * using lowercase JSON keys. getIdentifier derives a single identifier from email or customer ID.
 * Custom variables are kept in a NUUserVariables container that addVariable creates on first use
 * and getVariable reads from.
 */
package com.jalrinia.android.tracker.model;

import com.google.gson.annotations.SerializedName;
import com.jalrinia.android.util.StringUtil;

/**
 * This model class represents a user.
 *
 */
public class NUUser {

    private String email;
    private String subscription;
    /**
     * Gson reads and writes this field under the JSON key "uid", not under its field name.
     */
    @SerializedName("uid")
    private String customerID;
    @SerializedName("firstname")
    private String firstName;
    @SerializedName("lastname")
    private String lastName;
    @SerializedName("birthyear")
    private String birthYear;
    private NUGender gender;
    private NUUserVariables userVariables;

    /**
     * Returns the user identifier - email or customer id.
     *
     * @return String
     */
    public String getIdentifier() {
        // The email wins only when StringUtil.isEmpty rejects it as empty. For example, email ""
        // with customerID "c1" yields "c1". When both are unset, the customer ID is returned as it
        // is, even if null.
        if (!StringUtil.isEmpty(this.email)) {
            return this.email;
        }
		/* Return Customer ID */
        return this.customerID;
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
     * Adds user defined variable.
     *
     * @param key
     *            - variable key
     * @param value
     *            - variable value
     */
    public void addVariable(String key, String value) {
        if (this.userVariables == null) {
            // Created lazily, so a user who never gets a variable keeps userVariables null. After
            // setUserVariables(null), the next add starts a fresh container.
            this.userVariables = new NUUserVariables();
        }
        this.userVariables.addVariable(key, value);
    }

    /**
     * Returns previously set user defined variable with its key.
     *
     * @param key
     *            - variable key
     * @return String - variable value
     */
    public String getVariable(String key) {
        // A key that StringUtil.isEmpty rejects returns null without a lookup. So does a user
        // whose variables were never created.
        if (this.userVariables == null || StringUtil.isEmpty(key)) {
            return null;
        }
        return this.userVariables.getVariables().get(key);
    }
}
