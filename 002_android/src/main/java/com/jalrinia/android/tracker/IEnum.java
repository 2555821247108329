/*
 * Gives implementers a typed getValue accessor and makes them Serializable.
 */
package com.jalrinia.android.tracker;

import java.io.Serializable;

public interface IEnum<T> extends Serializable{
    public T getValue();
}
