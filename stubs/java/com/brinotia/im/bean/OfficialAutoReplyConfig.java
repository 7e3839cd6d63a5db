// Stand-in for the Brinotia IM SDK (com.brinotia.im.bean): the official customer service's auto-reply card: a title and common questions.
package com.brinotia.im.bean;

import java.util.List;

public class OfficialAutoReplyConfig {
    public String title;
    public List<String> questions;
}
