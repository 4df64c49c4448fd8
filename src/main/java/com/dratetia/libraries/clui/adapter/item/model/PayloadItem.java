package com.dratetia.libraries.clui.adapter.item.model;

/**
 * The item of a list's header row.
 */
public class PayloadItem {
}
