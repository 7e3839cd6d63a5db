// Stand-in for the maker's event-tracking library (com.report): the lifecycle events of a report page.
package com.report;

public enum MTActivityEvent {
    CREATE, START, RESUME, PAUSE, STOP, DESTROY
}
