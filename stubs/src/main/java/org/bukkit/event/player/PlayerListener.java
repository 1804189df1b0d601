/* Stand-in for the Bukkit server API: the player event handlers, each doing nothing until overridden. */
package org.bukkit.event.player;

import org.bukkit.event.Listener;

public class PlayerListener implements Listener {

    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event){
    }

    public void onPlayerChat(PlayerChatEvent event){
    }

    public void onPlayerJoin(PlayerJoinEvent event){
    }
}
