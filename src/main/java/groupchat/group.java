/*
 * Wraps one named chat group whose settings live under the group's name in the "groups" config,
 * together with the users who listen to it and the names excluded from its broadcasts. The
 * constructor writes defaults, reloads, then reads the level once into lvl. sendMessage delivers
 * group chat to listening users, while broadcastMessage carries a member's public chat to everyone
 * else. Both send nothing while the group is in core.mutedGroups.
 */
package groupchat;

import java.util.ArrayList;

import org.bukkit.entity.Player;

public class group {

    private config config;
    public String name;
    private Core core;
    public int lvl;
    public ArrayList<String> users = new ArrayList<String>();
    public ArrayList<String> noListeners = new ArrayList<String>();
    
    public void reload(){
        config.reload();
    }
    
    group(String name,Core core){
        this.core = core;
        this.name = name;
        config = new config("groups",core);        
        newGroup(name);
        reload();
        // Integer.parseInt throws NumberFormatException if the stored level is not a whole number.
        lvl = Integer.parseInt(get("level").toString());
    }
    
    public Object get(String path){
        // Missing keys give an empty string rather than null, so callers can call toString on the
        // result.
        if(config.getString(name + "." + path) == null){
            return "";
        } else {
            return config.getString(name + "." + path);
        }
    }
    
    public void set(String path, Object value){
        config.set(name + "." + path, value);
        // Every set is saved immediately.
        config.save();
    }
    
    public ArrayList<Object> getFurther(String path){
        return config.getFuther(name + "." + path);
    }
    
    public void newGroup(String name){
        // The new group is marked default: true only while core.defaultGroup is empty.
        if("".equals(core.defaultGroup)){
            config.setDefault(name + ".default", "true");
        }
        config.setDefault(name + ".level", "1");
        
        config.setDefault(name + ".general.prefix", "");
        config.setDefault(name + ".general.suffix", "");
        config.setDefault(name + ".general.color", "gray");

    }
        
    public void sendMessage(String msg){
        if(!core.mutedGroups.contains(this.name)){
            for(Player p : core.getServer().getOnlinePlayers()){
                for(String s : users){
                    core.info(s);
                }
                if(users.contains(p.getName())){
                    p.sendMessage(msg);
                }
            }
        }
    }
    
    public void broadcastMessage(String msg,Player player){
        if(!core.mutedGroups.contains(this.name)){
        for(Player p : core.getServer().getOnlinePlayers()){
            if(!noListeners.contains(p.getName())){
                if(core.listenPlayers.containsKey(p.getName())){
                    if(!core.listenPlayers.get(p.getName()).contains(player.getName())){
                        p.sendMessage(msg);
                    }
                } else {
                    p.sendMessage(msg);
                }
            }
        }
        }
    }
}
