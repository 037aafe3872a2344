// Stand-in for the Bukkit API: keeps the server's plug-ins and hands events to their listeners.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
	private final Map<String, Plugin> plugins = new HashMap<>();
	private final Set<Plugin> enabled = new HashSet<>();
	private final List<Listener> listeners = new ArrayList<>();

	public void enablePlugin(Plugin plugin) {
		plugins.put(plugin.getName(), plugin);
		enabled.add(plugin);
		plugin.onEnable();
	}

	public boolean isPluginEnabled(Plugin plugin) {
		return enabled.contains(plugin);
	}

	/**
	 * This only drops the plug-in from the enabled set, whereas Bukkit also calls onDisable and
	 * unregisters its listeners, which here keep receiving events.
	 */
	public void disablePlugin(Plugin plugin) {
		enabled.remove(plugin);
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.add(listener);
	}

	/** Calls each listener's @EventHandler methods that take this kind of event. */
	public void callEvent(Object event) throws ReflectiveOperationException {
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
					method.invoke(listener, event);
				}
			}
		}
	}
}
