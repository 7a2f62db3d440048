package com.mivino.applibrary.api.events;

/**
 * A warning dialog is shown.
 */
public class WarningEvent {
}
