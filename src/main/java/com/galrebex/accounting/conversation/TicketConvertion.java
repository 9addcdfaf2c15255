/*
 * Pairs a ticket id string with a convertion string through package-visible fields and public
 * getters and setters.
 */
package com.galrebex.accounting.conversation;

public class TicketConvertion {

    String ticketId;
    String convertion;

    public void setTicketId(String ticketId){
        this.ticketId = ticketId;
    }
    public String getTicketId(){
        return ticketId;
    }

    public void setConvertion(String convertion){
        this.convertion = convertion;
    }
    public String getConvertion(){
        return convertion;
    }

}
