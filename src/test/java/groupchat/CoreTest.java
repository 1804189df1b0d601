/*
 * Runs the plug-in on the console Server against a temporary plugins folder. Each test writes
 * groups.yml or config.yml, enables the plug-in, scripts joins, slash commands and chat as console
 * lines, and then compares the messages each player received. Expected strings hold the
 * section-sign colour codes that addColor produces, such as §c for &red and §f for &white.
 */
package groupchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.yaml.snakeyaml.Yaml;

/** Drives the plug-in as the stand-in server does: players join with permission nodes and type. */
public class CoreTest {

    /**
     * Bob is listed in the default group; Alice is in admin, which has level 3 and a red colour
     * with a prefix and suffix. Carl is in no list, so he falls back to the default group.
     */
    private static final String GROUPS = "default:\n  default: true\n  users: [Bob]\n"
            + "admin:\n  level: 3\n  general: {prefix: '[A] ', suffix: '!', color: red}\n  users: [Alice]\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Server server = new Server();

    /**
     * Matches the data folder Server.load builds: the plugins folder plus plugin.yml's name, here
     * GroupChat.
     */
    private File file(String name){
        return new File(folder.getRoot(), "GroupChat/" + name);
    }

    /**
     * Files must be written before start, because onEnable reads them only once.
     */
    private void write(String name, String yml) throws Exception {
        file(name).getParentFile().mkdirs();
        Files.writeString(file(name).toPath(), yml);
    }

    /** Enables the plug-in, then lets the players join. */
    private void start(String... joins) throws Exception {
        // onEnable runs before any join, so the plug-in starts with nobody online.
        server.load(folder.getRoot());
        for(String line : joins){
            server.play(line);
        }
    }

    /** Plays the lines after forgetting what was sent before. */
    private void play(String... lines){
        for(Player p : server.getOnlinePlayers()){
            // Clearing first means each assertion sees only what the given lines produced.
            p.received.clear();
        }
        for(String line : lines){
            server.play(line);
        }
    }

    private List<String> to(String name){
        return server.getPlayer(name).received;
    }

    @Test
    public void firstStartWritesDefaultsAndNextStartReadsEditedGroups() throws Exception {
        start();
        Map<String, Map<String, Object>> groups = new Yaml().load(Files.readString(file("groups.yml").toPath()));
        // With no groups file, the saved default group gets level 1, an empty prefix and suffix,
        // and the colour gray.
        assertEquals("{default=true, level=1, general={prefix=, suffix=, color=gray}}", groups.get("default").toString());
        String config = Files.readString(file("config.yml").toPath());
        for(String key : Arrays.asList("group:", "g:", "public:", "syntax:", "color: 'true'", "show: 'true'", "message:", "import: 'false'")){
            assertTrue(key, config.contains(key));
        }

        write("groups.yml", GROUPS);
        // A new Server has its own PluginManager, so the second start registers just one listener.
        server = new Server();
        start("join Alice", "join Bob");
        play("Alice hi");
        // Alice is in admin, so %usrColor% gives §c, the prefix '[A] ', the suffix '!' and &white
        // §f, which makes "§c[A] Alice!§f: hi".
        assertEquals(Arrays.asList("\u00a7c[A] Alice!\u00a7f: hi"), to("Bob"));
    }

    @Test
    public void joinWelcomesAndResetsToPublicChat() throws Exception {
        write("groups.yml", GROUPS);
        start("join Bob groupchat.g groupchat.write.default", "Bob /g", "quit Bob");
        // Bob's rejoin creates a new Player, so his list starts empty even though play cleared
        // only the players already online.
        play("join Bob", "join Carl", "Bob hi");
        assertEquals(Arrays.asList("\u00a76Welcome! Type /gc to see the chat commands.", "\u00a77Bob\u00a7f: hi"), to("Bob"));
        // Carl gets his own welcome and then the same public line, so both lists match.
        assertEquals(to("Bob"), to("Carl"));
    }

    @Test
    public void permissionImportTakesGroupFromNodeAndSkipsWelcome() throws Exception {
        write("config.yml", "use: {permissions: {import: 'true'}}\n");
        write("groups.yml", GROUPS);
        // Bob is listed under default in the file, but his node puts him in admin. He gets no
        // welcome line.
        start("join Bob groupchat.group.admin", "Bob hi");
        assertEquals(Arrays.asList("\u00a7c[A] Bob!\u00a7f: hi"), to("Bob"));
    }

