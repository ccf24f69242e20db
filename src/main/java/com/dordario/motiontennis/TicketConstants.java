/*
 * Maps each ticket action to a ticket count, read through getValue(). Depletion entries are
 * amounts spent, addition and purchase entries are amounts added, and TICKETS_REQUIRED_PER_LIFE is
 * a per-life cost.
 */
package com.dordario.motiontennis;

public enum TicketConstants {
    //depletion
    DEPLETE_TICKETS_SELECT_DIFFICULTY(2),
    DEPLETE_TICKETS_REMATCH_ENTIRE_MATCH(5),
    DEPLETE_TICKETS_REMATCH_PARTIAL_MATCH(1),
    DEPLETE_TICKETS_EXTRA_10_SECONDS(9),
    //addition
    ADD_TICKETS_SPECIAL_MATCH(20),
    //in app purchases
    ADD_TICKETS_IN_APP_PURCHASE_1(10),
    ADD_TICKETS_IN_APP_PURCHASE_2(50),
    ADD_TICKETS_IN_APP_PURCHASE_3(125),
    ADD_TICKETS_IN_APP_PURCHASE_4(300),
    TICKETS_REQUIRED_PER_LIFE(3);

    private int value;
    TicketConstants(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
