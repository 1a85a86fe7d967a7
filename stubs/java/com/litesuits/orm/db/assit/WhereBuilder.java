// Stand-in for LiteOrm's WhereBuilder: which rows of an entity's table a delete takes.
package com.litesuits.orm.db.assit;

public class WhereBuilder {

    final Class<?> claxx;
    String where;
    Object[] whereArgs;

    public WhereBuilder(Class<?> claxx) {
        this.claxx = claxx;
    }

    public static WhereBuilder create(Class<?> claxx) {
        return new WhereBuilder(claxx);
    }

    /** A where clause with ? for each argument, e.g. "examId=? AND userId=?". */
    public WhereBuilder where(String where, Object... whereArgs) {
        this.where = where;
        this.whereArgs = whereArgs;
        return this;
    }

    public Class<?> getTableClass() {
        return claxx;
    }

    public String getWhere() {
        return where;
    }

    public Object[] getWhereArgs() {
        return whereArgs;
    }
}