    @Test
    public void publicChatSkipsPlistenedSendersAndPmutedPlayers() throws Exception {
        write("groups.yml", GROUPS);
        start("join Alice groupchat.pmute", "join Bob groupchat.plisten", "join Carl");
        // The first /plisten stops Bob hearing Alice's public chat, and the second one undoes it.
        play("Bob /plisten Alice", "Alice hi");
        assertEquals(Arrays.asList("\u00a79Alice is now muted!"), to("Bob"));
        assertEquals(Arrays.asList("\u00a7c[A] Alice!\u00a7f: hi"), to("Carl"));
        play("Bob /plisten Alice", "Alice again");
        assertEquals(Arrays.asList("\u00a79Alice is now unmuted for you!", "\u00a7c[A] Alice!\u00a7f: again"), to("Bob"));

        // Carl lacks groupchat.pmute, so his attempt is refused and Bob stays muted.
        play("Alice /pmute Bob", "Bob hello", "Carl /pmute Bob");
        assertEquals(Arrays.asList("\u00a79Player Bob are now muted!"), to("Alice"));
        assertEquals(Arrays.asList("\u00a7cYou are globaly muted!"), to("Bob"));
        assertEquals(Arrays.asList("\u00a7cYou don't have permission to do that!"), to("Carl"));
        play("Alice /pmute Bob", "Bob hello");
        assertEquals(Arrays.asList("\u00a79Player Bob are now unmuted!", "\u00a77Bob\u00a7f: hello"), to("Alice"));
    }

    @Test
    public void groupChatReachesOnlyTheGroupWithWritePermission() throws Exception {
        write("groups.yml", GROUPS);
        start("join Alice groupchat.g groupchat.write.admin", "join Bob groupchat.enter.default", "join Carl");
        // Alice needs groupchat.g to switch and write.admin to post. Bob lacks groupchat.g and
        // enter.admin. Once he enters default, posting still fails without write.default.
        play("Alice /g", "Alice secret", "Bob /g", "Bob /enter admin", "Bob /enter nope", "Bob /enter default", "Bob hi");
        assertEquals(Arrays.asList("\u00a79You are now chatting in your group.", "\u00a7c[admin] \u00a7c[A] Alice!\u00a7f: secret"), to("Alice"));
        assertEquals(Arrays.asList("\u00a7cYou dont have permission to do that!", "\u00a7cYou dont have permissions to enter this chat.",
                "\u00a7eThat group does not exsist!", "\u00a79You are now chatting in \u00a77default\u00a79.", "\u00a7cYou don't have permission to do that!"), to("Bob"));
        // Carl is in default, so he never sees admin's group chat.
        assertEquals(0, to("Carl").size());

        play("Alice /p", "Alice back");
        assertEquals(Arrays.asList("\u00a79You are now chatting in public.", "\u00a7c[A] Alice!\u00a7f: back"), to("Alice"));
    }

    @Test
    public void whisperAndReplyOnce() throws Exception {
        write("groups.yml", GROUPS);
        start("join Alice groupchat.w groupchat.r", "join Bob groupchat.w", "join Carl");
        // Carl's whisper is refused, so Alice's /r goes to Bob. A second /r finds no one, so a
        // reply works once.
        play("Bob /w Alice", "Bob /w Alice hi there", "Carl /w Alice hey", "Alice /r", "Alice /r ok thanks", "Alice /r more");
        assertEquals(Arrays.asList("\u00a7cError: Not enough arguments, styntax: /w [player] [message]", "\u00a7cAlice\u00a77 whispers: ok thanks"), to("Bob"));
        assertEquals(Arrays.asList("\u00a77Bob\u00a77 whispers: hi there", "\u00a7cThere isnt enough arguments, syntax: /r [message]",
                "\u00a7cThere is no one to reply to!"), to("Alice"));
        assertEquals(Arrays.asList("\u00a7cYou dont have permission to do that!"), to("Carl"));
    }

    @Test
    public void helpNamesTheCommands() throws Exception {
        write("groups.yml", GROUPS);
        start("join Carl");
        play("Carl /gc");
        // /gc prints 14 lines, and the fifth describes /p.
        assertEquals(14, to("Carl").size());
        assertEquals("\u00a7a/p - This will get you back to the general chat", to("Carl").get(4));
    }

    @Test
    public void groupMuteAndListenFollowLevels() throws Exception {
        write("groups.yml", GROUPS);
        start("join Alice groupchat.gmute groupchat.glisten", "join Bob groupchat.gmute groupchat.glisten groupchat.g groupchat.write.default");
        // Bob's public line while his group is muted reaches neither player. /gmute admin fails
        // because default's level 1 is below admin's 3.
        play("Alice /gmute default", "Bob hi", "Bob /gmute admin", "Bob /gmute nope", "Bob /glisten admin");
        assertEquals(Arrays.asList("\u00a79Group default are now muted!"), to("Alice"));
        assertEquals(Arrays.asList("\u00a7cYou are to low level to do that!", "\u00a7cThat group doesn't exsist!"), to("Bob"));

        // Alice is in admin. Her first /glisten default lets her read default's group chat, and
        // her second stops it, so "again" never reaches her.
        play("Alice /gmute default", "Alice /glisten default", "Bob /g", "Bob hi", "Alice /glisten default", "Bob again");
        assertEquals(Arrays.asList("\u00a79Group default are now unmuted!", "\u00a79Player default are now unmuted for you!",
                "\u00a77[default] \u00a77Bob\u00a7f: hi", "\u00a79Player default are now muted for you!"), to("Alice"));
        assertEquals(3, to("Bob").size());
    }
}
