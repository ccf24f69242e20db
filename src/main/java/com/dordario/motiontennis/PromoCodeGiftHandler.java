/*
 * Abstract contract for crediting gift tickets and lives to the player.
 */
package com.dordario.motiontennis;

public abstract class PromoCodeGiftHandler
{  
    public abstract void incrementTicket();
    
    public abstract void incrementLife();
}
