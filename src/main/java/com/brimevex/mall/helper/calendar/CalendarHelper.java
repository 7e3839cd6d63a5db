/*
 * Adds events to the device calendar through the CalendarContract provider and removes them by id.
 * addEvent first looks for any visible calendar and creates the app's own local calendar when none
 * is found. It then inserts the event in the device's default time zone and adds an alert reminder
 * at zero minutes before the start. Failures never throw to the caller: addEvent returns -1 and
 * deleteEvent returns -2.
 */
package com.brimevex.mall.helper.calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * Writes events (with an alert at their start) into the system calendar and deletes them; needs
 * the calendar permissions. Without a visible calendar a local one of the app is created.
 */
public class CalendarHelper {

    /**
     * Account name and owner of the calendar that createCalendar makes; it is also passed in the
     * sync-adapter URI, whose account must match the new row's account.
     */
    private static final String ACCOUNT_NAME = "shoppingcat";
    private static final String CALENDAR_NAME = "购物猫猫";

    /**
     * Returns the id of the new event, or -1 when it could not be written.
     */
    public static long addEvent(Context context, CalendarEvent event) {
        try {
            long calendarId = findCalendar(context);
            // Any negative id means no visible calendar was found, so one is created.
            if (calendarId < 0) {
                calendarId = createCalendar(context);
            }
            // The create can also fail with a null insert result, which leaves -1 and no event
            // written.
            if (calendarId < 0) {
                return -1;
            }
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            values.put(CalendarContract.Events.TITLE, event.title);
            values.put(CalendarContract.Events.DESCRIPTION, event.description);
            values.put(CalendarContract.Events.DTSTART, event.startMillis);
            values.put(CalendarContract.Events.DTEND, event.endMillis);
            values.put(CalendarContract.Events.HAS_ALARM, 1);
            // The provider needs a time zone for timed events, so the device's current zone is
            // used; DTSTART and DTEND stay absolute UTC milliseconds.
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
            if (uri == null) {
                return -1;
            }
            // The new row's id is the last path segment of the returned URI, e.g. .../events/42
            // gives 42.
            long eventId = ContentUris.parseId(uri);

            ContentValues reminder = new ContentValues();
            reminder.put(CalendarContract.Reminders.EVENT_ID, eventId);
            // Zero minutes puts the alert at the event's start; the result of this insert is not
            // checked, so the event id is returned even when no reminder was written.
            reminder.put(CalendarContract.Reminders.MINUTES, 0);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
            return eventId;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns the number of events deleted, or -2 when the calendar could not be written.
     */
    public static int deleteEvent(Context context, long eventId) {
        try {
            // Deletes by row id and returns the provider's row count, so 0 means no event had that
            // id.
            return context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                    CalendarContract.Events._ID + " = ?", new String[]{String.valueOf(eventId)});
        } catch (Exception e) {
            // -2 keeps a failure apart from 0, which means nothing matched.
            e.printStackTrace();
            return -2;
        }
    }

    private static long findCalendar(Context context) {
        // Asks only for visible calendars and takes the first row the provider returns, whatever
        // its account; no sort order is requested.
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.VISIBLE + " = ?", new String[]{"1"}, null);
        // The provider may return a null cursor; that is treated as no calendar.
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            // Closed in finally so the cursor is released even if reading it throws.
            cursor.close();
        }
    }

    private static long createCalendar(Context context) {
        // Builds a local, visible calendar with owner access that syncs events and is named by
        // CALENDAR_NAME.
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, CALENDAR_NAME);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // A local calendar is written as its sync adapter.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        ContentResolver resolver = context.getContentResolver();
        Uri result = resolver.insert(uri, values);
        return result == null ? -1 : ContentUris.parseId(result);
    }
}
