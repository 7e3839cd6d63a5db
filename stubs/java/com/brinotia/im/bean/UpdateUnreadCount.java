// Stand-in for the Brinotia IM SDK (com.brinotia.im.bean): posted on EventBus when the unread count of the user's
// threads may have changed; BrinotiaIMManager.getUnreadCount() gives the count.
package com.brinotia.im.bean;

public class UpdateUnreadCount {
}
