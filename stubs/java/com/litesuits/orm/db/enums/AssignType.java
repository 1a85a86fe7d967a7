// Stand-in for LiteOrm's AssignType: a key set by the code, or given by SQLite on insert.
package com.litesuits.orm.db.enums;

public enum AssignType {
    BY_MYSELF, AUTO_INCREMENT
}
