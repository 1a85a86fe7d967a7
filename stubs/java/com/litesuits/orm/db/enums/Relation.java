// Stand-in for LiteOrm's Relation: how a @Mapping field relates to its entity (one to one only here).
package com.litesuits.orm.db.enums;

public enum Relation {
    OneToOne
}
