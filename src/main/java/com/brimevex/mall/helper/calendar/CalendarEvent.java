/*
 * A plain holder of one event's title, description and start and end times, read by
 * CalendarHelper.addEvent.
 */
package com.brimevex.mall.helper.calendar;

/**
 * An event for the system calendar, times in milliseconds.
 */
public class CalendarEvent {
    public long startMillis;
    public long endMillis;
    public String title;
    public String description;
}
