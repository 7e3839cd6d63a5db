// Stand-in for the Brinotia IM SDK (com.brinotia.im.bean): posted on EventBus when the IM unread counts change;
// subscribers read the total from BrinotiaIMManager.getUnreadCount().
package com.brinotia.im.bean;

public class UpdateUnreadCount {
}
