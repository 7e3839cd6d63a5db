/*
 * Plain holder of one public type string for a user-data event.
 */
package com.solrato.base.model;

/**
 * An event of the user's own data ("event_my" on the bus); type says what happened.
 */
public class PersonModel {
    public String type;
}
