/* Stand-in for the Bukkit server API: a player typed a chat line. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Bukkit's chat event also carries a format and recipients; this stub has neither.
 */
public class PlayerChatEvent extends Event {

    private Player player;
    private String message;
    private boolean cancelled;

    public PlayerChatEvent(Player player, String message){
        this(Type.PLAYER_CHAT, player, message);
    }

    protected PlayerChatEvent(Type type, Player player, String message){
        super(type);
        this.player = player;
        this.message = message;
    }

    public Player getPlayer(){
        return player;
    }

    public String getMessage(){
        return message;
    }

    public void setCancelled(boolean cancelled){
        this.cancelled = cancelled;
    }

    public boolean isCancelled(){
        return cancelled;
    }
}
