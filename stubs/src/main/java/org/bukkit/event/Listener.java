/* Stand-in for the Bukkit server API: what PluginManager.registerEvent takes. */
package org.bukkit.event;

public interface Listener {
}
