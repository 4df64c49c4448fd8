package com.dratetia.libraries.clui.adapter.item.model;

/**
 * The item of a list's footer row.
 */
public class ItemModel {
}
