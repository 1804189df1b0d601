/*
 * Stand-in for the Bukkit server API: a console server. It loads the plug-in that plugin.yml names
 * and plays the lines typed on standard input: "join NAME [PERMISSION...]", "quit NAME" and
 * "NAME TEXT".
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private ArrayList<Player> online = new ArrayList<Player>();
    private PluginManager pluginManager = new PluginManager();

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        server.load(new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for(String line = in.readLine(); line != null; line = in.readLine()){
            server.play(line);
        }
    }

    /** Creates the class named by plugin.yml's main, with the data folder plugins/<name>/, and enables it. */
    public void load(File pluginsFolder) throws Exception {
        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.get("main").toString()).getDeclaredConstructor().newInstance();
        plugin.initialize(this, new File(pluginsFolder, description.get("name").toString()));
        plugin.onEnable();
    }

    public void play(String line){
        String[] words = line.trim().split(" ");
        String[] said = line.trim().split(" ", 2);
        Player player = getPlayer(words[0]);
        if(words.length >= 2 && "join".equals(words[0])){
            Player joined = new Player(words[1], Arrays.asList(words).subList(2, words.length));
            online.add(joined);
            pluginManager.callEvent(new PlayerJoinEvent(joined));
        } else if(words.length == 2 && "quit".equals(words[0])){
            // Only drops the player; unlike Bukkit, no quit event is fired.
            online.remove(getPlayer(words[1]));
        } else if(player != null && said.length == 2 && said[1].startsWith("/")){
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, said[1]);
            pluginManager.callEvent(event);
            if(!event.isCancelled()){
                player.sendMessage("Unknown command.");
            }
        } else if(player != null && said.length == 2){
            // Unlike Bukkit, an uncancelled chat event is not broadcast, so players receive only
            // what the plug-in sends.
            pluginManager.callEvent(new PlayerChatEvent(player, said[1]));
        } else if(!line.isBlank()){
            System.out.println("Type: join NAME [PERMISSION...], quit NAME, or NAME TEXT for an online NAME");
        }
    }

    public Player[] getOnlinePlayers(){
        return online.toArray(new Player[0]);
    }

    public Player getPlayer(String name){
        for(Player p : online){
            if(p.getName().equals(name)){
                return p;
            }
        }
        return null;
    }

    public PluginManager getPluginManager(){
        return pluginManager;
    }
}
