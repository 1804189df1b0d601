package groupchat;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class config {

    private File file;
    private Map<String, Object> root = new LinkedHashMap<String, Object>();
    private Map<String, Object> defaults = new LinkedHashMap<String, Object>();

    /**
     * Stands for the file NAME.yml in the plug-in's data folder.
     */
    config(String name, Core core){
        file = new File(core.getDataFolder(), name + ".yml");
    }

    public void setDefault(String path, Object value){
        defaults.put(path, value);
    }

    /**
     * Reads the file again (a missing file is empty), adds each default it lacks and writes it back.
     */
    public void reload(){
        root = new LinkedHashMap<String, Object>();
        if(file.exists()){
            try(Reader in = new FileReader(file)){
                Map<String, Object> read = new Yaml().load(in);
                if(read != null){
                    root = read;
                }
            } catch(IOException e){
                throw new RuntimeException(e);
            }
        }
        for(String path : defaults.keySet()){
            if(find(path) == null){
                set(path, defaults.get(path));
            }
        }
        save();
    }

    private Object find(String path){
        Object node = root;
        for(String key : path.split("\\.")){
            if(!key.isEmpty()){
                node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
            }
        }
        return node;
    }

    /**
     * Any scalar as its string, null when the path is absent.
     */
    public String getString(String path){
        Object value = find(path);
        return value == null ? null : value.toString();
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value){
        Map<String, Object> section = root;
        String[] keys = path.split("\\.");
        for(int i = 0; i < keys.length - 1; i++){
            if(!(section.get(keys[i]) instanceof Map)){
                section.put(keys[i], new LinkedHashMap<String, Object>());
            }
            section = (Map<String, Object>) section.get(keys[i]);
        }
        section.put(keys[keys.length - 1], value);
    }

    public void save(){
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        try(Writer out = new FileWriter(file)){
            new Yaml(options).dump(root, out);
        } catch(IOException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * The entries one level below path, a section's keys or a list's items, as strings. The empty
     * path is the top of the file.
     */
    public ArrayList<Object> getFuther(String path){
        Object node = find(path);
        ArrayList<Object> entries = new ArrayList<Object>();
        if(node instanceof Map){
            node = ((Map<?, ?>) node).keySet();
        }
        if(node instanceof Collection){
            for(Object entry : (Collection<?>) node){
                entries.add(entry.toString());
            }
        }
        return entries;
    }
}
