// Replacement for the maker's unpublished siddur library: its database tables.
package com.rustybrick.siddurlib.db;

public enum Tables {
    rb_location;

    public String tableName() {
        return name();
    }
}
