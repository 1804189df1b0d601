/*
 * Starts the group chat plug-in. onEnable fills config.yml with default messages and chat syntax,
 * and makes one group for each top-level key of groups.yml, in file order. It then picks the
 * default group, adds the online players to their groups and registers one listener for commands,
 * chat and joins. getGroup finds a player's group in one of two ways: the users lists in
 * groups.yml, or groupchat.group.<name> permission nodes when permImport is on. groups and
 * defaultGroup must be filled before importPlayers runs, because it reads them through getGroup.
 */
package groupchat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.plugin.java.JavaPlugin;

public class Core extends JavaPlugin {

    public config config;
    /**
     * A LinkedHashMap keeps groups.yml's order, so getGroup tests groups in that order and the
     * first match wins.
     */
    public HashMap<String, group> groups = new LinkedHashMap<String, group>();
    public HashMap<String, String> userSgroups = new HashMap<String, String>();
    public ArrayList<String> mutedGroups = new ArrayList<String>();
    public ArrayList<String> mutedPlayers = new ArrayList<String>();
    public HashMap<String, ArrayList<String>> listenPlayers = new HashMap<String, ArrayList<String>>();
    /**
     * Stays empty until a group with default set to true is read; later groups marked default do
     * not replace the first.
     */
    public String defaultGroup = "";
    public boolean permImport;

    @Override
    public void onEnable(){
        config = new config("config", this);
        config.setDefault("messages.enter.group", "&blueYou are now chatting in %grpColor%%grp%&blue.");
        config.setDefault("messages.enter.g", "&blueYou are now chatting in your group.");
        config.setDefault("messages.enter.public", "&blueYou are now chatting in public.");
        config.setDefault("use.chat.syntax", "%usrColor%%prefix%%usr%%suffix%&white: %msg%");
        config.setDefault("use.group.chat.syntax", "%grpColor%[%trgGroup%] %usrColor%%prefix%%usr%%suffix%&white: %msg%");
        config.setDefault("use.chat.private.syntax", "%usrColor%%usr%&gray whispers: %msg%");
        config.setDefault("use.chat.color", "true");
        config.setDefault("use.player.wellcome.show", "true");
        config.setDefault("use.player.wellcome.message", "&goldWelcome! Type /gc to see the chat commands.");
        config.setDefault("use.permissions.import", "false");
        config.reload();
        // Compares the value's string form, so both an unquoted YAML true and the quoted 'true'
        // turn import on.
        permImport = "true".equals(config.getString("use.permissions.import"));

        config groupsFile = new config("groups", this);
        groupsFile.reload();
        ArrayList<Object> names = groupsFile.getFuther("");
        // An empty or missing groups.yml still gives one group, named default.
        if(names.isEmpty()){
            names.add("default");
        }
        for(Object name : names){
            group g = new group(name.toString(), this);
            groups.put(g.name, g);
            if("".equals(defaultGroup) && "true".equals(g.get("default"))){
                defaultGroup = g.name;
            }
        }
        // Runs only after every group and defaultGroup exist, since getGroup and groups.get depend
        // on them.
        importPlayers(true);

        TiPerPlayerListener listener = new TiPerPlayerListener(this);
        getServer().getPluginManager().registerEvent(Event.Type.PLAYER_COMMAND_PREPROCESS, listener, Event.Priority.Normal, this);
        getServer().getPluginManager().registerEvent(Event.Type.PLAYER_CHAT, listener, Event.Priority.Normal, this);
        getServer().getPluginManager().registerEvent(Event.Type.PLAYER_JOIN, listener, Event.Priority.Normal, this);
    }

    /**
     * The group listing the player under users in groups.yml, or with permImport the online
     * player's node groupchat.group.<group>; defaultGroup when there is none.
     */
    public String getGroup(String playerName){
        Player player = getServer().getPlayer(playerName);
        for(group g : groups.values()){
            // With permImport, a player holding groupchat.group.admin gets admin, and an offline
            // player matches no group. Without it, only the users list in the file counts.
            if(permImport ? player != null && has(player, "groupchat.group." + g.name) : g.getFurther("users").contains(playerName)){
                return g.name;
            }
        }
        return defaultGroup;
    }

    public boolean has(Player player, String node){
        return player.hasPermission(node);
    }

    /**
     * Turns each & followed by a lower-case colour name, such as &red or &dark_blue, into that
     * colour's code.
     */
    public String addColor(String text){
        for(ChatColor color : ChatColor.values()){
            // Each colour name is lower-cased and replaced wherever it follows &. For example,
            // "&blueYou" becomes "§9You", and "&dark_blue" is not touched by the blue pass because
            // & stands before dark.
            text = text.replace("&" + color.name().toLowerCase(), color.toString());
        }
        return text;
    }

    /**
     * Adds each online player to the users of the player's group, the list that receives the
     * group's chat.
     */
    public void importPlayers(boolean log){
        for(Player p : getServer().getOnlinePlayers()){
            group g = groups.get(getGroup(p.getName()));
            // The check keeps repeated imports from adding a player twice.
            if(!g.users.contains(p.getName())){
                g.users.add(p.getName());
                if(log){
                    info(p.getName() + " joins the chat of group " + g.name);
                }
            }
        }
    }

    public void info(String text){
        System.out.println("[GroupChat] " + text);
    }
}
