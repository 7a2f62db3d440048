package com.mivino.applibrary.api.entities;

/**
 * A mesh link as MapView draws it: the rate and colour of each direction; a null rate means that
 * direction is not drawn.
 */
public class Link {
    private final Long outgoingTxpr;
    private final Long incomingTxpr;
    private final int outgoingLinkColor;
    private final int incomingLinkColor;

    public Link(Long outgoingTxpr, Long incomingTxpr, int outgoingLinkColor, int incomingLinkColor) {
        this.outgoingTxpr = outgoingTxpr;
        this.incomingTxpr = incomingTxpr;
        this.outgoingLinkColor = outgoingLinkColor;
        this.incomingLinkColor = incomingLinkColor;
    }

    public Long getOutgoingTxpr() {
        return outgoingTxpr;
    }

    public Long getIncomingTxpr() {
        return incomingTxpr;
    }

    public int getOutgoingLinkColor() {
        return outgoingLinkColor;
    }

    public int getIncomingLinkColor() {
        return incomingLinkColor;
    }
}
