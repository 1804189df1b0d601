/* Stand-in for the Bukkit server API: the base of a plug-in's main class. */
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;

public class JavaPlugin {

    private Server server;
    private File dataFolder;

    public void initialize(Server server, File dataFolder){
        this.server = server;
        this.dataFolder = dataFolder;
    }

    public Server getServer(){
        return server;
    }

    public File getDataFolder(){
        return dataFolder;
    }

    public void onEnable(){
    }
}
