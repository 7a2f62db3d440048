package com.mivino.applibrary.util;

/**
 * The side of the two-unit map a link is drawn on; MapView switches on the ordinal.
 */
public enum Direction {
    TOPtoBOTTOM,
    BOTTOMtoTOP
}
