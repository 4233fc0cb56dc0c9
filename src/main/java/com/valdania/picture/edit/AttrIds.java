/*
 * Holds a fixed table of three attribute resource IDs as plain integers.
 */
package com.valdania.picture.edit;

public final class AttrIds {
    public final static int[] attrIds = {2130903457, 2130903458, 2130903647};
}
