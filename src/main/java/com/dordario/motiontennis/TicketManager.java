/*
 * Keeps the player's ticket balance in a lazily created singleton, whose count is read from
 * SharedPreferencesHelper under ONLINE_MODE_TICKETS at construction. Every successful earn or
 * deplete ends in saveAvailableTicketsToMemory, which writes the new count, reports it to
 * MixPanelWrapper and then calls each registered TicketUpdateListener. A depletion is checked
 * first and refused, with an error toast, when it would take the balance below zero. Earning has
 * no upper limit.
 */
package com.dordario.motiontennis;

import android.widget.Toast;

import com.dordario.strings.SharedPreferencesHelper;

import java.util.ArrayList;

public class TicketManager {

    /**
     * In-memory copy of the stored count; it becomes STARTING_TICKET_VALUE (0) when nothing has
     * been saved yet.
     */
    private int availableTickets = 0;
    private static TicketManager ticketManager = null;
    private final int STARTING_TICKET_VALUE = 0;
    private final String ONLINE_MODE_TICKETS = "ONLINE_MODE_TICKETS";

    private TicketManager() {
        loadAvailableTicketsFromMemory();
    }

    //////////////////////////////////////////
    //////////////SINGLETON METHODS //////////
    //////////////////////////////////////////

    public static TicketManager getInstance() {
        // Created on the first call, which is also when the stored balance is read.
        if (ticketManager == null) {
            ticketManager = new TicketManager();
        }
        return ticketManager;
    }


    //////////////////////////////////////////////
    //TICKET UPDATE LISTENER (DELEGATE)
    //////////////////////////////////////////////

    ArrayList<TicketUpdateListener> ticketUpdateListeners = new ArrayList<TicketUpdateListener>();

    /**
     * Called with no arguments after each save, so a listener must call getAvailableTickets() to
     * get the new count.
     */
    public interface TicketUpdateListener {
        public void updateTickets();
    }

    /**
     * There is no duplicate check: a listener registered twice is notified twice, and each
     * remove() call drops one entry.
     */
    public void registerTicketUpdateListener(TicketUpdateListener ticketUpdateListener) {
        this.ticketUpdateListeners.add(ticketUpdateListener);
    }

    public void unregisterTicketUpdateListener(TicketUpdateListener ticketUpdateListener) {
        this.ticketUpdateListeners.remove(ticketUpdateListener);
    }


    //////////////////////////////////////////////
    //CRUD methods////////////////////////////////
    //////////////////////////////////////////////


    public void ticketsEarned(TicketConstants ticketTypeEarned) {
        this.availableTickets += ticketTypeEarned.getValue();
        saveAvailableTicketsToMemory();
    }
    
    /**
     * The amount is added exactly as given, with no sign or overflow check, and then saved.
     */
    public void ticketsEarned(int numberOfTicketsEarned) {
        this.availableTickets += numberOfTicketsEarned;
        saveAvailableTicketsToMemory();
    }

    /**
     * Example: with 3 tickets, DEPLETE_TICKETS_SELECT_DIFFICULTY (2) leaves 1 and is saved.
     * DEPLETE_TICKETS_EXTRA_10_SECONDS (9) would leave -6, so the balance stays unchanged and only
     * the toast shows. The amount spent is reported to MixPanel before the save, and reaching zero
     * also tracks exhaustion.
     */
    public void depleteTickets(TicketConstants ticketTypeDepleted) {
        if (canDepleteTickets(ticketTypeDepleted)) {
            this.availableTickets -= ticketTypeDepleted.getValue();
            MixPanelWrapper.incrementOnlineTicketSpentCountToUserProperties(ticketTypeDepleted.getValue());
            if (availableTickets <= 0) {
                MixPanelWrapper.trackTicketExhausted();
            }
            saveAvailableTicketsToMemory();
        } else {
            Toast.makeText(ApplicationHooks.getContext(), "ERROR: Can't deplete Tickets", Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Same flow as the TicketConstants overload, using a raw count.
     */
    public void depleteTickets(int numberOfTicketsToDeplete) {
        if (canDepleteTickets(numberOfTicketsToDeplete)) {
            this.availableTickets -= numberOfTicketsToDeplete;
            MixPanelWrapper.incrementOnlineTicketSpentCountToUserProperties(numberOfTicketsToDeplete);
            if (availableTickets <= 0) {
                MixPanelWrapper.trackTicketExhausted();
            }
            saveAvailableTicketsToMemory();
        } else {
            Toast.makeText(ApplicationHooks.getContext(), "ERROR: Can't deplete Tickets", Toast.LENGTH_LONG).show();
        }
    }

    public int getAvailableTickets() {
        return availableTickets;
    }

    public int getStartingValueForTickets() {
        return STARTING_TICKET_VALUE;
    }


    //////////////////////////////////////////////
    //EARN/DEPLETE CHECK (return type) methods////
    //////////////////////////////////////////////

    public boolean canEarnTickets(TicketConstants ticketTypeEarned) {
        // Earning is never refused, whatever the ticket type.
        return true;
    }

    public boolean canDepleteTickets(TicketConstants ticketTypeDepleted) {
        // Spending the exact balance is allowed: 2 tickets minus 2 gives 0, which passes.
        int afterDepletingTicket = availableTickets - ticketTypeDepleted.getValue();
        if ((afterDepletingTicket) >= 0) {
            return true;
        } else {
            return false;
        }
    }
    
    public boolean canDepleteTickets(int numberOfTicketsToDeplete) {
        int afterDepletingTicket = availableTickets - numberOfTicketsToDeplete;
        if ((afterDepletingTicket) >= 0) {
            return true;
        } else {
            return false;
        }
    }

    ///////////////////////////////////////////////
    ///OTHER INTERNAL UTILITY METHODS//////////////
    ///////////////////////////////////////////////

    private void loadAvailableTicketsFromMemory() {
        // STARTING_TICKET_VALUE is the fallback used when no value has been saved yet.
        int temp = SharedPreferencesHelper.getInt(ONLINE_MODE_TICKETS, STARTING_TICKET_VALUE);
        availableTickets = temp;
    }

    private void saveAvailableTicketsToMemory() {
        SharedPreferencesHelper.setInt(ONLINE_MODE_TICKETS, this.availableTickets);
        MixPanelWrapper.registerOnlineCurrentTicketsToUserProperties(this.availableTickets);
        // Listeners are notified last, after the stored value and the MixPanel property have been
        // updated.
        onAvailableTicketsUpdate();
    }

    private void onAvailableTicketsUpdate() {
        for (TicketUpdateListener l : ticketUpdateListeners) {
            l.updateTickets();
        }
    }

}
