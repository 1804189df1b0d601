/* Stand-in for the Bukkit server API: an event, with the types and the priority the plug-in registers with. */
package org.bukkit.event;

public abstract class Event {

    public enum Type { PLAYER_JOIN, PLAYER_CHAT, PLAYER_COMMAND_PREPROCESS }

    public enum Priority { Normal }

    private Type type;

    protected Event(Type type){
        this.type = type;
    }

    public Type getType(){
        return type;
    }
}
