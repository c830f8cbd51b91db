package com.ixvetec.view;

/**
 * Base of the holders that ViewAdapter subclasses fill with a row's child views, so a reused row
 * needs no new lookups.
 */
public class BaseViewHolder<T> {
}
