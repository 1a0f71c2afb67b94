/*
 * Serializable flag for showing an event, plus its prize. The constructor creates an empty Prize,
 * so prize starts non-null.
 */
package com.dalritix.dalritix.util.network.model;

import java.io.Serializable;

public class EventRaffle implements Serializable {
    private static final long serialVersionUID = 3415280522578866499L;

    public boolean showEvent = false;
    public Prize prize;

    public EventRaffle(){
        prize = new Prize();
    }


}
