/* Stand-in for the Bukkit server API: an online player holding the permission nodes given at join. */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

public class Player {

    private String name;
    private List<String> permissions;
    /** Every message this player was sent, in order. */
    public ArrayList<String> received = new ArrayList<String>();

    public Player(String name, List<String> permissions){
        this.name = name;
        this.permissions = permissions;
    }

    public String getName(){
        return name;
    }

    public String getDisplayName(){
        return name;
    }

    public void sendMessage(String message){
        received.add(message);
        System.out.println("[to " + name + "] " + message);
    }

    public boolean hasPermission(String node){
        return permissions.contains(node);
    }
}
