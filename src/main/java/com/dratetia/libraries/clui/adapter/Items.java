package com.dratetia.libraries.clui.adapter;

import java.util.ArrayList;

/**
 * The rows of a {@link MultiTypeAdapter}: items of any registered class.
 */
public class Items extends ArrayList<Object> {
}
