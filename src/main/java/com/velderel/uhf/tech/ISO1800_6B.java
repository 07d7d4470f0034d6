package com.velderel.uhf.tech;

import com.velderel.uhf.IUhfAdapter;

/**
 * ISO 18000-6B tag operations on the reader's adapter. UhfManager hands it out; the app calls no
 * 6B operation.
 */
public class ISO1800_6B {
    private final IUhfAdapter mAdapter;

    public ISO1800_6B(IUhfAdapter adapter) {
        this.mAdapter = adapter;
    }
}
