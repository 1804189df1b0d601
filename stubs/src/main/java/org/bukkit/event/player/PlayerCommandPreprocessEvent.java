/* Stand-in for the Bukkit server API: a player typed a line starting with a slash. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerCommandPreprocessEvent extends PlayerChatEvent {

    public PlayerCommandPreprocessEvent(Player player, String message){
        super(Type.PLAYER_COMMAND_PREPROCESS, player, message);
    }
}
