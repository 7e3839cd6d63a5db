package com.brimevex.mall.business.common.controller;

/**
 * What the waterfall's goods cards are told.
 */
public class StaggeredGridItemController {

    /** The list's page went out of sight or came back: cards close their open "not interested" layer. */
    public static class HideEvent {
    }
}
