/*
 * Handles a chat plugin's slash commands and ordinary chat for each player, sending messages
 * either to public chat or to a chosen group. onPlayerCommandPreprocess parses the command text
 * and updates shared state on core: each player's current chat target in userSgroups, mutedGroups,
 * mutedPlayers, listenPlayers and the group user lists. It cancels each command it recognises.
 * onPlayerChat then reads that state, cancels every chat event and re-sends the text itself
 * through sendMsg, which formats it with SyntaxinateMsg and hands it to a group object for
 * delivery. onPlayerJoin resets a joining player to public chat, so their chat target is set
 * before their first message.
 */
package groupchat;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerListener;

public class TiPerPlayerListener extends PlayerListener {

    private Core core;
    /**
     * Maps a whisper recipient's name to the name of the last player who whispered to them; /w
     * fills it and /r removes the entry once the reply reaches an online player, so each whisper
     * allows one reply.
     */
    private HashMap<String, String> reply = new HashMap<String,String>();
    
    public TiPerPlayerListener(Core core){
        this.core = core;
    }

    @Override
    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event){
        // Splits on single spaces, trims each token and drops slashes from the first token, e.g.
        // "/w Steve hi there" gives [w, Steve, hi, there] and count 4.
        ArrayList<String> ar = new ArrayList<String>();
        for (String s : event.getMessage().split(" ")) {
            ar.add(s.trim());
        }
        ar.set(0, ar.get(0).replace("/", ""));

        int count = ar.size();
        // pMsg rejoins every token from index 2 on with single spaces and is the message body for
        // /w; for the example above it becomes "hi there".
        String pMsg = "";
        int ci = 0;
        for(String s : ar){
            if(ci >= 2){
                pMsg += (pMsg.isEmpty() ? "" : " ") + s;
            }
            ci++;
        }
        // Commands not matched below, and the guarded ones given without an argument, leave the
        // event uncancelled, so the server handles them as usual.
        if(count >= 2 && "enter".equals(ar.get(0))){
            if(core.groups.containsKey(ar.get(1))){
                // Entering needs both a target group level no higher than the sender's own group
                // level and the permission groupchat.enter.<name>; e.g. a level 2 member may enter
                // level 1 or 2 groups but not level 3.
                if(core.groups.get(ar.get(1)).lvl <= core.groups.get(core.getGroup(event.getPlayer().getName())).lvl && core.has(event.getPlayer(), "groupchat.enter." + ar.get(1))){
                    String msg = core.config.getString("messages.enter.group");
                    msg = msg.replace("%grp%",ar.get(1));
                    msg = msg.replace("%grpColor%","&" + core.groups.get(ar.get(1)).get("general.color").toString());
                    msg = core.addColor(msg);
                    msg = core.addColor(msg);
                    event.getPlayer().sendMessage(msg);
                    // Records the group as this player's chat target; onPlayerChat later sends
                    // their messages there.
                    core.userSgroups.put(event.getPlayer().getName(), ar.get(1));
                } else {
                    event.getPlayer().sendMessage(core.addColor("&redYou dont have permissions to enter this chat."));
                }
            } else {
                event.getPlayer().sendMessage(core.addColor("&yellowThat group does not exsist!"));
            }
            event.setCancelled(true);
        } else if("g".equals(ar.get(0))){
            if(core.has(event.getPlayer(), "groupchat.g")){
                // /g sets the target to the player's own group as reported by core.getGroup.
                core.userSgroups.put(event.getPlayer().getName(), core.getGroup(event.getPlayer().getName()));
                event.getPlayer().sendMessage(core.addColor(core.config.getString("messages.enter.g")));
            } else {
                event.getPlayer().sendMessage(core.addColor("&redYou dont have permission to do that!"));
            }
            event.setCancelled(true);
        } else if("p".equals(ar.get(0))){
            // The value "none" marks public chat; sendMsg and SyntaxinateMsg both test for it.
            core.userSgroups.put(event.getPlayer().getName(), "none");
            event.getPlayer().sendMessage(core.addColor(core.config.getString("messages.enter.public")));
            event.setCancelled(true);
        } else if("w".equals(ar.get(0))){
            if(core.has(event.getPlayer(), "groupchat.w")){
                if(count < 3){
                    event.getPlayer().sendMessage(core.addColor("&redError: Not enough arguments, styntax: /w [player] [message]"));
                } else if(count >= 3) {
                    // Every online player whose name exactly matches the argument gets the
                    // whisper, formatted with the private syntax and no target group.
                    for(Player p : core.getServer().getOnlinePlayers()){
                        if(p.getName() == null ? ar.get(1) == null : p.getName().equals(ar.get(1))){
                            p.sendMessage(SyntaxinateMsg(core.config.getString("use.chat.private.syntax"),pMsg, "none",event.getPlayer()));
                            // Lets the recipient answer with /r without naming the sender.
                            reply.put(p.getName(),event.getPlayer().getName());
                        }
                    }
                }
            } else {
                event.getPlayer().sendMessage(core.addColor("&redYou dont have permission to do that!"));
            }
            event.setCancelled(true);
        } else if("r".equals(ar.get(0))){
            if(core.has(event.getPlayer(), "groupchat.r")){
            // The reply target is whoever last whispered this player; without an entry there is no
            // one to answer.
            if(reply.containsKey(event.getPlayer().getName())){ 
                if(count >= 2){
                    for(Player p : core.getServer().getOnlinePlayers()){
                        if(p.getName().equals(reply.get(event.getPlayer().getName()))){                            
                            // /r has no name argument, so the body is rebuilt from index 1 on,
                            // e.g. "/r ok thanks" yields "ok thanks".
                            pMsg = "";
                            ci = 0;
                            for(String s : ar){
                                if(ci >= 1){
                                    pMsg += (pMsg.isEmpty() ? "" : " ") + s;
                                }
                                ci++;
                            }
                            p.sendMessage(SyntaxinateMsg(core.config.getString("use.chat.private.syntax"),pMsg, "none",event.getPlayer()));
                            // Removing the entry means a second /r fails until the other player
                            // whispers again.
                            reply.remove(event.getPlayer().getName());
                        }                        
                    }     
                } else {
                    event.getPlayer().sendMessage(core.addColor("&redThere isnt enough arguments, syntax: /r [message]"));
                }
            } else {
                event.getPlayer().sendMessage(core.addColor("&redThere is no one to reply to!"));
            }
            } else {
                event.getPlayer().sendMessage(core.addColor("&redYou dont have permission to do that!"));
            }
            event.setCancelled(true);
        } else if("gc".equals(ar.get(0))){
            // /gc only prints help text and changes no state.
            event.getPlayer().sendMessage(core.addColor("&gold---Avilable commands---"));
            event.getPlayer().sendMessage(core.addColor("&blue---Group commands---"));            
            event.getPlayer().sendMessage(core.addColor("&green/g - To enter your group chat"));
            event.getPlayer().sendMessage(core.addColor("&green/enter <groupname> - Enter specified groupchat"));
            event.getPlayer().sendMessage(core.addColor("&green/p - This will get you back to the general chat"));
            event.getPlayer().sendMessage(core.addColor("&blue---Chat commands---"));
            event.getPlayer().sendMessage(core.addColor("&green/w <name> <message> - Whisper to specified player"));
            event.getPlayer().sendMessage(core.addColor("&green/r <message> - repley to a whipser"));
            event.getPlayer().sendMessage(core.addColor("&blue---Golbal Chat commands---"));
            event.getPlayer().sendMessage(core.addColor("&green/gmute <groupname> - will toggle mute-state of group"));
            event.getPlayer().sendMessage(core.addColor("&green/pmute <player> - will toggle mute-state of player"));
            event.getPlayer().sendMessage(core.addColor("&blue---Private Chat commands---"));
            event.getPlayer().sendMessage(core.addColor("&green/glisten <groupname> - will toggle YOUR listen-state of a group"));
            event.getPlayer().sendMessage(core.addColor("&green/plisten <player> - will toggle YOUR listen-state of a player"));
            
            
            event.setCancelled(true);
        } else if("gmute".equals(ar.get(0)) && count >= 2){                  
            if(core.groups.containsKey(ar.get(1))){
                // Muting needs the target group's level to be at most the sender's group level,
                // as with /enter and /glisten.
                if(core.groups.get(ar.get(1)).lvl <= core.groups.get(core.getGroup(event.getPlayer().getName())).lvl){
                    if(core.has(event.getPlayer(), "groupchat.gmute")){
                        // Toggles the group's place in core.mutedGroups; group.sendMessage and
                        // group.broadcastMessage deliver nothing while their group is listed.
                        if(core.mutedGroups.contains(ar.get(1))){
                            core.mutedGroups.remove(ar.get(1));
                        } else {
                            core.mutedGroups.add(ar.get(1));
                        }
                        if(core.mutedGroups.contains(ar.get(1))){
                            event.getPlayer().sendMessage(core.addColor("&blueGroup " + ar.get(1) + " are now muted!"));
                        } else {
                            event.getPlayer().sendMessage(core.addColor("&blueGroup " + ar.get(1) + " are now unmuted!"));
                        }
                    } else {
                        event.getPlayer().sendMessage(core.addColor("&redYou don't have permission to do that!"));
                    }
                } else {
                    event.getPlayer().sendMessage(core.addColor("&redYou are to low level to do that!"));
                }
            } else {
                event.getPlayer().sendMessage(core.addColor("&redThat group doesn't exsist!"));
            }
            event.setCancelled(true);
        } else if("pmute".equals(ar.get(0)) && count >= 2){
            // The argument here is a player name; the check only asks whether core.getGroup maps
            // that player to a known group.
            if(core.groups.containsKey(core.getGroup(ar.get(1)))){
                if(core.has(event.getPlayer(), "groupchat.pmute")){                    
                    // Toggles the player in core.mutedPlayers, which onPlayerChat checks before
                    // sending anything from them.
                    if(core.mutedPlayers.contains(ar.get(1))){
                        core.mutedPlayers.remove(ar.get(1));
                        event.getPlayer().sendMessage(core.addColor("&bluePlayer " + ar.get(1) + " are now unmuted!"));
                    } else {
                        core.mutedPlayers.add(ar.get(1));
                        event.getPlayer().sendMessage(core.addColor("&bluePlayer " + ar.get(1) + " are now muted!"));
                    }
                } else {
                    event.getPlayer().sendMessage(core.addColor("&redYou don't have permission to do that!"));
                }
            } else {
                event.getPlayer().sendMessage(core.addColor("&redThat group doesn't exsist!"));
            }
            event.setCancelled(true);
        } else if("glisten".equals(ar.get(0)) && count >= 2){            
            if(core.has(event.getPlayer(), "groupchat.glisten")){
                if(core.groups.containsKey(ar.get(1))){
                    // When the sender's level is lower than the group's, nothing changes and no
                    // reply is sent, though the command is still cancelled.
                    if(core.groups.get(core.getGroup(event.getPlayer().getName())).lvl >= core.groups.get(ar.get(1)).lvl){ 
                        // Listening means being in the group's users list, the list
                        // group.sendMessage delivers to; the toggle adds or removes the sender's
                        // name.
                        if(core.groups.get(ar.get(1)).users.contains(event.getPlayer().getName())){
                            core.groups.get(ar.get(1)).users.remove(event.getPlayer().getName());
                            event.getPlayer().sendMessage(core.addColor("&bluePlayer " + ar.get(1) + " are now muted for you!"));
                        } else {
                            core.groups.get(ar.get(1)).users.add(event.getPlayer().getName());
                            event.getPlayer().sendMessage(core.addColor("&bluePlayer " + ar.get(1) + " are now unmuted for you!"));
                        }
                    }
                } else {
                    event.getPlayer().sendMessage(core.addColor("&redThat group doesn't exsist!"));
                }
            } else {
                event.getPlayer().sendMessage(core.addColor("&redYou don't have permission to do that!"));
            }
            event.setCancelled(true);
        } else if("plisten".equals(ar.get(0)) && count >= 2){
            if(core.has(event.getPlayer(), "groupchat.plisten")){                    
                // listenPlayers maps a listener's name to the senders they have silenced;
                // group.broadcastMessage skips public messages from those senders for that
                // listener.
                if(core.listenPlayers.containsKey(event.getPlayer().getName())){
                    if(core.listenPlayers.get(event.getPlayer().getName()).contains(ar.get(1))){
                        core.listenPlayers.get(event.getPlayer().getName()).remove(ar.get(1));
                        event.getPlayer().sendMessage(core.addColor("&blue"+ar.get(1)+" is now unmuted for you!"));
                    } else {
                        core.listenPlayers.get(event.getPlayer().getName()).add(ar.get(1));
                        event.getPlayer().sendMessage(core.addColor("&blue"+ar.get(1)+" is now muted for you!"));
                    }
                } else {

                    // First use creates the list already holding the target, so the first /plisten
                    // on anyone silences them.
                    ArrayList<String> newList = new ArrayList<String>();
                    newList.add(ar.get(1));
                    core.listenPlayers.put(event.getPlayer().getName(),newList);
                    event.getPlayer().sendMessage(core.addColor("&blue"+ar.get(1)+" is now muted!"));
                }
            } else {
                event.getPlayer().sendMessage(core.addColor("&redYou don't have permission to do that!"));
            }
            event.setCancelled(true);
        }
    }
    
    @Override
    public void onPlayerChat(PlayerChatEvent event){
        // Chat from players in mutedPlayers is dropped; other messages go to the target recorded
        // in userSgroups.
        if(!core.mutedPlayers.contains(event.getPlayer().getName())){
            sendMsg(event,core.userSgroups.get(event.getPlayer().getName()));
        } else {
            event.getPlayer().sendMessage(core.addColor("&redYou are globaly muted!"));
        }
        
        // Cancelling every chat event stops the server from also broadcasting the raw message;
        // delivery happens only through sendMsg.
        event.setCancelled(true);
    }
    
    private void sendMsg(PlayerChatEvent event, String groupName){
        Player p = event.getPlayer();
        // The public syntax applies for "none" and the group syntax for any other target.
        String msg = core.config.getString("use.chat.syntax");
        if(!"none".equals(groupName)){ msg = core.config.getString("use.group.chat.syntax"); }
        if("none".equals(groupName)){           
            msg = SyntaxinateMsg(msg,event.getMessage(),"none",p);
            // Public messages go through the sender's own group object. Its broadcastMessage
            // reaches all online players except those in noListeners or those who have silenced
            // the sender, and sends nothing if that group is muted.
            group g = core.groups.get(core.getGroup(p.getName()));
            g.broadcastMessage(msg,event.getPlayer());
        } else if(core.has(event.getPlayer(),"groupchat.write." + groupName)){
            msg = SyntaxinateMsg(msg,event.getMessage(),groupName,p);
            core.groups.get(groupName).sendMessage(msg);
        } else {
            event.getPlayer().sendMessage(core.addColor("&redYou don't have permission to do that!"));
        }
    }
    
    /**
     * Fills placeholders in syntax from the sender's own group: %usr%, %prefix%, %suffix%, %grp%
     * and %msg%, plus %trgGroup% for the target group name, which is empty for public chat. Colour
     * placeholders are filled only when use.chat.color is the string "true"; otherwise they are
     * removed and addColor is not applied.
     */
    private String SyntaxinateMsg(String syntax,String msg,String groupName, Player p){
        group g = core.groups.get(core.getGroup(p.getName()));
        syntax = syntax.replace("%usr%", p.getDisplayName());
        syntax = syntax.replace("%prefix%", g.get("general.prefix").toString());
        syntax = syntax.replace("%suffix%", g.get("general.suffix").toString());
        syntax = syntax.replace("%grp%", g.name);
        syntax = syntax.replace("%msg%", msg);
        if(!"none".equals(groupName)){
            groupName = core.groups.get(groupName).name;
            syntax = syntax.replace("%trgGroup%", groupName);
        }else{
            // For public and private messages, %grpColor% falls back to the colour of
            // core.defaultGroup.
            groupName = core.defaultGroup;
            syntax = syntax.replace("%trgGroup%", "");
        }
        if("true".equals(core.config.getString("use.chat.color"))){
            // Colours are written in the &name form that the literal messages here pass to
            // addColor, e.g. gray becomes &gray.
            syntax = syntax.replace("%usrColor%", "&"+g.get("general.color"));
            syntax = syntax.replace("%grpColor%", "&"+core.groups.get(groupName).get("general.color"));
            syntax = core.addColor(syntax);
        } else {
            syntax = syntax.replace("%usrColor%", "");
            syntax = syntax.replace("%grpColor%", "");
        }
        return syntax;
    }
    
    @Override
    public void onPlayerJoin(PlayerJoinEvent event){
        // The welcome text is shown only when use.player.wellcome.show is "true" and
        // core.permImport is false.
        if("true".equals(core.config.getString("use.player.wellcome.show")) && !core.permImport){
            event.getPlayer().sendMessage(core.addColor(core.config.getString("use.player.wellcome.message")));
        }
        // Each joining player starts in public chat, replacing any target left from an earlier
        // session.
        core.userSgroups.put(event.getPlayer().getName(), "none");
        core.importPlayers(false);
    }
}
