/* Stand-in for the Bukkit server API: hands each event to the listeners registered for its type. */
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.EnumMap;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private EnumMap<Event.Type, ArrayList<Listener>> listeners = new EnumMap<Event.Type, ArrayList<Listener>>(Event.Type.class);

    /**
     * Priority and plugin are ignored, so listeners run in registration order, unlike Bukkit,
     * which orders them by priority.
     */
    public void registerEvent(Event.Type type, Listener listener, Event.Priority priority, JavaPlugin plugin){
        listeners.computeIfAbsent(type, t -> new ArrayList<Listener>()).add(listener);
    }

    public void callEvent(Event event){
        for(Listener listener : listeners.getOrDefault(event.getType(), new ArrayList<Listener>())){
            PlayerListener handler = (PlayerListener) listener;
            if(event instanceof PlayerCommandPreprocessEvent){
                handler.onPlayerCommandPreprocess((PlayerCommandPreprocessEvent) event);
            } else if(event instanceof PlayerChatEvent){
                handler.onPlayerChat((PlayerChatEvent) event);
            } else {
                handler.onPlayerJoin((PlayerJoinEvent) event);
            }
        }
    }
}
