package com.brimevex.mall.entity;

/**
 * Answer of the one-tap passport auth: the ticket to log in with.
 */
public class LoginTicketEntity {
    public String ticket;
}
