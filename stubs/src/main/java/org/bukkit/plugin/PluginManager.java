// Stand-in for the Bukkit API: keeps the server's plug-ins and hands events to their listeners.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
	private final Map<String, Plugin> plugins = new HashMap<>();
	private final Set<Plugin> enabled = new HashSet<>();
	private final Map<Listener, Plugin> listeners = new LinkedHashMap<>();

	public void enablePlugin(Plugin plugin) {
		plugins.put(plugin.getName(), plugin);
		enabled.add(plugin);
		plugin.onEnable();
	}

	public boolean isPluginEnabled(Plugin plugin) {
		return enabled.contains(plugin);
	}

	public void disablePlugin(Plugin plugin) {
		enabled.remove(plugin);
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.put(listener, plugin);
	}

	/** Calls each @EventHandler method that takes this kind of event, in enabled plug-ins. */
	public void callEvent(Object event) throws ReflectiveOperationException {
		for (Map.Entry<Listener, Plugin> entry : listeners.entrySet()) {
			if (!isPluginEnabled(entry.getValue())) continue;
			for (Method method : entry.getKey().getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
					method.invoke(entry.getKey(), event);
				}
			}
		}
	}
}
