// Stand-in for LiteOrm's QueryBuilder: the rows of an entity's table that meet a where clause.
package com.litesuits.orm.db.assit;

public class QueryBuilder<T> {

    final Class<T> claxx;
    String where;
    Object[] whereArgs;

    public QueryBuilder(Class<T> claxx) {
        this.claxx = claxx;
    }

    public static <T> QueryBuilder<T> create(Class<T> claxx) {
        return new QueryBuilder<T>(claxx);
    }

    /** A where clause with ? for each argument, e.g. "examId=? AND userId=?". */
    public QueryBuilder<T> where(String where, Object... whereArgs) {
        this.where = where;
        this.whereArgs = whereArgs;
        return this;
    }

    public Class<T> getQueryClass() {
        return claxx;
    }

    public String getWhere() {
        return where;
    }

    public Object[] getWhereArgs() {
        return whereArgs;
    }
}
